package jp.co.seltarel.petaco.ui.widget;

/**
 * Pager event callbacks
 */
public interface PagerCallback {

	/**
	 * Invoked when pager is scrolled
	 * @param dx - the x scroll offset
	 * @param dy - the y scroll offset
	 */
	void onScrolled(int dx, int dy);

	/** 
	 * Invoked when pager is to be fling
	 */
	void onFlingStart();

	/**
	 * Invoked when pager has stopped fling
	 */
	void onFlingEnd();

	/**
     * @param l - the left edge distance
     * @param t - the top edge distance
     */
    void onDragged(int l, int t);
    
    /**
     * @param w - the width
     * @param h - the height
     */
	void onResized(int w, int h);
    
    /**
     * Invoked when pager has been idle
     */
    void onIdle();
    
    /**
     * Invoked when pager has been opened
     */
	void onOpened();

    /**
     * Invoked when pager has been closed
     */
	void onClosed();
}
