/*
 * Gives static access to the app's private user-details SharedPreferences file: phone, id, login
 * flag, location, permissions, selected farm, sync times, video links and a video click count. It
 * also holds four static icon maps, built by initIconMaps from resource strings, that map work,
 * expense, weather and crop names to drawable ids; they stay null until that call. Every read and
 * write goes through getSharedPreferences. Every setter uses apply, so a new value can be read at
 * once while the disk write happens later. Every getter returns a fixed default when its key was
 * never written.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltalio.krishidiary.R;

import common.util.AppUtils;
import util.locale.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

public class UserPrefs {
    private static final String PREFS_NAME = "com.caltalio.krishidiary.USER_DETAILS";
    /**
     * There is one long per entity and direction: farm and expense, each with a push time and a
     * pull time.
     */
    public static final String KEY_EXPENSE_PUSH_SYNC_TIME = "key_expense_push_sync_time";
    public static final String KEY_FARM_PUSH_SYNC_TIME = "key_farm_push_sync_time";
    public static final String KEY_EXPENSE_PULL_SYNC_TIME = "key_expense_pull_sync_time";
    public static final String KEY_FARM_PULL_SYNC_TIME = "key_farm_pull_sync_time";
    public static final String KEY_USER_PHONE = "key_user_phone";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_LOGGED_IN = "key_user_logged_in";
    public static final String KEY_USER_LOCATION = "key_user_location";
    public static final String KEY_PERMISSIONS = "key_permissions";
    /**
     * A video link key is this prefix followed by an index, for example "key_video_link:3".
     */
    private static final String KEY_VIDEO_LINK = "key_video_link:";
    private static final String KEY_SELECTED_FARM_ID = "key_selected_farm_id";
    private static final String KEY_VIDEO_CLICK_COUNT = "key_video_click_count";

    /**
     * These maps are keyed by the context-language text of the key_* string resources, so a lookup
     * only matches text equal to those strings. They are null until initIconMaps runs, and each
     * later call replaces them wholesale.
     */
    public static Map<String, Integer> workIcons;
    public static Map<String, Integer> expenseIcons;
    public static Map<String, Integer> weatherIcons;
    /**
     * Keyed by crop names from the crops_list array read under the English configuration, not the
     * context's language.
     */
    public static Map<String, Integer> cropIcons;

    /**
     * Reads the stored count (0 if absent), adds one and writes the result back with apply.
     */
    public static void incrementVideoClickCount(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        int videoClickCount = prefs.getInt(KEY_VIDEO_CLICK_COUNT, 0);
        videoClickCount++;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_VIDEO_CLICK_COUNT, videoClickCount);
        editor.apply();
    }

    public static String getVideoLink(Context context, int indexOfVideo) {
        boolean isMarathi = LocaleHelper.getLanguage(context).equals("mr");
        // Links for languages other than Marathi are stored two entries further on
        if (!isMarathi) {
            indexOfVideo += 2;
        }
        // Example for index 0: a non-Marathi locale reads key "key_video_link:2" with default
        // videoLinks[2], while Marathi reads "key_video_link:0" with default videoLinks[0].
        String key = KEY_VIDEO_LINK + indexOfVideo;
        // The shifted index must lie within DefaultVideoLinks.videoLinks; otherwise this throws
        // ArrayIndexOutOfBoundsException, even when a link is stored under the key.
        String defaultLink = DefaultVideoLinks.videoLinks[indexOfVideo];
        SharedPreferences prefs = getSharedPreferences(context);
        // A stored link takes precedence over the default.
        return prefs.getString(key, defaultLink);
    }

    public static String getUserPhone(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Returns an empty string when no phone was stored.
        return prefs.getString(KEY_USER_PHONE, "");
    }

    public static long getUserId(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Returns -1 when no id was stored, as is the case after BackupResultListener clears the
        // file.
        return prefs.getLong(KEY_USER_ID, -1);
    }

    public static String getUserLocation(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Falls back to a fixed comma-separated pair of numbers when no location was stored.
        return prefs.getString(KEY_USER_LOCATION, "18.439529,74.1101813");
    }

    public static boolean isUserLoggedIn(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Stays false until something stores true, and is false again once the file is cleared.
        return prefs.getBoolean(KEY_USER_LOGGED_IN, false);
    }

    /**
     * Rebuilds all four maps from the given context. Work, expense and weather keys follow that
     * context's language, so calling this again after a language change rekeys them.
     */
    public static void initIconMaps(Context context) {
        // Each call makes a fresh map, so code still holding the old map keeps its old contents.
        workIcons = new HashMap<>();
        // The same key text can appear in several maps with different icons; for example,
        // key_spraying maps to ic_work_spraying here and to ic_expense_spraying in expenseIcons.
        workIcons.put(context.getString(R.string.key_harvesting), R.drawable.ic_work_harvest);
        workIcons.put(context.getString(R.string.key_spraying), R.drawable.ic_work_spraying);
        workIcons.put(context.getString(R.string.key_tractor_work), R.drawable.ic_work_tractor);
        workIcons.put(context.getString(R.string.key_watering), R.drawable.ic_work_watering);
        workIcons.put(context.getString(R.string.key_seeding), R.drawable.ic_work_seeding);


        expenseIcons = new HashMap<>();
        expenseIcons.put(context.getString(R.string.key_spraying), R.drawable.ic_expense_spraying);
        expenseIcons.put(context.getString(R.string.key_fertilizing), R.drawable.ic_expense_fertilizer);
        expenseIcons.put(context.getString(R.string.key_seeding), R.drawable.ic_expense_seeding);
        expenseIcons.put(context.getString(R.string.key_harvesting), R.drawable.ic_expense_harvesting);
        expenseIcons.put(context.getString(R.string.key_watering), R.drawable.ic_expense_watering);
        expenseIcons.put(context.getString(R.string.key_labour), R.drawable.ic_expense_labor);
        // Tractor work and machine work share one icon, the same drawable that workIcons uses for
        // tractor work.
        expenseIcons.put(context.getString(R.string.key_tractor_work), R.drawable.ic_work_tractor);
        expenseIcons.put(context.getString(R.string.key_machine_work), R.drawable.ic_work_tractor);
        expenseIcons.put(context.getString(R.string.key_electricity), R.drawable.ic_expense_electricity);
        expenseIcons.put(context.getString(R.string.key_others), R.drawable.ic_expense_others);
        expenseIcons.put(context.getString(R.string.key_sale), R.drawable.ic_sale);

        // WeatherForecastListener and WeatherTempListener look up the "weather" strings of API
        // responses in this map; drizzle and snow reuse the rain icon.
        weatherIcons = new HashMap<>();
        weatherIcons.put(context.getString(R.string.key_clear), R.drawable.ic_weather_sun);
        weatherIcons.put(context.getString(R.string.key_clouds), R.drawable.ic_weather_cloudy);
        weatherIcons.put(context.getString(R.string.key_rain), R.drawable.ic_weather_rain);
        weatherIcons.put(context.getString(R.string.key_drizzle), R.drawable.ic_weather_rain);
        weatherIcons.put(context.getString(R.string.key_thunderstorm), R.drawable.ic_weather_storm);
        weatherIcons.put(context.getString(R.string.key_snow), R.drawable.ic_weather_rain);


        String[] cropsList;
        // Crop names come from a context reconfigured by getEnglishConfiguration, so keys follow that
        // configuration rather than the caller's.
        Context localizedContext = context.createConfigurationContext(
                AppUtils.getEnglishConfiguration(context));
        // crops_list must hold at least 86 entries: indexes 0 to 85 are read below, and a shorter
        // array throws ArrayIndexOutOfBoundsException.
        cropsList = localizedContext.getResources().getStringArray(R.array.crops_list);

        // Icons are tied to positions, not names, so reordering crops_list gives icons to other
        // crops. Positions 43, 47, 48, 50, 51, 72 and 85 share ic_crop_wheat_default, and if two
        // positions hold the same name, only the later put survives.
        cropIcons = new HashMap<>();

        cropIcons.put(cropsList[0], R.drawable.ic_crop_sugarcane);
        cropIcons.put(cropsList[1], R.drawable.ic_crop_onion);
        cropIcons.put(cropsList[2], R.drawable.ic_crop_tomato);
        cropIcons.put(cropsList[3], R.drawable.ic_crop_wheat);
        cropIcons.put(cropsList[4], R.drawable.ic_crop_bajra);
        cropIcons.put(cropsList[5], R.drawable.ic_crop_cotton);
        cropIcons.put(cropsList[6], R.drawable.ic_crop_soyabean);
        cropIcons.put(cropsList[7], R.drawable.ic_crop_maize);
        cropIcons.put(cropsList[8], R.drawable.ic_crop_pomegranate);
        cropIcons.put(cropsList[9], R.drawable.ic_crop_grapes);
        cropIcons.put(cropsList[10], R.drawable.ic_crop_ginger);
        cropIcons.put(cropsList[11], R.drawable.ic_crop_watermelon);
        cropIcons.put(cropsList[12], R.drawable.ic_crop_rice);
        cropIcons.put(cropsList[13], R.drawable.ic_crop_cucumber);
        cropIcons.put(cropsList[14], R.drawable.ic_crop_groundnut);
        cropIcons.put(cropsList[15], R.drawable.ic_crop_red_chilli);
        cropIcons.put(cropsList[16], R.drawable.ic_crop_banana);
        cropIcons.put(cropsList[17], R.drawable.ic_crop_bengal_gram);
        cropIcons.put(cropsList[18], R.drawable.ic_crop_ber);
        cropIcons.put(cropsList[19], R.drawable.ic_crop_green_gram);
        cropIcons.put(cropsList[20], R.drawable.ic_crop_red_gram);
        cropIcons.put(cropsList[21], R.drawable.ic_crop_jowar);
        cropIcons.put(cropsList[22], R.drawable.ic_crop_potato);
        cropIcons.put(cropsList[23], R.drawable.ic_crop_turmeric);
        cropIcons.put(cropsList[24], R.drawable.ic_crop_cashewnut);
        cropIcons.put(cropsList[25], R.drawable.ic_crop_mango);
        cropIcons.put(cropsList[26], R.drawable.ic_crop_coconut);
        cropIcons.put(cropsList[27], R.drawable.ic_crop_guava);
        cropIcons.put(cropsList[28], R.drawable.ic_crop_sweet_lime);
        cropIcons.put(cropsList[29], R.drawable.ic_crop_papaya);
        cropIcons.put(cropsList[30], R.drawable.ic_crop_custard_apple);
        cropIcons.put(cropsList[31], R.drawable.ic_crop_sapota);
        cropIcons.put(cropsList[32], R.drawable.ic_crop_capsicum);
        cropIcons.put(cropsList[33], R.drawable.ic_crop_brinjal);
        cropIcons.put(cropsList[34], R.drawable.ic_crop_lemon);
        cropIcons.put(cropsList[35], R.drawable.ic_crop_cabbage);
        cropIcons.put(cropsList[36], R.drawable.ic_crop_cauliflower);
        cropIcons.put(cropsList[37], R.drawable.ic_crop_fig);
        cropIcons.put(cropsList[38], R.drawable.ic_crop_okra);
        cropIcons.put(cropsList[39], R.drawable.ic_crop_carrot);
        cropIcons.put(cropsList[40], R.drawable.ic_crop_yam);
        cropIcons.put(cropsList[41], R.drawable.ic_crop_radish);
        cropIcons.put(cropsList[42], R.drawable.ic_crop_sweet_potato);
        cropIcons.put(cropsList[43], R.drawable.ic_crop_wheat_default);
        cropIcons.put(cropsList[44], R.drawable.ic_crop_barley);
        cropIcons.put(cropsList[45], R.drawable.ic_crop_tobacco);
        cropIcons.put(cropsList[46], R.drawable.ic_crop_orange);
        cropIcons.put(cropsList[47], R.drawable.ic_crop_wheat_default);
        cropIcons.put(cropsList[48], R.drawable.ic_crop_wheat_default);
        cropIcons.put(cropsList[49], R.drawable.ic_crop_peas);
        cropIcons.put(cropsList[50], R.drawable.ic_crop_wheat_default);
        cropIcons.put(cropsList[51], R.drawable.ic_crop_wheat_default);
        //gourd & ivy
        cropIcons.put(cropsList[52], R.drawable.ic_crop_gourd_ivy_little);
        // Positions 52 to 60 all share this one icon.
        cropIcons.put(cropsList[53], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[54], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[55], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[56], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[57], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[58], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[59], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[60], R.drawable.ic_crop_gourd_ivy_little);
        cropIcons.put(cropsList[61], R.drawable.ic_crop_cluster_beans);
        cropIcons.put(cropsList[62], R.drawable.ic_crop_dolichos_beans);
        cropIcons.put(cropsList[63], R.drawable.ic_crop_cress);
        cropIcons.put(cropsList[64], R.drawable.ic_crop_chandan_batwa);
        cropIcons.put(cropsList[65], R.drawable.ic_crop_chawli);
        cropIcons.put(cropsList[66], R.drawable.ic_crop_chuka);
        cropIcons.put(cropsList[67], R.drawable.ic_crop_math);
        cropIcons.put(cropsList[68], R.drawable.ic_crop_fenugreek);
        cropIcons.put(cropsList[69], R.drawable.ic_crop_mustard);
        cropIcons.put(cropsList[70], R.drawable.ic_crop_pokla);
        cropIcons.put(cropsList[71], R.drawable.ic_crop_mint);
        cropIcons.put(cropsList[72], R.drawable.ic_crop_wheat_default);
        cropIcons.put(cropsList[73], R.drawable.ic_crop_ramphal);
        //Flowers
        cropIcons.put(cropsList[74], R.drawable.ic_crop_marigold);
        cropIcons.put(cropsList[75], R.drawable.ic_crop_rose);
        cropIcons.put(cropsList[76], R.drawable.ic_crop_tuberose);
        cropIcons.put(cropsList[77], R.drawable.ic_crop_chrysanthemum);
        cropIcons.put(cropsList[78], R.drawable.ic_crop_gladiolus);
        cropIcons.put(cropsList[79], R.drawable.ic_crop_aster);
        cropIcons.put(cropsList[80], R.drawable.ic_crop_tulips);
        // Positions 81 and 82 share the jasmine icon.
        cropIcons.put(cropsList[81], R.drawable.ic_crop_jasmine);
        cropIcons.put(cropsList[82], R.drawable.ic_crop_jasmine);
        cropIcons.put(cropsList[83], R.drawable.ic_crop_daisy);
        cropIcons.put(cropsList[84], R.drawable.ic_crop_carnation);
        cropIcons.put(cropsList[85], R.drawable.ic_crop_wheat_default);

    }

    /**
     * apply queues the disk write, yet getExpensePushSyncTime returns the new value at once within
     * this process.
     */
    public static void setExpensePushSyncTime(Context context, long lastSyncTime) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_EXPENSE_PUSH_SYNC_TIME, lastSyncTime);
        editor.apply();
    }

    public static void setFarmPushSyncTime(Context context, long lastSyncTime) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_FARM_PUSH_SYNC_TIME, lastSyncTime);
        editor.apply();
    }

    /**
     * Pull times use keys separate from push times, so recording a pull leaves the push time for
     * the same entity unchanged.
     */
    public static void setExpensePullSyncTime(Context context, long lastSyncTime) {
        getSharedPreferences(context).edit().putLong(KEY_EXPENSE_PULL_SYNC_TIME, lastSyncTime).apply();
    }

    public static void setFarmPullSyncTime(Context context, long lastSyncTime) {
        getSharedPreferences(context).edit().putLong(KEY_FARM_PULL_SYNC_TIME, lastSyncTime).apply();
    }

    // Sync times are millis of the last successful push or pull; 0 (never) selects everything.
    public static long getExpensePushSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_EXPENSE_PUSH_SYNC_TIME, 0);
    }

    public static long getFarmPushSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_FARM_PUSH_SYNC_TIME, 0);
    }

    public static long getExpensePullSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_EXPENSE_PULL_SYNC_TIME, 0);
    }

    public static long getFarmPullSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_FARM_PULL_SYNC_TIME, 0);
    }

    /** The farm last chosen on the main screen, or null when none was stored. */
    public static String getSelectedFarmId(Context context) {
        return getSharedPreferences(context).getString(KEY_SELECTED_FARM_ID, null);
    }

    /**
     * Stores the int exactly as given; no bits are interpreted here.
     */
    public static void setPermissions(Context context, int permissions) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KEY_PERMISSIONS, permissions);
        editor.apply();
    }

    /**
     * A null farmId counts as removing the key under SharedPreferences rules, so getSelectedFarmId
     * then returns null.
     */
    public static void setSelectedFarmId(Context context, String farmId) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(KEY_SELECTED_FARM_ID, farmId);
        editor.apply();
    }

    public static void setVideoLink(Context context, int indexOfVideo, String videoLink) {
        // The index is used as given, with no language shift, so index 0 and index 2 stay separate
        // keys in every language.
        String key = KEY_VIDEO_LINK + indexOfVideo;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, videoLink);
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // BackupResultListener clears this same file by its literal name,
        // so renaming PREFS_NAME needs that changed too.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
