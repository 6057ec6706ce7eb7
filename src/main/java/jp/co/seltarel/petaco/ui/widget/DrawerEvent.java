package jp.co.seltarel.petaco.ui.widget;

/**
 * Drawer events
 */
public enum DrawerEvent {

	/** sent when drawer is to be opened */
	OPEN_START,

	/** sent when drawer has been opened */
	OPEN_FINISH,

	/** sent when drawer is to be closed */
	CLOSE_START,

	/** sent when drawer has been closed */
	CLOSE_FINISH;
}
