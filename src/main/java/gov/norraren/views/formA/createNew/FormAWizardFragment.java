/*
 * Runs a five-step wizard for filling in and paying a Form A inside a child fragment container,
 * with Next and Previous buttons and a row of step markers at the bottom. The wizard steps are:
 * info, member list, summary, terms, and FPX bank selection. The current step is not stored in a
 * field; both button handlers read it from the child back-stack depth, because each goto method
 * pushes exactly one entry. Shared state lives in public static fields (minimum-wage figures,
 * acknowledgement and transaction values) and in the "BankPreference" shared preferences. Payment
 * and acknowledgement screens are pushed last and update statusID, which popUpAlert uses to decide
 * how leaving the wizard is handled.
 */
package gov.norraren.views.formA.createNew;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.gcm.MyTracker;
import gov.norraren.models.FormA;
import gov.norraren.models.Member;
import gov.norraren.stores.Data;
import gov.norraren.utils.Utils;
import gov.norraren.views.formA.FormAReqHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormAWizardFragment extends ModuleFragmentExt {

    public TextView textViewStep;
    public static Button buttonNext;
    public Button buttonPrevious;
    public FormAStep2MemberListFragment memberListFragment = null;
    public FormAStep3SummaryFragment summaryFragment = null;
    public FormAStep4TnCFragment tncFragment = null;
    public FormAStep1InfoFragment eftFragment = null;
    public FormAPaymentFragment formAPaymentFragment = null;
    public FPXPaymentFragment fpxPayment = null;
    public AlertDialog.Builder builder;
    public AlertDialog alertDialog;
    /**
     * Step-marker strings rendered with Html.fromHtml. Each repeats the same glyph five times and
     * wraps only the Nth one in a white font tag, so stepN highlights position N.
     */
    public static String step1 = "<font color=\"#ffffff\">&#xf111;</font> &#xf111; &#xf111; &#xf111; &#xf111;";
    public static String step2 = "&#xf111; <font color=\"#ffffff\">&#xf111;</font> &#xf111; &#xf111; &#xf111;";
    public static String step3 = "&#xf111; &#xf111; <font color=\"#ffffff\">&#xf111;</font> &#xf111; &#xf111;";
    public static String step4 = "&#xf111; &#xf111; &#xf111; <font color=\"#ffffff\">&#xf111;</font> &#xf111;";
    public static String step5 = "&#xf111; &#xf111; &#xf111; &#xf111; <font color=\"#ffffff\">&#xf111;</font>";

    /**
     * Values for statusID. They describe the flow stage for back handling, not the visible step.
     */
    public static final int STATUS_INFO = 0;
    public static final int STATUS_MEMBER = 1;
    public static final int STATUS_PAYMENT_FPX = 2;
    public static final int STATUS_ACKNOWLEDGEMENT = 4;

    /**
     * Only set to INFO on create, MEMBER after step 1 validates, PAYMENT_FPX in gotoPayment, and
     * ACKNOWLEDGEMENT on a response. Previous never lowers it, so the summary, terms and FPX
     * screens still report STATUS_MEMBER.
     */
    public int statusID;
    public static RelativeLayout buttonLayout;

    public Menu menu;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and fields are re-bound on every view creation. Resetting the step fragments to
        // null makes the goto methods build fresh instances instead of reusing ones from an
        // earlier view.
        View v = inflater.inflate(R.layout.fragment_form_a_wizard, container, false);

        buttonPrevious = v.findViewById(R.id.buttonPrevious);
        buttonLayout = v.findViewById(R.id.relativeLayoutFormABottomWizard);
        buttonNext = v.findViewById(R.id.buttonNext);
        builder = new AlertDialog.Builder(requireActivity());

        textViewStep = v.findViewById(R.id.textViewStep);
        textViewStep.setText(Html.fromHtml(step1));

        memberListFragment = null;
        summaryFragment = null;
        tncFragment = null;
        eftFragment = null;
        statusID = STATUS_INFO;

        // Pushes step 1 so the back stack holds one entry before any button is pressed; the Next
        // switch relies on that count of 1.
        gotoEFT();
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back-stack depth equals the current step: 1 info, 2 member list, 3 summary,
                // 4 terms, 5 FPX. Each branch validates the current step where needed, updates the
                // marker and button text, then pushes the next screen.
                switch (getChildFragmentManager().getBackStackEntryCount()) {
                    case 1:
                        if(eftFragment.isValidate()) {
                            statusID = STATUS_MEMBER;
                            removeKeyboard();
                            textViewStep.setText(Html.fromHtml(step2));
                            buttonPrevious.setEnabled(true);
                            buttonPrevious.setText(R.string.btn_previous);
                            gotoMemberList();
                        }
                        break;
                    case 2:
                        if (memberListFragment.isValidate()) {
                            // Counts members flagged below the minimum wage. Any count above zero
                            // routes through a confirmation dialog whose Proceed button does the
                            // same summary transition as the else branch; Cancel stays on the
                            // member list.
                            int countLessThanMinWage = 0;
                            for (Member m : FormAStep2MemberListFragment.members) {
                                if (m.isLessThanMinWages) {
                                    countLessThanMinWage += 1;
                                }

                            }
                            if(countLessThanMinWage>0){
                                minimumWagesConfirmation(countLessThanMinWage);
                            }
                            else {
                                textViewStep.setText(Html.fromHtml(step3));
                                menu.removeItem(R.string.menu_search_faq);
                                gotoSummary();
                            }
                        }
                        break;
                    case 3:
                        textViewStep.setText(Html.fromHtml(step4));
                        buttonNext.setText(R.string.btn_agree);
                        gotoTermAndCondition();
                        break;

                    case 4:
                        textViewStep.setText(Html.fromHtml(step5));
                        buttonNext.setText(R.string.btn_process);
                        // The bottom bar is hidden once the FPX screen is shown. Case 5 therefore
                        // only runs when something else triggers this button on that screen.
                        buttonLayout.setVisibility(View.GONE);
                        gotoFPX();
                        break;


                    case 5:
                        // Moves on only when the FPX selection validates. showPreferenceDialog
                        // then ends in gotoPayment on every path.
                        if(FPXPaymentFragment.validate(requireActivity()))
                            showPreferenceDialog();

                        break;
                }
            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the marker for the step being returned to, then pops one entry below.
                // Depth 1 hits default and returns before the pop, so step 1 can never be popped
                // and the wizard always keeps its info screen.
                switch (getChildFragmentManager().getBackStackEntryCount()) {
                    case 2:
                        textViewStep.setText(Html.fromHtml(App.getResString(R.string.icon_step_1)));
                        buttonPrevious.setEnabled(false);
                        buttonPrevious.setText("");
                        menu.removeItem(R.string.menu_search_faq);
                        textViewStep.setText(Html.fromHtml(step1));
                        break;
                    case 3:
                        textViewStep.setText(Html.fromHtml(step2));
                        break;
                    case 4:
                        textViewStep.setText(Html.fromHtml(step3));
                        buttonNext.setText(R.string.btn_next);
                        break;

                    case 5:
                        // Restores the Next button on the way back from FPX. It does not restore
                        // the bottom bar hidden in Next case 4.
                        buttonNext.setVisibility(View.VISIBLE);
                        textViewStep.setText(Html.fromHtml(step4));
                        buttonNext.setText(R.string.btn_agree);
                        break;
                    default:
                        return;
                }
                getChildFragmentManager().popBackStack();
            }
        });
        return v;
    }

    /**
     * Handles a payment result given as JSON. It copies the result into the static ack and trx
     * fields, closes any open wizard dialog, stops the payment timer and pushes the
     * acknowledgement screen. If parsing or any later step throws, the catch leaves the wizard on
     * its current screen.
     */
    public void gotoGoodRespAcknowledgement(String resultJson) {

        try {
            JSONObject json = new JSONObject(resultJson);
            // A response counts as good only when "fst" is exactly two characters long; a missing
            // key yields "" and therefore false.
            ackGoodResponse = json.optString("fst", "").length() == 2;
            ackStatus = json.optString("fst", "");
            ackDescription = "";
            ackReceiptStatus = json.optString("src", "");
            sellerOrderNO = json.optString("srn", "");
            trxStatus = json.optString("tst", "");
            trxAmount = json.optString("tam", "");
            trxBank = json.optString("tbk", "");
            trxID = json.optString("tid", "");
            trxDate = json.optString("tdt", "");

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
            }

            statusID = STATUS_ACKNOWLEDGEMENT;

            // Requires gotoPayment to have run first, since formAPaymentFragment is only created
            // there.
            formAPaymentFragment.stopTimer();
            AcknowledgementFragment acknowledgementFragment = new AcknowledgementFragment();
            // commitAllowingStateLoss lets the transaction proceed even if the host state has
            // already been saved, for example when the result arrives while the screen is in the
            // background.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragmentFormA, acknowledgementFragment)
                    .addToBackStack("ack")
                    .commitAllowingStateLoss();


        } catch (Exception e) {
        }
    }

    /**
     * Same transition as the good-response path, but it marks the result as not good and leaves
     * the other ack and trx fields as they were.
     */
    public void gotoBadRespAcknowledgement() {
        ackGoodResponse = false;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }

        statusID = STATUS_ACKNOWLEDGEMENT;

        formAPaymentFragment.stopTimer();
        AcknowledgementFragment acknowledgementFragment = new AcknowledgementFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, acknowledgementFragment)
                .addToBackStack("ack")
                .commitAllowingStateLoss();
    }

    /**
     * Like the other goto methods, it reuses the fragment instance if one exists and adds one
     * back-stack entry, which keeps the depth-based step numbering in step.
     */
    public void gotoFPX() {
        if (fpxPayment == null) {
            fpxPayment = new FPXPaymentFragment();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, fpxPayment)
                .addToBackStack("fpx")
                .commit();
    }

    /**
     * Enters payment: it hides the bottom bar and the save and discard menu items, then sets
     * STATUS_PAYMENT_FPX so back presses show the cancel-payment warning. Needs menu to be set
     * already by onCreateOptionsMenu.
     */
    public void gotoPayment() {
        buttonLayout.setVisibility(View.GONE);
        MyTracker.sendTacker("FPX_PAY");
        menu.findItem(R.id.menu_save).setVisible(false);
        menu.findItem(R.id.menu_discard).setVisible(false);
        statusID = STATUS_PAYMENT_FPX;

        if (formAPaymentFragment == null) {
            formAPaymentFragment = new FormAPaymentFragment();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, formAPaymentFragment)
                .addToBackStack("payment")
                .commit();
    }

    private void gotoMemberList() {
        if (memberListFragment == null) {
            memberListFragment = new FormAStep2MemberListFragment();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, memberListFragment)
                .addToBackStack("memberList")
                .commit();
        // Loads the minimum-wage figures for the form's period before the member list is used. The
        // figures are static, so member checks elsewhere can read them.
        setLocalMinimumWage();
    }
    /**
     * Filled by setLocalMinimumWage. If no entry matches the form period, or an exception occurs,
     * they keep whatever values they held before.
     */
    public static boolean needChecking = false;
    public static int minimumWage =0, minimumEmployerContribution=0,minimumEmployeeContribution=0;

    /**
     * Takes the first entry whose "mym" equals the form's year-month. If its "chk" is true, it
     * loads the wage and both contribution minimums (missing keys give 0). If "chk" is false, it
     * turns checking off and zeroes them. The scan stops at the first match either way.
     */
    private void setLocalMinimumWage() {
        try {

            String compareYM = convertYearMonth(FormA.year, FormA.month);
            JSONArray minimumContribution = Data.userProfile.minimumContribution;
            if (minimumContribution != null) {

                for (int i = 0; i < minimumContribution.length(); i++) {
                    JSONObject contribution = minimumContribution.getJSONObject(i);
                    String mym = contribution.optString("mym");
                    if (compareYM.equals(mym) &&  contribution.optBoolean("chk")){
                        needChecking = true;
                        minimumWage = contribution.optInt("mwg", 0);
                        minimumEmployerContribution = contribution.optInt("mpr", 0);
                        minimumEmployeeContribution = contribution.optInt("mee", 0);
                        break;
                    }else if(compareYM.equals(mym) && !contribution.optBoolean("chk")){
                        needChecking = false;
                        minimumWage = 0;
                        minimumEmployerContribution = 0;
                        minimumEmployeeContribution = 0;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats the given month as a yyyyMM string. Day 0 of month+1 rolls back to the last day of
     * month, then one month is subtracted. With a month of 3, the date becomes the last day of
     * calendar index 3, then a day in index 2, which formats as "...03". With a month of 12, it
     * goes through index 13 of the year, which rolls into the next year, then back, and still
     * yields "...12" of the given year.
     */
    private String convertYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month+1,0,0,0);
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.setTimeInMillis(calendar.getTimeInMillis());
        monthCalendar.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyyMM", Locale.US).format(monthCalendar.getTime());
    }

    private void gotoSummary() {
        if (summaryFragment == null) {
            summaryFragment = new FormAStep3SummaryFragment();
        }
        // Hides the keyboard through the window's root token, so it works even when no view holds
        // focus.
        tryHideKeyboard();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, summaryFragment)
                .addToBackStack("summary")
                .commit();
    }

    private void gotoTermAndCondition() {
        if (tncFragment == null) {
            tncFragment = new FormAStep4TnCFragment();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, tncFragment)
                .addToBackStack("T&C")
                .commit();
    }

    private void gotoEFT() {
        if (eftFragment == null) {
            eftFragment = new FormAStep1InfoFragment();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentFormA, eftFragment)
                .addToBackStack("EFT")
                .commit();
    }

    /**
     * The message fills the string resource with the member count and the three minimum figures,
     * in that order. The dialog is skipped while the activity is finishing, so Next then does
     * nothing.
     */
    private void minimumWagesConfirmation(int countLessThanMinWage) {
        if (!requireActivity().isFinishing()) {


            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            builder.setMessage(String.format(requireActivity().getResources().getString(R.string.confirmationDialogMessageCount),
                    String.valueOf(countLessThanMinWage), Utils.currencyFormat(minimumWage),
                    Utils.currencyFormat(minimumEmployerContribution),
                    Utils.currencyFormat(minimumEmployeeContribution)));

            builder.setTitle(R.string.confirmationDialogTitle);

            builder.setNegativeButton(R.string.confirmationDialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.setPositiveButton(R.string.confirmationDialogProceed, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    textViewStep.setText(Html.fromHtml(step3));
                    menu.removeItem(R.string.menu_search_faq);
                    gotoSummary();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Keeps a reference to the menu for later visibility changes. Save starts disabled, and
     * popUpAlert treats a disabled save item as meaning there is nothing to save.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        menu.findItem(R.id.menu_save).setVisible(true);
        menu.findItem(R.id.menu_save).setEnabled(false);
        menu.findItem(R.id.menu_discard).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes through the same path as the back key, so it gets the same
                // confirmation dialogs.
                allowBackPressed();
                break;
            case R.id.menu_save:
                new FormAReqHelper().saveDraft(menu.findItem(R.id.menu_save));
                break;
            case R.id.menu_discard:
                removeKeyboard();
                // Discard leaves at once without the unsaved-changes dialog and without clearing
                // the cached member data that the dialog's Do-not-save button clears.
                ModulesActivityExt.backKeyPressed();
                break;
            case R.id.menu_win_close:
                if(formAPaymentFragment != null) formAPaymentFragment.closeChildWindow();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Decides how leaving the wizard behaves. After an acknowledgement, it leaves directly. During
     * payment, it only warns, and OK does nothing more. In the info or member stages, it leaves
     * directly when save is disabled, and otherwise offers Do not save, Resume or Save draft.
     */
    private void popUpAlert() {


        if (statusID == STATUS_ACKNOWLEDGEMENT) {
            ModulesActivityExt.backKeyPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // Every statusID value reaches a case here, so the builder always gets a message
            // before create.
            switch (statusID) {
                case STATUS_PAYMENT_FPX:
                    builder.setMessage(R.string.msg_cancel_payment_warning)
                            .setCancelable(true)
                            .setNegativeButton(R.string.btn_ok, null);
                    break;

                case STATUS_INFO:
                case STATUS_MEMBER:
                    if (!menu.findItem(R.id.menu_save).isEnabled()) {
                        ModulesActivityExt.backKeyPressed();
                        return;
                    }
                    builder.setMessage(R.string.msg_unsaved_warning)
                            .setCancelable(true)
                            .setNegativeButton(R.string.btn_do_not_save, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (FormAStep1InfoFragment.formA != null) {
                                        // Drops the cached member list for this form's id and the
                                        // static member list, so a later wizard does not show the
                                        // discarded members.
                                        SmartRecycler.cacheArrayMap.remove("formMember" + FormAStep1InfoFragment.formA.id);
                                    }
                                    removeKeyboard();
                                    preDiscardAction();
                                    ModulesActivityExt.backKeyPressed();
                                }
                            })
                            .setNeutralButton(R.string.btn_resume, null)
                            .setPositiveButton(R.string.btn_save_draft, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new FormAReqHelper().saveDraft(menu.findItem(R.id.menu_save));
                                }
                            });
                    break;
            }


            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            alertDialog.show();
        }
    }

    /**
     * Hides the keyboard only when a view in the activity has focus, and only if it was shown
     * implicitly. Errors are printed, not thrown.
     */
    private void removeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = requireActivity().getCurrentFocus();
            if (v == null)
                return;
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reports false; popUpAlert alone decides whether and when the screen is actually left.
     */
    @Override
    public boolean allowBackPressed() {
        popUpAlert();
        return false;
    }

    private void preDiscardAction() {
        FormAStep2MemberListFragment.members = null;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy, paired with the registration in onStart, so the host activity
        // routes back presses here only while this fragment is alive.
        modulesActivity.setSelectFragment(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        modulesActivity.setSelectFragment(this);
    }

    private void tryHideKeyboard() {
        try {
            InputMethodManager inputMgr = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.hideSoftInputFromWindow(requireActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Written by the acknowledgement methods. They are public static so they can be read without a
     * reference to this fragment.
     */
    public static boolean ackGoodResponse = false;
    public static String ackStatus, ackDescription, ackReceiptStatus;
    public static String sellerOrderNO, trxID, trxStatus, trxBank, trxDate, trxAmount;

    /**
     * Compares the bank code, email and bank type chosen on the FPX screen with the saved ones. A
     * KeepPreference of 3, written by the never-ask button, skips the comparison. When all three
     * match, it goes straight to payment. Any difference, including a null selection
     * (String.equals returns false), opens a non-cancelable dialog whose three buttons all end in
     * gotoPayment.
     */
    private void showPreferenceDialog() {
        SharedPreferences settings = requireActivity().getSharedPreferences("BankPreference", Context.MODE_PRIVATE);
        String savedBankCode = settings.getString("BankCodePreference", "");
        String savedEmail = settings.getString("EmailPreference", "");
        String savedBankType = settings.getString("BankTypePreference", "01");
        int keepPreference = settings.getInt("KeepPreference", 0);


        String selectedBankCode = FPXPaymentFragment.tempBankCode;
        String selectedEmail = FPXPaymentFragment.tempEmail;
        String selectedBankType = FPXPaymentFragment.tempBankType;
        if (keepPreference != 3) {
            if (!savedBankCode.equals(selectedBankCode) || !savedEmail.equals(selectedEmail) || !savedBankType.equals(selectedBankType)) {
                // Reuses the builder created in onCreateView, and stores the dialog in alertDialog
                // so the button handlers and the acknowledgement methods can cancel it.
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.pref_message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.pref_neverAsk, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                setKeepPreference();
                                alertDialog.cancel();

                                gotoPayment();
                            }
                        })
                        .setNeutralButton(R.string.pref_notNow, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.cancel();
                                gotoPayment();
                            }
                        })
                        .setPositiveButton(R.string.pref_keepPreference, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                updateFavoritePreferences();
                                alertDialog.cancel();
                                gotoPayment();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                gotoPayment();
            }
        } else gotoPayment();
    }

    /**
     * Saves the current FPX selection as the new preference. It also stores the bank name and
     * status, which the comparison in showPreferenceDialog does not check.
     */
    private void updateFavoritePreferences() {
        SharedPreferences settings = requireActivity().getSharedPreferences("BankPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("EmailPreference", FPXPaymentFragment.tempEmail);
        editor.putString("BankTypePreference", FPXPaymentFragment.tempBankType);
        editor.putString("BankCodePreference", FPXPaymentFragment.tempBankCode);
        editor.putString("BankNamePreference", FPXPaymentFragment.tempBankName);
        editor.putBoolean("BankStatusPreference", FPXPaymentFragment.tempBankStatus);
        editor.apply();
    }

    /**
     * Writes the value showPreferenceDialog treats as never ask again. Only
     * deleteFavoritePreferences sets it back to 0.
     */
    private void setKeepPreference() {
        SharedPreferences settings = requireActivity().getSharedPreferences("BankPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("KeepPreference", 3);
        editor.apply();
    }

    /**
     * Static and takes an Activity, so it can run without a wizard instance. It overwrites every
     * key with an empty or false value and resets KeepPreference to 0, so later reads get these
     * stored values rather than the read defaults, and the preference dialog can appear again.
     */
    public static void deleteFavoritePreferences(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("BankPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("EmailPreference", "");
        editor.putString("BankTypePreference", "");
        editor.putString("BankCodePreference", "");
        editor.putString("BankNamePreference", "");
        editor.putBoolean("BankStatusPreference", false);
        editor.putInt("KeepPreference", 0);
        editor.apply();
    }
}
