/*
 * Ordered tutorial steps, each with the short string that SkipClickListener logs as the step id.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

public enum TutorialStep {
	
	NOT_STARTED("0"),
	// 予定登録編
	OPEN_CALEANDAR("s1"),
	OPEN_SCUEDULE_EDIT("s2"),
	POST_SCHEDULE("s3"),
	CLIP_SCHEDULE("s4"),
	CLIP_SCHEDULE_COMPLETE("s5"), // and complete
	// 画像投稿編
	OPEN_PLUS_MENU("a1"),
	OPEN_GALLERY("a2"),
	POST_PICTURE("a3"),
	START_EDIT_MODE("a4"),
	CHANGE_STICKER_SIZE("a5"),
	END_EDIT_MODE("a6"),
	
	/**
	 * Keep this order: getNextStep advances by ordinal and treats UNKNOWN, the last constant, as
	 * past the end.
	 */
	TUTORIAL_COMPLETED("complete"),
	UNKNOWN("unknown")
	;
	
	private String value;
	private TutorialStep(String value) {
		this.value = value;
	}
	
	public final String getValue() {
		return this.value;
	}
}
