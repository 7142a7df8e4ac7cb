/*
 * Static Jackson helpers that turn JSON text into objects and back; both log a failure and return
 * null rather than throw.
 */
package com.miui.euicc.core.internal.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientResponseDeserializer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * This class cannot be instantiated.
     */
    private JsonUtil() {
    }

    /**
     * Null text or class returns null without parsing.
     */
    public static <T> T deserialize(String data, Class<T> clz) {
        if (data == null || clz == null) {
            return null;
        }
        try {
            // A fresh mapper per call, with a module that routes AuthClientResponse, including as
            // a nested field, through AuthClientResponseDeserializer.
            ObjectMapper mapper = new ObjectMapper();
            SimpleModule sim = new SimpleModule("AuthClientSmxxRespModule");
            sim.addDeserializer(AuthClientResponse.class, new AuthClientResponseDeserializer());
            mapper.registerModule(sim);
            return mapper.readValue(data, clz);
        } catch (IOException e) {
            LOGGER.error("deserialize: ", e);
        }
        return null;
    }

    public static <T> String serialize(T response) {
        try {
            // Plain mapper without the custom module; serialization uses Jackson's default rules.
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            LOGGER.error("serialize: ", e);
            return null;
        }
    }
}
