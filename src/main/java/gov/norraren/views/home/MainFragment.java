/*
 * Builds the home list, a RecyclerView whose adapter starts with one fixed row of main functions;
 * a last-login row and a new-update row can be added at the top. onResume re-runs showLastLogin
 * and showUpdate, which add or remove those rows based on session, profile and version state.
 * Swiping a removable row left or right records the dismissal and removes the row from the
 * adapter. Clicks forwarded to onClick go to MainController by view id.
 */
package gov.norraren.views.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.AdapterMainPage;
import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.controllers.MainController;
import gov.norraren.controllers.VersionManager;
import gov.norraren.stores.Data;

import java.util.ArrayList;

public class MainFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public AdapterMainPage adapter;

    private void showUpdate() {
        // A forced update opens a dialog instead of adding the list row; the row is used only for
        // an optional update.
        if (VersionManager.isForceUpdate()) {
            AuthenticationController.showForceUpdateDialog();
        } else if (VersionManager.haveNewUpdate()) {
            // Inserted at index 0 and scrolled to, so the notice is visible even when the list was
            // scrolled down.
            adapter.add(AdapterMainPage.NEW_UPDATE,0);
            recyclerView.scrollToPosition( 0 );
        }
    }

    @Override
    public void onClick(View view) {
        MainController.startAction(requireActivity(), view.getId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        /*
         * Main Function List
         */
        ArrayList<Integer> mainFunction = new ArrayList<>();
        mainFunction.add(AdapterMainPage.FIX);
        adapter = new AdapterMainPage(requireActivity(), mainFunction);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The add animation for newly inserted rows lasts 1000 ms.
        recyclerView.getItemAnimator().setAddDuration(1000);


        // No drag directions and swipe both ways; because onMove returns false, rows are never
        // reordered.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // The fixed function row reports 0 swipe directions, so it can never be swiped
                // away.
                if (viewHolder instanceof AdapterMainPage.ViewHolderMainFunctionFix) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                if (viewHolder instanceof AdapterMainPage.ViewHolderNewUpdate) {
                    VersionManager.setTodayShowed();
                } else if (viewHolder instanceof AdapterMainPage.ViewHolderLastLogin) {
                    // showLastLogin checks this flag, so the row stays out on later resumes while
                    // the profile keeps it set.
                    Data.userProfile.isLastLoginShowed = true;
                }

                adapter.removePosition(viewHolder.getAdapterPosition());
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLastLogin();
        showUpdate();
    }

    public void showLastLogin() {
        // Adds the row only with a valid session, a loaded profile and the row not yet dismissed;
        // in any other case the row is removed.
        if (SessionManager.isValidSession() && Data.userProfile != null && !Data.userProfile.isLastLoginShowed) {
            adapter.add(AdapterMainPage.LAST_LOGIN,0);
            recyclerView.scrollToPosition( 0 );
        } else {
            try {
                // A NullPointerException here, such as from adapter still being null before
                // onCreateView, is ignored; MainActivity's logout handler calls this method.
                adapter.remove(AdapterMainPage.LAST_LOGIN);
            } catch( NullPointerException e ) {
            }
        }
    }
}
