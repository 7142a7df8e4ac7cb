/*
 * Shows a network error page whose retry button calls the stored RetryListener, but only when a
 * listener was given and the network is reachable again. The title is announced to accessibility
 * services 100 ms after the view is built.
 */
package com.miui.euicc.ui.active;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.ui.BaseFragment;
import com.miui.euicc.util.NetworkUtil;
import com.miui.euicc.util.TouchAnimUtil;

import listener.RetryListener;

public class NetworkErrorFragment extends BaseFragment {
    TextView titleView;
    TextView retryView;
    ImageView iconView;
    RetryListener retryListener;
    View rootView;

    /**
     * The no-argument constructor leaves retryListener null, so retry taps do nothing.
     */
    public NetworkErrorFragment() {
    }

    NetworkErrorFragment(RetryListener listener) {
        retryListener = listener;
    }

    private void announceTitle() {
        titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    /**
     * Sets the title color through the application context and swaps the retry background and
     * icon. All three views are assigned in onInflateView, so this needs that method to have run.
     */
    void applyTheme() {
        titleView.setTextColor(LpaApplication.getInstance().getColor(2131099690));
        retryView.setBackgroundResource(2131231799);
        iconView.setImageResource(2131230862);
    }

    @Override
    public View onInflateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
        // Inflated without a parent, so the root gets no layout params from a container.
        rootView = layoutInflater.inflate(2131558461, null);
        titleView = (TextView) rootView.findViewById(R.id.title);
        retryView = (TextView) rootView.findViewById(R.id.retry);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        TouchAnimUtil.applyTouchAnimation(retryView);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when there is no listener or while NetworkUtil reports no
                // network.
                if (retryListener != null && NetworkUtil.isNetworkAvailable(getActivity())) {
                    retryListener.onRetryRequested();
                }
            }
        });
        scheduleAnnounce();
        return rootView;
    }

    /**
     * Does nothing before onInflateView has set titleView; otherwise it defers the announcement by
     * 100 ms instead of sending it during inflation.
     */
    public void scheduleAnnounce() {
        if (titleView != null) {
            titleView.postDelayed(this::announceTitle, 100);
        }
    }
}
