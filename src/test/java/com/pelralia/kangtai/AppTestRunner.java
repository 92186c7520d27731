package com.pelralia.kangtai;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's own Apache HttpClient 4.5: the Android jar holds a few older
 * org.apache.http classes of the same names (its SSLSocketFactory breaks https), so those are taken
 * from the app's classpath, as an app that bundles httpclient gets them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Not acquiring the package makes Robolectric's sandbox loader leave org.apache.http to
        // its parent loader, so tests run the app's HttpClient 4.5 rather than the Android jar's
        // classes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
