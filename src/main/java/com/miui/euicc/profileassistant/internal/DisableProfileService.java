/*
 * Service that enableWithSlot starts to turn a profile off. Its progress text is
 * ProgressTextResIds.disablingTextResId, or the bundled disabling string when that id is 0.
 */
package com.miui.euicc.profileassistant.internal;

import com.miui.euicc.profileassistant.R;

import euicc.progress.ProgressTextResIds;

public class DisableProfileService extends SwitchProfileService {

  public DisableProfileService() {
    super(DisableProfileService.class.getSimpleName());
  }

  @Override
  protected int getContentTextResId() {
    return (ProgressTextResIds.disablingTextResId == 0) ? R.string.dialog_progress_disabling_esim : ProgressTextResIds.disablingTextResId;
  }
}
