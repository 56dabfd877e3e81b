/*
 * Test runner that loads org.apache.http from the test classpath instead of instrumenting the copy
 * in the Android jar. Tests opt in with @RunWith(HttpClientRunner.class).
 */
package com.elbemex.lite;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, but org.apache.http comes from the app's HttpClient 4.5 rather than the old copy
 * inside the Android jar (the two mixed break https connections).
 */
public class HttpClientRunner extends RobolectricTestRunner {
    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for this method and adds exclusions.
        // doNotAcquirePackage leaves classes under that prefix to the parent class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // A class named here also keeps this sandbox apart from the plain runner's, whose
                // key leaves packages out.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
