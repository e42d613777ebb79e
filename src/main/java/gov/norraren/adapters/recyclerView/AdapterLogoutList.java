/*
 * Lays out a logout screen as a single list. Position 0 is a header card with the logout message
 * and an optional special message, position 1 is a log header, the last position is a log footer,
 * and every position in between is an activity and date-time row. getItemViewType returns the
 * position itself, so onCreateViewHolder picks each layout by position. Only position 0 and the
 * middle rows are bound, and a null entry in mItems leaves its row unbound.
 */
package gov.norraren.adapters.recyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.models.Logout;

import java.util.List;

/**
 * Adapter class for recycler view
 */

public class AdapterLogoutList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Logout> mItems;

    public AdapterLogoutList(List<Logout> items) {
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. That lets onCreateViewHolder
        // map positions to layouts, but it also means a holder is only reused for the same
        // position.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item_logout, viewGroup, false);
            return new ViewHolderHeader(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item_logout_log_header, viewGroup, false);
            return new ViewHolderDetailsHeader(view);
        } else if (viewType == getItemCount() - 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item_logout_log_footer, viewGroup, false);
            return new ViewHolderDetailsFooter(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item_logout_log, viewGroup, false);
            return new ViewHolderDetails(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // A null entry leaves the holder as inflated, with nothing set.
        if (mItems.get(position) != null) {
            Logout logout = mItems.get(position);

            if (position == 0) {
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) viewHolder;
                ViewHolderHeader.getLogoutMessage(viewHolderHeader).setText(logout.logout_message);
                // The special message is shown only when present, and hidden otherwise.
                TextView specialMsg = ViewHolderHeader.getSpecialMsg(viewHolderHeader);
                if (logout.message != null) {
                    specialMsg.setText(logout.message);
                    specialMsg.setVisibility(View.VISIBLE);
                } else specialMsg.setVisibility(View.GONE);
            } else if (position > 1 && position < getItemCount() - 1) {
                ViewHolderDetails viewHolderDetails = (ViewHolderDetails) viewHolder;
                viewHolderDetails.activity.setText(logout.activity);
                ViewHolderDetails.getDateTime(viewHolderDetails).setText(logout.dateTime);
            }
        }
    }

    public void add(Logout item, int position) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * View holder for the logout message header
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView logout_message, specialMsg;


        private ViewHolderHeader(View itemView) {
            super(itemView);
            logout_message = itemView.findViewById(R.id.textViewLogoutDateTime);
            specialMsg = itemView.findViewById(R.id.textViewSpecialMsg);
        }

        public static TextView getLogoutMessage(ViewHolderHeader viewHolderHeader) {
            return viewHolderHeader.logout_message;
        }

        public static TextView getSpecialMsg(ViewHolderHeader viewHolderHeader) {
            return viewHolderHeader.specialMsg;
        }
    }

    public static class ViewHolderDetails extends RecyclerView.ViewHolder {
        public TextView activity, dateTime;


        private ViewHolderDetails(View itemView) {
            super(itemView);
            activity = itemView.findViewById(R.id.textViewActivity);
            dateTime = itemView.findViewById(R.id.textViewDateTime);
        }

        public static TextView getDateTime(ViewHolderDetails viewHolderDetails) {
            return viewHolderDetails.dateTime;
        }
    }

    /**
     * The header and footer holders bind no views; they only carry the log header and footer
     * layouts chosen in onCreateViewHolder.
     */
    public class ViewHolderDetailsHeader extends RecyclerView.ViewHolder {


        private ViewHolderDetailsHeader(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderDetailsFooter extends RecyclerView.ViewHolder {


        private ViewHolderDetailsFooter(View itemView) {
            super(itemView);
        }
    }
}
