/*
 * Base class that gives each subclass toJsonString, which passes the object itself to
 * JsonUtil.serialize.
 */
package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.internal.utils.JsonUtil;

public class JsonSerializable {
    protected JsonSerializable() {}

    public final String toJsonString() {
        return JsonUtil.serialize(this);
    }
}
