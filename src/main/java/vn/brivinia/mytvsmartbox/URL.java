package vn.brivinia.mytvsmartbox;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.model.UserInfoResponse;

public class URL {
    /**
     * HH is the 24-hour field, so afternoon hours are 13 to 23 and there is no AM/PM marker.
     */
    public static final String SERVER_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Held only in memory, so it is false again after every process start until setLauncher is
     * called.
     */
    private static boolean bLauncher = false;

    /**
     * Placeholder until assigned. "id_test" has no entry in hm, so it would be sent as stb_id
     * unchanged.
     */
    public static String androidId = "id_test";
    /**
     * Defaults to OTT, so the public hosts are used until something sets the type to IPTV.
     */
    public static int networkType = URL.NETWORK_TYPE_OTT;
    public static final int NETWORK_TYPE_IPTV = 1;
    public static final int NETWORK_TYPE_OTT = 2;
    /**
     * Day comes before month here, the reverse of the order in SERVER_DATETIME_FORMAT.
     */
    public static final String SERVER_DATE_FORMAT = "dd-MM-yyyy";

    /**
     * Only the exact IPTV value counts. networkType 2 and any unexpected value select the OTT
     * hosts.
     */
    public static boolean isNetworkIPTV() {
        return networkType == NETWORK_TYPE_IPTV;
    }


    public static final String MEMBER_ID = "1";
    /**
     * Non-final, so it can be repointed at runtime. getUrlBase reads it on every call.
     */
    public static String URL_BASE= "http://api.smartbox.example";


    public static final String URL_MYTV_IP = "http://aaastb.iptv.example";
    public static final String URL_OTT_BASE = "http://ott.iptv.example";
    public static String URL_BASE_VINPEARL = "http://172.16.50.140/resort";
    public static final String URL_OTT_VINPEARL = "http://resort.iptv.example";

    public static final String URL_CLIP_THUMB_INTERNAL = "http://172.16.50.132";
    public static final String URL_CLIP_THUMB_OTT = "http://tb.iptv.example";

    /**
     * Unlike the getters below, this ignores networkType and returns URL_BASE as last assigned.
     */
    public static String getUrlBase() {
        return  URL_BASE;
    }
    public static String getUrlBaseVinpearl() {
        // IPTV uses the internal base and everything else uses the public OTT host.
        // URL_BASE_VINPEARL is non-final, so reassigning it changes only the IPTV branch.
        return isNetworkIPTV()?URL_BASE_VINPEARL:URL_OTT_VINPEARL;
    }

    public static String getUrlClipThumb() {
        // Same switch as above. Only the exact IPTV value picks the internal thumbnail host.
        return isNetworkIPTV()?URL_CLIP_THUMB_INTERNAL:URL_CLIP_THUMB_OTT;
    }

    //Common
    public static final String URL_USER_REGISTER = "/register";
    public static final String URL_USER_OTP = "/otp";
    public static final String URL_AREA_LIST = "/area-list";
    public static final String URL_AUTHENTICATE = "/authen";
    public static final String URL_SIMPLE_AUTHEN = "/simple-authen";
    public static final String URL_PRODUCT_INFO = "/product/info";
    //Channel
    public static final String URL_PACKAGE_REGISTER = "/package/register";
    public static final String URL_PACKAGE_CANCEL = "/package/cancel";
    public static final String URL_PACKAGE_OTP_REGISTER = "/package/pp-register";
    public static final String URL_PACKAGE_OTP_CANCEL = "/package/pp-cancel";
    public static final String URL_CHANNEL_LIST = "/channel/list";
    public static final String URL_CHANNEL_PLAY = "/channel/play";
    public static final String URL_CHANNEL_GET_URL = "/api/v5/channel/mobile/channel_url_demo.php";
    //Entertainment
    public static final String URL_ENTERTAINMENT_LIST = "/content/list";
    public static final String URL_ENTERTAINMENT_PLAY = "/content/play";
    //Kid clip
    public static final String URL_KID_CLIP_LIST = "kid/list";
    public static final String URL_KID_DETAIL = "";

    //Clip
    public static final String URL_CLIP_CATEGORY = "/muzic/category";
    /**
     * Same path as URL_CLIP_LIST, so both constants reach the same endpoint.
     */
    public static final String URL_CLIP_BY_CATE= "/muzic/clip";
    public static final String URL_CLIP_LIST = "/muzic/clip";
    public static final String URL_CLIP_URL = "/muzic/play-clip";
    public static final String URL_CLIP_SEARCH = "/muzic/search-clip";
    //Movie
    public static final String URL_MOVIE_CATEGORY = "/movie/category";
    public static final String URL_MOVIE_PARTITION_LIST = "/movie/list-series";
    public static final String URL_MOVIE_LIST = "/movie/list";
    public static final String URL_MOVIE_URL = "/movie/play";
    public static final String URL_MOVIE_SEARCH = "/movie/search";
    public static final String URL_MOVIE_CHECK_SERVICE = "/movie/check-service";
    public static final String URL_RELATED_MOVIE= "/movie/related";

    //TIme Shift
    public static final String URL_TIMESHIFT_DETAIL = "/channel/tstv";

    //TV on Demand
    public static final String URL_TVOD_BY_CHANNEL = "/channel/tvod-by-channel";
    public static final String URL_TVOD_DETAIL_URL = "/channel/tvod-play";
    public static final String URL_TVOD_CURRENT_LIST = "/channel/tvod";

    public static final String TYPE_ID_HBO = "21";
    public static final String TYPE_ID_FAFIM = "22";
    public static final String DEVICE_TYPE = "1";

    public static final String USER_NAME = "demo_b2b";
    public static final String AREA_CODE_IN = "HCM";
    public static final String MEMBER_ID_IN = "1";
    public static final String MOVIE_TYPE_IN = "single";
    /**
     * Must agree with USERTEAM_SERVICE_ID_IN: "20,2,35" splits on commas into three ids, matching
     * "3".
     */
    public static final String TOTAL_USERTEAM_SERVICE_IN = "3";
    public static final String MANUFACTURER_ID_IN = "maker12";
    public static final String DEVICE_ID_IN = "165866";
    public static final String TID_IN = "user2013";
    public static final String USERTEAM_SERVICE_ID_IN = "20,2,35";

    
    public static String getAndroidId() {
        return androidId;
    }

    public static boolean isLauncher() {
        return bLauncher;
    }

    public static void setLauncher(boolean mode) {
        bLauncher = mode;
    }

    /**
     * Fills params with the fields every request needs. Later puts win over earlier ones for the
     * same key, so "lang" and "stb_id", written last, override any response field serialized under
     * those names. Entries already in params are overwritten by any matching key.
     */
    public static void addRequireParams(Map<String, String> params) {
       if (isNetworkIPTV()){
       }else {
       }

        UserInfo userInfo = UserInfo.getInstance();
        UserInfoResponse res = userInfo.getResponse();
        // Copy every serialized field of the user response into the request params
        Field fields[] = UserInfoResponse.class.getDeclaredFields();
        for (Field field : fields) {
            // Needed when a response field is private. Without it field.get throws
            // IllegalAccessException, which the catch below swallows, silently dropping that
            // field.
            field.setAccessible(true);
            Annotation[] annotations = field.getAnnotations();
            for (Annotation annotation : annotations) {
                try {
                    // Any annotation that is not SerializedName throws ClassCastException here and
                    // is skipped by the catch. Only fields carrying SerializedName become params,
                    // keyed by the annotation's value rather than the Java field name.
                    String key = ((SerializedName) annotation).value();
                    // Non-String fields fail this cast and are skipped. If the response is null,
                    // reading an instance field throws, every field is skipped, and only lang and
                    // stb_id are added. A String field holding null is still put, as a null value.
                    String value =  (String) field.get(res);
                    params.put(key,value);
                } catch (Exception ignored) {
                }
            }

        }
        // The language is read on every call, so a language change applies to the next request
        // built.
        params.put("lang",MainApp.getCurrentLanguage().getLocaleValue());
        String android_id = URL.getAndroidId();
        // A known Android id is replaced by its mapped stb id. Any id not in the table, including
        // the default "id_test", is sent unchanged. containsKey returns false for a null id, so a
        // null id falls through to the emptiness check.
        if(hm.containsKey(android_id)){
            android_id = hm.get(android_id).toString();
        }
        // A null or empty id leaves stb_id out of the request rather than sending a blank value.
        if(!TextUtils.isEmpty(android_id)){
            params.put("stb_id",android_id);
        }
    }

    /**
     * Static initializers run in textual order, so this table is built after the fields above it
     * and is ready before any call to addRequireParams from outside the class. It is public and
     * mutable, so entries added or removed elsewhere change the stb_id that is sent.
     */
    public static HashMap<String, String> hm = changeStbId();

    /**
     * Lookup from Android id to stb id, used by addRequireParams. Values run in sequence from the
     * one ending 001 to the one ending 285, in insertion order. A repeated key would silently
     * replace the earlier entry.
     */
    private static HashMap<String, String> changeStbId() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Android977168", "ZWMYTV090123001");
        map.put("Android977169", "ZWMYTV090123002");
        map.put("Android977166", "ZWMYTV090123003");
        map.put("Android977167", "ZWMYTV090123004");
        map.put("Android97716E", "ZWMYTV090123005");
        map.put("Android977165", "ZWMYTV090123006");
        map.put("Android97716C", "ZWMYTV090123007");
        map.put("Android97716D", "ZWMYTV090123008");
        map.put("Android97716A", "ZWMYTV090123009");
        map.put("Android97716B", "ZWMYTV090123010");
        map.put("Android977172", "ZWMYTV090123011");
        map.put("Android977173", "ZWMYTV090123012");
        map.put("Android97716F", "ZWMYTV090123013");
        map.put("Android977171", "ZWMYTV090123014");
        map.put("Android977178", "ZWMYTV090123015");
        map.put("Android977170", "ZWMYTV090123016");
        map.put("Android977177", "ZWMYTV090123017");
        map.put("Android977175", "ZWMYTV090123018");
        map.put("Android977176", "ZWMYTV090123019");
        map.put("Android977174", "ZWMYTV090123020");
        map.put("Android9773BB", "ZWMYTV090123021");
        map.put("Android9773BC", "ZWMYTV090123022");
        map.put("Android9773B6", "ZWMYTV090123023");
        map.put("Android9773B7", "ZWMYTV090123024");
        map.put("Android9773B4", "ZWMYTV090123025");
        map.put("Android9773B9", "ZWMYTV090123026");
        map.put("Android9773B5", "ZWMYTV090123027");
        map.put("Android9773AD", "ZWMYTV090123028");
        map.put("Android9773AB", "ZWMYTV090123029");
        map.put("Android9773AA", "ZWMYTV090123030");
        map.put("Android9773BA", "ZWMYTV090123031");
        map.put("Android9773AE", "ZWMYTV090123032");
        map.put("Android9773AC", "ZWMYTV090123033");
        map.put("Android9773A9", "ZWMYTV090123034");
        map.put("Android9773AF", "ZWMYTV090123035");
        map.put("Android9773B3", "ZWMYTV090123036");
        map.put("Android9773B8", "ZWMYTV090123037");
        map.put("Android9773B2", "ZWMYTV090123038");
        map.put("Android9773B1", "ZWMYTV090123039");
        map.put("Android9773B0", "ZWMYTV090123040");
        map.put("Android9776FB", "ZWMYTV090123041");
        map.put("Android9776F1", "ZWMYTV090123042");
        map.put("Android9776F6", "ZWMYTV090123043");
        map.put("Android977704", "ZWMYTV090123044");
        map.put("Android9776FE", "ZWMYTV090123045");
        map.put("Android9776FA", "ZWMYTV090123046");
        map.put("Android9776F9", "ZWMYTV090123047");
        map.put("Android9776F5", "ZWMYTV090123048");
        map.put("Android9776FF", "ZWMYTV090123049");
        map.put("Android9776FD", "ZWMYTV090123050");
        map.put("Android9776FC", "ZWMYTV090123051");
        map.put("Android977700", "ZWMYTV090123052");
        map.put("Android977701", "ZWMYTV090123053");
        map.put("Android977702", "ZWMYTV090123054");
        map.put("Android977703", "ZWMYTV090123055");
        map.put("Android9776F4", "ZWMYTV090123056");
        map.put("Android9776F7", "ZWMYTV090123057");
        map.put("Android9776F8", "ZWMYTV090123058");
        map.put("Android9776F2", "ZWMYTV090123059");
        map.put("Android9776F3", "ZWMYTV090123060");
        map.put("Android97745D", "ZWMYTV090123061");
        map.put("Android977462", "ZWMYTV090123062");
        map.put("Android97745F", "ZWMYTV090123063");
        map.put("Android977460", "ZWMYTV090123064");
        map.put("Android977463", "ZWMYTV090123065");
        map.put("Android97745E", "ZWMYTV090123066");
        map.put("Android977461", "ZWMYTV090123067");
        map.put("Android977464", "ZWMYTV090123068");
        map.put("Android977465", "ZWMYTV090123069");
        map.put("Android977466", "ZWMYTV090123070");
        map.put("Android977467", "ZWMYTV090123071");
        map.put("Android977468", "ZWMYTV090123072");
        map.put("Android977469", "ZWMYTV090123073");
        map.put("Android97746C", "ZWMYTV090123074");
        map.put("Android97746D", "ZWMYTV090123075");
        map.put("Android97746A", "ZWMYTV090123076");
        map.put("Android97746E", "ZWMYTV090123077");
        map.put("Android97746B", "ZWMYTV090123078");
        map.put("Android97746F", "ZWMYTV090123079");
        map.put("Android977470", "ZWMYTV090123080");
        map.put("Android97786C", "ZWMYTV090123081");
        map.put("Android97786B", "ZWMYTV090123082");
        map.put("Android977867", "ZWMYTV090123083");
        map.put("Android97786A", "ZWMYTV090123084");
        map.put("Android977866", "ZWMYTV090123085");
        map.put("Android977869", "ZWMYTV090123086");
        map.put("Android977868", "ZWMYTV090123087");
        map.put("Android977865", "ZWMYTV090123088");
        map.put("Android977864", "ZWMYTV090123089");
        map.put("Android977862", "ZWMYTV090123090");
        map.put("Android977863", "ZWMYTV090123091");
        map.put("Android97785D", "ZWMYTV090123092");
        map.put("Android97785C", "ZWMYTV090123093");
        map.put("Android977861", "ZWMYTV090123094");
        map.put("Android977860", "ZWMYTV090123095");
        map.put("Android97785F", "ZWMYTV090123096");
        map.put("Android97785B", "ZWMYTV090123097");
        map.put("Android97785E", "ZWMYTV090123098");
        map.put("Android97785A", "ZWMYTV090123099");
        map.put("Android977859", "ZWMYTV090123100");
        map.put("Android977650", "ZWMYTV090123101");
        map.put("Android977646", "ZWMYTV090123102");
        map.put("Android97764F", "ZWMYTV090123103");
        map.put("Android97764E", "ZWMYTV090123104");
        map.put("Android97764C", "ZWMYTV090123105");
        map.put("Android97764D", "ZWMYTV090123106");
        map.put("Android977647", "ZWMYTV090123107");
        map.put("Android97764B", "ZWMYTV090123108");
        map.put("Android97764A", "ZWMYTV090123109");
        map.put("Android977649", "ZWMYTV090123110");
        map.put("Android977648", "ZWMYTV090123111");
        map.put("Android977642", "ZWMYTV090123112");
        map.put("Android977641", "ZWMYTV090123113");
        map.put("Android977640", "ZWMYTV090123114");
        map.put("Android97763E", "ZWMYTV090123115");
        map.put("Android97763F", "ZWMYTV090123116");
        map.put("Android97763D", "ZWMYTV090123117");
        map.put("Android977643", "ZWMYTV090123118");
        map.put("Android977644", "ZWMYTV090123119");
        map.put("Android977645", "ZWMYTV090123120");
        map.put("Android977318", "ZWMYTV090123121");
        map.put("Android977313", "ZWMYTV090123122");
        map.put("Android977314", "ZWMYTV090123123");
        map.put("Android97730F", "ZWMYTV090123124");
        map.put("Android97731A", "ZWMYTV090123125");
        map.put("Android977319", "ZWMYTV090123126");
        map.put("Android97731C", "ZWMYTV090123127");
        map.put("Android97730E", "ZWMYTV090123128");
        map.put("Android977317", "ZWMYTV090123129");
        map.put("Android977316", "ZWMYTV090123130");
        map.put("Android977312", "ZWMYTV090123131");
        map.put("Android97730C", "ZWMYTV090123132");
        map.put("Android977310", "ZWMYTV090123133");
        map.put("Android977311", "ZWMYTV090123134");
        map.put("Android97730D", "ZWMYTV090123135");
        map.put("Android97731B", "ZWMYTV090123136");
        map.put("Android977309", "ZWMYTV090123137");
        map.put("Android97730B", "ZWMYTV090123138");
        map.put("Android977315", "ZWMYTV090123139");
        map.put("Android97730A", "ZWMYTV090123140");
        map.put("Android9775ED", "ZWMYTV090123141");
        map.put("Android9775F3", "ZWMYTV090123142");
        map.put("Android9775EE", "ZWMYTV090123143");
        map.put("Android9775F7", "ZWMYTV090123144");
        map.put("Android9775EF", "ZWMYTV090123145");
        map.put("Android9775F4", "ZWMYTV090123146");
        map.put("Android9775F5", "ZWMYTV090123147");
        map.put("Android9775FB", "ZWMYTV090123148");
        map.put("Android9775F6", "ZWMYTV090123149");
        map.put("Android9775FA", "ZWMYTV090123150");
        map.put("Android9775FE", "ZWMYTV090123151");
        map.put("Android9775FF", "ZWMYTV090123152");
        map.put("Android977600", "ZWMYTV090123153");
        map.put("Android9775F1", "ZWMYTV090123154");
        map.put("Android9775F0", "ZWMYTV090123155");
        map.put("Android9775F2", "ZWMYTV090123156");
        map.put("Android9775F8", "ZWMYTV090123157");
        map.put("Android9775F9", "ZWMYTV090123158");
        map.put("Android9775FC", "ZWMYTV090123159");
        map.put("Android9775FD", "ZWMYTV090123160");
        map.put("Android9777F4", "ZWMYTV090123161");
        map.put("Android9777F0", "ZWMYTV090123162");
        map.put("Android9777F1", "ZWMYTV090123163");
        map.put("Android9777F2", "ZWMYTV090123164");
        map.put("Android9777F3", "ZWMYTV090123165");
        map.put("Android9777E5", "ZWMYTV090123166");
        map.put("Android9777EB", "ZWMYTV090123167");
        map.put("Android9777EF", "ZWMYTV090123168");
        map.put("Android9777EC", "ZWMYTV090123169");
        map.put("Android9777ED", "ZWMYTV090123170");
        map.put("Android9777E6", "ZWMYTV090123171");
        map.put("Android9777EE", "ZWMYTV090123172");
        map.put("Android9777E1", "ZWMYTV090123173");
        map.put("Android9777E7", "ZWMYTV090123174");
        map.put("Android9777EA", "ZWMYTV090123175");
        map.put("Android9777E9", "ZWMYTV090123176");
        map.put("Android9777E8", "ZWMYTV090123177");
        map.put("Android9777E2", "ZWMYTV090123178");
        map.put("Android9777E3", "ZWMYTV090123179");
        map.put("Android9777E4", "ZWMYTV090123180");
        map.put("Android977847", "ZWMYTV090123181");
        map.put("Android977845", "ZWMYTV090123182");
        map.put("Android977846", "ZWMYTV090123183");
        map.put("Android977848", "ZWMYTV090123184");
        map.put("Android977849", "ZWMYTV090123185");
        map.put("Android977853", "ZWMYTV090123186");
        map.put("Android97784C", "ZWMYTV090123187");
        map.put("Android97784B", "ZWMYTV090123188");
        map.put("Android97784A", "ZWMYTV090123189");
        map.put("Android977852", "ZWMYTV090123190");
        map.put("Android977851", "ZWMYTV090123191");
        map.put("Android977858", "ZWMYTV090123192");
        map.put("Android97784D", "ZWMYTV090123193");
        map.put("Android97784E", "ZWMYTV090123194");
        map.put("Android977857", "ZWMYTV090123195");
        map.put("Android97784F", "ZWMYTV090123196");
        map.put("Android977850", "ZWMYTV090123197");
        map.put("Android977854", "ZWMYTV090123198");
        map.put("Android977856", "ZWMYTV090123199");
        map.put("Android977855", "ZWMYTV090123200");
        map.put("Android97735B", "ZWMYTV090123201");
        map.put("Android97735C", "ZWMYTV090123202");
        map.put("Android97736C", "ZWMYTV090123203");
        map.put("Android97735D", "ZWMYTV090123204");
        map.put("Android97735A", "ZWMYTV090123205");
        map.put("Android977360", "ZWMYTV090123206");
        map.put("Android977361", "ZWMYTV090123207");
        map.put("Android97735F", "ZWMYTV090123208");
        map.put("Android97735E", "ZWMYTV090123209");
        map.put("Android977366", "ZWMYTV090123210");
        map.put("Android977364", "ZWMYTV090123211");
        map.put("Android977363", "ZWMYTV090123212");
        map.put("Android97736B", "ZWMYTV090123213");
        map.put("Android977368", "ZWMYTV090123214");
        map.put("Android97736A", "ZWMYTV090123215");
        map.put("Android977369", "ZWMYTV090123216");
        map.put("Android977365", "ZWMYTV090123217");
        map.put("Android977367", "ZWMYTV090123218");
        map.put("Android977362", "ZWMYTV090123219");
        map.put("Android977359", "ZWMYTV090123220");
        map.put("Android97723C", "ZWMYTV090123221");
        map.put("Android977232", "ZWMYTV090123222");
        map.put("Android977237", "ZWMYTV090123223");
        map.put("Android97723D", "ZWMYTV090123224");
        map.put("Android97723E", "ZWMYTV090123225");
        map.put("Android97723F", "ZWMYTV090123226");
        map.put("Android977240", "ZWMYTV090123227");
        map.put("Android977238", "ZWMYTV090123228");
        map.put("Android97722E", "ZWMYTV090123229");
        map.put("Android977233", "ZWMYTV090123230");
        map.put("Android97722D", "ZWMYTV090123231");
        map.put("Android977230", "ZWMYTV090123232");
        map.put("Android97722F", "ZWMYTV090123233");
        map.put("Android977231", "ZWMYTV090123234");
        map.put("Android97723B", "ZWMYTV090123235");
        map.put("Android97723A", "ZWMYTV090123236");
        map.put("Android977234", "ZWMYTV090123237");
        map.put("Android977239", "ZWMYTV090123238");
        map.put("Android977235", "ZWMYTV090123239");
        map.put("Android977236", "ZWMYTV090123240");
        map.put("Android9772A5", "ZWMYTV090123241");
        map.put("Android9772A6", "ZWMYTV090123242");
        map.put("Android9772A7", "ZWMYTV090123243");
        map.put("Android9772A8", "ZWMYTV090123244");
        map.put("Android9772A9", "ZWMYTV090123245");
        map.put("Android9772AA", "ZWMYTV090123246");
        map.put("Android9772AB", "ZWMYTV090123247");
        map.put("Android9772AC", "ZWMYTV090123248");
        map.put("Android9772AD", "ZWMYTV090123249");
        map.put("Android9772AE", "ZWMYTV090123250");
        map.put("Android9772AF", "ZWMYTV090123251");
        map.put("Android9772B4", "ZWMYTV090123252");
        map.put("Android9772B0", "ZWMYTV090123253");
        map.put("Android9772B1", "ZWMYTV090123254");
        map.put("Android9772B5", "ZWMYTV090123255");
        map.put("Android9772B2", "ZWMYTV090123256");
        map.put("Android9772B3", "ZWMYTV090123257");
        map.put("Android9772B6", "ZWMYTV090123258");
        map.put("Android9772B7", "ZWMYTV090123259");
        map.put("Android9772B8", "ZWMYTV090123260");
        map.put("Android977570", "ZWMYTV090123261");
        map.put("Android977573", "ZWMYTV090123262");
        map.put("Android97756F", "ZWMYTV090123263");
        map.put("Android97756E", "ZWMYTV090123264");
        map.put("Android977574", "ZWMYTV090123265");
        map.put("Android977571", "ZWMYTV090123266");
        map.put("Android97756B", "ZWMYTV090123267");
        map.put("Android977572", "ZWMYTV090123268");
        map.put("Android97756A", "ZWMYTV090123269");
        map.put("Android977566", "ZWMYTV090123270");
        map.put("Android977569", "ZWMYTV090123271");
        map.put("Android97756C", "ZWMYTV090123272");
        map.put("Android977564", "ZWMYTV090123273");
        map.put("Android977565", "ZWMYTV090123274");
        map.put("Android977561", "ZWMYTV090123275");
        map.put("Android97756D", "ZWMYTV090123276");
        map.put("Android977567", "ZWMYTV090123277");
        map.put("Android977568", "ZWMYTV090123278");
        map.put("Android977563", "ZWMYTV090123279");
        map.put("Android977562", "ZWMYTV090123280");
        map.put("Android97783E", "ZWMYTV090123281");
        map.put("Android97783F", "ZWMYTV090123282");
        map.put("Android977840", "ZWMYTV090123283");
        map.put("Android97783D", "ZWMYTV090123284");
        map.put("Android977841", "ZWMYTV090123285");

        return map;
    }

}
