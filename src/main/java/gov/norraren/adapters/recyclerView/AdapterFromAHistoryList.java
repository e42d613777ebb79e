/*
 * Shows form submission history as cards, one per FormAHistory in mItems, which the adapter holds
 * and changes directly through add and remove. The click listener on each card is the adapter
 * itself, set once when the holder is created. Binding stores the row's FormAHistory as the card's
 * tag, so onClick reads the item currently shown and passes it to the
 * OnRecyclerViewItemClickListener, if one has been set.
 */
package gov.norraren.adapters.recyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.models.FormAHistory;
import gov.norraren.utils.Utils;

import java.util.List;

/**
 * Adapter class for recycler view
 */

public class AdapterFromAHistoryList extends RecyclerView.Adapter<AdapterFromAHistoryList.ViewHolder> implements View.OnClickListener {
    /**
     * Backing list kept by reference from the constructor, so add and remove also change the
     * caller's list.
     */
    public List<FormAHistory> mItems;
    public OnRecyclerViewItemClickListener mRecyclerViewItemClickListener;

    public AdapterFromAHistoryList(List<FormAHistory> items) {
        mItems = items;
    }

    public void setRecyclerViewItemClickListener(OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
        mRecyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item_history, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // One listener is shared by all cards. The item is looked up from the tag at click time,
        // so a recycled card reports the row it currently shows.
        viewHolder.cardView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        FormAHistory formAHistory = mItems.get(position);
        ViewHolder.getHMonth(viewHolder).setText(getContributionDate(formAHistory.hMonth, formAHistory.hYear));
        ViewHolder.getHDate(viewHolder).setText(formAHistory.hDate);
        ViewHolder.getHSubmitMethod(viewHolder).setText(formAHistory.hSubmitMethod);
        ViewHolder.getHFormAStatus(viewHolder).setText(formAHistory.hFormAStatus);
        ViewHolder.getHPaymentMethod(viewHolder).setText(formAHistory.hPaymentMethod);
        ViewHolder.getHPaymentStatus(viewHolder).setText(formAHistory.hPaymentStatus);
        ViewHolder.getHApprovalStatus(viewHolder).setText(formAHistory.hApprovalStatus);
        ViewHolder.getHFileName(viewHolder).setText(formAHistory.hFileName);
        // The tag has to be refreshed on every bind, because onClick casts it back to
        // FormAHistory.
        viewHolder.cardView.setTag(formAHistory);
    }

    /**
     * Inserts into the list and notifies only that position, so RecyclerView can animate the
     * single change. The position must lie between 0 and the list size, as List.add requires.
     */
    public void add(FormAHistory item, int position) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes from the list and notifies only that position. The position must refer to an
     * existing item.
     */
    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Builds the label followed directly by the long month name, a space and the year. No
     * separator is added after the label, so any spacing has to come from the string resource.
     */
    private String getContributionDate(int month, int year) {
        return App.context.getString(R.string.label_contribution_for) + Utils.getLongMonthName(month) + " " + year;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is registered are ignored.
        if (mRecyclerViewItemClickListener != null) {
            FormAHistory formAHistory = (FormAHistory) v.getTag();
            mRecyclerViewItemClickListener.onItemClick(v, formAHistory);
        }
    }

    /**
     * View holder for a history card
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView hMonth, hDate, hSubmitMethod, hFormAStatus, hPaymentMethod, hPaymentStatus, hApprovalStatus, hFileName;


        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);

            hMonth = itemView.findViewById(R.id.textViewHistoryMonth);
            hDate = itemView.findViewById(R.id.textViewHistoryDate);
            hSubmitMethod = itemView.findViewById(R.id.textViewHistorySubmitMethod);
            hFormAStatus = itemView.findViewById(R.id.textViewHistoryFormAStatus);
            hPaymentMethod = itemView.findViewById(R.id.textViewHistoryPaymentMethod);
            hPaymentStatus = itemView.findViewById(R.id.textViewHistoryPaymentStatus);
            hFileName = itemView.findViewById(R.id.textViewHistoryFileName);
            hApprovalStatus = itemView.findViewById(R.id.textViewHistoryApprovalStatus);
        }

        public static TextView getHMonth(ViewHolder viewHolder) {
            return viewHolder.hMonth;
        }

        public static TextView getHDate(ViewHolder viewHolder) {
            return viewHolder.hDate;
        }

        public static TextView getHSubmitMethod(ViewHolder viewHolder) {
            return viewHolder.hSubmitMethod;
        }

        public static TextView getHFormAStatus(ViewHolder viewHolder) {
            return viewHolder.hFormAStatus;
        }

        public static TextView getHPaymentMethod(ViewHolder viewHolder) {
            return viewHolder.hPaymentMethod;
        }

        public static TextView getHPaymentStatus(ViewHolder viewHolder) {
            return viewHolder.hPaymentStatus;
        }

        public static TextView getHApprovalStatus(ViewHolder viewHolder) {
            return viewHolder.hApprovalStatus;
        }

        public static TextView getHFileName(ViewHolder viewHolder) {
            return viewHolder.hFileName;
        }
    }

    /**
     * Callback that receives the clicked card and the FormAHistory bound to it.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, FormAHistory item);
    }
}
