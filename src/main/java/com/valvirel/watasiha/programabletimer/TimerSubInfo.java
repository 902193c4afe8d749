/*
 * Renders a timer's secondary text into a TextView according to a TimerSubInfoMenu.Item. The
 * Callback supplies the timer's own ringtone URI, pattern ids and BGM text. TimerSubInfoMenu's
 * singleton turns the ids into display names, falling back to a global-value label. ALL stacks all
 * four entries on separate lines; any other item shows a single entry on one line.
 */
package com.valvirel.watasiha.programabletimer;

import android.text.TextUtils;
import android.widget.TextView;

public class TimerSubInfo {
    private final TextView sub_info_view;
    private final Callback callback;
    public interface Callback{
        String getRingtoneUriString();
        int getReadOutLoudRtPatternId();
        int getVibPatternId();
        String getBGMInfo();
    }


    public TimerSubInfo(TextView sub_info_view, Callback callback) {
        this.sub_info_view = sub_info_view;
        this.callback = callback;
    }

    /**
     * ALL is handled first because it needs multi-line text; HIDE clears the view with an empty
     * string.
     */
    public void show(TimerSubInfoMenu.Item info) {
        if (info == TimerSubInfoMenu.Item.ALL) {
            showAllSubInfo();
            return;
        }
        String infomation = null;
        switch (info) {
            case START_SOUND:
                infomation = getStartSoundInfo();
                break;
            case READ_OUT_LOUD_REMAINING_TIME:
                infomation = getReadOutLoudRtInfo();
                break;
            case VIB:
                infomation = getVibInfo();
                break;
            case BGM:
                infomation = getBGMInfo();
                break;
            case HIDE:
                infomation = "";
                break;
        }
        // Single-line mode with start ellipsis keeps the end of a long entry visible and cuts the
        // front instead.
        sub_info_view.setSingleLine();
        sub_info_view.setEllipsize(TextUtils.TruncateAt.START);
        sub_info_view.setText(infomation);
    }

    private void showAllSubInfo() {
        String infomation = getStartSoundInfo() + "\n";
        infomation += getReadOutLoudRtInfo() + "\n";
        infomation += getVibInfo() + "\n";
        infomation += getBGMInfo();
        sub_info_view.setSingleLine(false);
        sub_info_view.setText(infomation);
    }

    /**
     * Each entry starts with a one-letter tag (S, R, V or B), so the entries stay distinguishable
     * when ALL stacks them.
     */
    private String getStartSoundInfo() {
        return "S : "
                + TimerSubInfoMenu
                .getInstance()
                .getStartSoundName(
                        sub_info_view.getContext(),
                        callback.getRingtoneUriString()
                );
    }

    /**
     * A null label is passed so that the menu looks the pattern label up in the database.
     */
    private String getReadOutLoudRtInfo() {
        return "R : "
                + TimerSubInfoMenu
                .getInstance()
                .getReadOutLoudRemainingTimePatternLabel(
                        sub_info_view.getContext(),
                        callback.getReadOutLoudRtPatternId(), null
                );
    }

    private String getVibInfo() {
        return "V : "
                + TimerSubInfoMenu
                .getInstance()
                .getVibPatternName(
                        sub_info_view.getContext(),
                        callback.getVibPatternId()
                );
    }

    private String getBGMInfo() {
        return "B : "
                + callback.getBGMInfo();
    }

}
