package euicc.info.result;

/**
 * Answer of a detailed-info request: the DetailedInfoResult, or the failure as readable text.
 */
public interface ErrorCallback {
    void onResult(Object result);

    void onError(String message);
}
