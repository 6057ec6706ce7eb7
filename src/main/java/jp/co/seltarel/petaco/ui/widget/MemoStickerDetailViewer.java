/*
 * Detail view for memo stickers. It wraps the dismiss view, the memo contents and a view-more
 * button in one header row above the comment list, and takes every colour from the sticker's
 * style. setContents stores that style before it delegates to the parent, and shouldHighlight,
 * bindContents and onCommentAdapterChanged all read it, so a sticker must be set before they run.
 * The comment adapter starts limited to three rows. The button's listener lifts that limit through
 * resetCommentList, and onCommentAdapterChanged re-applies the colours and decides whether the
 * button shows.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;

/**
 * ノート・メモのスタンプで表示する詳細ビュー。
 *
 */
public class MemoStickerDetailViewer extends StickerDetailViewer {
    private TextView contentsTextView;
    /**
     * Built in code in initLayout rather than inflated. onCommentAdapterChanged colours it and
     * shows it only while the adapter reports a limit.
     */
    private TextView commentButton;
    /**
     * Assigned only in setContents. It is the source of the highlight flag and of every text and
     * background colour in this view.
     */
    protected Sticker2 style; 

    public MemoStickerDetailViewer(Context context) {
        super(context);
        contentsTextView = (TextView) findViewById(R.id.sticker_detail_contentview);
    }
    
    @Override
    protected final boolean shouldHighlight() {
        // The contents count as highlighted exactly when the style marks the contents as black.
        return style.isContentsBlack();
    }

    /**
     * Run by the view-more button. It passes -1 as the visible limit in place of the three set in
     * bindCommentAdapter, then rebinds the contents and re-applies colours, which hides the button
     * once the adapter stops reporting a limit. Finally it scrolls to the end so the newly shown
     * comments are in view.
     */
    protected final void resetCommentList() {
        commentAdapter.setVisibleLimit(-1);
        commentAdapter.notifyDataSetChanged();
        bindContents();  // このメソッドのなかでコメントエリアの背景色を反映
        
        onCommentAdapterChanged();
        scrollToEndDelayed(true);
    }

    @Override
    protected final void initLayout(ViewGroup commentHeader,
            View contentsView, ListView commentList, View dismissView) {
        // The dismiss view goes inside the comment header. The header, contents and button are
        // then stacked in one vertical layout so they scroll with the list as a single header row.
        commentHeader.addView(dismissView);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // AbsListView params are used because this layout becomes a ListView header row.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // コメント欄の背景を除くマージン
        final Resources res = getResources();
        // One offset pads all four sides of the comment header.
        final int backgroundMarging = res.getDimensionPixelSize(R.dimen.overlay_sticker_detail_memo_offset);
        commentHeader.setPadding(backgroundMarging,
                backgroundMarging, backgroundMarging, backgroundMarging);
        
        final int commentMarging = res.getDimensionPixelSize(R.dimen.overlay_sticker_detail_comment_offset);
        // The contents get no top padding, so they sit directly under the header.
        contentsView.setPadding(commentMarging, 0, commentMarging, commentMarging);
        final int padding1 = res.getDimensionPixelSize(R.dimen.overlay_sticker_detail_hinomaru_top);
        final int padding2 = res.getDimensionPixelSize(R.dimen.overlay_sticker_detail_hinomaru_bottom);

        commentButton = new TextView(getContext());
        commentButton.setText(R.string.hint_viewmore_comments);
        commentButton.setGravity(Gravity.CENTER);
        // The size is passed as raw pixels because getDimensionPixelSize has already converted the
        // dimension.
        commentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimensionPixelSize(R.dimen.hint_text));
        commentButton.setPadding(0, padding1, 0, padding2);
        commentButton.setOnClickListener(new MemoStickerDetailViewer$1(this));
        
        layout.addView(commentHeader);
        layout.addView(contentsView);
        layout.addView(commentButton);

        // The wrapper is added as a header with no data object that cannot be selected, ahead of
        // the comment rows.
        commentList.addHeaderView(layout, null, false);
        addView(commentList);
    }

    @Override
    protected int getContentsLayoutResource() {
        return R.layout.sticker_detail_contents;
    }
    
    @Override
    protected List<Integer> getLongClickMenuListenerViewIds() {
        // The parent's list is extended in place, so this relies on it being mutable.
        final List<Integer> list = super.getLongClickMenuListenerViewIds();
        list.add(R.id.sticker_detail_comment_counts_text);
        list.add(R.id.sticker_detail_contentview);
        return list;
    }

    public TextView getContentsTextView() {
        return contentsTextView;
    }

    @Override
    public void setContents(final BoardManager2 boardManager, final Sticker sticker) {
        style = sticker.getStyle();  // 親クラスの処理が呼ばれる前に取り出す
        super.setContents(boardManager, sticker);
        // Re-applies the comment-area colours for the new style. This does nothing while no
        // adapter is set.
        onCommentAdapterChanged();
    }
    
    @Override
    public void setCommentAdapter(final ItemListAdapter commentAdapter) {
        super.setCommentAdapter(commentAdapter);
        bindContents();  // このメソッドのなかでコメントエリアの背景色を反映
    }
    
    @Override
    protected final void bindCommentAdapter(final ItemListAdapter commentAdapter) {
        // Starts with at most three comments visible. resetCommentList later replaces this limit.
        commentAdapter.setVisibleLimit(3);
        // Uses the black-variant background before any style-specific colouring.
        // onCommentAdapterChanged overwrites it with the colour for the current style.
        commentAdapter.setBackgroundColor(getResources().getColor(R.color.overlay_sticker_memo_button_background_black));
    };

    @Override
    public void bindContents() {
        super.bindContents();
        
        // ==== MEMOのスタンプ別に色を設定 ====

        // メモ部分の背景色の設定
        setBackgroundColor(style.getBackgroundColor());

        // 本文の設定
        contentsTextView.setText(sticker.getContent());
        AsyncImageManager.setFont(
                contentsTextView,
                sticker.getFont(),
                getResources().getDimension(R.dimen.overlay_sticker_detail_contents_textsize));

        // 色の設定
        final int textColor = AsyncImageManager.textColor(style);
        // One style-derived colour drives the body text, the user icon text and the name text
        // together.
        contentsTextView.setTextColor(textColor);
        userIcon.setTextColor(textColor);
        nameText.setTextColor(textColor);
    }

    @Override
    public final void onCommentAdapterChanged() {
        // Every colour below is applied through the adapter, so the method returns early until
        // setCommentAdapter has supplied one.
        if (commentAdapter == null) return;
        // コメントエリアの色の設定
        final Resources res = getResources();
        // The button and the secondary comment text use the black or white resource pair picked by
        // isContentsBlack. The primary comment text uses the same style colour as the memo
        // contents.
        final int textColor = res.getColor(style.isContentsBlack()
                ? R.color.overlay_sticker_memo_button_text_black
                : R.color.overlay_sticker_memo_button_text_white
        );
        final int backgroundColor = res.getColor(style.isContentsBlack()
                ? R.color.overlay_sticker_memo_button_background_black
                : R.color.overlay_sticker_memo_button_background_white
        );
        
        commentButton.setTextColor(textColor);
        commentButton.setBackgroundColor(backgroundColor);
        // After resetCommentList lifts the limit, this hides the button.
        commentButton.setVisibility(commentAdapter.isLimited() ? View.VISIBLE : View.GONE);
        commentFooter.setBackgroundColor(backgroundColor);
        commentAdapter.setBackgroundColor(backgroundColor);
        commentAdapter.setSecondaryTextColor(textColor);
        commentAdapter.setPrimaryTextColor(AsyncImageManager.textColor(style));
    }
}
