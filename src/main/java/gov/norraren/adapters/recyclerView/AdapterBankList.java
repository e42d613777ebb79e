/*
 * Lists the banks in the static BankList.bankList for an FPX payment choice and returns the tapped
 * bank to the calling screen. Each row shows the bank name, with an offline label appended when
 * bankStatus is false, and shows an arrow only for the bank whose code equals
 * FPXPaymentFragment.tempBankCode. A tap sets RESULT_OK with BankName, BankCode and BankStatus
 * extras on the activity passed to the constructor and finishes it. Row count and contents are
 * read from the static list on every call.
 */
package gov.norraren.adapters.recyclerView;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.views.formA.createNew.BankList;
import gov.norraren.views.formA.createNew.FPXPaymentFragment;

public class AdapterBankList extends RecyclerView.Adapter<AdapterBankList.ViewHolder> {
	public static final String TAG = "AdapterFPXPayment";
	public Activity activity;
	
	public AdapterBankList(Activity activity) {
		this.activity = activity;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
		}
	}
	
	public static class BankViewHolder extends ViewHolder {
		public TextView tv_title;
		public AppCompatImageView img_arrow;
		public LinearLayout ll_item;
		
		private BankViewHolder(View view) {
			super(view);
			view.setTag(this);
			tv_title = view.findViewById(R.id.tv_title);
			img_arrow = view.findViewById(R.id.img_arrow);
			ll_item = view.findViewById(R.id.ll_item);
		}
		
		public static TextView getTvTitle(BankViewHolder holder) {
			return holder.tv_title;
		}
		
		public static AppCompatImageView getImgArrow(BankViewHolder holder) {
			return holder.img_arrow;
		}
		
		public static LinearLayout getLlItem(BankViewHolder holder) {
			return holder.ll_item;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// There is one view type, so every row is a BankViewHolder and the cast in
		// onBindViewHolder holds.
		return 0;
	}
	
	@Override
	public int getItemCount() {
		return BankList.bankList.size();
	}
	
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_bank_type, viewGroup, false);
		return new BankViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
		// pos is captured by the click listener below, so a tap reads the bank at the index
		// current when the row was bound.
		final int pos = viewHolder.getAdapterPosition();
			BankViewHolder holder = (BankViewHolder) viewHolder;
			// For an offline bank named "Bank X", the title becomes "Bank X (" plus the offline
			// string plus ")".
			if (BankList.bankList.get(pos).bankStatus)
				BankViewHolder.getTvTitle(holder).setText(BankList.bankList.get(pos).bankName);
			else
				BankViewHolder.getTvTitle(holder).setText(BankList.bankList.get(pos).bankName + " (" + activity.getResources().getString(R.string.bank_offline) + ")");
			// An empty tempBankCode means no bank is chosen yet, so no row shows the arrow;
			// tempBankCode must not be null.
			if (!FPXPaymentFragment.tempBankCode.isEmpty() && FPXPaymentFragment.tempBankCode.equals(BankList.bankList.get(pos).bankCode)) {
				BankViewHolder.getImgArrow(holder).setVisibility(View.VISIBLE);
			} else {
				BankViewHolder.getImgArrow(holder).setVisibility(View.GONE);
			}
			BankViewHolder.getLlItem(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("BankName", BankList.bankList.get(pos).bankName);
					intent.putExtra("BankCode", BankList.bankList.get(pos).bankCode);
					intent.putExtra("BankStatus", BankList.bankList.get(pos).bankStatus);
					// The extras are read from the list at tap time, then the activity returns
					// them to whoever started it for a result.
					AdapterBankList.getActivity(AdapterBankList.this).setResult(Activity.RESULT_OK, intent);
					AdapterBankList.getActivity(AdapterBankList.this).finish();
				}
			});
	}
	
	/**
	 * Static accessor the anonymous listener uses to reach the activity held by this adapter.
	 */
	public static Activity getActivity(AdapterBankList adapter) {
		return adapter.activity;
	}
}
