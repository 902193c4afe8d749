/*
 * Shows four notification switches and the audio stream settings in a dialog without a title. Each
 * switch starts from a static flag on SettingActivity. When toggled, it writes its converted value
 * into the settings table under its key and updates the same static flag, so both the database and
 * the static state change together. The read-out switch also turns the timer service's
 * remaining-time observer on or off when a service is present. Check all and Uncheck all only
 * toggle the boxes, which goes through the same listeners.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valvirel.watasiha.programabletimer.MainActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.SettingActivity;
import com.valvirel.watasiha.programabletimer.SettingsAudioStream;
import com.valvirel.watasiha.programabletimer.util.mUtility;

public class NotificationSwitchesDialog
{
    private final Dialog dialog;
    private final SettingsAudioStream settingsAudioStream;
    private final MainActivity mainActivity;

    public NotificationSwitchesDialog(MainActivity mainActivity)
    {
        this.dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification_switches);

        this.mainActivity = mainActivity;

        //Audio streamの設定
        LinearLayout audio_stream_contents = dialog.findViewById(R.id.audio_stream_contents);
        this.settingsAudioStream = new SettingsAudioStream(mainActivity, mainActivity.getTimerService(), audio_stream_contents);

        // Values load before the listeners are attached, so setting the initial checked states
        // does not trigger database writes.
        loadValues();
        setListeners();
    }

    public void show()
    {
        dialog.show();
    }

    private void loadValues()
    {
        CheckBox vibration = dialog.findViewById(R.id.vibration);
        vibration.setChecked(SettingActivity.vibration);
        CheckBox sound = dialog.findViewById(R.id.sound);
        sound.setChecked(SettingActivity.sound);
        CheckBox text_to_speech = dialog.findViewById(R.id.text_to_speech);
        text_to_speech.setChecked(SettingActivity.text_to_speech);
        CheckBox readOutLoudRemainingTime = dialog.findViewById(R.id.readOutLoudRemainingTime);
        readOutLoudRemainingTime.setChecked(SettingActivity.read_out_loud_remaining_time);

        // The audio stream rows are loaded and then wired by SettingsAudioStream, in the same
        // load-then-listen order.
        settingsAudioStream.loadValues();
    }

    /**
     * Changing a box's state fires its listener, so each switch whose state actually changes is
     * written to the database and its static flag. Boxes already in the target state trigger
     * nothing.
     */
    private void setCheckedAll(boolean value)
    {
        CheckBox vibration = dialog.findViewById(R.id.vibration);
        vibration.setChecked(value);
        CheckBox sound = dialog.findViewById(R.id.sound);
        sound.setChecked(value);
        CheckBox text_to_speech = dialog.findViewById(R.id.text_to_speech);
        text_to_speech.setChecked(value);
        CheckBox readOutLoudRemainingTime = dialog.findViewById(R.id.readOutLoudRemainingTime);
        readOutLoudRemainingTime.setChecked(value);
    }

    private void setListeners()
    {
        CheckBox vibration = dialog.findViewById(R.id.vibration);
        setListenerSub(vibration, "vibration");
        CheckBox sound = dialog.findViewById(R.id.sound);
        setListenerSub(sound, "sound");
        CheckBox text_to_speech = dialog.findViewById(R.id.text_to_speech);
        setListenerSub(text_to_speech, "text_to_speech");
        CheckBox readOutLoudRemainingTime = dialog.findViewById(R.id.readOutLoudRemainingTime);
        // The database key here is is_read_out_loud_remaining_time, which differs from the view id
        // and from the static field name.
        setListenerSub(readOutLoudRemainingTime, "is_read_out_loud_remaining_time");
        dialog.findViewById(R.id.checkAll).setOnClickListener((v) -> setCheckedAll(true));
        dialog.findViewById(R.id.uncheckAll).setOnClickListener((v) -> setCheckedAll(false));

        settingsAudioStream.setListeners();

        dialog.findViewById(R.id.close).setOnClickListener((v) -> dialog.dismiss());
    }

    /**
     * key is both the settings column to update and the selector for the switch below. It must
     * match one of the cases for a static flag to be updated.
     */
    private void setListenerSub(CheckBox checkBox, final String key)
    {
        checkBox.setOnCheckedChangeListener((v, isChecked) -> {
            // The database is written first and the in-memory flag second. The boolean is
            // converted with mUtility.convertIntoInt for storage.
            updateDatabase(key, mUtility.convertIntoInt(isChecked));

            switch (key)
            {
                case "vibration":
                    SettingActivity.vibration = isChecked;
                    break;
                case "sound":
                    SettingActivity.sound = isChecked;
                    break;
                case "text_to_speech":
                    SettingActivity.text_to_speech = isChecked;
                    break;
                case "is_read_out_loud_remaining_time":
                    SettingActivity.read_out_loud_remaining_time = isChecked;
                    // Only this switch reaches the running service, and only when one is
                    // available. Otherwise only the flag and the database change.
                    if(mainActivity.getTimerService() != null) {
                        mainActivity.getTimerService().setReadOutRemainingTimeObserver(isChecked);
                    }
                    break;
            }
        });
    }

    private void updateDatabase(final String where, final int toValue)
    {
        // Writes toValue into the column named by where in the settings table.
        MyDatabase.getInstance().updateValue("settings", where, toValue);
    }
}
