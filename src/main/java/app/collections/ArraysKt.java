/*
 * Copies part of one object array into another with System.arraycopy, after checking that neither
 * array is null.
 */
package app.collections;

import app.base.Base;
import app.checks.Checks;

public abstract class ArraysKt extends Base {
    public static final void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Checks.checkParameterNotNull(source, "<this>");
        Checks.checkParameterNotNull(destination, "destination");
        // The range is half-open, so startIndex 2 and endIndex 5 copy three elements to
        // destinationOffset onward.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
