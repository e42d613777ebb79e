// Stand-in for com.huawei.hms.analytics.HiAnalyticsInstance of the Huawei HMS Analytics SDK, which
// no registry here serves. Only the members the app calls. Instead of uploading, it keeps the
// events it is given, in order, in events.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiAnalyticsInstance {
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Events may come from any thread.
     */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean analyticsEnabled = true;
    private volatile boolean autoCollectionEnabled = false;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    /**
     * Kept as set; the stand-in collects no events of its own.
     */
    public void setAutoCollectionEnabled(boolean enabled) {
        autoCollectionEnabled = enabled;
    }

    public void onEvent(String name, Bundle params) {
        if (!analyticsEnabled) {
            return;
        }
        events.add(new Event(name, params));
        if (HiAnalyticsTools.logEnabled) {
            Log.i("HiAnalytics", "event " + name + " " + params);
        }
    }
}
