/*
 * An Application subclass that sets up process-wide state once and exposes it through static
 * fields. onCreate stores the application context, installs the crash reporter, reads the package
 * info, chooses Google or Huawei services, applies the saved locale and loads two fonts. The
 * static getters depend on onCreate having set context and packageInfo. setConfig replaces the
 * numeric limits with values from a server JSON object.
 */
package gov.norraren.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.stringcare.library.SC;

import gov.norraren.clazz.ReportHandler;
import gov.norraren.utils.LocaleHelper;
import gov.norraren.utils.SafetyDetectAppsCheckAPI;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends MultiDexApplication {

    public static final   String                TAG                         = App.class.getSimpleName();
    public static         String                language                    = "";
    public static         Context               context;
    public static         Typeface              font_light;
    public static         Typeface              font_icomoon;
    /**
     * Stays false until checkPlayServices sees a SUCCESS result.
     */
    public static         boolean               isUsingGMS                  = false;
    public static HiAnalyticsInstance hiAnalyticsInstance;

    public static PackageInfo packageInfo              = null;

    // Without Google Play Services, fall back to Huawei analytics and apps check
    private void checkPlayServices() {
        // Any exception is swallowed. isUsingGMS then keeps its earlier value, which is false at
        // startup, and the Huawei setup steps after the failing call are skipped.
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                HiAnalyticsTools.enableLog();
                hiAnalyticsInstance = HiAnalytics.getInstance(this);
                hiAnalyticsInstance.setAnalyticsEnabled(true);
                hiAnalyticsInstance.setAutoCollectionEnabled(true);
                SafetyDetectAppsCheckAPI.enableAppsCheck(this);
                isUsingGMS = false;
            } else {
                isUsingGMS = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the context stored in onCreate, so this only works after the application has been
     * created.
     */
    public static int getResColor(int color) {
        return context.getResources().getColor(color);
    }
    public static String getResString(int id) {
        return context.getString(id);
    }

    /**
     * Reads packageInfo, which onCreate fills; the field stays null if that lookup threw.
     */
    public static String getVersion(){
        return packageInfo.versionName;
    }

    /**
     * Acts only when "cfg" holds a JSONArray, and reads only its first element; otherwise every
     * limit keeps its value. Each getInt throws JSONException on a missing or non-numeric key, and
     * the fields assigned before it stay changed. For example, if "pcm" is missing, EMPLOYEE_MAX
     * through FUTURE_CONTRIBUTION_MONTH are updated, while PASS_CONTRIBUTION_MONTH, SERVER_MONTH
     * and SERVER_YEAR are not. An empty array throws before anything is set.
     */
    public static void setConfig (JSONObject data) throws JSONException {
        if (data.has("cfg") && (data.get("cfg") instanceof JSONArray)){
            JSONArray jsonArr = data.getJSONArray("cfg");
            JSONObject obj = jsonArr.getJSONObject(0);
            EMPLOYEE_MAX = obj.getInt("cex");
            CORPORATE_MAX = obj.getInt("cax");
            CORPORATE_MIN = obj.getInt("cin");
            RETAIL_MAX = obj.getInt("rax");
            RETAIL_MIN = obj.getInt("rin");
            FUTURE_CONTRIBUTION_MONTH = obj.getInt("fcm");
            PASS_CONTRIBUTION_MONTH = obj.getInt("pcm");
            SERVER_MONTH = obj.getInt("smt");
            SERVER_YEAR = obj.getInt("syr");
        }
    }

    /**
     * Defaults in effect until setConfig succeeds.
     */
    public static int EMPLOYEE_MAX = 10;
    public static int CORPORATE_MAX = 0;
    public static int CORPORATE_MIN = 0;
    public static int RETAIL_MAX = 0;
    public static int RETAIL_MIN = 0;
    public static int FUTURE_CONTRIBUTION_MONTH = 0;
    public static int PASS_CONTRIBUTION_MONTH = 0;
    public static int SERVER_MONTH = 1;
    public static int SERVER_YEAR = 2016;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the getters and the locale setup below read it.
        context = getApplicationContext();
        ReportHandler.install(this);
        SC.init(getApplicationContext());

        try {
            packageInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {

        }

        checkPlayServices();

        // Falls back to English's locale string, "en", when no language was saved. language
        // becomes "EN" only for an exact match; any other saved value gives "MY".
        final String systemLang = LocaleHelper.getPersistedData(context, Locale.ENGLISH.toString());
        LocaleHelper.onAttach(context, systemLang);
        language = systemLang.equals(Locale.ENGLISH.toString()) ? "EN" : "MY";
        font_icomoon = Typeface.createFromAsset(getAssets(), "font/icomoon.ttf");
        font_light = Typeface.createFromAsset(getAssets(), "font/roboto_light.ttf");
    }


}
