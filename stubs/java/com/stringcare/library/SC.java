// Stand-in for com.stringcare.library.SC of the StringCare library, which no registry here serves.
// Only the member the app calls. The app's strings are plain, so there is nothing to set up.
package com.stringcare.library;

import android.content.Context;

public class SC {
    public static void init(Context context) {
    }
}
