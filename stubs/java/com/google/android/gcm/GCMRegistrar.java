// Stand-in for the push client library: keeps the registration id and the registered-on-server
// flag in preferences; register makes a registration id on the device (no network) and hands it
// to the app's push service, the service that answers ACTION_REGISTRATION in the app's package.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_MESSAGE_TYPE = "message_type";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * The library throws when the device cannot use push messages; this stub's empty body accepts
	 * every device.
	 */
	public static void checkDevice(Context context) {
		// Registration ids are made on the device, so every device can register.
	}

	public static void checkManifest(Context context) {
		if (context.getPackageManager().queryIntentServices(serviceIntent(context, ACTION_REGISTRATION), 0).isEmpty()) {
			throw new IllegalStateException("No service for " + ACTION_REGISTRATION + " in " + context.getPackageName());
		}
	}

	public static void register(Context context, String... senderIds) {
		// The library sends the request to the device's Google services and the server returns the
		// id; here a random UUID goes straight to the app's service.
		context.startService(serviceIntent(context, ACTION_REGISTRATION)
				.putExtra(EXTRA_SENDER, TextUtils.join(",", senderIds))
				.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		context.startService(serviceIntent(context, ACTION_REGISTRATION)
				.putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return !getRegistrationId(context).isEmpty();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).apply();
	}

	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setPackage(context.getPackageName());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
