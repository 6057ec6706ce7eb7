/*
 * Editor screen where the user types a memo sticker's text and picks its style and font. onCreate
 * binds the views and wires two drawers. Each drawer writes its choice into the shared sticker and
 * then calls logSaveEvent, which repaints the screen from that sticker. In new mode the last style
 * and font are restored from preferences and an entry animation plays; in edit mode the keyboard
 * opens at once. Saving needs non-empty text, and finishWithResult copies the text and the style's
 * size into the sticker before the base class finishes. In new mode, superFinish stores the style
 * and font for next time and delays the real finish until an exit animation ends.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.FontType;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.FontManager;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.sticker.ItemSyncManager;
import jp.co.seltarel.petaco.ui.dialog.TextDialog;
import jp.co.seltarel.petaco.ui.widget.DrawerEvent;
import jp.co.seltarel.petaco.ui.widget.DrawerListener;
import jp.co.seltarel.petaco.ui.widget.drawer.FontStyleSelectDrawer;
import jp.co.seltarel.petaco.ui.widget.drawer.KeyboardDrawerLayout;
import jp.co.seltarel.petaco.ui.widget.drawer.MemoItemDrawer;
import jp.co.seltarel.petaco.ui.widget.drawer.OnStampSelectedListener;
import jp.co.seltarel.petaco.ui.widget.drawer.OnTabIndexListener;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * メモステッカー編集Activity
 */
public class MemoStickerEditActivity extends BaseStickerEditActivity implements View.OnClickListener, DrawerListener {

  /**
   * Switches the lower area between the soft keyboard and the drawers; onCreate binds it to the
   * toolbar, the tool button container and textInput.
   */
  protected KeyboardDrawerLayout drawerLayout;

  protected EditText textInput;

  private ViewGroup rootContainer;
  
  private TextView titleView;
  
  private View cancelButton;
  
  private View stickerView;
  
  private View toolbarView;
  
  private View headerView;

  private ImageView styleButton;
  
  private TextView fontButton;

  private TextView doneButton;

  private MemoItemDrawer styleDrawer;
  
  private FontStyleSelectDrawer fontDrawer;

  /**
   * Font used when no font id has been saved in preferences; it is the id of FontType.fromId(0).
   */
  private int defaultFontId = FontType.fromId(0).getId();

  @Override
  protected final int getLayoutResId() {
    return R.layout.delegate_memo_sticker_edit;
  }
  
  @Override
  protected ContentType getDefaultStickerMaker() {
    return ContentType.MEMO;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Window features must be requested before any content view is installed, so this runs ahead
    // of super.onCreate.
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    // Get extras
    intent.getIntExtra("initial_view_width", -1);
    intent.getIntExtra("initial_view_height", -1);

    // The first child of the root container, not the container itself, is kept; logSaveEvent
    // recolors its contents and background.
    rootContainer = ((ViewGroup)((ViewGroup)findViewById(R.id.sticker_edit_root_container)).getChildAt(0));
    titleView = (TextView)findViewById(R.id.title);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_middle));
    cancelButton = findViewById(R.id.cancel_button);
    toolbarView = findViewById(R.id.toolbar_container);
    stickerView = findViewById(R.id.memo_sticker_backgournd);
    findViewById(R.id.memo_sticker_frame);

    drawerLayout = (KeyboardDrawerLayout)findViewById(R.id.keyboard_drawer_layout);
    drawerLayout.setMinimumDrawerHeight(getResources().getDimensionPixelSize(R.dimen.keyboard_drawer_height));

    headerView = findViewById(R.id.header_container);
    textInput = (EditText)findViewById(R.id.memo_sticker_edit_text_input);

    styleButton = (ImageView)findViewById(R.id.stamp_select_button);
    fontButton = (TextView)findViewById(R.id.font_select_button);
    doneButton = (TextView)findViewById(R.id.keyboard_done_button);

    drawerLayout.bindViews(toolbarView, findViewById(R.id.tool_button_container), textInput);
    drawerLayout.setOnKeyboardStatusChangedListener(this);

    // スタンプ選択ドロワーを作成
    styleDrawer = (MemoItemDrawer)findViewById(R.id.stamp_drawer);
    // Items whose set is enabled but not available are refused with a toast, and the sticker is
    // left unchanged. Any other item loses its new flag, is saved back through addItem, is applied
    // to the sticker, and the screen is repainted.
    styleDrawer.setOnItemSelectedListener(new OnStampSelectedListener() {
      @Override
      public final void onStampSelected(Sticker2 style) {
        StickerPack stickerPack = ItemManager.getInstance().getItemSet(style.getItemsetId());
        if (stickerPack.isEnabled() && !stickerPack.isAvailable()) { // 使えない場合はトースト表示
            Notice notice = ItemSyncManager.getInstance().findByItemId(style.getItemsetId());
            // The toast uses the notice's description when one exists and is non-empty, and a
            // generic message otherwise.
            DialogUtil.showToast(notice != null && !StringChecks.isNullOrEmpty(notice.getDescription()) ? notice.getDescription() : getResources().getString(R.string.alert_this_item_not_use_msg), Toast.LENGTH_SHORT);
            return;
        }
        // 新しく購入したばかりのスタンプは、is_newフラグをfalseにする
        if (style.isNew()) {
          style.setNew(false);
          ItemManager.getInstance().addItem(style);
        }
        // スタイルを反映する
        sticker.setStyle(style);
        logSaveEvent();
      }
    });

    // フォント選択ドロワーを作成
    fontDrawer = (FontStyleSelectDrawer)findViewById(R.id.font_select_drawer_container);
    // The drawer is preselected with the sticker's current font before its listener is attached.
    fontDrawer.setSelectedFontId(sticker.getFont());
    fontDrawer.setOnFontSelectedListener(new OnTabIndexListener() {
      @Override
      public final void onIndexSelected(int index) {
        // The tab index reported by the drawer is stored directly as the sticker's font id.
        sticker.setFont(index);
        logSaveEvent();
      }
    });

    super.initData();
    
    styleButton.setOnClickListener(this);
    fontButton.setOnClickListener(this);
    
    cancelButton.setOnClickListener(this);
    styleButton.setOnClickListener(this);
    fontButton.setOnClickListener(this);
    doneButton.setOnClickListener(this);
    textInput.addTextChangedListener(new MemoTextWatcher(this));

    // A redraw event closes the editor only when both its board id and its sticker id match this
    // sticker and it is marked done. A null message is ignored.
    messageBus.addObserver(NotificationEvents.boardStickerRedraw, this, new Handler() {
      @Override
      public final void handleMessage(Message msg) {
        if (msg != null) {
          Sticker obj = (Sticker) msg.obj;
          if (sticker.getBoardId() == obj.getBoardId() && sticker.getId() == obj.getId()) {
            if (obj.isDone()) { // 更新 or 作成が完了
              finishWithResult(RESULT_CANCELED);
            }
          }
        }
      }
    });
    
    if (mode == ActivityMode.NEW) {
      // preferenceの値をsticker情報に反映する(前回作成時に選んだスタンプ、フォントを表示)
      long lastUsedStyleId = AppPreferences.getInstance().getLong(getStylePreferenceKey(), 0L);
      Sticker2 style = ItemManager.getInstance().getItem(lastUsedStyleId);
      if (style != null) {
        StickerPack stickerSet = ItemManager.getInstance().getActiveItemSet(style.getItemsetId());
        // A saved style falls back to item 0 when its set is not active, or is enabled but not
        // available. For example, a set with enabled=true and available=false yields the blank
        // frame.
        if (stickerSet == null || (stickerSet.isEnabled() && !stickerSet.isAvailable())) { // 使えないアイテムは選択できない
          style = ItemManager.getInstance().getItem(0L);
        }
      } else { // スタンプがない場合は空枠を設定する
        style = ItemManager.getInstance().getItem(0L);
      }
      sticker.setStyle(style);

      int fontId = AppPreferences.getInstance().getInt(getFontPreferenceKey(), defaultFontId);
      sticker.setFont(fontId);
      
      // The sticker stays invisible for 200 ms until showEntryAnimation makes it visible together
      // with its animation.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          showEntryAnimation();
        }
      }, 200);
      stickerView.setVisibility(View.INVISIBLE);
    } else { // 編集モードだった場合、すぐにキーボードとカーソルを表示して編集できるようにしておく
      // In edit mode the done button is relabeled as a save button.
      doneButton.setText(getResources().getString(R.string.text_sticker_edit_save_button));
      showKeyboard();
    }

    // Highlights the sticker's final style in the drawer, after any preference restore above.
    styleDrawer.setSelectedItem(sticker.getStyleId());

    // Records the sticker as set up so far through the base class; finishEditing later asks
    // isStickerChanged to decide whether to confirm leaving.
    setOriginalSticker(sticker);
    logSaveEvent();
    showGuideDialog();
  }
  
  /**
   * Repaints the whole editor from the sticker. It sets the content color, title, text, style
   * icon, font, text and hint colors, font button and background. The drawer listeners call it
   * after each change, and onCreate calls it once at the end.
   */
  protected void logSaveEvent() {
    Sticker2 style = sticker.getStyle();
    applyContentsColor(rootContainer, sticker.getStyle().isContentsBlack());
    
    titleView.setText(getTitleResId());
    textInput.setText(sticker.getContent());
    styleButton.setImageDrawable(style.getIconDrawable(activity));
    
    AsyncImageManager.setFont(textInput, sticker.getFont(), getResources().getDimensionPixelSize(R.dimen.text_middle));
    textInput.setTextColor(AsyncImageManager.textColor(style));
    StickerPack stickerSet = ItemManager.getInstance().getActiveItemSet(style.getItemsetId());
    // One hint color is used when the style's contents are not black and its item set is active;
    // every other case uses the second color.
    textInput.setHintTextColor(!style.isContentsBlack() && stickerSet != null
        ? AppGlobalApplication.getInstance().getResources().getColor(2131296350)
        : AppGlobalApplication.getInstance().getResources().getColor(2131296348));
    
    // フォントリストが一件以下なら、フォント設定自体をオフにする
    if (FontManager.getInstance().getFontIds().size() < 2) {
      fontButton.setVisibility(View.GONE);
    } else {
      fontButton.setVisibility(View.VISIBLE);
      AsyncImageManager.setFont(fontButton, sticker.getFont(), getResources().getDimensionPixelSize(R.dimen.text_middle));
    }
    
    // The header and the root container share the style's background color.
    int c = sticker.getStyle().getBackgroundColor();
    headerView.setBackgroundColor(c);
    rootContainer.setBackgroundColor(c);
  }
  
  protected int getTitleResId() {
    return mode == ActivityMode.NEW ? R.string.title_new_sticker : R.string.title_sticker_edit;
  }

  // スタンプ / フォント 選択ボタンクリック時
  @Override
  public void onClick(View view) {
    // Button ids not listed here are ignored.
    switch (view.getId()) {
      case R.id.cancel_button: // キャンセルボタン
        finishEditing();
        break;

      case R.id.stamp_select_button: // スタンプ選択ボタン
        logEvent("style");
        toggleDrawer(styleDrawer, fontDrawer, styleButton, fontButton);
        break;

      case R.id.font_select_button: // フォント選択ボタン
        logEvent("font");
        toggleDrawer(fontDrawer, styleDrawer,fontButton, styleButton);
        break;
      case R.id.keyboard_done_button:
        saveSticker();
        break;
    }
  }
  
  /**
   * The other drawer is always hidden and its button deselected. Tapping an already selected
   * button returns to the keyboard and hides its drawer. Tapping an unselected one selects it,
   * shows its drawer and toggles the drawer layout, so a second tap on the style button undoes the
   * first.
   */
  private void toggleDrawer(View drawerToShow, View drawerToHide, View buttonToShow, View buttonToHide) {
    buttonToHide.setSelected(false);
    drawerToHide.setVisibility(View.GONE);
    if (buttonToShow.isSelected()) {
      buttonToShow.setSelected(false);
      drawerLayout.showKeyboard();
      drawerToShow.setVisibility(View.GONE);
    } else {
      buttonToShow.setSelected(true);
      drawerToShow.setVisibility(View.VISIBLE);
      drawerLayout.toggleDrawer();
    }
  }

  @Override
  public final void onDrawerEvent(DrawerEvent event, int displayHeight) {
    switch (event) {
      case OPEN_FINISH:
        styleButton.setSelected(false);
        fontButton.setSelected(false);
        styleDrawer.setVisibility(View.GONE);
        fontDrawer.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  // 保存ボタン押下で実行されるメソッド
  protected void saveSticker() {
    // Empty or null text shows a message and keeps the editor open; only non-empty text finishes
    // with RESULT_OK.
    if (StringChecks.isNullOrEmpty(textInput.getText())) {
        DialogUtil.showMessage(R.string.message_board_input_enter_content);
    } else {
      finishWithResult(RESULT_OK);
    }
  }

  @Override
  protected void finishWithResult(int result) {

    drawerLayout.showKeyboard();

    drawerLayout.hideKeyboard();

    // The typed text and the style's fixed width and height are written into the sticker here, so
    // the base class finishes with the final content.
    sticker.setContent(textInput.getText().toString());
    Sticker2 style = sticker.getStyle();
    sticker.setWidth(style.getWidth());
    sticker.setHeight(style.getHeight());
    super.finishWithResult(result);
  }
  
  protected void showGuideDialog() {
    // The flag is written before the dialog shows, so the guide appears at most once even if it is
    // dismissed at once.
    if (!prefs.getBoolean("already_read_edit_sticker_guide", false)) {
      prefs.putBoolean("already_read_edit_sticker_guide", true);
      TextDialog dialog = new TextDialog(activity);
      android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
      // The dialog is anchored bottom-left and lifted by memo_dialog_height pixels.
      lp.y = getResources().getDimensionPixelSize(R.dimen.memo_dialog_height);
      lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
      dialog.getWindow().setAttributes(lp);
      dialog.show();
    }
  }
  
  @Override
  protected final void finishEditing() {
    // Confirmation is asked only when the sticker changed. Only a back button is set, and closing
    // the dialog any other way leaves the editor open.
    if (isStickerChanged()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(R.string.message_sticker_edit_back_confirm);
      builder.setPositiveButton(R.string.button_back, new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          finishWithResult(RESULT_CANCELED);
        }
      });
      builder.show();
    } else {
      finishWithResult(RESULT_CANCELED);
    }
  }

  /**
   * This key is read in onCreate and written in superFinish, both only in new mode.
   */
  protected String getStylePreferenceKey() {
    return "last_used_memo_style";
  }

  protected String getFontPreferenceKey() {
    return "last_used_font_type";
  }

  @Override
  protected void superFinish() {
    // In new mode the style and font are stored, then the sticker animates out. The activity
    // finishes only when that animation ends, through finishActivity.
    if (mode == ActivityMode.NEW) {
      // preferenceの値を設定する
      AppPreferences.getInstance().putLong(getStylePreferenceKey(), sticker.getStyleId());
      AppPreferences.getInstance().putInt(getFontPreferenceKey(), sticker.getFont());
      Animation an = AnimationUtils.loadAnimation(activity, R.anim.sticker_edit_finish);
      an.setAnimationListener(new AnimationAdapter() {
        @Override
        public final void onAnimationEnd(Animation animation) {
          finishActivity();
          overridePendingTransition(0, R.anim.slide_right_out);
        }
      });
      stickerView.startAnimation(an);
    } else {
      super.superFinish();
      overridePendingTransition(0, R.anim.slide_right_out);
    }
  }

  /**
   * Calls the base superFinish directly, skipping this class's override, so ending the exit
   * animation does not start it again.
   */
  protected final void finishActivity() {
    super.superFinish();
  }

  /**
   * Starts the sticker's entry animation. When it ends, the focus dummy view is shown sliding in
   * and the keyboard opens.
   */
  protected final void showEntryAnimation() {
    Animation an = AnimationUtils.loadAnimation(activity, R.anim.sticker_edit_entry);

    an.setAnimationListener(new AnimationAdapter() {
      @Override
      public final void onAnimationEnd(Animation animation) {
        View dummyView = findViewById(R.id.memo_sticker_focus_dummy);
        dummyView.setVisibility(View.VISIBLE);
        dummyView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.translate_top));
        showKeyboard();
      }
    });

    stickerView.startAnimation(an);
    stickerView.setVisibility(View.VISIBLE);
  }
  
  protected void showKeyboard() {
    // The input is made focusable before requestFocus, since a view that cannot take focus ignores
    // the request; showSoftInput then opens the keyboard for it.
    textInput.setFocusable(true);
    textInput.setFocusableInTouchMode(true);
    textInput.requestFocus();
    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(textInput, 0);
  }
  
  @Override
  protected void addLogParams(ParamMap params) {
    super.addLogParams(params);
    // Adds the style id and font id to the base class's log parameters.
    params.withLong("style", sticker.getStyleId());
    params.withInt("font", sticker.getFont());
  }

  @Override
  public void onBackPressed() {
    // While a drawer button is selected, Back closes the drawer instead of leaving the editor.
    if (styleButton.isSelected()) {
      styleButton.setSelected(false);
      drawerLayout.showKeyboardOrHideDrawer(false);
    } else if (fontButton.isSelected()) {
      fontButton.setSelected(false);
      drawerLayout.showKeyboardOrHideDrawer(false);
    } else {
      super.onBackPressed();
    }
  }
}
