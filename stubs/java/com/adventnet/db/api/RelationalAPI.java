// Stand-in for the host framework: the DB adapter set by PersistenceInitializer.initialize.
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;

public class RelationalAPI {

	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private DBAdapter dbAdapter;

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	public DBAdapter getDBAdapter() {
		return dbAdapter;
	}

	public void setDBAdapter(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}
}
