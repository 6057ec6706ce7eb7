package jp.co.seltarel.petaco.ui.widget.boardcover;

/**
 * The interface to receive taps on a board cover
 */
public interface OnBoardSelectedListener {

	/**
	 * Invoked when the cover itself has been tapped
	 * @param boardId - the board of the cover
	 */
	void onBoardSelected(long boardId);

	/**
	 * Invoked when the members of the cover have been tapped
	 * @param boardId - the board of the cover
	 */
	void onBoardSubItemSelected(long boardId);
}
