package gov.norraren.data;

/**
 * Shared view-type ids, preference names, intent keys and request codes.
 */
public class Jkey {


    // An empty selection or an invalid selection
    public static final int ViewTypeEmpty = 0;
    // An image
    public static final int ViewTypeImage = 1;
    // A simple text
    public static final int ViewTypeText = 2;

    // Email address Item
    public static final int ViewTypeEmail = 6;

    // A static text of +Bank button
    public static final int ViewTypeBankSelect = 3;
    // A static text of Note
    public static final int ViewTypeNote = 4;
    // A new section header
    public static final int ViewTypeHeader = 5;


    /**
     * Preference key names; changing one orphans values already saved under the old name.
     */
    public static final String KeepPref = "KeepPreference";
    public static final String BankPref = "BankPreference";
    public static final String BankNamePref = "BankNamePreference";
    public static final String BankCodePref = "BankCodePreference";
    public static final String BankTypePref = "BankTypePreference";

    public static final String BankStatusPref = "BankStatusPreference";

    public static final String EmailPref = "EmailPreference";

    // Intent extra key for the bank type
    public static final String BankTypeIntent = "BankType";

    // Bank type data
    public static final String RetailBanking = "Retail Banking";
    /**
     * Bank type text values, distinct from the "01"/"02" codes in Constants.
     */
    public static final String CorporateBanking = "Corporate Banking";

    // Request Codes
    public static final int BankSelectionIntentRequest = 1;

    // Bank information for preferences
    public static final String SelectedBankName = "BankName";
    public static final String SelectedBankCode = "BankCode";
    public static final String SelectedBankStatus = "BankStatus";
    /**
     * Same string as BankTypeIntent.
     */
    public static final String SelectedBankType = "BankType";

}
