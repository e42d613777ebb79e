/*
 * Shows a list of Logout items in a RecyclerView. onCreate wires a SmartHolder over the layout and
 * calls fetchDataFromServer, which builds and starts a DoLogout loader; its onDataLoaded callback
 * fills the list, and its reLoad callback runs the fetch again with a new loader. The home button
 * finishes with no animation. onDestroy interrupts the current loader and clears DoLogout's static
 * list.
 */
package gov.norraren.views.login;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterLogoutList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.data.server.DoLogout;
import gov.norraren.models.Logout;

import java.util.ArrayList;

public class LogoutActivity extends AppCompatActivity {
    
    // Variable Declaration
    public DoLogout loader;
    public RecyclerView mRecyclerView;
    public Context context;
    public SmartHolder holder;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        //activity name
        this.setTitle(R.string.title_logout);
        View v = findViewById(R.id.fragmentLogoutParentLayout);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Lets the RecyclerView skip a full relayout when item changes do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        holder = new SmartHolder(v);
        fetchDataFromServer();
    }
    
    
    private void fetchDataFromServer() {
        // Each call replaces the field, so onDestroy interrupts only the most recent loader.
        loader = new DoLogout(holder) {

            @Override
            public void onDataLoaded(View view, ArrayList<?>... arrays) {
                loadData(view, arrays);
            }
            @Override
            public void reLoad() {
                fetchDataFromServer();
            }
        };
        loader.start();
    }
    
    
    private void loadData(View v, ArrayList<?>... arrays) {
        // Only the first array is used, and it must hold Logout items; the cast is unchecked, so a
        // wrong element type fails only when an item is read.
        ArrayList<Logout> logoutList = (ArrayList<Logout>) arrays[0];
        AdapterLogoutList adapter = new AdapterLogoutList(logoutList);
        mRecyclerView.setAdapter(adapter);

        // A fresh layout manager and adapter are set on every load, for example after each reLoad.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // super.finish is followed by overridePendingTransition(0, 0), so going up closes the
            // screen with no animation.
            super.finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // loader is set in onCreate through fetchDataFromServer, so it is not null here.
        loader.interrupt();
        // Clears the static list, so a later screen does not find the old items.
        DoLogout.logoutArrayList = null;
    }
    
}
