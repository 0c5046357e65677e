package com.mi.blab.Events;

/**
 * Posted on BlabBus by BlabDao after a write: table, operation (BlabDao.OPERATION_*) and row id.
 */
public class BlabDaoEvent {
	private String table_name;
	private int operation;
	private Object id;

	public BlabDaoEvent(String table_name, int operation, Object id) {
		this.table_name = table_name;
		this.operation = operation;
		this.id = id;
	}

	public String getTable_name() {
		return table_name;
	}

	public int getOperation() {
		return operation;
	}

	public Object getId() {
		return id;
	}
}
