/*
 * Static, public and mutable values read throughout the app. Fields built from others (the URLs
 * from apiHost, debugMode from buildType) are computed once when the class loads, in declaration
 * order; assigning apiHost or buildType later leaves them unchanged, while getShareUrl reads
 * apiHost at each call.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Settings of this build. Every host points at this machine (the backend replacement listens on
 * loopback), so the app talks plain http to it under the Alpha environment. Keys of outside
 * services are left empty.
 */
public final class AppConfig {

	/**
	 * base of every API and upload URL; a host name without dots, since the thumbnail of an
	 * uploaded image is named by putting "_s" before the URL's first dot
	 */
	public static String apiHost = "http://localhost:18080";

	public static ServerEnvironment environment = ServerEnvironment.Alpha;
	/**
	 * debugMode below is computed from this once, at class load; it is true here because buildType
	 * is Debug.
	 */
	public static BuildType buildType = BuildType.Debug;
	/** on in a Debug build: its version label opens the debug settings */
	public static boolean debugMode = buildType == BuildType.Debug;

	/** name of the SharedPreferences file (a suffix may follow) */
	public static String preferencePrefix = "petaco";
	/** last part of the X-PetacoA header */
	public static String defaultTitle = "default";

	/** entries kept in memory by Logger */
	public static int batchSize = 100;
	/** lowest level Logger prints */
	public static int retryLimit = android.util.Log.DEBUG;
	/** lowest level Logger keeps in memory */
	public static int threadPoolSize = android.util.Log.INFO;

	/**
	 * In the Vibrator pattern form (a wait, then on and off times in milliseconds): start at once,
	 * buzz 200, pause 100, buzz 200.
	 */
	public static long[] vibrationPattern = { 0L, 200L, 100L, 200L };

	/** YouTube player key: none in this build */
	public static String googleApiKey = "";
	/** %s = language */
	public static String privacyUrlFormat = apiHost + "/privacy?lang=%s";

	public static String feedbackFormUrl = apiHost + "/forms/feedback";
	public static String feedbackEntryFirst = "entry.1";
	public static String feedbackEntrySecond = "entry.2";
	public static String feedbackEntryThird = "entry.3";
	public static String feedbackEntryFourth = "entry.4";
	public static String feedbackEntryFifth = "entry.5";

	public static String secondFormUrl = apiHost + "/forms/contact";
	public static String secondFormEntryFirst = "entry.1";
	public static String secondFormEntrySecond = "entry.2";
	public static String secondFormEntryThird = "entry.3";
	public static String secondFormEntryFourth = "entry.4";
	public static String secondFormEntryFifth = "entry.5";
	public static String secondFormEntrySixth = "entry.6";

	public static String thirdFormViewUrl = apiHost + "/forms/account";
	/**
	 * thirdFormViewUrl and thirdFormUrl hold the same URL here.
	 */
	public static String thirdFormUrl = apiHost + "/forms/account";
	public static String thirdFormEntryFirst = "entry.1";
	public static String thirdFormEntrySecond = "entry.2";
	public static String thirdFormEntryThird = "entry.3";
	public static String thirdFormEntryFourth = "entry.4";
	public static String thirdFormEntryFifth = "entry.5";
	public static String thirdFormEntrySixth = "entry.6";

	private AppConfig() {
	}

	/**
	 * The app's public link, tagged with where it was shared from.
	 */
	public static String getShareUrl(ShareSource source) {
		return String.format("%s/share?from=%s", apiHost, source.getCode());
	}
}
