/*
 * Holds a lazily made singleton whose one method adds one to a counter kept in AppPreferences.
 */
package jp.co.seltarel.petaco.manager;

/**
 * Keeps the count of board updates this device has sent (a posted comment is one), stored with
 * the app settings.
 */
public final class ApiCache {

	private static ApiCache instance;

	private ApiCache() {
	}

	public static synchronized ApiCache getInstance() {
		if (instance == null) {
			instance = new ApiCache();
		}
		return instance;
	}

	public final void incrementBoardUpdate() {
		AppPreferences prefs = AppPreferences.getInstance();
		// Reads the stored count, 0 when absent, and writes it back plus one, so the first call
		// stores 1.
		prefs.putLong("api_board_update_count", prefs.getLong("api_board_update_count", 0L) + 1);
	}
}
