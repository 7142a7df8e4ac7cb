package euicc.collections;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Static entry points that only forward to SequencesKt, adding no behaviour of their own.
 */
public abstract class CollectionHelper {

    public static Sequence fromIterator(Iterator it) {
        return SequencesKt.asSequence(it);
    }

    public static Sequence withFilter(Sequence chainedNode, Function1 predicate) {
        return SequencesKt.filter(chainedNode, predicate);
    }

    public static List toList(Sequence chainedNode) {
        return SequencesKt.toList(chainedNode);
    }

}
