/*
 * Holds the preferences file name and the key under which the last shown date is stored.
 */
package gov.norraren.controllers;

public class VersionPreferences {
    public static final String PREF_VERSION = "version";
    public static final String PREF_DATE = "date";
}
