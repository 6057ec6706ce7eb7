/*
 * Holds the minute step shared by both picker strategies and builds the spinner labels; each
 * applyTo sets maxValue to the last label index.
 */
package jp.co.seltarel.petaco.ui.widget.timepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 分ステップ処理抽象クラス
 */
public abstract class MinuteIncrementStrategy {

	protected int step = 1;
	protected int maxValue = 59;

	public final void setStep(int step) { this.step = step; }

	public final void reset() { step = 1; }

	public abstract boolean applyTo(CustomTimePicker view, Calendar cal);

	protected static String[] buildDisplayValues(int step)
	{
		List<String> list = new ArrayList<String>();
		// Integer division drops any remainder: step 15 gives 00, 15, 30, 45, while step 7 gives
		// eight labels ending at 49.
		int stepCount = 60 / step;
		for (int i = 0; i < stepCount; ++i)
		{
			final int num = step * i;
			if (num < 10)
			{
				list.add("0" + String.valueOf(num));
			}
			else
			{
				list.add(String.valueOf(num));
			}
		}

		return list.toArray(new String[0]);
	}

	public final int getStepCount()
	{
		return 60 / step;
	}
}
