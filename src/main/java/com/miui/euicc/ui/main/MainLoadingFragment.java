/*
 * Switches the screen from a loading panel to a content panel. The panels exist only after
 * onInflateView, so a caller that is early uses markPendingShow, and the switch happens when the
 * view is inflated. showContent itself needs the view already built.
 */
package com.miui.euicc.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.ui.BaseFragment;

public class MainLoadingFragment extends BaseFragment {
    View rootView;

    RelativeLayout loadingLayout;
    LinearLayout contentLayout;
    private ImageView imageView;

    boolean pendingShowContent = false;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558459, null);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        contentLayout = rootView.findViewById(R.id.content_layout);
		imageView = rootView.findViewById(R.id.sim_card_icon);
		
        // Applies a show request that arrived before the view existed.
        if (pendingShowContent) {
            showContent();
        }
        return rootView;
    }

    public void showContent() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void markPendingShow() {
        pendingShowContent = true;
    }
	
	public void applyIconSize() {
        // Does nothing before onInflateView, while imageView is still null.
        if (imageView != null) {
            imageView.setImageResource(2131230863);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                // Only the height changes; the width keeps the layout's value.
                params.height = LpaApplication.getApplication().getResources().getDimensionPixelSize(2131166129);
            }
        }
    }
}
