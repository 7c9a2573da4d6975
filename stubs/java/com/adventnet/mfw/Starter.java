// Stand-in for the host framework: starts the StandAlone class named by args[0] with the other args.
package com.adventnet.mfw;

import com.adventnet.persistence.StandAlone;
import com.adventnet.persistence.internal.AppResources;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;

public class Starter {

	public static void loadSystemProperties() throws Exception {
		Properties props = new Properties();
		try (Reader reader = new FileReader(AppResources.SERVER_HOME + "/conf/system_properties.conf")) {
			props.load(reader);
		}
		props.forEach((key, value) -> System.setProperty((String) key, (String) value));
	}

	public static void main(String[] args) throws Exception {
		loadSystemProperties();
		StandAlone standAlone = (StandAlone) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		standAlone.runStandAlone(Arrays.copyOfRange(args, 1, args.length));
	}
}
