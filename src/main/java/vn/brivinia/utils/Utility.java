/*
 * Static helpers with no shared state: copying or draining a stream, a CRC32 checksum of a file, a
 * network connectivity test, enabling or disabling an app component, trimming trailing whitespace,
 * reading screen density and setting the wallpaper. getFileCrc builds on copyStream, using the
 * null-output mode to drain a checksumming stream.
 */
package vn.brivinia.utils;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import vn.brivinia.mytvsmartbox.R;

public class Utility {

    public static void copyStream(InputStream in, OutputStream out) throws Exception {
        if (in == null)
            throw new NullPointerException();

        // Reads in 4096-byte chunks; neither stream is closed here, which is left to the caller.
        byte[] buff = new byte[0x1000];
        if (out != null) {
            for (;;) {
                int len = in.read(buff);
                if (len == -1) break;
                out.write(buff, 0, len);
            }
        } else {
            // With no output the input is just read to its end. A wrapping stream such as
            // CheckedInputStream still sees every byte.
            while (in.read(buff) != -1)
                ;
        }
    }

    /**
     * Returns the CRC32 of the whole file, which is never negative, or -1 on any failure, so -1
     * cannot be mistaken for a real checksum.
     */
    public static long getFileCrc(File file) {
        final CRC32 checkSummer = new CRC32();
        CheckedInputStream cis = null;
        long value;
        try {
            cis = new CheckedInputStream(new FileInputStream(file),
                    checkSummer);
            copyStream(cis, null);
            value = checkSummer.getValue();
        } catch (Throwable e) {
            // If opening the file failed, cis is still null, so this close throws and the inner
            // catch swallows it before -1 is returned.
            try {
                cis.close();
            } catch (Exception e1) {
            }
            return -1;
        }
        // A failure while closing also invalidates the result
        try {
            cis.close();
            return value;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isConnected(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Counts a network that is still connecting as connected; no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    @SuppressWarnings("rawtypes")
    public static void setComponentState(Context context, Class componentClass,
                                         boolean enable) {
        ComponentName receiver = new ComponentName(context, componentClass);

        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP applies the new enabled or disabled state without stopping the running
        // app.
        pm.setComponentEnabledSetting(receiver, (enable) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Drops trailing whitespace, such as the blank lines Html.fromHtml leaves; spans are kept.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        int end = source.length();
        // Walks back from the end while the character is whitespace: "ab\n\n" ends at 2 and gives
        // "ab", and all-whitespace input gives an empty sequence.
        while (end > 0 && Character.isWhitespace(source.charAt(end - 1)))
            end--;
        return source.subSequence(0, end);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static void setBackgroundBox(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // An IOException is only logged, and the wallpaper stays as it was.
            wallpaperManager.setResource(R.raw.wallpaper_mytv);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
