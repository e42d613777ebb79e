/*
 * Lists the members of one posted batch, fetched from the server using the batch and sequence
 * numbers passed in the fragment arguments. onCreateView turns the "bat" and "seq" arguments into
 * a JSON request body, binds the RecyclerView and passes the body to fetchDataFromServer, which
 * starts a DoPostedMemberList loader. The loader hands results to loadData, which sets a member
 * adapter. onDetach interrupts the current loader.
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
import gov.norraren.adapters.recyclerView.AdapterMemberList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.data.server.DoPostedMemberList;
import gov.norraren.models.Member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostedMemberListFragment extends ModuleFragmentExt {
    public RecyclerView mRecyclerView;
    public SmartHolder holder;
    public DoPostedMemberList loader;

    /**
     * jsonParam is captured so that reLoad repeats the request with the same batch and sequence.
     */
    private void fetchDataFromServer(final JSONObject jsonParam) {
        loader = new DoPostedMemberList(holder, jsonParam) {
            @Override
            public void onDataLoaded(View v, ArrayList<?>... arrayLists) {
                loadData(v, arrayLists);
            }

            @Override
            public void reLoad() {
                fetchDataFromServer(jsonParam);
            }
        };
        loader.start();
    }

    private void loadData(View view, ArrayList<?>... arrayLists) {
        // Assumes the loader puts Member items in the first list; the cast is unchecked and any
        // further lists are ignored.
        List<Member> memberList = (List<Member>) arrayLists[0];
        AdapterMemberList memberAdapter = new AdapterMemberList(memberList);
        mRecyclerView.setAdapter(memberAdapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_posted_member_list, container, false);
        requireActivity().setTitle(R.string.title_posted_employee_record);
        holder = new SmartHolder(rootView);
        Bundle args = getArguments();
        // With no arguments nothing is fetched, mRecyclerView stays unbound and loader stays null,
        // which is why onDetach checks for null.
        if (args != null) {
            // A missing key falls back to the given default and the request is still made, so
            // absent arguments do not stop the fetch.
            String bat = args.getString("bat", "");
            String seq = args.getString("seq", "");
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("bat", bat);
                jsonParam.put("seq", seq);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRecyclerView = rootView.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            fetchDataFromServer(jsonParam);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loader != null) loader.interrupt();
    }
}
