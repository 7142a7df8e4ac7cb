/*
 * Shows a loading panel until content is marked ready, then hides it and reveals the content
 * panel, and can swap in a different icon. markContentReady only sets a flag that onInflateView
 * reads, so a caller whose view already exists must call showContent itself. showContent uses
 * views bound in onInflateView and so needs inflation to have happened first.
 */
package com.miui.euicc.ui.main.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.ui.BaseFragment;

public class MainLoadingV2Fragment extends BaseFragment {
    boolean contentReady = false;
    LinearLayout contentView;
    RelativeLayout loadingView;
    View rootView;
    private ImageView iconView;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558460, null);
        loadingView = rootView.findViewById(2131362169);
        contentView = rootView.findViewById(2131362067);
        iconView = rootView.findViewById(2131362151);
        // A flag set before inflation makes the new layout open directly on the content panel.
        if (contentReady) {
            showContent();
        }
        return rootView;
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void markContentReady() {
        this.contentReady = true;
    }

    /**
     * Does nothing before inflation, since iconView is still null then; the new height is written
     * into the icon's existing layout params.
     */
    public void updateIcon() {
        if (iconView != null) {
            iconView.setImageResource(2131230864);
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            if (params != null) {
                params.height = LpaApplication.getApplication().getResources().getDimensionPixelSize(2131166129);
            }
        }
    }
}
