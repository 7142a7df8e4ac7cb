package json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Two holders are equal when their nodes are equal, or when both nodes are null.
 */
public class SchemaHolder {
    private final ObjectNode node;
    public SchemaHolder(ObjectNode node) {
        this.node = node;
    }
    /**
     * Creates a schema node of type "any".
     */
    public static JsonNode createAnySchema() {
        // An ObjectNode is built and returned through its JsonNode type.
        final ObjectNode result = JsonNodeFactory.instance.objectNode();
        result.put("type", "any");
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof SchemaHolder))
            return false;
        SchemaHolder other = (SchemaHolder) obj;
        if (node == null) {
            if (other.node != null)
                return false;
        } else if (!node.equals(other.node))
            return false;
        return true;
    }

    /**
     * @return Hash code based on the physical JSON content
     */
    @Override
    public int hashCode() {
        // Equal nodes give equal hash codes, which keeps this consistent with equals.
        return node.hashCode();
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
