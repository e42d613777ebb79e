package gov.norraren.gcm;

import android.os.Bundle;

import gov.norraren.app.App;

/**
 * Hands screen, action and error events to the analytics instance App set up, when there is one.
 * Callers sit inside their own error handling, so nothing here may throw.
 */
public class MyTracker {

    public static void sendTacker(String event) {
        send(event, "action");
    }

    public static void sendExceptionTacker(String errorType) {
        send(errorType, "exception");
    }

    private static void send(String name, String kind) {
        try {
            if (App.hiAnalyticsInstance != null) {
                Bundle bundle = new Bundle();
                bundle.putString("kind", kind);
                App.hiAnalyticsInstance.onEvent(name, bundle);
            }
        } catch (Throwable ignored) {
        }
    }
}
