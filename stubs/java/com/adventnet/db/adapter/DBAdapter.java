// Stand-in for the host framework: the adapter of a connected database.
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class DBAdapter {

	public interface DBInitializer {
		/** The connected server's version as "major.minor". */
		String getVersion() throws SQLException;
	}

	private final Connection connection;

	public DBAdapter(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public DBInitializer getDBInitializer() {
		return () -> {
			DatabaseMetaData metaData = connection.getMetaData();
			return metaData.getDatabaseMajorVersion() + "." + metaData.getDatabaseMinorVersion();
		};
	}
}
