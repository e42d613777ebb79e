/*
 * Shows the authorization history list for one record. onCreateView sets up a vertical
 * RecyclerView, builds a request from the "cid" and "poy" arguments and starts a
 * DoAuthorizationHistory loader bound to the view holder. The loader calls back deliverResults,
 * which reaches loadData through the static deliverAuthorizationLog to set an adapter, and reLoad,
 * which starts a new loader with the same request. The loader field holds the latest loader, which
 * onDetach interrupts.
 */
package gov.norraren.views.formA.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterAuthHistoryList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.data.server.DoAuthorizationHistory;
import gov.norraren.models.AuthorizationHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormAHistoryAuthorizationLogFragment extends ModuleFragmentExt {

    public RecyclerView mRecyclerView;
    public SmartHolder holder;
    public DoAuthorizationHistory loader;

    /**
     * Each call, including each reLoad, creates and starts a new loader and overwrites the field,
     * so onDetach only reaches the latest one.
     */
    private void fetchDataFromServer(JSONObject jsonObject) {
        loader = new DoAuthorizationHistory(holder, jsonObject) {
            @Override
            public void deliverResults(View v, ArrayList<?>... arrayLists) {
                deliverAuthorizationLog(FormAHistoryAuthorizationLogFragment.this, v, arrayLists);
            }

            @Override
            public void reLoad() {
                // The same JSON object is reused, so a retry asks for the same record.
                reloadAuthorizationLog(FormAHistoryAuthorizationLogFragment.this, jsonObject);
            }
        };
        loader.start();
    }
    /**
     * The static helpers let the anonymous loader reach the fragment's private methods.
     */
    public static void reloadAuthorizationLog(FormAHistoryAuthorizationLogFragment fragment, JSONObject jsonObject) {
        fragment.fetchDataFromServer(jsonObject);
    }

    public static void deliverAuthorizationLog(FormAHistoryAuthorizationLogFragment fragment, View v, ArrayList<?>... arrayLists) {
        fragment.loadData(v, arrayLists);
    }

    /**
     * arrayLists[0] is taken to hold AuthorizationHistory items. The cast is unchecked, so a wrong
     * element type only shows up when the adapter reads it.
     */
    private void loadData(View v, ArrayList<?>... arrayLists) {
        List<AuthorizationHistory> data = (List<AuthorizationHistory>) arrayLists[0];
        AdapterAuthHistoryList adapter = new AdapterAuthHistoryList(data);
        // Setting a new adapter replaces the list shown by any earlier delivery.
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_form_a_history_log, container, false);
        // The holder must exist before fetchDataFromServer, because the loader is built with it.
        holder = new SmartHolder(view);
        requireActivity().setTitle(R.string.title_authorization_history);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Get Arguments
        long cid = 0;
        boolean paymentOnly = false;
        JSONObject jsonObject = new JSONObject();
        try {
            Bundle arguments = getArguments();
            // Without arguments an empty JSON object is sent; with arguments but no "cid", cid is
            // sent as 0 and "poy" as false.
            if (null != arguments) {
                cid = arguments.getLong("cid", 0);
                paymentOnly = arguments.getBoolean("poy", false);
                jsonObject.put("cid", cid);
                jsonObject.put("poy", paymentOnly);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the request still goes out with whatever keys
            // were put.
            e.printStackTrace();
        }

        fetchDataFromServer(jsonObject);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the running loader once the fragment leaves its activity, if the view ever started
        // one.
        if (loader != null) loader.interrupt();
    }

}
