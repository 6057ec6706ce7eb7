/*
 * Builds two screens under Robolectric, posts the clearActivities event through
 * NotificationCenter, and checks which of the screens start finishing. The event is handled on the
 * main looper, so each post is followed by idling that looper before the finishing flags are read.
 */
package jp.co.seltarel.petaco.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.ui.activity.settings.AboutActivity;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** clearActivities closes every screen but those of the class it names, or every screen when it names none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class BaseFragmentActivityTest {

	@Test
	public void clearActivitiesClosesAllButTheNamedScreensOrAll() {
		// The web view screen is given a url extra and a title extra, which are the extras it
		// reads.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("url", "about:blank").putExtra("title", "t")).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		NotificationCenter.getInstance().postEventWithData(NotificationEvents.clearActivities, WebviewActivity.class.getName());
		// Until the main looper is idled, the event's handling has not run, and neither flag would
		// have changed.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(web.isFinishing());
		assertTrue(about.isFinishing());

		// With no data, the event names no class, so the web view screen that survived the first
		// post finishes as well.
		NotificationCenter.getInstance().postEvent(NotificationEvents.clearActivities);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
	}
}
