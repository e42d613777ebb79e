/*
 * Shows the outcome of a form payment: a status icon, the transaction fields and, when a receipt
 * exists, a download button. onCreateView binds the views and then takes one of two paths. If
 * FormAWizardFragment.ackGoodResponse is set, it draws values already held in
 * FormAWizardFragment's static fields. Otherwise it starts a DoAcknowledgement request with the
 * form id and draws the returned Acknowledgment through loadData and showInfo. The transaction
 * text views are static so that the static downloadReceipt can read the order number, which means
 * onCreateView must have run first. onDetach interrupts any request still running.
 */
package gov.norraren.views.formA.createNew;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.clazz.Permit;
import gov.norraren.data.server.DoAcknowledgement;
import gov.norraren.data.server.DoDownloadReceipt;
import gov.norraren.models.Acknowledgment;
import gov.norraren.utils.LocaleHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgementFragment extends Fragment {

    /**
     * Wraps the inflated view; it is handed to DoAcknowledgement, and showInfo hides its
     * mProgressBar once the fields are filled.
     */
    public SmartHolder holder;
    public TextView textViewIcon;
    public CardView cardView;
    /**
     * Static so the static downloadReceipt can reach them without an instance; each onCreateView
     * rebinds them to the newest layout.
     */
    public static TextView
            textView_status,
            textView_amount,
            textView_bank,
            textView_fpx_txn_id,
            textView_merchant_order,
            textView_txn_date;
    public Button btnDownload;
    /**
     * Kept so onDetach can interrupt it; it stays null when the values come from
     * FormAWizardFragment instead of the server.
     */
    public DoAcknowledgement loader;

    /**
     * True only when write-storage permission is already held. Otherwise it requests the
     * permission with WRITE_EXTERNAL_STORAGE_CODE and returns false, so that tap does not start a
     * download.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Permit.WRITE_EXTERNAL_STORAGE_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends {"srn": text currently in textView_merchant_order} to DoDownloadReceipt, so the
     * receipt follows whatever showInfo last wrote there. A JSONException from put is printed and
     * no request starts.
     */
    public static void downloadReceipt() {
        JSONObject receipt = new JSONObject();
        try {
            receipt.put("srn", textView_merchant_order.getText().toString());
            new DoDownloadReceipt(receipt).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty response is turned into an empty list, which loadData ignores, so the card stays
     * hidden. reLoad builds a fresh loader with the same parameters, and that loader replaces the
     * field.
     */
    private void fetchDataFromServer(JSONObject jsonParam) {
        loader = new DoAcknowledgement(holder, jsonParam) {
            @Override
            public void onEmptyData(View view, String errorMsg) {
                loadData(view, new ArrayList<Acknowledgment>());
            }

            @Override
            public void onLoadDataObject(View view, Object data) {
                loadData(view, data);
            }

            @Override
            public void reLoad() {
                fetchDataFromServer(jsonParam);
            }
        };
        loader.start();
    }

    /**
     * Only an Acknowledgment is unpacked into showInfo; any other object, such as the empty list
     * from onEmptyData, leaves the screen unchanged.
     */
    private void loadData(View view, Object object) {
        if (object instanceof Acknowledgment) {
            String ackCode = ((Acknowledgment) object).statusCode;
            String ackDescription = ((Acknowledgment) object).longMessage;
            String receiptStatus = ((Acknowledgment) object).receiptStatus;

            String sellerOrderNo = ((Acknowledgment) object).sellerOrderNo;
            String trxStatus = ((Acknowledgment) object).trxStatus;
            String trxAmount = ((Acknowledgment) object).trxAmount;
            String trxBank = ((Acknowledgment) object).trxBank;
            String trxID = ((Acknowledgment) object).trxID;
            String trxDate = ((Acknowledgment) object).trxDate;

            showInfo(ackCode, ackDescription, receiptStatus, sellerOrderNo, trxStatus, trxAmount, trxBank, trxID, trxDate);
        }
    }

    /**
     * The icon follows ackStatus: "00" gives a green check, "01" a green clock, and any other code
     * a red exclamation. ackStatus and receiptStatus must be non-null, because switching on a null
     * String or calling equals on null throws. ackDescription is accepted but not drawn.
     */
    private void showInfo(String ackStatus, String ackDescription, String receiptStatus,
                          String sellerOrderNo, String trxStatus, String trxAmount,
                          String trxBank, String trxID, String trxDate) {
        switch (ackStatus) {
            case "00":
                textViewIcon.setText(R.string.icon_check_circle);
                textViewIcon.setTextColor(getResources().getColor(R.color.color_gr));
                break;
            case "01":
                textViewIcon.setText(R.string.icon_clock_o);
                textViewIcon.setTextColor(getResources().getColor(R.color.color_gr));
                break;
            default:
                textViewIcon.setText(R.string.icon_exclamation_circle);
                textViewIcon.setTextColor(getResources().getColor(R.color.color_rd));
        }

        textView_status.setText(trxStatus);
        textView_amount.setText(trxAmount);
        textView_bank.setText(trxBank);
        textView_fpx_txn_id.setText(trxID);
        textView_merchant_order.setText(sellerOrderNo);
        textView_txn_date.setText(trxDate);

        // The button stays GONE, as onCreateView set it, unless receiptStatus is exactly "1". If
        // checkPermission has to request the permission, that tap does nothing and the user must
        // tap again once it is granted.
        if (receiptStatus.equals("1")) {
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkPermission())
                        downloadReceipt();
                }
            });
        }

        // The card is revealed only after every field and the icon are set, so a partly filled
        // card is never shown.
        holder.mProgressBar.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
    }

    public AcknowledgementFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can hide the save and discard items.
        setHasOptionsMenu(true);
        LocaleHelper.onAttach(requireActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Both items must exist in the menu the host inflates, since findItem returns null for a
        // missing id.
        menu.findItem(R.id.menu_save).setVisible(false);
        menu.findItem(R.id.menu_discard).setVisible(false);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_acknowledgement);

        View view = inflater.inflate(R.layout.fragment_acknowledgement, container, false);
        textViewIcon = view.findViewById(R.id.txtViewAckIcon);
        cardView = view.findViewById(R.id.cardViewAcknowledgement);

        btnDownload = view.findViewById(R.id.btnDownload);
        btnDownload.setVisibility(View.GONE);

        textView_status = view.findViewById(R.id.textView_status);
        textView_amount = view.findViewById(R.id.textView_amount);
        textView_bank = view.findViewById(R.id.textView_bank);
        textView_fpx_txn_id = view.findViewById(R.id.textView_fpx_txn_id);
        textView_merchant_order = view.findViewById(R.id.textView_merchant_order);
        textView_txn_date = view.findViewById(R.id.textView_txn_date);

        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation away is left to ModulesActivityExt.backKeyPressed rather than handled
                // by this fragment.
                ModulesActivityExt.backKeyPressed();

            }
        });

        holder = new SmartHolder(view);

        // Example: with ackGoodResponse true, no request is made and loader stays null. Otherwise
        // the request body is {"cid": FormAStep1InfoFragment.formA.id}. If put throws, the request
        // still goes out with an empty object.
        if (FormAWizardFragment.ackGoodResponse) {
            String ackStatus = FormAWizardFragment.ackStatus;
            String ackDescription = FormAWizardFragment.ackDescription;
            String receiptStatus = FormAWizardFragment.ackReceiptStatus;

            String sellerOrderNo = FormAWizardFragment.sellerOrderNO;
            String trxStatus = FormAWizardFragment.trxStatus;
            String trxAmount = FormAWizardFragment.trxAmount;
            String trxBank = FormAWizardFragment.trxBank;
            String trxID = FormAWizardFragment.trxID;
            String trxDate = FormAWizardFragment.trxDate;

            showInfo(ackStatus, ackDescription, receiptStatus, sellerOrderNo, trxStatus, trxAmount, trxBank, trxID, trxDate);
        } else {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("cid", FormAStep1InfoFragment.formA.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fetchDataFromServer(jsonParam);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Skipped when the data came from FormAWizardFragment, because then no loader was created.
        if (loader != null) {
            loader.interrupt();
        }
    }
}
