/*
 * Shows a two-button alert whose confirm button stays disabled during a countdown, labelled with
 * the seconds left, and is then enabled. show starts the countdown through flushText, which
 * re-posts itself on a one-second handler tick while the dialog is showing. dismiss cancels
 * pending ticks and resets the count, so the next show starts over. The remaining count tmpCount
 * is shared with an accessibility delegate that replaces the bracketed label with a plural spoken
 * phrase. Both buttons call the supplied callback and then dismiss.
 */
package com.miui.euicc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;

import ui.DialogFactory;

import miuix.appcompat.app.AlertDialog;

public class AlertTimerDialog extends AlertDialog {
    /**
     * Posts the countdown ticks; dismiss clears all of its callbacks and messages.
     */
    Handler mHandler = new Handler();
    int countMax=5;
    /**
     * Seconds remaining, starting at countMax.
     */
    int tmpCount=countMax;
    Button viewCancel;
    Button viewConfirm;

    String textConfirm;

    public AlertTimerDialog(Context context, View cv, String textConfirm, String textCancel, int countDownTalkBackResId, DialogFactory.DialogCallback dialogClick) {
        super(context);
       initView(context,cv,textConfirm,textCancel,countDownTalkBackResId,dialogClick);
    }

    @Override
    public void dismiss() {
        // Cancels any pending tick so it cannot decrement the count after the reset below.
        mHandler.removeCallbacksAndMessages(null);
        tmpCount = countMax;
        super.dismiss();
    }

    void flushText() {
        // Once the count reaches 0 no further tick is scheduled, which ends the chain. For
        // example, show at 5 labels the button "(5)"; ticks after 1 s through 5 s bring it to 0,
        // when the plain label returns and the button is enabled.
        if (tmpCount!=0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tmpCount--;
                    // A tick that fires after the dialog is hidden still decrements the count but
                    // stops rescheduling.
                    if (isShowing()) {
                        flushText();
                    }
                }
            }, 1000);
        }
        if(tmpCount > 0){
            viewConfirm.setText(textConfirm+" ("+tmpCount+")");
            viewConfirm.setTextColor(LpaApplication.getInstance().getResources().getColor(R.color.white_60_transparent));
            viewConfirm.setEnabled(false);
        } else {
            viewConfirm.setTextColor(LpaApplication.getInstance().getResources().getColor(R.color.micolor_blue));
            viewConfirm.setText(textConfirm);
            viewConfirm.setEnabled(true);
            // If accessibility focus is on the button, a hover-enter event is sent after 100 ms so
            // accessibility services pick up the re-enabled button.
            if(viewConfirm.isAccessibilityFocused()) {
                viewConfirm.postDelayed(() -> viewConfirm.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER), 100);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        flushText();
    }

    void initView(Context context, View cv, String textConfirm, String textCancel, int countDownTalkBackResId, DialogFactory.DialogCallback dialogClick) {
        View content = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_timerdialog, null);
        FrameLayout frm=(FrameLayout)content.findViewById(R.id.layout_content);
        // cv is placed in the layout_content frame; addView throws if cv already has a parent.
        frm.addView(cv);
        setView(content);
        viewCancel = content.findViewById(R.id.viewcancel_timer);
        viewConfirm = content.findViewById(R.id.viewconfirm_timer);
        //  设置背景
        Drawable drawable=context.getDrawable(R.drawable.alert_timer_confirm);
        viewConfirm.setBackground(drawable);
        //  取消
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogClick.onCancel2();
                dismiss();
            }
        });
        //  确认
        viewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm passes null to the callback; it can only be clicked after the countdown,
                // since the button stays disabled until then.
                dialogClick.onConfirm(null);
                dismiss();
            }
        });

        viewConfirm.setText(textConfirm);
        viewCancel.setText(textCancel);
        // Kept so flushText can rebuild the label with and without the count suffix.
        this.textConfirm = textConfirm;
        // talkback
        viewConfirm.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Text containing both parentheses is treated as the countdown label and replaced
                // by the plural resource formatted with tmpCount. For example, a count of 3
                // selects the plural form for 3 and inserts 3.
                if(info.getText() != null && info.getText().toString().contains("(") && info.getText().toString().contains(")")) {
                    Resources resources = LpaApplication.getInstance().getResources();
                    info.setText(resources.getQuantityString(countDownTalkBackResId, tmpCount, tmpCount));
                }
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
                if(event.getText().toString().contains("(") && event.getText().toString().contains(")")) {
                    // Clearing first makes the event carry only the spoken countdown phrase
                    // instead of the raw label.
                    event.getText().clear();
                    String text = LpaApplication.getInstance().getResources().getQuantityString(countDownTalkBackResId, tmpCount, tmpCount);
                    event.getText().add(text);
                }
            }
        });
    }
}
