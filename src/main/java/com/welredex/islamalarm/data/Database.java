package com.welredex.islamalarm.data;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the tables. Each table lives in a database file of its own name, whose version is the
 * table's version, so an older file gains the columns whose TableRow version is newer.
 */
public class Database {

    protected SQLiteDatabase mDatabase;
    private String tableName;

    public void open(Context context, final String tableName, int version, final TableRow[] tableDef) throws SQLException {
        this.tableName = tableName;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, tableName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName + " (");
                for (int i = 0; i < tableDef.length; i++) {
                    sql.append(i == 0 ? "" : ", ").append(columnDefinition(tableDef[i]));
                }
                db.execSQL(sql.append(")").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (TableRow row : tableDef) {
                    if (row.version > oldVersion) {
                        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnDefinition(row));
                    }
                }
            }
        };
        mDatabase = helper.getWritableDatabase();
    }

    /**
     * Column definitions are DDL, where SQLite takes no bound values: a String default is quoted
     * with sqlEscapeString.
     */
    private static String columnDefinition(TableRow row) {
        String sql = row.name + " " + row.type.sql;
        if (row.nullable == TableRow.Nullable.FALSE)
            sql += " NOT NULL";
        if (row.defaultValue instanceof String)
            sql += " DEFAULT " + DatabaseUtils.sqlEscapeString((String) row.defaultValue);
        else if (row.defaultValue != null)
            sql += " DEFAULT " + row.defaultValue;
        return sql;
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(mDatabase, tableName);
    }
}
