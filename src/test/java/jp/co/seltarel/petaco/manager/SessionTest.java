/*
 * Checks how UserSettings and ServerApi keep a session with the test server: a first
 * refreshSession registers the device and activates the user, and a request answered with a
 * session error is followed by renewal or activation and then sent once more. Each test calls
 * register first, since that is what gives the device a session. The server's request log is then
 * read from index 2, which skips register's two requests.
 */
package jp.co.seltarel.petaco.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Device registration and session recovery against the backend replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class SessionTest {

	private PetacoServer server;
	/**
	 * Outcomes reported to recorder callbacks, in the order they arrive.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private JSONObject register() throws Exception {
		UserSettings.getInstance().refreshSession(null);
		TestApp.await("activation", () -> AppPreferences2.getInstance().isUserActivated());
		// Returns the server's record for this device, keyed by its hardware UUID, which holds the
		// session key, the activation flag and the user id.
		return server.getDevice(DeviceManager.getInstance().getHardwareUuid());
	}

	private ApiCallback recorder() {
		return new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) {
				results.add("success");
				return true;
			}

			@Override
			public boolean onFailure(CommonReadableObject response) {
				results.add("failure");
				// Records the failure, then leaves the rest to ApiCallback's own onFailure.
				return super.onFailure(response);
			}
		};
	}

	@Test
	public void refreshSessionRegistersTheDeviceAndActivatesTheUser() throws Exception {
		JSONObject device = register();

		assertEquals(device.getString("session_key"), UserSettings.getInstance().getSessionKey());
		assertTrue(device.getBoolean("activated"));
		assertEquals(device.getLong("user_id"), UserSettings.getInstance().getUserId());
		// Registration takes exactly two requests, the device first and then the user.
		assertEquals("[POST /v1/device, PUT /v1/user]", server.getRequests().toString());
	}

	@Test
	public void expiredSessionIsRenewedAndTheRequestRepeated() throws Exception {
		String oldKey = register().getString("session_key");
		// Keys are invalidated on the server only, so the app still sends its old key.
		server.expireSessions();

		ServerApi.getInstance().fetchAllUpdates(recorder());
		TestApp.await("the repeated request", () -> results.contains("success"));

		String newKey = UserSettings.getInstance().getSessionKey();
		assertNotEquals(oldKey, newKey);
		assertEquals(server.getDevice(DeviceManager.getInstance().getHardwareUuid()).getString("session_key"), newKey);
		List<String> requests = server.getRequests();
		// The failed GET /v1/me is followed by a new session, activation of the user and then the
		// same request again.
		assertEquals("[GET /v1/me, PUT /v1/session, PUT /v1/user, GET /v1/me]", requests.subList(2, requests.size()).toString());
		// the -411 answer reached the callback once, without counting as the result
		assertEquals("[failure, success]", results.toString());
	}

	@Test
	public void inactiveSessionIsActivatedAndTheRequestRepeated() throws Exception {
		String key = register().getString("session_key");
		// Only the next /v1/boards call fails with -492, so the repeated call succeeds.
		server.failNext("/v1/boards", -492);

		ServerApi.getInstance().fetchBoardsSince(recorder(), 0);
		TestApp.await("the repeated request", () -> results.contains("success"));

		// After -492 the key stays the same, and only PUT /v1/user comes between the two attempts.
		assertEquals(key, UserSettings.getInstance().getSessionKey());
		List<String> requests = server.getRequests();
		assertEquals("[GET /v1/boards, PUT /v1/user, GET /v1/boards]", requests.subList(2, requests.size()).toString());
	}
}
