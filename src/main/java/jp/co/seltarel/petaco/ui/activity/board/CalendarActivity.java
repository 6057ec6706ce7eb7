/*
 * Shows a month calendar pager above a list of one board's schedule stickers, with currentDate as
 * the selected day that all listeners and tasks share. Swipes, the arrow buttons, the title and
 * new schedules all change the date. A date change either scrolls the loaded list or reloads the
 * stickers and the month counts through IOTaskQueue tasks. Those tasks' callbacks, access$5600 and
 * access$5500, redraw the views and the arrows. Unread stickers are marked read as they scroll
 * into view, before a month change and on finish.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.MonthStickers;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.CustomListView;
import jp.co.seltarel.petaco.ui.widget.CustomViewPager;
import jp.co.seltarel.petaco.ui.widget.LargeCalendarView;
import jp.co.seltarel.petaco.ui.widget.Refreshable;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.NotificationEvents;

public class CalendarActivity extends BaseBoardActivity implements View.OnClickListener{

    /**
     * Board manager from getAppManager. Its sticker cache supplies the list, the counts and the
     * calendar flags, and performAction marks stickers read.
     */
    protected BoardManager2 stickerManager;

    TextView titleView;
    private View nextMonthButton;
    private View previousMonthButton;
    CustomViewPager monthPager;
    private CalendarPagerAdapter monthAdapter;
    CustomListView stickerListView;
    CalendarStickerAdapter stickerAdapter;
    private PlusMenuLayout plusMenu;
    
    private Animation slideAnimation;
        
    /**
     * Selected day, whose year and month the loading tasks read. setDate changes this object in
     * place, while a title tap or a posted sticker replaces it.
     */
    Calendar currentDate;

    /**
     * Written by CalendarActivity$9 and read by updateIndicators; a positive value shows the
     * matching month arrow.
     */
    int scheduleCount, nextMonthScheduleCount;
    /**
     * Last scroll state reported by CalendarActivity$3; 0 means idle.
     */
    int scrollState = 0;
    /**
     * Row range covered by the last markVisibleItemsRead pass, used to skip rows already checked;
     * both are reset to 0 when another month is loaded.
     */
    private int firstVisiblePosition, lastVisiblePosition;
    
    /**
     * Replaced as a whole by CalendarActivity$11 and handed to the adapter by refreshStickerList.
     */
    protected List<Sticker> stickers = new ArrayList<Sticker>();

    // パッケージ内のリスナークラスから使うアクセサ
    static void access$3600(CalendarActivity activity, int isoMonth) {
        activity.selectMonthIndex(isoMonth);
    }

    static void access$3700(CalendarActivity activity, int year, int month, int date) {
        activity.setDate(year, month, date);
    }

    static boolean access$3800(CalendarActivity activity, Sticker sticker) {
        return activity.stickerManager.getBoardId() == sticker.getBoardId();
    }

    static MonthStickers access$4700(CalendarActivity activity) {
        return activity.stickerManager.getStickerCache();
    }

    static void access$5500(CalendarActivity activity) {
        activity.updateIndicators();
    }

    /**
     * Redraws after stickers load, in this order: title, pager page, calendar marks, list, then
     * the list is positioned on the selected day without animation and the arrows are updated.
     */
    static void access$5600(CalendarActivity activity) {
        activity.titleView.setText(a_2.formatDate(2131493137, activity.currentDate.getTime()));

        // Keeps the pager in step when the month changed through the arrows, the title or a posted
        // sticker rather than a swipe.
        activity.monthPager.setCurrentItem(activity.currentMonthIndex());
        LargeCalendarView calendarView = activity.currentCalendarView();
        // The page is found by its month-index tag and is null if that page has not been created.
        if (calendarView != null) {
            calendarView.selectDate(activity.currentDate);
            calendarView.onDataChanged();
            calendarView.setScheduleMap(
                    activity.stickerManager.getStickerCache().getCurrentFlags(),
                    activity.stickerManager.getStickerCache().getAfterFlags(),
                    activity.stickerManager.getStickerCache().getBeforeFlags());
        }
        activity.refreshStickerList();
        // 選択日の位置に合わせる（スクロールはさせない）
        activity.scrollToDate(false);
        activity.updateIndicators();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(2130903081);
        
        // The content view and stickerManager are set before super.onCreate, so both are in place
        // for anything the base class does there.
        stickerManager = getAppManager();
                
        super.onCreate(savedInstanceState);
        
        messageBus.addObserver(NotificationEvents.boardStickerRedraw, this, new CalendarActivity$6(this));
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new CalendarActivity$7(this);
    
    private AdapterView.OnItemLongClickListener itemLongClickListener = new CalendarActivity$8(this);
    
    protected void onStickerChosen(Sticker s) {
        Intent i = new Intent();
        i.putExtra("sticker_id", s.getId());
        setResult(Activity.RESULT_OK, i);
        finish();
    }
    
    @Override
    protected final void initViews() {
    	
        actionBar.setDisplayOptions(0, 2);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(2130903067);  
        titleView = (TextView)findViewById(R.id.app_name);
        titleView.setOnClickListener(this);
        findViewById(R.id.left_menu_button).setOnClickListener(this);
        findViewById(2131165294).setOnClickListener(this);
        findViewById(2131165279).setOnClickListener(this);
        findViewById(R.id.empty_view_icon).setOnClickListener(this);
                
        // The start day comes from the select_day extra in milliseconds and falls back to the
        // current time.
        currentDate = a_2.calendarAt(
                getIntent().getLongExtra("select_day", System.currentTimeMillis()));
        
        slideAnimation = AnimationUtils.loadAnimation(activity, 2130968603);    
        
        nextMonthButton = findViewById(2131165293);
        previousMonthButton = findViewById(2131165295);
        // Counts can be requested this early because their callback only uses the two arrow views
        // found just above.
        loadMonthCounts();
        
        // ViewPagerレイアウトの初期化
        monthPager = (CustomViewPager)findViewById(R.id.month_pager);
        monthAdapter = new CalendarPagerAdapter(this);
        monthAdapter.setFirstDayOfWeek(UserSettings.getInstance().getFirstDayOfWeek());
        
        monthPager.setAdapter(monthAdapter);
        
        monthPager.setOnPageChangeListener(new CalendarActivity$1(this));
        
        // Page positions are month indexes, so this opens the pager on currentDate's month without
        // animation.
        monthPager.setCurrentItem(currentMonthIndex(), false);
        // カレンダーレイアウトの初期化ここまで
        
        // スケジュールリストレイアウトの初期化
        stickerListView = (CustomListView)findViewById(R.id.sticker_list);
        
        View empty_view = findViewById(R.id.empty_view_icon);
        stickerListView.setEmptyView(empty_view);
        
        // The footer is added here, before refreshStickerList sets the adapter, which older
        // ListView versions require.
        View footer = LayoutInflater.from(activity).inflate(2130903220, stickerListView, false);
        stickerListView.addFooterView(footer);
        
        stickerListView.setOnItemClickListener(itemClickListener);
        stickerListView.setOnItemLongClickListener(itemLongClickListener);
        // scrollChangedListener is set by a field initializer, so it is already non-null here.
        stickerListView.setOnScrollChangedListener(scrollChangedListener);
        stickerListView.setOnScrollListener(new CalendarActivity$3(this));
        
        empty_view.setOnClickListener(this);
        // スケジュールリストレイアウトの初期化ここまで
        
        plusMenu = (PlusMenuLayout)findViewById(R.id.plus_menu);
        plusMenu.enable(true);
        plusMenu.setOnPlusMenuListener(new CalendarActivity$4(this));
        
        // The first load ends in access$5600, which creates stickerAdapter; scrollToDate and
        // setDate's scroll path depend on it existing.
        loadStickers();
        super.initViews();
    }

    @Override
    protected BoardManager2 getAppManager() {
        return AppGlobalApplication.getBoardManager();
    }
    
    @Override
    protected void logStart() {
        // When the referer extra is missing, EntryRoute.NONE's code is used.
        final int referer = getIntent().getIntExtra(
                "referer", EntryRoute.NONE.getCode());
        EntryRoute route = EntryRoute.fromCode(referer);
        logEventWithParams("calendar", new ParamMap().with("referer", route.toString()));
    }
    
    protected void openPlusMenu() {
        // onActivityResult handles request code 1001 by posting the schedule that is returned.
        startActivityForResult(
                a_2.newScheduleIntent(this, -99999L, currentDate),
                1001);
        overridePendingTransition(2130968587, 2130968588);
    }

    protected Refreshable scrollChangedListener = new CalendarActivity$13(this);
    
    private void updateIndicators() {
        // INVISIBLE rather than GONE keeps each arrow's layout space while it is hidden.
        previousMonthButton.setVisibility(scheduleCount > 0 ? View.VISIBLE : View.INVISIBLE);
        nextMonthButton.setVisibility(nextMonthScheduleCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * スケジュールリストを更新する。
     */
    protected final void refreshStickerList() {
    	 // The adapter is created on the first refresh and reused after that, with the new
    	 // stickers list swapped in.
    	 if (stickerAdapter == null) {
             stickerAdapter = new CalendarStickerAdapter(CalendarActivity.this, stickers);
             stickerListView.setAdapter(stickerAdapter);
         } else {
             stickerAdapter.setStickers(stickers); 
             stickerAdapter.notifyDataSetChanged();   
         }
         // The slide animation plays again on every refresh.
         stickerListView.startAnimation(slideAnimation);
        
    }
    
    /**
     * 選択されている日付の位置へスケジュールリストを移動する。
     * アニメーション時はスクロール完了後に表示中の項目を既読にする。
     * @param animate スクロールアニメーションを行うか
     */
    private void scrollToDate(boolean animate) {
        // Needs stickerAdapter, so it is only valid after the first refresh. Posting defers
        // CalendarActivity$5 to a later turn of the UI thread, when the refreshed rows can be
        // measured.
        final int position = stickerAdapter.getDayOffset(currentDate.get(Calendar.DATE));

        stickerListView.post(new CalendarActivity$5(this, animate, position));
    }
    
    private void selectMonthIndex(int isoMonth) {
        // ゼロから順に並んでいる値を、年とそれ以下の月に分解
        setDate(1970 + (isoMonth / 12), isoMonth % 12, currentDate.get(Calendar.DATE));
    }
    
    /**
     * 現在の表示と異なる日付・月の場合は各種データ再読み込みおよびリスト表示更新を行う
     * @param year 選択された年
     * @param month 選択された月。0が1月（Calendarクラス）
     * @param date 選択された日
     */
    private void setDate(int year, int month, int date) {
        
        // An unchanged date does nothing.
        if (
                currentDate.get(Calendar.YEAR) != year ||
                currentDate.get(Calendar.MONTH) != month ||
                currentDate.get(Calendar.DATE) != date
        ) {
            // A new day in the same month only scrolls the loaded list; a new month or year
            // reloads both the stickers and the counts.
            boolean scroll =
                    currentDate.get(Calendar.YEAR) == year &&
                    currentDate.get(Calendar.MONTH) == month &&
                    currentDate.get(Calendar.DATE) != date;
            
            // Setting DATE to 1 first stops the month change from rolling over: from 31 January,
            // setting February directly would move into March.
            currentDate.set(Calendar.DATE, 1);
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, month);
            final int max = currentDate.getActualMaximum(Calendar.DATE);
            // Example: day 31 in February 2023 has a maximum of 28, so the day becomes 28.
            currentDate.set(Calendar.DATE, max < date ? max : date);
            
            if (scroll) {
                scrollToDate(true);
                stickerAdapter.notifyDataSetChanged();
            } else {
                // The month being left is still in the adapter, so its visible rows are marked
                // read before the positions are reset.
                markVisibleItemsRead();
                firstVisiblePosition = 0;
                lastVisiblePosition = 0;
                
                loadStickers();
                loadMonthCounts();
            }
        }
    }
    final int currentMonthIndex() {
        // Months since January 1970: March 2024 gives 54 * 12 + 2 = 650.
        return (currentDate.get(Calendar.YEAR) - 1970) * 12 + currentDate.get(Calendar.MONTH);
    }
        
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_menu_button:
            finish();
            break;
        // This id steps back one month: index 648, January 2024, becomes 647, which splits into
        // 1970 + 53 = 2023 and 647 % 12 = 11, December.
        case 2131165279:
            selectMonthIndex(currentMonthIndex() - 1);
            logEventWithSuffixParams("calendar", "month",
                    new ParamMap().with("move", "back"));
            break;
        // This id steps forward one month; index 659, December 2024, becomes 660, which splits
        // into 2025 and month 0, January.
        case 2131165294:
            selectMonthIndex(currentMonthIndex() + 1);
            logEventWithSuffixParams("calendar", "month",
                    new ParamMap().with("move", "front"));
            break;
        case R.id.app_name:
            // Tapping the title resets to the value from a_2.now() and reloads the list and the counts.
            currentDate = a_2.now();
            
            loadStickers();
            loadMonthCounts();
            break;
        case R.id.empty_view_icon:
        	this.openPlusMenu();
            break;
        }
    }
    
    final LargeCalendarView currentCalendarView() {
        return (LargeCalendarView)monthPager.findViewWithTag(currentMonthIndex());
    }
    
    /**
     * 表示中で未読の項目を既読にする。
     */
    final void markVisibleItemsRead() {
        // If the visible range has not changed since the last pass, there is nothing new to mark.
        if (
                stickerListView.getFirstVisiblePosition() == firstVisiblePosition &&
                stickerListView.getLastVisiblePosition() == lastVisiblePosition
        ) {
            return;
        }
        if (stickerAdapter != null) {
            int start = stickerListView.getFirstVisiblePosition();
            int end = stickerListView.getLastVisiblePosition();

            // When scrolling down, rows already checked are skipped: with a previous range of 0..5
            // and a new one of 3..8, start moves to 5 and rows 5..8 are checked.
            if (start > firstVisiblePosition && start < lastVisiblePosition) {
                start = lastVisiblePosition;
            }
            // When scrolling up, the scan is cut at the old first row: with a previous range of
            // 5..10 and a new one of 2..7, end becomes 5 and rows 2..5 are checked.
            if (start <= firstVisiblePosition && end > firstVisiblePosition && end < lastVisiblePosition) {
                end = firstVisiblePosition;
            }
            for (int i = start; i <= end; ++i) {
                Sticker sticker = (Sticker)stickerAdapter.getItem(i);
                // For each unread sticker the read action is sent, the counts are reloaded and the
                // new-schedule mark is cleared from its day on the calendar page.
                if (sticker != null && sticker.getArrivalStatus() != PostStatus.NONE) {
                    stickerManager.performAction(sticker.getId(), PostStatus.NONE);
                    loadMonthCounts();
                    if (currentCalendarView() != null) {
                        currentCalendarView()
                            .clearNewScheduleOn(a_2.calendarAtSeconds(sticker.getEventAt()));
                    }
                }
            }
            // The range is saved only when the adapter exists, so a pass made before the first
            // load leaves it at 0..0.
            firstVisiblePosition = stickerListView.getFirstVisiblePosition();
            lastVisiblePosition = stickerListView.getLastVisiblePosition();
        }
    }

    /**
     * 表示月のスケジュール件数を読み込み、インジケータ表示を更新する。
     */
    final void loadMonthCounts() {
        // The index is captured now so that CalendarActivity$10 can ignore a result for a month
        // the user has already left.
        final int monthIndex = currentMonthIndex();
        IOTaskQueue.getInstance().postNamedWithCallback(
            new CalendarActivity$9(this),
            new CalendarActivity$10(this, monthIndex)
        );
        
    }
    
    final void loadStickers() {
        // CalendarActivity$11 loads the month's stickers; CalendarActivity$12 then redraws through
        // access$5600.
        IOTaskQueue.getInstance().postNamedWithCallback(
                new CalendarActivity$11(this),
                new CalendarActivity$12(this));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1001:
            if (resultCode == RESULT_OK) {
                // Only the first returned sticker is posted, and its success callback moves the
                // view to that sticker's date.
                List<Sticker> stickers = data.getParcelableArrayListExtra("stickers");
                if (stickers.size() > 0) {
                	Sticker sticker = stickers.get(0);
                	stickerManager.postSticker(new CalendarActivity$2(this, 1, sticker), sticker);
                }
            }
            break;
        default:
            break;
        }
        
        // super runs for every request code, including 1002 from the detail screen.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void finish() {
        // Rows seen since the last pass are marked read before the screen closes.
        markVisibleItemsRead();
        super.finish();
        // Called right after super.finish so that the exit transition applies to this close.
        overridePendingTransition(0, 2130968585);
    }
}
