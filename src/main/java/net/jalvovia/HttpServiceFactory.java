package net.jalvovia;

import android.content.Context;

import http.HttpService;
import http.HttpServiceCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpServiceFactory extends HttpServiceCache {

    private static final Logger logger = LoggerFactory.getLogger(HttpServiceFactory.class);

    private static HttpServiceCache instance;

    private static Context context;

    private static boolean loggingEnabled;

    private HttpServiceFactory() {
        logger.debug("HttpServiceFactory()");
    }

    public static synchronized HttpServiceCache create(Context ctx, boolean logging) {
        logger.debug("getInstance()");

        context = ctx;
        loggingEnabled = logging;

        if (instance == null) {
            logger.debug("-- creating new instance");
            instance = new HttpServiceFactory();
        }

        return instance;
    }

    @Override
    protected HttpService createService(String baseUrl) {
        return new CertHttpClient(baseUrl, context, loggingEnabled);
    }
}
