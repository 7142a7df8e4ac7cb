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
        Request originalRequest = chain.c();
        Response response = chain.proceed(originalRequest);
        if (originalRequest.a() == null || originalRequest.h() == null) {
            return response;
        }
        String url = originalRequest.h().g();
        if (!url.contains("/initiateAuthentication")) {
            Log.i("Euicc-ModifyRequestBodyInterceptor", "this request is not the Initiate Authentication request, so return it.");
            return response;
        }
        if (!response.m()) {
            Log.i("Euicc-ModifyRequestBodyInterceptor", "this response is unsuccessful, so return it.");
            return response;
        }
        ResponseBody responseBody = response.a();
        MediaType mediaType = responseBody.f();
        String responseBodyString = responseBody.o();
        SvnController svnController = SvnController.getInstance();
        boolean result = svnController.isIncompatibleError(responseBodyString);
        Log.i("Euicc-ModifyRequestBodyInterceptor", "The error of SVN Incompatible is:" + result);
        if(result) {
            boolean isSuccess = svnController.downgradeSvn(context);
            Log.i("Euicc-ModifyRequestBodyInterceptor", "Downgrade Euicc SVN result: " + isSuccess);
            if(isSuccess){
                // Resend the request with a rewritten body
                RequestBody body = originalRequest.a();
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                String originalBody = buffer.E();
                String modifiedbody = svnController.patchEuiccInfo1(originalBody);
                Log.i("Euicc-ModifyRequestBodyInterceptor", "Modified Body Content:" + modifiedbody);
                RequestBody modifiedRequestBody = RequestBody.create(body.b(), modifiedbody);
                Request newRequest = originalRequest.g()
                        .method(originalRequest.f(), modifiedRequestBody)
                        .a();
                return chain.proceed(newRequest);
            }
        }
        // The body was consumed above, so hand back a fresh copy
        Response returnResponse = response.o().body(ResponseBody.create(mediaType,responseBodyString)).c();
        return returnResponse;
    }
}
