/*
 * Checks for and offers a newer build of the app package. On creation, if the device is connected,
 * it fetches a JSON manifest from the APK store, maps it to Manifest with Gson, and compares its
 * version code with the installed one. When the manifest is newer, it downloads the named APK into
 * the external cache dir. A file goes to the system install dialog only after its CRC matches the
 * manifest hash and its signatures match the installed package. Every path ends in stopSelf, so
 * each start runs one check and then stops.
 */
package vn.brivinia.mytvsmartbox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.Manifest;
import vn.brivinia.utils.Utility;

/**
 * Service MyTV Launcher update: tải về từ máy chủ phiên bản mới nhất,
 * và hiển thị popup update theo cơ chế Android
 */
public class ServiceAppUpdateCheck extends Service {
    
    /**
     * Created once in the constructor and reused to parse each manifest.
     */
    private Gson mGson;
    public static final String MANIFEST_SUFFIX = "/manifest";

    public ServiceAppUpdateCheck() {
        mGson = new Gson();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(ServiceAppUpdateCheck.class.getSimpleName(),"Service update is running");

        //nếu có kết nối internet ==> sử dụng
        if (Utility.isConnected(this)) {
            Log.d("MYTV_LAUNCHER", "http://apkstore.example/apk/manifest");
            // noCache forces a fresh manifest on every run; the callback fires asynchronously,
            // after onCreate has already returned.
            Ion.with(this).load("http://apkstore.example/apk/manifest")
                    .setLogging("Ion", Log.DEBUG)
                    .noCache()
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception ex, JsonObject json) {
                            // Any fetch or JSON error stops the service with no retry; the next
                            // attempt is the next start.
                            if (ex != null) {
                                Log.e("MYTV_LAUNCHER", "Fail to get manifest", ex);
                                stopSelf();
                            } else {
                                Log.d("MYTV_LAUNCHER", "Got manifest from server\n" + json.toString());
                                // versionCode, name and hash are the Manifest fields read later.
                                Manifest manifest = mGson.fromJson(json, Manifest.class);
                                handleManifest(manifest);
                            }
                        }
                    });
        } else {
            Log.d("MYTV_LAUNCHER", "No network enabled to get update info");
            stopSelf();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MYTV_LAUNCHER", "onDestroy");
    }
    /**
     * Xủ lý thông tin file manifest nhận được
     *
     * @param manifest Thông tin phiên bản
     */
    private void handleManifest(Manifest manifest) {
        try {
            // Reads the app's own installed versionCode to compare against the manifest.
            PackageInfo pi = getPackageManager().getPackageInfo("vn.brivinia.mytvsmartbox", PackageManager.GET_META_DATA);
            // A null result is treated as having nothing installed and goes straight to download.
            if (pi == null) {
                this.downloadNewVersion(manifest);
            } else {
                int current = pi.versionCode;
                Log.d("MYTV_LAUNCHER", "Current version " + current);
                Log.d("MYTV_LAUNCHER", "Available version " + manifest.getVersionCode());
                // Strictly greater: installed 12 with manifest 13 downloads, while a manifest of
                // 12 or lower stops, so an equal version is never fetched again.
                if (manifest.getVersionCode() > current) {
                    this.downloadNewVersion(manifest);
                } else {
                    Log.d("MYTV_LAUNCHER", "Already having latest version");
                    stopSelf();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MYTV_LAUNCHER", "Couldn't find package vn.brivinia.mytvsmartbox", e);
            stopSelf();
        }
    }
    /**
     * Tải file cập nhật mới về điện thoại và tiến hành cài đặt
     *
     * @param manifest thông tin manifest
     */
    private void downloadNewVersion(final Manifest manifest) {
        // The URL keeps the full manifest name but the cache file keeps only its last segment,
        // e.g. name "apps/box.apk" gives URL .../apk/apps/box.apk and target <cache>/box.apk.
        final String url = "http://apkstore.example/apk/" + manifest.getName();
        File dir = getExternalCacheDir();
        final File target = new File(dir, new File(manifest.getName()).getName());
        // A copy left in the cache from an earlier run that already passes both checks is offered
        // for install without downloading again.
        if (Utility.getFileCrc(target) == manifest.getHash() && isSignedLikeInstalled(target)){
            startUpdateApkSystemDialog(target);
            stopSelf();
        } else {
            Log.d("MYTV_LAUNCHER", "New version available, start downloading");
            final long freeSpace;
            // getExternalCacheDir can return null when external storage is unavailable; a free
            // space of 0 then routes to the no-space branch.
            if (dir != null) {
                freeSpace = dir.getFreeSpace();
            } else {
                freeSpace = 0;
            }
            // The download needs strictly more than 20 × 1024 × 1024 = 20,971,520 bytes free.
            if (freeSpace > (20l * 1024 * 1024)) {
                //20971520 = 20 MB free space
                Ion.with(this)
                        .load(url)
                        .write(target)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                if (e != null) {
                                    Log.e("MYTV_LAUNCHER", "Unable to download file at " + url, e);
                                    stopSelf();
                                } else {
                                    Log.d("DownloadAPKLocal",String.valueOf( Utility.getFileCrc(result)));
                                    Log.d("DownloadAPKOnline",String.valueOf( manifest.getHash()));
                                    // The hash check runs first and both checks must pass; a
                                    // failing file stays in the cache and is re-checked, then
                                    // re-downloaded, on the next run.
                                    if (Utility.getFileCrc(result) == manifest.getHash()){
                                        if (isSignedLikeInstalled(result)) {
                                            Log.d("MYTV_LAUNCHER", "Downloaded file ok, start updating dialog");
                                            startUpdateApkSystemDialog(result);
                                        } else {
                                            Log.e("MYTV_LAUNCHER", "Downloaded file signature does not match installed package");
                                        }
                                    } else {
                                        Log.e("MYTV_LAUNCHER", "Downloaded file corrupted");
                                    }
                                    // Stops after every completed download whatever the result;
                                    // the installer was launched as its own activity task.
                                    stopSelf();
                                }
                            }
                        });
            } else {
                Log.e("MYTV_LAUNCHER", "No free space on external storage");
                stopSelf();
            }
        }
    }
    /**
     * Kiểm tra file APK có cùng tên gói và chữ ký với gói đã cài đặt
     *
     * @param apk File APK
     * @return true nếu khớp
     */
    private boolean isSignedLikeInstalled(File apk) {
        // Returns true only when the APK parses, has at least one signature, declares package
        // vn.brivinia.mytvsmartbox, and its signature set equals the installed package's set.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !"vn.brivinia.mytvsmartbox".equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo("vn.brivinia.mytvsmartbox", PackageManager.GET_SIGNATURES).signatures;
            // Comparing as HashSets ignores order: installed {A,B} matches archive {B,A}, but {A}
            // does not match {A,B}.
            return installed != null
                    && new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Lấy phiên bản đã cập nhật gần nhất từ cấu hình
     *
     * @return version code đã lưu
     */
    private int getUpdated(){
        // Reads "version_code" from the private preferences file named after the package, giving 0
        // if never saved.
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getInt("version_code", 0);
    }
    /**
     * Lưu lại thông tin phiên bản đã cập nhật gần nhất vào cấu hình
     *
     * @param manifest Thông tin phiên bản
     */
    private void saveUpdated(Manifest manifest) {
        SharedPreferences.Editor editor = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("version_code", manifest.getVersionCode());
        // apply writes the value asynchronously without blocking the caller.
        editor.apply();
    }

    /**
     * Hiển thị popup hộp thoại cập nhật ứng dụng theo cơ chế Android
     *
     * @param file File APK
     */
    private void startUpdateApkSystemDialog(File file) {
        // The toast is shown just before the installer opens.
        Toast toast = Toast.makeText(this, R.string.toast_update, Toast.LENGTH_LONG);
        toast.show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type lets the system package installer handle it; NEW_TASK
        // is required because a service has no activity task.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
