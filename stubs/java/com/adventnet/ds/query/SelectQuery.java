// Stand-in for the host framework: the columns of one table selected where a criteria holds.
package com.adventnet.ds.query;

public class SelectQuery {

	public final String tableName;
	public final Criteria criteria;
	public final String[] columns;

	public SelectQuery(String tableName, Criteria criteria, String[] columns) {
		this.tableName = tableName;
		this.criteria = criteria;
		this.columns = columns;
	}
}
