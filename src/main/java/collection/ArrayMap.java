/*
 * Adds the java.util.Map view methods to SimpleArrayMap, whose entries are addressed by index
 * through keyAt, valueAt, setValueAt and removeAt. The key set, values collection and entry set
 * are inner views with no storage of their own. Each one reads and changes the enclosing map by
 * index, so a change made through a view shows in the map at once, and the other way round.
 * Removal loops adjust their indices because removeAt shifts every later entry down by one. Entry
 * iteration hands out the iterator itself as the entry, so an entry is only usable until the next
 * step.
 */
package collection;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import androidx.collection.SimpleArrayMap;

public class ArrayMap extends SimpleArrayMap implements Map {

  /**
   * Each of these views is built on the first call to keySet(), entrySet() or values() and reused
   * after that, so repeated calls return the same live view.
   */
  KeySet mKeySet;
  EntrySet mEntrySet;
  ValuesCollection mValues;

  /**
   * Set equality by size plus containsAll. For example, {a, b} against {a, c} has equal sizes of 2
   * but fails containsAll, so the result is false. A NullPointerException or ClassCastException
   * from containsAll is taken to mean not equal.
   */
  static boolean equalsSet(Set set, Object o) {
    if (set == o) {
      return true;
    }
    if (o instanceof Set) {
      Set set2 = (Set) o;
      try {
        if (set.size() != set2.size() || !set.containsAll(set2)) {
          return false;
        }
        return true;
      } catch (NullPointerException | ClassCastException e) {
        return false;
      }
    } else {
      return false;
    }
  }

  public ArrayMap() {
  }

  public ArrayMap(int i) {
    super(i);
  }

  public ArrayMap(SimpleArrayMap simpleArrayMap) {
    super(simpleArrayMap);
  }

  // offset 0 copies the keys, offset 1 the values
  Object[] toArrayHelper(Object[] objArr, int i) {
    int i2 = this.size();
    // A too-small array is replaced by a new one of the same component type. For example, with
    // size 3 and offset 1, slot 2 reads valueAt(2).
    if (objArr.length < i2) {
      objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i2);
    }
    for (int i3 = 0; i3 < i2; i3++) {
      objArr[i3] = i == 0 ? keyAt(i3) : valueAt(i3);
    }
    // Per the Collection.toArray contract, the slot just past the last element is set to null when
    // the array is larger. With length 5 and size 3, slot 3 becomes null and slot 4 is left
    // untouched.
    if (objArr.length > i2) {
      objArr[i2] = null;
    }
    return objArr;
  }

  // SimpleArrayMap's own indexOfValue is package-private.
  int indexOfValue(Object value) {
    // Linear scan that returns the first matching index, or -1 if none matches. Objects.equals
    // lets a null value match a stored null.
    for (int i = 0; i < size(); i++) {
      if (Objects.equals(value, valueAt(i))) {
        return i;
      }
    }
    return -1;
  }

  public Set entrySet() {
    EntrySet entrySet = this.mEntrySet;
    if (entrySet != null) {
      return entrySet;
    }
    EntrySet entrySet2 = new EntrySet();
    this.mEntrySet = entrySet2;
    return entrySet2;
  }

  public Set keySet() {
    KeySet keySet = this.mKeySet;
    if (keySet != null) {
      return keySet;
    }
    KeySet keySet2 = new KeySet();
    this.mKeySet = keySet2;
    return keySet2;
  }

  /**
   * An empty collection yields true.
   */
  public boolean containsAllKeys(Collection collection) {
    for (Object key : collection) {
      if (!containsKey(key)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Change is detected only by comparing the size before and after. Keys that are absent, or that
   * repeat in the collection, leave the size unchanged.
   */
  public boolean removeAllKeys(Collection collection) {
    int i = this.size();
    for (Object key : collection) {
      remove(key);
    }
    if (i != this.size()) {
      return true;
    }
    return false;
  }

  public void putAll(Map map) {
    // Grows once up front. The sum overcounts when keys overlap, which only leaves spare capacity.
    ensureCapacity(this.size() + map.size());
    for (Entry entry : (Set<Entry>) map.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
  }

  public boolean retainAllKeys(Collection collection) {
    int i = this.size();
    // Walks from the last index down, because removeAt shifts later entries left. With size 3,
    // removing index 1 moves the old index 2 into slot 1, which has already been visited.
    for (int i2 = i - 1; i2 >= 0; i2--) {
      if (!collection.contains(keyAt(i2))) {
        removeAt(i2);
      }
    }
    if (i != this.size()) {
      return true;
    }
    return false;
  }

  public Collection values() {
    ValuesCollection valuesCollection = this.mValues;
    if (valuesCollection != null) {
      return valuesCollection;
    }
    ValuesCollection valuesCollection2 = new ValuesCollection();
    this.mValues = valuesCollection2;
    return valuesCollection2;
  }

  // Iterates the entries and serves itself as the current entry
  final class MapIterator implements Entry, Iterator {

    /**
     * True only between a next() call and the following remove(). Every entry accessor throws
     * while it is false.
     */
    boolean valid;
    int end;
    int index;

    public Map.Entry next() {
      if (hasNext()) {
        this.index++;
        this.valid = true;
        return this;
      }
      throw new NoSuchElementException();
    }

    /**
     * end is fixed at creation. With size 3, end is 2, and index steps from -1 through 0, 1 and 2.
     */
    MapIterator() {
      this.end = ArrayMap.this.size() - 1;
      this.index = -1;
    }

    /**
     * Compares the other entry's key and value with the current slot. It throws rather than
     * returning false when there is no current entry.
     */
    public boolean equals(Object obj) {
      String str = "This container does not support retaining Map.Entry objects";
      if (!this.valid) {
        throw new IllegalStateException(str);
      } else if (!(obj instanceof Entry)) {
        return false;
      } else {
        Entry entry = (Entry) obj;
        if (!Objects.equals(entry.getKey(), ArrayMap.this.keyAt(this.index)) || !Objects.equals(entry.getValue(), ArrayMap.this.valueAt(this.index))) {
          return false;
        }
        return true;
      }
    }

    public Object getKey() {
      if (this.valid) {
        return ArrayMap.this.keyAt(this.index);
      }
      throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public Object getValue() {
      if (this.valid) {
        return ArrayMap.this.valueAt(this.index);
      }
      throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public boolean hasNext() {
      if (this.index < this.end) {
        return true;
      }
      return false;
    }

    /**
     * Follows the Map.Entry hash rule: key hash XOR value hash, with null counting as 0. Key hash
     * 6 and value hash 3 give 5.
     */
    public int hashCode() {
      String str = "This container does not support retaining Map.Entry objects";
      if (this.valid) {
        Object keyAt = ArrayMap.this.keyAt(this.index);
        Object valueAt = ArrayMap.this.valueAt(this.index);
        int i = 0;
        int hashCode = keyAt == null ? 0 : keyAt.hashCode();
        if (valueAt != null) {
          i = valueAt.hashCode();
        }
        return hashCode ^ i;
      }
      throw new IllegalStateException(str);
    }

    /**
     * removeAt shifts later entries down, so index and end both step back so that the next call to
     * next() lands on the entry that moved into the freed slot. From index 1 of 3, this gives
     * index 0 and end 1, and next() then returns the old third entry at index 1. Clearing valid
     * blocks a second remove.
     */
    public void remove() {
      if (this.valid) {
        ArrayMap.this.removeAt(this.index);
        this.index--;
        this.end--;
        this.valid = false;
        return;
      }
      throw new IllegalStateException();
    }

    /**
     * Returns the previous value that setValueAt reports.
     */
    public Object setValue(Object obj) {
      if (this.valid) {
        return ArrayMap.this.setValueAt(this.index, obj);
      }
      throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    /**
     * Throws IllegalStateException through getKey when there is no current entry.
     */
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(getKey());
      sb.append("=");
      sb.append(getValue());
      return sb.toString();
    }
  }

  /**
   * Live view of the values. Adding is unsupported because a value alone has no key, and clear
   * empties the whole map.
   */
  final class ValuesCollection implements Collection {

    public boolean add(Object obj) {
      throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection collection) {
      throw new UnsupportedOperationException();
    }

    ValuesCollection() {
    }

    @Override
    public void clear() {
      ArrayMap.this.clear();
    }

    public boolean contains(Object obj) {
      if (ArrayMap.this.indexOfValue(obj) >= 0) {
        return true;
      }
      return false;
    }

    public boolean containsAll(Collection collection) {
      for (Object value : collection) {
        if (!contains(value)) {
          return false;
        }
      }
      return true;
    }

    public boolean isEmpty() {
      return ArrayMap.this.isEmpty();
    }

    public Iterator iterator() {
      return new ValueIterator();
    }

    /**
     * Removes only the first entry whose value is equal.
     */
    public boolean remove(Object obj) {
      int indexOfValue = ArrayMap.this.indexOfValue(obj);
      if (indexOfValue < 0) {
        return false;
      }
      ArrayMap.this.removeAt(indexOfValue);
      return true;
    }

    /**
     * After a removal, i2-- re-examines the slot the next entry shifted into, and i-- tracks the
     * smaller size. With values [x, x, y] and {x}, index 0 is removed twice, leaving [y].
     */
    public boolean removeAll(Collection collection) {
      int i = ArrayMap.this.size();
      boolean changed = false;
      for (int i2 = 0; i2 < i; i2++) {
        if (collection.contains(ArrayMap.this.valueAt(i2))) {
          ArrayMap.this.removeAt(i2);
          i2--;
          i--;
          changed = true;
        }
      }
      return changed;
    }

    /**
     * Same index adjustment as removeAll, but it drops values that are not contained in the
     * collection.
     */
    public boolean retainAll(Collection collection) {
      int i = ArrayMap.this.size();
      boolean changed = false;
      for (int i2 = 0; i2 < i; i2++) {
        if (!collection.contains(ArrayMap.this.valueAt(i2))) {
          ArrayMap.this.removeAt(i2);
          i2--;
          i--;
          changed = true;
        }
      }
      return changed;
    }

    public int size() {
      return ArrayMap.this.size();
    }

    public Object[] toArray() {
      int i = ArrayMap.this.size();
      Object[] objArr = new Object[i];
      for (int i2 = 0; i2 < i; i2++) {
        objArr[i2] = ArrayMap.this.valueAt(i2);
      }
      return objArr;
    }

    public Object[] toArray(Object[] objArr) {
      return ArrayMap.this.toArrayHelper(objArr, 1);
    }
  }

  /**
   * Passes the size at creation to MapCollections and serves each index with the value and removal
   * of that map slot.
   */
  final class ValueIterator extends MapCollections {

    ValueIterator() {
      super(ArrayMap.this.size());
    }

    @Override
    protected Object colGetEntry(int i) {
      return ArrayMap.this.valueAt(i);
    }

    @Override
    protected void colRemoveAt(int i) {
      ArrayMap.this.removeAt(i);
    }
  }

  /**
   * Same as ValueIterator, but it yields keys.
   */
  final class KeyIterator extends MapCollections {

    KeyIterator() {
      super(ArrayMap.this.size());
    }

    @Override
    protected Object colGetEntry(int i) {
      return ArrayMap.this.keyAt(i);
    }

    @Override
    protected void colRemoveAt(int i) {
      ArrayMap.this.removeAt(i);
    }
  }

  /**
   * Live view of the keys. Lookups and removals go through the map's own key methods.
   */
  final class KeySet implements Set {

    public Object[] toArray() {
      int i = ArrayMap.this.size();
      Object[] objArr = new Object[i];
      for (int i2 = 0; i2 < i; i2++) {
        objArr[i2] = ArrayMap.this.keyAt(i2);
      }
      return objArr;
    }

    public Object[] toArray(Object[] objArr) {
      return ArrayMap.this.toArrayHelper(objArr, 0);
    }

    public boolean add(Object obj) {
      throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection collection) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
      ArrayMap.this.clear();
    }

    public boolean contains(Object obj) {
      return ArrayMap.this.containsKey(obj);
    }

    public boolean containsAll(Collection collection) {
      return ArrayMap.this.containsAllKeys(collection);
    }

    public boolean equals(Object obj) {
      return ArrayMap.equalsSet(this, obj);
    }

    /**
     * Sum of the key hashes with null counting as 0, which is the Set.hashCode rule, so the result
     * matches any other Set holding the same keys. Keys hashing to 1 and 4 give 5.
     */
    public int hashCode() {
      int i = 0;
      for (int i2 = ArrayMap.this.size() - 1; i2 >= 0; i2--) {
        Object keyAt = ArrayMap.this.keyAt(i2);
        i += keyAt == null ? 0 : keyAt.hashCode();
      }
      return i;
    }

    public boolean isEmpty() {
      return ArrayMap.this.isEmpty();
    }

    public Iterator iterator() {
      return new KeyIterator();
    }

    /**
     * Looks the key up by index and removes it. It returns false when the key is absent.
     */
    public boolean remove(Object obj) {
      int indexOfKey = ArrayMap.this.indexOfKey(obj);
      if (indexOfKey < 0) {
        return false;
      }
      ArrayMap.this.removeAt(indexOfKey);
      return true;
    }

    public boolean removeAll(Collection collection) {
      return ArrayMap.this.removeAllKeys(collection);
    }

    public boolean retainAll(Collection collection) {
      return ArrayMap.this.retainAllKeys(collection);
    }

    public int size() {
      return ArrayMap.this.size();
    }

    KeySet() {
    }
  }

  /**
   * toArray copies each entry into its own object. Every other Set method is inherited from
   * AbstractSet and goes through the shared MapIterator.
   */
  final class EntrySet extends AbstractSet {

    @Override
    public Object[] toArray() {
      // A zero-length array makes toArray(Object[]) allocate an Object[] of exactly the map size.
      return toArray(new Object[0]);
    }

    @Override
    public Object[] toArray(Object[] objArr) {
      int i = ArrayMap.this.size();
      if (objArr.length < i) {
        objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
      }
      for (int i2 = 0; i2 < i; i2++) {
        objArr[i2] = new AbstractMap.SimpleEntry(ArrayMap.this.keyAt(i2), ArrayMap.this.valueAt(i2));
      }
      if (objArr.length > i) {
        objArr[i] = null;
      }
      return objArr;
    }

    @Override
    public Iterator iterator() {
      // Every iteration gets a new MapIterator, whose entries are invalidated by the following
      // step.
      return new MapIterator();
    }

    @Override
    public int size() {
      return ArrayMap.this.size();
    }
  }
}
