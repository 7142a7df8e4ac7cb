/*
 * Loading screen with a progress bar and a message. setLoadingText stores the text and calls
 * updateMessageView, which may run before or after inflation. Before inflation messageView is null
 * and the exception is swallowed; onInflateView later applies the stored message through the same
 * method.
 */
package com.miui.euicc.ui.active;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.ui.BaseFragment;

import miuix.androidbasewidget.widget.ProgressBar;

public class ActiveLoadingFragment extends BaseFragment {

    private String message;
    private TextView messageView;
    private ProgressBar progressBar;

    @Override
    public View onInflateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_active_loading, null);
        messageView = rootView.findViewById(R.id.loading_message);
        progressBar = rootView.findViewById(R.id.loading);

        updateMessageView();

        return rootView;
    }

    private void requestAccessibilityFocus() {
        messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    private void requestFocusEvent() {
        messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    void setLoadingText(String newMessage) {
        message = newMessage;
        updateMessageView();
    }

    /**
     * With a message, the text is set and a focused event is posted 100 ms later. Without one, an
     * accessibility-focus event is posted instead, so the current text is announced.
     */
    void updateMessageView() {
        try {
            if (message != null) {
                messageView.setText(message);
                messageView.postDelayed(this::requestFocusEvent, 100);
            } else {
                messageView.postDelayed(this::requestAccessibilityFocus, 100);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * The message colour and the indeterminate tint both come from application resources. SRC_ATOP
     * paints the tint over the spinner's own drawing.
     */
    void applyTint() {
        messageView.setTextColor(LpaApplication.getInstance().getColor(R.color.text_loading_notes_color));
        ColorStateList tint = ColorStateList.valueOf(LpaApplication.getInstance().getColor(R.color.title_color));
        progressBar.setIndeterminateTintList(tint);
        progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
    }
}
