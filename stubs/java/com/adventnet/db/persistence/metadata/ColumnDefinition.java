// Stand-in for the host framework: a column's definition (its default value).
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition implements Cloneable {

	private String defaultValue;

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
