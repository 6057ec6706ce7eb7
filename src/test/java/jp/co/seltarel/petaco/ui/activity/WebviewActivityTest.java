/*
 * Opens the web view screen with a title and an asset url. It then checks the title bar, the url
 * loaded, how the WebViewClient routes mail links and other links, and that the left button closes
 * the screen.
 */
package jp.co.seltarel.petaco.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app web view shows its page and hands mail links to the mail app. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Test
	public void showsThePageAndHandsMailLinksToTheMailApp() {
		Intent intent = new Intent().putExtra("title", "Licences").putExtra("url", "file:///android_asset/oss.html");
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals("Licences", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The shadow records the last url passed to the WebView, which shows that the url extra is
		// loaded as given.
		assertEquals("file:///android_asset/oss.html", shadowOf(view).getLastLoadedUrl());

		// A return of true means the client handled the link itself. For a mailto link, it starts
		// an ACTION_SENDTO intent with the same mailto data.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:support@example.com"));
		Intent mail = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());

		// any other link opens in the web view itself
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/terms"));

		// The left title-bar button acts as the screen's way back.
		web.findViewById(R.id.left_button).performClick();
		assertTrue(web.isFinishing());
	}
}
