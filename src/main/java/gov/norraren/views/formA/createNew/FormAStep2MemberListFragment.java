/*
 * Manages the member list of the form's second step. It fills the static members list either
 * locally or through a server loader, binds it to a RecyclerView, and lets the user add or edit
 * rows through SearchMemberActivity, remove them by swipe with an undo Snackbar, and filter them
 * from a SearchView placed in the parent wizard's menu. The edit screen hands a member back
 * through DoMemberLookup.memberSearchResult, and onActivityResult applies MEMBER_ADD or
 * MEMBER_DELETE to the adapter. After each change, updateTitle shows the row count in the title
 * and enableSaveDraft switches the save menu item, while isValidate checks every row before the
 * step is accepted.
 */
package gov.norraren.views.formA.createNew;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterMemberList;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.app.App;
import gov.norraren.data.server.DoFormAMemberList;
import gov.norraren.data.server.DoMemberLookup;
import gov.norraren.gcm.MyTracker;
import gov.norraren.models.Member;
import gov.norraren.views.search.SearchMemberActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FormAStep2MemberListFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * updateTitle posts through this handler, so each title change runs on a later pass of its
     * message queue rather than inside the calling step.
     */
    public Handler handler = new Handler();

    public RecyclerView mRecyclerView = null;
    public AdapterMemberList mAdapter = null;
    /**
     * Static, so the list outlives this fragment and is read directly by
     * FormAStep3SummaryFragment; onCreateView only creates or fetches it while it is still null,
     * so a recreated fragment reuses the rows loaded earlier.
     */
    public static ArrayList<Member> members;
    /**
     * Kept so onDetach can interrupt the server load when the fragment detaches.
     */
    public DoFormAMemberList loader;
    public FloatingActionButton fabMemberAdd;
    public CoordinatorLayout layoutRoot;
    /**
     * Set from getId() in onCreateView and sent to the edit screen as the FID extra.
     */
    public int fragmentId = 0;
    /**
     * The latest undo bar, which stays up indefinitely; the add button dismisses it before opening
     * the add screen.
     */
    public Snackbar undoSnackBar;
    /**
     * Adapter position of the row opened for editing. A MEMBER_DELETE result from the edit screen
     * removes this row.
     */
    public int selectedMemberPosition = -1;
    /**
     * Holds the progress bar and retry message. It is created in onCreateView before loadData or
     * the loader uses it.
     */
    public SmartHolder holder;

    public FormAStep2MemberListFragment() {
        // Required empty public constructor
    }

    private void addSearch() {
        // The parent fragment must be set, because its activity supplies both the SearchManager
        // and the context for the SearchView.
        SearchManager searchManager = (SearchManager) getParentFragment().requireActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = new SearchView(getParentFragment().requireActivity());
        searchView.setQueryHint(App.getResString(R.string.hits_search_employee));
        searchView.setSubmitButtonEnabled(false);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getParentFragment().requireActivity().getComponentName()));
        }
        searchView.setOnQueryTextListener(this);

        // The search item is only added when the parent is a FormAWizardFragment, whose menu
        // receives it with the string resource id reused as the item id.
        if (getParentFragment() instanceof FormAWizardFragment) {
            ((FormAWizardFragment) getParentFragment()).menu.
                    add(Menu.NONE, R.string.menu_search_faq, Menu.NONE, R.string.menu_search_faq).
                    setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Rows are never removed by a search. Each row's viewType is switched instead, so the full
        // data set is refreshed. An empty query matches every row, because contains("") is true,
        // which restores the whole list.
        if (members != null) {
            filter(members, query);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
        }
        return true;
    }

    // Marks each member as matching (viewType EMPLOYEE) or not matching (viewType EMPTY) the query
    private List<Member> filter(List<Member> members, String query) {
        query = query.toLowerCase();
        Member member;
        final List<Member> filteredModelList = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            member = members.get(i);
            // The name, EPF number and ID number are joined with "|" and matched as one lowercased
            // string. For example, the query "ann" matches a member named "Anne" through the name
            // part, and a member whose EPF number contains 77 is matched by the query "77".
            String text = member.memberName.toLowerCase() + "|" + member.epfNo + "|" + member.IdNo.toLowerCase();
            if (text.contains(query)) {
                member.viewType = AdapterMemberList.EMPLOYEE;
            } else {
                member.viewType = AdapterMemberList.EMPTY;
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, because filtering
        // already happens on every keystroke.
        return false;
    }

    private void enableSaveDraft() {
        if (getParentFragment() instanceof FormAWizardFragment && members!=null) {
            Menu menu = ((FormAWizardFragment) getParentFragment()).menu;
            int listCount = members.size();
            // Save is enabled only when at least one member is listed, so removing the last row
            // disables it and an undo enables it again. The wizard's menu must contain menu_save.
            menu.findItem(R.id.menu_save).setEnabled(listCount != 0);
        }
    }

    private void fetchDataFromServer(JSONObject jsonParam) {
        // reLoad repeats the same request with the same parameters.
        loader = new DoFormAMemberList(holder, jsonParam) {
            @Override
            public void reLoad() {
                fetchDataFromServer(jsonParam);
            }

            @Override
            public void onEmptyResult(View v, String message) {
                // An empty result still goes through loadData with an empty list, so the add
                // button and the list appear and the user can start adding members.
                loadData(v, new ArrayList<>());

            }

            @Override
            public void onResult(View v, ArrayList<?>... results) {
                loadData(v, results);
                // A second result list carries a message at its first element. It is shown in a
                // dialog that cannot be cancelled, after the list is already loaded.
                if (results.length == 2) {
                    String message = (String) results[1].get(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_ok, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        };
        loader.start();
    }

    private void loadData(View v, ArrayList<?>... results) {

        fabMemberAdd.setVisibility(View.VISIBLE);
        holder.mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);

        // The first result replaces the shared static list, and a new adapter is built on it each
        // time this runs. In the local path, members is passed as the single vararg, so results[0]
        // is the same list.
        members = (ArrayList<Member>) results[0];
        mAdapter = new AdapterMemberList(members, true);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.getItemAnimator().setAddDuration(1000);

        mAdapter.setRecyclerViewItemClickListener((view, viewHolder) -> {
            Intent intent = new Intent(requireActivity(), SearchMemberActivity.class);
            // The clicked member goes into the static lookup slot for the edit screen. Its
            // listPosition is recorded so a MEMBER_ADD result updates the same row.
            DoMemberLookup.memberSearchResult = members.get(viewHolder.getAdapterPosition());
            selectedMemberPosition = viewHolder.getAdapterPosition();
            DoMemberLookup.memberSearchResult.listPosition = selectedMemberPosition;
            // NEW false tells the edit screen that an existing row is being edited rather than
            // added.
            intent.putExtra("NEW", false);
            intent.putExtra("FID", fragmentId);
            // REQUESTS_CODE is the one onActivityResult checks.
            requireActivity().startActivityForResult(intent, SearchMemberActivity.REQUESTS_CODE);
            requireActivity().overridePendingTransition(R.anim.my_fab_in, R.anim.my_fab_out);
        });

        // The callback is set up for left and right swipes with no drag directions, so onMove is
        // never reached.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof AdapterMemberList.ViewHolderMember) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
                // Rows of other view types, such as rows hidden by a search, cannot be swiped
                // away.
                return 0; // disable swiping for non-member rows
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The adapter position is read at swipe time, so it reflects any earlier
                // insertions or removals.
                final int position = viewHolder.getAdapterPosition(); //get position which is swiped
                removeRecyclerItem(position);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        updateTitle();
    }

    private void popUpMaxAlert() {
        // Logs a tracker event and then shows a cancellable dialog explaining the member limit.
        MyTracker.sendTacker("MAX_10_EMP");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.msg_excess_member_record)
                .setCancelable(true)
                .setPositiveButton(R.string.btn_ok, null);
        builder.show();
    }

    private void removeRecyclerItem(final int position) {
        // The member and its index are captured before removal so the undo action can reinsert the
        // same object at the same index. For example, swiping row 2 of 5 leaves 4 rows, and undo
        // puts the member back at index 2.
        final Member removed = members.get(position);
        mAdapter.remove(position);
        undoSnackBar = Snackbar.make(layoutRoot, getString(R.string.msg_snack_removed).concat(removed.memberName), Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_snack_undo, view -> {
            mAdapter.add(removed, position);
            mRecyclerView.scrollToPosition(position);
            updateTitle();
            enableSaveDraft();
        }).setActionTextColor(0xFF3ADBF8).setDuration(Snackbar.LENGTH_INDEFINITE);
        undoSnackBar.show();

        // The title and save item are refreshed right away, and again if undo restores the row.
        updateTitle();
        enableSaveDraft();
    }

    private void updateTitle() {
        // Deferred through the handler. The try block covers requireActivity() throwing
        // IllegalStateException if the fragment has detached by the time the post runs. A count of
        // 0 or 1 uses the singular label and 2 or more the plural label, so 3 rows give "3"
        // followed by label_employees.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (members != null) {
                    try {
                        int listCount = members.size();
                        if (listCount <= 1) {
                            requireActivity().setTitle(String.format(Locale.getDefault(), "%d %s", listCount, getString(R.string.label_employee)));
                        } else {
                            requireActivity().setTitle(String.format(Locale.getDefault(), "%d %s", listCount, getString(R.string.label_employees)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * return true when all member are fill in correctly
     * if list is empty return false
     */
    public boolean isValidate() {
        // A null or empty list skips the row checks and falls through to the toast.
        if (members != null && members.size() != 0) {
            boolean incomplete = false;
            double wage;
            for (Member member : members) {
                // A row is incomplete when both contributions sum to zero, when its wage is above
                // 0 but at most 10, when its name is blank, when an ID type other than blank or PP
                // has no ID number, or when a blank or PP ID type has no EPF number. For example,
                // type PP with an empty EPF number fails. The loop stops at the first failing row.
                if (member.compContribution + member.selfContribution == 0
                        || ((wage = member.wage) > 0 && wage <= 10)
                        || member.memberName.trim().length() == 0
                        || (((!member.IdTypeCode.trim().equals("") && !member.IdTypeCode.equals("PP")) && member.IdNo.length() == 0)
                        || (((member.IdTypeCode.trim().equals("") || member.IdTypeCode.equals("PP")) && member.epfNo.length() == 0)))) {
                    incomplete = true;
                    break;
                }
            }

            if (incomplete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setMessage(R.string.msg_incomplete)
                        .setCancelable(false)
                        .setNegativeButton(R.string.btn_ok, null);
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            } else {
                return true;
            }

        }
        // The toast uses the application context, so it does not depend on the fragment's
        // activity.
        Toast.makeText(App.context, R.string.msg_toast_no_employee, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result without data is ignored entirely, including a delete.
        if (requestCode == SearchMemberActivity.REQUESTS_CODE && data != null) {
            if (resultCode == SearchMemberActivity.MEMBER_ADD) {
                // MEMBER_ADD means the edit screen left a member in
                // DoMemberLookup.memberSearchResult. A clone of it is stored in the list.
                Member newMember = DoMemberLookup.memberSearchResult.cloneMember();

                // The NEW flag is read from the returned data. A new member is appended at the
                // current count, so with 3 rows it goes to index 3 and the list scrolls there. An
                // edited member replaces the row at the listPosition recorded when it was clicked.
                if (data.getBooleanExtra("NEW", false)) {
                    mAdapter.add(newMember, mAdapter.getItemCount());
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                } else {
                    mAdapter.update(newMember, DoMemberLookup.memberSearchResult.listPosition
                    );
                }
                // Not needed for a delete, because removeRecyclerItem refreshes the title itself.
                updateTitle();
            } else if (resultCode == SearchMemberActivity.MEMBER_DELETE) {
                // MEMBER_DELETE removes the row opened for editing, with the same undo as a swipe.
                removeRecyclerItem(selectedMemberPosition);
            }
            // Runs after either result code so the save item tracks the new count.
            enableSaveDraft();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Interrupts the server loader, if one was started, when the fragment detaches.
        if (loader != null) loader.interrupt();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Drops the add button's listener, which captures this fragment.
        if (fabMemberAdd != null) fabMemberAdd.setOnClickListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_form_a_step2_member_list, container, false);
        // This title is temporary, because loadData's updateTitle later replaces it with the
        // member count.
        requireActivity().setTitle(R.string.title_history_employee_record);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutRoot = view.findViewById(R.id.layoutRoot);
        fragmentId = this.getId();

        fabMemberAdd = view.findViewById(R.id.fabMemberAdd);
        fabMemberAdd.setOnClickListener(view1 -> {
            // Opening the add screen ends any pending undo, so the removed member can no longer be
            // restored.
            if (undoSnackBar != null && undoSnackBar.isShown()) {
                undoSnackBar.dismiss();
            }
            if (holder != null) {
                holder.mRetryMessage.setVisibility(View.GONE);
            }
            // Below App.EMPLOYEE_MAX rows the add screen opens with NEW true, and once the list
            // reaches that size the limit alert is shown instead.
            if (members.size() < App.EMPLOYEE_MAX) {
                Intent intent = new Intent(requireActivity(), SearchMemberActivity.class);
                intent.putExtra("FID", fragmentId);
                intent.putExtra("NEW", true);
                requireActivity().startActivityForResult(intent, SearchMemberActivity.REQUESTS_CODE);
                requireActivity().overridePendingTransition(R.anim.my_fab_in, R.anim.my_fab_out);
            } else {
                popUpMaxAlert();
            }

        });
        // Created after the click listener, which checks holder for null, but before loadData or
        // the fetch needs it.
        holder = new SmartHolder(view);

        // The record id comes from the static form kept by step one.
        long id = FormAStep1InfoFragment.formA.id;
        // a new company record starts with a local member list
        if (id == 1L) {
            // The prompt and the new list only appear on first entry. Returning to this step keeps
            // the existing rows.
            if (members == null) {
                members = new ArrayList<>();  // initial empty member list
                holder.mRetryMessage.setText(R.string.label_addEmployer);
                holder.mRetryMessage.setVisibility(View.VISIBLE);
            }
            loadData(view, members);
        } else {
            // an existing record loads its members from the server when none are loaded yet
            if (members == null) {
                // The server request carries the record id under the key "cid". A JSONException
                // aborts the fetch, leaving the list unloaded.
                JSONObject dataToSend = new JSONObject();
                try {
                    dataToSend.put("cid", id);
                    fetchDataFromServer(dataToSend);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                loadData(view, members);
            }
        }

        // Runs on every onCreateView, after the list is set up or its fetch started.
        addSearch();

        return view;
    }
}
