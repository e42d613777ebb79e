/*
 * Shows a List of AuthorizationHistory records as cards in a RecyclerView, one card per element.
 * The adapter keeps the caller's list reference, so it displays whatever that list holds. add and
 * remove change the list and send the matching insert or remove notification, so only that row is
 * redrawn. onCreateViewHolder inflates the card layout, the ViewHolder looks up its seven
 * TextViews once, and onBindViewHolder fills them from the record at the position.
 */
package gov.norraren.adapters.recyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.models.AuthorizationHistory;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class AdapterAuthHistoryList extends RecyclerView.Adapter<AdapterAuthHistoryList.ViewHolder> {
	
	/**
	 * Shared with the caller: direct changes to this list are not seen by the RecyclerView until a
	 * notify call is made.
	 */
	public List<AuthorizationHistory> mItems;
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView logRole;
		public TextView logUserID;
		public TextView logDate;
		public TextView logTransFormA;
		public TextView logTransPayment;
		public TextView logFileName;
		public TextView logApprovalStatus;
		
		public ViewHolder(View view) {
			super(view);
			logRole = view.findViewById(R.id.textViewLogRole);
			logUserID = view.findViewById(R.id.textViewLogUserID);
			logDate = view.findViewById(R.id.textViewLogDate);
			logTransFormA = view.findViewById(R.id.textViewLogTransFormAStatus);
			logTransPayment = view.findViewById(R.id.textViewLogTransPaymentStatus);
			logFileName = view.findViewById(R.id.textViewLogFileName);
			logApprovalStatus = view.findViewById(R.id.textViewLogApprovalStatus);
		}
		
		/**
		 * These static accessors only return the holder's fields and are the path onBindViewHolder
		 * uses to reach them.
		 */
		public static TextView getLogRole(ViewHolder holder) {
			return holder.logRole;
		}
		
		public static TextView getLogUserID(ViewHolder holder) {
			return holder.logUserID;
		}
		
		public static TextView getLogDate(ViewHolder holder) {
			return holder.logDate;
		}
		
		public static TextView getLogTransFormA(ViewHolder holder) {
			return holder.logTransFormA;
		}
		
		public static TextView getLogTransPayment(ViewHolder holder) {
			return holder.logTransPayment;
		}
		
		public static TextView getLogFileName(ViewHolder holder) {
			return holder.logFileName;
		}
		
		public static TextView getLogApprovalStatus(ViewHolder holder) {
			return holder.logApprovalStatus;
		}
	}
	
	public AdapterAuthHistoryList(List<AuthorizationHistory> items) {
		mItems = items;
	}
	
	// Create new views (invoked by the layout manager)
	@NonNull
	@Override
	public AdapterAuthHistoryList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// create a new view
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_card_item_auth_history, parent, false);
		return new ViewHolder(view);
	}
	
	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
		// position comes from the RecyclerView and must lie within mItems, or get throws
		// IndexOutOfBoundsException.
		final AuthorizationHistory item = mItems.get(position);
		ViewHolder.getLogRole(viewHolder).setText(item.logRole);
		// logUserID must not be null; when it is empty the label line is cleared, otherwise it is
		// shown after the user ID label.
		if (item.logUserID.length() > 0)
			ViewHolder.getLogUserID(viewHolder).setText(String.format("%s%s", App.getResString(R.string.label_user_id_colan), item.logUserID));
		else ViewHolder.getLogUserID(viewHolder).setText("");
		ViewHolder.getLogDate(viewHolder).setText(item.logDate);
		ViewHolder.getLogTransFormA(viewHolder).setText(item.logTransFormA);
		ViewHolder.getLogTransPayment(viewHolder).setText(item.logTransPayment);
		ViewHolder.getLogFileName(viewHolder).setText(item.logFileName);
		ViewHolder.getLogApprovalStatus(viewHolder).setText(item.logApprovalStatus);
		
		// The record is tagged on the card so code holding only the view can get back its data.
		viewHolder.itemView.setTag(item);
	}
	
	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	/**
	 * position may be 0 through size; for a 3-element list, position 3 appends at the end.
	 */
	public void add(AuthorizationHistory item, int position) {
		mItems.add(position, item);
		notifyItemInserted(position);
	}
	
	/**
	 * The int argument picks List.remove(int index), so position must be 0 through size minus one.
	 */
	public void remove(int position) {
		mItems.remove(position);
		notifyItemRemoved(position);
	}
}
