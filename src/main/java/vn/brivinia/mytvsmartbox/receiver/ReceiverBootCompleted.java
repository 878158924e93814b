/*
 * On a broadcast, launches MainActivity in a new task, but only when the "MyTV.autostart" default
 * preference is true and the intent action is boot completed; otherwise it only logs. The
 * preference is read through MainApp's instance rather than the receiver's context.
 */
package vn.brivinia.mytvsmartbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.main.MainActivity;

public class ReceiverBootCompleted extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(ReceiverBootCompleted.class.getSimpleName(), "On receiver boot completed");
        doCheckAutoStart(context, intent);
    }

    /**
     * Kiểm tra cấu hình được bật: tự động bật lên app khi khởi động máy
     * @param context
     * @param i
     */
    private void doCheckAutoStart(Context context, Intent i) {
        boolean autoStart = PreferenceManager.getDefaultSharedPreferences(MainApp.getAppInstance()).getBoolean("MyTV.autostart", false);
        // The preference is tested first, so the action comparison only runs when autostart is on.
        if (autoStart && i.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent intent = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so startActivity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
