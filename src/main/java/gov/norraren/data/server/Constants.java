/*
 * Holds the short JSON key strings and status code strings shared by server requests and reply
 * handlers, plus a few fixed field values. Several constants share one string, so they name the
 * same JSON field wherever they meet.
 */
package gov.norraren.data.server;

public class Constants {
    /**
     * fil recurs as FORM_FILE_NAME; usr and rol recur as login keys.
     */
    public static final String AUTH_USER_NAME = "usr";
    public static final String AUTH_APPROVAL_STATUS = "apv";
    public static final String AUTH_TRANSACTION_STATUS = "trs";
    public static final String AUTH_DATE_TIME = "dti";
    public static final String AUTH_ROLE = "rol";
    public static final String AUTH_FILE_NAME = "fil";
    public static final String AUTH_FORM_A_STATUS = "frm";
    public static final String BANK_CODE = "bcd";
    public static final String BANK_NAME = "bnm";
    public static final String BANK_TYPE = "bty";
    public static final String BANK_STATUS = "bst";
    public static final String POSTED_BATCH_NO = "bat";
    public static final String POSTED_SEQUENCE_NO = "seq";
    public static final String EMAIL_ADDR = "eml";
    public static final String RECEIPT_DATE = "rcd";
    public static final String PAYMENT_REF_NO = "prn";
    public static final String PAYMENT_ONLY = "poy";

    public static final String CONF_SERVER_YEAR = "syr";
    public static final String CONF_SERVER_MONTH = "smt";
    public static final String CONF_PASS_CONTRIBUTION_MONTH = "pcm";
    public static final String CONF_FUTURE_CONTRIBUTION_MONTH = "fcm";
    public static final String CONF_EMPLOYEE_CREATE_MAX = "cex";
    public static final String CONF_RETAIL_MIN_AMT = "rin";
    public static final String CONF_RETAIL_MAX_AMT = "rax";
    public static final String CONF_CORPORATE_MIN_AMT = "cin";
    public static final String CONF_CORPORATE_MAX_AMT = "cax";
    public static final String CONF_MIN_CONTRIBUTION = "mct";
    /**
     * CustomJsonObjectRequest reads this and CONF_VERSION_MIN only from a STATUS_NOT_SUPPORT
     * reply, and only when both are present.
     */
    public static final String CONF_VERSION_MAX = "vmx";
    public static final String CONF_VERSION_MIN = "vmi";


    public static final String EMPLOYEE_ID_TYPE = "idt";
    public static final String EMPLOYEE_ID_TYPE_CODE = "itc";
    public static final String EMPLOYEE_ID_NO = "idn";
    public static final String EMPLOYEE_IS_MALAYSIAN = "imy";
    public static final String EMPLOYEE_NAME = "nam";
    /**
     * Same string as LOGIN_EPF_NO.
     */
    public static final String EMPLOYEE_EPF_NO = "epf";
    public static final String EMPLOYEE_NKNO = "nkn";
    public static final String EMPLOYEE_WAGE = "wag";
    public static final String EMPLOYEE_CONTRIBUTION = "eco";
    public static final String EMPLOYEE_INVALID = "inv";

    public static final String EMPLOYEE_ABOUT_55 = "i55";
    public static final String EMPLOYEE_PREPRINTED = "ipr";
    public static final String EMPLOYER_CONTRIBUTION = "mco";
    public static final String MIN_EMPLOYER_CONTRIBUTION = "mpr";
    public static final String MIN_EMPLOYEE_CONTRIBUTION = "mee";
    public static final String CONTRIBUTION_CHECK = "chk";


    public static final String FORM_ID = "cid";
    public static final String FORM_A_TYPE = "fty";
    public static final String FORM_REF_NO = "ref";
    public static final String FORM_FLOW = "flw";
    public static final String FORM_CONTRIBUTION_MONTH = "mon";
    public static final String FORM_CONTRIBUTION_YEAR = "yea";
    public static final String FORM_APPROVAL_STATUS = "app";
    public static final String FORM_LAST_UPDATE = "lup";
    public static final String FORM_A_TYPE_EMPTY = "EMPTYFORM_A";
    public static final String FORM_A_TYPE_PREPRINTED = "PREPRINTEDFORM_A";
    public static final String FORM_A = "cfm";


    /**
     * Read from every reply by CustomJsonObjectRequest, which branches on its value before any
     * caller listener runs.
     */
    public static final String STATUS = "sta";
    public static final String VERSION = "ver";
    public static final String MESSAGE = "msg";
    /**
     * Added to every request unless the caller set it, and read back from each reply that passes
     * the status checks to refresh the stored token.
     */
    public static final String TOKEN = "tok";
    public static final String LIST = "lis";

    /**
     * These three are added to every request body and overwrite caller values. ANDROID also serves
     * as the OPERATION_SYSTEM value inside PHONE_INFO.
     */
    public static final String LANGUAGE = "lan";
    public static final String ANDROID = "and";
    public static final String API_VERSION = "avr";

    //Login
    public static final String LOGIN_USER_ID = "uid";
    /**
     * usr, rol and epf match AUTH_USER_NAME, AUTH_ROLE and EMPLOYEE_EPF_NO.
     */
    public static final String LOGIN_USER_NAME = "usr";
    public static final String LOGIN_ORGANIZATION_NAME = "org";
    public static final String LOGIN_ROLE = "rol";
    public static final String LOGIN_PASSWORD = "pwd";
    public static final String LOGIN_PHRASE = "phs";
    public static final String LOGIN_EPF_NO = "epf";
    public static final String LOGIN_IMAGE_PATH = "img";
    public static final String LOGIN_TIME = "tim";
    public static final String LOGIN_LAST_TIME = "lst";
    public static final String LOGIN_ACTIVITY = "act";

    //Version
    public static final String CONFIGURATION = "cfg";

    //GCM
    public static final String GCM_NOTIFICATION_TITLE = "gti";
    public static final String GCM_NOTIFICATION_DESC = "gde";
    public static final String GCM_APP_MIN_VERSION = "gin";
    public static final String GCM_APP_LATEST_VERSION = "gax";
    /**
     * Same string as the literal key under which CustomJsonObjectRequest sends the FCM id on
     * doLogin and doSecureImage.
     */
    public static final String GCM_TOKEN = "gcm";


    //Logout
    public static final String LOGOUT_MESSAGE = "lmg";

    //Status
    public static final String STATUS_SUCCESSFUL = "0000";
    /**
     * Status values are four-character strings compared with equals or switch, so leading zeros
     * count: 0001 and 1 differ. STATUS_EMPTY_RECORD makes DoAcknowledgement show the reply's
     * MESSAGE.
     */
    public static final String STATUS_EMPTY_RECORD = "0001";
    public static final String STATUS_INVALID_PARAMETER = "0077";
    public static final String STATUS_EXCEPTION_JSON = "0078";
    public static final String STATUS_EXCEPTION = "0079";
    public static final String STATUS_DOWNTIME = "7700";
    public static final String STATUS_MIGRATE_USER = "0033";
    public static final String STATUS_LOGIN_FORCE_ACCEPT_TC = "0034";
    public static final String STATUS_LOGIN_FORCE_CHANGE_PASSWORD = "0035";
    /**
     * These three are handled inside CustomJsonObjectRequest. Apart from a 9900 reply missing a
     * version limit, they never reach a caller's listener.
     */
    public static final String STATUS_NOT_SUPPORT = "9900";
    public static final String STATUS_INVALID_SESSION = "8800";
    public static final String STATUS_INVALID_TOKEN = "8900";

    //Message
    public static final String MESSAGE_EMPLOYER_CONTRIBUTION = "mrc";
    public static final String MESSAGE_EMPLOYEE_CONTRIBUTION = "mec";
    /**
     * Same string as MIN_WAGES below.
     */
    public static final String MESSAGE_WAGE = "mwg";

    //Minimum
    public static final String MIN_WAGES = "mwg";
    public static final String MIN_WAGES_YEAR_MONTH = "mym";

    public static final String WAGE_MANDATORY_MSG_BM = "wageMandatoryMessageBM";
    public static final String WAGE_MANDATORY_MSG_EN = "wageMandatoryMessageEN";

    //Payment
    public static final String FORM_PAYMENT_TYPE = "pty";

    //Form Payment Status
    public static final String FORM_TOTAL_PAYMENT = "pay";
    public static final String FORM_TOTAL_EMPLOYER_PAYMENT = "tep";
    public static final String FORM_TOTAL_EMPLOYEE_PAYMENT = "tmp";
    public static final String FORM_NO_OF_RECORD = "rec";
    public static final String FORM_CONTRIBUTION_DATE = "cdt";
    /**
     * FORM_FPX_STATUS and TRX_FPX_STATUS share this string, so DoAcknowledgement's read of
     * FORM_FPX_STATUS takes the same field.
     */
    public static final String FORM_FORM_A_STATUS = "fst";
    public static final String FORM_PAYMENT_STATUS = "pst";
    public static final String FORM_PAYMENT_SUBMIT = "pmt";
    public static final String FORM_WAGE_DATE = "wdt";
    public static final String FORM_POSTING_DATE = "pdt";
    public static final String FORM_BANK_ACCOUNT = "bac";
    public static final String FORM_BANK_ACCOUNT_INFO = "bai";
    public static final String FORM_RECEIPT = "cei";
    public static final String FORM_SUBMIT_METHOD = "met";
    public static final String FORM_SHOW_BANK_INFO = "sbk";
    public static final String FORM_EFT = "eft";
    public static final String FORM_SHOW_RECEIPT = "src";
    public static final String FORM_FPX_TRANS_ID = "fti";
    /**
     * Same string as TRX_MERCHANT_ORDER.
     */
    public static final String FORM_FPX_SELLER_ORDER_NO = "srn";
    public static final String FORM_FPX_STATUS = "fst";
    public static final String FORM_FPX_MESSAGE = "fsg";
    public static final String FORM_FILE_NAME = "fil";
    public static final String FORM_SHOW_FPX_INFO = "sfi";
    public static final String FORM_FPX_BANK_TYPE = "fbt";
    public static final String FORM_FPX_BANK_TYPE_RETAIL = "01";



    public static final String FORM_FPX_BANK_TYPE_CORPORATE = "02";


    //BankStatus Request/Response Parameter
    public static final String TRX_STATUS = "tst";
    /**
     * Transaction keys read by DoAcknowledgement from a successful reply, each defaulting to an
     * empty string.
     */
    public static final String TRX_ID = "tid";
    public static final String TRX_BANK = "tbk";
    public static final String TRX_DATE = "tdt";
    public static final String TRX_AMT = "tam";
    public static final String TRX_DEBIT_AUTH_CODE = "dac";
    public static final String TRX_FPX_STATUS = "fst";
    public static final String TRX_MERCHANT_ORDER = "srn";

    //Phone Info
    public static final String PHONE_INFO = "inf";
    /**
     * Keys inside the object that getPhoneInfo builds for PHONE_INFO. DEVICE_ID, SIM and
     * SERVICE_PROVIDER appear only when phone-state permission is granted.
     */
    public static final String OPERATION_SYSTEM = "ops";
    public static final String SDK = "sdk";
    public static final String BRAND = "brd";
    public static final String MODEL = "mod";
    public static final String PHONE_NAME = "pnm";
    public static final String MAC = "mac";
    public static final String DEVICE_ID = "did";
    public static final String SIM = "sim";
    public static final String SERVICE_PROVIDER = "svp";

}
