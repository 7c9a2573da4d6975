// Stand-in for the host framework: the condition column = value (comparator 0).
package com.adventnet.ds.query;

public class Criteria {

	public final Column column;
	public final Object value;

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
	}
}
