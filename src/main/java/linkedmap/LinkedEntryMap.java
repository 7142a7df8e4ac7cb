/*
 * Keeps key/value entries in a doubly linked list in insertion order, and looks keys up by a
 * linear scan rather than by hashing. Each iterator it hands out is registered in a weak map.
 * removeEntry notifies every registered iterator before unlinking a node, so each can move its
 * cursor or end bound off that node. Entries are immutable Node objects that compare by key and
 * value. A counter kept in step by appendNode and removeEntry tracks the size.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
   /**
    * Number of linked nodes; appendNode raises it, and removeEntry lowers it only when a matching
    * node was found.
    */
   private int count = 0;
   Node head;
   /**
    * Holds live iterators as weak keys with unused values, so an iterator its caller has dropped
    * stops getting removal notices once it is collected.
    */
   private WeakHashMap iterators = new WeakHashMap<>();
   private Node tail;

   interface NodeRemovalListener {
       void onNodeRemoved(Node node);
   }

   /**
    * Holds the cursor logic for both directions; subclasses supply prevOf and nextOf, and
    * iteration runs from cursor through end inclusive.
    */
   private abstract static class LinkedIterator implements Iterator, NodeRemovalListener {
       Node end;
       Node cursor;

       LinkedIterator(Node start, Node end) {
          this.end = end;
          this.cursor = start;
       }

       abstract Node prevOf(Node node);
       abstract Node nextOf(Node node);

       private Node nextNode() {
          // Returns null once end has been returned, so nodes appended after the iterator was made
          // are not visited; e.g. in A,B,C with end C, from B this gives C and from C it gives
          // null.
          return (this.cursor == this.end || this.end == null) ? null : nextOf(this.cursor);
       }

       @Override
       public void onNodeRemoved(Node node) {
          // If the only node left in range is removed, with cursor and end both on it, the
          // iterator becomes empty.
          if (this.end == node && node == this.cursor) {
             this.cursor = null;
             this.end = null;
          }
          // Pulls the bound back one step toward the start; prevOf still works because removeEntry
          // notifies before it clears the node's links.
          if (this.end == node) {
             this.end = prevOf(this.end);
          }
          // Advances past a removed cursor, using the end bound that may have just been moved.
          if (this.cursor == node) {
             this.cursor = nextNode();
          }
       }

       @Override
       public boolean hasNext() {
          return this.cursor != null;
       }

       @Override
       public Map.Entry next() {
          // Advances before returning, so if the caller then removes the returned entry, the
          // cursor is already past it.
          Node oldCursor = this.cursor;
          this.cursor = nextNode();
          return oldCursor;
       }
    }

    @Override
    public Iterator iterator() {
        // Registering the iterator lets removeEntry keep its cursor on a linked node.
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public Iterator descendingIterator() {
       // Walks from tail to head, because DescendingIterator swaps the roles of prev and next.
       DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
       this.iterators.put(descendingIterator, Boolean.FALSE);
       return descendingIterator;
    }

    static class AscendingIterator extends LinkedIterator {
       AscendingIterator(Node start, Node end) {
          super(start, end);
       }

       @Override
       Node prevOf(Node node) {
          return node.prev;
       }

       @Override
       Node nextOf(Node node) {
          return node.next;
       }
    }

    private static class DescendingIterator extends LinkedIterator {
       DescendingIterator(Node start, Node end) {
          super(start, end);
       }

       @Override
       Node prevOf(Node node) {
          return node.next;
       }

       @Override
       Node nextOf(Node node) {
          return node.prev;
       }
    }

    /**
     * Has no fixed end, unlike LinkedIterator: next reads current.next live, so nodes appended
     * during iteration are also visited.
     */
    private class ForwardIterator implements Iterator, NodeRemovalListener {
        private Node current;
        /**
         * True until the first call to next, and again after a removal steps current back past the
         * head; next then starts from the current head.
         */
        private boolean atStart;

        ForwardIterator() {
           super();
           this.atStart = true;
        }

        @Override
        public void onNodeRemoved(Node node) {
           // Steps back to the predecessor so that next resumes at the removed node's successor;
           // if the head was removed, current becomes null and atStart makes next restart from the
           // new head.
           if (node == this.current) {
              this.current = this.current.prev;
              this.atStart = (this.current == null);
           }
        }

        @Override
        public Map.Entry next() {
           Node oldCurrent;
           if(this.atStart) {
              this.atStart = false;
              oldCurrent = LinkedEntryMap.this.head;
           } else {
              if(this.current != null) {
                 oldCurrent = this.current.next;
              } else {
                 oldCurrent = null;
              }
           }
           this.current = oldCurrent;
           return oldCurrent;
        }

        @Override
        public boolean hasNext() {
           boolean ret = true;
           if(!this.atStart) {
              if (this.current == null || this.current.next == null) {
                 ret = false;
              }
           } else {
              if (LinkedEntryMap.this.head == null) {
                 ret = false;
              }
           }
           return ret;
        }
    }

    public ForwardIterator forwardIterator() {
       ForwardIterator forwardIterator = new ForwardIterator();
       this.iterators.put(forwardIterator, Boolean.FALSE);
       return forwardIterator;
    }

    public Map.Entry getHead() {
       return this.head;
    }

    public Map.Entry getTail() {
       return this.tail;
    }

    /**
     * Scans from the head and returns the first node whose key equals obj, or null; each lookup
     * costs time linear in size.
     */
    protected Node findNode(Object obj) {
       Node n = this.head;
       while (n != null) {
          if (n.key.equals(obj)) {
             return n;
          }
          n = n.next;
       }
       return null;
    }

    @Override
       public boolean equals(Object o) {
       if (o == this) {
          return true;
       }
       if (!(o instanceof LinkedEntryMap)) {
          return false;
       }
       LinkedEntryMap linkedEntryMap = (LinkedEntryMap) o;
       // Sizes are compared first, then entries pairwise in insertion order, so the same entries
       // in a different order are unequal.
       if (size() != linkedEntryMap.size()) {
          return false;
       }
       Iterator it = iterator();
       Iterator it2 = linkedEntryMap.iterator();
       while (it.hasNext() && it2.hasNext()) {
          Map.Entry entry = (Map.Entry) it.next();
          Object next = it2.next();
          if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
             return false;
          }
       }
       boolean b4 = true;
       if (it.hasNext() || it2.hasNext()) {
          b4 = false;
       }
       return b4;
    }

    @Override
       public int hashCode() {
       // Sums entry hashes, so maps that are equal always share a hash.
       int h = 0;
       Iterator it = iterator();
       while (it.hasNext()) {
          h += ((Map.Entry)it.next()).hashCode();
       }
       return h;
    }

    /**
     * Links a new node at the tail without checking for an existing key; getOrPut makes that
     * check.
     */
    protected Node appendNode(Object k, Object v) {
       Node newNode = new Node(k, v);
       this.count++;
       if(this.tail == null) {
          this.head = newNode;
          this.tail = newNode;
       } else {
          this.tail.next = newNode;
          newNode.prev = this.tail;
          this.tail = newNode;
       }
       return newNode;
    }

    /**
     * If k is present, returns its value and leaves it unchanged; otherwise appends k=v and
     * returns null, so null means an insert happened.
     */
    public Object getOrPut(Object k, Object v) {
       Node node = findNode(k);
       if (node != null) {
          return node.value;
       }
       appendNode(k, v);
       return null;
    }

    public Object removeEntry(Object obj) {
       Node node2;
       Node node = findNode(obj);
       Object value = null;
       if (node != null) {
          this.count--;
          if (!this.iterators.isEmpty()) {
             // live iterators are told first so they can step past the removed node
             for (NodeRemovalListener remove : (Set<NodeRemovalListener>) this.iterators.keySet()) {
                remove.onNodeRemoved(node);
             }
          }
          // Relinks the neighbours. A missing prev or next means the node was the head or tail, so
          // that end pointer moves instead; e.g. removing B from A,B,C sets A.next=C and C.prev=A.
          node2 = node.prev;
          if (node2 != null) {
             node2.next = node.next;
          } else {
             this.head = node.next;
          }
          if (node.next != null) {
             node.next.prev = node2;
          } else {
             this.tail = node2;
          }
          // Clears the removed node's links so it no longer reaches into the list.
          node.next = null;
          node.prev = null;
          value = node.value;
       }
       // Stays null when the key was not found.
       return value;
    }

    public int size() {
       return this.count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry)it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Immutable entry: setValue throws, so a value can only change by removing the entry and
     * appending it again.
     */
    static class Node implements Map.Entry {
       final Object key;
       Node next;
       Node prev;
       final Object value;
       
       Node(Object key, Object value) {
          this.key = key;
          this.value = value;
       }

       @Override
       public boolean equals(Object obj) {
          boolean b = false;
          if (obj == this) {
             return true;
          }
          if (obj instanceof Node) {
             Node node = (Node) obj;
             if (this.key.equals(node.key) && this.value.equals(node.value)) {
                b = true;
             }
          }
          return b;
       }

       @Override
       public Object getKey() {
          return this.key;
       }

       @Override
       public Object getValue() {
          return this.value;
       }

       @Override
       public int hashCode() {
          // XORs the key and value hashes, as the Map.Entry contract specifies.
          return this.key.hashCode() ^ this.value.hashCode();
       }

       @Override
       public Object setValue(Object obj) {
           throw new UnsupportedOperationException("An entry modification is not supported");
       }

       @Override
       public String toString() {
          return this.key + "=" + this.value;
       }
    }
}
