/*
 * Gives access to the eUICC settings and the EuiccManager.
 */
package ui;

import com.miui.euicc.core.EuiccManager;

import settings.EuiccSettings;

public interface EuiccProvider {
   EuiccSettings getSettings();

   EuiccManager getEuiccManager();
}
