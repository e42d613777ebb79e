/*
 * Stores the minimum-supported and latest version strings in private SharedPreferences and
 * compares them with the installed version from App.getVersion. isForceUpdate is true when the
 * stored minimum is above the installed version. haveNewUpdate is true when the stored latest is
 * above it and setTodayShowed has not recorded today's date. goToPlayStore opens the store listing
 * and falls back to the web listing when no app handles the first intent.
 */
package gov.norraren.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import gov.norraren.app.App;
import gov.norraren.clazz.MainActivityExt;
import gov.norraren.utils.Utils;

import java.math.BigInteger;

public class VersionManager {

    /**
     * Built when the class loads, so App.context must already be set the first time VersionManager
     * is used.
     */
    public static final SharedPreferences sharedPrefs = App.context.getSharedPreferences(VersionPreferences.PREF_VERSION, Context.MODE_PRIVATE);

    public static void goToPlayStore() {
        try {
            // If no app handles the market scheme, startActivity throws and the web listing is
            // tried instead.
            MainActivityExt.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=gov.norraren.employer")));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                MainActivityExt.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=gov.norraren.employer")));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void setMinSupportVersion(String version) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("vmi", version);
        editor.apply();
    }

    public static void setLatestNewVersion(String version) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("vmx", version);
        editor.apply();
    }


    public static void setTodayShowed() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(VersionPreferences.PREF_DATE, Utils.today());
        editor.apply();
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers, so 1.10.0
     * is above 1.9.0. A missing part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        // Example: "1.10" against "1.9.2" compares 1 with 1, then 10 with 9 as numbers and returns
        // a positive result; a non-numeric part such as "0b" is compared as a string.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger keeps very long numeric parts from overflowing.
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    public static boolean isForceUpdate() {
        // With nothing stored, this defaults to the current version, so the result is false.
        String minSupportVer = sharedPrefs.getString("vmi", App.getVersion());
        return compareVersions(minSupportVer, App.getVersion()) > 0;
    }

    public static boolean haveNewUpdate() {
        String latestVer = sharedPrefs.getString("vmx", App.getVersion());
        // The notice stays suppressed only while Utils.today() returns the same string that
        // setTodayShowed stored.
        return compareVersions(latestVer, App.getVersion()) > 0 && !sharedPrefs.getString(VersionPreferences.PREF_DATE, "").equals(Utils.today());
    }
}
