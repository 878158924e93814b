/*
 * Starts ServiceAppUpdateCheck and keeps it on a daily repeating alarm, or stops it. Each method
 * first probes with FLAG_NO_CREATE for the request-code-0 PendingIntent. The code treats its
 * existence as meaning a schedule is already set.
 */
package vn.brivinia.mytvsmartbox.service.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import vn.brivinia.mytvsmartbox.service.ServiceAppUpdateCheck;

/**
 * Quản lý lịch trình tự động kiểm tra phiên bản app mới
 */

public class ServiceAppUpdateUtil {
    /**
     * Tạo mới service tự động cập nhật và bắt đầu build schedule (Hiện tại chỉ 1 ngay/lần)
     *
     * @param mContext
     */
    public static void startServiceAndScheduleUpdate(Context mContext) {
        Intent i = new Intent(mContext, ServiceAppUpdateCheck.class);
        // Only a lookup; a null result means nothing has been scheduled yet.
        PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_NO_CREATE);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int.
        int interval = 24 * 60 * 60 * 1000;//24 hour
        if (pi == null) {
            Log.d("ServiceMyTVUpdate", "Not exist");
            // One check runs now and the alarm repeats it daily starting a day later; when pi
            // already exists nothing happens, so repeated calls never stack starts or alarms.
            mContext.startService(i);
            pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pi);
        }
    }
    /**
     * Bắt đầu dịch vụ kiểm tra cập nhật bản cập nhật
     * @param mContext
     */
    public static void startServiceUpdateCheck(Context mContext) {
        Intent intent = new Intent(mContext, ServiceAppUpdateCheck.class);
        // Starts a check only while no schedule exists; once startServiceAndScheduleUpdate has
        // created the PendingIntent, this does nothing.
        PendingIntent pi = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            Log.d("ServiceUpdateUtil", "Start service");
            mContext.startService(intent);
        }
    }
    /**
     * Hủy bỏ dịch vụ kiểm tra cập nhật phiên bản app mới
     * @param mContext
     */
    public static void cancelServiceUpdateCheck(Context mContext){
        Intent intent = new Intent(mContext, ServiceAppUpdateCheck.class);
        PendingIntent pi = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
            mContext.stopService(intent);
        }
    }
}
