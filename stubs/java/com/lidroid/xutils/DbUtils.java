// Stand-in for xUtils' DbUtils: keeps entities in SQLite, one table a class, each row its key and the
// entity as JSON; the public field "id" (long) is the key, given on the first save.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private final SQLiteDatabase db;
    private final Gson gson = new Gson();
    private final Set<String> tables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    private String table(Class<?> type) {
        String name = type.getName().replace('.', '_').replace('$', '_');
        if (tables.add(name)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        }
        return name;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        List<T> list = new ArrayList<>();
        // Unlike xUtils, which gives null when the entity's table does not exist yet, this stub
        // creates the table and returns an empty list; it also reads every row in id order and
        // applies no selector conditions.
        try (Cursor cursor = db.query(table(selector.entityType), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                Object entity = gson.fromJson(cursor.getString(1), selector.entityType);
                selector.entityType.getField("id").setLong(entity, cursor.getLong(0));
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException | SQLException e) {
            // Unchecked here, whereas xUtils declares DbException as a checked exception.
            throw new DbException(e);
        }
        return list;
    }

    public void saveOrUpdate(Object entity) {
        try {
            long id = entity.getClass().getField("id").getLong(entity);
            ContentValues values = new ContentValues();
            values.put("json", gson.toJson(entity));
            if (id != 0) {
                values.put("id", id);
            }
            id = db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            entity.getClass().getField("id").setLong(entity, id);
        } catch (ReflectiveOperationException | SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) {
        try {
            long id = entity.getClass().getField("id").getLong(entity);
            db.delete(table(entity.getClass()), "id=?", new String[]{String.valueOf(id)});
        } catch (ReflectiveOperationException | SQLException e) {
            throw new DbException(e);
        }
    }
}
