package app.base;

import android.os.Trace;

public abstract class Base {
    public static boolean isTracingEnabled() {
        return Trace.isEnabled();
    }
}
