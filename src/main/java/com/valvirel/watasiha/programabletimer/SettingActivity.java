/*
 * Settings screen for the timer. loadValues copies the public static setting fields and stored
 * preferences into check boxes, a font-size seek bar, text fields and SettingItemView rows.
 * Listeners then write each change back to the static field and to the "settings" table or
 * myPreferences. The activity binds to TimerService in onResume and unbinds in onPause; while
 * bound, some changes are also pushed to the service, and while timerService is null those pushes
 * are skipped. Sound rows take a file through ExploreView or a ringtone through the parent's
 * picker, and both routes end in onPathTapped, while the countdown and auto-pause durations are
 * saved only in onPause.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer.dialog.SdCardExplore.ExploreView;
import com.valvirel.watasiha.programabletimer.dialog.SelectReadOutPattern;
import com.valvirel.watasiha.programabletimer.dialog.SelectVibPattern;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.DialogReadOutLoudRTPatternList;
import com.valvirel.watasiha.programabletimer.util.mUtility;

public class SettingActivity extends RingtoneActivity {

    private TimerService timerService;
    /**
     * Current setting values held as public statics; loadValues shows them and the check-box
     * listeners in setListenerSub overwrite them together with their database columns.
     */
    public static boolean vibration;
    public static boolean sound = true;
    public static boolean text_to_speech = true;
    public static boolean keep_screen_on = true;
    private CheckBox sound_view, vibration_view, text_to_speech_view, keep_screen_on_view;
    private TextView sample_of_remaining_time;
    /**
     * Stored sound choice per timer event: a file path, a ringtone path or "sound_default", which
     * getSoundName shows as the default label; onPathTapped maps each one to its column.
     */
    public static String SOUND_START_LIST = "sound_default";
    public static String SOUND_START_TIMER = "sound_default";
    public static String SOUND_START_TIMER_NEXT_LOOP = "sound_default";
    public static String SOUND_START_LIST_NEXT_LOOP = "sound_default";
    public static String SOUND_FINISH_LIST = "sound_default";
    public static String SOUND_AUTO_PAUSE = "sound_default";
    private SeekBar font_size_seek_bar;
    /**
     * In sp, the same unit as the seek bar progress, so its range is capped by font_size_max_sp.
     */
    public static int font_size_of_remaining_time = 40;
    private EditText countdown_duration_sec_view;
    /**
     * Seconds; the text watcher limits the field to 3600 and onPause saves the field's value here.
     */
    public static int countdown_duration_sec = 10;
    public static boolean insert_history = true;
    private myPreferences preferences;
    /**
     * -1 is what the clear action and the delete callback store to fall back to the default
     * pattern.
     */
    public static int vib_pattern_id = -1;
    public static int read_out_loud_pattern_id = -1;
    public static boolean read_out_loud_remaining_time = false;
    public static boolean isDarkTheme = false;

    /**
     * Seek bar maximum, applied in setSeekBarRange.
     */
    private final int font_size_max_sp = 250;
    public static int soundAudioStream = Integer.MAX_VALUE;
    private SettingsAudioStream settingsAudioStream;

    /**
     * Clearing this pattern or deleting the current one stores -1.
     */
    public static int read_out_loud_remaining_time_pattern_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();
        // timerService is still null at this point. The service is handed on when it connects after
        // bindService in onResume.
        settingsAudioStream = new SettingsAudioStream(this, timerService,
                findViewById(R.id.audio_stream_contents));
        preferences = myPreferences.getInstance();
        // The sound rows get their click, clear and long-click handlers only after 1200 ms on this
        // thread's looper; until then tapping them does nothing.
        new Handler().postDelayed(() -> {
            setListenerForSound();
        }, 1200);

        // Listeners are attached before loadValues, so each setChecked there that changes a box
        // fires its listener and writes the same value back to the database or preferences.
        setListener();

        // The maximum must be raised before loadValues sets the progress, because SeekBar clamps
        // progress to its current maximum (100 by default); a stored size of 150 would otherwise
        // show as 100.
        setSeekBarRange();
        loadValues();
        // Every collapsible section starts closed.
        hideAllContents();
    }

    private void findViews() {
        vibration_view = findViewById(R.id.vibration);
        sound_view = findViewById(R.id.sound);
        keep_screen_on_view = findViewById(R.id.keep_screen_on);
        sample_of_remaining_time = findViewById(R.id.sample_of_remaining_time);
        font_size_seek_bar = findViewById(R.id.font_size_seek_bar);
        text_to_speech_view = findViewById(R.id.text_to_speech);
        countdown_duration_sec_view = findViewById(R.id.countdown_duration_sec);
    }

    private void loadValues() {
        vibration_view.setChecked(vibration);
        sound_view.setChecked(sound);
        text_to_speech_view.setChecked(text_to_speech);
        keep_screen_on_view.setChecked(keep_screen_on);

        font_size_seek_bar.setProgress(font_size_of_remaining_time);

        // setText runs the countdown TextWatcher, which leaves values up to 3600 as they are.
        countdown_duration_sec_view.setText(countdown_duration_sec + "");

        ((TextView) findViewById(R.id.sample_of_remaining_time)).setTextSize(font_size_of_remaining_time);

        ((SettingItemView) findViewById(R.id.sound_star_listt)).setValue(getSoundName(SOUND_START_LIST));
        ((SettingItemView) findViewById(R.id.sound_start_timer)).setValue(getSoundName(SOUND_START_TIMER));
        ((SettingItemView) findViewById(R.id.sound_start_timer_next_loop)).setValue(getSoundName(SOUND_START_TIMER_NEXT_LOOP));
        ((SettingItemView) findViewById(R.id.sound_start_list_next_loop)).setValue(getSoundName(SOUND_START_LIST_NEXT_LOOP));
        ((SettingItemView) findViewById(R.id.sound_finish_list)).setValue(getSoundName(SOUND_FINISH_LIST));
        ((SettingItemView) findViewById(R.id.sound_auto_pause)).setValue(getSoundName(SOUND_AUTO_PAUSE));
        ((CheckBox) findViewById(R.id.insert_history)).setChecked(insert_history);
        ((CheckBox) findViewById(R.id.energy_saving_mode)).setChecked(preferences.readPowerSaveMode(this));
        ((EditText) findViewById(R.id.auto_pause_duration_sec)).setText(preferences.readAutoPauseDurationSec(this) + "");
        ((CheckBox) findViewById(R.id.is_launch_page_list)).setChecked(preferences.readIsLaunchPageList(this));

        ((CheckBox) findViewById(R.id.readOutLoudRemainingTime)).setChecked(read_out_loud_remaining_time);
        // The pattern labels are looked up in MyDatabase from the stored ids.
        setReadOutLoudPatternName();

        setReadOutLoudRemainingTimePatternName();
        setVibPatternName();

        ((CheckBox) findViewById(R.id.darkTheme)).setChecked(preferences.readIsDarkTheme(this));
        // Loads into the SettingsAudioStream made in onCreate; a later service connection replaces
        // that object without calling loadValues on the new one.
        settingsAudioStream.loadValues();
    }

    private void setVibPatternName() {
        ((SettingItemView) findViewById(R.id.vibrationPattern)).
                setValue(MyDatabase.getInstance().getVibPatternName(this, vib_pattern_id));
    }

    private void setReadOutLoudPatternName() {
        ((SettingItemView) findViewById(R.id.readOutPattern)).
                setValue(MyDatabase.getInstance().getReadOutPatternName(this, read_out_loud_pattern_id));
    }

    private void setReadOutLoudRemainingTimePatternName() {
        String label = MyDatabase.getInstance().selectReadOutLoudRemainingTimePatternLabel(read_out_loud_remaining_time_pattern_id);
        ((SettingItemView) findViewById(R.id.read_out_loud_remaining_time_pattern_name_button)).setValue(label);
    }

    /**
     * If getRingtoneTitle gives a non-empty title other than "None", that title is shown;
     * otherwise the value itself is shown, unless it is null, empty, "None", "null" or
     * "sound_default", which all become the localized default label. For example, a stored
     * "sound_default" with no title becomes the default label, and a file path with no title is
     * shown as the path.
     */
    private String getSoundName(String name) {
        String title = getRingtoneTitle(name);
        if (title != null && !title.isEmpty() && !"None".equals(title)) {
            name = title;
        }
        if (name == null || name.isEmpty() || "None".equals(name) || "null".equals(name) ||
                "sound_default".equals(name)) {
            name = getString(R.string.deforuto);
        }
        return name;
    }

    /**
     * Each row is paired with its settings column; clearing a row writes "sound_default" to that
     * column.
     */
    private void setListenerForSound() {
        setListenerForSound(R.id.sound_star_listt, "sound_start_list");
        setListenerForSound(R.id.sound_start_timer, "sound_start_timer");
        setListenerForSound(R.id.sound_start_timer_next_loop, "sound_start_timer_next_loop");
        setListenerForSound(R.id.sound_start_list_next_loop, "sound_start_list_next_loop");
        setListenerForSound(R.id.sound_finish_list, "sound_finish_list");
        setListenerForSound(R.id.sound_auto_pause, "sound_auto_pause");
    }

    private void setListener() {
        // Each header opens or closes its own section, and at most one section is open at a time.
        setSwitchVisibilityListener(R.id.display_header, R.id.display_contents);
        setSwitchVisibilityListener(R.id.notification_header, R.id.notification_contents);
        setSwitchVisibilityListener(R.id.audio_stream_header, R.id.audio_stream_contents);
        setSwitchVisibilityListener(R.id.others_header, R.id.others_contents);

        setListenerSub(vibration_view, "vibration");
        setListenerSub(sound_view, "sound");
        setListenerSub(keep_screen_on_view, "keep_screen_on");
        setListenerSub(text_to_speech_view, "text_to_speech");
        // Its column is is_read_out_loud_remaining_time, and it is the one box that also updates
        // the bound service.
        setListenerSub(findViewById(R.id.readOutLoudRemainingTime), "is_read_out_loud_remaining_time");

        ((CheckBox) findViewById(R.id.darkTheme)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The choice is stored in the static field and in preferences; nothing in this class
            // applies it to the current screen.
            isDarkTheme = isChecked;
            preferences.writeIsDarkTheme(SettingActivity.this, isChecked);
        });

        font_size_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The sample is resized live on every step, in sp, without saving; the value is
                // stored only when the drag ends.
                sample_of_remaining_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                font_size_of_remaining_time = font_size_seek_bar.getProgress();
                updateDatabase("font_size_of_remaining_time", font_size_seek_bar.getProgress());
            }
        });

        countdown_duration_sec_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Values above 3600 are replaced by 3600 and a short toast is shown; setText runs
                // this watcher again with "3600", which is not above the limit, so it stops after
                // one pass. Typing 5000 leaves 3600 in the field, and empty text is skipped so the
                // field can be cleared.
                if (!s.toString().equals("") && Integer.parseInt(s.toString()) > 3600) {
                    countdown_duration_sec_view.setText("" + 3600);
                    Toast.makeText(SettingActivity.this, "X " + 3600 + "\u2191", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((CheckBox) findViewById(R.id.insert_history)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only the service is told; this listener writes no column and does not change the
            // insert_history static.
            if (timerService != null) {
                timerService.insertHistory(isChecked);
            }
        });

        ((CheckBox) findViewById(R.id.energy_saving_mode)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The service switches cycles only while it is bound, but the preference is always
            // written.
            if (timerService != null) {
                timerService.switchCycleSecondsIfSilent(isChecked);
            }
            preferences.writePowerSaveMode(this, isChecked);
        });

        ((CheckBox) findViewById(R.id.is_launch_page_list)).setOnCheckedChangeListener((compoundButton, isChecked) -> {
            preferences.writeIsLaunchPageList(this, isChecked);
        });

        ((SettingItemView) findViewById(R.id.read_out_loud_remaining_time_pattern_name_button)).setListener(v -> {
            // Choosing a pattern stores its id and reloads its label from the database.
            new DialogReadOutLoudRTPatternList(SettingActivity.this,
                    new DialogReadOutLoudRTPatternList.Callback() {
                        @Override
                        public void onSelect(int id, String label) {
                            updateReadOutLoudRemainingTime(id);
                        }

                        @Override
                        public void onDelete(int id) {
                            // Deleting the pattern in use falls back to -1. The bound service is
                            // told of every deletion, even one that is not the global choice, so
                            // that tasks using it can be updated.
                            if (id == read_out_loud_remaining_time_pattern_id) {
                                updateReadOutLoudRemainingTime(-1);
                            }
                            if (timerService != null) {
                                timerService.updateTasksReadOutLoudRemainingPatternIdOnDelete(id);
                            }
                        }
                    }).show();
        }, () -> {
            // The row's clear action resets the pattern to -1.
            updateReadOutLoudRemainingTime(-1);
        });

        ((SettingItemView) findViewById(R.id.readOutPattern)).setListener(v -> {
            new SelectReadOutPattern(SettingActivity.this, new SelectReadOutPattern.Callback() {
                @Override
                public void onSelect(int id, String label) {
                    updateReadOutLoudPattern(id, label);
                }

                @Override
                public int getReadOutPatternId() {
                    return read_out_loud_pattern_id;
                }

                @Override
                public String getDefaultString() {
                    return getString(R.string.deforuto);
                }
            }).show();
        }, () -> {
            // Clearing resets the read-out pattern to -1 and shows the default label.
            updateReadOutLoudPattern(-1, getString(R.string.deforuto));
        });

        ((SettingItemView) findViewById(R.id.vibrationPattern)).setListener(v -> {
            new SelectVibPattern(SettingActivity.this, new SelectVibPattern.Callback() {
                @Override
                public void onSelect(int vibPatternId, String vibPatternName) {
                    setVibPatternId(vibPatternId, vibPatternName);
                }

                @Override
                public void onDelete(int vibPatternId) {
                    // Only the deletion of the current pattern resets it; the service is not told
                    // here.
                    if (vibPatternId == vib_pattern_id) {
                        setVibPatternId(-1, getString(R.string.deforuto));
                    }
                }
            }).show();
        }, () -> {
            setVibPatternId(-1, getString(R.string.deforuto));
        });

        // These listeners belong to the SettingsAudioStream made without a service;
        // onServiceConnected builds a new one and registers listeners again.
        settingsAudioStream.setListeners();

        // Opens this app's store listing, built from the package name, with ACTION_VIEW.
        findViewById(R.id.write_review2).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        });
    }

    /**
     * Stores the id in the static field and the vibPatternId column, then shows the label passed
     * by the caller without a database lookup, unlike setVibPatternName.
     */
    public void setVibPatternId(int patternId, String label) {
        vib_pattern_id = patternId;
        updateDatabase("vibPatternId", vib_pattern_id);
        ((SettingItemView) findViewById(R.id.vibrationPattern)).setValue(label);
    }

    /**
     * Unlike setVibPatternId, this also makes a bound service reload the read-out pattern.
     */
    public void updateReadOutLoudPattern(int readOutPatternId, String label) {
        read_out_loud_pattern_id = readOutPatternId;
        updateDatabase("readOutPatternId", read_out_loud_pattern_id);
        ((SettingItemView) findViewById(R.id.readOutPattern)).setValue(label);
        if (timerService != null) timerService.setReadOutPattern();
    }

    /**
     * Persists the new id, then refreshes the label from the database. A bound service's observer
     * is re-armed with the current on/off flag.
     */
    private void updateReadOutLoudRemainingTime(int pattern_id) {
        // The static field is set first because setReadOutLoudRemainingTimePatternName reads it to
        // look up the label.
        read_out_loud_remaining_time_pattern_id = pattern_id;
        updateDatabase("read_out_loud_remaining_time_pattern_id", read_out_loud_remaining_time_pattern_id);
        setReadOutLoudRemainingTimePatternName();
        if (timerService != null) timerService.setReadOutRemainingTimeObserver(read_out_loud_remaining_time);
    }

    /**
     * If the section is closed, every section is closed first and then this one is opened; if it
     * is open, it is closed. With display open, tapping the notification header closes display and
     * opens notification; tapping it again leaves all sections closed.
     */
    private void setSwitchVisibilityListener(int headerId, int contentsId) {
        findViewById(headerId).setOnClickListener(v -> {
            LinearLayout contents = findViewById(contentsId);
            if (contents.getVisibility() == View.GONE) {
                hideAllContents();
                contents.setVisibility(View.VISIBLE);
            } else {
                contents.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must list every section passed to setSwitchVisibilityListener; a section left out would stay
     * open when another one opens.
     */
    private void hideAllContents() {
        findViewById(R.id.display_contents).setVisibility(View.GONE);
        findViewById(R.id.notification_contents).setVisibility(View.GONE);
        findViewById(R.id.audio_stream_contents).setVisibility(View.GONE);
        findViewById(R.id.others_contents).setVisibility(View.GONE);
    }

    /**
     * A short click opens the file browser, a long click opens the ringtone picker, and clear
     * stores "sound_default". Clear writes only the column and the label; the matching SOUND_
     * static keeps its old value.
     */
    private void setListenerForSound(int id, String columnName) {
        SettingItemView settingItemView = findViewById(id);
        settingItemView.setListener(v -> {
            showMyExplore(settingItemView, id);
        }, () -> {
            MyDatabase.getInstance().updateValue("settings", columnName, "sound_default");
            settingItemView.setValue(getString(R.string.deforuto));
        });
        settingItemView.setOnLongClickListener(v -> {
            showRingtonePicker(settingItemView, id);
            return true;
        });
    }

    private void showMyExplore(SettingItemView settingItemView, int id) {
        // The browser starts from the row's current label text, and after a choice the label shows
        // the raw path rather than the name from getSoundName.
        ExploreView exploreView = new ExploreView(this, settingItemView.getValue(), filePath -> {
            settingItemView.setValue(filePath);
            onPathTapped(id, filePath);
        });
        // The browser goes through CheckPermission, whose permission results arrive back through
        // onRequestPermissionsResult.
        CheckPermission.getInstance().check(this, exploreView);
    }

    private void showRingtonePicker(SettingItemView settingItemView, int id) {
        super.showRingtonePicker(path -> {
            // Unlike the file browser, a picked ringtone is shown through getSoundName.
            settingItemView.setValue(SettingActivity.this.getSoundName(path));
            onPathTapped(id, path);
        });
    }

    private void onPathTapped(int id, String filePath) {
        // The column starts as sound_start_list because the first branch sets only the static
        // field, while each other branch sets both; the row ids and column names match those in
        // setListenerForSound.
        String columnName = "sound_start_list";
        if (id == R.id.sound_star_listt) {
            SOUND_START_LIST = filePath;
        } else if (id == R.id.sound_start_timer) {
            SOUND_START_TIMER = filePath;
            columnName = "sound_start_timer";
        } else if (id == R.id.sound_start_timer_next_loop) {
            SOUND_START_TIMER_NEXT_LOOP = filePath;
            columnName = "sound_start_timer_next_loop";
        } else if (id == R.id.sound_start_list_next_loop) {
            SOUND_START_LIST_NEXT_LOOP = filePath;
            columnName = "sound_start_list_next_loop";
        } else if (id == R.id.sound_finish_list) {
            SOUND_FINISH_LIST = filePath;
            columnName = "sound_finish_list";
        } else if (id == R.id.sound_auto_pause) {
            SOUND_AUTO_PAUSE = filePath;
            columnName = "sound_auto_pause";
        }
        MyDatabase.getInstance().updateValue("settings", columnName, filePath);
    }

    private void setListenerSub(CheckBox checkBox, String column_name) {
        checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // The column is written before the static field; convertIntoInt gives the stored form
            // of the boolean.
            updateDatabase(column_name, mUtility.convertIntoInt(isChecked));
            switch (column_name) {
                case "vibration":
                    vibration = isChecked;
                    break;
                case "sound":
                    sound = isChecked;
                    break;
                case "text_to_speech":
                    text_to_speech = isChecked;
                    break;
                case "keep_screen_on":
                    keep_screen_on = isChecked;
                    break;
                // This is the only case with a service side effect: the observer is re-armed with
                // the new flag.
                case "is_read_out_loud_remaining_time":
                    read_out_loud_remaining_time = isChecked;
                    if (timerService != null) {
                        timerService.setReadOutRemainingTimeObserver(read_out_loud_remaining_time);
                    }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated gives an empty options menu; only the home button
        // is handled.
        return true;
    }

    private void setSeekBarRange() {
        font_size_seek_bar.setMax(font_size_max_sp);
    }

    private void updateDatabase(String column, int value) {
        MyDatabase.getInstance().updateValue("settings", column, value);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with bindService in onResume; the two saves that follow do not use the service.
        unbindService(mConnection);
        updateCountdownDurationIfChanged();
        updateAutoPauseDuration();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(this, TimerService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives later, so
        // timerService may still be null right after this call.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckPermission.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a service in the same process that returns its LocalBinder.
            TimerService.LocalBinder binder = (TimerService.LocalBinder) service;
            timerService = binder.getService();
            // Rebuilt so the audio-stream section holds the live service, and its listeners are
            // registered again.
            settingsAudioStream = new SettingsAudioStream(SettingActivity.this, timerService, findViewById(R.id.audio_stream_contents));
            settingsAudioStream.setListeners();
        }

        // Nothing is cleared here, so timerService keeps its last reference.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private void updateAutoPauseDuration() {
        String autoPauseDuration = ((EditText) findViewById(R.id.auto_pause_duration_sec)).getText().toString();
        try {
            // Empty or non-numeric text is saved as 0.
            int value = Integer.parseInt(autoPauseDuration);
            preferences.writeAutoPauseDurationSec(this, value);
        } catch (Exception e) {
            preferences.writeAutoPauseDurationSec(this, 0);
        }
    }

    private void updateCountdownDurationIfChanged() {
        int value = 0;
        try {
            // Empty or non-numeric text counts as 0, and the value is written only when it differs
            // from the static. With 10 stored, a cleared field saves 0, while an unchanged "10"
            // writes nothing.
            value = Integer.parseInt(countdown_duration_sec_view.getText().toString());
        } catch (NumberFormatException e) {
        }
        if (value != countdown_duration_sec) {
            countdown_duration_sec = value;
            updateDatabase("countdown_duration_sec", value);
        }
    }
}
