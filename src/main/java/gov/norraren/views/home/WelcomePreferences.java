/*
 * Holds the preference file name and key of the welcome-shown flag that MainActivity and
 * WelcomeActivity share.
 */
package gov.norraren.views.home;

public class WelcomePreferences {
    public static final String SETTING_PREFS_NAME = "Setting_prefs_name";
    public static final String WELCOME_PREF = "welcome";
}
