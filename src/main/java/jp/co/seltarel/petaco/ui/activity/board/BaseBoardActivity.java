/*
 * Shared base for board editing screens. It finds the action bar container in the window, sizes
 * its wrapper layout from a dimension resource and colours it from the current board's type. On
 * resume it refreshes pages or stickers when a sub screen has flagged the current board for update
 * in settings. It also offers a leave dialog that deletes the board through the data manager, a
 * helper that restyles a row of children for the enabled or disabled state, and an editing flag
 * that subclasses keep in editMode. Board state comes from the application-wide managers through
 * getAppManager and getDataManager.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.settings.BoardListActivity;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * Boardに関係する編集機能を持つActivityの共通Base.
 * ActionBarの高さと色を自動設定する.
 */
public abstract class BaseBoardActivity extends BaseFragmentActivity {

    /**
     * ActionBarの専有領域FrameLayout.
     */
    protected FrameLayout actionBarContainer = null;

    /**
     * Starts as NONE; check() reports editing only when this is EDITING.
     */
    protected EditingState editMode = EditingState.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both apply methods do nothing while actionBarContainer is still null; it is only
        // assigned in initViews.
        applyActionBarHeight();
        applyActionBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs only when a board manager exists and the board id is positive. For
        // example, with board 5 and a pages update id of 5, fetchPages runs; if the stickers
        // update id is also 5, fetchNewer runs as well.
        if (AppGlobalApplication.hasBoardManager() && getAppManager().getBoardId() > 0) {

            // SubActivityからの戻りでデータ更新の必要があれば行う
            if (getAppManager().getBoardId() == settings.getPagesUpdateBoardId()) {
                getAppManager().fetchPages(null);
            }
            if (getAppManager().getBoardId() == settings.getStickersUpdateBoardId()) {
                getAppManager().fetchNewer(null);
            }

        }
        // 戻ったら不要となるのでクリア
        settings.clearPendingUpdates();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The search starts from the decor view's first child and walks the whole tree below it.
        View root = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        // ActionBarSherlockと標準ActionBarでコンテナのクラス名が異なる
        String className = Build.VERSION.SDK_INT < 14
                ? "com.actionbarsherlock.internal.widget.ActionBarContainer"
                : "com.android.internal.widget.ActionBarContainer";
        // Every match is collected, but only the first one found in the depth-first order is used.
        List<FrameLayout> containers = new ArrayList<FrameLayout>();
        collectViewsByClass(root, className, containers);
        if (containers.size() != 0) {
            actionBarContainer = containers.get(0);
        }
    }

    private <T extends View> void collectViewsByClass(View v, String className, List<T> to) {
    	// Matches the exact runtime class name, so a subclass of the container class would not be
    	// collected.
    	if (v.getClass().getName().equals(className)) {
    		// The cast is unchecked, so the caller must pass a list whose element type fits the
    		// matched class.
    		@SuppressWarnings("unchecked")
    		T t = (T) v;
    		to.add(t);
    	}
    	if (v instanceof ViewGroup) {
    		ViewGroup g = (ViewGroup) v;
    		// Recurses into every child, so views at any depth are visited.
    		for (int i = 0; i < g.getChildCount(); i++) {
    			collectViewsByClass(g.getChildAt(i), className, to);
    		}
    	}
    }

    protected final void applyActionBarHeight() {
        if (actionBarContainer != null) {
        	View v = actionBarContainer.findViewById(R.id.actionbar_wrapper_layout);
        	if (v != null) {
	        	ViewGroup.LayoutParams par = v.getLayoutParams();
	        	// The dimension resource is converted to whole pixels and written into the
	        	// wrapper's existing layout params.
	        	int h = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
	        	par.height = h;
        	}
        }
    }

    protected final void applyActionBarColor() {
        if (actionBarContainer != null) {
        	View v = actionBarContainer.findViewById(R.id.actionbar_wrapper_layout);
        	if (v != null) {
        		BoardManager2 manager = getAppManager();
        		if (manager != null) {
        			// The background colour is chosen by passing the board type to
        			// PaletteColor.fromId; without a manager the colour stays as it is.
        			v.setBackgroundColor(PaletteColor.fromId(manager.getBoardType()).getColor());
        		}
        	}
        }
    }

    protected BoardManager2 getAppManager() {
        return AppGlobalApplication.getBoardManager();
    }

    protected static BoardManager getDataManager() {
        return AppGlobalApplication.getManager();
    }

    /**
     * Asks for confirmation before leaving the board; on success the next screen is started and
     * every activity but BoardListActivity is cleared through the notification centre.
     */
    protected final void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.confirm_delete_board);
        builder.setPositiveButton(R.string.confirm_delete_board_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The board id is read at tap time and passed after the callback; the success
                // callback opens the board list and then posts the clear event.
                getDataManager().deleteBoard(new ApiCallback(1) {
                    @Override
                    public boolean onSuccess(CommonReadableObject result) {
                        BaseBoardActivity.this.startActivity(a_2.boardListIntent(BaseBoardActivity.this.activity));
                        NotificationCenter.getInstance().postEventWithData(NotificationEvents.clearActivities, BoardListActivity.class.getName());
                        return true;
                    }
                }, getAppManager().getBoardId());
                // Logged when OK is tapped, before the delete call returns, so it is recorded
                // whether or not the deletion succeeds.
                a_2.trackEvent("board/detail", String.format("%s/%s", "leave", "ok"));
            }
        });
        builder.setNegativeButton(R.string.confirm_delete_board_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                a_2.trackEvent("board/detail", String.format("%s/%s", "leave", "cancel"));
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
        // Logged when the dialog is shown, so each answer produces two events: "leave" and then
        // "leave/ok" or "leave/cancel".
        a_2.trackEvent("board/detail", "leave");
    }

    /**
     * 子ビューの文字色とアイコンを有効/無効の状態に合わせて切り替える.
     */
    protected final void setChildrenTheme(ViewGroup vg, boolean isEnable) {
    	Resources r = this.getResources();
        // Only direct children are checked; nested views keep their look.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            switch (v.getId()) {
            case R.id.title:
                if (isEnable) {
                    ((TextView) v).setTextColor(r.getColor(2131296356));
                } else {
                    ((TextView) v).setTextColor(r.getColor(R.color.text_grey));
                }
                break;
            case R.id.page_comment:
                if (isEnable) {
                	// Enabled buttons get the *_off icon on the on background, disabled ones the
                	// *_on icon on the off background. The favorite buttons reuse the comment
                	// backgrounds.
                	setIconImage(v, R.drawable.comment_btn_off, R.drawable.comment_btn_on_bg);
                } else {
                	setIconImage(v, R.drawable.comment_btn_on, R.drawable.comment_btn_off_bg);
                }
                break;
            case R.id.page_favorite:
                if (isEnable) {
                	setIconImage(v, R.drawable.favorite_btn_off, R.drawable.comment_btn_on_bg);
                } else {
                	setIconImage(v, R.drawable.favorite_btn_on, R.drawable.comment_btn_off_bg);
                }
                break;
            case R.id.page_favorite2:
                if (isEnable) {
                	setIconImage(v, R.drawable.use_btn_off, R.drawable.comment_btn_on_bg);
                } else {
                	setIconImage(v, R.drawable.use_btn_on, R.drawable.comment_btn_off_bg);
                }
                break;
            // Children with any other id are left unchanged.
            default:
                break;
            }
        }
    }

    private void setIconImage(View v, int iconResId, int bgResId) {
        Resources r = this.getResources();
    	// The caller must pass an ImageView, because of this cast.
    	ImageView iv = (ImageView) v;
    	iv.setImageResource(iconResId);
        iv.setBackgroundResource(bgResId);
        // Equal horizontal padding on both sides and none vertically, applied the same way to
        // every icon button.
        int pl = r.getDimensionPixelSize(R.dimen.padding_m_s);
        v.setPadding(pl, 0, pl, 0);
        v.invalidate();
    }

    /**
     * 編集中かどうかを返す.
     */
    public final boolean check() {
        return editMode == EditingState.EDITING;
    }

}
