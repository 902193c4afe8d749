/*
 * Shows three radio buttons for the media, ring and alarm audio streams and checks the one
 * matching the given stream. The user's choice is reported through the callback, and the dialog
 * then closes.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvirel.watasiha.programabletimer.R;

public class AudioStreamPickerDialog {

    private Dialog dialog;
    private Callback callback;
    private Context context;

    public interface Callback {
        void onSelect(int audioStream);
    }

    public AudioStreamPickerDialog(Context context, int audioStream, Callback callback) {
        this.context = context;
        this.callback = callback;
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_audio_steam_picker);
        // The initial check is made before any listener is attached; doing it afterwards would
        // fire the callback and close the dialog as soon as it is built.
        loadSelected(audioStream);
        setListener();
    }

    public void show(){
        dialog.show();
    }

    // UIの更新
    private void loadSelected(int audioStream){
        RadioGroup radioGroup = dialog.findViewById(R.id.items);
        radioGroup.check(getRadioButtonId(audioStream));
    }

    // 全てのラジオボタンにリスナーを設定する
    private void setListener(){
        dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        // Only these three streams get listeners, matching the three buttons getRadioButtonId can
        // return.
        int[] audioStreams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM};
        for(int audioStream : audioStreams){
            setRadioButtonListener(audioStream);
        }
    }

    // 指定したAudioStreamに関連づいたラジオボタンにリスナーを設定する
    private void setRadioButtonListener(int audioStream){
        int radioButtonId = getRadioButtonId(audioStream);
        RadioButton radioButton = dialog.findViewById(radioButtonId);
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Both the newly checked button and the previously checked one report a change. Only
            // the checked one calls back, but either one closes the dialog.
            if(isChecked) callback.onSelect(audioStream);
            dialog.dismiss();
        });
    }

    // 指定したAudioStreamに関連づいたラジオボタンのIDを取得する
    private int getRadioButtonId(int audioStream){
        int radioButtonId;
        switch (audioStream){
            case AudioManager.STREAM_MUSIC:
                radioButtonId = R.id.media;
                break;
            case AudioManager.STREAM_RING:
                radioButtonId = R.id.ring;
                break;
            case AudioManager.STREAM_ALARM:
                radioButtonId = R.id.alarm;
                break;
            // Any other stream falls back to the media button, so the group still opens with a
            // button checked and no callback is made.
            default:
                radioButtonId = R.id.media;
                break;
        }

        return radioButtonId;
    }
}
