package net.jalvovia;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import app.svn.SvnController;

public class ModifyBodyInterceptor implements Interceptor {
    private Context context;

    public ModifyBodyInterceptor(Context context){
        this.context = context;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.i("Euicc-ModifyRequestBodyInterceptor", "Enter into this ModifyRequestBodyInterceptor");
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);
        if (originalRequest.body() == null || originalRequest.url() == null) {
            return response;
        }
        String url = originalRequest.url().toString();
        if (!url.contains("/initiateAuthentication")) {
            Log.i("Euicc-ModifyRequestBodyInterceptor", "this request is not the Initiate Authentication request, so return it.");
            return response;
        }
        if (!response.isSuccessful()) {
            Log.i("Euicc-ModifyRequestBodyInterceptor", "this response is unsuccessful, so return it.");
            return response;
        }
        ResponseBody responseBody = response.body();
        MediaType mediaType = responseBody.contentType();
        String responseBodyString = responseBody.string();
        SvnController svnController = SvnController.getInstance();
        boolean result = svnController.isIncompatibleError(responseBodyString);
        Log.i("Euicc-ModifyRequestBodyInterceptor", "The error of SVN Incompatible is:" + result);
        if(result) {
            boolean isSuccess = svnController.downgradeSvn(context);
            Log.i("Euicc-ModifyRequestBodyInterceptor", "Downgrade Euicc SVN result: " + isSuccess);
            if(isSuccess){
                // Resend the request with a rewritten body
                RequestBody body = originalRequest.body();
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                String originalBody = buffer.readUtf8();
                String modifiedbody = svnController.patchEuiccInfo1(originalBody);
                Log.i("Euicc-ModifyRequestBodyInterceptor", "Modified Body Content:" + modifiedbody);
                RequestBody modifiedRequestBody = RequestBody.create(body.contentType(), modifiedbody);
                Request newRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(), modifiedRequestBody)
                        .build();
                return chain.proceed(newRequest);
            }
        }
        // The body was consumed above, so hand back a fresh copy
        Response returnResponse = response.newBuilder().body(ResponseBody.create(mediaType,responseBodyString)).build();
        return returnResponse;
    }
}
