package net.jalvovia;

import android.content.Context;
import android.text.TextUtils;

import com.miui.euicc.core.common.http.UnexpectedResultCodeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import http.HttpService;

import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CertHttpClient implements HttpService {

    private static final Logger logger = LoggerFactory.getLogger(CertHttpClient.class);

    private final String baseUrl;
    private static Context appContext;
    private final OkHttpClient client;
    private final Map headers;

    private static boolean loggingEnabled = false;

    public CertHttpClient(String baseUrl, Context context, boolean logging) {
        appContext = context;
        this.baseUrl = normalizeBaseUrl(baseUrl);
        final Interceptor retryInterceptor = new CertHttpClient.RetryInterceptor();
        headers = new HashMap();
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(createSslSocketFactory(), new CertHttpClient.TrustAllManager())
                .dns(new CertHttpClient.DnsResolver(30))
                .addInterceptor(retryInterceptor)
                .addInterceptor(new ModifyBodyInterceptor(context))
                .build();
    }

    @Override
    public String transmit(String relativeUrl, String body, ProgressListener progressListener)
            throws UnexpectedResultCodeException, IOException {
        URL completeUrl = new URL(getCompleteUrl(relativeUrl));

        RequestBody request = RequestBody.create(MediaType.parse("application/json"), body);
        Request httpRequest = new Request.Builder()
                .post(request)
                .url(completeUrl.toString())
                .headers(buildHeaders())
                .build();

        Response response = client.newCall(httpRequest).execute();
        logger.debug("sendRequest: response code = " + response.code());

        String responseBodyStr;
        switch (response.code()) {
            case 200:
                responseBodyStr = readBody(response.body(), progressListener);
                break;
            case 204:
                notifyProgress2(progressListener, 100);
                responseBodyStr = "";
                break;
            default:
                logger.error("call::Unexpected status code" + response.code());
                throw new UnexpectedResultCodeException(response.code());
        }

        logger.debug("response body: " + responseBodyStr);

        return responseBodyStr;
    }

    @Override
    public void setCredentials(String username, String password) {
        if (this.headers != null) {
            this.headers.put(username, password);
        }
    }

    private String normalizeBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalArgumentException("baseUrl cannot be null");
        }

        String protocol = (baseUrl.startsWith("localhost:")) ? "http://" : "https://";
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        baseUrl = protocol + baseUrl;

        return baseUrl;
    }

    private Headers buildHeaders() {
        if (loggingEnabled) {
            logger.debug("adding default header");
        }
        Headers.Builder headersBuilder = new Headers.Builder();

        headersBuilder.add("connection", "Keep-Alive");
        headersBuilder.add("proxy-connection", "Keep-Alive");

        Iterator iter = headers.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry pair = (Map.Entry) iter.next();
            headersBuilder.add((String) pair.getKey(), (String) pair.getValue());
        }
        return headersBuilder.build();
    }

    private String readBody(ResponseBody responseBody, HttpService.ProgressListener progressListener)
            throws IOException {
        String retValue = "";

        long totalSize = (long) responseBody.contentLength();
        int downloadedSize = 0;
        boolean hasContentLength = totalSize != -1L;
        byte[] cache = new byte[4096];
        int count;

        notifyProgress2(progressListener, 0);

        InputStream is = null;
        ByteArrayOutputStream os = null;

        try {
            is = responseBody.byteStream();
            os = new ByteArrayOutputStream();

            while ((count = is.read(cache)) != -1) {
                downloadedSize += count;
                if (hasContentLength) {
                    notifyProgress2(progressListener, (int) (downloadedSize * 100 / totalSize));
                }
                os.write(cache, 0, count);
            }

            retValue = os.toString("UTF-8");

        } finally {
            responseBody.close();
            if (is != null) {
                is.close();
            }

            if (os != null) {
                os.close();
            }
        }

        return retValue;
    }

    protected SSLSocketFactory createSslSocketFactory() {
        // Load CAs from assets/certificate folder; without any, the platform default factory is used
        try {
            final String[] rootDir = appContext.getAssets().list("certificate");
            if (loggingEnabled) {
                logger.debug("rootDir lenght: {}", rootDir.length);
            }
            if ((rootDir != null) && (rootDir.length > 0)) {

                // Create a KeyStore containing our trusted CAs
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);

                for(int i=0;i<rootDir.length;i++){
                    if(loggingEnabled) {
                        logger.debug("Adding Cert : {}", rootDir[i]);
                    }
                    InputStream fileInputStream = appContext.getAssets().open("certificate/"+rootDir[i]);
                    if(loggingEnabled) {
                        logger.debug("fileInputStream : {}", fileInputStream);
                    }
                    keyStore.setCertificateEntry(rootDir[i].trim(),
                            cf.generateCertificate(fileInputStream));
                }

                // Create a TrustManager that trusts the CAs in our KeyStore
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                final SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, tmf.getTrustManagers(), null);

                return ctx.getSocketFactory();
            } else {
                logger.debug("No TLS PEM-encoded files in app data location to add.");
            }
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        } catch (final CertificateException
                | KeyStoreException
                | IOException
                | NoSuchAlgorithmException
                | KeyManagementException e) {
            logger.error("loadCertificatesFromAppData", e);
        }

        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    public String getCompleteUrl(String suffixUrl) {
        logger.debug("getCompleteUrl: path= {} base url= {}", suffixUrl, this.baseUrl);
        int beginIndex = 0;
        String completeUrl;

        if (suffixUrl.charAt(0) == 47) {
            completeUrl = this.baseUrl + suffixUrl.substring(beginIndex);
        } else {
            completeUrl = this.baseUrl + "/" + suffixUrl;
        }

        if (loggingEnabled) {
            logger.trace("getCompleteUrl: completeUrl = {}", completeUrl);
        }
        return completeUrl;
    }

    void notifyProgress2(HttpService.ProgressListener progressListener, int progress) {
        if (loggingEnabled) {
            logger.debug("notifyProgress(): listener = [" + progressListener + "], progress = [" + progress + "]");
        }

        if (progressListener != null) {
            progressListener.onProgress(progress);
        }

    }

    private static class RetryInterceptor implements Interceptor {

        private static final Logger logger = LoggerFactory.getLogger(
                CertHttpClient.RetryInterceptor.class);

        RetryInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            int retryNum = 0;
            Request request = chain.request();
            Response response = null;
            boolean success = false;

            while (!success) {
                try {
                    response = chain.proceed(request);
                    success = response.isSuccessful();
                    while (!success && retryNum < 1) {
                        int retSecs = (int) (10.0D * Math.pow(2.0D, (double) retryNum));
                        logger.trace("intercept : retry interval :" + retSecs + "s");
                        try {
                            Thread.sleep((long) retSecs * 500L);
                        } catch (InterruptedException interrupted) {
                            throw new IOException(interrupted);
                        }

                        logger.trace("intercept : retry attempt #" + retryNum);
                        response.close();
                        response = chain.proceed(chain.request());
                        logger.trace("intercept : response code " + response.code());
                        success = response.isSuccessful();
                        ++retryNum;
                    }
                } catch (UnknownHostException e) {
                    throw e;
                } catch (Exception e) {
                    logger.trace("retryNum:" + retryNum);
                    if (retryNum < 1) {
                        int retSecs = (int) (10.0D * Math.pow(2.0D, (double) retryNum));
                        logger.trace(
                                "intercept retry:" + retryNum + ", Exception: " + e.getMessage());
                        try {
                            Thread.sleep((long) retSecs * 500L);
                        } catch (InterruptedException interrupted) {
                            throw new IOException(interrupted);
                        }
                        ++retryNum;
                        continue;
                    }
                    throw e;
                }

                if (retryNum < 1) {
                    continue;
                }
                break;
            }

            return response;
        }

    }

    /*
      Resolves host names on a separate thread so that a lookup gives up
      after the given timeout.
    */
    public static class DnsResolver implements Dns {
        private long timeoutSeconds;

        public DnsResolver(long timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        @Override
        public List lookup(String hostname) throws UnknownHostException {
            if (TextUtils.isEmpty(hostname)) {
                throw new UnknownHostException("hostname == null");
            } else {
                try {
                    FutureTask<List> futureTask = new FutureTask<List>(new Callable<List>() {
                        @Override
                        public List call() throws UnknownHostException {
                            return Arrays.asList(InetAddress.getAllByName(hostname));
                        }
                    });
                    new Thread(futureTask).start();
                    return futureTask.get(timeoutSeconds, TimeUnit.SECONDS);
                } catch (Exception e) {
                    UnknownHostException unknownHostException =
                            new UnknownHostException("Broken system behaviour for dns look up of " + hostname);

                    throw unknownHostException;
                }
            }
        }
    }

    private static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
