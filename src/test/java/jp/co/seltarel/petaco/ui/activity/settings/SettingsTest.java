/*
 * Covers the settings screens under Robolectric against a test server, starting each test from a
 * freshly signed-up user. Screens are built with Robolectric, buttons are clicked, and the intents
 * they start are read from the activity shadow. alert waits until the latest alert is showing the
 * wanted message, and ok presses its positive button and runs the main looper so the click takes
 * effect. Forms sent to the server are read back by kind: feedback, contact and account.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;
import jp.co.seltarel.petaco.ui.activity.WebviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Global settings, about, feedback, contact, leaving the service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		// Sign-up runs before every test, so each screen here has a registered user and device.
		TestApp.signUp();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private static String startedClass(Activity activity) {
		// This throws if nothing was started, because getNextStartedActivity then returns null.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits for the alert showing the message; returns it. */
	private static AlertDialog alert(Activity activity, int message) throws Exception {
		// The message resource is resolved to its text, because the dialog is compared by the text
		// it shows.
		String text = activity.getString(message);
		// The latest alert must be showing this exact message, so an earlier alert with a
		// different message does not satisfy the wait.
		TestApp.await(text, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}

	private static void ok(AlertDialog alert) {
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, such as the next dialog or the finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void globalSettingsTurnThePushAlertOffOnTheServerAndOpenTheSupportScreens() throws Exception {
		GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		CheckBox push = (CheckBox) settings.findViewById(R.id.setting_push_alert);
		// Push alerts start switched on for a new user.
		assertTrue(push.isChecked());
		push.performClick();
		String uuid = DeviceManager.getInstance().getHardwareUuid();
		// The device record is found by its hardware uuid. The true default of optBoolean means a
		// missing field is not taken as off.
		TestApp.await("the alert off", () -> !TestApp.server.getDevice(uuid).optBoolean("push_alert", true));
		// The local setting is awaited separately from the server's record.
		TestApp.await("the setting stored", () -> !UserSettings.getInstance().isPushAlertEnabled());

		settings.findViewById(R.id.setting_about).performClick();
		// startedClass consumes each intent, so each click is checked against its own start.
		assertEquals(AboutActivity.class.getName(), startedClass(settings));
		settings.findViewById(R.id.setting_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), startedClass(settings));
		settings.findViewById(R.id.setting_contact).performClick();
		assertEquals(ContactActivity.class.getName(), startedClass(settings));
	}

	@Test
	public void aboutOpensThePrivacyPolicyAndTheLicencesInTheWebView() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.button_privacy_policy).performClick();
		Intent privacy = shadowOf(about).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), privacy.getComponent().getClassName());
		// Only the path and the language query are checked, not the host.
		assertTrue(privacy.getStringExtra("url").contains("/privacy?lang="));
		about.findViewById(R.id.button_oss).performClick();
		Intent oss = shadowOf(about).getNextStartedActivity();
		// The licences page is a local asset, not a server page.
		assertEquals("file:///android_asset/oss.html", oss.getStringExtra("url"));
		assertEquals(about.getString(R.string.url_oss), oss.getStringExtra("title"));
	}

	@Test
	public void specialThanksLinksToTheContactScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.button_special_thanks).performClick();
		Dialog thanks = ShadowDialog.getLatestDialog();
		thanks.findViewById(R.id.special_thanks_contact).performClick();
		Intent contact = shadowOf(about).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
		// The transition code tells ContactActivity that it was reached from special thanks.
		assertEquals(TransitionSource.SPECIAL_THANKS.getValue(), contact.getIntExtra("transition_code", -1));
		// Opening the contact screen also dismisses the special thanks dialog.
		assertFalse(thanks.isShowing());
	}

	@Test
	public void inPageBackClosesFeedbackAndContact() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.goBack).performClick();
		assertTrue(feedback.isFinishing());
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		contact.findViewById(R.id.goBack).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void feedbackIsStoredOnTheServerAndAnEmptyOneRefused() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty message is refused with an alert, and nothing is sent.
		feedback.findViewById(R.id.button_submit).performClick();
		ok(alert(feedback, R.string.error_empty_text));

		((EditText) feedback.findViewById(R.id.text_message)).setText("Please add a dark cover");
		// the in-page Send does what the action bar's does
		feedback.findViewById(R.id.send).performClick();
		// Send first asks for confirmation, then reports that the feedback was accepted; the ok on
		// that report finishes the screen.
		ok(alert(feedback, R.string.confirm_submission));
		ok(alert(feedback, R.string.feedback_accepted));
		assertTrue(feedback.isFinishing());

		List<JSONObject> forms = TestApp.server.getForms("feedback");
		// There is exactly one form, because the refused empty message was never sent.
		assertEquals(1, forms.size());
		assertEquals("Please add a dark cover", forms.get(0).getString("entry.1"));
		// In feedback forms, entry.1 holds the message and entry.5 the user id as text.
		assertEquals(String.valueOf(UserSettings.getInstance().getUserId()), forms.get(0).getString("entry.5"));
	}

	@Test
	public void contactIsStoredWithItsAddressAndAWrongAddressRefused() throws Exception {
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		((EditText) contact.findViewById(R.id.text_message)).setText("My board is gone");
		EditText email = (EditText) contact.findViewById(R.id.emailField);
		email.setText("someone@");
		contact.findViewById(R.id.button_submit).performClick();
		// An address with nothing after the @ is refused before the confirmation step.
		ok(alert(contact, R.string.alert_invalid_email));

		email.setText("someone@example.com");
		contact.findViewById(R.id.send).performClick();
		ok(alert(contact, R.string.confirm_submission));
		// No acceptance alert is awaited here, so the test waits for the stored form itself.
		TestApp.await("the form", () -> TestApp.server.getForms("contact").size() == 1);
		JSONObject form = TestApp.server.getForms("contact").get(0);
		// In contact forms, entry.1 is the address and entry.2 the message, unlike feedback, where
		// entry.1 is the message.
		assertEquals("someone@example.com", form.getString("entry.1"));
		assertEquals("My board is gone", form.getString("entry.2"));
	}

	@Test
	public void leavingSendsTheReasonAndClearsTheUsersData() throws Exception {
		// The id is read before leaving, since leaving clears the local user.
		long userId = UserSettings.getInstance().getUserId();
		LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class).setup().get();
		leave.findViewById(R.id.leave_next).performClick();
		// With no reason chosen, Next only shows an alert and the verify section stays hidden.
		ok(alert(leave, R.string.leave_error_no_reason));
		assertFalse(leave.findViewById(R.id.leave_verify).isShown());

		((Spinner) leave.findViewById(R.id.leave_reason)).setSelection(2);
		leave.findViewById(R.id.leave_next).performClick();
		// Once a reason is chosen, Next reveals the verify section that holds the submit button.
		assertTrue(leave.findViewById(R.id.leave_verify).isShown());
		leave.findViewById(R.id.leave_submit).performClick();
		// The submission goes through the server, and the screen closes only after it.
		TestApp.await("the screen to close", leave::isFinishing);

		JSONObject form = TestApp.server.getForms("account").get(0);
		// The reason is sent as the label text at the selected spinner index, not as the index
		// itself.
		assertEquals(leave.getResources().getStringArray(R.array.leave_reasons)[2], form.getString("entry.1"));
		assertEquals(String.valueOf(userId), form.getString("entry.6"));
		// The local account state is cleared: no longer activated and no longer logged in.
		assertFalse(AppPreferences2.getInstance().isUserActivated());
		assertFalse(AppPreferences2.isLoggedIn());
		// Leaving ends on the splash screen.
		assertEquals(SplashActivity.class.getName(), startedClass(leave));
	}
}
