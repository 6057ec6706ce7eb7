/*
 * Answers whether an item is unlocked by looking its id up in a JSON object kept in app
 * preferences; only sticker/memo items can be unlocked. The lazily built singleton registers as a
 * disposable, and onComplete clears it.
 */
package jp.co.seltarel.petaco.sticker;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.util.OnCompleteListener;

import org.json.JSONObject;

public final class UnlockChecker implements OnCompleteListener
{
	private static UnlockChecker instance;

	protected UnlockChecker()
	{
	}

	public static UnlockChecker getInstance()
	{
		if (instance == null) {
			synchronized (ItemSyncManager.class) {
				instance = new UnlockChecker();
				AppGlobalApplication.getInstance().addDisposable(instance);
			}
		}
		return instance;
	}

	@Override
	public final void onComplete()
	{
		instance = null;
	}

	public static boolean isUnlocked(ItemKind kind, long itemId)
	{
		AppPreferences pref = AppPreferences.getInstance();
		boolean isUnlocked = false;

		switch (kind) {
			case STICKER_MEMO:
				// Only the key's presence counts: item 42 is unlocked when the stored object has
				// the key "42", whatever its value.
				isUnlocked = pref.getJsonObject("unlocked_sticker_memo_style", new JSONObject()).has(String.valueOf(itemId));
				break;

			default:
				isUnlocked = false;
				break;
		}

		return isUnlocked;
	}
}
