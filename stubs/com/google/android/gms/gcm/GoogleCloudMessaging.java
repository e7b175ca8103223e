/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which no registry serves:
 * only the calls that the app makes. register() issues an ID for this app and sender, and
 * getMessageType() reads the type that a message carries (none means a plain message).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String senderId) throws IOException {
        // The ID is derived locally and is the same on every call; GCM's register gets one from
        // Google's servers and can fail.
        return UUID.nameUUIDFromBytes((context.getPackageName() + "/" + senderId).getBytes("UTF-8")).toString();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
