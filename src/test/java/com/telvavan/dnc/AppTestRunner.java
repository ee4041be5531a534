/*
 * Configures each test's Robolectric sandbox so that three packages come from the ordinary class
 * loader instead of being instrumented and reloaded per sandbox. Everything else keeps the default
 * configuration for the method.
 */
package com.telvavan.dnc;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with httpclient's org.apache.http: android-all carries a few classes of that
 * package (SSLSocketFactory among them) that don't fit httpclient 4.5, which the app uses. The
 * backend stand-in (and Gson, which it shares with the tests) is loaded once for the JVM, so that
 * every sandbox talks to the one server on port 443.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from the default configuration keeps all of Robolectric's own rules. Each
        // doNotAcquirePackage makes classes in that package resolve to the single JVM-wide copy,
        // so their statics, such as a running server, outlive one test. Gson objects passed
        // between test code and backend code are then of one class.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").doNotAcquirePackage("dncbackend")
                .doNotAcquirePackage("com.google.gson").build();
    }
}
