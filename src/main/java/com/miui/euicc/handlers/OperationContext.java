/*
 * Bundles the ProfileAssistant and OperationCallBack an operation works with, built through
 * OperationContextBuilder. The assistant is fixed when the builder is created. The callback stays
 * null unless setCallback is called before build, which copies both values.
 */
package com.miui.euicc.handlers;

import com.miui.euicc.core.ProfileAssistant;

public class OperationContext {
  private final OperationCallBack callback;
  private final ProfileAssistant profileAssistant;

  private OperationContext(OperationContextBuilder operationContextBuilder) {
    this.profileAssistant = operationContextBuilder.profileAssistant;
    this.callback = operationContextBuilder.callback;
  }

  public OperationCallBack getCallback() {
    return callback;
  }

  public ProfileAssistant getProfileAssistant() {
    return profileAssistant;
  }

  public static class OperationContextBuilder {
    private final ProfileAssistant profileAssistant;
    private OperationCallBack callback = null;

    public OperationContextBuilder(ProfileAssistant profileAssistant) {
      this.profileAssistant = profileAssistant;
    }

    public OperationContext build() {
      return new OperationContext(this);
    }

    /**
     * Returns the builder so the call can be chained before build.
     */
    public OperationContextBuilder setCallback(OperationCallBack callBack) {
      this.callback = callBack;
      return this;
    }
  }
}
