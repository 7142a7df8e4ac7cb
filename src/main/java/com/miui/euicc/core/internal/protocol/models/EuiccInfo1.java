/*
 * Holds an SVN version and up to three lists of subject key identifiers. An instance is built
 * either by parsing TLV bytes or from given values, and encode writes it back to bytes. Both
 * constructors keep the V3 signing list only when the SVN major is 3 or higher. encode, equals and
 * hashCode apply that same cut, and all treat a null signing list as absent.
 */
package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.model.SubjectKeyIdentifier;
import com.miui.euicc.core.model.VersionType;

import util.TlvNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EuiccInfo1 {
    private static final int TAG = 48928;
    private static final int TAG_CI_FOR_SIGNING = 170;
    private static final int TAG_CI_FOR_SIGNING_V3 = 173;
    private static final int TAG_CI_FOR_VERIFICATION = 169;
    private static final int TAG_SUBJECT_KEY_ID = 4;
    private static final int TAG_SVN = 130;
    private final VersionType svn;
    private final List<SubjectKeyIdentifier> euiccCiPKIdForVerification;
    private final List<SubjectKeyIdentifier> euiccCiPKIdForSigning;
    private final List<SubjectKeyIdentifier> euiccCiPKIdForSigningV3;

    public EuiccInfo1(byte[] bytes) {
        TlvNode node = new TlvNode(bytes);
        // Children are keyed by tag, so input order does not matter, and a repeated tag keeps only
        // its last node. Tags 130 and 169 are mandatory: if either is missing, children.get
        // returns null and the parse throws NullPointerException.
        Map<Integer, TlvNode> children = new HashMap<>();
        for (TlvNode childNode : (List<TlvNode>) node.getChildren()) {
            children.put(childNode.getTag(), childNode);
        }

        //Retrieves the SVN field
        this.svn = VersionType.parse(children.get(TAG_SVN).getValue());
        //Retrieves the euiccCiPKIdListForVerification list
        this.euiccCiPKIdForVerification = parseSequenceOfSubjectKeyIdentifier(children.get(TAG_CI_FOR_VERIFICATION));
        //Optional list
        if (children.containsKey(TAG_CI_FOR_SIGNING)) {
            // An absent tag 170 leaves the field null rather than empty.
            this.euiccCiPKIdForSigning = parseSequenceOfSubjectKeyIdentifier(children.get(TAG_CI_FOR_SIGNING));
        } else {
            this.euiccCiPKIdForSigning = null;
        }

        //Retrieves the euiccCiPKIdListForSigningV3 for version >= 3
        if (this.svn.getMajor() >= 3 && children.containsKey(TAG_CI_FOR_SIGNING_V3)) {
            // A tag 173 list under an SVN major below 3 is ignored, so SVN 2.x input still yields
            // null here.
            this.euiccCiPKIdForSigningV3 = parseSequenceOfSubjectKeyIdentifier(children.get(TAG_CI_FOR_SIGNING_V3));
        } else {
            this.euiccCiPKIdForSigningV3 = null;
        }
    }

    public EuiccInfo1(VersionType svn, List<SubjectKeyIdentifier> euiccCiPKIdForVerification, List<SubjectKeyIdentifier> euiccCiPKIdForSigning, List<SubjectKeyIdentifier> euiccCiPKIdForSigningV3) {
        this.svn = svn;
        this.euiccCiPKIdForVerification = euiccCiPKIdForVerification;
        this.euiccCiPKIdForSigning = euiccCiPKIdForSigning;
        // Applies the same major-version cut as the byte constructor, so a V3 list passed with SVN
        // 2.x is dropped. The other two lists are stored by reference, so later changes by the
        // caller show through.
        if (getSvn().getMajor() >= 3) {
            this.euiccCiPKIdForSigningV3 = euiccCiPKIdForSigningV3;
        } else {
            this.euiccCiPKIdForSigningV3 = null;
        }
    }

    private List<SubjectKeyIdentifier> parseSequenceOfSubjectKeyIdentifier(TlvNode node) {
        List<SubjectKeyIdentifier> subjectKeyIdentifiers = new ArrayList<>();
        // Every child's value becomes one identifier whatever that child's tag is.
        for (TlvNode childNode : (List<TlvNode>) node.getChildren()) {
            subjectKeyIdentifiers.add(new SubjectKeyIdentifier(childNode.getValue()));
        }
        return subjectKeyIdentifiers;
    }

    public byte[] encode() {
        // Children are added in the order SVN, verification list, signing list, V3 list. The SVN
        // is written as three bytes, major, minor and revision, each cast to byte, so a component
        // of 256 is written as 0.
        TlvNode parent = new TlvNode(TAG, new byte[0]);
        //SVN
        TlvNode svnNode = new TlvNode(TAG_SVN, new byte[]{(byte) svn.getMajor(), (byte) svn.getMinor(), (byte) svn.getRevision()});
        TlvNode verKeyListNode = new TlvNode(TAG_CI_FOR_VERIFICATION, new byte[0]);
        //euiccCiPKIdForVerification
        for (SubjectKeyIdentifier subjectKeyIdentifier : euiccCiPKIdForVerification) {
            verKeyListNode.addChild(new TlvNode(TAG_SUBJECT_KEY_ID, subjectKeyIdentifier.getKeyidentifier()));
        }
        parent.addChild(svnNode);
        parent.addChild(verKeyListNode);
        // An empty signing list still writes an empty tag 170 node, while null omits it, so the
        // two encode differently.
        if (euiccCiPKIdForSigning != null) {
            //euiccCiPKIdForSigning
            TlvNode signKeyListNode = new TlvNode(TAG_CI_FOR_SIGNING, new byte[0]);
            for (SubjectKeyIdentifier subjectKeyIdentifier : euiccCiPKIdForSigning) {
                signKeyListNode.addChild(new TlvNode(TAG_SUBJECT_KEY_ID, subjectKeyIdentifier.getKeyidentifier()));
            }

            parent.addChild(signKeyListNode);
        }

        if (svn.getMajor() >= 3 && this.euiccCiPKIdForSigningV3 != null) {
            //euiccCiPKIdForSigningV3
            TlvNode signKeyListNode = new TlvNode(TAG_CI_FOR_SIGNING_V3, new byte[0]);
            for (SubjectKeyIdentifier subjectKeyIdentifier : euiccCiPKIdForSigningV3) {
                signKeyListNode.addChild(new TlvNode(TAG_SUBJECT_KEY_ID, subjectKeyIdentifier.getKeyidentifier()));
            }

            parent.addChild(signKeyListNode);
        }

        return parent.toBytes();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EuiccInfo1 other = (EuiccInfo1) o;
        // Lists are compared with List.equals, so identifier order matters and elements are
        // matched through SubjectKeyIdentifier.equals.
        if (!this.svn.equals(other.svn)) {
            return false;
        }
        if (!this.euiccCiPKIdForVerification.equals(other.euiccCiPKIdForVerification)) {
            return false;
        }
        if (!Objects.equals(this.euiccCiPKIdForSigning, other.euiccCiPKIdForSigning)) {
            return false;
        }
        // At major 3 or above, a null V3 list and an empty one are not equal; below 3 both V3
        // lists are null by construction.
        if (this.svn.getMajor() >= 3) {
            return Objects.equals(this.euiccCiPKIdForSigningV3, other.euiccCiPKIdForSigningV3);
        }
        return true;
    }

    public List<SubjectKeyIdentifier> getEuiccCiPKIdForSigning() {
        // Collections.unmodifiableList throws NullPointerException on null, so this getter throws
        // when tag 170 was absent. The V3 getter throws in the same way below major 3 or when tag
        // 173 was absent.
        return Collections.unmodifiableList(this.euiccCiPKIdForSigning);
    }

    public List<SubjectKeyIdentifier> getEuiccCiPKIdForSigningV3() {
        return Collections.unmodifiableList(this.euiccCiPKIdForSigningV3);
    }

    public List<SubjectKeyIdentifier> getEuiccCiPKIdForVerification() {
        return Collections.unmodifiableList(this.euiccCiPKIdForVerification);
    }

    public VersionType getSvn() {
        return this.svn;
    }

    @Override
    public int hashCode() {
        // Combines fields with factor 31, skipping null lists, and includes the V3 list only from
        // major 3, as equals does, so equal instances get equal hashes.
        int result = (this.svn.hashCode() * 31) + this.euiccCiPKIdForVerification.hashCode();
        if (this.euiccCiPKIdForSigning != null) {
            result = (result * 31) + this.euiccCiPKIdForSigning.hashCode();
        }
        if (this.svn.getMajor() >= 3 && this.euiccCiPKIdForSigningV3 != null) {
            return (result * 31) + this.euiccCiPKIdForSigningV3.hashCode();
        }
        return result;
    }
}
