/*
 * Delivers the card's pending notifications to the servers named in them and removes each
 * delivered one from the card. execute2 chooses the framework ApduTransport path on MEP devices
 * and the logical-channel APDU path otherwise; both follow list, retrieve, send, remove. A
 * per-address map caches connectivity so a known-reachable server is not probed again. Unreachable
 * servers and failed sends are skipped, and those notifications stay on the card. An optional
 * listener receives progress.
 */
package app.euicc.job;

import android.telephony.euicc.EuiccNotification;

import com.miui.euicc.core.NotificationInfo;
import com.miui.euicc.core.internal.failures.EuiccFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.phase.es10x.EuiccServiceException;
import com.miui.euicc.core.internal.protocol.phase.models.HandleNotificationRequest;
import com.miui.euicc.core.internal.protocol.phase.models.PendingNotification;
import com.miui.euicc.core.internal.protocol.phase.models.PendingNotificationImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.ListNotificationRequest;
import app.euicc.job2.PendingNotificationRequest;
import app.euicc.job2.RemoveNotificationRequest;
import apdu.ApduCommand;
import apdu.ApduTransport;
import apdu.ListNotificationCommand;
import apdu.RemoveNotificationCommand;
import commands.RetrieveNotificationCommand;
import comparator.PendingNotificationComparator;
import euicc.EuiccDeviceUtil;
import euicc.apdu2.LogicalChannel;
import euicc.job.HttpJob;
import euicc.job.Job;
import euicc.exchange.HandleNotificationExchange;
import http.HttpServiceCache;
import util.HexUtil;
import com.miui.euicc.util.NetworkUtil;

public class ListNotificationsJob extends Job {

    private static final Logger LOG = LoggerFactory.getLogger(ListNotificationsJob.class);
    private final LogicalChannel apduService;
    private final HttpServiceCache httpService;
    /**
     * May be null, in which case notifyProgress does nothing.
     */
    private final ProgressListener listener;

    public ListNotificationsJob(LogicalChannel apduService, HttpServiceCache httpService, int slotId) {
       this(apduService, httpService, null, slotId);
    }

    public ListNotificationsJob(LogicalChannel apduService, HttpServiceCache httpService, ProgressListener listener, int slotId) {
        super(null, slotId);
        this.apduService = apduService;
        this.httpService = httpService;
        this.listener = listener;
    }

    private void notifyProgress(int count, int total) {
        if (listener != null) {
            listener.onProgress(count, total);
        }
    }

    private Void listNotificationsViaApdu() throws JobException {
        try {
            LOG.trace("execute: ListNotificationApduJob started");
            // The list gives sequence numbers; each notification is then fetched in full with one
            // PendingNotificationRequest.
            NotificationInfo[] notificationList = (NotificationInfo[]) new ListNotificationRequest(apduService, slotId).execute2();
            // An empty R-APDU gives no list: nothing to send.
            if (notificationList == null) return null;
            LOG.trace("execute: ListNotificationApduJob finished");
            List<PendingNotification> pendingNotificationsList = new ArrayList<>();
            LOG.debug("execute: Processed Number of List Notifications: [{}]", notificationList.length);
            for (NotificationInfo notification : notificationList) {
                // The result may be null; nulls stay in the list and are skipped in the send loop.
                PendingNotification pendingNotification = (PendingNotification) new PendingNotificationRequest(apduService, notification.getSeqNumber(), slotId).execute2();
                LOG.debug("Notificaion for sequence number:[{}] is [{}]", notification.getSeqNumber(), pendingNotification == null ? null : HexUtil.toHex(pendingNotification.getPendingNotification()));
                pendingNotificationsList.add(pendingNotification);
            }

            // sort the pending notifications before sending them
            PendingNotificationImpl[] pendingNotifications = new PendingNotificationImpl[pendingNotificationsList.size()];
            pendingNotificationsList.toArray(pendingNotifications);
            // Notifications are sent in the order PendingNotificationComparator defines, not in
            // the order the card listed them.
            Arrays.sort(pendingNotifications, new PendingNotificationComparator());
            int idx = 1;
            // total counts every listed entry, but idx advances only for non-null ones. For
            // example, 3 listed with 1 null reports 1/3 and 2/3.
            int total = notificationList.length;
            // Only sets the map's starting capacity; the map still grows for more addresses.
            final int profileCount = 5;
            Map<String, Boolean> connectedStates = new HashMap<>(profileCount);
            for (PendingNotification pendingNotification : pendingNotifications) {
                if (pendingNotification != null) {
                    notifyProgress(idx++, total);
                    LOG.trace("execute: Pending Notification type: ", pendingNotification.getType());
                    LOG.trace("execute: Sending Notification");
                    String smxxAddress = pendingNotification.getMetadata().getNotificationAddress();
                    LOG.trace("execute: SMxx Address {} ", smxxAddress);

                    Boolean connectedState = connectedStates.get(smxxAddress);

                    LOG.trace("execute: checking network connection {}, connectedState: {}", smxxAddress,connectedState);

                    // Only a cached true skips the probe. An address cached as false is probed
                    // again for each later notification, and if it is reachable it is then cached
                    // as true.
                    if (connectedState == null || !connectedState.booleanValue()) {
                        boolean isConnected = NetworkUtil.isConnected(smxxAddress);
                        if (!isConnected) {
                            connectedStates.put(smxxAddress, false);
                            LOG.warn("unable to connect to SMxx {} server now, so skip this notification.", smxxAddress);
                            continue;
                        } else {
                            connectedStates.put(smxxAddress, true);
                        }
                    }

                    //Handle the notification
                    HandleNotificationRequest request = new HandleNotificationRequest(pendingNotification.getPendingNotification());
                    // The HTTP service is taken from the cache by the notification's own address,
                    // so each notification goes to its own server.
                    HttpJob sendNotificationHttpJob = new HandleNotificationExchange(httpService.getHttpService2(smxxAddress), request);
                    try {
                        sendNotificationHttpJob.execute2();
                    } catch (JobException e) {
                        // A failed send is logged, and the notification is left on the card for a
                        // later run.
                        LOG.warn("execute: sending notification exception and skip it, the exception message:" + e.getMessage());
                        continue;
                    }
                    LOG.trace("execute: Finished sending Pending Notifications.");
                    LOG.trace("execute: Removing notification with seqNumber: {}", pendingNotification.getMetadata().getSeqNumber());
                    // Removal follows only a successful send. A JobException here leaves the loop
                    // and the job, and the finally block still closes the channel.
                    new RemoveNotificationRequest(pendingNotification.getMetadata().getSeqNumber(), apduService, slotId).execute2();
                    LOG.trace("execute: Notification removal finished");
                }
            }
        } finally {
            // Runs on every exit, including the early return for a null list and any exception.
            apduService.closeChannel();
        }
        return null;
    }

    /**
     * Same send-then-remove flow as the APDU path, but each card command goes through the
     * framework transport, and notifications are handled in listed order without sorting.
     */
    private Void listNotificationsViaFramework() throws JobException {
        LOG.trace("execute: ListNotificationApduJob started");
        ApduTransport frameworkTransport = ApduTransport.getInstance();
        ListNotificationCommand request = new ListNotificationCommand(20);
        request.setParam(15);
        ApduCommand command;
        EuiccNotification[] notifications;
        try {

            LOG.info("execute the command request, request ID:" + request.getCommandType());
            notifications = (EuiccNotification[]) frameworkTransport.transmit(request);
            LOG.info("ListNotificationsRequest response, total:" + notifications.length);

            final int profileCount = 5;
            Map<String, Boolean> connectedStates = new HashMap<>(profileCount);
            int total = notifications.length;
            int idx = 1;
            for (EuiccNotification notification : notifications) {
                LOG.info("notification" + notification.toString());
                // Progress is reported for every listed notification before it is retrieved, so
                // idx reaches total here.
                notifyProgress(idx++, total);
                command = new RetrieveNotificationCommand(22, notification.getSeq());
                LOG.info("execute the command request, request type:" + EuiccCommand.commandName(command.getCommandType()));
                EuiccNotification pending = (EuiccNotification) frameworkTransport.transmit(command);
                LOG.info("pending notification:" + pending.toString());
                if (pending.getData() != null) {
                    LOG.info("Get data in notification:" + HexUtil.toHex(pending.getData()));
                }

                // The target address is read from the retrieved notification, not from the list
                // entry.
                String smxxAddress = pending.getTargetAddr();
                Boolean connectedState = connectedStates.get(smxxAddress);
                LOG.trace("execute: checking network connection {}, connectedState: {}", smxxAddress,connectedState);
                if (connectedState == null || !connectedState.booleanValue()) {
                    boolean isConnected = NetworkUtil.isConnected(smxxAddress);
                    if (!isConnected) {
                        connectedStates.put(smxxAddress, false);
                        LOG.warn("unable to connect to SMxx {} server now, so skip this notification.", smxxAddress);
                        continue;
                    } else {
                        connectedStates.put(smxxAddress, true);
                    }
                }
                //Handle the notification
                HandleNotificationRequest handleRequest = new HandleNotificationRequest(pending.getData());
                HttpJob sendNotificationHttpJob = new HandleNotificationExchange(httpService.getHttpService2(smxxAddress), handleRequest);
                try {
                    sendNotificationHttpJob.execute2();
                } catch (JobException e) {
                    LOG.warn("execute: sending notification exception and skip it, the exception message:" + e.getMessage());
                    continue;
                }
                LOG.trace("execute: Finished sending Pending Notifications.");
                LOG.trace("execute: Removing notification with seqNumber: {}", pending.getSeq());
                command = new RemoveNotificationCommand(23, pending.getSeq());
                LOG.info("execute the command request, request Type:" + EuiccCommand.commandName(command.getCommandType()));
                frameworkTransport.transmit(command);
                LOG.trace("execute: Notification removal finished");
            }
        } catch (EuiccServiceException e) {
            LOG.error("frameworkEs10xExecute: failed " + e.getMessage(), e);
            this.throwEs10xFailure(e.mErrorCode, e.getMessage());
        }
        return null;
    }

    @Override
    public Void execute2() throws JobException {
        // MEP devices use the framework transport; all others open the logical channel.
        if (EuiccDeviceUtil.isMepEnabled()) {
            return listNotificationsViaFramework();
        }
        return listNotificationsViaApdu();
    }

    /**
     * Always throws: failure category 1, code 3400, with description code 36864, the given
     * message, and the card's code.
     */
    protected void throwEs10xFailure(int code, String message) throws JobException {
        EuiccFailureDescriptionImpl failureDescription = new EuiccFailureDescriptionImpl(36864, message, code);
        FailureImpl jobFailure = new FailureImpl(1, 3400, failureDescription);
        throw new JobException(jobFailure);
    }

    /**
     * Receives a 1-based index and the total count.
     */
    public interface ProgressListener {
        void onProgress(int progress, int total);
    }
}
