/*
 * Lists the employee records posted with one Form A submission. onCreateView sets up a vertical
 * RecyclerView and a view holder, reads the "cid" argument into a request and starts a
 * DoFormAHistoryMemberList loader. The loader calls back deliverResults, which reaches loadData
 * through the static deliverMemberList to set an AdapterMemberList, and reLoad, which starts a new
 * loader with the same request. The loader field holds the latest loader, which onDetach
 * interrupts.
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
import gov.norraren.adapters.recyclerView.AdapterMemberList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.data.server.DoFormAHistoryMemberList;
import gov.norraren.models.Member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormAHistoryMemberListFragment extends ModuleFragmentExt {

    public RecyclerView mRecyclerView;
    public SmartHolder holder;
    public DoFormAHistoryMemberList loader;

    /**
     * Each call, including each reLoad, makes and starts a new loader and overwrites the field, so
     * onDetach only interrupts the newest one.
     */
    private void fetchDataFromServer(JSONObject jsonObject) {
        loader = new DoFormAHistoryMemberList(holder, jsonObject) {
            @Override
            public void deliverResults(View v, ArrayList<?>... arrayLists) {
                deliverMemberList(FormAHistoryMemberListFragment.this, v, arrayLists);
            }

            @Override
            public void reLoad() {
                // The same JSON object is reused, so a retry asks for the same submission.
                reloadMemberList(FormAHistoryMemberListFragment.this, jsonObject);
            }
        };
        loader.start();
    }
    /**
     * The static helpers let the anonymous loader reach the fragment's private methods.
     */
    public static void reloadMemberList(FormAHistoryMemberListFragment fragment, JSONObject jsonObject) {
        fragment.fetchDataFromServer(jsonObject);
    }

    public static void deliverMemberList(FormAHistoryMemberListFragment fragment, View v, ArrayList<?>... arrayLists) {
        fragment.loadData(v, arrayLists);
    }

    private void loadData(View v, ArrayList<?>... arrayLists) {
        // arrayLists[0] is taken to hold Member items. The cast is unchecked.
        List<Member> data = (List<Member>) arrayLists[0];
        AdapterMemberList adapter = new AdapterMemberList(data);
        // Each delivery sets a new adapter, replacing the list shown before.
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_posted_member_list, container, false);
        requireActivity().setTitle(R.string.title_history_employee_record);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The holder must exist before fetchDataFromServer, because the loader is built with it.
        holder = new SmartHolder(view);

        // Get Arguments
        long cid = 0;
        // With no arguments or no "cid" key, cid stays 0 and 0 is sent.
        Bundle arguments = getArguments();
        if (null != arguments) {
            cid = arguments.getLong("cid", 0);
        }

        // Only "cid" is sent; a "poy" argument is not read here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request still goes out.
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

}
