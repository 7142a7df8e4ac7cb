/*
 * Declares how to get a JSON schema node for a Java type through a Jackson SerializerProvider. One
 * form also takes whether the value is optional.
 */
package json.schema;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.lang.reflect.Type;

public interface SchemaGenerator {
    public JsonNode getSchema(SerializerProvider provider,
                          Type type) throws JsonMappingException;
    public JsonNode getSchema(SerializerProvider provider,
            Type type, boolean isOptional) throws JsonMappingException;
}
