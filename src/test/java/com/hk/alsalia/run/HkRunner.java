/*
 * Runs the tests under Robolectric, but its class loader configuration leaves every class under
 * org.apache.http. unacquired, so those classes come from the test class path rather than
 * Robolectric's Android jar.
 */
package com.hk.alsalia.run;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the app's Apache HttpClient loaded instead of android-all's old copies. */
public class HkRunner extends RobolectricTestRunner {
    public HkRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
