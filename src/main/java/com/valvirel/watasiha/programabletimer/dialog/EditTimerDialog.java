/*
 * Collects the settings of one timer step: its name, a duration from five digit pickers, loop
 * count, pause flag, BGM path, colour, vibration, ringtone and read-out pattern. It hands them as
 * a TaskValues to an OnClickOK strategy picked in show. AddTimer adds the values to the
 * EditingActivity and keeps a Next button for entering several timers in a row. RewriteTimer
 * copies them into an existing TaskValues and hides Next. The selected option values are held in
 * fields, their labels live in SettingItemView rows, and each setter updates both. The form resets
 * after each accepted entry.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.EditingActivity;
import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.SettingItemView;
import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.TimerSubInfoMenu;
import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;
import com.valvirel.watasiha.programabletimer.dialog.SdCardExplore.ExploreView;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.DialogReadOutLoudRTPatternList;

public class EditTimerDialog
{
    /**
     * Strategy chosen on each show call: it supplies the title, whether Next is shown, and what to
     * do with the entered values.
     */
    public interface OnClickOK
    {
        int getTitleId();
        void performAction(EditTimerDialog dialog, TaskValues taskValues);
        int getNextButtonVisibility();
    }

    public static class AddTimer implements OnClickOK
    {
        @Override
        public void performAction(EditTimerDialog dialog, TaskValues taskValues)
        {
            // Reads the outer dialog's private editingActivity directly, which a nested class is
            // allowed to do.
            dialog.editingActivity.add(taskValues);
        }

        @Override
        public int getNextButtonVisibility() {
            return View.VISIBLE;
        }

        @Override
        public int getTitleId() {
            return R.string.add_timer;
        }
    }

    public static class RewriteTimer implements OnClickOK
    {
        /**
         * The existing timer being edited; setTaskValues must be called before performAction,
         * which writes into this object.
         */
        private TaskValues taskValues;

        @Override
        public void performAction(EditTimerDialog dialog, TaskValues taskValues)
        {
            // Copies field by field into the held object instead of replacing it, so the instance
            // given to setTaskValues is updated in place and that same instance is passed to
            // notifyChanged.
            setValues(taskValues);
            dialog.getEditingActivity().notifyChanged(this.taskValues);
        }

        public void setTaskValues(TaskValues taskValues)
        {
            this.taskValues = taskValues;
        }

        public void setValues(TaskValues values)
        {
            this.taskValues.setRingtoneUriString(values.getRingtoneUriString());
            this.taskValues.setName(values.getName());
            this.taskValues.setNum_of_loop(values.getNum_of_loop());
            this.taskValues.setTime(values.getTime());
            this.taskValues.setBgm_relative_path(values.getBgm_relative_path());
            this.taskValues.setPause(values.isPause());
            this.taskValues.setVibPatternId(values.getVibPatternId());
            this.taskValues.setBgcolor(values.getBgcolor());
            this.taskValues.setReadOutLoudRemainingTimePatternId(values.getReadOutLoudRemainingTimePatternId());
        }

        @Override
        public int getNextButtonVisibility() {
            return View.GONE;
        }

        @Override
        public int getTitleId() {
            return R.string.rewrite_timer;
        }
    }

   
    private Dialog dialog;
    private Button ok, next, close;
    private EditText name;
    private NumberPicker hour, minute10, minute1, second10, second1;
    private OnClickOK onClickOK;
    private EditingActivity editingActivity;
    private String BGMRelativePath;
    private String bgcolor = "#FFFFFF";
    /**
     * The field's own comment says -1 means the global setting is used. clearEntered and the
     * pattern-delete handler both fall back to this value.
     */
    private int vibPatternId = -1; //-1: 全体の設定を使う
    private int readOutLoudRemainingTimePatternId = -1; //-1: 全体の設定を使う
    /**
     * Never null once set, because setRingtoneUriString maps null to "".
     */
    private String ringtoneUriString;

    public EditTimerDialog(EditingActivity editingActivity)
    {
        this.editingActivity = editingActivity;

        this.dialog = new Dialog(editingActivity);
        dialog.setContentView(R.layout.dialog_add_timer);
        dialog.setTitle(R.string.add_timer);

        findViews();
        // Puts every field and option label into its default state, so the option rows already
        // show text when the dialog is first shown.
        clearEntered();
        setListener();
        // The ranges limit each digit: hours 0-9, tens of minutes and of seconds 0-5, and the
        // units digits 0-9. The largest entry is therefore 9:59:59.
        setPickerRange();

        //ダイアログ幅をWindowに合わせる
        DisplayMetrics metrics = editingActivity.getResources().getDisplayMetrics();
        int size_width = metrics.widthPixels;
        // The window's attributes are read, widened to the full display width in pixels, and
        // written back. Only the width changes.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size_width;
        dialog.getWindow().setAttributes(params);

        // Options start collapsed behind the show_options button.
        setOptionsVisibility(View.GONE);
    }

    /**
     * Keeps the two views opposite: hiding the options shows the show_options button, and any
     * other value hides it.
     */
    private void setOptionsVisibility(int visibility) {
        //オプションの表示状態の切り替え
        dialog.findViewById(R.id.options).setVisibility(visibility);
        int show_options_visibility;
        if(visibility == View.GONE) show_options_visibility = View.VISIBLE;
        else show_options_visibility = View.GONE;
        dialog.findViewById(R.id.show_options).setVisibility(show_options_visibility);
    }

    // onClickOK用
    public void show(OnClickOK onClickOK)
    {
        this.onClickOK = onClickOK;
        // Title and Next visibility come from the strategy, so the same dialog instance serves
        // both adding and rewriting.
        dialog.setTitle(onClickOK.getTitleId());
        attachOrDetachNextButton();
        dialog.show();
    }

    private void attachOrDetachNextButton()
    {
        next.setVisibility(onClickOK.getNextButtonVisibility());
    }

    private void findViews()
    {
        name = dialog.findViewById(R.id.name);
        hour = dialog.findViewById(R.id.hour);
        minute10 = dialog.findViewById(R.id.minute10);
        minute1 = dialog.findViewById(R.id.minute1);
        second10 = dialog.findViewById(R.id.second10);
        second1 = dialog.findViewById(R.id.second1);
        ok = dialog.findViewById(R.id.ok);
        next = dialog.findViewById(R.id.next);
        close = dialog.findViewById(R.id.close);
    }

    private void setListener()
    {
        ok.setOnClickListener((v) -> {
            // OK stores the entry and closes the dialog. The total is refreshed after every press,
            // including one rejected by the minimum-time check.
            rewriteOrAddTimer(true);
            editingActivity.showTotalTime();//合計時間の表示を更新する
        });
        next.setOnClickListener((v) -> {
            // Next stores the entry and keeps the dialog open with a cleared form, collapsing the
            // options again for the next entry.
            rewriteOrAddTimer(false);
            setOptionsVisibility(View.GONE);
        });
        close.setOnClickListener((v) -> {
            // Closing discards the input; the form is reset so the next show starts empty.
            dialog.dismiss();
            clearEntered();
        });

        //オプションの表示、非表示
        dialog.findViewById(R.id.show_options).setOnClickListener((v) -> setOptionsVisibility(View.VISIBLE));

        //ループ数を設定する
        SettingItemView num_of_loops = dialog.findViewById(R.id.task_progress);
        // Each SettingItemView gets a click action and a second action, which in every row here
        // sets that row's default value. For this row the default is one loop.
        num_of_loops.setListener((v) -> {
            // The picker opens with the current loop count and reports the chosen number to
            // setNum_of_loops.
            DialogNumberPicker dialogNumberPicker = new DialogNumberPicker(dialog.getContext(), R.string.the_number_of_loops, getNum_of_loops(), 999, 1, (n) -> {
                setNum_of_loops(n);
            });
            dialogNumberPicker.show();
        }, () -> setNum_of_loops(1));

        //着信音を設定する
        SettingItemView ringtone = dialog.findViewById(R.id.ringtone);
        ringtone.setListener((v) -> {
            editingActivity.showRingtonePicker((uri) -> {
                // A null from the picker is stored as "", the same value as the cleared state.
                setRingtoneUriString(uri == null ? "" : uri);
            });
        }, () -> setRingtoneUriString(""));

        //残り時間の読み上げを設定する
        SettingItemView readOutLoudRemainingTime = dialog.findViewById(R.id.readOutLoudRemainingTime);
        readOutLoudRemainingTime.setListener((v) -> {
            new DialogReadOutLoudRTPatternList(dialog.getContext(), new DialogReadOutLoudRTPatternList.Callback() {
                @Override
                public void onSelect(int patternId, String name) {
                    setReadOutLoudRemainingTimePatternId(patternId, name);
                }

                @Override
                public void onDelete(int patternId) {
                    // If the deleted pattern is the one selected here, the selection falls back to
                    // -1, the global setting. The id is passed to the activity in either case.
                    if(patternId == readOutLoudRemainingTimePatternId) {
                        clearReadOutLoudRemainingTimePattern();
                    }
                    editingActivity.setReadOutLoudRemainingPatternDefault(patternId);
                }
            }).show();
        }, () -> clearReadOutLoudRemainingTimePattern());

        //バイブを設定する
        SettingItemView vibration = dialog.findViewById(R.id.vibration);
        vibration.setListener((v) -> {
            new SelectVibPattern(editingActivity, new SelectVibPattern.Callback() {
                @Override
                public void onSelect(int patternId, String patternName) {
                    setVibPatternId(patternId, patternName);
                }

                @Override
                public void onDelete(int patternId) {
                    if(patternId == vibPatternId) {
                        // Same fallback as for read-out patterns, except the global label is set
                        // directly instead of being looked up.
                        setVibPatternId(-1, editingActivity.getString(R.string.global_value));
                    }
                    editingActivity.setVibPatternDefault(patternId);
                }
            }).show();
        }, () -> setVibPatternId(-1));

        //色を設定する
        SettingItemView color = dialog.findViewById(R.id.color);
        color.setListener((v) -> {
            new ColorPickerDialog(editingActivity, (colorString) -> setBgcolor(colorString)).show();
        }, () -> setBgcolor(ColorPickerDialog.getDefaultColorString()));

        //BGMを設定する
        SettingItemView bgm_path = dialog.findViewById(R.id.bgm_path_tv);
        bgm_path.setListener((v) -> {
            // The explorer title joins "BGM:" with the name as typed at click time. The chosen
            // path goes to setBgmRelativePath.
            ExploreView exploreView = new ExploreView(editingActivity, "BGM:" + getName(), (path) -> {
                setBgmRelativePath(path);
            });

            // The explorer is not shown directly; it is handed to CheckPermission together with
            // the activity.
            CheckPermission.getInstance().check(editingActivity, exploreView);
        }, () -> setBgmRelativePath(getNoBGMPath()));
    }

    private void rewriteOrAddTimer(boolean closeDialog) {
        // An entry shorter than MyTimer's minimum is refused with a toast and the form stays as
        // typed. Only accepted entries reach the strategy and clear the form.
        if(Time.convertToMillis(getHour() ,getMinute(), getSecond()) >= MyTimer.getInstance().getMinimumTimeMs()) {
            // getValues is read before clearEntered, which would otherwise wipe the values first.
            onClickOK.performAction(this, getValues());
            clearEntered();
            if(closeDialog) dialog.dismiss();
        } else {
            Toast.makeText(editingActivity, editingActivity.getString(R.string.requirement_time_to_create_timer), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a snapshot of the form as a new TaskValues on each call. The duration comes from
     * hour, minute and second via Time.convertToMillis, and the option values come from the
     * fields.
     */
    public TaskValues getValues()
    {
        return new TaskValues(getName(),
                getNum_of_loops(),
                Time.convertToMillis(getHour(),getMinute(),getSecond()),
                getBgmRelativePath(),
                getBgColor(),
                isPause(),
                getVibPatternId(),
                getRingtoneUriString(),
                getReadOutLoudRemainingTimePatternId());
    }

    /**
     * Default state: empty name, zero duration, one loop, no pause, the no-BGM label as path,
     * global vibration and read-out pattern, and no ringtone.
     */
    private void clearEntered()
    {
        name.setText("");
        hour.setValue(0);
        minute10.setValue(0);
        minute1.setValue(0);
        second10.setValue(0);
        second1.setValue(0);
        setNum_of_loops(1);
        CheckBox pause = dialog.findViewById(R.id.pause);
        pause.setChecked(false);

        // The localized no_bgm string is stored as the path itself, so that text is what getValues
        // passes on when no BGM is chosen.
        setBgmRelativePath(getNoBGMPath());
        setVibPatternId(-1);
        setRingtoneUriString("");
        clearReadOutLoudRemainingTimePattern();
    }

    private void setRange(NumberPicker picker, int min, int max)
    {
        picker.setMaxValue(max);
        picker.setMinValue(min);
    }
    private void setPickerRange()
    {
        setRange(hour, 0, 9);
        setRange(minute10, 0, 5);
        setRange(minute1, 0, 9);
        setRange(second10, 0, 5);
        setRange(second1, 0, 9);
    }

    private String getName()
    {
        return name.getText().toString();
    }
    private int getHour()
    {
        return hour.getValue();
    }
    private int getMinute()
    {
        int minute10Value = minute10.getValue();
        int minute1Value = minute1.getValue();
        // The two digits combine as tens and units: pickers showing 4 and 7 give 47 minutes.
        return minute10Value * 10 + minute1Value;
    }
    private int getSecond()
    {
        int second10Value = second10.getValue();
        int second1Value = second1.getValue();
        return second10Value * 10 + second1Value;
    }
    private int getNum_of_loops()
    {
        SettingItemView num_of_loops = dialog.findViewById(R.id.task_progress);
        // The count is read back from the row's text, so it relies on setNum_of_loops having
        // written a plain integer. Any other text makes parseInt throw NumberFormatException.
        return Integer.parseInt(num_of_loops.getValue());
    }
    EditingActivity getEditingActivity()
    {
        return editingActivity;
    }
    private String getBgColor()
    {
        return bgcolor;
    }
    private boolean isPause()
    {
        CheckBox pause = dialog.findViewById(R.id.pause);
        return pause.isChecked();
    }

    public void setPause(boolean checked)
    {
        CheckBox pause = dialog.findViewById(R.id.pause);
        pause.setChecked(checked);
    }
    public void setName(String value)
    {
        name.setText(value);
    }
    public void setHour(long value)
    {
        hour.setValue((int)value);
    }
    public void setMinute(long value)
    {
        int minute = (int)value;
        // Splits the value into digits: 37 gives minute1 7 and minute10 3. The long is cast to int
        // first.
        minute1.setValue(minute % 10);
        minute10.setValue(minute / 10);
    }
    public void setSecond(long value)
    {
        int second = (int)value;
        second1.setValue(second % 10);
        second10.setValue(second / 10);
    }
    public void setNum_of_loops(int num_of_loops)
    {
        SettingItemView num_of_loops_view = dialog.findViewById(R.id.task_progress);
        // The count is stored only as the row's text, and getNum_of_loops parses it back.
        num_of_loops_view.setValue(num_of_loops + "");
    }


    private String getBgmRelativePath()
    {
        return BGMRelativePath;
    }
    public void setBgmRelativePath(String bgmRelativePath)
    {
        this.BGMRelativePath = bgmRelativePath;
        SettingItemView bgm = dialog.findViewById(R.id.bgm_path_tv);
        bgm.setValue(bgmRelativePath);
    }
    public void setBgcolor(String bgcolor)
    {
        this.bgcolor = bgcolor;
        SettingItemView bgcolorView = dialog.findViewById(R.id.color);
        bgcolorView.setValue(bgcolor);
        // The row's background and text colours both come from ColorPickerDialog, given the same
        // colour string.
        bgcolorView.setBackgroundColor(ColorPickerDialog.getBgColor(bgcolor));
        bgcolorView.setTextColor(ColorPickerDialog.getTextColor(bgcolor));
    }
    private String getNoBGMPath() { return editingActivity.getString(R.string.no_bgm); }

    int getVibPatternId() {
        return vibPatternId;
    }
    /**
     * For callers that already know the pattern's name, so no database lookup is needed.
     */
    void setVibPatternId(int vibPatternId, String vibPatternId_name) {
        this.vibPatternId = vibPatternId;
        SettingItemView vibView = dialog.findViewById(R.id.vibration);
        vibView.setValue(vibPatternId_name);
    }
    public void setVibPatternId(int vibPatternId) {
        this.vibPatternId = vibPatternId;
        SettingItemView vibrationView = dialog.findViewById(R.id.vibration);
        // -1 shows the global label; any other id has its name fetched from the database.
        String vibrationName = vibPatternId == -1 ? editingActivity.getString(R.string.global_value) : MyDatabase.getInstance().getVibPatternName(editingActivity, vibPatternId);
        vibrationView.setValue(vibrationName);
    }

    public void setRingtoneUriString(String uri) {
        this.ringtoneUriString = uri == null ? "" : uri;
        SettingItemView ringtoneView = dialog.findViewById(R.id.ringtone);
        // The row shows a name derived from the stored URI string rather than the URI itself.
        ringtoneView.setValue(TimerSubInfoMenu.getInstance().getStartSoundName(editingActivity, getRingtoneUriString()));
    }
    private String getRingtoneUriString() {
        return ringtoneUriString;
    }

    //======================================
    //read out loudの設定のGetterとSetter
    //======================================
    public void setReadOutLoudRemainingTimePatternId(int id, String name) {
        this.readOutLoudRemainingTimePatternId = id;
        SettingItemView readOutLoudRemainingTime = dialog.findViewById(R.id.readOutLoudRemainingTime);
        // The label comes from TimerSubInfoMenu, which is given both the id and the name.
        readOutLoudRemainingTime.setValue(TimerSubInfoMenu.getInstance().getReadOutLoudRemainingTimePatternLabel(editingActivity, id, name));

    }

    int getReadOutLoudRemainingTimePatternId() {
        return readOutLoudRemainingTimePatternId;
    }

    void clearReadOutLoudRemainingTimePattern() {
        // -1 means the global setting is used, matching the field's default.
        this.readOutLoudRemainingTimePatternId = -1;
        SettingItemView readOutLoudRemainingTime = dialog.findViewById(R.id.readOutLoudRemainingTime);
        readOutLoudRemainingTime.setValue(dialog.getContext().getString(R.string.global_value));
    }
}
