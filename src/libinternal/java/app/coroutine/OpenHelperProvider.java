/*
 * Declares one factory method, createOpenHelper, returning a DatabaseHolder.
 */
package app.coroutine;

import sqlite.DatabaseHolder;

public interface OpenHelperProvider {
	public abstract DatabaseHolder createOpenHelper();
}
