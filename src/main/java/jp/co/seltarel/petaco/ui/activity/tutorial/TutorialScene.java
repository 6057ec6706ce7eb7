/*
 * Fixed set of three intro tutorial scenes, each carrying its position and the resource ids for
 * its title, body, image and button label.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import jp.co.seltarel.petaco.R;

public enum TutorialScene {
	/**
	 * Arguments are index, title, body, image and button; the image id is a raw integer rather
	 * than an R reference, and each index equals the constant's ordinal.
	 */
	REAL_FRIENDS(0, R.string.tutorial_scene_1_title, R.string.tutorial_scene_1_body, 2131493323, R.string.tutorial_scene_1_button_label),
	REAL_LOVER(1, R.string.tutorial_scene_2_title, R.string.tutorial_scene_2_body, 2131493324, R.string.tutorial_scene_2_button_label),
	ANIME_CONCEPT(2, R.string.tutorial_scene_3_title, R.string.tutorial_scene_3_body, 2131493322, R.string.tutorial_scene_3_button_label);
	
	private final int index;
	private final int titleResId;
	private final int bodyResId;
	private final int imageResId;
	private final int buttonResId;
	
	private TutorialScene(int index, int title, int body, int image, int button) {
		this.index = index;
		this.titleResId = title;
		this.bodyResId = body;
		this.imageResId = image;
		this.buttonResId = button;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final int getTitleResId() {
		return this.titleResId;
	}
	
	public final int getImageResId() {
		return this.imageResId;
	}
	
	public final int getBodyResId() {
		return this.bodyResId;
	}
	
	public final int getButtonResId() {
		return this.buttonResId;
	}
	
	
}
