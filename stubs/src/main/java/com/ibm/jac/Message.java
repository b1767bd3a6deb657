/*
 * Stand-in for the host framework's Message: one result table of a collector. Element 0 of the
 * data is the String[] header, each later element an Object[] row.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

	private String table;
	private Vector data;

	public Message(String table, Vector data) {
		this.table = table;
		this.data = data;
	}

	public String getTable() {
		return table;
	}

	public Vector getDataVector() {
		return data;
	}
}
