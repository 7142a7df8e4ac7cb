package app.euicc.job2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AppContext;
import euicc.apdu2.ApduResponse;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;

/**
 * An ES10 command longer than one APDU goes to the eUICC as STORE DATA blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EsimCommandJobTest {

    /**
     * Records each C-APDU; answers 90 00, and the given data to the last block.
     */
    private static final class RecordingChannel extends LogicalChannel {
        private final List<byte[]> apdus = new ArrayList<>();
        private final byte[] lastAnswer;

        RecordingChannel(byte[] lastAnswer) {
            super(EuiccCommand.isdrAid);
            this.lastAnswer = lastAnswer;
        }

        @Override
        protected void onClose() {
        }

        @Override
        public byte[] getSelectResponse() {
            return new byte[0];
        }

        @Override
        protected void openChannelInternal(int slot) {
        }

        @Override
        protected void selectAid() {
        }

        @Override
        public ApduResponse transmit(byte[] apdu) throws com.miui.euicc.core.common.apdu.exceptions.InvalidResponseApduException {
            // The job wipes the command once it is sent.
            apdus.add(apdu.clone());
            byte[] data = apdu[2] == (byte) 0x91 ? lastAnswer : new byte[0];
            byte[] answer = Arrays.copyOf(data, data.length + 2);
            answer[data.length] = (byte) 0x90;
            return new ApduResponse(answer);
        }
    }

    private static byte[] filled(int tag, int length) {
        byte[] value = new byte[length];
        Arrays.fill(value, (byte) tag);
        return new TlvNode(tag, value).toBytes();
    }

    @Test
    public void longCommandGoesAsNumberedStoreDataBlocks() throws Exception {
        byte[] signed2 = filled(0x30, 40);
        byte[] signature2 = filled(0x5F37, 64);
        byte[] certificate = filled(0x31, 500);
        AuthClientDpResponse authResponse = new AuthClientDpResponse(null, "00112233", null, signed2, signature2, certificate);
        byte[] answer = HexUtil.hexToBytes("BF2106A0045F370100");
        RecordingChannel channel = new RecordingChannel(answer);
        AppContext.init(RuntimeEnvironment.getApplication());

        DownloadBppRequest request = new PrepareDownloadRequest(channel, authResponse, null, null, 1).execute2();

        TlvNode command = new TlvNode(0xBF21, new byte[0]);
        command.addChild(new TlvNode(signed2));
        command.addChild(new TlvNode(signature2));
        command.addChild(new TlvNode(certificate));
        byte[] expected = command.toBytes();
        assertEquals(3, channel.apdus.size());
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int block = 0; block < 3; block++) {
            byte[] apdu = channel.apdus.get(block);
            int length = apdu[4] & 0xFF;
            assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xE2, (byte) (block == 2 ? 0x91 : 0x11), (byte) block},
                    Arrays.copyOf(apdu, 4));
            assertEquals(block == 2 ? expected.length - 510 : 255, length);
            assertEquals(6 + length, apdu.length);
            sent.write(apdu, 5, length);
        }
        assertArrayEquals(expected, sent.toByteArray());
        assertEquals("00112233", request.getTransactionId());
        assertArrayEquals(answer, request.getPrepareDownloadResponse());
    }
}
