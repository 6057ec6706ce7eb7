/*
 * Identifies each kind of alarm by an integer code that travels in the alarm intent's type extra
 * and in saved preferences.
 */
package jp.co.seltarel.petaco.alarm;

public enum AlarmType
{
	/** 初回のアラーム */
	WAKEUP_FIRST(1),

	/** ２回目以降の繰り返しアラーム */
	WAKEUP_REPEAT(2),

	/** 動画プロモーションのお知らせ */
	PROMOTION_VIDEO(3),

	UNKNOWN(-1);

	private int code;

	private AlarmType(int code)
	{
		this.code = code;
	}

	public final int getCode()
	{
		return code;
	}

	public static AlarmType fromCode(int code)
	{
		for (AlarmType val : AlarmType.values()) {
			if (val.code == code) {
				return val;
			}
		}
		return UNKNOWN;
	}
}
