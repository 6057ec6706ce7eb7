/*
 * Base for screens that create or edit one sticker. onCreate uses the "sticker_id" extra to choose
 * the mode: without an id a new sticker is built, and with one a clone of the stored sticker is
 * taken from the board manager. It then reads the menu type and page id and hands over to the base
 * class. Subclasses supply the layout and the default content type, record the unedited state
 * through setOriginalSticker, and end with finishWithResult. finish is routed through
 * finishEditing, so subclasses can step in before closing, while superFinish performs the real
 * close.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * ステッカーの作成・編集画面のベースクラス.
 */
public abstract class BaseStickerEditActivity extends BaseBoardActivity {
    /**
     * Set to NEW or EDIT in onCreate; getScreenName and finishWithResult branch on it.
     */
    protected ActivityMode mode;

    protected Sticker sticker;
    protected long pageId;
    protected MenuItem2 plusMenuType;
	/**
	 * True only when a new sticker arrived in the "new_sticker_from_send_action" extra; it is
	 * logged as from_send_action.
	 */
	protected boolean fromSendAction = false;

    /**
     * Null until setOriginalSticker is called; isStickerChanged compares the edited sticker
     * against it.
     */
    private Sticker originalSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutResId());

        Intent intent = getIntent();
        long stickerId = intent.getLongExtra("sticker_id", -1);
        // An id of -1, which is also what a missing extra gives, selects new-sticker mode.
        if (stickerId == -1) {
            mode = ActivityMode.NEW;
            if (intent.getParcelableExtra("new_sticker_from_send_action") != null) {
            	fromSendAction = true;
                sticker = (Sticker) intent.getParcelableExtra("new_sticker_from_send_action");
            } else {
                sticker = new Sticker();
                sticker.setType(getDefaultStickerMaker().getFlags());
            }
            AsyncImageManager.placeAtDefault(sticker);
        } else {
        	mode = ActivityMode.EDIT;
        	Sticker stored = AppGlobalApplication.getBoardManager().getSticker(stickerId);
        	// The stored sticker is cloned, and the manager is changed only through replaceSticker
        	// in finishWithResult.
        	sticker = (stored == null) ? null : (Sticker) stored.clone();
            if (sticker == null) {
                DialogUtil.showMessage(R.string.error_other);
                // The base onCreate is still called on this failure path, because Android requires
                // it before an activity may finish; the return then skips the setup that needs a
                // sticker.
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }

        plusMenuType = MenuItem2.fromId(intent.getIntExtra("plus_menu_type", -1));
        // A missing page id becomes -99999, and that value is still written onto the sticker.
        pageId = intent.getLongExtra("page_id", -99999);
        sticker.setPageId(pageId);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final BoardManager2 getAppManager() {
        return AppGlobalApplication.getBoardManager();
    }

    /**
     * 新規作成時のステッカー種別.
     * サブクラスでそれに応じたContentTypeを指定
     *
     * @return ContentType
     */
    protected abstract ContentType getDefaultStickerMaker();

    /**
     * 画面に応じたレイアウトファイルのリソースIDを指定.
     *
     * @return レイアウトのリソースID
     */
    protected abstract int getLayoutResId();

    protected void finishWithResult(int resultCode) {
        // A new sticker saved with OK is returned in a "stickers" list. An edited sticker saved
        // with OK replaces the stored one and is returned only if it differs from the original.
        // Everything else, including an unchanged edit saved with OK, reports RESULT_CANCELED.
        if (mode == ActivityMode.NEW && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            ArrayList<Sticker> stickers = new ArrayList<Sticker>();
            stickers.add(sticker);
            intent.putParcelableArrayListExtra("stickers", stickers);
            setResult(resultCode, intent);
            logSaveEvent();
        } else if (mode == ActivityMode.EDIT && resultCode == Activity.RESULT_OK && isStickerChanged()) {
            AppGlobalApplication.getBoardManager().replaceSticker(sticker, originalSticker);
            Intent intent = new Intent();
            ArrayList<Sticker> stickers = new ArrayList<Sticker>();
            stickers.add(sticker);
            intent.putParcelableArrayListExtra("stickers", stickers);
            setResult(resultCode, intent);
            logSaveEvent();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // Calls superFinish rather than finish, so the finishEditing override is not entered
        // again.
        superFinish();
    }

    @Override
    protected void logStart() {
        // NOTE: super.logStart()呼ばないようにする
        FlurryAgent.logEvent(getScreenName(), new ParamMap().withInt("type", sticker.getType()));
    }

    @Override
    protected final String getScreenName() {
        return (mode == ActivityMode.NEW) ? "sticker/create" : "sticker/edit";
    }

    protected void finishEditing() {
    	superFinish();
    }

    /**
     * 編集画面を閉じる。
     */
    @Override
    public void finish() {
    	// By default finishEditing simply closes, but subclasses can override it to ask first or
    	// to save.
    	finishEditing();
    }

    protected void superFinish() {
        super.finish();
    }

    protected boolean isStickerChanged() {
        if (sticker.equals(originalSticker)) {
            return false;
        }
        return true;
    }

    protected final void setOriginalSticker(Sticker sticker) {
        // Stores the result of clone rather than the passed reference.
        originalSticker = (Sticker) sticker.clone();
    }

    private void logSaveEvent() {
        ParamMap params = new ParamMap();
        addLogParams(params);
        // Logged as an "ok" event; subclasses extend the parameters by overriding addLogParams.
        logEventWithParams("ok", params);
    }

    protected void addLogParams(ParamMap params) {
        params.withInt("type", sticker.getType());
        params.with("from_send_action", String.valueOf(fromSendAction));
    }

}
