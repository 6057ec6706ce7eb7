/*
 * Shows the detail of a schedule sticker: after the superclass binding, it fills a date line and
 * an alarm status line and gives both a color and icons that follow the sticker style. The
 * constructor looks up the two text views once, and bindContents refreshes their text, color and
 * icons each time it runs.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.model.Sticker;

public class ScheduleStickerDetailViewer extends MemoStickerDetailViewer {
    private TextView dateView;
    private TextView statusView;

    public ScheduleStickerDetailViewer(Context context) {
        super(context);
        dateView =(TextView) findViewById(R.id.sticker_detail_date);
        statusView = (TextView) findViewById(R.id.sticker_detail_status);
    }

    @Override
    protected int getContentsLayoutResource() {
        return R.layout.fragment_sticker_detail_schedule_contents;
    }

    @Override
    public final void bindContents() {
        // The superclass binding runs first, so the schedule lines are filled after the shared
        // parts of the detail.
        super.bindContents();

        // The date line joins two pieces with a space: the formatted event date from a_2.formatSeconds and the
        // text that AsyncImageManager.scheduleTime builds for the sticker.
        Sticker s = sticker;
        dateView.setText(String.format(
                "%s %s",
                a_2.formatSeconds(R.string.aviary_event_date, s.getEventAt()),
                AsyncImageManager.scheduleTime(s)
        ));

        boolean allDay = s.isAllDay();
        int eventAt = s.getEventAt();
        int alertAt = s.getAlertAt();
        String[] alarmLabels;
        // All-day and timed schedules use separate label arrays, and alertIndex receives the same
        // allDay flag, so the index is computed for the same mode as the array it reads.
        if (allDay) {
            alarmLabels = AppGlobalApplication.getInstance().getResources().getStringArray(R.array.schedule_alarm_all_day_labels);
        } else {
            alarmLabels = AppGlobalApplication.getInstance().getResources().getStringArray(R.array.schedule_alarm_labels);
        }
        // For example, with four labels an index of 4 or more shows label 0.
        int labelIndex = AsyncImageManager.alertIndex(eventAt, alertAt, allDay);
        // fall back to the first label when the index is out of range
        statusView.setText(alarmLabels[labelIndex >= alarmLabels.length ? 0 : labelIndex]);

        // One color from the style serves both lines; the icon variants ending in _k are used when
        // isContentsBlack is true, and the _w ones otherwise.
        int contentColor = AsyncImageManager.textColor(style);
        dateView.setTextColor(contentColor);
        statusView.setTextColor(contentColor);
        dateView.setCompoundDrawablesWithIntrinsicBounds(
                style.isContentsBlack() ? R.drawable.fp_polaroid_icon_calendar_k
                        : R.drawable.fp_polaroid_icon_calendar_w, 0, 0, 0);
        statusView.setCompoundDrawablesWithIntrinsicBounds(
                style.isContentsBlack() ? R.drawable.fp_polaroid_icon_alarm_k
                        : R.drawable.fp_polaroid_icon_alarm_w, 0, 0, 0);
    }
}
