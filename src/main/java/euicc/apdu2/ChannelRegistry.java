/*
 * Caches one LogicalChannel per AID, keyed by the AID's hex string, so separate arrays with equal
 * bytes share a channel. Subclasses supply createChannel, which is called only when no channel is
 * cached for that key. A null AID throws IllegalArgumentException.
 */
package euicc.apdu2;

import util.HexUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A registry used to create and obtain the logical channel
 */
public abstract class ChannelRegistry {

  private static final Logger logger = LoggerFactory.getLogger(ChannelRegistry.class);
  private final Map channels = new HashMap();

  protected ChannelRegistry() {
  }

  protected abstract LogicalChannel createChannel(byte[] bArr);

  public LogicalChannel getChannel(byte[] bArr) {
    if (bArr != null) {
      String hexString = HexUtil.toHex(bArr);
      LogicalChannel logicalChannel = (LogicalChannel) this.channels.get(hexString);
      if (logicalChannel != null) {
        return logicalChannel;
      }
      LogicalChannel createChannel = createChannel(bArr);
      this.channels.put(hexString, createChannel);
      return createChannel;
    }
    throw new IllegalArgumentException("aid cannot be null");
  }
}
