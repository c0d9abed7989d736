package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Icepick: saves and restores the @State fields of a target through the generated
 * injector of its class (Foo$$Icepick), or of its nearest superclass that has one.
 */
public final class Icepick {
    private static final Injector.Object<Object> NO_OP = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        injector(target.getClass()).save(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        injector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injector(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector != null) return injector;
        String name = cls.getName();
        // Icepick itself stops only at android. and java. classes. Here androidx. classes also get
        // the no-op injector, so the superclass search ends there too.
        if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
            injector = NO_OP;
        } else {
            try {
                injector = (Injector.Object<Object>) Class.forName(name + "$$Icepick", true, cls.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                injector = cls.getSuperclass() != null ? injector(cls.getSuperclass()) : NO_OP;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the injector of " + name, e);
            }
        }
        INJECTORS.put(cls, injector);
        return injector;
    }
}
