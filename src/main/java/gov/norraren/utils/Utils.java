/*
 * Static helpers for number, date and month formatting and for great-circle distance. The
 * formatters are shared static instances, and several methods change their rounding mode, which
 * carries over to every later use. Month helpers take a 0-based index, as Calendar.MONTH does, and
 * map it to string or color resources through App. The distance methods combine deg2rad and
 * rad2deg with the spherical law of cosines.
 */
package gov.norraren.utils;

import android.content.Context;

import gov.norraren.R;
import gov.norraren.app.App;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {
    /**
     * Formats as a four-digit year followed by a two-digit month and day, with no separators.
     */
    public static final DateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * CURRENCY_FORMAT groups thousands, shows no fraction digits and keeps the default HALF_EVEN
     * rounding. For example, 1234567.5 gives "1,234,568".
     */
    public static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("###,###,###,###,###,###");
    /**
     * This pattern always shows two fraction digits and at least one integer digit, so 0.5 gives
     * "0.50".
     */
    public static final DecimalFormat CURRENCY_CENT_FORMAT = new DecimalFormat("###,###,###,###,###,##0.00");
    public static final DecimalFormat NO_DECIMAL_FORMAT = new DecimalFormat("#");
    public static final DecimalFormat DECIMAL_FORMAT_METER = new DecimalFormat("0");
    public static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    public static String currencyCentFormat(double amount) {
        try {
            // DOWN truncates toward zero: 1234.567 gives "1,234.56" rather than "1,234.57".
            CURRENCY_CENT_FORMAT.setRoundingMode(RoundingMode.DOWN);
            return CURRENCY_CENT_FORMAT.format(amount);
        } catch (Exception ex) {
            return "0.00";
        }
    }

    public static String currencyCentFormat(String amountStr) {
        try {
            CURRENCY_CENT_FORMAT.setRoundingMode(RoundingMode.DOWN);
            // Grouping commas are stripped before parsing, so "1,234.567" becomes "1,234.56". A
            // null or non-numeric string falls into the catch and returns "0.00".
            double amount = Double.parseDouble(amountStr.replace(",", ""));
            return CURRENCY_CENT_FORMAT.format(amount);
        } catch (Exception ex) {
            return "0.00";
        }
    }

    public static String currencyFormat(double amount) {
        return CURRENCY_FORMAT.format(amount);
    }

    public static String currencyNoCent(double amount) {
        return NO_DECIMAL_FORMAT.format(amount);
    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Spherical law of cosines. Degrees of arc × 60 × 1.1515 gives statute miles. "K" converts to
     * km, "N" to nautical miles, and any other unit stays in miles. For equal points, rounding can
     * push the acos argument just above 1, so it is capped at 1.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        // Unit matching is case-sensitive, so "k" leaves the result in miles.
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("N")) {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    public static String distanceKM(double lat1, double lon1, double lat2, double lon2) {
        // A first point of exactly 0,0 is treated as unknown and yields an empty string.
        if (lat1 == 0 && lon1 == 0) {
            return "";
        }
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515 * 1.609344;
        // Distances under 1 km are shown in whole meters, so 0.4567 km gives "457m". Longer ones
        // use TWO_DECIMAL_FORMAT, whose rounding becomes DOWN once twoDecimalFormat has run: 1.236
        // shows "1.24km" before that call and "1.23km" after it.
        if (dist < 1) {
            return DECIMAL_FORMAT_METER.format((dist * 1000)) + "m";
        } else {
            return TWO_DECIMAL_FORMAT.format(dist) + "km";
        }
    }

    public static String getCalenderShortName(int month) {
        try {
            // A month outside 0 to 11 gets an empty long name, so substring throws and the number
            // itself is returned. For example, 12 gives "12".
            return getLongMonthName(month).substring(0, 3).toUpperCase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return month + "";
    }

    public static String getLongMonthName(int month) {
        // Out-of-range months fall through to an empty string.
        switch (month) {
            case 0:
                return App.context.getString(R.string.m_l_1);
            case 1:
                return App.context.getString(R.string.m_l_2);
            case 2:
                return App.context.getString(R.string.m_l_3);
            case 3:
                return App.context.getString(R.string.m_l_4);
            case 4:
                return App.context.getString(R.string.m_l_5);
            case 5:
                return App.context.getString(R.string.m_l_6);
            case 6:
                return App.context.getString(R.string.m_l_7);
            case 7:
                return App.context.getString(R.string.m_l_8);
            case 8:
                return App.context.getString(R.string.m_l_9);
            case 9:
                return App.context.getString(R.string.m_l_10);
            case 10:
                return App.context.getString(R.string.m_l_11);
            case 11:
                return App.context.getString(R.string.m_l_12);
        }
        return "";
    }

    public static int getMonthColor(int month) {
        // Out-of-range months fall back to the color of the first month.
        switch (month) {
            case 0:
                return App.getResColor(R.color.color_m1);
            case 1:
                return App.getResColor(R.color.color_m2);
            case 2:
                return App.getResColor(R.color.color_m3);
            case 3:
                return App.getResColor(R.color.color_m4);
            case 4:
                return App.getResColor(R.color.color_m5);
            case 5:
                return App.getResColor(R.color.color_m6);
            case 6:
                return App.getResColor(R.color.color_m7);
            case 7:
                return App.getResColor(R.color.color_m8);
            case 8:
                return App.getResColor(R.color.color_m9);
            case 9:
                return App.getResColor(R.color.color_m10);
            case 10:
                return App.getResColor(R.color.color_m11);
            case 11:
                return App.getResColor(R.color.color_m12);
        }
        return App.getResColor(R.color.color_m1);
    }

    public static String getShortMonthName(int month) {
        // This is the same 0-to-11 mapping as getLongMonthName, read through App.getResString, and
        // out-of-range months give "".
        switch (month) {
            case 0:
                return App.getResString(R.string.m_s_1);
            case 1:
                return App.getResString(R.string.m_s_2);
            case 2:
                return App.getResString(R.string.m_s_3);
            case 3:
                return App.getResString(R.string.m_s_4);
            case 4:
                return App.getResString(R.string.m_s_5);
            case 5:
                return App.getResString(R.string.m_s_6);
            case 6:
                return App.getResString(R.string.m_s_7);
            case 7:
                return App.getResString(R.string.m_s_8);
            case 8:
                return App.getResString(R.string.m_s_9);
            case 9:
                return App.getResString(R.string.m_s_10);
            case 10:
                return App.getResString(R.string.m_s_11);
            case 11:
                return App.getResString(R.string.m_s_12);
        }
        return "";
    }

    /* :: This function converts radians to decimal degrees :: */

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Prints the km distance between two fixed points as a sample run of distance.
     */
    public static void main(String[] args) {
        double lon1 = 101.69292172417045, lat1 = 3.114104472316178, lon2 = 101.67273223400116, lat2 = 3.120662561249502;
        String unit = "K";
        System.out.println(distance(lat1, lon1, lat2, lon2, unit) + " Kilometers\n");
    }

    public static String today() {
        // Uses the device's default time zone and locale calendar for the current moment.
        return SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime());
    }

    public static String twoDecimalFormat(double number) {
        try {
            // Setting DOWN on the shared TWO_DECIMAL_FORMAT truncates here, so 2.999 gives "2.99".
            // It also affects later distanceKM output.
            TWO_DECIMAL_FORMAT.setRoundingMode(RoundingMode.DOWN);
            return TWO_DECIMAL_FORMAT.format(number);
        } catch (Exception ex) {
            return "0.00";
        }
    }
}
