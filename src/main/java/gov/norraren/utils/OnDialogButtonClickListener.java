package gov.norraren.utils;

/**
 * Receives the user's choice from the malware dialog. isRooted is passed through unchanged from
 * the caller.
 */
public interface OnDialogButtonClickListener {
    void onNegativeButtonClicked(boolean isRooted);

    void onPositiveButtonClicked(boolean isRooted);
}
