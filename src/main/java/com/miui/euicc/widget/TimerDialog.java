/*
 * Confirmation dialog whose confirm button stays locked behind a five-second countdown. show calls
 * flushText, which labels the button with the remaining seconds and reschedules itself on mHandler
 * once per second. Each tick decrements tmpCount until it reaches zero and the button is enabled.
 * dismiss cancels pending ticks and resets the counter, so every showing restarts from five. An
 * accessibility delegate replaces the bracketed countdown label with a plural resource string when
 * the label is read aloud.
 */
package com.miui.euicc.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;

import ui.DialogFactory;

import miuix.appcompat.app.AlertDialog;

public class TimerDialog extends AlertDialog {
    String textConfirm;
    Button viewCancel;
    Button viewConfirm;
    int countMax = 5;
    /**
     * Remaining seconds. It starts at countMax and is shared by the tick runnable, the label
     * update and the accessibility delegate.
     */
    int tmpCount = countMax;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the dialog.
     */
    Handler mHandler = new Handler();

    public TimerDialog(Context context, String title, String description,
                       String btnconfirm, String btnCancel,
                       int progressAccessibility,
                       DialogFactory.DialogCallback dialogClick) {
        super(context);
        initView(context, title, description, btnconfirm, btnCancel, progressAccessibility, dialogClick);
    }

    @Override
    public void dismiss() {
        // Removing every pending callback stops the countdown chain, and resetting tmpCount makes
        // a later show start again at countMax.
        mHandler.removeCallbacksAndMessages(null);
        tmpCount = countMax;
        super.dismiss();
    }

    void flushText() {
        // Schedules the next tick only while time remains; the tick decrements and reschedules
        // only if the dialog is still showing. Traced from show: the label reads (5), then 4, 3, 2
        // and 1 at one-second steps, and at 0 no further tick is posted.
        if (tmpCount != 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tmpCount--;
                    if (isShowing()) {
                        flushText();
                    }
                }
            }, 1000);
        }
        if (tmpCount > 0) {
            viewConfirm.setText(textConfirm + " (" + tmpCount + ")");
            viewConfirm.setTextColor(LpaApplication.getInstance().getResources().getColor(R.color.dialog_disable_confirm));
            viewConfirm.setEnabled(false);
        } else {
            viewConfirm.setTextColor(LpaApplication.getInstance().getResources().getColor(R.color.dialog_enable_confirm));
            viewConfirm.setText(textConfirm);
            viewConfirm.setEnabled(true);
            // When screen-reader focus is already on the button, a hover event is sent 100 ms
            // later so the now-enabled label is announced.
            if (viewConfirm.isAccessibilityFocused()) {
                viewConfirm.postDelayed(() -> viewConfirm.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER), 100);
            }
        }
    }

    void initView(Context mContext, String title, String description,
                  String btnconfirm, String btnCancel,
                  final int progressAccessibility,
                  DialogFactory.DialogCallback dialogClick) {
        View msgView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_button, null);
        setView(msgView);
        viewCancel = msgView.findViewById(R.id.btn_cancel);
        viewConfirm = msgView.findViewById(R.id.btn_confirm);
        viewConfirm.setBackground(mContext.getDrawable(R.drawable.dialog_button_background));
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClick.onCancel2();
                TimerDialog.this.dismiss();
            }
        });
        viewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog collects no input, so the confirm callback gets null.
                dialogClick.onConfirm(null);
                TimerDialog.this.dismiss();
            }
        });
        setCustomTitle(DialogFactory.createTitleView(getContext(), title));
        setMessage(description);
        viewConfirm.setText(btnconfirm);
        viewCancel.setText(btnCancel);
        textConfirm = btnconfirm;
        viewConfirm.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Brackets in the text mark the countdown label. It is replaced by the quantity
                // string for tmpCount, so a count of 3 selects the plural form for 3 and is spoken
                // as a phrase.
                if (info.getText() != null && info.getText().toString().contains("(") && info.getText().toString().contains(")")) {
                    info.setText(LpaApplication.getInstance().getResources().getQuantityString(progressAccessibility, tmpCount, tmpCount));
                }
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
                // Applies the same substitution to events: the bracketed label is cleared from the
                // event text and the plural string for tmpCount is added in its place.
                if (event.getText().toString().contains("(") && event.getText().toString().contains(")")) {
                    event.getText().clear();
                    String txt = LpaApplication.getInstance().getResources().getQuantityString(progressAccessibility, tmpCount, tmpCount);
                    event.getText().add(txt);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        flushText();
    }
}
