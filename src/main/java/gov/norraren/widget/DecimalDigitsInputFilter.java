package gov.norraren.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {
    public Pattern pattern;

    /**
     * Each limit is reduced by one in the pattern. For example, (5, 2) allows up to 4 digits
     * before the point and 1 after, as in "1234.5".
     */
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // Limits the count of digits before and after the decimal point
        pattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        dest.toString();
        Matcher matcher = pattern.matcher(dest.toString());
        // Returning "" rejects the edit, while null keeps it unchanged.
        if (!matcher.matches())
            return "";
        return null;
    }
}
