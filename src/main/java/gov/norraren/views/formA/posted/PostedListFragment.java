/*
 * Shows a vertical list of posted records fetched from the server and opens a detail screen for
 * the one tapped. onCreateView binds the RecyclerView and a SmartHolder over the root view, then
 * fetchDataFromServer builds a DoPostedList loader around that holder and starts it. The loader
 * passes results to loadData, which installs an adapter and its click handler. The loader's reLoad
 * callback builds and starts a fresh loader, and onDetach interrupts whichever loader is current.
 */
package gov.norraren.views.formA.posted;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterPostedList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.data.server.DoPostedList;
import gov.norraren.models.Posted;

import java.util.ArrayList;
import java.util.List;

public class PostedListFragment extends ModuleFragmentExt {
    public RecyclerView recyclerView;
    public SmartHolder holder;
    public DoPostedList loader;

    /**
     * Each call replaces loader, so onDetach interrupts only the newest one; reLoad comes back
     * through here instead of restarting the old object.
     */
    private void fetchDataFromServer() {
        loader = new DoPostedList(holder) {
            @Override
            public void onDataLoaded(View v, ArrayList<?>... arrayLists) {
                loadData(v, arrayLists);
            }

            @Override
            public void reLoad() {
                fetchDataFromServer();
            }
        };
        loader.start();
    }

    private void loadData(View view, ArrayList<?>... arrayLists) {
        // Only the first list is read, and the cast is unchecked, so the loader must put Posted
        // items at index 0.
        List<Posted> postedList = (List<Posted>) arrayLists[0];
        AdapterPostedList adapter = new AdapterPostedList(postedList);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerViewItemClickListener(new AdapterPostedList.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, Posted posted) {
                Bundle data = new Bundle();
                // The "seq" and "bat" keys are the ones PostedMemberListFragment reads from its
                // arguments to build its request body.
                data.putString("seq", posted.sequenceNo);
                data.putString("bat", posted.batchNo);
                ModulesActivityExt.replaceFragment(R.string.title_posted_employee_record, data);
            }
        });
        // Swaps in a new LinearLayoutManager with default vertical orientation, replacing the one
        // set in onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_posted_list);
        View rootView = inflater.inflate(R.layout.fragment_posted_list, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        holder = new SmartHolder(rootView);
        fetchDataFromServer();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // loader is first set in fetchDataFromServer, which onCreateView calls, so it stays null
        // if the view was never created.
        if (loader != null) loader.interrupt();
    }
}
