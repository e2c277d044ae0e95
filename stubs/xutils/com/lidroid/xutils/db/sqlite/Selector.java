// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A query on the table of one bean class: Selector.from(Bean.class).where("column", "=", value). */
public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** The value is bound as a parameter. */
	public Selector where(String columnName, String op, Object value) {
		where.append('"').append(columnName).append("\" ").append(op).append(" ?");
		args.add(value == null ? null : String.valueOf(value));
		return this;
	}

	/** Used by DbUtils. */
	public Class<?> getEntityType() {
		return entityType;
	}

	/** Used by DbUtils: the WHERE clause with ? placeholders, or null. */
	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	/** Used by DbUtils: the values for the placeholders. */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
