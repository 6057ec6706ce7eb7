/*
 * Builds the tiles of the activity's board page grid, handing the boards to a dynamic grid base
 * adapter set to three columns. Each tile shows one board. Its remove button opens the activity's
 * delete dialog for that board and position, and the button is shown only while the grid is in
 * edit mode.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.widget.PageGridItemView;

import org.askerov.dynamicgid.BaseDynamicGridAdapter;

/**
 * ボードのテンプレートグリッドアダプター。
 */
final class PageGridAdapter extends BaseDynamicGridAdapter {

    final PageListActivity activity;

    public PageGridAdapter(PageListActivity activity, Context context, List<Board> items) {
        super(context, items, 3);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PageGridItemView boardView = null;
        // New tiles are sized from the app manager's view mode and page index, with the page index
        // passed first. A recycled tile keeps the size it was given when created.
        if (convertView == null) {
            boardView = new PageGridItemView(activity.activity);
            int x = activity.getAppManager().getViewMode();
            int y = activity.getAppManager().getPageIndex();
            boardView.setBoardSize(y, x);
            convertView = boardView;
        }
        else {
            boardView = (PageGridItemView) convertView;
        }

        final Board item = (Board) getItem(position);
        boardView.setPage(item);
        // The listener is rebound on every call so a recycled tile acts on its current board and
        // position.
        boardView.getRemoveButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.showDeletePageDialog(item, position);
            }
        });
        // Edit mode is checked at bind time, so tiles switch their remove button only when they
        // are bound again.
        if (activity.pageGridView.isEditMode()) {
            boardView.showRemoveButton();
        }
        else {
            boardView.hideRemoveButton();
        }
        boardView.setTag(item);
        return convertView;
    }

}
