/*
 * Answers whether a date is a holiday by turning it into a start-of-day timestamp in seconds and
 * looking it up in a set built once from the R.array.holidays integer resource. The singleton
 * registers with the application so onComplete can drop it, and the next getInstance reloads the
 * resource.
 */
package jp.co.seltarel.petaco.manager;

import android.content.res.Resources;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/**
 * 祝日判定のマネージャークラス
 * 
 */
public class HolidayManager implements OnCompleteListener {
    private static HolidayManager instance = null;

	private Map<Integer, Boolean> holidays = null;
	
    /**
     * 祝日のタイムスタンプ一覧をリソースから読み込む
     */
    protected HolidayManager() {
    	Resources resources = AppGlobalApplication.getInstance().getResources();
		int[] holidayTimestamps = resources.getIntArray(R.array.holidays);
    	
		holidays = new HashMap<Integer, Boolean>();
		for (int timestamp : holidayTimestamps) {
			// The value is always true and only key presence is checked.
			holidays.put(timestamp, true);
		}
    }

    public static HolidayManager getInstance() {
        if (instance == null) {
            synchronized (HolidayManager.class) {
            	instance = new HolidayManager();
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }

        return instance;
    }
	
    @Override
    public final void onComplete() { 
        instance = null; 
    } 
    
	/**
	 * 指定された日付が祝日かどうかを判定する
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * 
	 * @return 祝日ならtrue
	 */
	public final boolean isHoliday(int year, int month, int day) {
		Calendar cal = ImageEditorLauncher.getCalendar();
		// clear zeroes the hour, minute, second and millisecond fields, so the timestamp is
		// midnight and can only match stored values that are midnight in the same zone as this
		// calendar.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based, so January must be passed as 0.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		// Milliseconds are divided down to seconds before the int cast: 1,000,000,000,000 ms
		// becomes 1,000,000,000.
		int timestamp = (int)(cal.getTimeInMillis() / 1000);
		return holidays.containsKey(timestamp);
	}
	
}
