/*
 * Runs the wizard's payment step: it fetches the banks of the saved type, checks the saved bank
 * choice against that list, and validates the choice and amount before paying. The current choice
 * lives in static temp fields, which onCreateView loads from the "BankPreference" store and which
 * the adapter and wizard can read. fetchDataFromServer keeps the saved bank only if the server
 * lists the same code and type; an empty answer hides the list and Next and wipes the saved
 * choice. validate checks email, bank, online status and amount limits in turn, and shows a dialog
 * for the first failure. A preference listener redraws the list when the saved bank code changes.
 */
package gov.norraren.views.formA.createNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterFPXPayment;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.app.App;
import gov.norraren.data.server.DoPostBankList;
import gov.norraren.models.Bank;
import gov.norraren.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FPXPaymentFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static views and adapter bound by the newest onCreateView; the static helpers below use them
     * and so must run after a view exists.
     */
    public static SmartHolder holder;
    public LinearLayoutManager layoutManager;
    public static ProgressBar progressBar;
    public static RecyclerView mRecyclerView;
    public static RecyclerView.Adapter mAdapter;

    /**
     * Current selection shared through static fields. tempBankStatus is reset to false on each
     * view creation and becomes true only when the server list confirms the selected bank.
     */
    public static SharedPreferences bankPreferences;
    public static String tempEmail = "";
    public static String tempBankName = "";
    public static String tempBankCode = "";
    public static String tempBankType = "";
    public static boolean tempBankStatus = false;

    /**
     * Example: with tempBankType "01" and tempBankCode "B01", a listed bank of type "01" and code
     * "B01" supplies the name and online status. If no entry matches, name and code are cleared
     * and status set false, but the type is kept for later requests.
     */
    public static void fetchDataFromServer(JSONObject jsonParam, Activity activity) {
        new DoPostBankList(holder, jsonParam) {
            @Override
            public void onEmptyData(View view, String errorMsg) {
                // Showing the button layout while hiding Next lets the user see the wizard's
                // buttons but not go on. The selection and the saved favourite are both cleared.
                progressBar.setVisibility(View.GONE);

                getRecyclerView().setVisibility(View.GONE);

                FormAWizardFragment.buttonLayout.setVisibility(View.VISIBLE);
                FormAWizardFragment.buttonNext.setVisibility(View.GONE);

                tempBankName = "";
                tempBankCode = "";
                tempBankType = "";
                tempBankStatus = false;
                tempEmail = "";

                FormAWizardFragment.deleteFavoritePreferences(activity);
            }

            @Override
            public void onLoadDataList(View view, ArrayList<Bank> data) {
                progressBar.setVisibility(View.GONE);
                getRecyclerView().setVisibility(View.VISIBLE);

                FormAWizardFragment.buttonLayout.setVisibility(View.VISIBLE);
                boolean isAvailable = false;
                for (Bank bank : data) {
                    String srcBankType = tempBankType;
                    String srcBankCode = tempBankCode;

                    String refBankCode = bank.bankCode;
                    String refBankType = bank.bankType;

                    if (srcBankType.equals(refBankType) && srcBankCode.equals(refBankCode)) {
                        tempBankName = bank.bankName;
                        tempBankStatus = bank.bankStatus;
                        isAvailable = true;
                        break;
                    }
                }

                if (!isAvailable) {
                    tempBankName = "";
                    tempBankCode = "";
                    tempBankStatus = false;
                }

                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void reLoad() {
            }
        }.start();
    }

    public static RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public FPXPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Null or empty input is rejected before the email pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Static but needs a fragment, because layoutManager is an instance field.
     */
    public static LinearLayoutManager getLayoutManager(FPXPaymentFragment fragment) {
        return fragment.layoutManager;
    }

    public static AlertDialog alertDialog;
    public static AlertDialog.Builder alertBuilder;

    public static AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * The builder is reused: each call resets its title, message and OK button, then builds a new
     * dialog stored in alertDialog, which the OK button cancels. alertBuilder must already have
     * been created by onCreateView.
     */
    public static void showDialog(String msg, String title) {
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(msg)
                .setCancelable(true)
                .setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getAlertDialog().cancel();
                    }
                });
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * The checks run in order, and only the first failure sets the message: an email that is
     * present but malformed, then no bank code, then a bank not confirmed online, then the amount
     * limits. An empty email passes. Only types "01" and "02" have limits; any other type passes
     * the amount check.
     */
    public static boolean validate(Activity context) {
        boolean valid = true;

        String msg = "";
        String title = "";
        if (!tempEmail.isEmpty() && !isValidEmail(tempEmail)) {
            valid = false;
            msg = context.getResources().getString(R.string.bank_insertEmail);
            title = context.getResources().getString(R.string.bank_invalidEmail);
        } else if (tempBankCode.isEmpty()) {
            valid = false;
            msg = context.getResources().getString(R.string.bank_selectBank);
            title = context.getResources().getString(R.string.bank_unknownBank);
        } else if (!tempBankStatus) {
            valid = false;
            msg = context.getResources().getString(R.string.bank_bankOffline);
            title = context.getResources().getString(R.string.bank_bankOfflineTitle);
        } else {
            // For retail, a total below App.RETAIL_MIN or above App.RETAIL_MAX fails, while a
            // total equal to either bound passes.
            double totalAmount = AdapterFPXPayment.getTotalAmount();

            if (tempBankType.equals("01")) {
                if (totalAmount > App.RETAIL_MAX || totalAmount < App.RETAIL_MIN) {
                    valid = false;
                    msg = context.getResources().getString(R.string.msg_toast_retail_access)
                            .concat(Utils.currencyFormat(App.RETAIL_MIN))
                            .concat(context.getResources().getString(R.string.msg_toast_access_between))
                            .concat(Utils.currencyFormat(App.RETAIL_MAX));
                    title = context.getResources().getString(R.string.bank_limitExceeded);
                }
            } else if (tempBankType.equals("02")) {
                if (totalAmount > App.CORPORATE_MAX || totalAmount < App.CORPORATE_MIN) {
                    valid = false;
                    msg = context.getResources().getString(R.string.msg_toast_corporate_access)
                            .concat(Utils.currencyFormat(App.CORPORATE_MIN))
                            .concat(context.getResources().getString(R.string.msg_toast_access_between))
                            .concat(Utils.currencyFormat(App.CORPORATE_MAX));
                    title = context.getResources().getString(R.string.bank_limitExceeded);
                }
            }
        }

        if (!valid) {
            showDialog(msg, title);
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fpx, container, false);
        holder = new SmartHolder(view);

        requireActivity().setTitle(R.string.title_payment);
        // Registered here and removed in onDestroy, so each created view adds one registration.
        requireActivity().getSharedPreferences("BankPreference", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        alertBuilder = new AlertDialog.Builder(requireActivity());
        progressBar = view.findViewById(R.id.progressBar);

        layoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 1);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setVisibility(View.GONE);

        bankPreferences = requireActivity().getSharedPreferences("BankPreference", Context.MODE_PRIVATE);
        tempBankName = bankPreferences.getString("BankNamePreference", "");
        tempBankCode = bankPreferences.getString("BankCodePreference", "");
        // The type defaults to "01" when none is saved.
        tempBankType = bankPreferences.getString("BankTypePreference", "01");
        tempBankStatus = false;
        tempEmail = bankPreferences.getString("EmailPreference", "");

        JSONObject jsonParam = new JSONObject();
        try {
            String selectedBankType = bankPreferences.getString("BankTypePreference", "01");
            // A saved empty string is sent as "01", but tempBankType keeps the empty string, so no
            // listed bank can match it when the list arrives.
            if (selectedBankType != null && selectedBankType.isEmpty())
                selectedBankType = "01";

            jsonParam.put("bty", selectedBankType);
            progressBar.setVisibility(View.VISIBLE);
            fetchDataFromServer(jsonParam, requireActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapter = new AdapterFPXPayment(requireActivity());
        // The adapter is attached only when the list has none, so an adapter set earlier is not
        // replaced.
        if (mRecyclerView.getAdapter() == null)
            mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's bottom edge moves up, as when its window shrinks, it scrolls
                // toward the end of the adapter.
                if (bottom < oldBottom) {
                    FPXPaymentFragment.getLayoutManager(FPXPaymentFragment.this).smoothScrollToPosition(FPXPaymentFragment.getRecyclerView(), null, FPXPaymentFragment.getAdapter().getItemCount());
                }
            }
        });

        // Touching the list hides the soft keyboard. Returning false lets the touch still reach
        // the list for scrolling and taps.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (requireActivity().getCurrentFocus() != null && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireActivity().getSharedPreferences("BankPreference", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Redraws on each resume so the list reflects the current selection after returning from
        // another screen.
        mAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only a change to the saved bank code triggers a redraw; other keys in the store are
        // ignored.
        if ("BankCodePreference".equals(key)) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
