/*
 * A TimePicker whose minute spinner lists only multiples of a step. The spinner holds an index
 * from 0 to 60/step−1, and the getCurrentMinute/setCurrentMinute overrides convert between that
 * index and real minutes. The constructor picks a strategy by API level and applies it, and
 * setIncrementTimeUnit changes the step and applies it again. Each apply resets hour and minute
 * from a_2.now(). A failed apply sets the step back to 1.
 */
package jp.co.seltarel.petaco.ui.widget.timepicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.aviary.android.feather.headless.moa.a_2;

/**
 * TimePickerクラスを拡張しカスタマイズするクラス
 * <p><b>機能</b><br>
 * - 任意の分単位を指定することで、対応する表示にする
 */
public class CustomTimePicker extends TimePicker {

	private MinuteIncrementStrategy minuteStrategy = null;

	public CustomTimePicker(Context context) {
		this(context, null);
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// API level 10 and below use the setRange reflection path; newer levels use the
		// NumberPicker field.
		if (Build.VERSION.SDK_INT <= 10) {
			minuteStrategy = new ReflectionMinuteStrategy();
		} else {
			minuteStrategy = new NumberPickerMinuteStrategy();
		}

		applyMinuteStrategy();
	}

	/**
	 * インターバルセットアップメソッド
	 * @param minutesInterval 分単位
	 */
	public void setIncrementTimeUnit(int minutesInterval)
	{
		// The step must be positive, since both minute conversions divide by it.
		minuteStrategy.setStep(minutesInterval);
		applyMinuteStrategy();
	}

	/**
	 * ストラテジーを適用し、失敗した場合は分単位をリセットする
	 */
	private void applyMinuteStrategy()
	{
		// Reapplies the range and resets hour and minute from the calendar that a_2.now() returns.
		boolean success = minuteStrategy.applyTo(this, a_2.now());
		if (!success)
		{
			minuteStrategy.reset();
		}
	}

	/*
	 * TimePickerクラスのオーバーライド : getCurrentMinute
	 */
	@Override
	public Integer getCurrentMinute()
	{
		int currentMinute = super.getCurrentMinute();
		// The strategy field is still null while the TimePicker constructor runs, so values pass
		// through unchanged then. With step 15, spinner index 2 gives 30.
		return (minuteStrategy == null) ? currentMinute : (currentMinute * minuteStrategy.step);
	}

	/* (non-Javadoc)
	 * @see android.widget.TimePicker#setCurrentMinute(java.lang.Integer)
	 */
	@Override
	public void setCurrentMinute(Integer currentMinute)
	{
		if (minuteStrategy != null)
		{
			// Minutes round up to the next step. With step 15, 40 gives index 3 (shown as 45). 50
			// gives 4, which equals the step count, so it wraps to 0 without touching the hour.
			int number = currentMinute / minuteStrategy.step;
			if ((currentMinute % minuteStrategy.step) > 0)
			{
				++number;
				if (minuteStrategy.getStepCount() == number)
				{
					number = 0;
				}
			}

			super.setCurrentMinute(number);
		}
		else
		{
			super.setCurrentMinute(currentMinute);
		}
	}
}
