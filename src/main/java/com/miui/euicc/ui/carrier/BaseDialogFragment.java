package com.miui.euicc.ui.carrier;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the carrier dialogs: keeps the request code and the target fragment in the arguments,
 * so that a recreated dialog still answers the right listener.
 */
public class BaseDialogFragment extends DialogFragment {
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_TARGET_FRAGMENT = "target_fragment";

    /**
     * Writes the target into args before they are set on the dialog. With no target fragment the
     * activity answers; listenerClass is the type getListener will look for.
     */
    public static void putTargetInfo(Activity activity, Fragment targetFragment, Class listenerClass, int requestCode, Bundle args) {
        args.putInt(ARG_REQUEST_CODE, requestCode);
        if (targetFragment != null) {
            activity.getFragmentManager().putFragment(args, ARG_TARGET_FRAGMENT, targetFragment);
        }
    }

    /**
     * The target fragment, else the activity, whichever is of listenerClass; null if neither is.
     */
    protected Object getListener(Class listenerClass) {
        Object target = getArguments().containsKey(ARG_TARGET_FRAGMENT)
                ? getFragmentManager().getFragment(getArguments(), ARG_TARGET_FRAGMENT) : null;
        if (listenerClass.isInstance(target)) {
            return target;
        }
        return listenerClass.isInstance(getActivity()) ? getActivity() : null;
    }

    protected int getRequestCode() {
        return getArguments().getInt(ARG_REQUEST_CODE);
    }
}
