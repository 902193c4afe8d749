/*
 * Holds the pattern table's column names and the SQL type suffixes, which begin with a space so
 * they append straight onto a name.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

public class Columns {

    static final String INTEGER = " integer";
    static final String TEXT = " text";

    public static final String ID = "id";
    /**
     * The label is stored in a column named "name", which the raw queries in DBReadOutLoudPattern
     * select and order by.
     */
    static final String LABEL = "name";
    static final String CODE = "code";
    static final String MEMO = "memo";

}
