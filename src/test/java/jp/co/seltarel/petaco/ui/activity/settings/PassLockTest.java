/*
 * Walks the PIN lock from GlobalSettingActivity into PassLockSettingActivity, where a PIN has to
 * be typed twice the same way before it is stored. It then checks that a later activity asks for
 * that PIN only once the session has expired. enter presses keypad keys by position, and next
 * reads the intent an activity started. The application is AppGlobalApplication, so the tests read
 * the same preferences singleton that the activities use.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayout;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A PIN set from the settings screen, then asked for when the app comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class PassLockTest {

	/** Presses the keypad keys of the digits (1-9 are the first nine keys, 0 the tenth). */
	private static void enter(Activity activity, String pin) {
		GridLayout keypad = (GridLayout) activity.findViewById(R.id.keypad);
		for (char c : pin.toCharArray()) {
			// The char's code minus '0' gives the digit, so '7' gives 7 and presses the key at
			// index 6. Only digit characters are expected.
			int digit = c - '0';
			// Zero is the tenth key, at index 9, after the keys for 1 to 9.
			keypad.getChildAt(digit == 0 ? 9 : digit - 1).performClick();
		}
	}

	private static Intent next(Activity activity) {
		// This is null when the activity started nothing.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pinSetInSettingsLocksTheAppAfterAPause() {
		AppPreferences2 settings = AppPreferences2.getInstance();
		GlobalSettingActivity global = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		global.findViewById(R.id.setting_pass_lock).performClick();
		Intent setPin = next(global);
		assertEquals(PassLockSettingActivity.class.getName(), setPin.getComponent().getClassName());

		PassLockSettingActivity setting = Robolectric.buildActivity(PassLockSettingActivity.class, setPin).setup().get();
		enter(setting, "1029");
		enter(setting, "1111"); // not the same: start again
		// After the mismatch the screen stays open and waits for a fresh first entry.
		assertFalse(setting.isFinishing());
		enter(setting, "1029");
		enter(setting, "1029");
		// The second matching entry stores the PIN, closes the screen and turns the lock on.
		assertTrue(setting.isFinishing());
		assertTrue(settings.isPasscodeLockActive());

		// a resume within the session does not lock; one after the session expired does
		settings.touchSession();
		// touchSession marks the session as current, so the resumed AboutActivity starts nothing.
		assertNull(next(Robolectric.buildActivity(AboutActivity.class).setup().get()));
		// A last session time of zero makes the session expired, so the next activity starts
		// PassLockActivity.
		settings.setLastSessionTime(0L);
		Intent lock = next(Robolectric.buildActivity(AboutActivity.class).setup().get());
		assertEquals(PassLockActivity.class.getName(), lock.getComponent().getClassName());

		PassLockActivity locked = Robolectric.buildActivity(PassLockActivity.class, lock).setup().get();
		enter(locked, "1234");
		// A wrong PIN leaves the lock screen open.
		assertFalse(locked.isFinishing());
		assertNotNull("a wrong PIN shakes the keypad", locked.findViewById(R.id.pin_root).getAnimation());
		enter(locked, "1029");
		// The PIN set earlier unlocks and closes the lock screen.
		assertTrue(locked.isFinishing());
	}
}
