/*
 * Builds a Map from a list of Pair objects, picking a representation by count: the shared EmptyMap
 * for none, a singleton map for one, otherwise a LinkedHashMap in list order. A repeated key keeps
 * its first position but takes the later pair's value.
 */
package app.deque;

import androidx.activity.z_2;

import app.runtime.Intrinsics;
import app.tuple.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PairMapsKt extends z_2 {
    public static final Map toMap(ArrayList iterable) {
        switch (iterable.size()) {
            case 0:
                return EmptyMap.INSTANCE;
            case 1:
                Pair pair = (Pair) iterable.get(0);
                Intrinsics.checkNotNullParameter(pair, "pair");
                Map map = Collections.singletonMap(pair.first, pair.second);
                Intrinsics.checkNotNullExpressionValue(map, "singletonMap(pair.first, pair.second)");
                return map;
            default:
                // The LinkedHashMap's initial capacity comes from z_2.m applied to the pair count.
                LinkedHashMap result = new LinkedHashMap<>(z_2.m(iterable.size()));
                putAllPairs(iterable, result);
                return result;
        }
    }

    public static final void putAllPairs(ArrayList iterable, LinkedHashMap destination) {
        for (Pair item : (ArrayList<Pair>) iterable) {
            destination.put(item.first, item.second);
        }
    }


}
