/*
 * Checks that PropertyProvider reads its internal properties and the external properties prepared
 * by TestHome in the test home. The no-argument getter should give the values passed to prepare,
 * and the named overload should read other-test.properties.
 */
package com.altador.ui.tools.properties;

import static org.junit.Assert.assertEquals;

import com.altador.ui.tools.TestHome;

import java.io.File;

import org.junit.Test;

public class PropertyProviderTest {

	@Test
	public void readsTheFileNamedByTheInternalPropertiesFromTheUsersHome() throws Exception {
		File home = TestHome.prepare("reports.path", "/tmp/reports");
		TestHome.write(new File(home, "other-test.properties"), "reports.path", "/tmp/other");

		assertEquals("/tmp/reports", PropertyProvider.getExternalProperties().getProperty("reports.path"));
		assertEquals("altador-test.properties", PropertyProvider.getInternalProperties().getProperty("file.properties"));
		assertEquals("/tmp/other", PropertyProvider.getExternalProperties("other.properties").getProperty("reports.path"));
	}
}
