// Stand-in for the host framework: a column of a table in a query.
package com.adventnet.ds.query;

public class Column {

	public final String tableName;
	public final String columnName;

	private Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName);
	}
}
