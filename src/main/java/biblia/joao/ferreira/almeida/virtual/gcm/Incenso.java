package biblia.joao.ferreira.almeida.virtual.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class Incenso extends FirebaseMessagingService {

    NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notificationHelper = new NotificationHelper();
        if(remoteMessage.b() != null){
            String title = "";
            String description = "";
            String link = "";
            String extra = "";

            if(remoteMessage.b().get("Title") != null) title = remoteMessage.b().get("Title");
            if(remoteMessage.b().get("Description") != null) description = remoteMessage.b().get("Description");
            if(remoteMessage.b().get("Link") != null) link = remoteMessage.b().get("Link");
            if(remoteMessage.b().get("Extra") != null) extra = remoteMessage.b().get("Extra");

            notificationHelper.show(this, title, description, link, extra);
        }
    }

    @Override
    public void b(String s) {
        super.b(s);
    }
}
