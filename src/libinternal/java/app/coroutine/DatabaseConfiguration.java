/*
 * Bundles the settings a database is built from into one object: context, name, open-helper
 * factory, migrations and their container, executors, journal mode, callbacks, type converters,
 * logger and the migration flags. The constructor copies its arguments into public fields, all
 * final except initialized, so callers read them directly.
 */
package app.coroutine;

import android.content.Context;
import android.content.Intent;

import app.support.AdapterHolder;
import db.Logger;
import holder.ContextHolder;
import sqlite.SupportOpenHelperFactory;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class DatabaseConfiguration {
	public final boolean allowDestructiveMigrationOnDowngrade;
	public final boolean allowMainThreadQueries;
	public final List callbacks;
	public final Callable copyFromCallable;
	public final Context context;
	public boolean initialized;
	public final boolean requireMigration;
	public final List migrations;
	public final AdapterHolder migrationContainer;
	public final Set migrationNotRequiredFrom;
	public final String name;
	public final SupportOpenHelperFactory openHelperFactory;
	public final JournalMode journalMode;
	public final Executor queryExecutor;
	public final Executor transactionExecutor;
	public final boolean multiInstanceInvalidation;
	public final List typeConverters;
	public final Logger logger;

	public DatabaseConfiguration(final Context context, final String name, SupportOpenHelperFactory sqliteOpenHelperFactory, final AdapterHolder migrationContainer, final List migrations, final boolean multiInstanceInvalidation, JournalMode journalMode, final Executor queryExecutor, final Executor transactionExecutor, final Intent intent, final boolean allowMainThreadQueries, final boolean allowDestructiveMigrationOnDowngrade, final Set migrationNotRequiredFrom, final String path, final File file, final Callable copyFromCallable, final List callbacks, final List typeConverters, final boolean requireMigration, final Logger logger, final ContextHolder contextHolder) {
		// Each getClass() call throws NullPointerException on a null argument, so context,
		// migrationContainer, both executors, callbacks and typeConverters must be non-null; other
		// references such as name and openHelperFactory are stored as given and may be null.
		context.getClass();
		migrationContainer.getClass();
		queryExecutor.getClass();
		transactionExecutor.getClass();
		callbacks.getClass();
		typeConverters.getClass();
		this.context = context;
		this.name = name;
		this.openHelperFactory = sqliteOpenHelperFactory;
		this.migrationContainer = migrationContainer;
		// The lists and the set are kept as the same references that were passed in, not copied,
		// so later changes by the caller show through these fields.
		this.migrations = migrations;
		this.multiInstanceInvalidation = multiInstanceInvalidation;
		this.journalMode = journalMode;
		this.queryExecutor = queryExecutor;
		this.transactionExecutor = transactionExecutor;
		this.allowMainThreadQueries = allowMainThreadQueries;
		this.allowDestructiveMigrationOnDowngrade = allowDestructiveMigrationOnDowngrade;
		this.migrationNotRequiredFrom = migrationNotRequiredFrom;
		this.copyFromCallable = copyFromCallable;
		this.callbacks = callbacks;
		this.typeConverters = typeConverters;
		this.requireMigration = requireMigration;
		this.logger = logger;
		// Set last, after all other fields are assigned; being the only non-final field, it can be
		// cleared later by code holding the instance.
		this.initialized = true;
	}
}
