/*
 * Stores and reads app settings as static getter and setter pairs over the default
 * SharedPreferences of the given Context, one fixed key per value. It also checks a short code
 * against a hash of the device serial. Each getter returns a fixed fallback when its key is
 * absent, such as false, 0, -1 or null, and two getters return an empty set or 20 when the context
 * is null. Setters mostly queue writes with apply, while some use commit to write at once. Route
 * details are saved and cleared as a group of five keys.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstract and holding only static members, so callers use it without creating an instance.
 */
public abstract class AppPrefs {

    public static void setShowRkl(Context context, boolean pValue) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after this call already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_rkl", pValue).apply();
    }

    public static boolean isShowRkl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_rkl", false);
    }

    public static void setAltRoute(Context context, boolean pValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("alt_route", pValue).apply();
    }

    public static boolean isAltRoute(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alt_route", false);
    }

    public static void setAppKey(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_key", pKey).apply();
    }

    public static String getAppKey(Context context) {
        // Returns the given default query string until setAppKey stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_key",
                "v=6&lang=ru&key=YOUR_API_KEY");
    }

    /**
     * Reads the platform Build.SERIAL field directly, with no Context or preferences involved;
     * matchesDeviceHash hashes the same field.
     */
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static void setCoordsLx(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("coordsLx", pKey).apply();
    }

    public static String getCoordsLx(Context context) {
        // Returns null until setCoordsLx has stored a value, so callers must handle null;
        // getCoordsLy behaves the same way.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("coordsLx", null);
    }

    public static void setCoordsLy(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("coordsLy", pKey).apply();
    }

    public static String getCoordsLy(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("coordsLy", null);
    }

    public static void setFavoriteId(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("favoriteIdKey", pKey).apply();
    }

    /**
     * Copies five entries from the map, each with its own edit and apply; a key missing from the
     * map gives null, and putting null into SharedPreferences removes that key.
     */
    public static void saveRouteInfo(Context context, Map<String, String> route) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("route_id", route.get("route_id")).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("station_id", route.get("station_id")).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bus_id", route.get("bus_id")).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("station_dist", route.get("station_dist")).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("station_name", route.get("station_name")).apply();
    }

    /**
     * Removes the same five keys that saveRouteInfo writes, so the two methods must change
     * together when a route key is added.
     */
    public static void clearRouteInfo(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("route_id").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("station_id").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("bus_id").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("station_dist").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("station_name").apply();
    }

    public static void clearOldStation(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("oldStationKey").apply();
    }

    /**
     * Returns an empty HashSet when the context is null or the key has never been written, so this
     * method never returns null.
     */
    public static Set getFavoriteRoutes(Context context) {
        Set<String> set;
        if (context != null) {
            set = new HashSet<>();
            // The empty set from the line above is only the fallback for getStringSet; when the
            // key exists, the stored set replaces it.
            set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("favoriteRoutesList", set);
        } else set = new HashSet<>();
        return set;
    }

    public static void setFavoriteRoutes(Context context, Set pListFavorites) {
        // The removal is queued before the put and both apply in that order, so the stored set
        // ends up holding pListFavorites.
        clearFavoriteRoutes(context);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("favoriteRoutesList", pListFavorites).apply();
    }

    public static void clearFavoriteRoutes(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("favoriteRoutesList").apply();
    }

    public static void setViewMainAndSecondHelp(Context context, int i) {
        // commit writes synchronously on the calling thread instead of queuing like apply; its
        // boolean result is ignored here, as in the other setters that use commit.
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt("prefViewMainAndSecondHelp", i).commit();
    }

    public static int getViewMainAndSecondHelp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt("prefViewMainAndSecondHelp", 0);
    }

    public static void setViewNewMap(Context context, int i) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_view_new_map", i).apply();
    }

    public static int getViewNewMap(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_view_new_map",
                0);
    }

    public static void setInfoStat(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt("prefinfostat", value).apply();
    }

    public static int getInfoStat(Context context) {
        // With a null context no preferences are read, and 20 is returned instead of the stored
        // value or its default of 0.
        if (context != null) return PreferenceManager.getDefaultSharedPreferences(context).
                getInt("prefinfostat", 0);
        else return 20;
    }

    public static void setNewsId(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt("newsid", value).apply();
    }

    public static int getNewsId(Context context) {
        // Defaults to -1 while the other int settings here default to 0, so a stored id of 0 is
        // told apart from no id.
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt("newsid", -1);
    }

    public static void setPie(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt("pref_pie", value).apply();
    }

    public static int getPie(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt("pref_pie", 0);
    }

    public static void setStationId(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefstationid", value).commit();
    }

    public static String getStationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("prefstationid", null);
    }

    public static void clearSetBus(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("setBusKey").apply();
    }

    public static void setSecurityOk(Context context, boolean pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("security_ok", pKey).commit();
    }

    public static boolean isSecurityOk(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("security_ok", false);
    }

    public static void setSessionList(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("session_list", pKey).apply();
    }

    public static String getSessionList(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("session_list", null);
    }

    public static void clearSessionList(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("session_list").apply();
    }

    public static void setSecurityKeyDb(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("securityKeyDB", pKey).commit();
    }

    public static String getSecurityKeyDb(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("securityKeyDB", null);
    }

    public static void setLocale(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("locale", pKey).apply();
    }

    public static String getLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("locale", null);
    }

    public static void setTimeStartBus(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("timeStartBusKey", pKey).apply();
    }

    public static void setUuid(Context context, String pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_uuid", pKey).apply();
    }

    public static String getUuid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_uuid", null);
    }

    public static void setVersion340(Context context, int pKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_3_4_0", pKey).commit();
    }

    public static int getVersion340(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_3_4_0", 0);
    }

    // Compares the given code with hex characters 1, 4 and 5 of the SHA-256 of the device serial.
    public static boolean matchesDeviceHash(String pHashString) {
        // A null code never matches.
        if (pHashString == null) return false;


        MessageDigest ctx = null;
        try {
            ctx = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Hashes the serial's bytes in the platform default charset, giving a 32-byte digest.
        byte[] digest = ctx.digest(Build.SERIAL.getBytes());
        StringBuffer builder = new StringBuffer();

        // Adding 0x100 makes each byte print as three hex digits, and substring(1) drops the
        // leading 1, leaving two zero-padded digits: byte 0x0a gives 10 + 256 = 266, hex "10a",
        // then "0a". The full string is 64 characters.
        for (int n = 0; n < digest.length; ++n)
            builder.append(Integer.toString((digest[n] & 0xff) + 0x100, 16).substring(1));

        String hash = builder.toString();
        // Indexes 1, 4 and 5 are always in range, since the hex string has 64 characters.
        char[] buffID = {hash.charAt(1), hash.charAt(4), hash.charAt(5)};

        // Only a three-character code can match; any other length returns false before any
        // character is compared.
        if (pHashString.length() != buffID.length) return false;

        // same turns true after each matching character, and the loop breaks with false on the
        // first mismatch, so true means all three matched; a hash starting "3f9c2a" matches the
        // code "f2a".
        boolean same = false;
        char[] buffHashString = pHashString.toCharArray();
        for (int i = 0; i < pHashString.length(); ++i) {
            if (buffHashString[i] != buffID[i]) {
                same = false;
                break;
            }
            same = true;
        }
        return same;
    }



    public static void setIsView(Context context, int i) {
        // Queued with apply; getIsView returns 0 until a value is stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt("is_view", i).apply();
    }

    public static int getIsView(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt("is_view", 0);
    }
}
