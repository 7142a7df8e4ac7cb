/*
 * Process-wide singleton holding the application context, which reads and writes two boolean flags
 * in the private "LpaConfiguration" shared preferences. Both flags read as false until written.
 * Writes use apply(), which updates memory immediately and saves to disk in the background.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedEuiccPreferences implements EuiccPreferences {
   private final Context context;

   private SharedEuiccPreferences(Context context) {
      // Keeping the application context means the singleton never holds on to the caller's
      // Activity.
      this.context = context.getApplicationContext();
   }

   private static EuiccPreferences instance;

   /**
    * Synchronized, so concurrent first calls create only one instance; after that, the context
    * argument is ignored.
    */
   public synchronized static EuiccPreferences getInstance(Context context) {
      if (instance == null) {
         instance = new SharedEuiccPreferences(context);
      }
      return instance;
   }

   @Override
   public synchronized void setDownloadedProfileEnabled(boolean enable) {
      // The setter and getter for this flag are synchronized on the instance; the display-name
      // pair is not.
      this.context.getSharedPreferences("LpaConfiguration", Context.MODE_PRIVATE).edit().putBoolean("ENABLE_DOWNLOADED_PROFILE", enable).apply();
   }

   @Override
   public synchronized boolean isDownloadedProfileEnabled() {
      return this.context.getSharedPreferences("LpaConfiguration", Context.MODE_PRIVATE).getBoolean("ENABLE_DOWNLOADED_PROFILE", false);
   }

    @Override
    public boolean isDisplayNameCorrected() {
      SharedPreferences preferences = this.context.getSharedPreferences("LpaConfiguration", Context.MODE_PRIVATE);
      return preferences.getBoolean("RE_CORRECT_DISPLAY_NAME", false);
    }

    @Override
    public void setDisplayNameCorrected(boolean corrected) {
       this.context.getSharedPreferences("LpaConfiguration", Context.MODE_PRIVATE).edit().putBoolean("RE_CORRECT_DISPLAY_NAME", corrected).apply();
    }
}
