/*
 * Abstract base for database lifecycle hooks: subclasses implement create, open, downgrade, pre-
 * and post-migrate and validate steps, each given a PortHandler, and validateSchema returns a
 * JsonStringWriter. delegate and identityBuilder are typed Object so both constructors fit: one
 * stores a version and two strings, the other a ResourceLoader with version 0 and a new
 * IdentityBuilder.
 */
package app.coroutine;

import db.PortHandler;
import app.emojicompat.IdentityBuilder;
import app.emojicompat.ResourceLoader;

public abstract class SchemaCallback {
	public final Object delegate;
	public final Object identityBuilder;
	public int version;

	public SchemaCallback(final int version, final String delegate, final String identityBuilder) {
		this.version = version;
		this.delegate = delegate;
		this.identityBuilder = identityBuilder;
	}

	public SchemaCallback(final ResourceLoader delegate) {
		this.version = 0;
		this.identityBuilder = new IdentityBuilder();
		this.delegate = delegate;
	}

	public abstract void onCreate(final PortHandler handler);

	public abstract void onDowngrade(final PortHandler handler);

	public abstract void onOpen(final PortHandler handler);

	public abstract void onPostMigrate(final PortHandler handler);

	public abstract void onPreMigrate(final PortHandler handler);

	public abstract void onValidate(final PortHandler handler);

	public abstract JsonStringWriter validateSchema(PortHandler handler);
}
