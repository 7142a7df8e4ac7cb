/*
 * Queries the telephony service through the app context about eUICC cards. It finds the port and
 * logical slot that hold an active profile with a given ICCID. It also reports whether multiple
 * enabled profiles are supported, either by a card or by a declared system feature.
 */
package euicc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.UiccPortInfo;
import android.text.TextUtils;
import android.util.Log;

import model.EuiccPortSlot;

import java.util.List;

import app.AppContext;

public abstract class EuiccDeviceUtil {

  public static EuiccPortSlot findActivePortInfo(String iccid) {
    TelephonyManager telephonyManager = (TelephonyManager)
        AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    List<UiccCardInfo> cardInfos = telephonyManager.getUiccCardsInfo();
    for (UiccCardInfo cardInfo : cardInfos) {
      if (cardInfo.isEuicc()) {
        for (UiccPortInfo portInfo : cardInfo.getPorts()) {
          String portInfoIccId = portInfo.getIccId();
          if (!TextUtils.isEmpty(portInfoIccId)) {
            Log.d("Euicc-DeviceUtil", "Port info:" + portInfo);
            // The port must be both active and hold the matching ICCID. An inactive port with that
            // ICCID is skipped and the search goes on.
            if (portInfo.isActive() && portInfoIccId.equals(iccid)) {
              return new EuiccPortSlot(
                  portInfo.getPortIndex(),
                  portInfo.getLogicalSlotIndex()
              );
            }
          } else {
              Log.d("Euicc-DeviceUtil", "eUiccPort id isEmpty");
          }
        }
      }
    }
    // Not found is signalled by port -1 and slot -1 rather than null, so callers must test for -1.
    return new EuiccPortSlot(
        -1,
        -1
    );
  }

  public static boolean hasEuiccMepFeature() {
    // This is a device-wide declared feature and does not depend on any card.
    return AppContext.getContext().getPackageManager()
        .hasSystemFeature("android.hardware.telephony.euicc.mep");
  }

  public static boolean isCardMepSupported() {
    TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    List<UiccCardInfo> cardInfos = telephonyManager.getUiccCardsInfo();
    for (UiccCardInfo cardInfo : cardInfos) {
      // Uses the MEP support of the first non-removable eUICC card.
      if (cardInfo.isEuicc() && !cardInfo.isRemovable()) {
        return cardInfo.isMultipleEnabledProfilesSupported();
      }
    }
    // Reached when there is no non-removable eUICC card.
    return false;
  }

  public static boolean isMepEnabled() {
    // Both checks run here for the log and again on the next line, so the logged values come from
    // separate queries.
    Log.i("Euicc-DeviceUtil", "Modem supports MEP:" + isCardMepSupported() +
        ", configured MEP property:" + hasEuiccMepFeature());
    // Either source is enough: the result is true when the feature is declared, even if no card
    // supports it.
    return hasEuiccMepFeature() || isCardMepSupported();
  }
}
