/*
 * Holds a value that a Producer computes on first request. It uses a volatile field with a check,
 * lock and recheck sequence, so later reads skip the lock and concurrent first callers don't both
 * run the producer. If the producer throws, the value stays uninitialized and the next call tries
 * again.
 */
package app.data;

import app.checks.Checks;
import app.functions.Producer;

import java.io.Serializable;

public final class Lazy implements Serializable {
    public volatile Object value;
    public Producer initializer;
    public final Object lock;

    public Lazy(Producer initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public final Object getValue() {
        Object result = this.value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        if (result != uninitialized) {
            return result;
        }
        synchronized (this.lock) {
            // Reads the field again under the lock, because another thread may have finished
            // initializing between the first check and taking the lock.
            result = this.value;
            if (result == uninitialized) {
                Producer function = this.initializer;
                Checks.checkNotNull(function);
                result = function.produce();
                this.value = result;
                // Dropping the producer after use lets whatever it references be garbage
                // collected.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // Reads the field directly, so printing the object never starts initialization.
        return value != UninitializedValue.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
