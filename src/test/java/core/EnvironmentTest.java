/*
 * Checks that Environment.jdkVersion begins with "JDK", the running major version and a dot, such
 * as "JDK17." on Java 17.
 */
package core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnvironmentTest {

	@Test
	public void jdkVersionKeepsTheMajorNumber() {
		assertTrue(Environment.jdkVersion, Environment.jdkVersion.startsWith("JDK" + Runtime.version().feature() + "."));
	}
}
