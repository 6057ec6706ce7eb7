/*
 * Adds a schedule editor on top of the memo sticker editor, with all-day, start, end and alert
 * rows. Start and end are kept in two Calendars and copied into the sticker as epoch seconds by
 * syncTimesToSticker. setAlertOffset reads the event start from the sticker, so the times must be
 * synced before an alert is computed. Each alert choice is an index into a label list: timed
 * events use indexes 0 to 5 and all-day events 0 to 3, with 0 meaning no alert. A new schedule
 * seeds its alert and all-day mode from preferences and saves them back when it finishes.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.a_2;

import java.util.Calendar;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.ui.dialog.DateTimePickerDialog;
import jp.co.seltarel.petaco.ui.dialog.OnDateTimeSetListener;

public class ScheduleStickerEditActivity extends MemoStickerEditActivity {

    // 全日か時間付きかで別々に保持
    private int alertOffset;
    /**
     * Kept apart from alertOffset so switching all-day on and off restores the last choice for
     * each mode.
     */
    private int allDayAlertOffset;

    protected Calendar startTime;
    protected Calendar endTime;

    // アラートの選択肢
    private String[] timedAlertLabels;
    /**
     * The positions match the which cases in setAlertOffset and addLogParams, so these arrays and
     * those switches must change together.
     */
    private String[] allDayAlertLabels;

    // 各種ビュー
    private ViewGroup stubRow;
    private ViewGroup allDayRow;
    private ImageView allDayIcon;
    private ViewGroup startRow;
    private TextView startText;
    private ViewGroup endRow;
    private TextView endText;
    private ViewGroup alertRow;
    private TextView alertText;
    /**
     * Every row is recolored in refreshViews to match the sticker style.
     */
    private ViewGroup[] rows;

    // 終了日時を変更したか
    protected boolean endEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timedAlertLabels = getResources().getStringArray(R.array.schedule_alert_entries);
        allDayAlertLabels = getResources().getStringArray(
                R.array.all_day_schedule_alert_entries);

        // スケジュール用の入力ビュー
        ((ViewStub) findViewById(R.id.content_data)).inflate();

        // ビュー取得
        stubRow = (ViewGroup) findViewById(R.id.content_data);
        allDayRow = (ViewGroup) findViewById(R.id.edit_schedule_all_day_row);
        allDayIcon = (ImageView) findViewById(R.id.edit_schedule_all_day_icon);
        startRow = (ViewGroup) findViewById(R.id.edit_schedule_start_row);
        startText = (TextView) findViewById(R.id.edit_schedule_start_text);
        endRow = (ViewGroup) findViewById(R.id.edit_schedule_end_row);
        endText = (TextView) findViewById(R.id.edit_schedule_end_text);
        alertRow = (ViewGroup) findViewById(R.id.edit_schedule_alert_row);
        alertText = (TextView) findViewById(R.id.edit_schedule_alert_text);
        rows = new ViewGroup[] {
                stubRow, allDayRow, startRow, endRow, alertRow,
        };

        // リスナ設定
        allDayRow.setOnClickListener(this);
        startRow.setOnClickListener(this);
        endRow.setOnClickListener(this);
        // Defaults: timed index 3, one hour before; all-day index 1, one day before.
        alertRow.setOnClickListener(this);

        // 通知のデフォルト値を復元
        alertOffset = AppPreferences.getInstance().getInt(
                "last_used_alert_at",
                3);
        allDayAlertOffset = AppPreferences.getInstance().getInt(
                "last_used_alert_at_all_day",
                1);

        // Created for both modes; NEW sets it in resetEndTime, EDIT from the sticker.
        endTime = a_2.now();

        if (mode == ActivityMode.NEW) {
            Intent intent = getIntent();

            // 開始日時のデフォルト値は現在時刻を1時間切り上げた時刻
            long dateMilliSec = intent.getLongExtra(
                    "sticker_schedule_date", System.currentTimeMillis());
            // Only the date comes from the extra; the hour and minute are replaced next.
            startTime = a_2.calendarAt(dateMilliSec);

            Calendar now =a_2.now();
            long millisec = now.getTimeInMillis();
            // Rounds up to the next whole hour. Example: 14:20 leaves a 20-minute remainder, so 40
            // minutes are added to give 15:00; at exactly 15:00 the remainder is 0 and a full hour
            // is added, giving 16:00.
            millisec += (3600000 - (millisec % 3600000));
            now.setTimeInMillis(millisec);
            startTime.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            startTime.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            startTime.set(Calendar.SECOND, 0);

            // 終了日時は開始日時の1時間後、日をまたぐ場合は開始日の23:55にする
            resetEndTime();

            // 終日 or 時刻指定
            int allDay = AppPreferences.getInstance().getInt(
                    "last_used_all_day",
                    0);
            sticker.setAllDay(allDay == 1);
            // Must run before setAlertOffset, which reads sticker.getEventAt() to compute the
            // alert time.
            syncTimesToSticker();

            setAlertOffset(sticker.isAllDay() ? allDayAlertOffset : alertOffset);

        } else {
            startTime = a_2.calendarAt(sticker.getEventTimeMillis());
            endTime.setTimeInMillis(sticker.getEventEndMillis());

            if (sticker.isAllDay()) {
                // Only the current mode's index is taken from the sticker; the other mode keeps
                // the preference default.
                allDayAlertOffset = AsyncImageManager.alertIndex(sticker);
            } else {
                alertOffset = AsyncImageManager.alertIndex(sticker);
            }
        }
        // Called after the defaults above are written, so the recorded baseline already includes
        // them.
        setOriginalSticker(sticker);

        // 入力欄の高さを内容に合わせる
        textInput.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        refreshViews();
    }

    /**
     * Sets the end one hour after the start, or 23:55 of the start day if that would cross
     * midnight. Example: a start at 23:30 gives 00:30 the next day; clearing the hour and minute
     * gives 00:00, and minus 5 minutes gives 23:55. The year check covers Dec 31, where the next
     * day's day-of-year, 1, is not larger.
     */
    protected final void resetEndTime() {
        endTime.setTimeInMillis(startTime.getTimeInMillis());
        endTime.add(Calendar.HOUR, 1);
        if (endTime.get(Calendar.DAY_OF_YEAR) > startTime.get(Calendar.DAY_OF_YEAR) ||
                endTime.get(Calendar.YEAR) > startTime.get(Calendar.YEAR) ) {
            endTime.clear(Calendar.HOUR_OF_DAY);
            endTime.clear(Calendar.MINUTE);
            endTime.add(Calendar.MINUTE, -5); // 23:55
        }
    }

    /**
     * Works out the alert time in epoch seconds from the sticker's event start and stores it with
     * setAlertAt; 0 means no alert. An all-day alert fires at hour 9 of 1, 2 or 7 days before,
     * keeping the event's minutes and seconds. A timed alert subtracts a fixed offset, so an event
     * at 10:00 with index 2 alerts at 09:30. The index is also saved in the current mode's offset
     * field.
     */
    protected final void setAlertOffset(int which) {
        int endEpoch = 0;
        int startEpoch = sticker.getEventAt();

        if (sticker.isAllDay()) {
            Calendar calendar = a_2.calendarAtSeconds(startEpoch);
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            switch (which) {
            case 1:
                // 一日前
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                endEpoch = (int) (calendar.getTimeInMillis() / 1000);
                break;
            case 2:
                // 二日前
                calendar.add(Calendar.DAY_OF_YEAR, -2);
                endEpoch = (int) (calendar.getTimeInMillis() / 1000);
                break;
            case 3:
                // 一週間前
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                endEpoch = (int) (calendar.getTimeInMillis() / 1000);
                break;
            // An all-day index outside 0 to 3 matches no case and leaves endEpoch at 0.
            case 0:
                // なし
                endEpoch = 0;
                break;
            }
            allDayAlertOffset = which;

        } else {
            switch (which) {
            case 1:// 5分前
                endEpoch = startEpoch - 300;
                break;
            case 2:// 30分前
                endEpoch = startEpoch - 30 * 60;
                break;
            case 3:// 1時間前
                endEpoch = startEpoch - 60 * 60;
                break;
            case 4:// 1日前
                endEpoch = startEpoch - 60 * 60 * 24;
                break;
            case 5:// 3日前
                endEpoch = startEpoch - 60 * 60 * 24 * 3;
                break;
            case 0:
            default:
                // なし
                endEpoch = 0;
                break;
            }
            alertOffset = which;
        }

        sticker.setAlertAt(endEpoch);
    }

    @Override
    protected final void logSaveEvent() {
        super.logSaveEvent();
        // allDayRow is null until onCreate has looked up the views, so no refresh happens before
        // then.
        if (allDayRow != null) {
            refreshViews();
        }
    }

    protected final void refreshViews() {
        // The icon set follows the style's content color, and the selected state shows the all-day
        // flag.
        allDayIcon.setImageResource(sticker.getStyle().isContentsBlack() ?
                R.drawable.icon_selector_all_day : R.drawable.icon_selector_all_day_l);
        allDayIcon.setSelected(sticker.isAllDay());

        int startFormat = sticker.isAllDay() ? R.string.format_date_schedule_start_day
                : R.string.format_date_schedule_start;
        startText.setText(a_2.formatDate(startFormat, startTime.getTime()));
        // All-day events hide the end row.
        endRow.setVisibility(sticker.isAllDay() ? View.GONE
                : View.VISIBLE);
        endText.setText(a_2.formatDate(R.string.format_date_schedule_end, endTime.getTime()));

        String[] labels = currentAlertLabels();
        // The index stored on the sticker is used when it fits the current list, otherwise label
        // 0. Example: index 5 with the 4-entry all-day list shows "none".
        String alertLabel = labels[labels.length - 1
                                   < AsyncImageManager.alertIndex(sticker) ?
                              0 : AsyncImageManager.alertIndex(sticker)];
        alertText.setText(alertLabel);

        for (ViewGroup row : rows) {
            boolean dark = sticker.getStyle().isContentsBlack();
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if (child.getId() == R.id.horizontal_line) {
                    child.setBackgroundResource(dark ?
                            R.color.border_line_l_horizontal : R.color.border_line_horizontal);
                } else if (child instanceof TextView) {
                    int color = AsyncImageManager.textColor(sticker.getStyle());
                    ((TextView) child).setTextColor(color);
                }
            }
        }
    }

    private String[] currentAlertLabels() {
        return sticker.isAllDay() ? allDayAlertLabels : timedAlertLabels;
    }

    @Override
    protected final int getTitleResId() {
        return (mode == ActivityMode.NEW ? R.string.activity_title_edit_schedule :
            R.string.activity_title_edit_schedule_edit);
    }

    /**
     * 日時情報をステッカーに反映させます。
     * @return ステッカーに反映したところ、変更があったならばtrueを返します。
     */
    final boolean syncTimesToSticker() {
        // Epoch seconds are cut to int, which matches the sticker's int getters.
        int startEpoch = (int) (startTime.getTimeInMillis() / 1000);
        int endEpoch = (int) (endTime.getTimeInMillis() / 1000);
        if (sticker.getEventAt() == startEpoch
                && sticker.getEventEnd() == endEpoch) {
            // 日付に変化なし
            return false;

        } else {
            sticker.setEventAt(startEpoch);
            sticker.setEventEnd(endEpoch);
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        // Toggling all-day recomputes the alert, because the two modes use different index
        // meanings and formulas.
        case R.id.edit_schedule_all_day_row:
            sticker.setAllDay(!sticker.isAllDay());
            // アラームも更新
            setAlertOffset(sticker.isAllDay() ? allDayAlertOffset : alertOffset);
            refreshViews();
            break;

        case R.id.edit_schedule_start_row:
            boolean allDay = !sticker.isAllDay();

            DateTimePickerDialog startDateDialog = new DateTimePickerDialog(this,
                    new OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth,
                        int hour24Of, int minutes) {
                    // Only fields are set here; the sticker keeps its old times until
                    // syncTimesToSticker.
                    startTime.set(Calendar.YEAR, year);
                    startTime.set(Calendar.MONTH, monthOfYear);
                    startTime.set(Calendar.DATE, dayOfMonth);
                    startTime.set(Calendar.HOUR_OF_DAY, hour24Of);
                    startTime.set(Calendar.MINUTE, minutes);

                    // A user-chosen end survives only if it is still after the new start.
                    if (!endEdited || !startTime.before(endTime)) {
                        resetEndTime();
                    }

                    // アラームを再設定
                    int offset = AsyncImageManager.alertIndex(sticker);
                    // Only a real change refreshes, reapplies the alert and logs.
                    if (syncTimesToSticker()) {
                        setAlertOffset(offset);
                        refreshViews();
                        logEventWithSuffix("edit", "event_at");
                    }
                }
            },
            startTime.getTime(),
            true, allDay, true, Calendar.DAY_OF_MONTH);
            startDateDialog.show();
            break;

        case R.id.edit_schedule_end_row:
            // Midnight starting the day after the start; passed to the picker with startTime.
            Calendar minEnd = (Calendar) startTime.clone();
            // +1日
            minEnd.add(Calendar.DAY_OF_YEAR, 1);
            minEnd.clear(Calendar.HOUR_OF_DAY);
            minEnd.clear(Calendar.MINUTE);
            DateTimePickerDialog endDateDialog = new DateTimePickerDialog(this,
                    new OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth,
                        int hour24Of, int minutes) {

                    // Set even when the chosen time equals the old one, so later start changes
                    // keep this end while it stays after the start.
                    endEdited = true;
                    endTime.set(Calendar.YEAR, year);
                    endTime.set(Calendar.MONTH, monthOfYear);
                    endTime.set(Calendar.DATE, dayOfMonth);
                    endTime.set(Calendar.HOUR_OF_DAY, hour24Of);
                    endTime.set(Calendar.MINUTE, minutes);
                    // The alert depends only on the start, so changing the end does not recompute
                    // it.
                    if (syncTimesToSticker()) {
                        refreshViews();
                        logEventWithSuffix("edit", "event_end");
                    }
                }
    }, startTime.getTime(), false, true, true,
    startTime.getTime(), minEnd.getTime(), Calendar.DAY_OF_MONTH);
            endDateDialog.show();
            break;

        case R.id.edit_schedule_alert_row:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_edit_schedule_alert_time);
            builder.setItems(currentAlertLabels(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An event time of 0 means the times were never synced; setAlertOffset
                            // needs a real start.
                            if (sticker.getEventAt() == 0) {
                                // 日付を改めて設定しなおして同期
                                syncTimesToSticker();
                            }
                            // which is the index of the tapped label, as setAlertOffset expects.
                            setAlertOffset(which);
                            refreshViews();
                        }
            }
            );
            builder.show();
            break;
        }
        // Reached for every click, handled here or not, so the parent sees all of them.
        super.onClick(view);
    }

    @Override
    protected final void finishWithResult(int resultCode) {
        // 日付同期
        if (mode == ActivityMode.NEW) {
            // A new schedule may not have been synced by any picker, so the times are copied now.
            syncTimesToSticker();
        }

        // 全日の場合は時を0:00にする
        if (sticker.isAllDay()) {
            // All-day events are stored at 00:00 of their start and end days.
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            endTime.set(Calendar.HOUR_OF_DAY, 0);
            endTime.set(Calendar.MINUTE, 0);

            // 再度同期
            syncTimesToSticker();
        }

        super.finishWithResult(resultCode);
    }

    @Override
    protected final ContentType getDefaultStickerMaker() {
        return ContentType.SCHEDULE;
    }

    @Override
    protected final void superFinish() {
        // プリファレンスに保存
        if (mode == ActivityMode.NEW) {
            // Only new schedules save their choices, so editing an existing one leaves the
            // defaults unchanged.
            AppPreferences.getInstance().putInt(
                    "last_used_alert_at",
                    alertOffset);
            AppPreferences.getInstance().putInt(
                    "last_used_alert_at_all_day",
                    allDayAlertOffset);
            AppPreferences.getInstance().putInt(
                    "last_used_all_day",
                    sticker.isAllDay() ? 1 : 0);
        }
        super.superFinish();
    }

    @Override
    protected final void addLogParams(ParamMap logMap) {
        super.addLogParams(logMap);

        // 通知タイミング
        String param = "";
        // The codes follow the same index meanings as setAlertOffset; any other index logs as
        // none.
        int which = AsyncImageManager.alertIndex(sticker);
        if (sticker.isAllDay()) {
            switch (which) {
            case 1:
                param = "a_1d";
                break;
            case 2:
                param = "a_2d";
                break;
            case 3:
                param = "a_7d";
                break;
            default:
                param = "a_n";
                break;
            }

        } else {
            switch (which) {
            case 1:
                param = "5m";
                break;
            case 2:
                param = "30m";
                break;
            case 3:
                param = "1h";
                break;
            case 4:
                param = "1d";
                break;
            case 5:
                param = "3d";
                break;
            default:
                param = "n";
                break;
            }
        }
        logMap.with("alert_at", param);

        // 全日
        logMap.with("all_day", sticker.isAllDay() ? "on" : "off");
    }

    @Override
    protected final String getStylePreferenceKey() {
        // Separate keys keep schedule style and font defaults apart from those of other sticker
        // editors.
        return "last_used_schedule_style";
    }

    @Override
    protected final String getFontPreferenceKey() {
        return "last_used_schedule_font_type";
    }
}
