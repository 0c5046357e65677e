/*
 * Checked exception whose only constructor wraps an existing throwable as its cause.
 */
package com.brisaren.apcs.exception;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(Throwable throwable) {
        super(throwable);
    }
}
