package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import app.errors.InitializationException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static final List<Class> created = new ArrayList<>();

    public static class Needed implements Component {
        public Object create(Context context) { created.add(getClass()); return this; }
        public List<Class<? extends Component>> dependencies() { return List.of(); }
    }

    public static class Needing extends Needed {
        public List<Class<? extends Component>> dependencies() { return List.of(Needed.class); }
    }

    public static class Cyclic extends Needed {
        public List<Class<? extends Component>> dependencies() { return List.of(Cyclic.class); }
    }

    private static Bundle metadata(String... entries) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < entries.length; i += 2) {
            bundle.putString(entries[i], entries[i + 1]);
        }
        return bundle;
    }

    @Test
    public void providerCreatesEachMarkedComponentOnceDependenciesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).providers) {
            provider.metaData = metadata(Needing.class.getName(), "androidx.startup",
                    Needed.class.getName(), "androidx.startup", Cyclic.class.getName(), "other");
        }
        Robolectric.setupContentProvider(InitializationProvider.class);
        assertEquals(List.of(Needed.class, Needing.class), created);
    }

    @Test
    public void cyclesAndMissingClassesEndInInitializationException() {
        AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
        assertThrows(InitializationException.class,
                () -> initializer.discoverComponents(metadata(Cyclic.class.getName(), "androidx.startup")));
        assertThrows(InitializationException.class,
                () -> initializer.discoverComponents(metadata("app.startup.Missing", "androidx.startup")));
    }
}
