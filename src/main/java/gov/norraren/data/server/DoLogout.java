/*
 * Turns a reply into rows for a logout screen, opens that screen, and later serves the rows to a
 * list through run. setArrayList parses the reply into the static logoutArrayList and starts
 * LogoutActivity on the UI thread. run delivers whatever list is stored, so nothing is delivered
 * until setArrayList has stored one.
 */
package gov.norraren.data.server;

import android.content.Intent;

import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.clazz.MainActivityExt;
import gov.norraren.models.Logout;
import gov.norraren.views.login.LogoutActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoLogout extends SmartRecycler {
    /**
     * Shared by all instances; null until setArrayList parses a reply, and replaced on each later
     * parse.
     */
    public static ArrayList<Logout> logoutArrayList;
    public final static String TAG = "Logout";

    public DoLogout(SmartHolder smartHolder) {
        super(smartHolder);
    }

    public static void setArrayList(JSONObject jObj) {
        try {
            // Only status "0000" or "8800" with a "lis" array is used. Any other reply, and any
            // exception, is ignored and no screen opens.
            if (jObj.optString("sta", "").equals("0000") || jObj.optString("sta", "").equals("8800")) {
                if (jObj.has("lis") && jObj.get("lis") instanceof JSONArray) {
                    ArrayList<Logout> logoutArr = new ArrayList<>();
                    JSONArray jArr = jObj.getJSONArray("lis");
                    int size = jArr.length();
                    String mainMsg = jObj.optString("msg", null);
                    for (int i = 0; i < size; i++) {
                        JSONObject js = jArr.getJSONObject(i);
                        // A null goes before the second entry and another after the last, so
                        // entries a, b, c become a, null, b, c, null; one entry gives a, null.
                        if (i == 1)
                            logoutArr.add(null);
                        Logout logout = new Logout();
                        logout.activity = js.optString("act", null);
                        logout.dateTime = js.optString("tim", null);
                        // Every row carries the same top-level "msg".
                        logout.message = mainMsg;
                        logout.logout_message = js.optString("lmg", null);
                        logoutArr.add(logout);
                    }
                    logoutArr.add(null);

                    logoutArrayList = logoutArr;
                    // Going through runOnUiThread starts the activity on the UI thread, whichever
                    // thread parsed the reply.
                    MainActivityExt.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(MainActivityExt.context, LogoutActivity.class);
                            MainActivityExt.activity.startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public void run() {
        try{
            if (logoutArrayList != null)
                deliverLists(logoutArrayList);
        } catch (Exception ee) { }
    }

}
