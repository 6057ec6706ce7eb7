package jp.co.seltarel.petaco.ui.widget;

/**
 * The slide state
 */
enum SlideDirection {

	/** The slide is idle */
	IDLE,

	/** The slide is going left */
	GOING_LEFT,

	/** The slide is going right */
	GOING_RIGHT;
}
