/*
 * Finds the wall-clock time at which the loaded read-out pattern should next speak, by stepping
 * the remaining time down one second at a time and testing each value against the pattern together
 * with the timer's total duration. The pattern is created lazily and filled through load, so on a
 * fresh object every test fails and getNextTime returns NEXT_TIME_NOT_FOUND.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import com.valvirel.watasiha.programabletimer.newcode.MyTimer;

public class ReadOutLoudTimeTable {

    public static final long NEXT_TIME_NOT_FOUND = Long.MIN_VALUE;
    private ReadOutLoudPattern readOutLoudPattern;

    public void load(int id) {
        getReadOutLoudPattern().load(id);
    }

    /**
     * remainingTime から 1 秒ずつ遡り、remainingTime より後で最初に発声条件を満たす残り時間を探す。
     * 見つからなければ remainingTime 自身が発声条件を満たす場合にそれを使う。
     * @param remainingTime 直後の発声条件を調べ始める基準時間
     * @return 直後の発声予定時刻(System.currentTimeMillis() 基準)。
     * 条件を満たす残り時間が一つも無い場合は {@link #NEXT_TIME_NOT_FOUND} を返す。
     */
    public long getNextTime(long remainingTime) {
        long orgRemainingTime = remainingTime;

        long speakableTime = Long.MIN_VALUE;
        // Values tested are the start minus whole seconds while they stay above zero, so zero
        // itself is never tested.
        for (; remainingTime > 0;
                remainingTime -= 1000) {
            if (getReadOutLoudPattern().match(remainingTime, MyTimer.getInstance().getDuration_ms())) {
                // A match at the starting value is only a fallback; the loop goes on and the first
                // match below it wins. Example: starting at 65000 with matches at 65000 and 60000
                // returns now + 5000; if only 65000 matches, it returns now.
                if(remainingTime == orgRemainingTime) speakableTime = remainingTime;
                else {
                    speakableTime = remainingTime;
                    break;
                }
            }
        }

        if(speakableTime == Long.MIN_VALUE)return NEXT_TIME_NOT_FOUND;
        return orgRemainingTime - speakableTime + System.currentTimeMillis();
    }

    private ReadOutLoudPattern getReadOutLoudPattern() {
        if(readOutLoudPattern == null){
            readOutLoudPattern = new ReadOutLoudPattern();
        }
        return readOutLoudPattern;
    }
}
