/*
 * Shows and edits two audio-stream settings in a settings screen, one for speech output and one
 * for sounds. loadValues reads each stored stream and writes its label into the matching
 * SettingItemView. setListeners wires each item to open a stream picker or to fall back to the
 * media stream. Every change goes through an update method that stores the value, refreshes the
 * label and pushes it to its consumer: the running TimerService for speech, or a static field on
 * SettingActivity for sounds. rootView must already hold both item views before either public
 * method is called.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.Activity;
import android.media.AudioManager;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.dialog.AudioStreamPickerDialog;

public class SettingsAudioStream {

    private Activity activity;
    /**
     * May be null; in that case updateTTSAudioStream only stores and displays the change.
     */
    private TimerService timerService;
    private LinearLayout rootView;

    public SettingsAudioStream(Activity activity, TimerService timerService, LinearLayout rootView) {
        this.activity = activity;
        this.timerService = timerService;
        this.rootView = rootView;
    }

    public void loadValues(){
        setAudioStreamString(R.id.tts_stream, myPreferences.getInstance().readAudioStreamTTS(activity));
        setAudioStreamString(R.id.sound_stream, myPreferences.getInstance().readAudioStreamSound(activity));
    }

    public void setListeners(){
        SettingItemView tts_stream = rootView.findViewById(R.id.tts_stream);
        SettingItemView sound_stream = rootView.findViewById(R.id.sound_stream);
        // The first lambda opens a picker preset to the stored stream and saves whatever it picks;
        // the second lambda applies STREAM_MUSIC directly.
        tts_stream.setListener( v-> new AudioStreamPickerDialog(
                activity,
                myPreferences.getInstance().readAudioStreamTTS(activity),
                this::updateTTSAudioStream)
                .show(),
                ()-> updateTTSAudioStream(AudioManager.STREAM_MUSIC)
               );
               sound_stream.setListener(
                v->new AudioStreamPickerDialog(
                        activity,
                        myPreferences.getInstance().readAudioStreamSound(activity),
                        this::updateSoundAudioStream
                ).show(),
                ()->updateSoundAudioStream(AudioManager.STREAM_MUSIC));
    }


    private void updateTTSAudioStream(int audioStream){
        myPreferences.getInstance().writeAudioStreamTTS(activity, audioStream);
        setAudioStreamString(R.id.tts_stream, audioStream);
        if(timerService!=null) {
            timerService.setTTSAudioStream(audioStream);
        }
    }

    private void updateSoundAudioStream(int audioStream){
        myPreferences.getInstance().writeAudioStreamSound(activity, audioStream);
        setAudioStreamString(R.id.sound_stream, audioStream);
        SettingActivity.soundAudioStream =audioStream;
    }

    private void setAudioStreamString(int settingItemViewId, int audioStream) {
        SettingItemView itemView = rootView.findViewById(settingItemViewId);
        itemView.setValue(getAudioStreamString(audioStream));
    }

    /**
     * Only the media, alarm and ring streams map to labels; any other stream number yields null,
     * which setAudioStreamString passes on to the item view.
     */
    private String getAudioStreamString(int streamNumber) {
        switch (streamNumber) {
            case AudioManager.STREAM_MUSIC:
                return activity.getString(R.string.media);
            case AudioManager.STREAM_ALARM:
                return activity.getString(R.string.alarm);
            case AudioManager.STREAM_RING:
                return activity.getString(R.string.ring);
            default:
                return null;
        }
    }


}
