/*
 * Keeps one stored flag in LocalPreferences: shouldSuggest answers true only while the flag is
 * unset and exactly one stored board has two or more members, markDialogShown sets the flag, and
 * run clears it.
 */
package jp.co.seltarel.petaco.opportunity;

import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.model.ChatRoom;

/**
 * The suggestion to make a second board shared with others: offered once, while the user shares
 * exactly one board. run() resets it so it is offered again.
 */
public final class StartupTasks implements Runnable {

	private static final String KEY_SHOWN = "second_multi_user_board_suggested";

	private final LocalPreferences prefs = LocalPreferences.getInstance();

	@Override
	public final void run() {
		prefs.putBoolean(KEY_SHOWN, false);
	}

	public final boolean shouldSuggest() {
		// Once the dialog was shown, the offer stays off whatever the boards are, until run()
		// clears the flag.
		if (prefs.getBoolean(KEY_SHOWN, false)) {
			return false;
		}
		int sharedBoards = 0;
		// the stored boards: a join is saved there, not to the board list's copy
		for (ChatRoom board : BoardRepository.getInstance().loadBoards()) {
			if (board.getMembers().size() >= 2) {
				sharedBoards++;
			}
		}
		// Example: boards with 1, 3 and 2 members count two shared boards, so false; exactly one
		// board with two or more members gives true.
		return sharedBoards == 1;
	}

	public final void markDialogShown() {
		prefs.putBoolean(KEY_SHOWN, true);
	}
}
