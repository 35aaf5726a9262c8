// Stand-in for the unserved Icepick library: finds the <Class>$$Icepick injector and runs its save/restore.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches each class's generated injector. A class with none falls back to its nearest superclass's
 * injector, and android and java classes get the no-op.
 */
public class Icepick {
    private static final Injector.Object<Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injector(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector != null) return injector;
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) return NO_OP;
        try {
            injector = (Injector.Object<Object>) Class.forName(name + "$$Icepick").newInstance();
        } catch (ClassNotFoundException e) {
            injector = injector(cls.getSuperclass());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create the injector of " + name, e);
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}
