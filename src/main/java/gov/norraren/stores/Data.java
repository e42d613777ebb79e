/*
 * Keeps app-wide state in static fields: the current user profile, a map from view or string
 * resource ids to Module entries, and the FPX payment option labels. The map is filled once when
 * the class is first loaded, creating one fragment instance per entry up front, and Module's
 * access checks read userProfile from here. Because paymentList calls App.getResString during
 * class initialisation, App's resources must be usable before Data is first touched.
 */
package gov.norraren.stores;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.models.Module;
import gov.norraren.models.UserProfile;
import gov.norraren.views.contact.ContractModuleFragment;
import gov.norraren.views.formA.createNew.FormAWizardFragment;
import gov.norraren.views.formA.history.FormAHistoryAuthorizationLogFragment;
import gov.norraren.views.formA.history.FormAHistoryFragment;
import gov.norraren.views.formA.history.FormAHistoryMemberListFragment;
import gov.norraren.views.formA.history.FormAHistorySummaryFragment;
import gov.norraren.views.formA.posted.PostedListFragment;
import gov.norraren.views.formA.posted.PostedMemberListFragment;
import gov.norraren.views.home.LimitedFragment;
import gov.norraren.views.home.NotSupportFragment;
import gov.norraren.views.setting.GuidelinesModuleFragment;
import gov.norraren.views.setting.SettingsFragment;
import gov.norraren.views.setting.SettingsLanguageFragment;
import gov.norraren.views.smartFAQ.SmartFAQFragment;
import gov.norraren.views.webView.WebViewFragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class Data {
    /**
     * Null until assigned; Module.isUserAllow and isFunctionSupport both refuse when they have a
     * list to check and this is null.
     */
    static public UserProfile userProfile;

    /**
     * Keys mix layout ids of menu items with string ids of screen titles; put replaces on a
     * repeated key, so each id maps to exactly one Module.
     */
    public final static ConcurrentHashMap<Integer, Module> moduleData = new ConcurrentHashMap<>();

    static {
        // Access-denied and unsupported screens need no login and are not marked offline-capable.
        moduleData.put(R.string.title_access_denied, new Module(new LimitedFragment(), false, false));
        moduleData.put(R.string.title_unsupported, new Module(new NotSupportFragment(), false, false));
        // Contact, settings, language, web pages, guidelines and FAQ need no login and are marked
        // offline-capable.
        moduleData.put(R.id.linearLayoutMainContactUs, new Module(new ContractModuleFragment(), false, true));
        moduleData.put(R.id.linearLayoutMainSettings, new Module(new SettingsFragment(), false, true));
        moduleData.put(R.string.title_language, new Module(new SettingsLanguageFragment(), false, true));
        // Three keys get separate WebViewFragment instances, so each title has its own fragment
        // object.
        moduleData.put(R.string.title_setting_terms_n_conditions, new Module(new WebViewFragment(), false, true));
        moduleData.put(R.string.title_setting_guidelines, new Module(new WebViewFragment(), false, true));
        moduleData.put(R.string.title_setting_licenses, new Module(new WebViewFragment(), false, true));
        // Needs login; user type "m" is listed as unsupported and any userType found within "w,c"
        // is refused access, which by the substring test also includes "w" and "c".
        moduleData.put(R.id.linearLayoutMainCreateNewFormA, new Module(new FormAWizardFragment(), true, true, "m","w,c"));    // notSupportList, notAllowUserTypeList
        // Posted, history and authorization screens require login but are still marked
        // offline-capable.
        moduleData.put(R.id.linearLayoutMainPostedListArchive, new Module(new PostedListFragment(), true, true));
        moduleData.put(R.string.title_posted_employee_record, new Module(new PostedMemberListFragment(), true, true));
        moduleData.put(R.string.title_history_summary, new Module(new FormAHistorySummaryFragment(), true, true));
        // Only user types found within "c" are refused; with no unsupported list,
        // isFunctionSupport returns true even without a profile.
        moduleData.put(R.id.linearLayoutMainFormAHistory, new Module(new FormAHistoryFragment(), true, true, null, "c"));
        moduleData.put(R.string.title_authorization_history, new Module(new FormAHistoryAuthorizationLogFragment(), true, true));
        moduleData.put(R.id.linearLayoutGuidelines, new Module(new GuidelinesModuleFragment(), false, true));
        moduleData.put(R.string.title_history_employee_record, new Module(new FormAHistoryMemberListFragment(), true, true));
        moduleData.put(R.id.linearLayoutMainFAQ, new Module(new SmartFAQFragment(), false, true));
    }

    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass holding the retail then
     * corporate FPX labels; the strings are resolved once at class load, so a later language
     * change does not update them.
     */
    public static final ArrayList<String> paymentList = new ArrayList<String>() {{
        add(App.getResString(R.string.label_fpx_retail));
        add(App.getResString(R.string.label_fpx_corporate));
    }};
}
