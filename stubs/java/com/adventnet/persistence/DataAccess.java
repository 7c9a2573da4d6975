// Stand-in for the host framework: runs queries on the DB adapter's connection.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

public class DataAccess {

	public static DataObject get(SelectQuery query) throws Exception {
		String sql = "SELECT " + String.join(", ", query.columns) + " FROM " + query.tableName + " WHERE "
				+ query.criteria.column.columnName + " = ?";
		Map<String, Object> firstRow = null;
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setObject(1, query.criteria.value);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					firstRow = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					for (String column : query.columns) {
						firstRow.put(column, rs.getObject(column));
					}
				}
			}
		}
		return new DataObject(query.tableName, firstRow);
	}

	public static void alterTable(AlterTableQuery query) throws Exception {
		AlterTableQueryImpl alter = (AlterTableQueryImpl) query;
		try (Statement st = getConnection().createStatement()) {
			for (Map.Entry<String, ColumnDefinition> column : alter.modifiedColumns.entrySet()) {
				st.execute("ALTER TABLE " + st.enquoteIdentifier(alter.tableName, false) + " ALTER COLUMN "
						+ st.enquoteIdentifier(column.getKey(), false) + " SET DEFAULT "
						+ st.enquoteLiteral(column.getValue().getDefaultValue()));
			}
		}
	}

	private static Connection getConnection() {
		return RelationalAPI.getInstance().getDBAdapter().getConnection();
	}
}
