/*
 * Custom Jackson deserializer that picks the concrete AuthClientResponse subtype from the fields
 * the JSON object contains. It reads the whole object into a tree and checks its field names
 * against a registry that maps names to classes. It then converts the same tree to the chosen
 * class.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthClientResponseDeserializer extends StdDeserializer<AuthClientResponse> {
    /**
     * Each key is a JSON field name that marks one subtype, so adding a subtype means adding its
     * marker field here.
     */
    private final Map<String, Class<? extends AuthClientResponse>> registry = new HashMap<>();

    public AuthClientResponseDeserializer() {
        super(AuthClientResponse.class);

        registry.put("profileMetadata", AuthClientDpResponse.class);
        registry.put("eventEntries", AuthClientDsResponseV2.class);
    }

    @Override
    public AuthClientResponse deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Requires the parser's codec to be an ObjectMapper, because the cast fails otherwise.
        ObjectMapper mapper = (ObjectMapper) p.getCodec();
        ObjectNode node = mapper.readTree(p);

        Class<? extends AuthClientResponse> responseClass = null;

        // The first field name found in the registry decides the concrete response type
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            String fieldName = entry.getKey();
            if (registry.containsKey(fieldName)) {
                responseClass = registry.get(fieldName);
                break;
            }
        }

        // With no marker field, e.g. a body holding only header and transactionId, the tree is
        // read as AuthClientErrorResponse.
        if (responseClass != null) {
            return mapper.treeToValue(node, responseClass);
        } else {
            return mapper.treeToValue(node, AuthClientErrorResponse.class);
        }
    }
}
