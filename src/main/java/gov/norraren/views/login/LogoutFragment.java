/*
 * Shows a list of logout records that a DoLogout loader fetches into a RecyclerView. onCreateView
 * builds a SmartHolder over the inflated layout and starts the loader. The loader hands its
 * results back through onDataFetched to loadData, which sets the adapter. Its reLoad starts the
 * whole fetch over with a new loader. onDetach interrupts whatever loader the field holds and
 * clears the static list kept on DoLogout.
 */
package gov.norraren.views.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterLogoutList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.data.server.DoLogout;
import gov.norraren.models.Logout;

import java.util.ArrayList;
import java.util.List;

public class LogoutFragment extends ModuleFragmentExt
{
    public SmartHolder holder;
    public RecyclerView mRecyclerView;
    public DoLogout loader;

    /**
     * Each call builds a new anonymous DoLogout and replaces the loader field, so a reLoad leaves
     * onDetach interrupting the newest loader, not the first.
     */
    private void fetchDataFromServer()
    {
        loader = new DoLogout(holder)
        {
            @Override
            public void onDataFetched(View v, ArrayList<?>... values)
            {
                loadData(v, values);
            }

            @Override
            public void reLoad()
            {
                fetchDataFromServer();
            }
        };
        loader.start();
    }

    private void loadData(View view, ArrayList<?>[] values)
    {
        // Only the first list passed in is used, and it is cast unchecked to List<Logout>.
        mRecyclerView.setAdapter(new AdapterLogoutList((List<Logout>) values[0]));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        requireActivity().setTitle(R.string.title_logout);
        View view = inflater.inflate(R.layout.fragment_logout, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        mRecyclerView.setHasFixedSize(true);
        holder = new SmartHolder(view);
        fetchDataFromServer();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The lock entry of the shared options menu is hidden while this screen is shown.
        MenuItem item = menu.findItem(R.id.menu_lock);
        item.setVisible(false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // loader is only set in onCreateView.
        if (loader != null) loader.interrupt();
        // The static list is cleared even when no loader was created.
        DoLogout.logoutArrayList = null;
    }
}
