package json.schema;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.g_2;
import com.fasterxml.jackson.databind.n_2;

import java.lang.reflect.Type;

/**
 * The second overload adds isOptional; the first takes only the provider and type.
 */
public interface SchemaGenerator {
    public g_2 getSchema(n_2 provider,
                          Type type) throws JsonMappingException;
    public g_2 getSchema(n_2 provider,
            Type type, boolean isOptional) throws JsonMappingException;
}
