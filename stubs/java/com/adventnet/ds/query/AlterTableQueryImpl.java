// Stand-in for the host framework: changes to the columns of one table.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlterTableQueryImpl implements AlterTableQuery {

	public final String tableName;
	public final Map<String, ColumnDefinition> modifiedColumns = new LinkedHashMap<>();

	public AlterTableQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void modifyColumn(String columnName, ColumnDefinition definition) {
		modifiedColumns.put(columnName, definition);
	}
}
