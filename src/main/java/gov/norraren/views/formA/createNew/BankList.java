/*
 * Lists the banks of one type for the user to pick from. onCreate reads the "BankType" extra,
 * titles the bar as retail for "01" and corporate otherwise, and sets up a one-column RecyclerView
 * with AdapterBankList. It then posts {"bty": type} through DoPostBankList; a returned list
 * replaces the static bankList and the adapter is told to redraw. Every user interaction refreshes
 * the session's last-active time.
 */
package gov.norraren.views.formA.createNew;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterBankList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.clazz.SessionManager;
import gov.norraren.data.server.DoPostBankList;
import gov.norraren.models.Bank;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankList extends AppCompatActivity {
    public String TAG = "BankList";
    public SmartHolder holder;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    /**
     * Static and shared. It is reset to an empty list in onCreate before each request, then
     * replaced wholesale by the server's list.
     */
    public static ArrayList<Bank> bankList;
    public AdapterBankList adapter;

    /**
     * Only a list response changes anything. Empty, object and reload callbacks do nothing, so on
     * an empty answer bankList stays empty and the progress bar is not hidden here.
     */
    private void fetchDataFromServer(JSONObject jsonParam) {
        new DoPostBankList(holder, jsonParam) {
            @Override
            public void onEmptyData(View view, String errorMsg) {
            }

            @Override
            public void onLoadDataList(View view, ArrayList<Bank> data) {
                bankList = data;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadDataObject(View view, Object data) {

            }

            @Override
            public void reLoad() {

            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_list);

        holder = new SmartHolder(findViewById(android.R.id.content));
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_view);

        // Without extras, an empty bank type is sent and the title keeps its default.
        String selectedBankType = "";
        if (getIntent().getExtras() != null) {
            selectedBankType = getIntent().getStringExtra("BankType");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Only "01" gets the retail title; every other value, including an empty one, gets
                // the corporate title.
                if (selectedBankType.equals("01"))
                    getSupportActionBar().setTitle(R.string.FPX_RETAIL_BANK);
                else
                    getSupportActionBar().setTitle(R.string.FPX_CORP_BANK);
            }

        }

        bankList = new ArrayList<>();

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new AdapterBankList(this);
        recyclerView.setAdapter(adapter);

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("bty", selectedBankType);

            progressBar.setVisibility(View.VISIBLE);

            fetchDataFromServer(jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is shown but has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in onCreate is routed to onBackPressed.
        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every touch, key or trackball event in this activity, keeping the session active
     * while the user browses.
     */
    @Override
    public void onUserInteraction() {
        SessionManager.updateLastActiveTime();
    }
}
