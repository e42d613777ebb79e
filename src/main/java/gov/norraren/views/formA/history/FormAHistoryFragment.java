/*
 * Lists past Form A submissions and opens the summary of the one tapped. onCreateView sets up a
 * vertical RecyclerView and a view holder, then starts a DoFormAHistory loader that needs no
 * request body. The loader calls back deliverResults, which reaches loadData through the static
 * deliverHistory to build the adapter and its click listener, and reLoad, which starts a fresh
 * loader. The loader field holds the latest loader, which onDetach interrupts.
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
import gov.norraren.adapters.recyclerView.AdapterFromAHistoryList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.data.server.DoFormAHistory;
import gov.norraren.models.FormAHistory;

import java.util.ArrayList;
import java.util.List;

public class FormAHistoryFragment extends ModuleFragmentExt {

    public RecyclerView mRecyclerView;
    public SmartHolder holder;
    public DoFormAHistory loader;

    /**
     * Each call, including each reLoad, makes and starts a new loader and overwrites the field, so
     * onDetach only interrupts the newest one.
     */
    private void fetchDataFromServer() {
        loader = new DoFormAHistory(holder) {
            @Override
            public void deliverResults(View v, ArrayList<?>... arrayLists) {
                deliverHistory(FormAHistoryFragment.this, v, arrayLists);
            }

            @Override
            public void reLoad() {
                reloadHistory(FormAHistoryFragment.this);
            }
        };
        loader.start();
    }

    /**
     * The static helpers let the anonymous loader reach the fragment's private methods.
     */
    public static void reloadHistory(FormAHistoryFragment fragment) {
        fragment.fetchDataFromServer();
    }

    public static void deliverHistory(FormAHistoryFragment fragment, View v, ArrayList<?>... arrayLists) {
        fragment.loadData(v, arrayLists);
    }

    private void loadData(View v, ArrayList<?>... arrayLists) {
        // arrayLists[0] is taken to hold FormAHistory items through an unchecked cast.
        List<FormAHistory> data = (List<FormAHistory>) arrayLists[0];
        AdapterFromAHistoryList adapter = new AdapterFromAHistoryList(data);
        mRecyclerView.setAdapter(adapter);
        // Each delivery builds a new adapter, so the listener must be attached again every time.
        adapter.setRecyclerViewItemClickListener(new AdapterFromAHistoryList
                .OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, FormAHistory history) {
                // The tapped item's id goes under "cid" and its payment-only flag under "poy", the
                // keys the summary fragment reads from its arguments.
                Bundle arguments = new Bundle();
                arguments.putLong("cid", history.id);
                arguments.putBoolean("poy", history.isPaymentOnly);
                // The next screen is picked by its title string resource.
                ModulesActivityExt.replaceFragment(R.string.title_history_summary, arguments);
            }

        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_form_a_history, container, false);
        requireActivity().setTitle(R.string.title_form_a_history);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The holder must exist before fetchDataFromServer, because the loader is built with it.
        holder = new SmartHolder(view);

        fetchDataFromServer();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the loader once the fragment leaves its activity, if the view ever started one.
        if (loader != null) loader.interrupt();
    }

}
