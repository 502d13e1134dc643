/*
 * A test runner that changes only Robolectric's class-loader configuration, once per test method.
 */
package com.gallaria.cisframework;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so that every test starts the app in a fresh process:
 * the framework keeps its registrations in static fields, as a process does.
 */
public class FreshAppRunner extends RobolectricTestRunner {
    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The excluded class name is unique to each test method, so each method's configuration
        // differs; Robolectric then builds a new sandbox and class loader for it instead of
        // reusing a shared one.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
