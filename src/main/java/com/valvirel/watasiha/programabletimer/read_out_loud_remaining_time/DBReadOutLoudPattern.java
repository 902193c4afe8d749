/*
 * Stores read-out-loud patterns as rows of id, name, code and memo. The code column holds a
 * pattern's encoded conditions; in the seeded rows, conditions within a group are joined by " & "
 * and groups by " or ". create and copy take the id column's maximum plus one. The select methods
 * return fixed fallbacks for id -1 or a missing row instead of querying. Row lookups go through an
 * id equality clause built as text.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// 汎用
public class DBReadOutLoudPattern extends DBAbstract {

	public int create(){
		// With ids 0 to 4 present, the new row gets id 5 and label "pattern5", with empty code and
		// memo.
		int nextId = getNextId();

		ContentValues cv = new ContentValues();
		cv.put(Columns.ID,nextId);
		cv.put(Columns.LABEL,"pattern"+nextId);
		cv.put(Columns.CODE,"");
		cv.put(Columns.MEMO, "");
		getDB().insert(getTable(), cv);

		return nextId;
	}
	public String selectCode(int id){
		// Testing -1 first avoids the query that exist would run.
		if(id == -1 || !exist(id)){
			return "";
		}
		return getDB().selectString(getTable(), Columns.CODE,getIdWhereClause(id));
	}
	public String selectLabel(int id){
		if(id == -1 || !exist(id)){
			// Fallback label shown for id -1 or an id with no row.
			return "Not read out loud (読み上げない)";
		}
		return getDB().selectString(getTable(), Columns.LABEL,getIdWhereClause(id));
	}
	public String selectMemo(int id){
		if(id == -1 || !exist(id)){
			return "";
		}
		return getDB().selectString(getTable(), Columns.MEMO,getIdWhereClause(id));
	}
	/**
	 * Passes every pattern, ordered by name, to the list.
	 */
	public void transDataTo(DialogReadOutLoudRTPatternList adapter){
		String sql = "select id,name,memo from " + getTable() + " order by name;";
		SQLiteDatabase db = getDB().getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);

		// i is the row's position in name order, handed to the list along with the row's data.
		int i=0;
		while(c.moveToNext()){
			int id = c.getInt(c.getColumnIndex(Columns.ID));
			String label = c.getString(c.getColumnIndex(Columns.LABEL));
			String memo  = c.getString(c.getColumnIndex(Columns.MEMO));
			adapter.addItemView(id, label, memo, i++);
		}
		c.close();
	}
	/**
	 * Returns the id of the last row whose label, code and memo all match, or -1 when none does.
	 */
	private int selectId(String label, String code, String memo){
		int id = -1;
		SQLiteDatabase db = getDB().getReadableDatabase();

		String whereClause = new StringBuilder().append(Columns.LABEL).append("=?")
												.append(" and ").append(Columns.CODE).append("=?")
												.append(" and ").append(Columns.MEMO).append("=?")
										.toString();
		// The three values are bound as arguments, so quotes inside them cannot break the query.
		Cursor c = db.query(getTable(),
				    new String[]{Columns.ID},
				    whereClause
				    , new String[]{label, code, memo}, null,  null, null
				    );
		while(c.moveToNext()){
			id = c.getInt(c.getColumnIndex(Columns.ID));
		}
		c.close();

		return id;
	}

	/**
	 * Expects a cursor positioned on a row that holds all four columns; the id is copied as it is.
	 */
	public void insert(Cursor c) {

		ContentValues cv = new ContentValues();
		cv.put(Columns.ID, c.getInt(c.getColumnIndex(Columns.ID))); // XXX will be duplicate when this used.
		cv.put(Columns.LABEL, c.getString(c.getColumnIndex(Columns.LABEL)));
		cv.put(Columns.CODE, c.getString(c.getColumnIndex(Columns.CODE)));
		cv.put(Columns.MEMO, c.getString(c.getColumnIndex(Columns.MEMO)));
		getDB().insert(getTable(), cv);
	}
	public void update(ReadOutLoudPattern pattern) {
		String whereClause = getIdWhereClause(pattern.getId());

		ContentValues cv = new ContentValues();
		// The pattern's current conditions are re-encoded here, overwriting the stored code for
		// that id.
		cv.put(Columns.CODE,pattern.encodeForDB());
		cv.put(Columns.MEMO,pattern.getMemo());
		cv.put(Columns.LABEL, pattern.getLabel());

		getDB().update(getTable(), whereClause, cv);
	}
	public void delete(int id){
		String whereClause = getIdWhereClause(id);

		getDB().delete(getTable(), whereClause);
	}
	public void copy(int id) {
		// create() inserts the new row first, then its fields are overwritten with the source's.
		// Copying "Sample" gives "Sample copy". A missing source id instead yields the fallback
		// label plus " copy", with empty code and memo.
		String whereClause = getIdWhereClause(create());
		ContentValues cv = new ContentValues();
		cv.put(Columns.LABEL, selectLabel(id)+" copy");
		cv.put(Columns.MEMO, selectMemo(id));
		cv.put(Columns.CODE, selectCode(id));
		getDB().update(getTable(), whereClause, cv);
	}

	@Override
	public void insertInitialValue() {

		ContentValues cv = new ContentValues();
		cv.put(Columns.ID, 0);
		cv.put(Columns.LABEL, "Sample");
		// Read as alternatives: speak whenever remaining time is below 11000, or below 31000 and a
		// multiple of 5000, and so on. The coarser steps apply for larger remaining times.
		cv.put(Columns.CODE,
                "<,11000,-1 or <,31000,-1 & %,5000,-1 or <,61000,-1 & %,10000,-1" +
                " or <,300000,-1 & %,30000,-1 or <,600000,-1 & %,60000,-1" +
                " or <,1800000,-1 & %,300000,-1 or <,3601000,-1 & %,600000,-1" +
                " or >,3600000,-1 & %,1800000,-1"
        );
		cv.put(Columns.MEMO, "");

		getDB().insert(getTable(), cv);


		cv.clear();
		cv.put(Columns.ID, 1);
		cv.put(Columns.LABEL, "every 10%");
		// "%,-1,10" has no fixed time, so it matches at each 10% step of the duration.
		cv.put(Columns.CODE,
			"%,-1,10 or <,5000,-1 or <,31000,-1 & %,5000,-1 or <,61000,-1 & %,10000,-1");
		cv.put(Columns.MEMO, "");

		getDB().insert(getTable(), cv);


		cv.clear();
		cv.put(Columns.ID, 2);
		cv.put(Columns.LABEL, "every minute");
		cv.put(Columns.CODE,
			"%,60000,-1");
		cv.put(Columns.MEMO, "");
		getDB().insert(getTable(), cv);


		cv.clear();
		cv.put(Columns.ID, 3);
		cv.put(Columns.LABEL, "every 5 minutes");
		cv.put(Columns.CODE,
			"%,300000,-1");
		cv.put(Columns.MEMO, "");

		getDB().insert(getTable(), cv);

		// cv is not cleared before this row, but all four keys are put again, so nothing carries
		// over from row 3.
		cv.put(Columns.ID, 4);
		cv.put(Columns.LABEL, "None");
		cv.put(Columns.CODE,
			"");
		cv.put(Columns.MEMO, "");

		getDB().insert(getTable(), cv);

	}
	public boolean exist(int id) {
		boolean isExist = false;
		// The id is an int spliced into the SQL, so the clause reads like "id=5".
		String sql = "select id from " + getTable()+" where " + getIdWhereClause(id);
		SQLiteDatabase db = getDB().getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() > 0){
			isExist = true;
		}
		c.close();
		return isExist;
	}

	@Override
	public String[] getAttributes() {
		// Produces entries such as "id integer" and "name text", the type suffix already carrying
		// its leading space.
		return new String []{
				Columns.ID + Columns.INTEGER,
				Columns.LABEL + Columns.TEXT,
				Columns.CODE + Columns.TEXT,
				Columns.MEMO + Columns.TEXT
		};
	}

	@Override
	public String getTable() {
		return "readOutLoudPattern";
	}

	int getNextId() {
		// Takes the largest existing id plus one.
		return getDB().getMaxVal(Columns.ID, getTable()) + 1;
	}

	private String getIdWhereClause(int id) {
		return new StringBuilder(Columns.ID)
				.append("=")
				.append(id)
				.toString()
		;
	}

}
