/*
 * Holds the four collaborators an add-profile flow shares: the card logical channel, the HTTP
 * service cache, the profile factory and the add-profile callback. Jobs get a service for a given
 * server address from the HTTP cache. Each field is set once in the constructor and read only
 * through its getter.
 */
package app.euicc.job;

import com.miui.euicc.core.internal.protocol.models.AddProfileCallback;

import euicc.apdu2.LogicalChannel;
import euicc.profile.ProfileFactory;
import http.HttpServiceCache;

public class JobContext {
    private final LogicalChannel apduService;
    private final HttpServiceCache httpService;
    private final ProfileFactory profileFactory;
    private final AddProfileCallback callback;

    public JobContext(LogicalChannel apduService, HttpServiceCache httpService, ProfileFactory profileFactory, AddProfileCallback callback) {
        this.apduService = apduService;
        this.httpService = httpService;
        this.profileFactory = profileFactory;
        this.callback = callback;
    }

    public LogicalChannel getApduService() {
        return apduService;
    }

    /**
     * Jobs use this callback to ask the user for a confirmation code.
     */
    public AddProfileCallback getCallback() {
        return callback;
    }

    public HttpServiceCache getHttpService() {
        return httpService;
    }

    public ProfileFactory getProfileFactory() {
        return profileFactory;
    }
}
