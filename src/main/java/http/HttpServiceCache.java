/*
 * Caches one HttpService per base URL. Subclasses decide through createService how a service is
 * built, and getHttpService2 calls it only on a cache miss. clearCache empties the map, so the
 * next lookup builds a new service.
 */
package http;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpServiceCache {
    private static final Logger LOG = LoggerFactory.getLogger(HttpServiceCache.class);
    private final Map<String, HttpService> services;

    protected HttpServiceCache() {
        LOG.debug("HttpServiceFactory(): ");
        this.services = new HashMap<>();
    }

    public void clearCache() {
        Map<String, HttpService> map = this.services;
        if (map != null) {
            LOG.debug("ClearExistingSessionCache()");
            map.clear();
        }
    }

    protected abstract HttpService createService(String baseUrl);

    public HttpService getHttpService2(String baseURL) {
        LOG.debug("getHttpService(): baseUrl = [" + baseURL + "]");
        HttpService httpService = this.services.get(baseURL);
        if (httpService != null) {
            return httpService;
        }
        LOG.debug("getHttpService: Creating new HttpService for BaseURL = {}", baseURL);
        HttpService createdService = createService(baseURL);
        // A null from createService is stored but reads as a miss, so createService runs again on
        // the next call.
        this.services.put(baseURL, createdService);
        return createdService;
    }
}
