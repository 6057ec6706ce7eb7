package jp.co.seltarel.petaco.ui.widget;

/**
 * Drawer state
 */
public enum DrawerState {

	/** Drawer is idle */
	IDLE,

	/** Drawer is in open state */
	OPEN,

	/** Drawer is in closed state */
	CLOSE;
}
