package jp.co.seltarel.petaco.ui.widget;

/**
 * Drawer event receiver listener interface
 */
public interface DrawerListener {

	/**
	 * Receives drawer event
	 * @param event - the event
	 * @param side - the drawer side
	 */
	void onDrawerEvent(final DrawerEvent event, final int side);
}
