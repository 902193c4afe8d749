/*
 * Base for table helpers: each supplies its table name, its column definitions and its initial
 * rows, and reaches the database through the MyDatabase singleton.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import com.valvirel.watasiha.programabletimer.MyDatabase;

// 汎用
abstract class DBAbstract {
    protected MyDatabase getDB(){return MyDatabase.getInstance();}
    abstract void insertInitialValue();
    abstract String[] getAttributes();
    abstract String getTable();
}
