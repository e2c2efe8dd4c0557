/*
 * Runs each test class in Robolectric after starting the backend, and keeps the backend package
 * loaded outside the instrumenting class loader.
 */
package cn.selmenex.hm.pai;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Backend;

/**
 * Robolectric with the backend replacement: the server starts once per JVM before the app's
 * Constants load (it sets hm.sys.root), and its classes stay outside the sandbox, so tests and app
 * talk to the one server and tests can read its state (e.g. the SMS codes).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // This runs in the constructor, before any test method of the class and so before the
        // sandbox loads the app's classes.
        Backend.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Keeps the default configuration and adds only the exclusion; the prefix with its
        // trailing dot also matches subpackages of backend.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .build();
    }
}
