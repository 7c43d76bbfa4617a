// Stand-in for the push client library: the app's push service; it dispatches registration,
// unregistration, error and message intents to the on... callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected String[] getSenderIds(Context context) {
		return senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	/** Returns whether to register again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(intent.getAction())) {
			if (GCMRegistrar.MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
				onDeletedMessages(context, intent.getIntExtra(GCMRegistrar.EXTRA_TOTAL_DELETED, 0));
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			if (onRecoverableError(context, error)) {
				// The library retries later with a growing back-off delay; this stub registers
				// again at once.
				GCMRegistrar.register(context, getSenderIds(context));
			}
		} else if (error != null) {
			onError(context, error);
		} else if (!TextUtils.join(",", getSenderIds(context)).equals(intent.getStringExtra(GCMRegistrar.EXTRA_SENDER))) {
			onError(context, GCMRegistrar.ERROR_INVALID_SENDER);
		} else {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(context, regId);
			GCMRegistrar.setRegisteredOnServer(context, false);
			onRegistered(context, regId);
		}
	}
}
