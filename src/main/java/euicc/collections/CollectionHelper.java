package euicc.collections;

import euicc.function.Function1;

import java.util.Iterator;
import java.util.List;

/**
 * Static entry points that only forward to IteratorHelper and CollectionOps, adding no behaviour
 * of their own.
 */
public abstract class CollectionHelper extends CollectionOps {

    public static ChainNode fromIterator(Iterator it) {
        return IteratorHelper.fromIterator(it);
    }

    public static ChainNode withFilter(ChainNode chainedNode, Function1 predicate) {
        return CollectionOps.withFilter(chainedNode, predicate);
    }

    public static List toList(ChainNode chainedNode) {
        return CollectionOps.toList(chainedNode);
    }

}
