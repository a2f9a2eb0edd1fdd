// Stand-in for Firebase Messaging's FirebaseMessagingService (no push server here): a plain Service that keeps the tokens and messages handed to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseMessagingService extends Service {
    // Tokens and messages that reached this base class, oldest first, for a run to read.
    public static final List<String> newTokens = Collections.synchronizedList(new ArrayList<String>());
    public static final List<RemoteMessage> receivedMessages =
            Collections.synchronizedList(new ArrayList<RemoteMessage>());

    public void onMessageReceived(RemoteMessage message) {
        // The SDK's base does nothing; here only overrides that call super get recorded.
        receivedMessages.add(message);
    }

    public void onNewToken(String token) {
        newTokens.add(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
