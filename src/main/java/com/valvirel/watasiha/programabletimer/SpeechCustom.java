/*
 * Speaks timer events through text-to-speech, using text patterns stored per list. loadPatterns
 * asks MyDatabase to fill the four patterns through this object's setters. Each event method then
 * expands its pattern against the TaskList with Translator and hands the text to MyTextToSpeech.
 * Nothing is spoken while SettingActivity.text_to_speech is false.
 */
package com.valvirel.watasiha.programabletimer;

import com.valvirel.watasiha.programabletimer.newcode.TaskList;

public class SpeechCustom {

    private MyTextToSpeech tts;
    private Translator translator;

    /**
     * Null until set, so loadPatterns or the setters must run before the matching event method,
     * because Translator expands the pattern directly.
     */
    private String startTaskPattern;
    private String repeatTaskPattern;
    private String repeatListPattern;
    private String listFinishedPattern;

    public SpeechCustom(MyTextToSpeech tts) {
        this.tts = tts;
        translator = new Translator();
    }

    /**
     * Repeats the text_to_speech check, so callers that skip the check still stay silent when
     * speech is off.
     */
    private void speechText(TaskList list, String pattern){
       if(SettingActivity.text_to_speech){
           tts.speechText(translator.execute(list, pattern));
       }
    }
    public void loadPatterns(int listId){
        MyDatabase.getInstance().loadReadOutPattern(this, listId);
    }
    public void onStartNextTask(TaskList list){
        if(SettingActivity.text_to_speech)
            speechText(list, startTaskPattern);
    }
    public void onRepeatTask(TaskList list){
        if(SettingActivity.text_to_speech)
            speechText(list, repeatTaskPattern);
    }
    public void onStartNextLoop(TaskList list){
        if(SettingActivity.text_to_speech)
            speechText(list, repeatListPattern);
    }
    public void speakListFinished(TaskList list){
        if(SettingActivity.text_to_speech)
            speechText(list, listFinishedPattern);
    }
    public void setStartTaskPattern(String startTaskPattern) {
        this.startTaskPattern = startTaskPattern;
    }
    public void setRepeatTaskPattern(String repeatTaskPattern) {
        this.repeatTaskPattern = repeatTaskPattern;
    }
    public void setRepeatListPattern(String repeatListPattern) {
        this.repeatListPattern = repeatListPattern;
    }
    public void setListFinishedPattern(String listFinishedPattern) {
        this.listFinishedPattern = listFinishedPattern;
    }
}
