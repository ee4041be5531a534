/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no registry serves: an
 * IntentService that turns the push service's intents into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("getSenderIds() not overridden");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Every ACTION_MESSAGE intent goes to onMessage here, and registration errors go straight
        // to onError, whereas the GCM library routes deleted-message notices to onDeletedMessages,
        // retries SERVICE_NOT_AVAILABLE, and holds and releases a wake lock.
        if (GCMRegistrar.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            handleRegistration(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String sender = intent.getStringExtra(GCMRegistrar.EXTRA_SENDER);
        if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
            onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
        } else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
            String oldId = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, oldId);
        } else if (sender != null && !Arrays.asList(getSenderIds(context)).contains(sender)) {
            // The push service refuses a registration for a sender the app does not name.
            onError(context, "INVALID_SENDER");
        } else if (regId != null) {
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        }
    }
}
