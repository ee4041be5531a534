/*
 * Stand-in for the GCM client library's GCMRegistrar, which no registry serves. It also stands
 * in for the push service: register() hands a fresh registration id to the app's
 * GCMIntentService with the intent the service would send. Only the calls the app makes.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_SENDER = "sender";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device here can receive push messages. */
    public static void checkDevice(Context context) {
    }

    /** Fails when the manifest does not declare the package's GCMIntentService. */
    public static void checkManifest(Context context) {
        // The GCM library's checkManifest looks for the app's C2D_MESSAGE permission and a
        // receiver guarded by the c2dm SEND permission, while this stub checks only that the
        // GCMIntentService is declared.
        Intent intent = new Intent().setClassName(context, serviceClassName(context));
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IllegalStateException("No service " + serviceClassName(context) + " in the manifest");
        }
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION).setClassName(context, serviceClassName(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        intent.putExtra(EXTRA_SENDER, senderIds.length > 0 ? senderIds[0] : "");
        context.startService(intent);
    }

    public static String getRegistrationId(Context context) {
        // The GCM library returns an empty string once the app's version code differs from the one
        // saved with the id, while this stub returns the stored id as it is.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
