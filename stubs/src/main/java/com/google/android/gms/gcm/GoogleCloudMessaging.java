package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging client (play-services-gcm GoogleCloudMessaging), which is
 * not served: only the members the app calls. The push service itself is not rebuilt: register
 * issues a registration id for the app and sender once and keeps it until unregister, as the
 * service does; messages reach the app as the service delivers them, as a broadcast with the
 * com.google.android.c2dm.intent.RECEIVE action and the payload as string extras.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final Map<String, String> registrations = new HashMap<String, String>();
	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Unlike the real client, no server is asked and IOException is never thrown; only
	 * senderIds[0] forms the key, so further sender ids are ignored.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String key = context.getPackageName() + ":" + senderIds[0];
		synchronized (registrations) {
			String id = registrations.get(key);
			if (id == null) {
				id = "APA91" + UUID.randomUUID().toString().replace("-", "");
				registrations.put(key, id);
			}
			return id;
		}
	}

	/**
	 * Only drops local entries; the real call contacts the service.
	 */
	public void unregister() throws IOException {
		String prefix = context.getPackageName() + ":";
		synchronized (registrations) {
			registrations.keySet().removeIf(k -> k.startsWith(prefix));
		}
	}

	/** The message type of a received intent; null for an intent that is not a push. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
