/*
 * Static factories for the app's dialogs. Each one sets texts from string resources and arguments,
 * then routes button clicks to a DialogCallback or SelectionCallback. Most dialogs get a custom
 * title from createMessageView, and several refuse outside touches and consume key code 4. Input
 * dialogs move focus, open the soft keyboard and fire an accessibility event from the title after
 * locale-dependent delays. In dark mode, show listeners recolor the panel or the buttons.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.util.StringSpanUtil;
import com.miui.euicc.widget.AlertTimerDialog;
import com.miui.euicc.widget.TimerDialog;

import java.util.Locale;

import miuix.androidbasewidget.widget.EditText;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.flexible.R;

import resources.DrawableResources;

public abstract class DialogFactory {
   /**
    * Third-button handler for createConfirmDialog: it dismisses first, so onCancel runs after the
    * dialog is gone.
    */
   private static void dismissAndCancel(AlertDialog dialog, SelectionCallback callback, View view) {
      dialog.dismiss();
      callback.onCancel();
   }

   /**
    * Button -1 starts disabled because the field starts empty; only the text watcher in
    * createInputDialog turns it back on. getButton may return null, hence the check.
    */
   private static void onInputDialogShow(final AlertDialog dialog, final EditText editText, final TextView eidTextView, DialogInterface dialogInterface) {
      TextView button = dialog.getButton(-1);
      if (button != null) {
         button.setEnabled(false);
      }
      requestFocusDelayed(editText, eidTextView);
   }

   /**
    * Only schedules focus and the announcement; the confirm button is left as it is.
    */
   private static void onInputWithMessageDialogShow(EditText editText, TextView titleView, DialogInterface dialogInterface) {
   	requestFocusDelayed(editText, titleView);
   }

   /**
    * Used by createTitledDialog in dark mode. It changes nothing unless both buttons -1 and -2
    * exist; then each gets its own background and button -2 gets a new text colour.
    */
   private static void styleButtonsForDarkMode(Context context, DialogInterface dialogInterface) {
      AlertDialog alertDialog = (AlertDialog) dialogInterface;
      TextView eidTextView = alertDialog.getButton(-1);
      TextView skipTextView = alertDialog.getButton(-2);
      if (eidTextView != null && skipTextView != null) {
         skipTextView.setBackgroundResource(2131231791);
         eidTextView.setBackgroundResource(2131231789);
         skipTextView.setTextColor(context.getColor(2131099675));
      }
   }

   /**
    * findViewById returns null if the dialog has no parentPanel, and the colour is then skipped.
    */
   private static void applyDarkPanelBackground(Context context, DialogInterface dialogInterface) {
      View panel = ((AlertDialog) dialogInterface).findViewById(R.id.parentPanel);
      if (panel != null) {
         panel.setBackgroundColor(context.getResources().getColor(2131099683));
      }
   }

   /**
    * The listener goes on the builder, so this must run before create() for the dialog to receive
    * it; in light mode nothing is registered.
    */
   private static void setStyleOnShow(Context context, AlertDialog.Builder builder) {
      if (UiUtil.isDarkMode(context)) {
         builder.setOnShowListener(dialogInterface -> DialogFactory.applyDarkPanelBackground(context, dialogInterface));
      }
   }

   /**
    * Focus happens 100 ms after this call. The announcement follows 1000 ms later when the default
    * language starts with the Chinese code, or 900 ms later otherwise, so it arrives about 1100 or
    * 1000 ms after the call. Exceptions are swallowed, so a failure just skips both.
    */
   private static void requestFocusDelayed(EditText editText, TextView eidTextView) {
      try {
         boolean isZh = Locale.getDefault().getLanguage().startsWith(Locale.CHINESE.getLanguage());
         editText.postDelayed(() -> DialogFactory.showKeyboardAndAnnounce(editText, eidTextView, isZh ? 1000 : 900), 100);
      } catch (Exception ignored) {
      }
   }

   /**
    * Focuses the field, asks InputMethodManager for the soft keyboard, then posts
    * SendAccessibilityEventTask on the title after i ms; an exception at any step silently drops
    * the remaining steps.
    */
   private static void showKeyboardAndAnnounce(EditText editText, TextView eidTextView, int i) {
      try {
         editText.requestFocus();
         ((InputMethodManager) editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
         eidTextView.postDelayed(new SendAccessibilityEventTask(eidTextView), i);
      } catch (Exception ignored) {
      }
   }

   private static TextView createMessageView(Context context) {
      TextView textView = new TextView(context);
      textView.setSingleLine(false);
      textView.setGravity(1);
      textView.setTextSize(18.0f);
      textView.setTextDirection(2);
      textView.setTextColor(context.getColor(2131101107));
      textView.setTypeface(Typeface.create("sans-serif-medium", 0));
      textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
      return textView;
   }

   /**
    * Three-way choice, each button dismissing first: button2 reports onSelect(0), button3
    * onSelect(1) and button1 onCancel. Both choice buttons pick between the same two strings, the
    * first when their flag is true, filled with operatorName or naName. eid fills both the
    * subtitle and the title.
    */
   public static AlertDialog createConfirmDialog(Context context, String operatorName, boolean isPrimary, String naName, boolean isNaPrimary, String eid, SelectionCallback callback) {
      View inflate = LayoutInflater.from(context).inflate(2131558444, null, false);
      ((TextView) inflate.findViewById(R.id.subtitle)).setText(context.getString(2131755227, eid));
      AlertDialog dialog = new AlertDialog.Builder(context).setView(inflate).create();
      TextView primaryActionbtn = (TextView) inflate.findViewById(android.R.id.button2);
      TextView naActionbtn = (TextView) inflate.findViewById(android.R.id.button3);
      TextView deleteActionbtn = (TextView) inflate.findViewById(android.R.id.button1);
      primaryActionbtn.setText(context.getString(isPrimary ? 2131755229 : 2131755230, operatorName));
      // setCompoundDrawables draws with the drawable's current bounds, so the intrinsic size must
      // be set first or the icon gets zero size.
      Drawable drawable = context.getResources().getDrawable(2131230859, null);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      primaryActionbtn.setCompoundDrawables(drawable, null, null, null);

      // Loaded through DrawableResources; it needs bounds for the same reason.
      Drawable drawable2 = DrawableResources.getDrawable(context, 2131230860);
      drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
      naActionbtn.setCompoundDrawables(drawable2, null, null, null);
      naActionbtn.setText(context.getString(!isNaPrimary ? 2131755230 : 2131755229, naName));
      deleteActionbtn.setText(context.getString(2131755223));
      primaryActionbtn.setOnClickListener(primaryActionView -> DialogFactory.dismissAndSelectFirst(dialog, callback, primaryActionView));
      naActionbtn.setOnClickListener(naActionView -> DialogFactory.dismissAndSelectSecond(dialog, callback, naActionView));
      deleteActionbtn.setOnClickListener(actionbtn -> DialogFactory.dismissAndCancel(dialog, callback, actionbtn));
      dialog.setCustomTitle(createTitleView(context, context.getString(2131755235, eid)));
      // Outside touches are ignored, and the key listener consumes key code 4, so neither can
      // close the dialog without the callback hearing of it.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      	@Override
      	public boolean onKey(DialogInterface dialogInterface, int k, KeyEvent e) {
      		// Returning true marks the key as handled, which skips the dialog's own handling;
      		// every other key falls through.
      		return (k == 4);
      	}
      });
      return dialog;
   }

   /**
    * The message combines eid and message, while the title uses message alone. Each button
    * dismisses before calling back; confirm passes an empty string because there is no input.
    */
   public static AlertDialog createOkCancelDialog(Context context, String eid, String message, final DialogCallback callback) {
   	String confirmActionBtnText = context.getString(2131755224);
   	String cancelActionBtnText = context.getString(2131755223);
        final AlertDialog ret = new AlertDialog.Builder(context)
        	.setMessage(context.getString(2131755225, eid, message))
         	.setNegativeButton(cancelActionBtnText, new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            		callback.onCancel2();
            	}
        	}).setPositiveButton(confirmActionBtnText, new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            		callback.onConfirm("");
            	}
        	}).create();
       ret.setCustomTitle(createTitleView(context, context.getString(2131755235, message)));
       // Same closing rules as createConfirmDialog.
       ret.setCanceledOnTouchOutside(false);
       ret.setOnKeyListener(new DialogInterface.OnKeyListener() {
       		@Override
       		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       			return (keyCode == 4);
       		}
       });
       return ret;
   }

   /**
    * isPrimary picks the R.id.title string, and operator fills both it and the custom title.
    */
   public static AlertDialog createTimerDialog(Context context, String operator, boolean isPrimary, final DialogCallback callback) {
   	String confirmActionBtnText = context.getString(2131755185);
   	String cancelActionBtnText = context.getString(2131755184);
      View inflate = LayoutInflater.from(context).inflate(2131558445, null, false);
      TextView alertMessage = (TextView) inflate.findViewById(R.id.title);
      TextView alertSubstitle = (TextView) inflate.findViewById(R.id.info);
      TextView actionCheckboxView = (TextView) inflate.findViewById(R.id.iccid_checkbox_context);
      AppCompatCheckBox iccidCheckbox = (AppCompatCheckBox) inflate.findViewById(R.id.iccid_checkbox);
      alertMessage.setText(context.getString(isPrimary ? 2131755188 : 2131755187, operator));
      alertSubstitle.setText(context.getString(2131755189));
      // The wrapper forwards onCancel2 but always replaces the confirm code with an empty string.
      AlertTimerDialog ret = new AlertTimerDialog(context,inflate,confirmActionBtnText,cancelActionBtnText,2131623946, new DialogCallback() {
               @Override
               public void onCancel2() {
                          callback.onCancel2();
                            }
               @Override
               public void onConfirm(String code) {
                          callback.onConfirm("");
               }
               });
      ret.setCustomTitle(createTitleView(context, context.getString(2131755200, operator)));
       // Same closing rules as createConfirmDialog.
       ret.setCanceledOnTouchOutside(false);
       ret.setOnKeyListener(new DialogInterface.OnKeyListener() {
       		@Override
       		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       			return (keyCode == 4);
       		}
       });
       return ret;
   }

   public static AlertDialog createMessageDialog(Context context, String eid, boolean isPrimary, final DialogCallback callback) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// isPrimary selects which message string is formatted with eid.
		builder.setMessage(context.getString(isPrimary ? 2131755205 : 2131755204, eid));
		String cancelBtnText2 = context.getString(2131755201);
		String cancelBtnText = context.getString(2131755202);
		// cancelBtnText2 labels this negative button, which reports onCancel2; cancelBtnText
		// labels the positive one, which reports onConfirm("").
		builder.setNegativeButton(cancelBtnText2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.onCancel2();
			}
		})
		.setPositiveButton(cancelBtnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.onConfirm("");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCustomTitle(createTitleView(context, context.getString(2131755210, eid)));
		// Same closing rules as createConfirmDialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == 4;
			}
		});
		return dialog;
	}

   /**
    * editText is only the hint, and isError goes to setCancelable. Confirm hands the trimmed input
    * to onConfirm before dismissing; cancel dismisses, then calls onCancel2. Typing "   " keeps
    * confirm disabled, while " 1234 " enables it and confirms "1234".
    */
   public static AlertDialog createInputDialog(Context context, int confirmationStringId, boolean isError, int confirmActionId, int cancelActionId, String editText, final DialogCallback callback) {
   	View inflate = LayoutInflater.from(context).inflate(2131558447, null, false);
      final EditText inputEditor = (EditText) inflate.findViewById(R.id.input);
      inputEditor.setHint(editText);
      TextView confirmationTextView = createTitleViewFromResId(context, confirmationStringId);
      final AlertDialog ret = new AlertDialog.Builder(context).setView(inflate).setCancelable(isError).setNegativeButton(cancelActionId, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		callback.onCancel2();
          	}
          }).setPositiveButton(confirmActionId, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
		callback.onConfirm(inputEditor.getText().toString().trim());
          		dialog.dismiss();
          	}
          }).create();
       // The watcher only reacts to edits; the disabled starting state comes from
       // onInputDialogShow, so both are needed.
       inputEditor.addTextChangedListener(new TextWatcher() {
       	@Override
       	public void afterTextChanged(Editable s) {
       		TextView positiveButton = ret.getButton(-1);
       		if (positiveButton != null) {
       			// XOR with true negates: non-blank text enables the button.
       			positiveButton.setEnabled(s.toString().trim().isEmpty() ^ true);
       		}
       	}

       	@Override
       	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
       	}

       	@Override
       	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
       	}
       });
       // The title view is also the view that later sends the accessibility event.
       ret.setOnShowListener(dialog -> DialogFactory.onInputDialogShow(ret, inputEditor, confirmationTextView, dialog));
       ret.setCustomTitle(confirmationTextView);
       return ret;
   }

   /**
    * Works like createInputDialog, plus an extra layout text from confirmationStringSubstituteId.
    * Nothing disables confirm on show and no watcher is added, so onConfirm can receive an empty
    * string.
    */
   public static AlertDialog createInputDialogWithMessage(Context context, int alertMessageId, int confirmationStringSubstituteId, boolean isError, int confirmActionId, int cancelActionId, String editText, final DialogCallback callback) {
		View inflate = LayoutInflater.from(context).inflate(2131558448, null, false);
		((TextView) inflate.findViewById(2131362039)).setText(confirmationStringSubstituteId);
		final EditText inputEditor = (EditText) inflate.findViewById(R.id.input);
		inputEditor.setHint(editText);
		TextView confirmationTextView = createTitleViewFromResId(context, alertMessageId);
		final AlertDialog ret = new AlertDialog.Builder(context).setView(inflate).setCancelable(isError).setNegativeButton(cancelActionId, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
         		dialog.dismiss();
         		callback.onCancel2();
          	}
          }).setPositiveButton(confirmActionId, new DialogInterface.OnClickListener() {
          	@Override
          	public void onClick(DialogInterface dialog, int which) {
          		callback.onConfirm(inputEditor.getText().toString().trim());
          		dialog.dismiss();
          	}
          }).create();
       ret.setOnShowListener(dialog -> DialogFactory.onInputWithMessageDialogShow(inputEditor, confirmationTextView, dialog));
       ret.setCustomTitle(confirmationTextView);
       return ret;
   }

   /**
    * Shows the username, bitmap and an EID label; the username doubles as the image's content
    * description. isError decides cancelability, and the single button only dismisses.
    */
   public static AlertDialog createImageDialog(Context context, String userName, Bitmap imageUri, boolean isError, int confirmActionId, final DialogCallback callback) {
   	View inflate = LayoutInflater.from(context).inflate(2131558449, null, false);
      TextView usernameTextView = (TextView) inflate.findViewById(R.id.username);
      ImageView imageViewer = (ImageView) inflate.findViewById(R.id.imageViewer);
      TextView eidTextView = (TextView) inflate.findViewById(R.id.eid);
      usernameTextView.setText(userName);
      imageViewer.setImageBitmap(imageUri);
      imageViewer.setContentDescription(userName);
      StringSpanUtil spanUtil = StringSpanUtil.INSTANCE;
      // The spoken descriptions are the strings returned by spaceOutMatch for "EID", not the
      // visible text.
      eidTextView.setContentDescription(spanUtil.spaceOutMatch("EID", context.getString(2131755221)));
      AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(inflate).setCancelable(isError).setPositiveButton(confirmActionId, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
          	}
          });
      	// Must come before builder.create(); see setStyleOnShow.
      	setStyleOnShow(context, builder);
       final AlertDialog dialog = builder.create();
       TextView titleView = createTitleViewFromResId(context, 2131755222);
       titleView.setContentDescription(spanUtil.spaceOutMatch("EID", context.getString(2131755222)));
       dialog.setCustomTitle(titleView);
       return dialog;
   }

   public static AlertDialog createErrorDialog(Context context, String messageArg, String op, String message1, String message2, final DialogCallback callback) {
      // The message is formatted with messageArg and op; message2 labels the negative button and
      // message1 the positive one.
      AlertDialog ret = new AlertDialog.Builder(context).setMessage(context.getString(2131755231, messageArg, op)).setNegativeButton(message2, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          callback.onCancel2();
          }
          }).setPositiveButton(message1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          // Unlike the negative handler, this calls onConfirm(null) without dismissing the dialog.
          callback.onConfirm(null);
          }
          }).create();
          ret.setCustomTitle(createTitleViewFromResId(context, 2131755234));
          return ret;
   }

   /**
    * eid becomes the custom title and op the message; onSelected labels the positive button and
    * onTimerTrigger the negative. The dialog cannot be cancelled. The negative handler calls
    * onCancel2 before dismissing; the positive one calls onConfirm(null) without dismissing.
    */
   public static AlertDialog createTitledDialog(Context context, String eid, String op, String onSelected, String onTimerTrigger, final DialogCallback callback) {
   	AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(op)
   		.setCancelable(false)
   		.setNegativeButton(onTimerTrigger, new DialogInterface.OnClickListener() {
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
   				callback.onCancel2();
   				dialog.dismiss();
   			}
   		}).setPositiveButton(onSelected, new DialogInterface.OnClickListener() {
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
   				callback.onConfirm(null);
   			}
   		});
   	// Set on the builder before create(), as setStyleOnShow requires.
   	if (UiUtil.isDarkMode(context)) {
			builder.setOnShowListener(dialog -> DialogFactory.styleButtonsForDarkMode(context, dialog));
		}
        final AlertDialog dialog = builder.create();
        dialog.setCustomTitle(createTitleView(context, eid));
        return dialog;
   }

   /**
    * eid is given both as setTitle and as the custom title view; the one button calls
    * onConfirm(null) without dismissing.
    */
   public static AlertDialog createSingleButtonDialog(Context context, String eid, String op, String action, final DialogCallback callback) {
      AlertDialog ret = new AlertDialog.Builder(context)
      	.setTitle(eid)
      	.setMessage(op)
      	.setPositiveButton(action, new DialogInterface.OnClickListener() {
         	@Override
         	public void onClick(DialogInterface dialog, int which) {
            		callback.onConfirm(null);
         	}
      	}).create();
        ret.setCustomTitle(createTitleView(context, eid));
        return ret;
    }

   /**
    * The message is resolved through LpaApplication's instance, not the passed context. isError
    * controls both outside-touch and general cancelability.
    */
   public static ProgressDialog createProgressDialog(Context context, int id, boolean isError) {
      ProgressDialog ret = new ProgressDialog(context);
      ret.setMessage(LpaApplication.getInstance().getString(id));
      ret.setCanceledOnTouchOutside(isError);
      ret.setCancelable(isError);
      return ret;
   }

   /**
    * Reuses createTimerDialog's layout with different strings and no format arguments; the wrapper
    * again turns any confirm code into an empty string.
    */
   public static AlertDialog createSwitchTimerDialog(Context context, boolean isPrimary, final DialogCallback callback) {
      View inflate = LayoutInflater.from(context).inflate(2131558445, null, false);
      TextView alertMessage = (TextView) inflate.findViewById(R.id.title);
      TextView alertSubstitle = (TextView) inflate.findViewById(R.id.info);
      TextView actionCheckboxView = (TextView) inflate.findViewById(R.id.iccid_checkbox_context);
      AppCompatCheckBox iccidCheckbox = (AppCompatCheckBox) inflate.findViewById(R.id.iccid_checkbox);
      alertMessage.setText(context.getString(isPrimary ? 2131755267 : 2131755266));
      alertSubstitle.setText(context.getString(2131755268));
   	String confirmActionBtnText = context.getString(2131755264);
   	String cancelActionBtnText = context.getString(2131755263);
      AlertTimerDialog ret = new AlertTimerDialog(context,inflate,confirmActionBtnText,cancelActionBtnText,2131623947, new DialogCallback() {
              @Override
              public void onCancel2() {  
                         callback.onCancel2();
                           }
              @Override
              public void onConfirm(String code) {
                          callback.onConfirm("");
                }
              });
              ret.setCustomTitle(createTitleViewFromResId(context, 2131755278));
              return ret;
    }

   public static AlertDialog createCountdownDialog(Context context, String titleText, String reason, String selectMessage, String activateMessage, int times, DialogCallback callback) {
      // Everything, times included, is passed straight to TimerDialog.
      TimerDialog ret = new TimerDialog(context, titleText, reason, selectMessage, activateMessage, times, callback);
      return ret;
   }

   /**
    * setText(int) resolves the string resource into the shared title view.
    */
   public static TextView createTitleViewFromResId(Context context, int startId) {
      TextView textView = createMessageView(context);
      textView.setText(startId);
      return textView;
   }

   public static TextView createTitleView(Context context, String eid) {
      TextView textView = createMessageView(context);
      textView.setText(eid);
      return textView;
   }
   /**
    * button2 handler for createConfirmDialog: dismiss, then report index 0.
    */
   private static void dismissAndSelectFirst(AlertDialog dialog, SelectionCallback callback, View view) {
	dialog.dismiss();
	callback.onSelect(0);
   }

   /**
    * button3 handler: dismiss, then report index 1.
    */
   private static void dismissAndSelectSecond(AlertDialog dialog, SelectionCallback callback, View view) {
	dialog.dismiss();
	callback.onSelect(1);
   }

   /**
    * onCancel2 follows the negative button, onConfirm the positive one. onConfirm receives the
    * trimmed text from input dialogs, an empty string from confirmation and timer dialogs, and
    * null from the error, titled and single-button dialogs.
    */
   public interface DialogCallback {
      void onCancel2();

      void onConfirm(String code);
   }

   /**
    * In this class only createConfirmDialog uses it: onSelect gets 0 or 1 for the two choice
    * buttons, and onCancel the third button.
    */
   public interface SelectionCallback {
      void onSelect(int i);
      void onCancel();
   }
}
