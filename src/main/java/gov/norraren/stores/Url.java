/*
 * Collects the fixed web addresses and action paths the app uses: absolute pages for terms, FAQ,
 * licences, account activation and password recovery, server bases, a receipt address, and
 * relative action names. Pages come as paired EN and BM or BN constants. BASE lacks a trailing
 * slash while CONTEXT_URL has one, so joining an action name needs a separator for BASE but not
 * for CONTEXT_URL.
 */
package gov.norraren.stores;

@SuppressWarnings("unused")
public class Url {
    public final static String DOMAIN = "";
    /**
     * Bare host root; BASE, CONTEXT_URL, the receipt, FAQ, licence, activation and recovery
     * addresses all sit on this same host.
     */
    public final static String FPX_URL = "https://secure.kwsp.gov.my/";

    final public static String TERM_N_CONDITIONS_EN = "https://www.kwsp.gov.my/portal/en/web/kwsp/about-epf/terms-conditions-privacy-policy-security-policy-disclaimer/terms-conditions";
    final public static String TERM_N_CONDITIONS_BM = "https://www.kwsp.gov.my/portal/ms/web/kwsp/about-epf/terms-conditions-privacy-policy-security-policy-disclaimer/terms-conditions";
    final public static String SMART_FAQ_EN = "https://secure.kwsp.gov.my/smartfaq/mobile/smartfaq_en.html";
    final public static String SMART_FAQ_BN = "https://secure.kwsp.gov.my/smartfaq/mobile/smartfaq_ms.html";
    final public static String OPEN_LICENSES = "https://secure.kwsp.gov.my/m/jsp/android_licenses.html";
    /**
     * Action names below carry no host and must be joined to a base before use.
     */
    final public static String BASE = "https://secure.kwsp.gov.my/m2";
    final public static String CONTEXT_URL = "https://secure.kwsp.gov.my/m/";
    /**
     * Ends in an id query parameter, so a receipt file id is appended directly to form the full
     * address.
     */
    final public static String FPX_RECEIPT_URL = "https://secure.kwsp.gov.my/m/file?id=";
    /**
     * Activation and forgot-password pages live under a separate employer path, not under BASE or
     * CONTEXT_URL.
     */
    final public static String FIRST_TIME_URL = "https://secure.kwsp.gov.my/employer/employer/accountactivation";
    final public static String FORGOT_URL = "https://secure.kwsp.gov.my/employer/employer/forgot";
    // Entry point

    final public static String DO_SECURE_IMG = "doSecureImage";
    /**
     * Together with DO_SECURE_IMG, this is one of only two actions without the s/ prefix; every
     * action after it sits under s/.
     */
    final public static String DO_LOGIN = "doLogin";
    final public static String DO_LOGOUT = "s/doLogout";
    final public static String DO_HEART_BEAT = "s/doHeartBeat";
    final public static String DO_SEARCH_EMPLOYEE = "s/doFindEmployee";
    final public static String DO_CALC_WAGE = "s/doCalcWage";
    final public static String DO_FIND_FORM_A_EMPLOYEE = "s/doFindFormAEmployee";
    final public static String DO_FPX_REDIRECT = "s/doFPXRedirect";
    final public static String DO_SAVE_FORM_DRAFT = "s/doSaveFormADraft";
    final public static String DO_FORM_DRAFT = "s/doFindFormADraft";
    final public static String DO_FORM_SUBMIT = "s/doFormASubmit";
    final public static String DO_RECEIPT = "s/doReceipt";
    final public static String DO_ACKNOWLEDGMENT = "s/doAcknowledgement";
    final public static String DO_FORM_HISTORY_SUMMARY = "s/doFormASummary";
    final public static String DO_FORM_HISTORY = "s/doFormAHistory";
    final public static String DO_FORM_HISTORY_EMPLOYEE = "s/doFormAHistoryEmployee";
    final public static String DO_FORM_HISTORY_AUTHORIZATION = "s/doFormAHistoryAuthorization";
    final public static String DO_POSTED_LIST = "s/doPostedList";
    final public static String DO_POSTED_EMPLOYEE = "s/doPostedEmployeeList";

    /**
     * Uses a post prefix instead of do, but is likewise a relative path under s/.
     */
    final public static String POST_BANK_LIST = "s/postBankList";

    /**
     * Downloadable guideline files in blank and latest forms, each with BM and EN variants; they
     * point to an external file host rather than to BASE.
     */
    public final static String GUIDELINES_BLANK_BM = "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWcEJsckJSUm5ELTA";
    public final static String GUIDELINES_BLANK_EN = "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWWkVfUVhmMkxzYk0";
    public final static String GUIDELINES_LATEST_BM = "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWMllRWXBxc2h2SjA";
    public final static String GUIDELINES_LATEST_EN = "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWOTZ2WHJxeF93d0U";
}
