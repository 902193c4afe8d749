/*
 * Supplies the comparison operator used by speak-time conditions. Each operator's display symbol
 * doubles as its stored text form, and decode turns that text back into the operator.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

public class Condition {

    public enum Operator{
        EQUAL("="),
        GREATER_THAN(">"),
        LESS_THAN("<"),
        MULTIPLE("%"),

        NOT_EQUAL("!="),
        NOT_GREATER_THAN("<="),
        NOT_LESS_THAN(">="),
        NOT_MULTIPLE("!%");

        private final String nameForDisp;
        Operator(String nameForDisp) {
            this.nameForDisp = nameForDisp;
        }
        @Override
        public String toString() {
            return nameForDisp;
        }
        /**
         * Matches the stored symbol exactly. Any unknown string, empty string or null falls back
         * to EQUAL instead of failing; "=>" decodes to EQUAL, for instance.
         */
        public static Operator decode(String str){
            for(Operator operator : Operator.values()){
                if(operator.nameForDisp.equals(str)){
                    return operator;
                }
            }
            return EQUAL;
        }
    }
    protected Operator operator;
    protected Operator getOperator(){return operator;}

}
