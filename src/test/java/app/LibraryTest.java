package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.collections.ArraysKt;
import app.collections.EmptyMap;
import app.collections.MapsKt;
import app.data.Lazy;
import app.data.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LibraryTest {
    @Test
    public void toMapGivesEmptySingletonOrOrderedMap() {
        assertSame(EmptyMap.INSTANCE, MapsKt.toMap(new ArrayList()));
        assertEquals(Map.of("a", 1), MapsKt.toMap(new ArrayList(List.of(new Pair("a", 1)))));
        Map map = MapsKt.toMap(new ArrayList(List.of(new Pair("c", 3), new Pair("a", 1), new Pair("b", 2))));
        assertTrue(map instanceof LinkedHashMap);
        assertEquals(Arrays.asList("c", "a", "b"), new ArrayList(map.keySet()));
        assertEquals(2, map.get("b"));
    }

    @Test
    public void copyIntoCopiesTheRangeAtTheOffsetAndRefusesNull() {
        Object[] destination = {"x", "x", "x", "x"};
        ArraysKt.copyInto(new Object[] {"a", "b", "c", "d"}, destination, 1, 1, 3);
        assertArrayEquals(new Object[] {"x", "b", "c", "x"}, destination);
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> ArraysKt.copyInto(new Object[1], null, 0, 0, 1));
        assertTrue(error.getMessage().contains("destination"));
    }

    @Test
    public void lazyProducesOnceAndCaches() {
        int[] calls = {0};
        Lazy lazy = new Lazy(() -> "value" + ++calls[0]);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("value1", lazy.getValue());
        assertEquals("value1", lazy.getValue());
        assertEquals(1, calls[0]);
        assertEquals("value1", lazy.toString());
    }
}
