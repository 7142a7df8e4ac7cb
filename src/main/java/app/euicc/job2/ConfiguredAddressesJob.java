/*
 * Reads the addresses configured in the eUICC. An empty request node is sent, and the reply is
 * split into the value under tag 128 (smdpAddr), the value under tag 129 (rootSmdsAddr) and an
 * optional key identifier under tag 130. parseString turns a missing or blank field into null, and
 * parseAddresses chooses the response constructor depending on whether the key identifier is
 * there. parseResult builds the same response type from a plain string.
 */
package app.euicc.job2;

import com.miui.euicc.core.EuiccConfiguredAddressesResponse;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.model.SubjectKeyIdentifier;

import euicc.apdu2.LogicalChannel;
import util.TlvNode;
import apdu.ApduCommand;
import command.ConfiguredAddressesCommand;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfiguredAddressesJob extends EuiccJob {

    public ConfiguredAddressesJob(LogicalChannel port, int progressWeight) {
        super(port, null, progressWeight);
    }

    /**
     * Returns null both for a missing node and for a value made only of whitespace, so callers
     * never get a blank address; any other value is decoded as UTF-8 and returned untrimmed.
     */
    private String parseString(TlvNode node) {
        String str;
        if (node == null) {
            str = "";
        } else {
            str = new String(node.getValue(), Charset.forName("UTF-8"));
        }
        if (str.trim().isEmpty()) {
            return null;
        }
        return str;
    }

    private EuiccConfiguredAddressesResponse parseAddresses(TlvNode assemblyInfo) {
        Map<Object, TlvNode> map = new HashMap<>();
        for (TlvNode tlvNode : (List<TlvNode>) assemblyInfo.getChildren()) {
            map.put(tlvNode.getTag(), tlvNode);
        }
        String smdpAddr = parseString(assemblyInfo.getChild(128, true));
        String rootSmdsAddr = parseString(assemblyInfo.getChild(129, true));
        TlvNode tlvNode2 = assemblyInfo.getChild(130, true);
        // The constructor that takes a key identifier is used only when tag 130 is present;
        // otherwise the two-address constructor is used.
        if (tlvNode2 != null) {
            SubjectKeyIdentifier skid = new SubjectKeyIdentifier(tlvNode2.getValue());
            return new EuiccConfiguredAddressesResponse(smdpAddr, rootSmdsAddr, skid);
        }
        return new EuiccConfiguredAddressesResponse(smdpAddr, rootSmdsAddr);
    }

    @Override
    protected byte[] buildCommandData() {
        return new TlvNode(48956, new byte[0]).toBytes();
    }

    @Override
    protected int getTimeout() {
        return 2101;
    }

    @Override
    protected ApduCommand buildRequest() {
        return new ConfiguredAddressesCommand(9);
    }

    @Override
    public EuiccConfiguredAddressesResponse execute2() throws JobException {
        // Narrows the base class result to the response type; the cast fails if the base returns
        // any other type.
        return (EuiccConfiguredAddressesResponse) super.execute2();
    }

    @Override
    protected EuiccConfiguredAddressesResponse parseResponse(byte[] bytes) {
        return parseAddresses(new TlvNode(bytes, 0, bytes.length));
    }

    @Override
    protected EuiccConfiguredAddressesResponse parseResult(Object result) {
        // A null result gives a response with two empty strings rather than null; any other result
        // must be a String, which becomes the first address while the second is empty.
        if (result == null) {
            return new EuiccConfiguredAddressesResponse("", "");
        }
        return new EuiccConfiguredAddressesResponse((String) result, "");
    }

}
