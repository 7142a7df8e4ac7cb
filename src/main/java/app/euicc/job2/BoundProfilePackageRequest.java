/*
 * Installs a bound profile package held as one TLV byte array, using one of two transport paths.
 * execute2 checks a device flag. When the flag is set, the whole package goes out as a single
 * Es10xCommand through the shared ApduTransport. Otherwise the package's top-level children are
 * cut into Segment objects by leading tag and sent one by one as SegmentRequest jobs over the
 * logical channel. Segment sending stops early once a response carries an 0xA1 child, progress is
 * reported as the share of segments sent, and unknown leading tags and transport errors both
 * surface as JobException.
 */
package app.euicc.job2;

import com.miui.euicc.core.internal.failures.EuiccFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.phase.es10x.EuiccServiceException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.EuiccDeviceUtil;
import apdu.ApduCommand;
import apdu.ApduTransport;
import apdu.Es10xCommand;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import util.HexUtil;
import util.TlvNode;

public class BoundProfilePackageRequest extends Job<byte[]> {
    private static final Logger log = LoggerFactory.getLogger(BoundProfilePackageRequest.class);

    /**
     * Complete bound profile package: executeSegments and prependHeader parse it again, and the
     * framework path sends it unchanged.
     */
    private final byte[] profilePackage;
    private final LogicalChannel session;

    public BoundProfilePackageRequest(LogicalChannel session, byte[] profilePackage, ProgressCallback progressCallback, int progressWeight) {
        super(progressCallback, progressWeight);
        this.profilePackage = profilePackage;
        this.session = session;
    }

    /**
     * Builds the full segment list before sending anything, so an unknown leading tag fails the
     * job before any segment reaches the card; only the last response received is returned.
     */
    private byte[] executeSegments() throws JobException {
        byte[] response = new byte[0];
        TlvNode node = new TlvNode(profilePackage);
        List<TlvNode> children = node.getChildren();
        List<Segment> segments = new ArrayList<>();
        for (TlvNode child : children) {
            segments.addAll(constructSegments(child.toBytes()));
        }
        int segmentCount = segments.size();
        int counter = 0;
        boolean done = false;
        // The loop ends after the first response with a direct 0xA1 child even if segments remain,
        // and that response becomes the result.
        for (int i = 0; i < segmentCount && !done; i++) {
            Segment segment = segments.get(i);
            log.debug("execute: segment #{}, len = {} value = {}, origin = {}", counter, HexUtil.toHex(segment.data), segment.data.length, segment.tag);
            response = new SegmentRequest(session, segment, progressWeight).execute2();
            done = hasTag161(response);
            counter++;
            // Progress is an integer percent of segments sent: with 3 segments the reports are 33,
            // 66 and 100, and if the loop stops after the first one, the last report is 33.
            reportProgress(counter * 100 / segmentCount);
        }
        return response;
    }

    /**
     * Puts the outer tag and length of the whole package, as built by encodeTagPair, in front of
     * data, so the 0xBF23 segment carries the package header followed by that child.
     */
    private byte[] prependHeader(byte[] data) {
        TlvNode tlv = new TlvNode(profilePackage);
        tlv.getTag();
        byte[] headerData = encodeTagPair(tlv);
        ByteBuffer bb = ByteBuffer.allocate(headerData.length + data.length);
        bb.put(headerData);
        bb.put(data);
        return bb.array();
    }

    private List<Segment> constructSegments(byte[] bytes) throws JobException {
        List<Segment> result = new ArrayList<>();
        TlvNode node = new TlvNode(bytes);
        log.info("constructSegments: Re-Constructing");
        // Maps each top-level child to segments by tag. 0xBF23 gets the package header prepended
        // and code 2601, and 0xA0 and 0xA2 go whole as 2606 and 2607. 0xA1 and 0xA3 are split into
        // a header segment plus one segment per inner child, coded 2608 and 2609.
        switch (node.getTag()) {
            case 0xBF23:
                bytes = prependHeader(bytes);
                result.add(new Segment(2601, bytes));
                break;
            case 0xA0:
                result.add(new Segment(2606, bytes));
                break;
            case 0xA2:
                result.add(new Segment(2607, bytes));
                break;
            case 0xA1:
                addSegmentsWithHeader(2608, node, result);
                break;
            case 0xA3:
                addSegmentsWithHeader(2609, node, result);
                break;
            // Any other leading tag aborts the job with failure code 2600 and status 0x6A88.
            default:
                log.info("constructSegments: Unknown Leading tag {} is found in Bound Profile Package.", node.getTag());
                EuiccFailureDescriptionImpl failureDescription = new EuiccFailureDescriptionImpl(0x6A88
                        , "Failed to install profile. Unknown leading tag is found in Bound Profile Package."
                        , 5);
                FailureImpl<?> failure = new FailureImpl<>(1, 2600, failureDescription);
                throw new JobException(failure);
        }
        return result;
    }

    /**
     * Sends the whole package as one command of type 18 and reports 100 percent only on success.
     * An EuiccServiceException becomes a JobException through failWithError, carrying the
     * exception's error code and message, so the null response is never returned.
     */
    private byte[] executeFrameworkCommand() throws JobException {
        log.info("enter into frameworkEs10xExecute");
        byte[] response = null;

        Es10xCommand command = new Es10xCommand(18);
        command.setData(profilePackage);

        ApduTransport transport = ApduTransport.getInstance();
        try {
            log.info("execute the command request, request ID:" + command.getCommandType());
            response = (byte[]) transport.transmit(command);
            reportProgress(100);
        } catch (EuiccServiceException e) {
            log.error("frameworkEs10xExecute: failed " + e.getMessage(), e);
            failWithError(e.mErrorCode, e.getMessage());
        }

        return response;
    }

    /*
     * Encodes the node's tag followed by its length, each as minimal big-endian bytes.
     */
    private byte[] encodeTagPair(TlvNode node) {
        byte[] tagCode = encodeInt(node.getTag());
        byte[] lengthCode = encodeInt(node.readLength());
        ByteBuffer bb = ByteBuffer.allocate(tagCode.length + lengthCode.length);
        bb.put(tagCode);
        bb.put(lengthCode);
        return bb.array();
    }

    /**
     * Returns the minimal big-endian bytes of n by dropping leading zero bytes from its 32 bits.
     * For 0xBF23, numberOfLeadingZeros is 16, giving 4 - 2 = 2 bytes, BF 23, and a length of 200
     * gives the single byte C8. Zero yields one 00 byte.
     */
    private byte[] encodeInt(int n) {
        if (n == 0) return new byte[]{0};
        int z = Integer.numberOfLeadingZeros(n);
        byte[] b = new byte[4 - (z / Byte.SIZE)];
        for (int i = 3 - (z / Byte.SIZE), j = 0; i >= 0; i--, j++) {
            b[j] = (byte) ((n >> (i * Byte.SIZE)) & 0xFF);
        }
        return b;
    }

    /**
     * True when the response parses to a TLV with a direct 0xA1 child; a null response counts as
     * false.
     */
    private boolean hasTag161(byte[] response) {
        if (response == null) {
            return false;
        }
        TlvNode node = new TlvNode(response);
        TlvNode child = node.getChild(0xA1);
        return child != null;
    }

    /**
     * First adds a segment holding only the container's tag and length, then one segment per child
     * with that child's full TLV bytes, all under the same code, so the container header is sent
     * before its contents.
     */
    private void addSegmentsWithHeader(int tag, TlvNode node, List<Segment> segments) {
        segments.add(new Segment(tag, encodeTagPair(node)));
        List<TlvNode> children = node.getChildren();
        for (TlvNode child : children) {
            segments.add(new Segment(tag, child.toBytes()));
        }
    }

    @Override
    public byte[] execute2() throws JobException {
        log.debug("execute()");
        // frameworkEs10xExecute
        if (EuiccDeviceUtil.isMepEnabled()) {
            return executeFrameworkCommand();
        } else {
            return executeSegments();
        }
    }

    /**
     * Always throws: wraps errCode and message in a failure with code 2600 and status 0x9000, so
     * execution never continues past a call to it.
     */
    protected void failWithError(int errCode, String message) throws JobException {
        EuiccFailureDescriptionImpl failureDescription = new EuiccFailureDescriptionImpl(0x9000, message, errCode);
        FailureImpl<?> failure = new FailureImpl<>(1, 2600, failureDescription);
        throw new JobException(failure);
    }

    /**
     * Pairs the numeric code chosen in constructSegments with the bytes to send for that segment.
     */
    private final class Segment {
        private final int tag;
        private final byte[] data;

        private Segment(int t, byte[] d) {
            this.tag = t;
            this.data = d;
        }
    }

    /**
     * Job for one segment over the shared channel. The segment bytes become the command data and a
     * type-18 Es10xCommand is the request. Both parse methods hand the bytes back unchanged, with
     * parseResult casting the framework object.
     */
    private final class SegmentRequest extends EuiccJob<byte[], byte[], byte[]> {
        private final Segment segment;

        SegmentRequest(LogicalChannel session, Segment segment, int progressWeight) {
            super(session, null, progressWeight);
            this.segment = segment;
        }

        @Override
        protected byte[] buildCommandData() {
            return segment.data;
        }

        @Override
        protected int getTimeout() {
            return segment.tag;
        }

        @Override
        protected ApduCommand<byte[]> buildRequest() {
            return new Es10xCommand(18);
        }

        @Override
        protected byte[] parseResponse(byte[] response) {
            return response;
        }

        @Override
        protected byte[] parseResult(Object fwResult) {
            return (byte[]) fwResult;
        }
    }
}
