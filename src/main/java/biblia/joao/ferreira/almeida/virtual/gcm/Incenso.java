/*
 * Handles Firebase data messages by reading the Title, Description, Link and Extra entries and
 * passing them to NotificationHelper.show, which builds the notification.
 */
package biblia.joao.ferreira.almeida.virtual.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Incenso extends FirebaseMessagingService {

    NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A new helper is created for each message and stored in the field, so each call replaces
        // the previous one.
        notificationHelper = new NotificationHelper();
        if(remoteMessage.getData() != null){
            // Each of the four values defaults to an empty string when its key is absent, so show
            // always receives non-null strings.
            String title = "";
            String description = "";
            String link = "";
            String extra = "";

            if(remoteMessage.getData().get("Title") != null) title = remoteMessage.getData().get("Title");
            if(remoteMessage.getData().get("Description") != null) description = remoteMessage.getData().get("Description");
            if(remoteMessage.getData().get("Link") != null) link = remoteMessage.getData().get("Link");
            if(remoteMessage.getData().get("Extra") != null) extra = remoteMessage.getData().get("Extra");

            notificationHelper.show(this, title, description, link, extra);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is only passed to the superclass; nothing here stores or sends it.
        super.onNewToken(token);
    }
}
