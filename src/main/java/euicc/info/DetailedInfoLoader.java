/*
 * Asks the EuiccManager for detailed eUICC info for the given snId, and reports the outcome
 * through an ErrorCallback. A success is paired with the EID that EuiccPrefs held when the request
 * started. A failure is turned into a readable message with the stored Context.
 */
package euicc.info;

import android.content.Context;

import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.model.DetailedEuiccInfo;

import app.euicc2.EuiccPrefs;
import errors.ErrorMessageMapper;
import euicc.info.result.DetailedInfoResult;
import euicc.info.result.ErrorCallback;

/**
 * 异步查询 EUICC 的详细信息，通过回调返回结果，并将错误转换为可读提示。
 */
public class DetailedInfoLoader {
    private EuiccManager euiccManager;        // 用于发起 EUICC 请求的管理器
    private Context context;                  // 用于转换错误描述的 Context
    private ErrorMessageMapper errorTranslator; // 错误转换器，将底层失败转为可读描述

    public DetailedInfoLoader(EuiccManager manager, Context prefs) {
        this.euiccManager = manager;
        this.context = prefs;
        this.errorTranslator = new ErrorMessageMapper();
    }

    public void loadDetailedInfo(ErrorCallback callback, int snId) {
        // The EID is read once, before the asynchronous request, so the result carries the value
        // from call time.
        final String eidHold = EuiccPrefs.getEid();
        euiccManager.getDetailedEuiccInfo(new OperationCallback() {
            @Override
            public void onResult(Object infoObj) {
                // The result object is assumed to be a DetailedEuiccInfo. Any other type throws
                // ClassCastException inside the callback.
                handleInfo((DetailedEuiccInfo) infoObj);
            }

            @Override
            public void onFailure(Failure failureObj) {
                // A failure goes only to onError. For this request, onResult is not called.
                callback.onError(errorTranslator.getErrorMessage(context, failureObj));
            }

            public void handleInfo(DetailedEuiccInfo detailedInfo) {
                DetailedInfoResult result = new DetailedInfoResult(eidHold, detailedInfo);
                callback.onResult(result);
            }

        }, snId);
    }
}
