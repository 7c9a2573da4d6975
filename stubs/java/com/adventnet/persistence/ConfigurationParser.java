// Stand-in for the host framework: writes values into conf/persistence-ext.properties.
package com.adventnet.persistence;

import com.adventnet.persistence.internal.AppResources;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

public class ConfigurationParser {

	static String getExtendedConfFilePath() {
		return AppResources.SERVER_HOME + "/conf/persistence-ext.properties";
	}

	public static void writeExtendedPersistenceConfFile(Map<String, String> values, Object unused1, Object unused2,
			Object unused3) throws Exception {
		String path = getExtendedConfFilePath();
		Properties props = new File(path).exists() ? PersistenceInitializer.getDBProps(path) : new Properties();
		props.putAll(values);
		try (Writer writer = new FileWriter(path)) {
			props.store(writer, null);
		}
	}
}
