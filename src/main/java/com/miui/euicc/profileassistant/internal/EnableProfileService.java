/*
 * Service that enableWithSlot starts to turn a profile on. Its progress text is
 * ProgressTextResIds.enablingTextResId, or the bundled enabling string when that id is 0.
 */
package com.miui.euicc.profileassistant.internal;

import com.miui.euicc.profileassistant.R;

import euicc.progress.ProgressTextResIds;

public class EnableProfileService extends SwitchProfileService {

  public EnableProfileService() {
    super(EnableProfileService.class.getSimpleName());
  }

  @Override
  protected int getContentTextResId() {
    return ProgressTextResIds.enablingTextResId == 0 ? R.string.dialog_progress_enabling_esim : ProgressTextResIds.enablingTextResId;
  }
}
