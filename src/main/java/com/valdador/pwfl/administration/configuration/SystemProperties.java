/*
 * Loads the settings once, when the class is initialized. Each parameter is then answered from the
 * loaded settings, or from its default when the file lacks its key.
 */
package com.valdador.pwfl.administration.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * System parameters from the settings file: pwfl.properties on the classpath, or the file named by
 * the system property "pwfl.config".
 */
public class SystemProperties {

	private static final Properties settings = load();

	private static Properties load() {
		Properties properties = new Properties();
		String file = System.getProperty("pwfl.config");
		try (InputStream in = file != null ? new FileInputStream(file)
				: SystemProperties.class.getResourceAsStream("/pwfl.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// This throws during static initialization, so the class fails to initialize and every
			// later use of it fails too.
			throw new IllegalStateException("Cannot read settings file " + file, e);
		}
		return properties;
	}

	public static String getString(DefinedSystemParameter parameter) {
		// The key is the enum constant's name. For example, with no DEFAULT_PAGE_SIZE line in the
		// file, the result is "20".
		return settings.getProperty(parameter.name(), parameter.getDefaultValue());
	}

	public static int getInt(DefinedSystemParameter parameter) {
		// The value is trimmed first, so " 5 " parses to 5. A non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(getString(parameter).trim());
	}
}
