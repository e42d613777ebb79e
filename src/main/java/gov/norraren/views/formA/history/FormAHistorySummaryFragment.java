/*
 * Shows the summary of one past Form A submission picked by the "cid" and "poy" arguments.
 * onCreateView wires the rows that open the authorization log and, unless payment-only, the
 * employee records, passing on the same arguments. It then starts a DoFormAHistorySummary loader,
 * whose deliverResults reaches loadData to fill the views, and whose reLoad starts a new one. The
 * FPX receipt row only downloads once Permit allows it, or later when onRequestPermissionsResult
 * sees the storage permission granted. Both download paths read the summary kept by loadData.
 */
package gov.norraren.views.formA.history;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.app.App;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.clazz.Permit;
import gov.norraren.data.server.DoDownloadReceipt;
import gov.norraren.data.server.DoFormAHistorySummary;
import gov.norraren.models.FormASummary;
import gov.norraren.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FormAHistorySummaryFragment extends ModuleFragmentExt {

    public SmartHolder holder;
    public DoFormAHistorySummary loader;
    /**
     * Set in onCreateView before the loader starts, and read again in loadData to pick which parts
     * to show.
     */
    public boolean paymentOnly;
    /**
     * Set only in loadData; downloadReceipt reads its seller order number, so a download needs a
     * delivered summary first.
     */
    public FormASummary summary;

    /**
     * Sends the seller order number under "srn" to a DoDownloadReceipt loader and starts it; a
     * JSONException is logged and a SecurityException is ignored, so neither reaches the caller.
     */
    private void downloadReceipt() {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("srn", summary.sellerOrderNo);
                DoDownloadReceipt receipt = new DoDownloadReceipt(jsonObject);
                receipt.start();
            } catch (JSONException je){
                je.printStackTrace();
            }
        } catch (SecurityException s) {
            //ignore
        }
    }

    /**
     * Each call, including each reLoad, makes and starts a new loader and overwrites the field, so
     * onDetach only interrupts the newest one.
     */
    private void fetchDataFromServer(JSONObject jsonObject) {
        loader = new DoFormAHistorySummary(holder, jsonObject) {
            @Override
            public void deliverResults(View v, ArrayList<?>... arrayLists) {
                deliverSummary(FormAHistorySummaryFragment.this, v, arrayLists);
            }

            @Override
            public void reLoad() {
                // The same JSON object is reused, so a retry asks for the same submission.
                reloadSummary(FormAHistorySummaryFragment.this, jsonObject);
            }
        };
        loader.start();
    }
    /**
     * The static helpers let the anonymous loader and click listener reach the fragment's private
     * methods.
     */
    public static void reloadSummary(FormAHistorySummaryFragment fragment, JSONObject jsonObject) {
        fragment.fetchDataFromServer(jsonObject);
    }

    public static void deliverSummary(FormAHistorySummaryFragment fragment, View v, ArrayList<?>... arrayLists) {
        fragment.loadData(v, arrayLists);
    }

    public static void requestReceiptDownload(FormAHistorySummaryFragment fragment) {
        fragment.downloadReceipt();
    }

    private void loadData(View v, ArrayList<?>... arrayLists) {
        // The summary block is shown even when the check below fails, in which case its views keep
        // what the layout gives them.
        LinearLayout linearLayoutSummary = v.findViewById(R.id.linearLayoutSummary);
        linearLayoutSummary.setVisibility(View.VISIBLE);

        // Fields are only filled when exactly one list arrives and its first element is a
        // FormASummary.
        if (null != arrayLists && arrayLists.length == 1 && arrayLists[0].get(0) instanceof FormASummary) {
            summary = (FormASummary) arrayLists[0].get(0);
            TextView textViewContMonYear = v.findViewById(R.id.textViewContMonYear);
            TextView textViewWage = v.findViewById(R.id.textViewWage);
            TextView textViewOrgName = v.findViewById(R.id.textViewOrgName);
            TextView textViewOrgId = v.findViewById(R.id.textViewOrgId);
            TextView textViewRecords = v.findViewById(R.id.textViewRecords);
            TextView textViewTotalOrgAmt = v.findViewById(R.id.textViewTotalOrgAmt);
            TextView textViewTotalMemberAmt = v.findViewById(R.id.textViewTotalMemberAmt);
            TextView textViewTotalAmt = v.findViewById(R.id.textViewTotalAmt);
            TextView textViewPaymentMethod = v.findViewById(R.id.textViewPaymentMethod);

            // Payment-only submissions hide the employee count and the employer and employee
            // blocks, label the total as an amount and show the reference number instead.
            if (paymentOnly) {
                TextView textViewNumOfEmp = v.findViewById(R.id.textViewNumOfEmp);
                textViewNumOfEmp.setVisibility(View.GONE);
                textViewRecords.setVisibility(View.GONE);
                TextView textViewTotalLabel = v.findViewById(R.id.textViewTotalLabel);
                textViewTotalLabel.setText(R.string.label_amount);
                LinearLayout layoutEmployer = v.findViewById(R.id.layoutEmployer);
                layoutEmployer.setVisibility(View.GONE);
                TextView textViewLabelEmployer = v.findViewById(R.id.textViewLabelEmployer);
                textViewLabelEmployer.setVisibility(View.GONE);
                LinearLayout layoutEmployee = v.findViewById(R.id.layoutEmployee);
                layoutEmployee.setVisibility(View.GONE);
                TextView textViewLabelEmployee = v.findViewById(R.id.textViewLabelEmployee);
                textViewLabelEmployee.setVisibility(View.GONE);
                TextView textViewRefNo = v.findViewById(R.id.textViewRefNo);
                textViewRefNo.setVisibility(View.VISIBLE);
                textViewRefNo.setText(summary.referenceNo);
                TextView labelRefNo = v.findViewById(R.id.labelRefNo);
                labelRefNo.setVisibility(View.VISIBLE);
            }

            // The contribution label is followed directly by the month name, a space and the year,
            // with the year's digits formatted for the default locale.
            textViewContMonYear.setText(
                    String.format(Locale.getDefault(), "%s%s %d",
                            App.context.getString(R.string.label_contribution_for),
                            Utils.getLongMonthName(summary.contributionMonth), summary.contributionYear));

            textViewWage.setText(String.format("%s%s",
                    App.context.getString(R.string.label_wage_month_for), summary.wageDate));

            textViewOrgName.setText(summary.orgName);
            textViewOrgId.setText(summary.orgId);
            // The record count is still set when payment-only, though its view is hidden then.
            textViewRecords.setText(String.format(Locale.getDefault(), "%d", summary.employeeRecords));
            textViewTotalOrgAmt.setText(Utils.currencyFormat(summary.totalEmployerContribution));
            textViewTotalMemberAmt.setText(Utils.currencyFormat(summary.totalEmployeeContribution));
            textViewTotalAmt.setText(Utils.currencyFormat(summary.totalContribution));
            textViewPaymentMethod.setText(summary.paymentType);

            // Each optional field below only changes its views when present or flagged; otherwise
            // they keep what the layout gives them.
            if (null != summary.eft) {
                TextView textViewEFT = v.findViewById(R.id.textViewEFT);
                textViewEFT.setText(summary.eft);
                textViewEFT.setVisibility(View.VISIBLE);
                TextView textViewEFTLabel = v.findViewById(R.id.textViewEFTLabel);
                textViewEFTLabel.setVisibility(View.VISIBLE);
            }

            if (null != summary.flow) {
                TextView textViewFlow = v.findViewById(R.id.textViewFlow);
                textViewFlow.setText(summary.flow);
                textViewFlow.setVisibility(View.VISIBLE);
            }

            if (summary.showBankInfo) {
                TextView labelFromBank = v.findViewById(R.id.labelFromBank);
                labelFromBank.setVisibility(View.VISIBLE);
                TextView textViewFromBank = v.findViewById(R.id.textViewFromBank);
                textViewFromBank.setText(summary.bankAccountInfo);
                textViewFromBank.setVisibility(View.VISIBLE);
            }

            // FPX details show both the transaction id and the seller order number, the latter
            // being what downloadReceipt later sends.
            if (summary.showFPXInfo) {
                TextView textViewFPXTrxId = v.findViewById(R.id.textViewFPXTrxId);
                TextView textViewSellerOrder = v.findViewById(R.id.textViewSellerOrder);
                TextView labelFpxTrxId = v.findViewById(R.id.labelFpxTrxId);
                TextView labelSellerOrder = v.findViewById(R.id.labelSellerOrder);

                labelFpxTrxId.setVisibility(View.VISIBLE);
                labelSellerOrder.setVisibility(View.VISIBLE);
                textViewFPXTrxId.setVisibility(View.VISIBLE);
                textViewSellerOrder.setVisibility(View.VISIBLE);

                textViewFPXTrxId.setText(summary.fpxTransactionId);
                textViewSellerOrder.setText(summary.sellerOrderNo);
                // The receipt row only becomes visible and clickable when the summary flags a
                // receipt.
                if(summary.showFPXReceipt){
                    LinearLayout linearLayoutDownloadFPXReceipt = v.findViewById(R.id.linearLayoutDownloadFPXReceipt);
                    View viewReceiptLine = v.findViewById(R.id.viewReceiptLine);
                    linearLayoutDownloadFPXReceipt.setVisibility(View.VISIBLE);
                    viewReceiptLine.setVisibility(View.VISIBLE);
                    // Inside the listener, this names the listener, so the fragment is captured
                    // here to pass to canDownload.
                    final Fragment thisFragment = this;
                    linearLayoutDownloadFPXReceipt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Permit mPermit = new Permit();
                            // When not allowed now, the download only happens later from
                            // onRequestPermissionsResult, for request code
                            // WRITE_EXTERNAL_STORAGE_CODE.
                            boolean allow = mPermit.canDownload(requireActivity(), thisFragment);
                            if (allow){
                                requestReceiptDownload(FormAHistorySummaryFragment.this);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The title is set before inflating, as the other history screens do after inflating.
        requireActivity().setTitle(R.string.title_history_summary);
        View view = inflater.inflate(R.layout.fragment_form_a_history_details, container, false);

        // Get Arguments
        long cid = 0;
        // The same Bundle is captured by both click listeners and handed on unchanged, so the next
        // screen gets the same "cid" and "poy"; with no arguments it gets null.
        Bundle arguments = getArguments();
        if (null != arguments) {
            cid = arguments.getLong("cid", 0);
            paymentOnly = arguments.getBoolean("poy", false);
        }

        LinearLayout linearLayoutHistoryLog = view.findViewById(R.id.linearLayoutHistoryLog);
        linearLayoutHistoryLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModulesActivityExt.replaceFragment(R.string.title_authorization_history, arguments);
            }
        });

        // Only full submissions get a clickable employee-records row; payment-only ones hide the
        // row and its divider.
        if (!paymentOnly) {
            LinearLayout linearLayoutEmployeeRecords = view.findViewById(R.id.linearLayoutEmployeeRecords);
            linearLayoutEmployeeRecords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModulesActivityExt.replaceFragment(R.string.title_history_employee_record, arguments);
                }
            });
        } else {
            LinearLayout linearLayoutEmployeeRecords = view.findViewById(R.id.linearLayoutEmployeeRecords);
            linearLayoutEmployeeRecords.setVisibility(View.GONE);
            View viewEmployeeLine = view.findViewById(R.id.viewEmployeeLine);
            viewEmployeeLine.setVisibility(View.GONE);
        }

        // The holder must exist before fetchDataFromServer, because the loader is built with it.
        holder = new SmartHolder(view);

        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is only logged, and the request still goes out with whatever keys
            // were put.
            jsonObject.put("poy", paymentOnly);
            jsonObject.put("cid", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fetchDataFromServer(jsonObject);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the loader once the fragment leaves its activity, if the view ever started one.
        if (loader != null) loader.interrupt();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and only request code WRITE_EXTERNAL_STORAGE_CODE
        // triggers the receipt download.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if(requestCode==Permit.WRITE_EXTERNAL_STORAGE_CODE){
                downloadReceipt();
            }
        }
    }
}
