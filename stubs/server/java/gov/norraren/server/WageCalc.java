package gov.norraren.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static gov.norraren.server.ReplacementServer.o;
import static gov.norraren.server.ReplacementServer.t;

/**
 * s/doCalcWage of the replacement server: a pure function of the request's imy, itc, mon, yea and
 * wag (and the fixed "rates" and cfg.mct of the data file). It is a plain rule of this stand-in,
 * not any real contribution schedule:
 * <ul>
 * <li>A member is local when itc is "IN" or "IO", or when imy is true and itc is not "PP".</li>
 * <li>Local: employee share eco = ceil(wag * eeRate / 100); employer share mco =
 * ceil(wag * erRateLow / 100) when wag &lt;= erThreshold, else ceil(wag * erRateHigh / 100).</li>
 * <li>Not local: eco = ceil(wag * foreignEe / 100), mco = ceil(wag * foreignEr / 100).</li>
 * <li>Minimum wage: the cfg.mct entry the app itself uses for the month (mym = the month before
 * the contribution month, 1-based yyyyMM) decides; when its chk is true and itc is not "PP",
 * wag &lt; mwg gives the wage message, mco &lt; mpr the employer message, eco &lt; mee the employee
 * message. Otherwise the messages are "".</li>
 * </ul>
 */
class WageCalc {

    static JSONObject calc(JSONObject data, JSONObject req) throws Exception {
        BigDecimal wag;
        try {
            wag = new BigDecimal(req.optString("wag", "").trim());
        } catch (NumberFormatException e) {
            return ReplacementServer.fail(req, "0077", "Invalid wage.", "Gaji tidak sah.");
        }
        String itc = req.optString("itc", "");
        boolean local = itc.equals("IN") || itc.equals("IO") || (req.optBoolean("imy", false) && !itc.equals("PP"));
        JSONObject r = data.getJSONObject("rates");
        int eco = share(wag, local ? r.getInt("eeRate") : r.getInt("foreignEe"));
        int mco = share(wag, !local ? r.getInt("foreignEr")
                : wag.compareTo(BigDecimal.valueOf(r.getInt("erThreshold"))) <= 0 ? r.getInt("erRateLow") : r.getInt("erRateHigh"));
        String mwg = "", mec = "", mrc = "";
        JSONObject min = minimum(data.getJSONObject("cfg").optJSONArray("mct"), req.optInt("mon"), req.optInt("yea"));
        if (min != null && min.optBoolean("chk", false) && !itc.equals("PP")) {
            if (wag.compareTo(BigDecimal.valueOf(min.optInt("mwg"))) < 0)
                mwg = t(req, "Wage is below the minimum wage of RM " + min.optInt("mwg") + " for this month.",
                        "Gaji di bawah gaji minimum RM " + min.optInt("mwg") + " bagi bulan ini.");
            if (mco < min.optInt("mpr"))
                mrc = t(req, "Employer contribution is below the minimum of RM " + min.optInt("mpr") + ".",
                        "Caruman majikan di bawah minimum RM " + min.optInt("mpr") + ".");
            if (eco < min.optInt("mee"))
                mec = t(req, "Employee contribution is below the minimum of RM " + min.optInt("mee") + ".",
                        "Caruman pekerja di bawah minimum RM " + min.optInt("mee") + ".");
        }
        return o("sta", "0000", "eco", eco, "mco", mco, "mwg", mwg, "mec", mec, "mrc", mrc);
    }

    private static int share(BigDecimal wag, int percent) {
        return wag.multiply(BigDecimal.valueOf(percent)).divide(BigDecimal.valueOf(100), 0, RoundingMode.CEILING).intValue();
    }

    /** The first mct entry for the month before (mon, yea), as the app looks it up. */
    static JSONObject minimum(JSONArray mct, int mon, int yea) throws Exception {
        String key = mon == 0 ? (yea - 1) + "12" : yea + String.format("%02d", mon);
        for (int i = 0; mct != null && i < mct.length(); i++)
            if (mct.getJSONObject(i).optString("mym").equals(key)) return mct.getJSONObject(i);
        return null;
    }
}
