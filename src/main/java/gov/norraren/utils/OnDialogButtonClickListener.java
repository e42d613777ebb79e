package gov.norraren.utils;

/**
 * Receives the user's choice from the malware dialog. isUserIdStep is passed through unchanged from
 * the caller.
 */
public interface OnDialogButtonClickListener {
    void onNegativeButtonClicked(boolean isUserIdStep);

    void onPositiveButtonClicked(boolean isUserIdStep);
}
