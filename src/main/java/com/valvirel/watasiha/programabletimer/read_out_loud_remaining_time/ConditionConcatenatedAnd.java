/*
 * Groups speak-time conditions that must all hold together, and converts the group to and from its
 * stored text. match tries each condition in insertion order and stops at the first miss; an empty
 * group matches anything. encodeForDB joins each condition's encoding with " & ", and decode
 * splits on the same separator. equals compares the groups as sets in both directions, so order
 * and repeated entries do not affect it.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This will like this
 *  <,5000 & % 5000 & ...
 */
public class ConditionConcatenatedAnd {
    private ArrayList<ConditionForSpeakRemainingTime> conditions;
    private final String SEPARATOR = " & ";
    public ConditionConcatenatedAnd (){
        conditions = new ArrayList<>();
    }
    public boolean match(long rt, long duration) {
        // Stopping at the first failing condition matters, because percent EQUAL and MULTIPLE
        // conditions change their own state only when they are reached and matched.
        for(ConditionForSpeakRemainingTime condition : conditions){
            if(!condition.match(rt,duration)){
                return false;
            }
        }
        return true;
    }

    public void add(ConditionForSpeakRemainingTime condition) {
        conditions.add(condition);
    }

    public void remove(ConditionForSpeakRemainingTime condition) {
        conditions.remove(condition);
    }

    public int size() {
        return conditions.size();
    }

    public void clear() {
        conditions.clear();
    }

    /**
     * Uses ConditionForSpeakRemainingTime.equals, so a hit needs the same operator, time and
     * percent; match state is ignored.
     */
    public boolean hasSameConditionAs(ConditionForSpeakRemainingTime c) {
        for(ConditionForSpeakRemainingTime condition : conditions){
            if(condition.equals(c)){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Uses each condition's readable toString, not the stored form; encodeForDB gives the
        // stored form.
        return TextUtils.join(SEPARATOR, conditions);
    }

    /**
     * For two conditions "<,31000,-1" and "%,5000,-1" the result is "<,31000,-1 & %,5000,-1". An
     * empty group gives "", which decode treats as nothing to add.
     */
    String encodeForDB(){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<conditions.size(); i++){
            sb.append(conditions.get(i).encodeForDB());
            if(i != conditions.size() -1){
                sb.append(SEPARATOR);
            }
        }
        return  sb.toString();
    }

    void decode(String encode){
        // The separator has no regex characters, so split cuts on it literally. An empty string,
        // the stored form of an empty group, adds nothing. Decoded conditions are appended to any
        // already held.
        if(encode.equals("")) return;
        String[] strConditions = encode.split(SEPARATOR);
        for(String strC : strConditions){
            ConditionForSpeakRemainingTime c = new ConditionForSpeakRemainingTime();
            c.decode(strC);
            add(c);
        }
    }

    public Iterator<ConditionForSpeakRemainingTime> getIterator() {
        return conditions.iterator();
    }

    /**
     * Each copy is rebuilt from operator, time and percent, so its percent-match state starts
     * fresh: the equal flag is cleared and the multiple counter is recomputed.
     */
    public ArrayList<ConditionForSpeakRemainingTime> getCopyOfConditions() {
        ArrayList<ConditionForSpeakRemainingTime> copy = new ArrayList<>();
        for(ConditionForSpeakRemainingTime c : conditions){
            copy.add(c.copy());
        }
        return copy;
    }

    /**
     * The given condition objects themselves are added, not copies; the internal list instance is
     * kept and only its contents are replaced.
     */
    public void setConditions(ArrayList<ConditionForSpeakRemainingTime> arrayList) {
        this.conditions.clear();
        this.conditions.addAll(arrayList);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof ConditionConcatenatedAnd) {
            ConditionConcatenatedAnd c = (ConditionConcatenatedAnd)o;
            // Checking containment both ways makes {A, A} equal to {A}, and makes order
            // irrelevant.
            if(hasAllConditionsOf(c) && c.hasAllConditionsOf(this)){
                result = true;
            }
        }
        return result;
    }


    /**
     * Returns true when every condition of c has an equal one here, scanning all pairs; an empty c
     * is always contained.
     */
    private boolean hasAllConditionsOf(ConditionConcatenatedAnd c) {
        // for loop 比較
        for(Iterator<ConditionForSpeakRemainingTime> i = c.getIterator(); i.hasNext();){
            ConditionForSpeakRemainingTime ccThat = i.next();
            boolean hasSameCondition = false;
            for(ConditionForSpeakRemainingTime ccThis : conditions){
                if(ccThat.equals(ccThis)){
                    hasSameCondition = true;
                    break;
                }
            }
            if(!hasSameCondition) return false;
        }

        return true;
    }

    /**
     * True when any condition uses the MULTIPLE ("%") operator, whether it compares against a
     * fixed time or a percentage. "%,5000,-1" makes it true.
     */
    boolean hasPercentCondition() {
        for(ConditionForSpeakRemainingTime c : conditions){
            if(c.getOperator() == Condition.Operator.MULTIPLE){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the live list, so changes made through it alter this group directly.
     */
    public ArrayList<ConditionForSpeakRemainingTime> getConditions() {
        return conditions;
    }

}
