// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores beans in an SQLite database: one table per bean class (named after the class), one
 * column per non-static, non-transient field of a simple type; an "id" field of type int or long
 * is the auto-increment primary key.
 */
public class DbUtils {
	private static final Map<String, DbUtils> DBS = new HashMap<String, DbUtils>();

	private final Context appContext;
	private final SQLiteDatabase db;

	private DbUtils(Context appContext, SQLiteDatabase db) {
		this.appContext = appContext;
		this.db = db;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext();
		DbUtils utils = DBS.get(dbName);
		if (utils == null || utils.appContext != app || !utils.db.isOpen()) {
			if (utils != null && utils.db.isOpen()) utils.db.close();
			utils = new DbUtils(app, app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			DBS.put(dbName, utils);
		}
		return utils;
	}

	public synchronized void save(Object entity) throws DbException {
		List<Field> fields = columns(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				if (isId(f)) continue;
				Object v = f.get(entity);
				if (v == null) values.putNull(f.getName());
				else if (v instanceof String) values.put(f.getName(), (String) v);
				else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
				else if (v instanceof Integer) values.put(f.getName(), (Integer) v);
				else if (v instanceof Long) values.put(f.getName(), (Long) v);
				else if (v instanceof Float) values.put(f.getName(), (Float) v);
				else values.put(f.getName(), (Double) v);
			}
			createTable(entity.getClass(), fields);
			db.insertOrThrow(entity.getClass().getSimpleName(), null, values);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** The first row the selector matches, or null. */
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, null);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		List<Field> fields = columns(type);
		List<T> list = new ArrayList<T>();
		try {
			createTable(type, fields);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = db.query(type.getSimpleName(), null, selector.getWhere(), selector.getArgs(),
					null, null, null, limit);
			try {
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field f : fields) {
						int i = cursor.getColumnIndex(f.getName());
						if (i < 0 || cursor.isNull(i) && !f.getType().isPrimitive()) continue;
						Class<?> t = f.getType();
						if (t == String.class) f.set(entity, cursor.getString(i));
						else if (t == int.class || t == Integer.class) f.set(entity, cursor.getInt(i));
						else if (t == long.class || t == Long.class) f.set(entity, cursor.getLong(i));
						else if (t == boolean.class || t == Boolean.class) f.set(entity, cursor.getInt(i) != 0);
						else if (t == float.class || t == Float.class) f.set(entity, cursor.getFloat(i));
						else f.set(entity, cursor.getDouble(i));
					}
					list.add((T) entity);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	private void createTable(Class<?> type, List<Field> fields) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"");
		sql.append(type.getSimpleName()).append("\" (");
		for (Field f : fields) {
			Class<?> t = f.getType();
			String sqlType = isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
					: t == String.class ? "TEXT"
					: t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL"
					: "INTEGER";
			sql.append('"').append(f.getName()).append("\" ").append(sqlType).append(", ");
		}
		sql.setLength(sql.length() - 2);
		db.execSQL(sql.append(')').toString());
	}

	private static boolean isId(Field f) {
		Class<?> t = f.getType();
		return f.getName().equals("id")
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	/** The stored fields of a bean class and its own superclasses. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !isSimple(f.getType())) continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static boolean isSimple(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class || t == double.class || t == Double.class
				|| t == float.class || t == Float.class;
	}
}
