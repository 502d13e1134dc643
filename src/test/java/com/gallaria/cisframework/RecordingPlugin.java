/*
 * Builds plug-in objects for router tests from a dynamic proxy over any set of protocol
 * interfaces. Every non-Object method call is recorded by name, in order, and answered from
 * replies.
 */
package com.gallaria.cisframework;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SDK plug-in as its maker hands it to a protocol router: it implements the protocol
 * interfaces it is made with, records each call with its arguments, and answers calls with the
 * replies it is given.
 */
public class RecordingPlugin implements InvocationHandler {
    /**
     * Method names in call order, duplicates kept.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Only the latest arguments per method name are kept. For a method with no parameters, the
     * proxy passes null as the array.
     */
    public final Map<String, Object[]> args = new HashMap<>();
    /**
     * A method with no queued reply returns null. That suits void methods and object returns, but
     * a primitive return type would make the proxy throw NullPointerException.
     */
    public final Map<String, CISApiDispatcher.CISApiMessage> replies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> base, Class<?>... interfaces) {
        // The base interface goes first, and the cast to T holds because the proxy implements it.
        // Every extra interface must be visible from the base's class loader.
        Class<?>[] all = new Class<?>[interfaces.length + 1];
        all[0] = base;
        System.arraycopy(interfaces, 0, all, 1, interfaces.length);
        return (T) Proxy.newProxyInstance(base.getClassLoader(), all, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) {
        switch (method.getName()) {
            case "toString":
                return "RecordingPlugin";
            case "hashCode":
                // The Object methods are answered without recording, so routers can keep the proxy
                // in hash collections and log it. Equality is identity with the proxy itself.
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == arguments[0];
            default:
                calls.add(method.getName());
                args.put(method.getName(), arguments);
                return replies.get(method.getName());
        }
    }
}
