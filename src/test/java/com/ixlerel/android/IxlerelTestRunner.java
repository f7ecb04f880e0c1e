package com.ixlerel.android;

import com.ixlerel.stub.ApiServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric. The sandbox leaves org.apache.http to the real httpclient jars
 * (android-all has old copies of a few of its classes), and the stub API server to the ordinary
 * class path, so one server serves every test of the JVM.
 */
public class IxlerelTestRunner extends RobolectricTestRunner {
	public IxlerelTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Sets the ixlerel.api.* properties before IxlerelD creates the API client.
		ApiServer.shared();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.ixlerel.stub.")
				.build();
	}
}
