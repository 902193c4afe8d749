package com.valvirel.watasiha.programabletimer.util;

/**
 * SQL text helpers. Column definitions are given whole, e.g. "name text", and values go in as
 * "?" placeholders bound by execSQL(sql, Object[]).
 */
public class mQuery {
    /**
     * createTable("t", {"id integer", "name text"}) gives "create table t (id integer, name text);".
     */
    public static String createTable(String table, String[] columnDefs) {
        return "create table " + table + " (" + String.join(", ", columnDefs) + ");";
    }

    /**
     * makeValuesQuestion(3) gives "values(?,?,?)".
     */
    public static String makeValuesQuestion(int n) {
        StringBuilder sb = new StringBuilder("values(");
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Doubles single quotes for a quoted SQL literal; null becomes "".
     */
    public static String escape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
