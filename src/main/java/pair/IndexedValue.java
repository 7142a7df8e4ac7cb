package pair;

/**
 * An indexed value pair holding an index and a value.
 */
public class IndexedValue {

    private final int index;
    private final Object value;

    /**
     * Both fields are final, so a pair never changes after construction. The value may be null.
     */
    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
