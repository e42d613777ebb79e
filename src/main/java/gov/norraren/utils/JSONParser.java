package gov.norraren.utils;

import android.content.res.AssetManager;

import gov.norraren.app.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class JSONParser {
    /**
     * Reads a whole asset into a string. The buffer is sized from available() and filled by a
     * single read().
     */
    public static String AssetJSONFile(String filename) throws IOException {
        AssetManager manager = App.context.getAssets();
        InputStream file = manager.open(filename);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        return new String(formArray, "utf-8");
    }

    //utf-8
    public static JSONObject getJSONFromAsset(String filename) {
        AssetManager mngr = App.context.getResources().getAssets();
        try {
            AssetManager.AssetInputStream is = (AssetManager.AssetInputStream) mngr.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            String message = "Error converting result " + e.toString();
            return null;
        }
    }
}
