/*
 * Constant language codes, the same literals that SettingsLanguageFragment stores in App.language.
 */
package gov.norraren.views.setting;

public class LanguagePreferences {

	public static final String ENGLISH = "EN";

	public static final String MALAYSIA = "MY";

	public static final String LANG_PREF = "lang_pref";

}
