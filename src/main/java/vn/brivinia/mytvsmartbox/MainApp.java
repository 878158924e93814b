/*
 * Application subclass that stores its one instance in onCreate and exposes app-wide state through
 * static helpers, so every helper needs onCreate to have run first. On startup it restores and
 * applies the UI language and loads the stream quality setting. It owns one MediaPlayer shared by
 * streamed audio and looping background music. It keeps the offset between device and server
 * clocks so outgoing timestamps follow server time, and it reads and writes settings in the
 * default shared preferences.
 */
package vn.brivinia.mytvsmartbox;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import vn.brivinia.mytvsmartbox.control.ChannelControl;

public class MainApp extends Application {

    public static final String PREF_USER_INFO = "MyTV.userinfo";

    public static final String PREF_CONFIG_QUALITY = "MyTV.ConfigStream";

    public static final String PREF_AUTO_START = "MyTV.autostart";

    public static final String PREF_SET_WALLPAPER = "MyTV.wallpaper";

    public static final String PREF_SET_LAUNCHER = "MyTV.launcher";

    private static final String PREF_LANGUAGE = "MyTV.language"; // ngôn ngữ sử dụng

    /**
     * Set in onCreate; the static helpers dereference it, so they fail if called before the
     * application is created.
     */
    private static MainApp appInstance = null;

    /**
     * Built in onCreate; a null currentLocale inside it marks that changeLanguage has not yet
     * applied a locale.
     */
    private static LanguageData languageData = null;

    /**
     * A single player for all sounds, so starting any sound resets whatever was playing.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * True only while the shared player was last set up by playBackgroundMusic, so
     * stopBackgroundMusic leaves streamed audio alone.
     */
    private static boolean playingBackgroundMusic = false;

    /**
     * Device clock seconds minus server clock seconds, set by updateDeltaT and subtracted in
     * getTime.
     */
    public static long deltaT = 0;

    public boolean isResumeFromPlayer = false;

    private ChannelControl mChannelControl;

    /**
     * Stream quality setting, loaded from preferences with a default of "hls" and replaced by
     * saveConfigStream.
     */
    private static String TYPE_QUALITY = "";


    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        languageData = new LanguageData();
        // A null argument on this first call applies the stored language, or else the device
        // language.
        changeLanguage(null);
        // Both play methods prepare asynchronously, so playback starts here once preparation
        // finishes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        mChannelControl = new ChannelControl(this);
        loadConfig();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // currentLocale is non-null only after changeLanguage applied a language different from
        // the device's, so a system configuration change does not switch the UI back to the device
        // language.
        if (languageData.currentLocale != null) {
            newConfig.locale = languageData.currentLocale;
            Locale.setDefault(newConfig.locale);
            getBaseContext().getResources().updateConfiguration(newConfig, null);
        }
    }

    public static LANGUAGE getCurrentLanguage() {
        return languageData.currentLang;
    }

    public static MainApp getAppInstance() {
        return appInstance;
    }

    public static Resources getResource() {
        return appInstance.getResources();
    }

    /**
     * The first call, while currentLocale is null, picks the stored language. Failing that, it
     * uses the device locale if it is supported, otherwise Vietnamese. A non-null argument
     * overrides that choice. The choice is always persisted. Resources are then reconfigured only
     * when the chosen language differs from the device language. Later calls reconfigure them when
     * the argument differs from the current language. Returns true only when they are reconfigured.
     */
    public static boolean changeLanguage(LANGUAGE newLanguage) {
        Resources r = getResource();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        String defaultLangValue = pref.getString(MainApp.PREF_LANGUAGE, null);
        LANGUAGE defaultLanguage = null;
        // The device locale's language, mapped to a supported LANGUAGE; an unsupported one falls
        // back to Vietnamese below.
        LANGUAGE systemLanguage = null, appCfgLanguage = LANGUAGE.getLangFromLocaleString(r.getConfiguration().locale.getLanguage());
        if (appCfgLanguage == null) {
            appCfgLanguage = LANGUAGE.getDefault();
        }
        // Only the first call takes this branch, because each path that reconfigures resources
        // also sets currentLocale.
        if (languageData.currentLocale == null) {
            //load ngôn ngữ đang chọn
            defaultLanguage = LANGUAGE.getLangFromLocaleString(defaultLangValue);
            systemLanguage = appCfgLanguage;
            LANGUAGE lang = defaultLanguage == null ? systemLanguage : defaultLanguage;
            if (newLanguage != null) {
                lang = newLanguage;
            }
            languageData.currentLang = lang;
            pref.edit().putString(MainApp.PREF_LANGUAGE, lang.getLocaleValue()).apply();
            // When the chosen language equals the device language, resources already match, so
            // only the preference is written and false is returned.
            if (lang != appCfgLanguage) {
                languageData.currentLocale = new Locale(languageData.currentLang.getLocaleValue());
                Locale.setDefault(languageData.currentLocale);
                Configuration config = appInstance.getResource().getConfiguration();
                config.locale = languageData.currentLocale;
                appInstance.getResource().updateConfiguration(config, null);
                appInstance.getResource().flushLayoutCache();
                return true;
            }
        } else {
            // Selecting the language already in use does nothing and returns false.
            if (newLanguage != null && languageData.currentLang != newLanguage) {
                languageData.currentLang = newLanguage;
                pref.edit().putString(MainApp.PREF_LANGUAGE, newLanguage.getLocaleValue()).apply();
                languageData.currentLocale = new Locale(languageData.currentLang.getLocaleValue());
                Locale.setDefault(languageData.currentLocale);
                Configuration config = appInstance.getResource().getConfiguration();
                config.locale = languageData.currentLocale;
                appInstance.getResource().updateConfiguration(config, null);
                appInstance.getResource().flushLayoutCache();
                return true;
            }
        }
        return false;
    }

    public static void playAudio(String audioUrl) {
        // The player must be back in its idle state before a new data source can be set.
        mediaPlayer.reset();
        playingBackgroundMusic = false;
        try {
            mediaPlayer.setDataSource(appInstance, Uri.parse(audioUrl));
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            mediaPlayer.reset();
        }
    }

    public static MediaPlayer getAudioPlayer() {
        return mediaPlayer;
    }

    public static void stopAudio() {
        mediaPlayer.reset();
    }

    public static void playBackgroundMusic() {
        Resources resource = appInstance.getResources();
        AssetFileDescriptor afd = resource.openRawResourceFd(R.raw.background_music);
        if (afd != null) {
            try {
                mediaPlayer.reset();
                // Set before preparing, so a later stopBackgroundMusic resets the player even
                // while it is still preparing.
                playingBackgroundMusic = true;
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepareAsync();
                // The descriptor is closed once the data source is set, and is left open if an
                // earlier step throws.
                afd.close();
            } catch (IOException ex) {
                playingBackgroundMusic = false;
                mediaPlayer.reset();
            }
        }
    }

    public static void stopBackgroundMusic() {
        // Streamed audio started by playAudio clears the flag, so this call does not interrupt it.
        if (playingBackgroundMusic) {
            playingBackgroundMusic = false;
            mediaPlayer.reset();
        }
    }

    /**
     * Undoes three rounds of filler removal followed by Base64 decoding, then parses the result as
     * a long. In each round it keeps indices 0, 2, ..., 12 and every index above 12, which drops
     * the six characters at odd indices 1 to 11. For example "aXbYcZd1e2f3gh" keeps "abcdefgh".
     */
    public static long decTi(String _strServerTime) {
        String timetmp = "";
        int strServerTime_len = _strServerTime.length();
        for (int i = 0; i < strServerTime_len; i++) {
            if (i > 12 || (i % 2 == 0)) {
                String strCharater = _strServerTime.substring(i, i + 1);
                timetmp += strCharater;
            }
        }
        String strServerTime1 = new String(Base64.decode(timetmp, Base64.NO_WRAP));

        timetmp = "";
        strServerTime_len = strServerTime1.length();
        for (int i = 0; i < strServerTime_len; i++) {
            if (i > 12 || (i % 2 == 0)) {
                String strCharater = strServerTime1.substring(i, i + 1);
                timetmp += strCharater;
            }
        }
        String strServerTime2 = new String(Base64.decode(timetmp, Base64.NO_WRAP));

        timetmp = "";
        strServerTime_len = strServerTime2.length();
        for (int i = 0; i < strServerTime_len; i++) {
            if (i > 12 || (i % 2 == 0)) {
                String strCharater = strServerTime2.substring(i, i + 1);
                timetmp += strCharater;
            }
        }
        String strServerTime3 = new String(Base64.decode(timetmp, Base64.NO_WRAP));
        // Only the final parse is guarded; text that is not a number gives 0.
        long mServerTime = 0;
        try {
            mServerTime = Long.parseLong(strServerTime3);
        } catch (Exception ex) {
        }
        return mServerTime;
    }

    /**
     * Encodes a string in two rounds, each applying Base64 and then inserting one character of a
     * six-character random key after each of the first six characters. For example, with key
     * "XYZ123", the encoded text "abcdefgh" becomes "aXbYcZd1e2f3gh", which is the layout decTi
     * strips.
     */
    public static String enTi(String mTime) {
        int key_length = 6;
        mTime = Base64.encodeToString(mTime.getBytes(), Base64.NO_WRAP);
        String temp_key = "ABCDEFGHIJKLMNOPQRSTUVXYZ1234567890";
        String random_key = "";
        // The same random key is reused in both rounds of interleaving.
        for (int i = 1; i <= key_length; i++) {
            Random rand = new Random();
            int rand_value = rand.nextInt(temp_key.length());
            String strChar = temp_key.substring(rand_value, rand_value + 1);
            random_key += strChar;
        }
        String timetmp = "";
        // Text shorter than six characters receives only as many key characters as it has
        // characters.
        for (int i = 0; i < mTime.length(); i++) {
            String ch = mTime.substring(i, i + 1);
            timetmp += ch;
            if (i < random_key.length()) {
                ch = random_key.substring(i, i + 1);
                timetmp += ch;
            }

        }
        mTime = Base64.encodeToString(timetmp.getBytes(), Base64.NO_WRAP);
        timetmp = "";
        for (int i = 0; i < mTime.length(); i++) {
            String ch = mTime.substring(i, i + 1);
            timetmp += ch;
            if (i < random_key.length()) {
                ch = random_key.substring(i, i + 1);
                timetmp += ch;
            }
        }
        return timetmp;
    }

    public static void updateDeltaT(String serverTime) {
        // With a device clock of 1000 seconds and a decoded server time of 990, deltaT becomes 10.
        // If decoding fails and gives 0, deltaT becomes the whole device time.
        deltaT = (System.currentTimeMillis() / 1000) - MainApp.decTi(serverTime);
    }

    public static String getTime() {
        // Continuing the example, a device clock of 1005 gives 995, the estimated server time in
        // seconds, which is then encoded with enTi.
        return enTi(String.valueOf(System.currentTimeMillis() / 1000 - deltaT));
    }

    /**
     * Serializes the map to JSON with Gson and stores it under PREF_USER_INFO, replacing any
     * previous value.
     */
    public static void saveUserInfo(Map<String, String> userInfo) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        Gson gson = new Gson();
        String userInfoStr = gson.toJson(userInfo);
        pref.edit().putString(PREF_USER_INFO, userInfoStr).apply();
    }

    public static void deleteUserInfo() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        // commit writes synchronously, so the entry is gone from storage when this returns.
        pref.edit().remove(PREF_USER_INFO).commit();
    }

    public static void updateAutoStart(boolean isAutoStart) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        // The key exists only while auto start is enabled; disabling removes it instead of storing
        // false.
        if (isAutoStart) {
            pref.edit().putBoolean(PREF_AUTO_START, isAutoStart).apply();
        } else {
            pref.edit().remove(PREF_AUTO_START).apply();
        }
    }

    public static void updateSetWallpaper(boolean isSetWallpaper) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        if (isSetWallpaper) {
            pref.edit().putBoolean(PREF_SET_WALLPAPER, isSetWallpaper).apply();
        } else {
            pref.edit().remove(PREF_SET_WALLPAPER).apply();
        }
    }


    /**
     * Supported UI languages. localeValue builds the Locale and is the value stored in
     * preferences, while apiValue is a separate code, which differs from it for Vietnamese.
     */
    public enum LANGUAGE {
        VIETNAMESE("vi", "vn", "Tiếng Việt", "EE, HH:mm"),
        ENGLISH("en", "en", "English", "HH:mm, EE");

        private String localeValue;
        private String apiValue;
        private String title;
        private String dateTimeFormat;

        LANGUAGE(String localeValue, String apiValue, String title, String dateTimeFormat) {
            this.localeValue = localeValue;
            this.apiValue = apiValue;
            this.title = title;
            this.dateTimeFormat = dateTimeFormat;
        }

        public String getLocaleValue() {
            return localeValue;
        }

        public String getApiValue() {
            return apiValue;
        }

        public String getTitle() {
            return title;
        }

        public String getDateTimeFormat() {
            return dateTimeFormat;
        }

        public static LANGUAGE getDefault() {
            return VIETNAMESE;
        }

        /**
         * Returns null for a null or unrecognized value; changeLanguage relies on this to fall
         * back to other choices.
         */
        public static LANGUAGE getLangFromLocaleString(String localeValue) {
            for (LANGUAGE language : LANGUAGE.values()) {
                if (language.getLocaleValue().equals(localeValue)) {
                    return language;
                }
            }
            return null;
        }
    }

    /**
     * Mutable language state shared by the static helpers through languageData; currentLang starts
     * as Vietnamese.
     */
    private class LanguageData {
        public LANGUAGE currentLang = LANGUAGE.getDefault();
        public Locale currentLocale = null;
    }

    public boolean isResumeFromPlayer() {
        return isResumeFromPlayer;
    }

    public void setResumeFromPlayer(boolean resumeFromPlayer) {
        isResumeFromPlayer = resumeFromPlayer;
    }


    public String getTypeQuality() {
        return TYPE_QUALITY;
    }

    /**
     * Updates the in-memory value immediately and persists it for the next loadConfig.
     */
    public static void saveConfigStream(String configStream) {
        MainApp.TYPE_QUALITY = configStream;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        pref.edit().putString(PREF_CONFIG_QUALITY, configStream).apply();
    }


    /**
     * Runs from onCreate and sets TYPE_QUALITY to the stored value, or to "hls" when none is
     * saved.
     */
    private void loadConfig() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getAppInstance());
        MainApp.TYPE_QUALITY = pref.getString(PREF_CONFIG_QUALITY, "hls");
        pref.getBoolean(PREF_SET_LAUNCHER, false);
        URL.setLauncher(false);
    }

    /**
     * As with the other flags, false removes the key instead of storing false.
     */
    public static void saveIsLauncher(boolean isLauncher) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appInstance);
        if (isLauncher) {
            pref.edit().putBoolean(PREF_SET_LAUNCHER, isLauncher).apply();
        } else {
            pref.edit().remove(PREF_SET_LAUNCHER).apply();
        }
    }
}
