/*
 * Contract for reading and writing two boolean eUICC flags.
 */
package ui;

public interface EuiccPreferences {
   void setDownloadedProfileEnabled(boolean enable);

   boolean isDownloadedProfileEnabled();

   boolean isDisplayNameCorrected();

   void setDisplayNameCorrected(boolean enable);
}
