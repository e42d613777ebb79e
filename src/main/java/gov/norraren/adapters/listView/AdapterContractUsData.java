/*
 * Binds an array of ContactUs items into list rows built from the layout id given to the
 * constructor, which must contain the three TextView ids looked up in getView. Each row keeps its
 * ViewHolder in its default tag and the bound item in a tag keyed by R.id.textViewContactUsTitle.
 * Rows whose item has link set send taps to this adapter's onClick, which passes the row and its
 * item to the registered OnItemClickListener. Other rows get no click listener and a fixed
 * background drawable.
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
import androidx.core.content.ContextCompat;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.models.ContactUs;

@SuppressWarnings("UnusedDeclaration")
public class AdapterContractUsData extends ArrayAdapter<ContactUs> implements View.OnClickListener {
	public OnItemClickListener onItemClickListener;
	public LayoutInflater inflater;
	public int layoutId;
	
	public interface OnItemClickListener {
		void onClick(final View sender, final ContactUs contact);
	}
	
	public AdapterContractUsData(final Context context, final int layoutId, final ContactUs[] objects) {
		// getView below inflates layoutId itself, so the resource id passed to the base class is
		// not used by it.
		super(context, 0, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public @NonNull View getView(final int position, View itemView, final @NonNull ViewGroup parent) {
		final ViewHolder holder;
		
		// A null itemView means there is no recycled row, so the holder is built once and kept in
		// the default tag; reused rows skip the findViewById lookups.
		if (itemView == null) {
			itemView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.titleView = itemView.findViewById(R.id.textViewContactUsTitle);
			holder.descView = itemView.findViewById(R.id.textViewContactUsDesc);
			holder.iconView = itemView.findViewById(R.id.textViewContactUsIcon);
			itemView.setTag(holder);
		}
		else holder = (ViewHolder) itemView.getTag();
		
		final ContactUs contactUs = getItem(position);
		
		if (contactUs != null) {
			holder.titleView.setText(contactUs.title);
			
			// A negative subInfo means the item has no description, and GONE removes the line from
			// the layout. Otherwise VISIBLE is set again, because a recycled row may have been
			// hidden by an earlier item.
			if (contactUs.subInfo < 0) holder.descView.setVisibility(View.GONE);
			else {
				holder.descView.setVisibility(View.VISIBLE);
				// subInfo is numeric here, so setText treats it as a string resource id rather
				// than literal text.
				holder.descView.setText(contactUs.subInfo);
			}
			
			holder.iconView.setText(contactUs.imageId);
			// The icon is a text glyph, so it only renders as an icon in the App.font_icomoon
			// typeface.
			holder.iconView.setTypeface(App.font_icomoon);
			// colorId is resolved as a color resource of the adapter's context.
			holder.iconView.setTextColor(getContext().getResources().getColor(contactUs.colorId));
			
			if (contactUs.link) {
				itemView.setOnClickListener(this);
			}
			else {
				// The listener is cleared explicitly because a recycled row may still carry this
				// adapter as listener from a linked item.
				itemView.setOnClickListener(null);
				// Below Lollipop the deprecated setBackgroundDrawable is called; from Lollipop on,
				// setBackground is called.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					//noinspection deprecation
					itemView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_background_unchange));
				}
				else {
					itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_background_unchange));
				}
			}
			// The item is stored on the row, beside the holder, so onClick can read it back from the
			// sender.
			itemView.setTag(R.id.textViewContactUsTitle, contactUs);
		}
		
		return itemView;
	}
	
	@Override
	public void onClick(final View sender) {
		// Taps are ignored until a listener is set; the item is read back from the keyed tag set
		// in getView.
		if (onItemClickListener != null) onItemClickListener.onClick(sender, (ContactUs) sender.getTag(R.id.textViewContactUsTitle));
	}
	
	public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public static class ViewHolder {
		public TextView titleView;
		public TextView descView;
		public TextView iconView;
	}
}
