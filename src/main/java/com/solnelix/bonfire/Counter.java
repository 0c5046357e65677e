/*
 * Counts add() calls and runs doneCounting once the count reaches the constructor's limit.
 */
package com.solnelix.bonfire;

public abstract class Counter {
	private int count = 0;
	private int limit = 0;
	public Counter(int limit) {
		this.limit = limit;
	}
	
	public void add() {
		count++;
		if (count == limit) doneCounting();
	}
	
	public abstract void doneCounting();
}
