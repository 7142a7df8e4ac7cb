/*
 * Reads the eUICC identifier for a SIM slot from the telephony service. The first valid identifier
 * found is kept in a static cache, so later calls skip the lookup.
 */
package euicc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotInfo;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EidUtil {
  private static final Logger LOG = LoggerFactory.getLogger(EidUtil.class);
  /**
   * Empty means nothing is cached yet. Once it is set, getEid returns it for any slotId, not only
   * the slot it came from.
   */
  static String cachedEid = "";

  public static String getEid(Context context, int slotId) {
    if (!cachedEid.isEmpty()) {
      return cachedEid;
    }

    TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);

    UiccSlotInfo[] slots = telephonyManager.getUiccSlotsInfo();
    if (slots != null && slotId < slots.length) {
      UiccSlotInfo slotInfo = slots[slotId];
      if (slotInfo != null && slotInfo.getIsEuicc()) {
        String eid = slotInfo.getCardId();
        if (isValidEid(eid)) {
          LOG.info("eid is "+eid.substring(0,8)); // Partially hide eid where logged.
          cachedEid = new String(eid);
          return eid;
        }
      }
    }

    LOG.error("return empty eid!");
    // Failure yields null, not the empty string used by the cache.
    return null;
  }

  public static boolean isValidEid(String eid) {
    // Only the length is checked; the characters themselves are not validated.
    return !TextUtils.isEmpty(eid) && eid.length() == 32;
  }
}
