// Stand-in for the host framework: configuration values and the database connection.
package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.postgres.PostgresDBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.internal.AppResources;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class PersistenceInitializer {

	private static final Properties CONFIGURATION = new Properties();

	public static void loadPersistenceConfigurations() throws IOException {
		CONFIGURATION.putAll(getDBProps(AppResources.SERVER_HOME + "/conf/persistence.properties"));
		if (new File(ConfigurationParser.getExtendedConfFilePath()).exists()) {
			CONFIGURATION.putAll(getDBProps(ConfigurationParser.getExtendedConfFilePath()));
		}
	}

	public static String getConfigurationValue(String key) {
		return CONFIGURATION.getProperty(key);
	}

	public static String getDBParamsFilePath() {
		return AppResources.SERVER_HOME + "/conf/database_params.conf";
	}

	public static Properties getDBProps(String fileName) throws IOException {
		Properties props = new Properties();
		try (Reader reader = new FileReader(fileName)) {
			props.load(reader);
		}
		return props;
	}

	public static void initialize(String confDir) throws Exception {
		Properties dbProps = getDBProps(confDir + "/database_params.conf");
		Connection connection = DriverManager.getConnection(dbProps.getProperty("url"), dbProps.getProperty("username"),
				dbProps.getProperty("password"));
		RelationalAPI.getInstance().setDBAdapter("postgres".equals(getConfigurationValue("DBName"))
				? new PostgresDBAdapter(connection) : new DBAdapter(connection));
	}

	/** The table definitions are read from the connected database, so there is nothing to load. */
	public static void loadModule(String moduleName) {
	}

	public static void stopDB() throws Exception {
		DBAdapter adapter = RelationalAPI.getInstance().getDBAdapter();
		if (adapter != null) {
			adapter.getConnection().close();
		}
	}
}
