package collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the indexes of an array-backed collection, as androidx.collection's
 * IndexBasedArrayIterator; subclasses read and remove the element at an index.
 */
abstract class MapCollections implements Iterator {

    private int size;
    private int index;
    private boolean canRemove;

    MapCollections(int size) {
        this.size = size;
    }

    protected abstract Object colGetEntry(int index);

    protected abstract void colRemoveAt(int index);

    @Override
    public boolean hasNext() {
        return index < size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object entry = colGetEntry(index);
        index++;
        canRemove = true;
        return entry;
    }

    @Override
    public void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        // The removed slot is refilled by the next element, so index steps back onto it.
        index--;
        size--;
        canRemove = false;
        colRemoveAt(index);
    }
}
