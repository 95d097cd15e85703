package com.welredex.islamalarm.data;

/**
 * One column of a table: the table version it came with, its name, type, whether it may hold NULL
 * and its default value (an Integer, a String or null for none).
 */
public class TableRow {

    public enum DbType {
        INTEGER_PRIMARY_KEY_AUTOINCREMENT("INTEGER PRIMARY KEY AUTOINCREMENT"),
        TEXT("TEXT"),
        INT("INT");

        final String sql;

        DbType(String sql) {
            this.sql = sql;
        }
    }

    public enum Nullable {
        TRUE,
        FALSE
    }

    final int version;
    final String name;
    final DbType type;
    final Nullable nullable;
    final Object defaultValue;

    public TableRow(int version, String name, DbType type, Nullable nullable) {
        this(version, name, type, nullable, null);
    }

    public TableRow(int version, String name, DbType type, Nullable nullable, Object defaultValue) {
        this.version = version;
        this.name = name;
        this.type = type;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }
}
