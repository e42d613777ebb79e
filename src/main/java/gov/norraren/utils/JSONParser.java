/*
 * Reads text assets through App.context. AssetJSONFile returns the raw content decoded as UTF-8
 * and lets IOException propagate, while getJSONFromAsset parses the content into a JSONObject.
 */
package gov.norraren.utils;

import android.content.res.AssetManager;

import gov.norraren.app.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class JSONParser {
    public static String AssetJSONFile(String filename) throws IOException {
        AssetManager manager = App.context.getAssets();
        InputStream inputStream = manager.open(filename);
        // available() is taken as the asset size, and the whole asset is read in a single call.
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        return new String(bytes, "utf-8");
    }

    //utf-8
    public static JSONObject getJSONFromAsset(String filename) {
        AssetManager mngr = App.context.getResources().getAssets();
        try {
            InputStream is = mngr.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            // Null is returned for any failure, such as a missing asset or invalid JSON, so
            // callers must check for it.
            return null;
        }
    }
}
