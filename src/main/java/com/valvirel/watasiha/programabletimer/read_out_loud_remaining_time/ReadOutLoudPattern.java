/*
 * Holds a read-out pattern as a list of AND-joined condition groups, and a remaining time matches
 * when any one group matches, so the groups act as OR branches. The list is filled by add or by
 * load, which reads the stored code, label and memo for an id from the database pattern table and
 * decodes the code into groups. save hands the whole object back to the database. Stored and
 * displayed forms both join the groups with " or ", and decode splits on that same text, so a
 * group's own encoding must not contain it.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.text.TextUtils;

import com.valvirel.watasiha.programabletimer.MyDatabase;

import java.util.ArrayList;
import java.util.Iterator;

public class ReadOutLoudPattern {
    /**
     * Id meaning that nothing is read out; load with it empties the groups instead of reading the
     * database, and it is also the id of a newly constructed object.
     */
    public static final int ID_WHICH_NOT_READ_OUT_LOUD = -1;

    private int id = ID_WHICH_NOT_READ_OUT_LOUD;
    private String memo;
    private String label;
    private final String SEPARATOR = " or ";
    private ArrayList<ConditionConcatenatedAnd> conditions = new ArrayList<>();

    /**
     * With no groups this returns false, so an empty or unloaded pattern never matches; groups are
     * tried in list order and the first match ends the loop.
     */
    public boolean match(long remaining_ms, long duration_ms) {

        for(ConditionConcatenatedAnd condition : conditions){
            if(condition.match(remaining_ms, duration_ms)){
                return true;
            }
        }
        return false;
    }
    
    public void add(ConditionConcatenatedAnd condition){
        conditions.add(condition);
    }

    public void remove(ConditionConcatenatedAnd condition) {
        conditions.remove(condition);
    }
    
    public int size(){
        return conditions.size();
    }

    public void clear() {
        conditions.clear();
    }

    public void loadTest(){
        ConditionConcatenatedAnd condition1 = new ConditionConcatenatedAnd();
        condition1.add(new ConditionForSpeakRemainingTime(Condition.Operator.LESS_THAN, 60*1000, -1));
        condition1.add(new ConditionForSpeakRemainingTime(Condition.Operator.MULTIPLE, 11*1000, -1));

        ConditionConcatenatedAnd condition3 = new ConditionConcatenatedAnd();
        condition3.add(new ConditionForSpeakRemainingTime(Condition.Operator.EQUAL, -1, 50));

        ConditionConcatenatedAnd condition2 = new ConditionConcatenatedAnd();
        condition2.add(new ConditionForSpeakRemainingTime(Condition.Operator.EQUAL, 47*1000, -1));

        add(condition1);
        add(condition2);
        add(condition3);
    }

    /**
     * 読み上げパターンを新規作成する。
     */
    public void create() {
        // The database creates a record and returns its id, which is then loaded, so afterwards
        // this object carries the new id and the new record's code, label and memo.
        load(MyDatabase.getInstance().getDbReadOutLoudPattern().create());
    }

    /**
     * 読み上げルールレコードをDBに反映させる。
     */
    public void save() {
        MyDatabase.getInstance().updateReadOutRemainingTimePattern(this);
    }

    /**
     * IDから読み上げルールのオブジェクトを作る。<br>
     * @param id 設定されている読み上げルールレコードのID
     */
    public void load(int id) {
        // The id is kept even for ID_WHICH_NOT_READ_OUT_LOUD; in that branch label and memo keep
        // their previous values.
        this.id = id;
        if(id == ID_WHICH_NOT_READ_OUT_LOUD){
            conditions.clear();
        }else {
            DBReadOutLoudPattern db = MyDatabase.getInstance().getDbReadOutLoudPattern();
            String code = db.selectCode(id);
            label = db.selectLabel(id);
            memo = db.selectMemo(id);
            decode(code);
        }
    }

    /**
     * View用のString形式に変換して返す。
     * @return View用のString形式
     */
    public String encodeForView(){
        // Each group is turned into text by its toString, unlike encodeForDB, which uses each
        // group's encodeForDB.
        return TextUtils.join(SEPARATOR, conditions);
    }

    /**
     * データベース保存用のString形式に変換して返す。
     * @return データベース保存用のString形式
     */
    public String encodeForDB(){
        StringBuilder strBuilder = new StringBuilder();
        for(int i = 0; i < conditions.size(); i++){
            strBuilder.append(conditions.get(i).encodeForDB());
            // The separator goes only between groups, so no groups give an empty string, which
            // decode reads back as an empty list.
            if(i != conditions.size() - 1)strBuilder.append(SEPARATOR);
        }

        return strBuilder.toString();
    }

    /**
     * データベース保存用のString形式で与えられた文字列から複数のConditionConcatenatedAndオブジェクトを生成する
     * @param code 読み上げルールコード
     */
    private void decode(String code) {
        conditions.clear();

        if(code == null || code.equals("")){
            return;
        }

        for(String codeForConditionConcatenatedAnd : code.split(SEPARATOR)){
            ConditionConcatenatedAnd conditionConcatenatedAnd = new ConditionConcatenatedAnd();
            conditionConcatenatedAnd.decode(codeForConditionConcatenatedAnd);
            add(conditionConcatenatedAnd);
        }
    }

    /** このRPのAnd結合ルールの中で％指定を含んでいるものをすべてリストの最初に持っていく*/
    public void putPercentConditionsBefore() {
        ArrayList<ConditionConcatenatedAnd> newList = new ArrayList<>();

        for(ConditionConcatenatedAnd condition : conditions){
            if(condition.hasPercentCondition()){
                // Inserting each percent group at index 0 reverses their relative order: [A%, B,
                // C%] becomes [C%, A%, B], while the other groups keep their order.
                newList.add(0, condition);
            }else{
                newList.add(condition);
            }
        }

        // The list object is replaced, so a list from getConditions or an iterator from
        // getIterator taken earlier no longer reflects this pattern.
        conditions = newList;
    }

    //<getters>
    public int getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * AndRuleのイテレータを返す
     * @return AndRuleイテレータ
     */
    public Iterator<ConditionConcatenatedAnd> getIterator() {
        return conditions.iterator();
    }

    /**
     * AndRuleが含まれるかどうか
     *
     * @param condition 検査対象のAndRule
     * @return ArrayListにAndRuleが含まれるかどうか
     * @see ArrayList#contains(Object)
     */
    public boolean contain(ConditionConcatenatedAnd condition) {
        return conditions.contains(condition);
    }

    /**
     * AndRuleと等しい内容の別オブジェクトを持っているかどうか
     * @param condition 検査対象ルール
     * @return AndRuleと等しい内容の別オブジェクトを持っているかどうか
     */
    public boolean hasSameConditionAs(ConditionConcatenatedAnd condition) {
        for (ConditionConcatenatedAnd tmp : conditions) {
            // The identity check skips the object passed in, so a group already in the list is
            // reported only when another, equal group also exists.
            if(tmp != condition && tmp.equals(  condition ))return true;
        }
        return false;
    }

    public ArrayList<ConditionConcatenatedAnd> getConditions() {
        // Returns the live list, so changes made through it change what match and the encoders
        // see.
        return conditions;
    }
    //</getters>
}
