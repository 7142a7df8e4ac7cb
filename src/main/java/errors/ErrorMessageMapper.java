package errors;

import android.content.Context;

import com.miui.euicc.R;
import com.miui.euicc.core.failures.EuiccFailureDescription;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.failures.GenericFailureDescription;
import com.miui.euicc.core.failures.ServerFailureDescription;

import app.euicc2.ErrorMessageMap;

/**
 * Turns a Failure into the text a person reads: a generic failure by its code through
 * ErrorMessageMap, an eUICC or a server failure by its kind, anything else as a generic error.
 */
public class ErrorMessageMapper {

    public String getErrorMessage(Context context, Failure failure) {
        Failure.Description description = failure == null ? null : failure.getDescription();
        if (description instanceof GenericFailureDescription) {
            Integer resId = (Integer) ErrorMessageMap.messageResIds.get(((GenericFailureDescription) description).getCode());
            if (resId != null) {
                return context.getString(resId);
            }
        } else if (description instanceof EuiccFailureDescription) {
            return context.getString(R.string.error_euicc_generic);
        } else if (description instanceof ServerFailureDescription) {
            return context.getString(R.string.error_server_generic);
        }
        return context.getString(R.string.error_generic);
    }
}
