/*
 * Schedules and cancels a repeating alarm that starts the AuthenticationControl service. Both
 * methods build the same intent with request code 0, so the PendingIntent that cancel looks up is
 * the one start created.
 */
package vn.brivinia.mytvsmartbox.service.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import vn.brivinia.mytvsmartbox.control.AuthenticationControl;

public class AuthenticationServiceUtil {
    public static final String TAG = "AuthenServiceUtil";
    /**
     * Bắt đầu dịch vụ xác minh và tải dữ liệu xác thực
     * @param mContext the activity current app
     */
    public static void startScheduleAuthenService(Context mContext) {
        Intent i = new Intent(mContext, AuthenticationControl.class);
        // FLAG_CANCEL_CURRENT discards any matching PendingIntent first, so calling start twice
        // leaves one schedule that uses the newest PendingIntent.
        PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // 5 × 60 × 1000 = 300,000 ms. The first run comes one interval from now, not at once;
        // ELAPSED_REALTIME does not wake the device, and the inexact repeat lets the system shift
        // delivery.
        int interval = 5 * 60 * 1000; //5 minutes
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, pi);
    }
    /**
     * Hủy dịch vụ xác minh và tải dữ liệu xác thực
     * @param mContext the activity current app
     */
    public static void cancelScheduleAuthenServcie(Context mContext){
        Intent i = new Intent(mContext, AuthenticationControl.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
        // exists, so cancelling never creates one.
        PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            Log.d(TAG, "Authen Service is running");
            Log.d(TAG, "Cancel authen service");
            // Cancels both the PendingIntent and the alarm that holds it, so later NO_CREATE
            // lookups return null.
            pi.cancel();
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        } else {
            Log.d(TAG, "Authen Service is not running");
        }
    }
}
