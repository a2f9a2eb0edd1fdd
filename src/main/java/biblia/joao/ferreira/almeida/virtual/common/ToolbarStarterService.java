/*
 * A short-lived service whose only job is to ask BibleHelper to start the toolbar. It offers no
 * binding.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BibleHelper.startServices: starts ToolbarService, which stops this service once the
 * toolbar notification is set up.
 */
public class ToolbarStarterService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BibleHelper.INSTANCE.startToolbar(this);
        // If the process is killed, the system does not restart this service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
