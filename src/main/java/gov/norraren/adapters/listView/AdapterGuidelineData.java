/*
 * Binds TitleDesc items into list rows of the layout given at construction, which must contain
 * textViewTitle and textViewDesc. Each row keeps its ViewHolder in its default tag and the bound
 * item in a tag keyed by R.id.textViewTitle. Every bound row is clickable, and taps go to onClick.
 * onClick hands the row and its item to the listener set through setOnItemClickListener, or does
 * nothing if none is set.
 */
package gov.norraren.adapters.listView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import gov.norraren.R;
import gov.norraren.models.TitleDesc;

@SuppressWarnings("UnusedDeclaration")
public class AdapterGuidelineData extends ArrayAdapter<TitleDesc> implements View.OnClickListener {
	public OnItemClickListener onItemClickListener;
	public LayoutInflater inflater;
	public int layoutId;
	
	public interface OnItemClickListener {
		void onClick(final View sender, TitleDesc titleDesc);
	}
	
	public AdapterGuidelineData(final Context context, final int layoutId, final TitleDesc[] objects) {
		super(context, 0, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public @NonNull View getView(final int position, View itemView, final @NonNull ViewGroup parent) {
		final ViewHolder holder;
		
		// With no recycled row, the holder is created once and stored in the default tag, so
		// reused rows skip the view lookups.
		if (itemView == null) {
			itemView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.titleView = itemView.findViewById(R.id.textViewTitle);
			holder.descView = itemView.findViewById(R.id.textViewDesc);
			itemView.setTag(holder);
		}
		else holder = (ViewHolder) itemView.getTag();
		
		final TitleDesc titleDesc = getItem(position);
		
		// A null item leaves a recycled row's earlier text, listener and tag as they were.
		if (titleDesc != null) {
			holder.titleView.setText(titleDesc.title);
			holder.descView.setText(titleDesc.desc);
			
			itemView.setOnClickListener(this);
			// The item is stored on the row, beside the holder, so onClick can read it back from the
			// sender.
			itemView.setTag(R.id.textViewTitle, titleDesc);
		}
		
		return itemView;
	}
	
	@Override
	public void onClick(final View sender) {
		if (onItemClickListener != null) onItemClickListener.onClick(sender, (TitleDesc) sender.getTag(R.id.textViewTitle));
	}
	
	public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public static class ViewHolder {
		public TextView titleView;
		public TextView descView;
	}
}
