/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class. A
 * lazily created singleton looks up its static get(String) method once and keeps it in a static
 * field. Instance get calls that method and never returns null to callers.
 */
package com.gallaria.cisframework.utility;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemProperties {

    private static final String TAG = "SystemProperties";

    private static SystemProperties sSystemProperties;
    /**
     * Stays null if the class or method cannot be found, and get then returns an empty string.
     */
    private static Method getStringProperty;

    private SystemProperties() {
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    private Method getMethod(Class cls) {
        Method m = null;
        if (cls != null)
        try {
            m = cls.getMethod("get", String.class);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return m;
    }

    /**
     * Tries Class.forName first and falls back to the system class loader. Returns null if both
     * fail, and each failure is logged.
     */
    private Class getClass(String name) {
        Class cls = null;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
            try {
                cls = ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException ex2) {
                Log.e(TAG, ex2.getMessage());
            }
        }

        return cls;
    }

    /**
     * Double-checked locking, so only the first call pays for the reflective lookup.
     */
    public static SystemProperties getInstance() {
        if (sSystemProperties == null) {
            synchronized (SystemProperties.class) {
                if (sSystemProperties == null) {
                    sSystemProperties = new SystemProperties();
                }
            }
        }
        return sSystemProperties;
    }

    /**
     * A null key, a missing method, a null result or any exception all produce an empty string.
     * Other values are returned trimmed.
     */
    public final String get(String key) {
        if (key == null)
            return "";
        String property = "";
        try {
            property = (getStringProperty != null ?
                    (String) getStringProperty.invoke(null, key)
                    : null);
            return (property != null ? property.trim() : "");
        } catch (Exception ex) {
            return property;
        }
    }
}
