/*
 * Shows the member found by the last lookup and lets the user edit the wage and the two
 * contributions before handing the member back to the calling activity. The screen is filled from
 * the shared DoMemberLookup.memberSearchResult. Each change to the wage sends a calculation
 * request, and its reply fills in the contribution fields and their error hints. On save, the
 * entered values go through a contribution check, an optional wage notice and a minimum-wage
 * check. finishProcess then writes them into the same shared result and finishes the activity with
 * MEMBER_ADD. The minimums, and whether they apply, are static fields of FormAWizardFragment.
 */
package gov.norraren.views.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.data.server.DoCalcWage;
import gov.norraren.data.server.DoMemberLookup;
import gov.norraren.models.FormA;
import gov.norraren.stores.Data;
import gov.norraren.utils.Utils;
import gov.norraren.views.formA.createNew.FormAWizardFragment;
import gov.norraren.widget.DecimalDigitsInputFilter;

import java.math.BigDecimal;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemberResultFragment extends Fragment {


    /**
     * View references assigned in onCreateView; they stay null until then and are used by the
     * listeners, doWageCal and finishProcess.
     */
    public AppCompatEditText editTextWage;
    public AppCompatEditText editTextEmployerContribution;
    public AppCompatEditText editTextEmployeeContribution;
    public TextInputLayout inputWage;
    public TextInputLayout inputEmployerContribution;
    public TextInputLayout inputEmployeeContribution;

    @SuppressLint("DefaultLocale")
    private String zeroInt(long number) {
        String s = "";
        if (number != 0) {
            s = String.format("%d", number);
        }
        return s;
    }

    /**
     * Decimal version of zeroInt: 0.0 gives "", and any other value is formatted through
     * Utils.twoDecimalFormat.
     */
    private String zeroDecimal(double number) {
        String s = "";
        if (number != 0) {
            s = Utils.twoDecimalFormat(number);
        }
        return s;
    }

    /**
     * Reads contribution text as a whole number, with null or empty text giving 0. Long.parseLong
     * rejects text such as "1.5" or "1,000" with a NumberFormatException.
     */
    public static long longZeroString(String str) {
        if (str != null && str.length() != 0) {
            return Long.parseLong(str);
        }
        return 0L;
    }

    /**
     * Commas are removed, so grouped text such as "1,234.50" parses as 1234.5. Null or empty text,
     * or a lone ".", gives 0.0.
     */
    public static double doubleZeroString(String str) {
        if (str != null && str.length() != 0 && !str.equals(".")) {
            return Double.parseDouble(str.replace(",", ""));
        }
        return 0.0;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_information);
        final View v = inflater.inflate(R.layout.fragment_search_member_result, container, false);

        TextView textViewMemberResultEpfNo = v.findViewById(R.id.textViewMemberResultEpfNo);
        TextView TextViewResultId = v.findViewById(R.id.TextViewResultId);
        TextView TextViewResultIdType = v.findViewById(R.id.TextViewResultIdType);
        TextView TextViewResultName = v.findViewById(R.id.TextViewResultName);
        inputWage = v.findViewById(R.id.inputWage);
        editTextWage = v.findViewById(R.id.editTextWage);
        editTextWage.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});
        inputEmployerContribution = v.findViewById(R.id.inputEmployerContribution);
        editTextEmployerContribution = v.findViewById(R.id.editTextEmployerContribution);
        inputEmployeeContribution = v.findViewById(R.id.inputEmployeeContribution);
        editTextEmployeeContribution = v.findViewById(R.id.editTextEmployeeContribution);

        // The "RM" hint shows only while the field has focus and is removed when focus leaves; the
        // two contribution fields below do the same.
        editTextWage.setOnFocusChangeListener((v1, hasFocus) -> {
            if (hasFocus)
                editTextWage.setHint("RM");
            else
                editTextWage.setHint("");

        });
        editTextEmployerContribution.setOnFocusChangeListener((v12, hasFocus) -> {
            if (hasFocus)
                editTextEmployerContribution.setHint("RM");
            else
                editTextEmployerContribution.setHint("");

        });
        editTextEmployeeContribution.setOnFocusChangeListener((v13, hasFocus) -> {
            if (hasFocus)
                editTextEmployeeContribution.setHint("RM");
            else
                editTextEmployeeContribution.setHint("");
        });

        Button buttonSave = v.findViewById(R.id.buttonMemberResultSave);
        // The activity's "NEW" extra, false when absent, only picks the add or update label; the
        // save path is the same either way.
        if (requireActivity().getIntent().getBooleanExtra("NEW", false)) {
            buttonSave.setText(R.string.btn_add);
        } else {
            buttonSave.setText(R.string.btn_update);
        }

        buttonSave.setOnClickListener(v14 -> {

            // Clearing focus runs each field's focus listener, which removes the RM hint, before
            // the values are read.
            if (editTextWage.hasFocus()) {
                editTextWage.clearFocus();
            }

            if (editTextEmployerContribution.hasFocus()) {
                editTextEmployerContribution.clearFocus();
            }

            if (editTextEmployeeContribution.hasFocus()) {
                editTextEmployeeContribution.clearFocus();
            }

            // An empty contribution field counts as 0 here, so an untouched form gives 0 for both.
            long employerContribution = longZeroString(Objects.requireNonNull(editTextEmployerContribution.getText()).toString());
            long employeeContribution = longZeroString(Objects.requireNonNull(editTextEmployeeContribution.getText()).toString());
            double wage = doubleZeroString(Objects.requireNonNull(editTextWage.getText()).toString());

            // Saving continues only when the wage is above 10 or not positive. A wage of 5.00 or
            // exactly 10.00 makes the click do nothing, while an empty wage (0) continues.
            if (wage > 10 || wage <= 0) {
                // When both contributions are zero, both fields get the empty-contribution error
                // and nothing is saved.
                if (employerContribution + employeeContribution == 0) {
                    inputEmployeeContribution.setError(App.getResString(R.string.msg_empty_contribution));
                    inputEmployerContribution.setError(App.getResString(R.string.msg_empty_contribution));
                } else {
                    // An empty wage with some contribution shows the profile's wage message, in
                    // the EN or BM form chosen by the ending of App.language. Pressing OK then
                    // goes on with a wage of 0.
                    if (editTextWage.getText().toString().isEmpty()) {
                        String wageMandatoryMsg;
                        if (App.language.endsWith("EN"))
                            wageMandatoryMsg = Data.userProfile.wageMandatoryMsgEN;
                        else
                            wageMandatoryMsg = Data.userProfile.wageMandatoryMsgBM;

                        AlertDialog.Builder alertMessage = new AlertDialog.Builder(requireActivity());
                        alertMessage.setMessage(wageMandatoryMsg);
                        alertMessage.setPositiveButton(R.string.btn_ok, (dialog, id) -> {
                            dialog.cancel();
                            validateAndFinish(wage, employerContribution, employeeContribution);
                        });
                        alertMessage.create().show();
                    } else {
                        validateAndFinish(wage, employerContribution, employeeContribution);
                    }
                }
            }
        });

        // Fills the screen from the shared lookup result, with zero amounts shown as empty text.
        // The wage watcher is added only after this, so filling in the stored wage does not send a
        // calculation request.
        if (requireActivity().getIntent() != null) {
            textViewMemberResultEpfNo.setText(DoMemberLookup.memberSearchResult.epfNo.length() > 0 ? DoMemberLookup.memberSearchResult.epfNo : "-");
            TextViewResultName.setText(DoMemberLookup.memberSearchResult.memberName);
            // The ID type label and number are set only when the result has an ID number.
            if (DoMemberLookup.memberSearchResult.IdNo.length() > 0) {

                TextViewResultIdType.setText(String.format("%s : ", DoMemberLookup.memberSearchResult.IdType));
                TextViewResultId.setText(DoMemberLookup.memberSearchResult.IdNo);

            }
            editTextWage.setText(zeroDecimal(DoMemberLookup.memberSearchResult.wage));
            editTextEmployeeContribution.setText(zeroInt(DoMemberLookup.memberSearchResult.selfContribution));
            editTextEmployerContribution.setText(zeroInt(DoMemberLookup.memberSearchResult.compContribution));
        }

        // Each edit of the wage text, including every keystroke, runs doWageCal.
        editTextWage.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                doWageCal();
            }
        });

        // A press anywhere on the scroll view hides the keyboard. Returning false leaves the touch
        // to the scroll view, so scrolling still works.
        v.findViewById(R.id.scrollView).setOnTouchListener((v15, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((SearchMemberActivity) requireActivity()).hideSoftKeyboard();// hide the keyboard
            }
            return false;
        });

        return v;
    }

    /**
     * If any value is below its minimum, a confirmation dialog lists the three minimums. Proceed
     * finishes with the below-minimum flag set, and Cancel leaves the screen open. If the activity
     * is already finishing, no dialog is shown and nothing is saved. Otherwise it finishes
     * straight away with the flag cleared.
     */
    public void validateAndFinish(double wage, long employerContribution, long employeeContribution) {
        if (isLessThanMinWages(wage,employerContribution,employeeContribution)) {
            if (!requireActivity().isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
                dialog.setMessage(String.format(requireActivity().getResources().getString(R.string.confirmationDialogMessage),
                        Utils.currencyFormat(FormAWizardFragment.minimumWage),
                        Utils.currencyFormat(FormAWizardFragment.minimumEmployerContribution),
                        Utils.currencyFormat(FormAWizardFragment.minimumEmployeeContribution)));
                dialog.setTitle(R.string.confirmationDialogTitle);
                dialog.setNegativeButton(
                        R.string.confirmationDialogCancel,
                        (dialogInterface, i) -> dialogInterface.cancel());
                dialog.setPositiveButton(
                        R.string.confirmationDialogProceed,
                        (dialogInterface, i) -> {
                            dialogInterface.cancel();
                            finishProcess(wage,true);

                        });
                dialog.create().show();
            }
        } else {
            finishProcess(wage,false);
        }
    }

    /**
     * The wage comes from the argument, but both contributions are read again from their fields
     * rather than taken from the values checked on click.
     */
    private void finishProcess(Double wage, boolean isLessThanMinWages) {
        DoMemberLookup.memberSearchResult.wage = wage;
        DoMemberLookup.memberSearchResult.selfContribution =
                longZeroString(Objects.requireNonNull(editTextEmployeeContribution.getText()).toString());
        DoMemberLookup.memberSearchResult.compContribution =
                longZeroString(Objects.requireNonNull(editTextEmployerContribution.getText()).toString());
        DoMemberLookup.memberSearchResult.isLessThanMinWages = isLessThanMinWages;

        final Intent intent = requireActivity().getIntent();
        // The caller gets MEMBER_ADD together with the intent that launched this activity.
        requireActivity().setResult(SearchMemberActivity.MEMBER_ADD, intent);
        requireActivity().finish();
    }

    /**
     * Empty text or a lone "." clears the wage error and sends no request. Otherwise the wage is
     * cut, not rounded, to two decimals, so "12.349" becomes 12.34.
     */
    private void doWageCal() {
        String wagString = Objects.requireNonNull(editTextWage.getText()).toString();
        if (wagString.length() == 0 || wagString.equals(".")) {
            inputWage.setError("");
        } else {
            BigDecimal wageAmount = new BigDecimal(wagString).setScale(2, BigDecimal.ROUND_DOWN);
            // A zero amount such as "0.00" clears the field. That setText runs doWageCal again
            // through the watcher with empty text, which only clears the error.
            if (wageAmount.compareTo(BigDecimal.ZERO) == 0) {
                inputWage.setError("");
                editTextWage.setText("");
            } else {

                // The reply is applied on the UI thread, and only while the fragment is attached.
                // Only status "0000" updates the fields; error replies and exceptions are ignored.
                JsonResponseListener responseListener = new JsonResponseListener() {
                    @Override
                    public void onGoodJsonResponse(JSONObject response) {
                        Activity activity = getActivity();
                        if(activity != null) {
                            activity.runOnUiThread(() -> {
                                try {
                                    String responseType = response.optString("sta", "");
                                    if (responseType.equals("0000")) {
                                        // Missing keys fall back to 0, which shows as empty, or to
                                        // empty error text. Setting the contribution fields sends
                                        // no request, because only the wage field has the watcher.
                                        editTextEmployeeContribution.setText(zeroInt(response.optInt("eco", 0)));
                                        editTextEmployerContribution.setText(zeroInt(response.optInt("mco", 0)));
                                        inputWage.setError(response.optString("mwg", ""));
                                        inputEmployeeContribution.setError(response.optString("mec", ""));
                                        inputEmployerContribution.setError(response.optString("mrc", ""));
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            });
                        }
                    }

                    @Override
                    public void onErrorResponse(String msg) {

                    }
                };

                // The request carries the member's isMalaysian flag, FormA's month and year, the
                // cut wage as text and the member's ID type code.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("imy", DoMemberLookup.memberSearchResult.isMalaysian);
                    jsonObj.put("mon", FormA.month);
                    jsonObj.put("yea", FormA.year);
                    jsonObj.put("wag", wageAmount.toString());
                    jsonObj.put("itc", DoMemberLookup.memberSearchResult.IdTypeCode);
                    DoCalcWage doCalcWage = new DoCalcWage(jsonObj, responseListener);
                    doCalcWage.start();
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Applies only to ID types other than "PP", and only when FormAWizardFragment.needChecking is
     * set. Zero values are never compared, and the first value below its minimum decides. For
     * example, with a minimum wage of 1500, a wage of 1200 gives true. A wage of 0 with both
     * contributions at or above their minimums gives false.
     */
    private boolean isLessThanMinWages(double wage, long employerContribution, long employeeContribution) {
        boolean status = false;

        // Only checked for non-passport holders and when checking is enabled
        if(!DoMemberLookup.memberSearchResult.IdTypeCode.equals("PP")
                && FormAWizardFragment.needChecking
        ) {
            if (wage != 0 && wage < FormAWizardFragment.minimumWage) {
                status = true;
            } else if (employerContribution != 0 && employerContribution < FormAWizardFragment.minimumEmployerContribution) {
                status = true;
            } else if (employeeContribution != 0 && employeeContribution < FormAWizardFragment.minimumEmployeeContribution) {
                status = true;
            }
        }

        return status;
    }
}
