// Stand-in for the host framework: changes to the columns of one table.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;

public interface AlterTableQuery {

	void modifyColumn(String columnName, ColumnDefinition definition);
}
