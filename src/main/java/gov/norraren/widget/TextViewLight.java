/*
 * A text view that draws its text in the App.font_light typeface, which each of the three
 * constructors sets.
 */
package gov.norraren.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import gov.norraren.app.App;

public class TextViewLight extends AppCompatTextView {
    public TextViewLight(Context context) {
        super(context);
        // Not applied in the layout editor preview, which renders with the default typeface and
        // does not touch App.
        if (!isInEditMode()) {
            this.setTypeface(App.font_light);
        }
    }

    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.setTypeface(App.font_light);
        }
    }

    public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            this.setTypeface(App.font_light);
        }
    }
}
