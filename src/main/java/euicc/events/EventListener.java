/*
 * No-op listener base: both callbacks have empty bodies, so subclasses override only the ones they
 * need.
 */
package euicc.events;

import euicc.info.result.DetailedInfoResult;
import euicc.info.result.ErrorCallback;

public class EventListener {

    public void onStatus(DetailedInfoResult item) {
    }

    public void onError(ErrorCallback item, int command) {
    }

}
