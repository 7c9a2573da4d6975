// Stand-in for the host framework: a table's column definitions.
package com.adventnet.db.persistence.metadata;

import java.util.Map;
import java.util.TreeMap;

public class TableDefinition {

	public final Map<String, ColumnDefinition> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public ColumnDefinition getColumnDefinitionByName(String columnName) {
		return columns.get(columnName);
	}
}
