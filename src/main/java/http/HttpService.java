/*
 * Contract for sending a string payload to a URL and getting a string reply, with a listener for
 * progress and a setter for username and password.
 */
package http;

import com.miui.euicc.core.common.http.UnexpectedResultCodeException;

import java.io.IOException;

public interface HttpService {

    interface ProgressListener {
        void onProgress(int progress);
    }

    void setCredentials(String username, String password);

    String transmit(String url, String payload, ProgressListener progressListener) throws UnexpectedResultCodeException, IOException;
}
