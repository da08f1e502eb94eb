package com.altador.ui.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Points user.home at a new folder holding the external settings file named by the test
 * altador.properties; each test class runs in its own JVM.
 */
public final class TestHome {

	/**
	 * Changes user.home for the whole JVM, and every later read sees the new folder.
	 */
	public static File prepare(String... keysAndValues) throws IOException {
		File home = Files.createTempDirectory("altador-home").toFile();
		System.setProperty("user.home", home.getPath());
		// The settings file name the code under test looks for in user.home.
		write(new File(home, "altador-test.properties"), keysAndValues);
		return home;
	}

	public static void write(File file, String... keysAndValues) throws IOException {
		Properties properties = new Properties();
		// The arguments come in key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		}
	}
}
