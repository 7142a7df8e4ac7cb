/*
 * Builds a single-field text input dialog from the dialog_input layout, with an optional error
 * line, description line and custom title, and reports the result through a
 * DialogFactory.DialogCallback. The constructors store the listener flag and then run initView,
 * which wires everything together. When the dialog appears, a delayed task focuses the field,
 * raises the soft keyboard and later sends an accessibility hover event to the error text or the
 * title. Confirm hands the trimmed text to onConfirm, cancel calls onCancel2, and both then
 * dismiss.
 */
package com.miui.euicc.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.miui.euicc.R;

import ui.DialogFactory;
import ui.UiUtil;

import java.util.Locale;

import miuix.androidbasewidget.widget.EditText;
import miuix.appcompat.app.AlertDialog;

public class StateEditDialog extends AlertDialog {
    EditText mEditText;
    Button viewCancel;
    Button viewConfirm;
    TextWatcher mTextWatcher;
    /**
     * Read at the end of initView to decide whether confirm is gated on non-empty input, so it
     * must be set before initView runs.
     */
    boolean mAddListener;

    public StateEditDialog(Context context, int tilteId, String errorMsg,
                           int btn_confirm, int btn_cancel, String hint, boolean mAddListener,
                           DialogFactory.DialogCallback dialogClick) {
        // Delegates with a null description, so the description line stays hidden.
        this(context, tilteId,errorMsg, btn_confirm, btn_cancel, hint, null, mAddListener, dialogClick);
    }

    public StateEditDialog(Context context, int titleId, String errorMsg,
                           int btnconfirm, int btnCancel, String hint, String description,
                           boolean addListener, DialogFactory.DialogCallback dialogClick) {
        super(context);
        // Assigned before initView because initView ends by checking this flag to attach the text
        // watcher.
        mAddListener = addListener;
        initView(titleId, errorMsg, btnconfirm, btnCancel, hint, description, dialogClick);
    }

    /**
     * Starts confirm disabled and re-evaluates it after every edit: empty text disables it,
     * anything else enables it. Needs mEditText and viewConfirm to be assigned, so it can only run
     * after initView has looked them up.
     */
    void addTextWatcher() {
        viewConfirm.setEnabled(false);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    viewConfirm.setEnabled(false);
                } else {
                    viewConfirm.setEnabled(true);
                }
            }
        };
        mEditText.addTextChangedListener(mTextWatcher);
    }

    void initView(int titleId, final String errorMsg,
                  int btnconfirm, int btnCancel, String hint, String description,
                  DialogFactory.DialogCallback dialogClick) {

        View view2 = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_input, null);
        mEditText = view2.findViewById(R.id.edit);
        mEditText.setHint(hint);
        final TextView errorText = view2.findViewById(R.id.errorMsg);
        // The error and description lines are made visible only when their text is non-empty;
        // otherwise they keep the visibility the layout gives them.
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMsg);
        }

        TextView descriptionText = view2.findViewById(R.id.input_description);
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }

        setView(view2);
        // Delay before the accessibility announcement: 850 ms by default, or 1000 ms when the
        // default locale language starts with zh.
        int time = 850;
        String lan = Locale.getDefault().getLanguage();
        if (lan != null && !TextUtils.isEmpty(lan)) {
            if(lan.startsWith("zh")) {
                time = 1000;
            }
        }
        // Created here rather than at setCustomTitle so that the show listener below can capture
        // it for the delayed announcement.
        final TextView title = DialogFactory.createTitleViewFromResId(getContext(), titleId);
        final int titleViewDelayTime = time;
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    //延时弹出键盘
                    Runnable mRunnable = new Runnable() {
                        public void run() {
                            try {
                                mEditText.requestFocus();
                                InputMethodManager mInputMethodService = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                mInputMethodService.showSoftInput(mEditText, 0);
                                // Announces the error text when there is one, otherwise the title,
                                // by sending a hover-enter event that accessibility services read
                                // out.
                                if(!TextUtils.isEmpty(errorMsg)) {
                                    errorText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                                        }
                                    }, titleViewDelayTime);
                                } else {
                                    title.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                                        }
                                    }, titleViewDelayTime);
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    };
                    // Focus and keyboard are requested 200 ms after the dialog shows, and the
                    // announcement waits a further 850 or 1000 ms, so with the default delay the
                    // error or title is announced about 1050 ms after show.
                    mEditText.postDelayed(mRunnable, 200);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
        setCustomTitle(title);

        viewCancel = view2.findViewById(R.id.btn_cancel);
        viewConfirm = view2.findViewById(R.id.btn_confirm);
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClick.onCancel2();
                StateEditDialog.this.dismiss();
            }
        });
        viewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the field text with leading and trailing whitespace
                // removed.
                dialogClick.onConfirm(mEditText.getText().toString().trim());
                StateEditDialog.this.dismiss();
            }
        });
        viewConfirm.setText(btnconfirm);
        viewCancel.setText(btnCancel);
        // Detaches the watcher on dismissal; mTextWatcher is non-null only when addTextWatcher has
        // run.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mTextWatcher != null) {
                    mEditText.removeTextChangedListener(mTextWatcher);
                }
            }
        });
        if(mAddListener) {
            addTextWatcher();
        }
    }

    @Override
    public void show() {
        // The panel is looked up after super.show() so that the dialog content exists. In dark
        // mode its background is replaced, and a missing panel is skipped.
        super.show();
        if(UiUtil.isDarkMode(getContext())) {
            View dialog = findViewById(miuix.flexible.R.id.parentPanel);
            if (dialog != null) {
                dialog.setBackgroundColor(
                        getContext().getResources().getColor(R.color.dark_mode_custom_dialog_background_color));
            }
        }
    }
}
