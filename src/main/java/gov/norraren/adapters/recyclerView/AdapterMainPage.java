/*
 * Drives a RecyclerView whose items are plain integers, each integer also serving as the view type
 * that picks one of four card layouts. onCreateViewHolder inflates the layout for the type, and
 * onBindViewHolder fills the welcome card from Data.userProfile and the function card with a
 * mid-month due countdown; the update and empty cards need no binding. A tap on a function-card
 * section logs a tracker event for five of the six sections, then passes the tapped view id and
 * the stored Activity to MainController.startAction. The update card calls
 * VersionManager.goToPlayStore. The item list is the caller's own list, changed in place by add
 * and remove, which send the matching notification.
 */
package gov.norraren.adapters.recyclerView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.controllers.MainController;
import gov.norraren.controllers.VersionManager;
import gov.norraren.gcm.MyTracker;
import gov.norraren.stores.Data;
import gov.norraren.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdapterMainPage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item values are view types: FIX selects the function card, LAST_LOGIN the welcome card and
     * NEW_UPDATE the update card, while any other value falls through to the empty card.
     */
    public static final int FIX = 0;
    public static final int LAST_LOGIN = 1;
    public static final int NEW_UPDATE = 2;



    /**
     * Assigned by reference in the constructor, so add and remove change the list the caller
     * passed in.
     */
    public List<Integer> mItems;

    /**
     * Handed to MainController.startAction when a function-card section is tapped.
     */
    public Activity activity;

    public AdapterMainPage(Activity activity, List<Integer> items){
        mItems = items;
        this.activity = activity;
    }

    /**
     * Inserts only when the value is absent, so add never creates a second card of a type already
     * listed; a present value causes no change and no notification.
     */
    public void add(int item, int position){
        if(!mItems.contains(item))
        {
            mItems.add(position, item);
            notifyItemInserted(position);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored integer is returned as is, so for items [LAST_LOGIN, FIX] position 1 yields
        // FIX and gets the function card.
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String tmp;

        // The welcome card joins the welcome label and full name with a space, and prefixes the
        // last-login value with its label and a colon.
        if (getItemViewType(position) == LAST_LOGIN) {
            ViewHolderLastLogin viewHolderLastLogin = (ViewHolderLastLogin)holder;
            tmp = App.getResString(R.string.label_welcome) +" " + Data.userProfile.fullName;
            viewHolderLastLogin.textViewEmployerName.setText(tmp);
            viewHolderLastLogin.textViewOrgName.setText(Data.userProfile.organizationName);

            tmp = App.getResString(R.string.label_lastLogin) + ": " + Data.userProfile.lastLogin;
            viewHolderLastLogin.textViewLastLogin.setText(tmp);
        } else if (holder instanceof ViewHolderMainFunctionFix) {
            ViewHolderMainFunctionFix holderMainFunctionFix = (ViewHolderMainFunctionFix)holder;
            Calendar now = Calendar.getInstance();

            int day = now.get(Calendar.DAY_OF_MONTH);

            // The countdown is shown only on days 10 to 15 of the month: on day 12 it reads 3 days
            // left (15 - 12), and on day 15 it reads due by today.
            if(day>9 && day<16){
                holderMainFunctionFix.textViewCurrentMonth.setText(String.format("%s %s - ", Utils.getLongMonthName(now.get(Calendar.MONTH)), now.get(Calendar.YEAR)));
                day = 15 - day; //day left
                if(day==0){
                    holderMainFunctionFix.textViewDueDay.setText(App.getResString(R.string.label_due_by_today));
                }
                else {

                    tmp = String.format(Locale.getDefault(), " %s %d %s", App.getResString(R.string.label_due_in), day, App.getResString(R.string.label_days));
                    holderMainFunctionFix.textViewDueDay.setText(tmp);
                }
            }
            else{
                // Outside that window both the month view and the countdown view are hidden.
                holderMainFunctionFix.textViewCurrentMonth.setVisibility(View.GONE);
                holderMainFunctionFix.textViewDueDay.setVisibility(View.GONE);
            }

        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case FIX:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item_employer_fix, parent, false);
                return new ViewHolderMainFunctionFix(v);
            case LAST_LOGIN:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item_main_last_login, parent, false);
                return new ViewHolderLastLogin(v);
            case NEW_UPDATE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item_new_update, parent, false);
                return new ViewHolderNewUpdate(v);
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item_member_empty, parent, false);
                return new EmptyViewHolder(v);
        }
    }

    /**
     * Removes by value rather than position: the index is looked up first and reused for the
     * remove notification, so the right row animates out; an absent value leaves the list
     * unchanged.
     */
    public synchronized void remove(int item) {
        try{
            int index = mItems.indexOf(item);
            if(mItems.contains(item)) {
                mItems.remove(index);
                notifyItemRemoved(index);
            }
        } catch(Exception e){

        }

    }

    /**
     * Removes by position; an out-of-range position throws inside the try before any notification
     * is sent.
     */
    public void removePosition(int position) {
        try{
            mItems.remove(position);
            notifyItemRemoved(position);
        } catch(Exception e){

        }

    }

    public final class ViewHolderLastLogin extends RecyclerView.ViewHolder {
        public TextView textViewEmployerName;
        public TextView textViewLastLogin;
        public TextView textViewOrgName;

        private ViewHolderLastLogin(View itemView) {
            super(itemView);
            textViewEmployerName = itemView.findViewById(R.id.textViewEmployerName);
            textViewLastLogin = itemView.findViewById(R.id.textViewLastLogin);
            textViewOrgName = itemView.findViewById(R.id.textViewOrgName);
        }
    }

    /**
     * Binds no data; its update-now row is the only click target.
     */
    public final class ViewHolderNewUpdate extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewHolderNewUpdate(View itemView) {
            super(itemView);
            LinearLayout linearLayoutMainUpdate = itemView.findViewById(R.id.linearLayoutMainUpdateNow);
            linearLayoutMainUpdate.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            VersionManager.goToPlayStore();
        }
    }

    /**
     * Wires all six section rows to one click handler, and keeps the month and countdown views for
     * onBindViewHolder.
     */
    public final class ViewHolderMainFunctionFix extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textViewCurrentMonth;
        public TextView textViewDueDay;

        private ViewHolderMainFunctionFix(View itemView) {
            super(itemView);

            LinearLayout linearLayoutMainCreateNewFormA = itemView.findViewById(R.id.linearLayoutMainCreateNewFormA);
            LinearLayout linearLayoutMainFormAHistory = itemView.findViewById(R.id.linearLayoutMainFormAHistory);
            LinearLayout linearLayoutMainPostedListArchive = itemView.findViewById(R.id.linearLayoutMainPostedListArchive);
            LinearLayout linearLayoutMainFAQ = itemView.findViewById(R.id.linearLayoutMainFAQ);
            LinearLayout linearLayoutMainContactUs = itemView.findViewById(R.id.linearLayoutMainContactUs);
            LinearLayout linearLayoutMainSettings = itemView.findViewById(R.id.linearLayoutMainSettings);

            linearLayoutMainCreateNewFormA.setOnClickListener(this);
            linearLayoutMainFormAHistory.setOnClickListener(this);
            linearLayoutMainPostedListArchive.setOnClickListener(this);
            linearLayoutMainFAQ.setOnClickListener(this);
            linearLayoutMainContactUs.setOnClickListener(this);
            linearLayoutMainSettings.setOnClickListener(this);

            textViewCurrentMonth = itemView.findViewById(R.id.textViewCurrentMonth);
            textViewDueDay = itemView.findViewById(R.id.textViewDueDay);

        }

        @Override
        public void onClick(View view) {

            // Only five sections have a tracker case; a tap on the settings row logs nothing here.
            switch(view.getId()) {
                case (R.id.linearLayoutMainFAQ)  :
                    MyTracker.sendTacker("SMART_FAQ");
                    break;
                case (R.id.linearLayoutMainCreateNewFormA)   :
                    MyTracker.sendTacker("CREATE_FORM");
                    break;
                case (R.id.linearLayoutMainPostedListArchive)   :
                    MyTracker.sendTacker("POSTED");
                    break;
                case (R.id.linearLayoutMainContactUs)   :
                    MyTracker.sendTacker("CONTACT_US");
                    break;
                case (R.id.linearLayoutMainFormAHistory)   :
                    MyTracker.sendTacker("HISTORY");
                    break;
            }

            // Every tap ends here with the tapped row's id, tracked or not; the outer adapter's
            // Activity is reached through getActivity because this holder is an inner class.
            MainController.startAction(getActivity(AdapterMainPage.this), view.getId());
        }
    }

    /**
     * Placeholder for unknown view types; it binds nothing.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static Activity getActivity(AdapterMainPage obj){
        return obj.activity;
    }

}
