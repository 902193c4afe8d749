/*
 * Drives the settings screen end to end under Robolectric. Each test opens it from the main screen
 * through openSettings and works its checkboxes, seek bar, text fields, sound slots and pattern
 * editors through the real views and dialogs. It then returns with backToMain and checks the
 * static fields on SettingActivity, the saved preferences, and what the main screen, timer,
 * vibrator, speech engine and alarms do as a result. The two activity controllers are the shared
 * state, and tearDown resets the statics that would otherwise leak into the next test. The helpers
 * idle the main looper after each click so that posted work and dialogs settle before anything is
 * asserted.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.ReadOutLoudTimeTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as the app opens it (MainActivity's settings button), its pattern editors,
 * and where the app then reads what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Created lazily by openSettings through StartApp.launch and then kept, so repeated
     * openSettings and backToMain cycles act on the same main screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * Replaced on every openSettings; backToMain stops and destroys the previous one.
     */
    private ActivityController<SettingActivity> settings;

    @After
    public void tearDown() {
        // AppCompat keeps every live activity in this static collection and recreates them on a
        // night-mode change; clearing it keeps this test's screens out of a later test's theme
        // switch.
        ReflectionHelpers.<java.util.Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        StartApp.reset();
        // Restores the static stream field so a stream chosen in one test does not carry over into
        // the next.
        SettingActivity.soundAudioStream = Integer.MAX_VALUE;
        // Drops the listener installed by startMainTimerRecordingSounds, so players created later
        // are not added to a finished test's list.
        ShadowMediaPlayer.setCreateListener(null);
        // The file browser's nested class is loaded by name and its static instance cleared, so
        // the next test builds a fresh browser instead of reusing this one.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.valvirel.watasiha.programabletimer.dialog.SdCardExplore.Explore"), "instance", null);
    }

    /**
     * Mirrors the real transition: the settings button only records an intent, which is checked to
     * target SettingActivity. Main is then paused, settings is created and resumed with that same
     * intent, and only then is main stopped. Reuses main when it is already set, so a test can
     * reopen settings after backToMain.
     */
    private SettingActivity openSettings() {
        if (main == null) main = StartApp.launch();
        main.get().findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        main.stop();
        // Flushes whatever the new screen posted during setup, such as section layouts, before the
        // caller looks at views.
        idle();
        return settings.get();
    }

    /** The back key: settings pauses and goes, the main screen comes back. */
    private MainActivity backToMain() {
        // Follows the order of a back press: settings pauses, main restarts and resumes, then
        // settings stops and is destroyed.
        settings.pause();
        main.restart().resume();
        // Hands over the services main started while resuming before the test continues, so timer
        // assertions run against a running service.
        StartApp.deliverStartedServices();
        settings.stop().destroy();
        idle();
        return main.get();
    }

    /**
     * Runs every task queued on the main looper that is due now, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return settings.get().findViewById(id);
    }

    /**
     * Same lookup as view, typed as SettingItemView so getValue and the row's inner views are at
     * hand.
     */
    private SettingItemView row(int id) {
        return settings.get().findViewById(id);
    }

    private static void tap(SettingItemView row) {
        // Clicks the row's inner item view, which is where the tests expect the tap to land, then
        // idles so any dialog it opens is showing.
        row.findViewById(R.id.item).performClick();
        idle();
    }

    private static Dialog latestDialog() {
        // Fails at once if the latest dialog has already been dismissed, so a test never acts on a
        // stale one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A plain dialog opens at a usable width, not squeezed around its widest word. */
    private static void assertWide(Activity screen, Dialog dialog) {
        // Idles first so both windows are laid out. The threshold uses integer math: on a 1080 px
        // wide screen, the dialog must be wider than 810 px.
        idle();
        int width = dialog.getWindow().getDecorView().getWidth();
        int screenWidth = screen.getWindow().getDecorView().getWidth();
        assertTrue(width + " of " + screenWidth, width > screenWidth * 3 / 4);
    }

    /**
     * Presses the positive button of the latest alert, as used after delete and clear prompts,
     * then idles so the result shows.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The row of a picker dialog whose label reads text. */
    private static TextView rowLabel(Dialog dialog, int labelId, String text) {
        // Scans the picker's R.id.items children. The label id differs by picker: R.id.name for
        // vibration and read-out patterns, R.id.label for remaining-time patterns. It throws
        // AssertionError naming the text when no row matches.
        LinearLayout items = dialog.findViewById(R.id.items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(labelId);
            if (text.equals(label.getText().toString())) return label;
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens a picker row's menu and clicks one of its items (edit, copy, delete). */
    private static void menu(Dialog dialog, int labelId, String text, int itemId) {
        // The label may sit deeper than the row's menu button, so the loop climbs parents until
        // one contains R.id.menu.
        View row = (View) rowLabel(dialog, labelId, text).getParent();
        while (row.findViewById(R.id.menu) == null) row = (View) row.getParent();
        row.findViewById(R.id.menu).performClick();
        // Clicking menu shows a PopupMenu; its listener is called directly with the chosen item,
        // as tapping that item would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private static void setText(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The speech engine reports that it is ready, as the system's TTS service would. */
    private static void ttsEngineReady() {
        // Takes the last engine created, so main must already have built it. Synthesis results are
        // set to SUCCESS before onInit, so the first synthesizeToFile call after init also reports
        // success.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Starts the list from the main screen; returns the sounds it plays as "file@stream". */
    private static List<String> startMainTimerRecordingSounds(MainActivity main) {
        // Collects the shadow of every MediaPlayer created during the click and keeps only those
        // really playing. Each entry is the source's last path segment plus the stream type, for
        // example "beep.mp3@3" for STREAM_MUSIC.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main.findViewById(R.id.timer_button).performClick();
        idle();
        List<String> played = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if (p.isReallyPlaying()) played.add(p.getSourceUri().getLastPathSegment() + "@" + p.getTheAudioStreamType());
        }
        return played;
    }

    @Test
    public void checkBoxesAreSavedAndTakeEffect() {
        openSettings();
        int[][] sections = {{R.id.display_header, R.id.keep_screen_on},
                {R.id.notification_header, R.id.vibration, R.id.sound, R.id.text_to_speech, R.id.readOutLoudRemainingTime},
                {R.id.others_header, R.id.insert_history, R.id.energy_saving_mode}};
        for (int[] section : sections) {
            // Each section is opened through its header first; its checkboxes are clicked only
            // while it is open.
            view(section[0]).performClick();
            for (int i = 1; i < section.length; i++) {
                assertTrue(((CheckBox) view(section[i])).isChecked());
                view(section[i]).performClick();
            }
        }
        MainActivity mainActivity = backToMain();
        assertFalse(SettingActivity.vibration);
        assertFalse(SettingActivity.sound);
        assertFalse(SettingActivity.text_to_speech);
        assertFalse(SettingActivity.read_out_loud_remaining_time);
        assertFalse(SettingActivity.insert_history);
        assertFalse(myPreferences.getInstance().readPowerSaveMode(mainActivity));
        // Keep-screen-on off must leave FLAG_KEEP_SCREEN_ON cleared on the main window.
        assertEquals(0, mainActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With sound off, starting the timer must leave no player playing, and with vibration off
        // the vibrator must stay still.
        assertTrue(startMainTimerRecordingSounds(mainActivity).isEmpty());
        assertFalse(shadowOf(mainActivity.getSystemService(Vibrator.class)).isVibrating());
        // The count of scheduled alarms after the start is pinned at exactly one with these
        // options off.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        // Reopening shows all of them unchecked, so the choices were saved and not just held by
        // the first settings screen.
        openSettings();
        for (int[] section : sections) {
            for (int i = 1; i < section.length; i++) {
                assertFalse(((CheckBox) view(section[i])).isChecked());
            }
        }
    }

    @Test
    public void launchPageListOpensTheListScreenNextTime() {
        openSettings();
        view(R.id.display_header).performClick();
        view(R.id.is_launch_page_list).performClick();
        MainActivity mainActivity = backToMain();
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        openSettings();
        assertTrue(((CheckBox) view(R.id.is_launch_page_list)).isChecked());
    }

    /**
     * AppCompat recreates every live activity when the night mode changes; the screens of earlier
     * tests are forgotten first, and the host is already in night mode, as a device is once the
     * app has switched it.
     */
    @Test
    @Config(qualifiers = "night")
    public void darkThemeGivesTheNextScreenAppTheme2() {
        // Cleared before anything opens, so the theme switch inside this test recreates only its
        // own screens.
        ReflectionHelpers.<java.util.Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        openSettings();
        view(R.id.display_header).performClick();
        view(R.id.darkTheme).performClick();
        backToMain();
        SettingActivity again = openSettings();
        // getThemeResId is not public, so it is called through reflection.
        assertEquals(R.style.AppTheme2, (int) ReflectionHelpers.callInstanceMethod(again, "getThemeResId"));
        assertTrue(((CheckBox) view(R.id.darkTheme)).isChecked());
        view(R.id.notification_header).performClick();
        tap(row(R.id.read_out_loud_remaining_time_pattern_name_button));
        // The remaining-time editor opened from create must keep its usable width under the dark
        // theme too.
        latestDialog().findViewById(R.id.create).performClick();
        assertWide(again, latestDialog());

        // the list screen's rows, striped and plain: labels and icons stand out from the row
        MainActivity mainActivity = backToMain();
        mainActivity.findViewById(R.id.load_list).performClick();
        // load_list starts ListActivity for a result, and the list screen is built from that
        // recorded intent.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(mainActivity).getNextStartedActivityForResult().intent).setup().get();
        LinearLayout rows = list.findViewById(R.id.lists);
        // The window background is used as the fallback for rows that have no background of their
        // own.
        int windowColor = ((ColorDrawable) list.getWindow().getDecorView().getBackground()).getColor();
        // The first two rows, one striped and one plain, must each reach a contrast of at least 3
        // for both the label text and the play icon's tint.
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            int background = row.getBackground() == null ? windowColor : ((ColorDrawable) row.getBackground()).getColor();
            assertTrue(ColorUtils.calculateContrast(((TextView) row.findViewById(R.id.list_label)).getCurrentTextColor(), background) >= 3);
            assertTrue(ColorUtils.calculateContrast(((PorterDuffColorFilter) ((ImageView) row.findViewById(R.id.play)).getColorFilter()).getColor(), background) >= 3);
        }
    }

    @Test
    public void fontSizeSeekBarResizesTheSampleAndTheMainScreen() {
        SettingActivity s = openSettings();
        view(R.id.display_header).performClick();
        idle();
        SeekBar bar = (SeekBar) view(R.id.font_size_seek_bar);
        assertEquals(80, bar.getProgress());
        assertEquals(250, bar.getMax());
        long t = SystemClock.uptimeMillis();
        // The x position lies inside the padding, so 60% is measured along the usable track only.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(150, bar.getProgress());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 150, s.getResources().getDisplayMetrics());
        // Allows 0.5 px because the sp conversion gives a float size.
        assertEquals(px, ((TextView) view(R.id.sample_of_remaining_time)).getTextSize(), 0.5f);
        MainActivity mainActivity = backToMain();
        assertEquals(px, ((TextView) mainActivity.findViewById(R.id.show_remaining_time)).getTextSize(), 0.5f);
    }

    @Test
    public void countdownAndAutoPauseSecondsAreSavedOnLeaving() {
        SettingActivity s = openSettings();
        view(R.id.others_header).performClick();
        ((EditText) view(R.id.countdown_duration_sec)).setText("5000");
        // Typing 5000 is corrected in the field at once to 3600, its upper bound, and 3600 is what
        // gets saved.
        assertEquals("3600", ((EditText) view(R.id.countdown_duration_sec)).getText().toString());
        ((EditText) view(R.id.auto_pause_duration_sec)).setText("30");
        MainActivity mainActivity = backToMain();
        assertEquals(3600, SettingActivity.countdown_duration_sec);
        assertEquals(30, myPreferences.getInstance().readAutoPauseDurationSec(mainActivity));
        mainActivity.findViewById(R.id.timer_button).performClick();
        idle();
        assertTrue(mainActivity.getTimerService().isCountingDown());
        // Starting the timer counts down 3600 s, so about 3,600,000 ms remain, with 2000 ms
        // allowed for time spent during startup.
        assertEquals(3600_000, MyTimer.getInstance().getRemainingTime(), 2000);
    }

    @Test
    public void soundSlotsTakeAFileARingtoneOrTheDefault() throws Exception {
        // Creates Music/beep.mp3 on the shadow external storage so the file browser has one entry
        // to offer.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs());
        File beep = new File(music, "beep.mp3");
        assertTrue(beep.createNewFile());
        SettingActivity s = openSettings();
        view(R.id.notification_header).performClick();
        // The sound rows ignore taps for a while after the section opens; moving the looper 1200
        // ms ahead lets the taps below register.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // the rows listen from then on

        // The first tap on a file slot only asks for READ_EXTERNAL_STORAGE and opens no dialog.
        // The browser appears once the grant is reported back through onRequestPermissionsResult.
        tap(row(R.id.sound_star_listt));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.onRequestPermissionsResult(shadowOf(s).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog explore = latestDialog();
        LinearLayout paths = explore.findViewById(R.id.paths);
        // The browser lists the entry as "/beep.mp3", while the value it stores on selection is
        // the full "/Music/beep.mp3".
        assertEquals("/beep.mp3", ((TextView) paths.getChildAt(0)).getText().toString());
        paths.getChildAt(0).performClick();
        assertFalse(explore.isShowing());
        assertEquals("/Music/beep.mp3", row(R.id.sound_star_listt).getValue());

        // A long click opens the system ringtone picker instead. The returned URI is stored
        // verbatim as the slot's value.
        row(R.id.sound_finish_list).findViewById(R.id.item).performLongClick();
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), SettingActivity.SOUND_FINISH_LIST);

        // A file chosen for the start-timer slot is undone by the clear button plus confirmation.
        // The row then shows the default label, and "sound_default" is what is saved.
        tap(row(R.id.sound_start_timer));
        ((LinearLayout) latestDialog().findViewById(R.id.paths)).getChildAt(0).performClick();
        row(R.id.sound_start_timer).findViewById(R.id.clearButton).performClick();
        confirm();
        assertEquals(s.getString(R.string.deforuto), row(R.id.sound_start_timer).getValue());

        MainActivity mainActivity = backToMain();
        assertEquals("sound_default", SettingActivity.SOUND_START_TIMER);
        openSettings();
        // After reopening, the row shows only the file name, while the static field keeps the full
        // path.
        assertEquals("beep.mp3", row(R.id.sound_star_listt).getValue());
        mainActivity = backToMain();
        assertEquals("/Music/beep.mp3", SettingActivity.SOUND_START_LIST);
        assertEquals(tone.toString(), SettingActivity.SOUND_FINISH_LIST);
        List<String> played = startMainTimerRecordingSounds(mainActivity);
        // Starting the timer plays the chosen file on STREAM_MUSIC.
        assertTrue(played.toString(), played.contains("beep.mp3@" + AudioManager.STREAM_MUSIC));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void vibrationPatternIsCreatedEditedTestedAndPlayedWhenATimerStarts() {
        SettingActivity s = openSettings();
        view(R.id.notification_header).performClick();
        tap(row(R.id.vibrationPattern));
        Dialog select = latestDialog();
        // Create adds "pattern 2", whose editor starts with the pattern "0,100".
        select.findViewById(R.id.create).performClick();
        menu(select, R.id.name, "pattern 2", R.id.edit);
        Dialog edit = latestDialog();
        assertEquals(1, ((TextView) edit.findViewById(R.id.cancel)).getLineCount());
        assertEquals("0,100", ((EditText) edit.findViewById(R.id.pattern)).getText().toString());
        setText(edit, R.id.label, "knock");
        // Commas and spaces both separate numbers here, so "0, 300, 100 300" becomes the four
        // values {0, 300, 100, 300} that the test button vibrates.
        setText(edit, R.id.pattern, "0, 300, 100 300");
        edit.findViewById(R.id.test).performClick();
        Vibrator vibrator = s.getSystemService(Vibrator.class);
        assertArrayEquals(new long[]{0, 300, 100, 300}, shadowOf(vibrator).getPattern());
        edit.findViewById(R.id.ok).performClick();
        assertFalse(edit.isShowing());
        rowLabel(select, R.id.name, "knock").performClick();
        assertFalse(select.isShowing());
        assertEquals("knock", row(R.id.vibrationPattern).getValue());

        MainActivity mainActivity = backToMain();
        // The chosen pattern's id, 2, is saved, and starting a timer on the main screen vibrates
        // the same four values.
        assertEquals(2, SettingActivity.vib_pattern_id);
        mainActivity.findViewById(R.id.timer_button).performClick();
        idle();
        assertArrayEquals(new long[]{0, 300, 100, 300}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void vibrationPatternEditorRefusesTooLongValuesAndTooManyNumbers() {
        SettingActivity s = openSettings();
        view(R.id.notification_header).performClick();
        tap(row(R.id.vibrationPattern));
        menu(latestDialog(), R.id.name, "sample0", R.id.edit);
        Dialog edit = latestDialog();
        // A value of 12345 is over the limit: ok keeps the editor open and shows the large-value
        // toast instead of saving.
        setText(edit, R.id.pattern, "0,12345");
        edit.findViewById(R.id.ok).performClick();
        assertTrue(edit.isShowing());
        assertEquals(s.getString(R.string.invalid_pattern_contain_large_value), ShadowToast.getTextOfLatestToast());
        // The test button refuses it the same way, even past int's range.
        ShadowToast.reset();
        // A number beyond int's range gets the same message rather than a parse failure.
        setText(edit, R.id.pattern, "0,12345678901");
        edit.findViewById(R.id.test).performClick();
        assertEquals(s.getString(R.string.invalid_pattern_contain_large_value), ShadowToast.getTextOfLatestToast());
        // Builds "0" followed by 50 copies of ",100", 51 numbers in all, which is refused as too
        // many.
        StringBuilder many = new StringBuilder("0");
        for (int i = 0; i < 50; i++) many.append(",100");
        setText(edit, R.id.pattern, many.toString());
        edit.findViewById(R.id.ok).performClick();
        assertTrue(edit.isShowing());
        assertEquals(s.getString(R.string.invalid_pattern_too_many_numbers), ShadowToast.getTextOfLatestToast());
        // None of the refused inputs reached the database: sample0 still holds its stored pattern.
        assertEquals("0,500,200,500,200,500,200", MyDatabase.getInstance().getVibPattern(0));
    }

    @Test
    public void readOutPatternIsEditedSelectedAndSpokenWhenATimerStarts() {
        openSettings();
        view(R.id.notification_header).performClick();
        tap(row(R.id.readOutPattern));
        Dialog select = latestDialog();
        menu(select, R.id.name, "sample", R.id.edit);
        Dialog edit = latestDialog();
        // The sample's start text is checked as stored before it is replaced with plain words.
        assertEquals("#nm,#dr", ((EditText) edit.findViewById(R.id.startTaskPattern)).getText().toString());
        setText(edit, R.id.name, "plain");
        setText(edit, R.id.startTaskPattern, "go now");
        edit.findViewById(R.id.ok).performClick();
        rowLabel(select, R.id.name, "plain").performClick();
        assertEquals("plain", row(R.id.readOutPattern).getValue());

        MainActivity mainActivity = backToMain();
        // The edited sample keeps id 0, and that id is what gets saved.
        assertEquals(0, SettingActivity.read_out_loud_pattern_id);
        // The engine must report ready before the start button is pressed, or nothing is
        // synthesized.
        ttsEngineReady();
        mainActivity.findViewById(R.id.timer_button).performClick();
        idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("go now", shadowOf(tts).getLastSynthesizeToFileText());

        // After a minute of silence the engine is rebuilt; the silent clip played before each
        // sentence is replaced and the old one released.
        MediaPlayer clip = ReflectionHelpers.getField(TimerService.mTextToSpeech, "silent_sound");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        TimerService.mTextToSpeech.speechText("again");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clip).getState());
    }

    @Test
    public void patternsChosenBeforeTheServiceConnectsAreSaved() {
        // Main is launched here rather than in openSettings, so TimerService can be made
        // unbindable before settings opens, and openSettings then reuses this main.
        main = StartApp.launch();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, TimerService.class));
        openSettings();
        view(R.id.notification_header).performClick();
        tap(row(R.id.readOutPattern));
        rowLabel(latestDialog(), R.id.name, "sample").performClick();
        // Both pickers still show the chosen labels while the service never connects.
        assertEquals("sample", row(R.id.readOutPattern).getValue());
        tap(row(R.id.read_out_loud_remaining_time_pattern_name_button));
        rowLabel(latestDialog(), R.id.label, "Sample").performClick();
        assertEquals("Sample", row(R.id.read_out_loud_remaining_time_pattern_name_button).getValue());
    }

    @Test
    public void remainingTimePatternIsCreatedWithConditionsSelectedAndDecidesTheReadOutTimes() {
        SettingActivity s = openSettings();
        view(R.id.notification_header).performClick();
        tap(row(R.id.read_out_loud_remaining_time_pattern_name_button));
        Dialog list = latestDialog();
        list.findViewById(R.id.create).performClick();
        assertFalse(list.isShowing());
        Dialog or = latestDialog();
        assertWide(s, or);
        // The new pattern is offered the label "pattern5" and is saved with id 5, as checked after
        // leaving.
        assertEquals("pattern5", ((EditText) or.findViewById(R.id.pattern_label)).getText().toString());
        setText(or, R.id.pattern_label, "last minute");
        setText(or, R.id.memo, "every 20 s, half time");

        or.findViewById(R.id.addCondition).performClick();
        Dialog and = latestDialog();
        // Pressing ok on a group with no conditions shows invalid_input and keeps the dialog open.
        and.findViewById(R.id.ok).performClick();
        assertTrue(and.isShowing());
        assertEquals(s.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        ((RadioButton) and.findViewById(R.id.smaller)).performClick();
        ((NumberPicker) and.findViewById(R.id.minute1)).setValue(1);
        and.findViewById(R.id.addCondition).performClick();
        ((RadioButton) and.findViewById(R.id.multiple)).performClick();
        ((NumberPicker) and.findViewById(R.id.second10)).setValue(2);
        and.findViewById(R.id.addCondition).performClick();
        ((RadioButton) and.findViewById(R.id.larger)).performClick();
        ((NumberPicker) and.findViewById(R.id.second10)).setValue(2);
        and.findViewById(R.id.addCondition).performClick();
        assertEquals(3, ((LinearLayout) and.findViewById(R.id.conditions)).getChildCount());
        and.findViewById(R.id.ok).performClick();
        assertFalse(and.isShowing());

        or.findViewById(R.id.addCondition).performClick();
        and = latestDialog();
        // The second group has a single condition: remaining time equal to 50 percent.
        and.findViewById(R.id.input_by_percent).performClick();
        ((RadioButton) and.findViewById(R.id.equal)).performClick();
        ((NumberPicker) and.findViewById(R.id.percent)).setValue(50);
        and.findViewById(R.id.addCondition).performClick();
        and.findViewById(R.id.ok).performClick();
        LinearLayout groups = or.findViewById(R.id.conditions);
        assertEquals(2, groups.getChildCount());
        or.findViewById(R.id.ok).performClick();
        assertFalse(or.isShowing());

        tap(row(R.id.read_out_loud_remaining_time_pattern_name_button));
        TextView created = rowLabel(latestDialog(), R.id.label, "last minute");
        assertEquals("every 20 s, half time", ((TextView) ((View) created.getParent()).findViewById(R.id.memo)).getText().toString());
        created.performClick();
        assertEquals("last minute", row(R.id.read_out_loud_remaining_time_pattern_name_button).getValue());
        MainActivity mainActivity = backToMain();
        assertEquals(5, SettingActivity.read_out_loud_remaining_time_pattern_id);

        mainActivity.findViewById(R.id.timer_button).performClick();
        idle();
        // The timer that starts lasts 60 s. In the first group, 40 s left is the first time below
        // 60 s that is a multiple of 20 and above 20, so an alarm must be set at finishing time
        // minus 40,000 ms.
        assertEquals(60_000, MyTimer.getInstance().getDuration_ms());
        long readOutAt40sLeft = MyTimer.getInstance().getFinishing_time_ms() - 40_000;
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            scheduled |= alarm.getTriggerAtMs() == readOutAt40sLeft;
        }
        assertTrue(scheduled);
        long now = ShadowSystem.currentTimeMillis();
        ReadOutLoudTimeTable table = new ReadOutLoudTimeTable();
        table.load(SettingActivity.read_out_loud_remaining_time_pattern_id);
        // Traced on the table: from 60 s left the next read-out is at 40 s, 20 s later. From 39 s
        // left it is at 30 s, which is half of 60 s, 9 s later. From 29 s left, 20 s fails "larger
        // than 20 s", so nothing is found.
        assertEquals(now + 20_000, table.getNextTime(60_000));
        assertEquals(now + 9_000, table.getNextTime(39_000));
        assertEquals(ReadOutLoudTimeTable.NEXT_TIME_NOT_FOUND, table.getNextTime(29_000));
    }

    @Test
    public void remainingTimePatternIsCopiedEditedReorderedAndDeleted() {
        SettingActivity s = openSettings();
        view(R.id.notification_header).performClick();
        SettingItemView rtRow = row(R.id.read_out_loud_remaining_time_pattern_name_button);
        tap(rtRow);
        Dialog list = latestDialog();
        // Copying Sample adds "Sample copy" with the same eight condition groups, which is then
        // opened for editing.
        menu(list, R.id.label, "Sample", R.id.copy);
        menu(list, R.id.label, "Sample copy", R.id.edit);
        Dialog or = latestDialog();
        LinearLayout groups = or.findViewById(R.id.conditions);
        assertEquals(8, groups.getChildCount());
        // Deleting the first group only takes effect after confirmation, leaving seven.
        groups.getChildAt(0).findViewById(R.id.trash_box).performClick();
        confirm();
        assertEquals(7, groups.getChildCount());

        groups.getChildAt(0).findViewById(R.id.tv).performClick();
        Dialog and = latestDialog();
        LinearLayout conditions = and.findViewById(R.id.conditions);
        // In the first group's editor, the second condition is deleted and a multiple-of-7-s
        // condition added, which the group's summary then shows as 0:00:07.
        conditions.getChildAt(1).findViewById(R.id.trash_box).performClick();
        confirm();
        ((RadioButton) and.findViewById(R.id.multiple)).performClick();
        ((NumberPicker) and.findViewById(R.id.second1)).setValue(7);
        and.findViewById(R.id.addCondition).performClick();
        and.findViewById(R.id.ok).performClick();
        String edited = groupText(groups, 0);
        assertTrue(edited, edited.contains("0:00:07"));

        idle();
        View second = groups.getChildAt(1);
        String secondText = groupText(groups, 1);
        // A down event on the second row's drag handle starts a drag. The rows then receive the
        // entered and ended events, so the second group moves to the top.
        long t = SystemClock.uptimeMillis();
        second.findViewById(R.id.drag_handle).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        drag(groups.getChildAt(0), DragEvent.ACTION_DRAG_ENTERED);
        drag(groups.getChildAt(0), DragEvent.ACTION_DRAG_ENDED);
        assertEquals(secondText, groupText(groups, 0));
        or.findViewById(R.id.ok).performClick();

        tap(rtRow);
        list = latestDialog();
        rowLabel(list, R.id.label, "Sample copy").performClick();
        // Choosing the copy saves its id, 5.
        assertEquals(5, SettingActivity.read_out_loud_remaining_time_pattern_id);
        ReadOutLoudTimeTable table = new ReadOutLoudTimeTable();
        table.load(5);
        long now = ShadowSystem.currentTimeMillis();
        // From 30 s left the edited copy next reads out at 28 s left, 2 s later; from 6 s left
        // nothing remains.
        assertEquals(now + 2_000, table.getNextTime(30_000));
        assertEquals(ReadOutLoudTimeTable.NEXT_TIME_NOT_FOUND, table.getNextTime(6_000));

        tap(rtRow);
        list = latestDialog();
        menu(list, R.id.label, "Sample copy", R.id.edit);
        // Reopening the editor shows the reordered group still first, so the drag was saved along
        // with ok.
        assertEquals(secondText, groupText(latestDialog().findViewById(R.id.conditions), 0));
        latestDialog().findViewById(R.id.cancel).performClick();
        tap(rtRow);
        list = latestDialog();
        menu(list, R.id.label, "Sample copy", R.id.delete);
        confirm();
        // After deleting the selected copy, five patterns remain and the selection falls back to
        // id -1. The row then shows the database's label for -1.
        assertEquals(5, ((LinearLayout) list.findViewById(R.id.items)).getChildCount());
        assertEquals(-1, SettingActivity.read_out_loud_remaining_time_pattern_id);
        assertEquals(MyDatabase.getInstance().selectReadOutLoudRemainingTimePatternLabel(-1), rtRow.getValue());
    }

    /** Delivers a drag event to a row as the drag-and-drop framework does. */
    private static void drag(View target, int action) {
        // DragEvent has no public factory, so one is obtained through reflection, its action is
        // written into the private field, and it is passed to View's hidden handler. That runs the
        // row's own drag listener as a real drag would.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.callInstanceMethod(View.class, target, "callDragEventHandler",
                ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
    }

    private static String groupText(LinearLayout groups, int i) {
        return ((TextView) groups.getChildAt(i).findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void audioStreamsAreSavedAndUsedAndSectionsOpenOneAtATime() {
        SettingActivity s = openSettings();
        int[] headers = {R.id.display_header, R.id.notification_header, R.id.audio_stream_header, R.id.others_header};
        int[] contents = {R.id.display_contents, R.id.notification_contents, R.id.audio_stream_contents, R.id.others_contents};
        for (int i = 0; i < 4; i++) {
            view(headers[i]).performClick();
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, view(contents[j]).getVisibility());
            }
        }
        view(R.id.others_header).performClick();
        assertEquals(View.GONE, view(R.id.others_contents).getVisibility());
        view(R.id.audio_stream_header).performClick();

        tap(row(R.id.tts_stream));
        // Picking a stream closes the picker, updates the row and is written to preferences at
        // once, before the screen is left.
        latestDialog().findViewById(R.id.alarm).performClick();
        assertEquals(s.getString(R.string.alarm), row(R.id.tts_stream).getValue());
        tap(row(R.id.sound_stream));
        Dialog picker = latestDialog();
        picker.findViewById(R.id.ring).performClick();
        assertFalse(picker.isShowing());
        assertEquals(s.getString(R.string.ring), row(R.id.sound_stream).getValue());
        assertEquals(AudioManager.STREAM_ALARM, myPreferences.getInstance().readAudioStreamTTS(s));
        assertEquals(AudioManager.STREAM_RING, myPreferences.getInstance().readAudioStreamSound(s));

        MainActivity mainActivity = backToMain();
        ttsEngineReady();
        // With the engine ready, starting the timer plays speech audio on STREAM_ALARM and the
        // start sound on STREAM_RING.
        List<String> streams = startMainTimerRecordingSounds(mainActivity);
        assertTrue(streams.toString(), streams.contains("test.mp3@" + AudioManager.STREAM_ALARM));
        assertTrue(streams.toString(), streams.contains("start@" + AudioManager.STREAM_RING));
    }
}
