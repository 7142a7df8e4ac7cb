/*
 * Holds an ordered list of language strings and encodes it as a TLV node tagged 163 with one
 * tag-12 UTF-8 child per entry, in list order. Both constructors start with an empty list, and
 * getsupportedLanguages hands out that live, mutable list.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import util.TlvNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PreferredLanguages {
    private List<String> supportedLangSeq = null;

    public PreferredLanguages() {
        this.supportedLangSeq = new ArrayList();
    }

    public void add(String item) {
        this.supportedLangSeq.add(item);
    }

    public PreferredLanguages(List<String> items) {
        this.supportedLangSeq = new ArrayList();
        // Null or empty input leaves the list empty.
        if (items == null || items.size() <= 0) {
            return;
        }
        add(items);
    }

    public void add(List<String> itemList) {
        // A null list makes addAll throw NullPointerException.
        this.supportedLangSeq.addAll(itemList);
    }

    public List<String> getsupportedLanguages() {
        if (this.supportedLangSeq == null) {
            this.supportedLangSeq = new ArrayList();
        }
        return this.supportedLangSeq;
    }

    public TlvNode toBerTlv() {
        // With no entries the node is returned with no children.
        TlvNode tlvNode = new TlvNode(163, new byte[0]);
        List<String> list = this.supportedLangSeq;
        if (list != null && list.size() > 0) {
            for (String str : this.supportedLangSeq) {
                try {
                    // Java always supports UTF-8 under this alias, so the catch does not run in
                    // practice.
                    tlvNode.addChild(new TlvNode(12, str.getBytes("UTF8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return tlvNode;
    }
}
