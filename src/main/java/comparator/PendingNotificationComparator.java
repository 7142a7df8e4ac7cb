package comparator;

import com.miui.euicc.core.internal.protocol.phase.models.PendingNotification;

import java.util.Comparator;

/**
 * Orders pending notifications by sequence number, so they are sent in the order the eUICC made
 * them; null entries go last.
 */
public class PendingNotificationComparator implements Comparator<PendingNotification> {
    @Override
    public int compare(PendingNotification first, PendingNotification second) {
        if (first == null || second == null) {
            return first == second ? 0 : first == null ? 1 : -1;
        }
        return Integer.compare(first.getMetadata().getSeqNumber(), second.getMetadata().getSeqNumber());
    }
}
