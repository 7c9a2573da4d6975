// Stand-in for the host framework: the adapter of a connected PostgreSQL database.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.DBAdapter;

import java.sql.Connection;

public class PostgresDBAdapter extends DBAdapter {

	public PostgresDBAdapter(Connection connection) {
		super(connection);
	}
}
