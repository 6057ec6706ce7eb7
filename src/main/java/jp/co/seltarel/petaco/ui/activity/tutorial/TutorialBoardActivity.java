/*
 * Runs the interactive tutorial on a sample board. A step value held by TutorialManager drives
 * runNextStep, which for each step shows a balloon message and highlights one view, while
 * dispatchTouchEvent passes touches only to that view. User actions each record a step with
 * setStep and call runNextStep again, so the tutorial advances as a chain of callbacks rather than
 * a loop. These actions are clicks, plus-menu listeners, sticker callbacks and results from the
 * calendar and crop tutorial activities. On a restore, onCreate rebuilds the panels and stickers
 * that the recorded step implies before resuming, and the last step shows a dialog whose dismissal
 * marks the tutorial complete and closes the activity.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;
import com.aviary.android.feather.library.threading.TaskContext;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.board.ScrollStateListener;
import jp.co.seltarel.petaco.ui.activity.board.StickerSelectListener;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.ScheduleStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerActionListener;
import jp.co.seltarel.petaco.util.Condition;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StickerUtils;

public class TutorialBoardActivity extends BaseFragmentActivity
  implements View.OnClickListener, TaskContext, StickerActionListener, Condition
{
  /**
   * Created on the UI thread in onCreate, so every delayed Runnable posted through it runs on that
   * thread and may touch views.
   */
  Handler handler;
  View editPanel;
  private View calendarPanel;
  BaseStickerView imageSticker;
  BaseStickerView scheduleSticker;
  private View stickerPanel;
  TutorialLayout tutorialLayout;
  TutorialManager tutorialManager;
  TutorialPageView pageView;
  TutorialPlusMenuLayout plusMenuLayout;
  /**
   * Sticker whose drag last started; textDone hides its handles, and it stays null until
   * onStickerDragStart runs.
   */
  private BaseStickerView selectedSticker;
  /**
   * Latch for the resize step: once a touch lands on the content handle, the rest of that gesture
   * still reaches the sticker after the finger leaves the handle. Within this class it is only
   * ever set to true.
   */
  private boolean stickerTouched = false;

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    setContentView(R.layout.activity_tutorial_board);
    super.onCreate(paramBundle);
    this.tutorialManager = TutorialManager.getInstance();
    if (this.restored && this.tutorialManager.isCompleted()){
      this.finish();
    }
    this.handler = new Handler();
    this.tutorialLayout = ((TutorialLayout)this.findViewById(R.id.layoutTutorial));
    this.pageView = ((TutorialPageView)this.findViewById(R.id.pageView));
    // A new Board carrying only a background is shown; stickers are added later straight to
    // pageView as views, not to this model.
    Board localBoard = new Board();
    localBoard.setBackground(BackgroundType.BG_002.getId());
    this.pageView.setPage(localBoard);
    this.calendarPanel = this.findViewById(R.id.panelCalendar);
    this.editPanel = this.findViewById(R.id.panelEditMode);
    this.stickerPanel = this.findViewById(R.id.panelSticker);
    // One palette color tints the program label of all three panels and the icons below, so the
    // panels match as they swap.
    int i = PaletteColor.C_001.getColor();
    this.calendarPanel.findViewById(R.id.textProgram).setBackgroundColor(i);
    this.editPanel.findViewById(R.id.textProgram).setBackgroundColor(i);
    this.stickerPanel.findViewById(R.id.textProgram).setBackgroundColor(i);
    ((ImageView)this.findViewById(2131165284)).setColorFilter(i);
    ((ImageView)this.findViewById(R.id.imageCalendar)).setColorFilter(i);
    ((ImageView)this.findViewById(2131165286)).setColorFilter(i);
    String str = this.getResources().getString(R.string.description_splash);
    ((TextView)this.findViewById(2131165299)).setText(str);
    this.findViewById(R.id.imageCalendar).setOnClickListener(this);
    this.findViewById(R.id.textDone).setOnClickListener(this);
    this.findViewById(R.id.textPromotion).setOnClickListener(this);
    this.plusMenuLayout = ((TutorialPlusMenuLayout)this.findViewById(R.id.plusMenuLayout));
    this.plusMenuLayout.setupMenu();
    // Starting to open the plus menu records OPEN_PLUS_MENU whatever the current step is, then
    // continues the chain.
    this.plusMenuLayout.setOnPlusMenuStatusChangedListener(new ScrollStateListener()
    {
      @Override
      public final void onScrollStarted()
      {
        TutorialBoardActivity.this.tutorialManager.setStep(TutorialStep.OPEN_PLUS_MENU);
        TutorialBoardActivity.this.runNextStep();
      }

      @Override
      public final void onScrollEnded()
      {
      }
    });
    // Picking any plus-menu item records OPEN_GALLERY, but the next step runs only once the
    // character's hide animation has ended.
    this.plusMenuLayout.setOnPlusMenuListener(new StickerSelectListener()
    {
      @Override
      public final void onStickerSelected(MenuItem2 paramMenuItem2)
      {
        TutorialBoardActivity.this.tutorialManager.setStep(TutorialStep.OPEN_GALLERY);
        tutorialLayout.clearHighlight();
        TutorialBoardActivity.this.tutorialLayout.hideCharactor(new AnimationAdapter()
        {
          @Override
          public final void onAnimationEnd(Animation paramAnimation)
          {
            TutorialBoardActivity.this.runNextStep();
          }
        });
      }
    });
    // Fresh start: reset to NOT_STARTED so runNextStep begins from whatever getNextStep reports
    // after a reset.
    if (!this.restored){
      this.tutorialManager.setStep(TutorialStep.NOT_STARTED);
      this.runNextStep();
    }else{
      // The next step is compared by enum ordinal to rebuild panels and stickers, which relies on
      // TutorialStep constants being declared in tutorial order.
      TutorialStep localTutorialStep = this.tutorialManager.getNextStep();
      if (localTutorialStep.ordinal() > TutorialStep.OPEN_CALEANDAR.ordinal())
        this.showStickerPanel();
      // Example: a next step past POST_PICTURE re-adds both stickers, chaining only from the
      // schedule sticker; one between CLIP_SCHEDULE and POST_PICTURE re-adds the image sticker and
      // chains from it; anything earlier just reruns the step.
      if (localTutorialStep.ordinal() > TutorialStep.CLIP_SCHEDULE.ordinal()){
        if (localTutorialStep.ordinal() > TutorialStep.POST_PICTURE.ordinal()){
          this.addImageSticker(false);
          this.addScheduleSticker(true);
        }else{
          this.addImageSticker(true);
        }
      }else{
        this.runNextStep();
      }
    }
  }

  @Override
  protected final void registerHandlers()
  {
    // Any tutorial activity can broadcast clearTutorialActivities to close this one; the observer
    // is added before the base class registers its own.
    this.messageBus.addObserver(NotificationEvents.clearTutorialActivities, this, new Handler()
    {
      @Override
      public final void handleMessage(Message paramMessage)
      {
        TutorialBoardActivity.this.finish();
      }
    });
    super.registerHandlers();
  }

  /**
   * Each case sets up one step and returns, leaving the advance to a later callback. The loop
   * repeats only for UNKNOWN, which resets to NOT_STARTED and re-reads the next step; a step with
   * no case returns without effect.
   */
  public final void runNextStep(){
    while (true)
    {
    switch (tutorialManager.getNextStep())
    {
    case OPEN_CALEANDAR:
      // The message appears after 300 ms, and the calendar icon is highlighted only once the
      // message animation has ended.
      handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            TutorialBoardActivity.this.tutorialLayout.showMessage(R.string.tutorial_touch_calendar, new AnimationAdapter()
            {
              @Override
              public final void onAnimationEnd(Animation paramAnimation)
              {
                TutorialBoardActivity.this.tutorialLayout.highlightView(TutorialBoardActivity.this.findViewById(R.id.imageCalendar));
              }
            });
          }
        }
        , 300L);
      return;
    case OPEN_SCUEDULE_EDIT:
      // The calendar tutorial's result comes back under request code 4001, which onActivityResult
      // matches.
      Intent localIntent1 = new Intent(this, TutorialCalendarActivity.class);
      localIntent1.addFlags(603979776);
      this.startActivityForResult(localIntent1, 4001);
      this.transitionForward();
      return;
    case CLIP_SCHEDULE_COMPLETE:
      // This step advances itself: 2500 ms after the message animation ends it records
      // CLIP_SCHEDULE_COMPLETE and runs the next step, with no user action.
      showStickerPanel();
      tutorialLayout.showMessage(R.string.tutorial_schedule_contact, new AnimationAdapter() {

        @Override
        public final void onAnimationEnd(Animation paramAnimation){
          handler.postDelayed(new Runnable(){
            @Override
            public void run()
            {
              TutorialBoardActivity.this.tutorialManager.setStep(TutorialStep.CLIP_SCHEDULE_COMPLETE);
              TutorialBoardActivity.this.runNextStep();
            }
          }
          , 2500L);
        }
      });
      return;
    case OPEN_PLUS_MENU:
      plusMenuLayout.setEnableMenu(MenuItem2.MENU_GALERY);
      this.tutorialLayout.showMessage(R.string.tutorial_gallery_emphasis, new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          // The highlighted view is the same one dispatchTouchEvent lets through during
          // OPEN_PLUS_MENU.
          TutorialBoardActivity.this.tutorialLayout.highlightView(TutorialBoardActivity.this.findViewById(2131165323));
        }
      });
      return;
    case OPEN_GALLERY:
      tutorialLayout.clearHighlight();
      this.tutorialLayout.hideBalloon(new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation) {
          // The gallery entry sits inside the plus menu, so its offset within the menu is passed
          // along to place the highlight on the item itself.
          Point localPoint = TutorialBoardActivity.this.plusMenuLayout.getMenuOffset(MenuItem2.MENU_GALERY);
          TutorialBoardActivity.this.tutorialLayout.highlightView(TutorialBoardActivity.this.plusMenuLayout.getMenuView(MenuItem2.MENU_GALERY), localPoint.x, localPoint.y);
        }
      });
      return;
    case POST_PICTURE:
      // Request code 2 is matched in onActivityResult; unlike the calendar step, no forward
      // transition is played.
      Intent localIntent2 = new Intent(this, TutorialCropImageActivity.class);
      localIntent2.addFlags(603979776);
      this.startActivityForResult(localIntent2, 2);
      return;
    case START_EDIT_MODE:
      this.tutorialLayout.showMessage(R.string.tutorial_when_sticker_happens, new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          TutorialBoardActivity.this.tutorialLayout.highlightView(TutorialBoardActivity.this.scheduleSticker);
        }
      });
      return;
    case CHANGE_STICKER_SIZE:
      // Resize step: handles are shown in scale mode and moving is disabled, so the useful gesture
      // is on the content handle that dispatchTouchEvent routes.
      showEditPanel();
      this.scheduleSticker.showHandles();
      this.scheduleSticker.setScaleEditMode();
      this.scheduleSticker.setEnabledMoveSticker(false);
      this.tutorialLayout.showMessage(R.string.tutorial_once_more, new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          TutorialBoardActivity.this.tutorialLayout.highlightView(TutorialBoardActivity.this.scheduleSticker.getContentHandleView());
        }
      });
      return;
    case END_EDIT_MODE:
      this.showEditPanel();
      this.tutorialLayout.showMessage(R.string.tutorial_completed_edit_mode, new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          TutorialBoardActivity.this.tutorialLayout.highlightView(TutorialBoardActivity.this.findViewById(R.id.textDone));
        }
      });
      return;
    case TUTORIAL_COMPLETED:
      // The dialog is built now but shown 1500 ms later; TUTORIAL_COMPLETED is recorded only when
      // it is actually on screen.
      final TutorialDialog localTutorialDialog = new TutorialDialog(this);
      localTutorialDialog.setMessageVisibility(View.GONE);
      localTutorialDialog.setIcon(R.drawable.poka_s);
      localTutorialDialog.setTitle(R.string.tutorial_tutorial_done);
      localTutorialDialog.setOnShowListener(new DialogInterface.OnShowListener()
      {
        @Override
        public final void onShow(DialogInterface paramDialogInterface) {
          TutorialBoardActivity.this.tutorialManager.setStep(TutorialStep.TUTORIAL_COMPLETED);
        }
      });
      localTutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public final void onDismiss(DialogInterface dialog){
          // Dismissal is what logs completion, sets the preference and closes the activity.
          TutorialBoardActivity.this.logEvent("done");
          AppPreferences2.getInstance().markTutorialCompleted(true);
          TutorialBoardActivity.this.finish();
        }
      });
      // The label reads the preference before this run's dismissal sets it: a first-time user sees
      // the postcard label, a repeat user sees OK.
      localTutorialDialog.setPositiveButton(AppPreferences2.getInstance().isTutorialCompleted() ? R.string.dialog_label_ok : R.string.dialog_label_try_postcard, null);
      this.handler.postDelayed(new Runnable(){
        @Override
        public void run()
        {
          localTutorialDialog.show();
        }
      }
      , 1500L);
      return;
    case UNKNOWN:
      // restart from the beginning and evaluate the next step again
      this.tutorialManager.setStep(TutorialStep.NOT_STARTED);
      continue;
    default:
      return;
    }
    }
  }

  // Only the view highlighted for the current step receives touches.
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev){
  // The promotion link takes touches at every step and is checked first; when it reports a hit, no
  // tutorial target receives the event.
  boolean ret=ImageEditorLauncher.dispatchIfInView(findViewById(R.id.textPromotion), ev);
  if(!ret){
  switch (this.tutorialManager.getNextStep())
    {
    case OPEN_CALEANDAR:
      ImageEditorLauncher.dispatchIfInView(findViewById(R.id.imageCalendar), ev);
      break;
    case OPEN_PLUS_MENU:
      ImageEditorLauncher.dispatchIfInView(findViewById(2131165323), ev);
      break;
    case OPEN_GALLERY:
      ImageEditorLauncher.dispatchIfInView(plusMenuLayout, ev);
      break;
    case START_EDIT_MODE:
      ImageEditorLauncher.dispatchIfInView(scheduleSticker, ev);
      break;
    case CHANGE_STICKER_SIZE:
      // Once a gesture starts on the content handle, stickerTouched keeps routing its events, such
      // as a move that drifts off the handle, to the sticker.
      if ((ImageEditorLauncher.isTouchInView(scheduleSticker.getContentHandleView(), ev)) || (stickerTouched))
      {
        stickerTouched = true;
        ImageEditorLauncher.dispatchIfInView(scheduleSticker, ev);
      }
      break;
    case END_EDIT_MODE:
      ImageEditorLauncher.dispatchIfInView(findViewById(R.id.textDone), ev);
      break;
    default:
      break;
    }
    }
    // Returning true without calling super consumes every event, so a touch not routed above is
    // dropped.
    return true;
    }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    // Done closes edit mode: the edit panel slides down while the calendar panel returns, and
    // END_EDIT_MODE is recorded once the character has hidden.
    case R.id.textDone:
      this.pageView.hideEditMarker(true);
      this.calendarPanel.setVisibility(View.VISIBLE);
      this.editPanel.setVisibility(View.GONE);
      Animation localAnimation2 = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
      localAnimation2.setAnimationListener(new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          // setAnimation(null) drops the finished slide from the panel, which was already set GONE
          // before the animation started.
          TutorialBoardActivity.this.editPanel.setAnimation(null);
        }
      });
      this.editPanel.startAnimation(localAnimation2);
      if (this.selectedSticker != null)
        this.selectedSticker.hideHandles();
      this.tutorialLayout.hideBalloon();
      this.tutorialLayout.clearHighlight();
      this.tutorialLayout.hideCharactor(new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          TutorialBoardActivity.this.tutorialManager.setStep(TutorialStep.END_EDIT_MODE);
          TutorialBoardActivity.this.runNextStep();
        }
      });
      break;
    case R.id.textPromotion:
      // The promotion dialog opens from any step and leaves the tutorial step unchanged.
      PromotionVideoActionListener.showPromoDialog(activity);
      break;
    case R.id.imageCalendar:
      // The calendar tap records OPEN_CALEANDAR only after the character hides, then continues the
      // chain.
      this.tutorialLayout.hideBalloon();
      this.tutorialLayout.clearHighlight();
      this.tutorialLayout.hideCharactor(new AnimationAdapter()
      {
        @Override
        public final void onAnimationEnd(Animation paramAnimation)
        {
          TutorialBoardActivity.this.tutorialManager.setStep(TutorialStep.OPEN_CALEANDAR);
          TutorialBoardActivity.this.runNextStep();
        }
      });
      break;
    default:
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results are handled after a restore too; the add methods skip a sticker that already
    // exists, so the step chain does not start twice. Each result adds the sticker for the activity
    // just left, and the result code and data are not inspected.
    switch (requestCode)
    {
    case 4001:
      // Passing true lets creation of the sticker continue the step chain.
      addImageSticker(true);
      break;
    case 2:
      addScheduleSticker(true);
      break;
    default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Swaps in the sticker panel without animation, unlike showEditPanel.
   */
  private void showStickerPanel()
  {
    this.calendarPanel.setVisibility(View.GONE);
    this.stickerPanel.setVisibility(View.VISIBLE);
    this.editPanel.setVisibility(View.GONE);
  }

  private BaseStickerView createStickerView(Sticker localSticker){
    // Origin and target are each computed twice: the first pair feeds the margin offsets, the
    // second pair is handed to the view.
    Point localPoint2 = getStickerOrigin();
    Point localPoint3 = getStickerTarget();
    Point localPoint4 = getStickerOrigin();
    Point localPoint5 = getStickerTarget();
    BaseStickerView localBaseStickerView2 = null;
    switch (ContentType.fromFlags(localSticker.getType()))
    {
    case IMAGE:
      localBaseStickerView2 = new TutorialImageStickerView(this, this, localSticker, this, localPoint4, localPoint5);
      break;
    case SCHEDULE:
      localBaseStickerView2 = new ScheduleStickerView(this, this,
              localSticker, this, localPoint4, localPoint5);
      break;
    default:
      break;
    }
    // Margins from centerOffsetX/Y, based on the display width and page height, position the view
    // inside pageView.
    int i2 = localBaseStickerView2.centerOffsetX(localPoint2.x, localPoint3.x);
    int i3 = localBaseStickerView2.centerOffsetY(localPoint2.y, localPoint3.y);
    FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    localLayoutParams2.setMargins(i2, i3, 0, 0);
    localLayoutParams2.gravity = 51;
    localBaseStickerView2.bringToFront();
    localBaseStickerView2.setLayoutParams(localLayoutParams2);
    localBaseStickerView2.startAnimation(AnimationUtils.loadAnimation(this, 2130968620));
    // The view is attached to pageView only after its layout params and entry animation are set.
    this.pageView.addView(localBaseStickerView2);
    return localBaseStickerView2;
  }

  /**
   * Creation waits 300 ms on the handler, and the null check is made when the Runnable runs, not
   * when it is posted, so two quick calls create one sticker.
   */
  private void addScheduleSticker(boolean paramBoolean){
    this.handler.postDelayed(new Runnable(){
    @Override
    public void run()
    {
      if (TutorialBoardActivity.this.scheduleSticker == null){
        Sticker localSticker = PromotionVideoActionListener.createImageSticker();
        TutorialBoardActivity.this.scheduleSticker = TutorialBoardActivity.this.createStickerView(localSticker);
        if (true)
          TutorialBoardActivity.this.runNextStep();
      }
    }
    }
    , 300L);
  }

  /**
   * paramBoolean decides whether adding the sticker continues the step chain; the restore path
   * passes false when the schedule sticker will continue it instead.
   */
  private void addImageSticker(final boolean paramBoolean){
    this.handler.postDelayed(new Runnable(){
    @Override
    public void run()
    {
      if (TutorialBoardActivity.this.imageSticker == null){
        Sticker localSticker = PromotionVideoActionListener.createTitleSticker(TutorialBoardActivity.this.activity);
        localSticker.setPageId(0L);
        TutorialBoardActivity.this.imageSticker = TutorialBoardActivity.this.createStickerView(localSticker);
        if (paramBoolean)
          TutorialBoardActivity.this.runNextStep();
      }
    }
    }
    , 300L);
  }

  /**
   * Returns a size rather than a position: x is the display width and y the page view height,
   * which is 0 until pageView has been laid out.
   */
  final Point getStickerOrigin(){
    return new Point(ImageEditorLauncher.getDisplayWidth(activity), pageView.getHeight());
  }

  /**
   * Derives the sticker area from that width and height through computeStickerArea.
   */
  final Point getStickerTarget(){
    Point localPoint = getStickerOrigin();
    return ImageEditorLauncher.computeStickerArea(localPoint.x, localPoint.y);
  }

  @Override
  public final boolean check()
  {
    // The Condition check always answers false in this activity.
    return false;
  }

  /**
   * Vibrates, shows the edit marker and slides the edit panel up in place of the other two; both
   * the drag callback and the edit-mode steps call it, so it can run more than once per edit.
   */
  private void showEditPanel(){
    DeviceManager.getInstance();
    DeviceManager.vibrate2();
    this.pageView.showEditMarker(true);
    this.calendarPanel.setVisibility(View.GONE);
    this.stickerPanel.setVisibility(View.GONE);
    this.editPanel.setVisibility(View.VISIBLE);
    Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
    localAnimation.setAnimationListener(new AnimationAdapter()
    {
    @Override
    public final void onAnimationEnd(Animation paramAnimation){
      TutorialBoardActivity.this.editPanel.setAnimation(null);
    }
    });
    this.editPanel.startAnimation(localAnimation);
  }

  @Override
  public final void onStickerTapped(BaseStickerView paramBaseStickerView)
  {
  }

  @Override
  public final void onStickerDragStart(BaseStickerView paramBaseStickerView){
    // Starting a drag ends the current highlight, remembers the sticker for textDone and opens
    // edit mode.
    this.tutorialLayout.clearHighlight();
    this.selectedSticker = paramBaseStickerView;
    Rect localRect = new Rect();
    // The Rect is passed empty and is not read again in this method.
    paramBaseStickerView.startDrag(getStickerOrigin(), getStickerTarget(), localRect);
    showEditPanel();
  }

  @Override
  public final void onStickerDragEnd(BaseStickerView paramBaseStickerView)
  {
    // Ending a drag records START_EDIT_MODE and adds a new sticker; the next step runs when that
    // sticker's add animation ends, through local2.
    this.tutorialManager.setStep(TutorialStep.START_EDIT_MODE);
    final Sticker localSticker = PromotionVideoActionListener.createImageSticker();
    AnimationAdapter local2 = new AnimationAdapter()
    {
      @Override
      public final void onAnimationEnd(Animation paramAnimation)
      {
        TutorialBoardActivity.this.runNextStep();
      }
    };
    StickerUtils.addStickerView(this, this, this, paramBaseStickerView, localSticker, getStickerOrigin(), getStickerTarget(), local2);
  }

  @Override
  public final void onStickerTappedAt(BaseStickerView paramBaseStickerView, int paramInt)
  {
  }

  @Override
  public final void onStickerDragStartAt(BaseStickerView paramBaseStickerView, int paramInt)
  {
  }

  @Override
  public final void onStickerDragEndAt(BaseStickerView paramBaseStickerView, int paramInt)
  {
  }

  @Override
  public final void onStickerScaledAt(BaseStickerView paramBaseStickerView, int paramInt)
  {
  }

  @Override
  public final void onStickerScaled(BaseStickerView paramBaseStickerView){
    // Scaling only removes the highlight; the resize step advances in onStickerRotated.
    this.tutorialLayout.clearHighlight();
  }

  @Override
  public final void onStickerRotated(BaseStickerView paramBaseStickerView){
    // A rotate callback completes the resize step: CHANGE_STICKER_SIZE is recorded and the chain
    // continues.
    this.tutorialManager.setStep(TutorialStep.CHANGE_STICKER_SIZE);
    runNextStep();
  }

  @Override
  public final void onStickerDeleted(BaseStickerView paramBaseStickerView)
  {
  }

  @Override
  public final void onStickerEdited(BaseStickerView paramBaseStickerView)
  {
  }

  @Override
  public final void onStickerCopied(BaseStickerView paramBaseStickerView)
  {
  }

  @Override
  public void onBackPressed(){
    // Back never leaves the tutorial; it opens the promotion dialog instead of calling super.
    PromotionVideoActionListener.showPromoDialog(activity);
  }

  @Override
  public void finish(){
    super.finish();
    // Applied after super.finish, so every close gets a fade-out, including those from the message
    // observer, the completion dialog and onCreate.
    overridePendingTransition(0, R.anim.fade_out);
  }
}
