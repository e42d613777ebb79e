/*
 * Lists posted contribution records as cards of one fixed layout. Each card shows a colored short
 * month name, a contribution month/year label, the posted date, the total payment and the record
 * count. onCreateViewHolder routes every card's CardView click to the adapter. onBindViewHolder
 * tags the card with its Posted record, so onClick can pass that record to the registered
 * listener. The click is wired on every holder, so the listener can be set before or after holders
 * exist.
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
import gov.norraren.models.Posted;
import gov.norraren.utils.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Recycler view PostedList View Adapter
 */

public class AdapterPostedList extends RecyclerView.Adapter<AdapterPostedList.ViewHolder> implements View.OnClickListener {
    /**
     * Used by reference; add and remove change the caller's list and notify the matching position.
     */
    public List<Posted> mItems;
    public OnRecyclerViewItemClickListener mRecyclerViewItemClickListener;

    public AdapterPostedList(List<Posted> items) {
        mItems = items;
    }

    /**
     * The month is zero-based and shown one higher, padded to two digits: month 2 gives the label,
     * then 03/, then the year.
     */
    private String getContributionMonthYear(int contributionMonth, int contributionYear){
        return App.context.getString(R.string.label_contribution_for) + String.format(Locale.getDefault(), "%02d/", contributionMonth+1) + contributionYear;
    }

    public void add(Posted item, int position) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Posted posted = mItems.get(position);
        // Text and background color both derive from the same month value, so the badge and its
        // color stay in step.
        ViewHolder.getPostedCalMonth(holder).setText(Utils.getCalenderShortName(posted.contributionMonth));
        ViewHolder.getPostedCalMonth(holder).setBackgroundColor(Utils.getMonthColor(posted.contributionMonth));

        ViewHolder.getPostedMonth(holder).setText(getContributionMonthYear(posted.contributionMonth, posted.contributionYear));

        ViewHolder.getPostedDate(holder).setText(posted.postedDate);
        ViewHolder.getPostedAmount(holder).setText(Utils.currencyFormat(posted.totalPayment));
        // The count is turned into text first, because setText with an int would be taken as a
        // resource id.
        String temp = "" + posted.noOfRecord;
        ViewHolder.getPostedRecord(holder).setText(temp);

        // The tag is the data record rather than the holder, so onClick passes it straight to the
        // listener.
        holder.cardView.setTag(posted);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (mRecyclerViewItemClickListener != null)
            mRecyclerViewItemClickListener.onItemClick(v, (Posted) v.getTag());
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_card_item_posted, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.cardView.setOnClickListener(this);
        return viewHolder;
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    public void setRecyclerViewItemClickListener(OnRecyclerViewItemClickListener mRecyclerViewItemClickListener) {
        this.mRecyclerViewItemClickListener = mRecyclerViewItemClickListener;
    }

    /**
     * Looks up the card's views once per holder; the static getters return them to
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView postedCalMonth;
        public TextView postedMonth;
        public TextView postedDate;
        public TextView postedAmount;
        public TextView postedRecord;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            postedCalMonth = itemView.findViewById(R.id.textViewPostedCalMonth);
            postedMonth = itemView.findViewById(R.id.textViewPostedMonth);
            postedDate = itemView.findViewById(R.id.textViewPostedDate);
            postedAmount = itemView.findViewById(R.id.textViewPostedAmount);
            postedRecord = itemView.findViewById(R.id.textViewPostedRecord);
        }

        public static TextView getPostedCalMonth(ViewHolder viewHolder){
            return viewHolder.postedCalMonth;
        }

        public static TextView getPostedMonth(ViewHolder viewHolder){
            return viewHolder.postedMonth;
        }

        public static TextView getPostedDate(ViewHolder viewHolder){
            return viewHolder.postedDate;
        }

        public static TextView getPostedAmount(ViewHolder viewHolder){
            return viewHolder.postedAmount;
        }

        public static TextView getPostedRecord(ViewHolder viewHolder){
            return viewHolder.postedRecord;
        }
    }

    /**
     * Receives the tapped card and the Posted record bound to it.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Posted data);
    }
}
