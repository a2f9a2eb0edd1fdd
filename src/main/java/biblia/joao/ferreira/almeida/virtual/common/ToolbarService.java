/*
 * Foreground service that keeps a custom toolbar notification visible; its six buttons each send a
 * named action to ToolbarActionService, and its body opens BaalinMuitos. startToolbarForeground
 * builds the channel, layout, intents and notification, calls startForeground and records the
 * running state in BibleHelper. It runs from both onCreate and onStartCommand but does its work
 * only until one startForeground call succeeds. Removing the app's task marks the toolbar as
 * neither running nor enabled.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;

public class ToolbarService extends Service {
    private final BibleHelper bibleHelper = BibleHelper.INSTANCE;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    /**
     * Becomes true only after startForeground succeeds, so a failed attempt is repeated on the
     * next start command.
     */
    private boolean serviceStarted = false;
    public String channelId;


    @Override
    public void onCreate() {
        super.onCreate();
        startToolbarForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startToolbarForeground(this);

        // The system redelivers a sticky service with a null intent after killing it. Answering
        // that restart with START_NOT_STICKY keeps it from being restarted again, while a real
        // start request keeps START_STICKY.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        else {
            return START_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so nothing can bind to it.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        bibleHelper.setToolbarRunning(getApplicationContext(), false);
    }

    /**
     * Unlike onDestroy, which only clears the running flag, this also clears the enabled flag when
     * the app's task is removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        bibleHelper.setToolbarRunning(getApplicationContext(), false);
        bibleHelper.setToolbarEnabled(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void startToolbarForeground(Context context) {
        if (!serviceStarted) {
            // channelId must be set before createNotificationChannel registers the channel under
            // it. On Android 8 and up, the channel must exist before the notification is posted.
            channelId = getPackageName() + ".toolbarService";
            createNotificationChannel();

            Intent intent = new Intent(context, BaalinMuitos.class);
            RemoteViews notificationLayout;
            // Three layouts are chosen by API level: Android 12 and up, 5.0 through 11, and older.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // S or newer
                notificationLayout = new RemoteViews(context.getPackageName(), R.layout.espias_corac);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationLayout = new RemoteViews(context.getPackageName(), R.layout.ofenso_bebera);
                } else {
                    notificationLayout = new RemoteViews(context.getPackageName(), R.layout.tiverde_mostrar);
                }
            }

            // Each button gets its own intent, whose action ToolbarActionService switches on, and
            // its own request code from 0 to 5. This keeps the six PendingIntents distinct rather
            // than one replacing another.
            Intent intent_bible = new Intent(this, ToolbarActionService.class);
            Intent intent_favorites = new Intent(this, ToolbarActionService.class);
            Intent intent_notes = new Intent(this, ToolbarActionService.class);
            Intent intent_daily = new Intent(this, ToolbarActionService.class);
            Intent intent_random = new Intent(this, ToolbarActionService.class);
            Intent intent_settings = new Intent(this, ToolbarActionService.class);

            intent_bible.setAction("Bible");
            intent_favorites.setAction("Favorites");
            intent_notes.setAction("Notes");
            intent_daily.setAction("Daily");
            intent_random.setAction("Random");
            intent_settings.setAction("Settings");

            PendingIntent service_intent_bible;
            PendingIntent service_intent_favorites;
            PendingIntent service_intent_notes;
            PendingIntent service_intent_daily;
            PendingIntent service_intent_random;
            PendingIntent service_intent_settings;

            // From Android 12, a PendingIntent must state its mutability, so FLAG_MUTABLE is added
            // there. FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent with these
            // intents' data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                service_intent_bible = PendingIntent.getService(this, 0, intent_bible, flags);
                service_intent_favorites = PendingIntent.getService(this, 1, intent_favorites, flags);
                service_intent_notes = PendingIntent.getService(this, 2, intent_notes, flags);
                service_intent_daily = PendingIntent.getService(this, 3, intent_daily, flags);
                service_intent_random = PendingIntent.getService(this, 4, intent_random, flags);
                service_intent_settings = PendingIntent.getService(this, 5, intent_settings, flags);
            } else {
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                service_intent_bible = PendingIntent.getService(this, 0, intent_bible, flags);
                service_intent_favorites = PendingIntent.getService(this, 1, intent_favorites, flags);
                service_intent_notes = PendingIntent.getService(this, 2, intent_notes, flags);
                service_intent_daily = PendingIntent.getService(this, 3, intent_daily, flags);
                service_intent_random = PendingIntent.getService(this, 4, intent_random, flags);
                service_intent_settings = PendingIntent.getService(this, 5, intent_settings, flags);
            }

            notificationLayout.setOnClickPendingIntent(R.id.hcadeiAjudara, service_intent_bible);
            notificationLayout.setOnClickPendingIntent(R.id.xlavradDeixaio, service_intent_favorites);
            notificationLayout.setOnClickPendingIntent(R.id.mtiraraTrazelo, service_intent_notes);
            notificationLayout.setOnClickPendingIntent(R.id.apoeirXcyqp, service_intent_daily);
            notificationLayout.setOnClickPendingIntent(R.id.xmdqvzDoencas, service_intent_random);
            notificationLayout.setOnClickPendingIntent(R.id.apassavaEsvaece, service_intent_settings);

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 here does not clash with the bible button, because activity and
                // service PendingIntents are kept apart.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.qcercaXrbyh))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContent(notificationLayout)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getResources().getString(R.string.qcercaXrbyh)))
                    .setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // The same layout is set as the expanded view, so the buttons also show when the
            // notification is expanded.
            notification.bigContentView = notificationLayout;

            try {
                // Uses notification id 1, since startForeground rejects id 0. A failure is logged
                // and leaves serviceStarted false.
                startForeground(1, notification);
                serviceStarted = true;
            } catch (Exception e) {
                analyticsTracker.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            // These two steps run even when startForeground failed: they mark the toolbar running
            // and stop ToolbarStarterService.
            bibleHelper.setToolbarRunning(getApplicationContext(), true);

            stopService(new Intent(this, ToolbarStarterService.class));
        }
    }

    /**
     * Channel registration applies only on API 26 and up. IMPORTANCE_LOW posts without sound, and
     * the channel's name is the package name plus ".service" while its id is channelId.
     */
    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getPackageName();
            String channelName = name + ".service";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
