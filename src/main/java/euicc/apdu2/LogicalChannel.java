/*
 * Reference-counts a channel by thread. openChannel records the caller's thread id, and
 * closeChannel removes it, calling onClose only once no thread remains and the channel is open.
 * When EuiccDeviceUtil reports MEP disabled, openChannelInternal runs on every openChannel call,
 * but selectAid runs only while the channel is not yet open. closeAsync closes on a new thread
 * regardless of remaining users and clears them all.
 */
package euicc.apdu2;

import com.miui.euicc.core.common.apdu.exceptions.InitApduSessionException;
import com.miui.euicc.core.common.apdu.exceptions.InvalidResponseApduException;
import com.miui.euicc.core.common.apdu.exceptions.OpenChannelException;
import com.miui.euicc.core.common.apdu.exceptions.SendApduException;

import euicc.EuiccDeviceUtil;
import util.HexUtil;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logical channel to the applet identified by an AID, shared by the threads that open it.
 */
public abstract class LogicalChannel {

  private static final Logger logger = LoggerFactory.getLogger(LogicalChannel.class);

  protected final byte[] aid;
  /**
   * Set after the first successful open and cleared by either close path.
   */
  private boolean opened = false;
  /**
   * Used as a set of thread ids (boxed longs). The value is always TRUE.
   */
  HashMap threadUsers;

  protected LogicalChannel(byte[] aid) {
    this.threadUsers = new HashMap(3);
    this.aid = aid;
  }

  protected abstract void onClose();

  public abstract byte[] getSelectResponse();

  protected abstract void openChannelInternal(int i);

  protected abstract void selectAid() throws OpenChannelException;

  public abstract ApduResponse transmit(byte[] bArr) throws InvalidResponseApduException, SendApduException;

  /**
   * If selectAid throws, opened stays false and the thread is not recorded, so a later call
   * selects again.
   */
  public synchronized void openChannel(int i) throws OpenChannelException, TimeoutException, InitApduSessionException {
    if (!EuiccDeviceUtil.isMepEnabled()) {
      openChannelInternal(i);
    }
    if (!this.opened) {
      logger.debug("start: Open Channel and selecting AID {}", HexUtil.toHex(this.aid));
      if (!EuiccDeviceUtil.isMepEnabled()) {
        selectAid();
      }
    }
    this.opened = true;
    long id = Thread.currentThread().getId();
    if (!this.threadUsers.containsKey(id)) {
      this.threadUsers.put(id, Boolean.TRUE);
    }
  }

  public void closeChannel() {
    synchronized (this) {
      long id = Thread.currentThread().getId();
      if (this.threadUsers.containsKey(id)) {
        this.threadUsers.remove(id);
      }
      // Closes only when the last recorded thread has left. A thread that never opened the channel
      // can still trigger this if the set is already empty.
      if (this.threadUsers.size() == 0 && this.opened) {
        synchronized (this) {
          onClose();
          this.opened = false;
        }
      }
    }
  }

  /**
   * Does nothing unless z is true and the channel is open. The new thread takes the same lock, so
   * it waits for any synchronized call already in progress.
   */
  public synchronized void closeAsync(boolean z) {
    if (z) {
      if (this.opened) {
        new Thread() {
          @Override
          public void run() {
            super.run();
            synchronized (LogicalChannel.this) {
              LogicalChannel.this.onClose();
              LogicalChannel.this.opened = false;
              LogicalChannel.this.threadUsers.clear();
            }
          }
        }.start();
      }
    }
  }
}
