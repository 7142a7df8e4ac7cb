/*
 * Runnable that sends accessibility event 128 from the given view, posted after a delay.
 */
package ui;

import android.widget.TextView;

class SendAccessibilityEventTask implements Runnable {
   final TextView view;
   SendAccessibilityEventTask(TextView view) {
      this.view = view;
   }

   @Override
   public void run() {
      this.view.sendAccessibilityEvent(128);
   }
}
