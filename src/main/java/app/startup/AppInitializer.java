/*
 * Runs startup components declared in a metadata Bundle, creating each component's declared
 * dependencies first and caching each result by class. getInstance returns one process-wide
 * instance. discoverComponents picks class names whose metadata value matches a string resource,
 * loads them, and passes each to initializeComponent, which recurses depth-first through
 * dependencies. The initializing set holds the classes on the current creation path, so a class
 * reached again before it finishes is reported as a cycle.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import app.base.Base;
import app.errors.InitializationException;

import com.dorvibex.dorvibex.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    /**
     * The field is volatile so that once it is set, getInstance returns it without taking the
     * lock. The context passed on any later call is ignored.
     */
    public static volatile AppInitializer instance;

    public static final Object lock = new Object();

    public final Context appContext;

    public final HashSet discoveredClasses;

    public final HashMap instances;

    public AppInitializer(Context context) {
        // Keeps the application context rather than the caller's context.
        this.appContext = context.getApplicationContext();
        this.discoveredClasses = new HashSet();
        this.instances = new HashMap();
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Collects the component classes whose metadata value is the startup marker and initializes each of them.
     */
    public final void discoverComponents(Bundle bundle) {
        String providerValue = this.appContext.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet<Class> initializing = new HashSet<>();
                for (String key : bundle.keySet()) {
                    // Only keys whose string value equals the marker resource count; all other
                    // metadata entries are skipped.
                    if (providerValue.equals(bundle.getString(key, null))) {
                        Class cls = Class.forName(key);
                        // A loaded class that doesn't implement Component is skipped without
                        // error. A name that can't be loaded stops discovery with
                        // InitializationException.
                        if (Component.class.isAssignableFrom(cls)) {
                            this.discoveredClasses.add(cls);
                        }
                    }
                }
                Iterator<Class> it = discoveredClasses.iterator();
                while (it.hasNext()) {
                    initializeComponent(it.next(), initializing);
                }
            } catch (ClassNotFoundException cause) {
                throw new InitializationException(cause);
            }
        }
    }

    public final Object initializeComponent(Class cls, HashSet<Class> initializing) {
        if (Base.isTracingEnabled()) {
            Trace.beginSection(cls.getSimpleName());
        }
        try {
            if (initializing.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            // A class already in instances returns its cached result, so a dependency shared by
            // several components is created only once.
            if (!instances.containsKey(cls)) {
                initializing.add(cls);
                try {
                    Component component = (Component) cls.getDeclaredConstructor().newInstance();
                    List<Class<? extends Component>> dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : dependencies) {
                            if (!instances.containsKey(dependency)) {
                                // A cycle or failure found deeper in the recursion is caught by
                                // this frame's catch and surfaces wrapped in
                                // InitializationException.
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    Object result = component.create(appContext);
                    // The class leaves the creation path only after create succeeds.
                    initializing.remove(cls);
                    instances.put(cls, result);
                    return result;
                } catch (Throwable th) {
                    throw new InitializationException(th);
                }
            }
            return instances.get(cls);
        } finally {
            // Ends the trace section on every exit, including thrown exceptions.
            Trace.endSection();
        }
    }
}
