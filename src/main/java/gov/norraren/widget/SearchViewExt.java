/*
 * Extends the support SearchView so its inner parts can be reached directly. Both constructors
 * call init after the parent constructor has inflated the search layout. init looks up the search,
 * go, voice, hint and close icons and the query text field once and keeps them in public fields.
 * The getters just return those fields.
 */
package gov.norraren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import gov.norraren.R;

public class SearchViewExt extends SearchView {
    public ImageView closeButton;
    public AutoCompleteTextView queryText;
    public ImageView searchButton;
    public ImageView searchGoButton;
    public ImageView searchHintIcon;
    public ImageView voiceButton;

    public SearchViewExt(Context context) {
        super(context);
        init();
    }

    public SearchViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs only after super has inflated the children, so the lookups can find them. An exception
     * is printed and leaves every field after the failing lookup null.
     */
    private void init() {
        try {
            // The library's ids, which this app's R holds too.
            searchButton = findViewById(R.id.search_button);
            queryText = findViewById(R.id.search_src_text);
            searchGoButton = findViewById(R.id.search_go_btn);
            voiceButton = findViewById(R.id.search_voice_btn);
            searchHintIcon = findViewById(R.id.search_mag_icon);
            closeButton = findViewById(R.id.search_close_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    public AutoCompleteTextView getQueryText() {
        return queryText;
    }

    public ImageView getSearchButton() {
        return searchButton;
    }

    public ImageView getSearchGoButton() {
        return searchGoButton;
    }

    public ImageView getSearchHintIcon() {
        return searchHintIcon;
    }

    public ImageView getVoiceButton() {
        return voiceButton;
    }
}
