/*
 * Binds the loading and retry widgets inside one item view, so a task can switch between a
 * spinner, a tappable retry prompt and a message. The constructor looks up each widget once by id.
 */
package gov.norraren.adapters.recyclerView.Holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.norraren.R;

public class SmartHolder {
    public View view;
    public LinearLayout mRetryWindow;
    public TextView mRetryIcon;
    public TextView mRetryTap;
    public TextView mRetryMessage;
    public ProgressBar mProgressBar;

    public SmartHolder(View view) {
        this.view = view;
        mRetryWindow = view.findViewById(R.id.retryWindow);
        mRetryIcon = view.findViewById(R.id.retryIcon);
        mRetryTap = view.findViewById(R.id.retryTap);
        mRetryMessage = view.findViewById(R.id.retryMessage);
        mProgressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Hides the spinner, icon, tap hint and message but leaves mRetryWindow and any click listener
     * on it in place; every state change in SmartRecycler starts here.
     */
    public void remove() {
        mProgressBar.setVisibility(View.GONE);
        mRetryIcon.setVisibility(View.GONE);
        mRetryTap.setVisibility(View.GONE);
        mRetryMessage.setVisibility(View.GONE);
    }
}
