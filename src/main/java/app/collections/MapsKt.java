/*
 * Builds maps from lists of pairs and picks the map kind by list size: an empty map, a
 * single-entry map, or an insertion-ordered map. mapCapacity sizes the insertion-ordered map so it
 * need not grow while it is filled.
 */
package app.collections;

import app.base.Base;
import app.checks.Checks;
import app.data.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapsKt extends Base {
    /**
     * Calculate the initial capacity of a map for the given number of elements.
     *
     * @param expectedSize Number of elements to create map with.
     * @return Capacity to create map with.
     */
    public static int mapCapacity(int expectedSize) {
        // A negative size is returned unchanged.
        if (expectedSize < 0) {
            return expectedSize;
        } else {
            // Small sizes get one extra slot, so 2 gives 3.
            if (expectedSize < 3) {
                return expectedSize + 1;
            } else {
                // Divides by the 0.75 load factor, so 12 gives 12 / 0.75 + 1 = 17. At 2^30 or more
                // the result would pass the int range, so the largest int is used instead.
                return expectedSize < 1073741824 ? (int) (expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE;
            }
        }
    }

    public static Map toMap(ArrayList pairs) {
        switch (pairs.size()) {
            case 0:
                return EmptyMap.INSTANCE;
            case 1:
                Pair pair = (Pair) pairs.get(0);
                Checks.checkParameterNotNull(pair, "pair");
                Map singletonMap = Collections.singletonMap(pair.first, pair.second);
                Checks.checkExpressionNotNull(singletonMap, "singletonMap(pair.first, pair.second)");
                return singletonMap;
            default:
                // LinkedHashMap keeps the list order. A later pair with an equal first value
                // replaces the earlier value.
                Map map = new LinkedHashMap(mapCapacity(pairs.size()));
                for (Pair entry : (ArrayList<Pair>) pairs) {
                    map.put(entry.first, entry.second);
                }
                return map;
        }
    }
}
