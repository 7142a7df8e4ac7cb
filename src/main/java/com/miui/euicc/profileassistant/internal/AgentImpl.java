/*
 * Turns profile requests into intents that start AgentService as a foreground service. Each public
 * request takes a fresh id from newRequestId, packs its arguments and a target server into extras,
 * registers the callback with requestTracker under that id, starts the service and returns the id.
 * downloadProfile builds its intent inline and also carries the activation and confirmation codes.
 * deleteProfile and disableProfile share startAgentService and differ only in the target server
 * they pass.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Context;
import android.content.Intent;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.internal.protocol.DownloadConfiguration;

import euicc.profile.BaseAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts AgentService for each request. The request id is the current time in milliseconds, or one
 * more than the last id when requests come in the same millisecond; it is registered with
 * requestTracker and returned so the caller can match later results.
 */
public final class AgentImpl extends BaseAgent {

  private static final Logger LOG = LoggerFactory.getLogger(AgentImpl.class);

  /**
   * Shared by every instance and read and written only under the class lock in newRequestId. It
   * holds the last id handed out, so ids rise strictly across all agents in the process.
   */
  private static long lastRequestId;

  private final Context context;
  private final AgentCallbackReceiver requestTracker;

  public AgentImpl(Context context, AgentCallbackReceiver requestTracker) {
    // Both the context and its application context must be non-null. Only the application context
    // is kept, so the agent does not hold on to a passed-in activity.
    if (context == null || context.getApplicationContext() == null){
      LOG.error("AgentImpl: context is null");
      throw new IllegalArgumentException("context cannot be null");
    }
    this.context = context.getApplicationContext();
    // requestTracker is not checked here, but every request calls registerCallback on it.
    this.requestTracker = requestTracker;
  }

  private static synchronized long newRequestId() {
    // Example: with a last id of 1000 and the clock at 1000, this gives 1001; with the clock at
    // 1005 it gives 1005. If the clock goes back, ids still rise by one.
    lastRequestId = Math.max(System.currentTimeMillis(), lastRequestId + 1);
    return lastRequestId;
  }

  /*
   * Download a new profile given a activation code
   */
  @Override
  public long downloadProfile(String activationcode, String imei, Agent.AgentCallback callback, int delay, boolean onlyDownload) {
    long requestID = newRequestId();
    Intent intent = new Intent(context, AgentService.class);
    intent.setAction(AgentService.ACTION_ADD_PROFILE);
    intent.putExtra(AgentService.EXTRA_ACTION_ID, requestID);
    intent.putExtra(AgentService.EXTRA_ACTIVATION_CODE, activationcode);
    intent.putExtra(AgentService.EXTRA_CONFIRMATION_CODE, imei);
    intent.putExtra(AgentService.EXTRA_TARGET_SERVER, DownloadConfiguration.TargetServer.SMDP_SERVER);
    intent.putExtra(AgentService.EXTRA_SLOT_ID, delay);
    intent.putExtra(AgentService.EXTRA_REJECT_PPR_PROFILE, onlyDownload);
    if (callback != null) {
      intent.putExtra(AgentService.EXTRA_NODE, new AndroidNode(callback));
    }
    // The id is registered before the service is started, so the tracker already knows it when the
    // service begins work. A null callback is still registered, but no AndroidNode is attached.
    requestTracker.registerCallback(requestID, callback);
    context.startForegroundService(intent);
    return requestID;
  }

  private long startAgentService(Agent.AgentCallback callback, DownloadConfiguration.TargetServer targetServer, int delay, boolean onlyDownload) {
    long requestID = newRequestId();
    Intent intent = new Intent(this.context, AgentService.class);
    intent.setAction(AgentService.ACTION_ADD_PROFILE);
    intent.putExtra(AgentService.EXTRA_ACTION_ID, requestID);
    intent.putExtra(AgentService.EXTRA_TARGET_SERVER, targetServer);
    intent.putExtra(AgentService.EXTRA_SLOT_ID, delay);
    intent.putExtra(AgentService.EXTRA_REJECT_PPR_PROFILE, onlyDownload);
    if (callback != null) {
      intent.putExtra(AgentService.EXTRA_NODE, new AndroidNode(callback));
    }
    requestTracker.registerCallback(requestID, callback);
    this.context.startForegroundService(intent);
    return requestID;
  }

  @Override
  public long deleteProfile(Agent.AgentCallback callback, int delay, boolean onlyDownload) {
    return startAgentService(callback, DownloadConfiguration.TargetServer.ROOT_SMDS_SERVER, delay, onlyDownload);
  }

  @Override
  public long disableProfile(Agent.AgentCallback callback, int delay, boolean onlyDownload) {
    return startAgentService(callback, DownloadConfiguration.TargetServer.DEFAULT_SMDP_SERVER, delay, onlyDownload);
  }
}
