package gov.norraren.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {
    public Pattern pattern;

    /**
     * For example, (5, 2) allows up to 5 digits before the point and 2 after, as in "12345.67".
     */
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // Limits the count of digits before and after the decimal point
        pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after the edit is checked.
        Matcher matcher = pattern.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
        // Returning "" rejects the edit, while null keeps it unchanged.
        if (!matcher.matches())
            return "";
        return null;
    }
}
