// Stand-in for the host framework: table definitions from the connected database's metadata.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

public class MetaDataUtil {

	/** Returns null when the database has no such table. */
	public static TableDefinition getTableDefinitionByName(String tableName) throws Exception {
		DatabaseMetaData metaData = RelationalAPI.getInstance().getDBAdapter().getConnection().getMetaData();
		String name = metaData.storesLowerCaseIdentifiers() ? tableName.toLowerCase() : tableName;
		TableDefinition definition = new TableDefinition();
		try (ResultSet rs = metaData.getColumns(null, null, name, null)) {
			while (rs.next()) {
				ColumnDefinition column = new ColumnDefinition();
				column.setDefaultValue(rs.getString("COLUMN_DEF"));
				definition.columns.put(rs.getString("COLUMN_NAME"), column);
			}
		}
		return definition.columns.isEmpty() ? null : definition;
	}
}
