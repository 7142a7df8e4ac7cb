/*
 * Wraps a response APDU: a copy of at least two bytes, where the last two are the status bytes and
 * the rest is data. Getters return fresh copies. For example, bytes 6A 90 00 give data 6A and
 * status word (0x90 << 8) + 0x00 = 0x9000.
 */
package euicc.apdu2;

import com.miui.euicc.core.common.apdu.exceptions.InvalidResponseApduException;

import util.HexUtil;

import java.util.Arrays;

public class ApduResponse {

  private final byte[] data;

  public ApduResponse(byte[] response) throws InvalidResponseApduException {
    // Fewer than two bytes cannot hold a status word.
    if (response == null || response.length < 2) {
      throw new InvalidResponseApduException(response);
    }
    this.data = response.clone();
  }

  public final byte[] getData() {
    return Arrays.copyOfRange(this.data, 0, getDataLength());
  }

  public final int getDataLength() {
    return this.data.length - 2;
  }

  public final int getStatusWord() {
    return ((this.data[getDataLength()] & 0xFF) << 8) + (this.data[getDataLength() + 1] & 0xFF);
  }

  public final byte[] getStatusBytes() {
    byte[] bArr = this.data;
    return Arrays.copyOfRange(bArr, getDataLength(), bArr.length);
  }

  public String toString() {
    return HexUtil.toHex(getData()) + "_" + HexUtil.toHex(getStatusBytes());
  }
}
