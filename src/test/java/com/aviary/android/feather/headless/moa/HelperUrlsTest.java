/*
 * Checks the URL and share-text builders. API paths are joined to the configured host under a
 * version segment ("v1" unless one is given, none for uploads), and session requests switch to
 * https outside the Alpha environment. Invite links gain a channel parameter, and query strings
 * are form-encoded.
 */
package com.aviary.android.feather.headless.moa;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ServerEnvironment;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;

@RunWith(RobolectricTestRunner.class)
public class HelperUrlsTest {

	@Test
	public void apiUrlsFollowTheVersionedPathScheme() {
		// Reading the host from AppConfig keeps these expectations valid whatever host the build
		// configures.
		String host = AppConfig.apiHost;
		assertEquals(host + "/v1/board/5/sticker/9/comments", a_2.stickerUrl(5L, 9L, "comments"));
		assertEquals(host + "/v1/board/5/pages", a_2.pagesUrl(5L));
		assertEquals(host + "/v1/signature/confirm", a_2.apiUrl("signature/confirm"));
		assertEquals(host + "/v2/board/5/page/3", a_2.apiUrl(host, "board/5/page/3", true, "v2"));
		assertEquals(host + "/upload/sticker", a_2.uploadUrl("upload/sticker"));
		assertEquals(host + "/files/a_s.jpg", ImageEditorLauncher.toUrl("/files/a_s.jpg"));
	}

	@Test
	public void sessionUrlsAreSecureOutsideAlpha() {
		// environment is a static field, so it is restored in finally; otherwise a failed
		// assertion would leave Release or Alpha set for later tests.
		ServerEnvironment saved = AppConfig.environment;
		try {
			AppConfig.environment = ServerEnvironment.Release;
			assertEquals("https://h:1/v1/itemsets", a_2.apiUrl("http://h:1", "itemsets", true));
			assertEquals("http://h:1/v1/device", a_2.apiUrl("http://h:1", "device", false));
			AppConfig.environment = ServerEnvironment.Alpha;
			assertEquals("http://h:1/v1/itemsets", a_2.apiUrl("http://h:1", "itemsets", true));
		} finally {
			AppConfig.environment = saved;
		}
	}

	@Test
	public void inviteUrlAndTextCarryChannelNameAndUrl() {
		assertEquals("http://h/r/inv/abc?f=l", a_2.inviteUrl("http://h/r/inv/abc", ShareChannel.LINE));
		// When the link already has a query, the parameter is joined with "&" instead of "?".
		assertEquals("http://h/r/inv/abc?x=1&f=m", a_2.inviteUrl("http://h/r/inv/abc?x=1", ShareChannel.MAIL));
		assertEquals("Join my board \"Family\": http://u", a_2.inviteMessage("Family", "http://u"));
		assertEquals("Join my board: http://u", a_2.inviteMessage("", "http://u"));
		// Only one entry is used, since a HashMap gives no order for several. "a b&c" is expected
		// to encode the space as "+" and "&" as "%26".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("msg", "a b&c");
		assertEquals("msg=a+b%26c", a_2.queryString(params));
	}
}
