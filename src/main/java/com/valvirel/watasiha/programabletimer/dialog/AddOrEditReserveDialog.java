/*
 * Edits one ReserveItem through a no-title dialog: a start-time field that opens a 24-hour
 * TimePickerDialog, a category spinner that fills a list spinner, and seven day-of-week
 * checkboxes. Every control writes straight into the item passed in, so OK hands that same object
 * to the callback, and cancel only dismisses. The item must be stored before setCategories runs,
 * because the preselection reads its list id. The category spinner's selection callback is what
 * fills the list spinner.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.ReserveActivity;
import com.valvirel.watasiha.programabletimer.ReserveItem;
import com.valvirel.watasiha.programabletimer.Timer.Time;

import java.util.List;

public class AddOrEditReserveDialog {

    private Dialog dialog;
    private ReserveItem reserveItem;
    private AddOrEditReserveDialog.Callback callback;

    public interface Callback{
        void onOkClicked(ReserveItem reserveItem);
    }

    public AddOrEditReserveDialog(ReserveActivity reserveActivity, ReserveItem reserveItem, Callback callback){
        dialog = new Dialog(reserveActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_or_edit_reserve_item);
        Window window = dialog.getWindow();
        // The window is stretched to full width only when the dialog has one; its height follows
        // the content.
        if(window != null)window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.reserveItem = reserveItem;
        this.callback = callback;
        setCategories(reserveActivity);
        setListener(reserveActivity);
        createRepeatButtons(reserveActivity);
    }

    public void show(){
        // The start-time text is refreshed on every show, so a reused dialog displays the item's
        // current time.
        showStartTime();
        dialog.show();
    }

    private void showStartTime(){
        ((TextView)dialog.findViewById(R.id.startTime)).setText(Time.toHourMinute(reserveItem.getStartTime()));
    }

    private void setListener(ReserveActivity reserveActivity){
        // The picker opens at the item's hour and minute, and its result is written to the item
        // and redrawn at once.
        dialog.findViewById(R.id.startTime).setOnClickListener(v-> new TimePickerDialog(reserveActivity, (view, hourOfDay, minute) -> {
            reserveItem.setStartTime(hourOfDay, minute);

            showStartTime();
        }, reserveItem.getHour(), reserveItem.getMinute(), true).show());
        dialog.findViewById(R.id.cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.ok).setOnClickListener(view -> {
            callback.onOkClicked(reserveItem);
            dialog.dismiss();
        });
    }

    private void setCategories(Activity activity) {
        List<Pair<Integer, String>> categoryIdLabelList = MyDatabase.getInstance().getCategoryIdAndNamePairs();
        ArrayAdapter<Pair<Integer, String>> arrayAdapter = new ArrayAdapter<>(activity, R.layout.support_simple_spinner_dropdown_item, categoryIdLabelList);
        Spinner spin = dialog.findViewById(R.id.category);
        spin.setAdapter(arrayAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each category selection rebuilds the list spinner with only that category's
                // lists.
                setList(activity,  categoryIdLabelList.get(position).first);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the category of the item's list, so that setList can preselect the list. A new
        // item's list -1 has no category, and the first category is selected.
        spin.setSelection(getSpinnerIndex(MyDatabase.getInstance().selectCategoryId(reserveItem.getListId()), categoryIdLabelList));
    }

    private void setList(Activity activity, int categoryId) {
        List<Pair<Integer, String>> idLabelList = MyDatabase.getInstance().getListIdAndLabelPairs(categoryId);
        ArrayAdapter<Pair<Integer, String>> arrayAdapter = new ArrayAdapter<>(activity, R.layout.support_simple_spinner_dropdown_item, idLabelList);
        Spinner spin = dialog.findViewById(R.id.list);
        spin.setAdapter(arrayAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a list is the only place in this dialog where the item's list id
                // changes.
                reserveItem.setListId(idLabelList.get(position).first);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // If the item's list is not in this category, index 0 is chosen, and its selection
        // callback then sets the item to that category's first list. So switching category moves
        // the item to the new category's first list.
        spin.setSelection(getSpinnerIndex(reserveItem.getListId(), idLabelList));
    }

    /**
     * Linear search for the position whose pair holds the given id. The first match wins, and 0 is
     * returned when none matches or the list is empty, for example for the -1 list of a new item.
     */
    private int getSpinnerIndex(int id, List<Pair<Integer, String>>idLabelList){
        for(int i = 0; i < idLabelList.size(); i++){
            if(id == idLabelList.get(i).first)return i;
        }

        return 0;
    }

    private void createRepeatButtons(ReserveActivity activity) {
        LinearLayout repeatButtons = dialog.findViewById(R.id.repeatButtons);
        // The day names from the activity must hold at least seven entries, read by index 0 to 6,
        // which match the item's repeat flags by the same index.
        String[] dow = activity.getDow();
        for (int i = 0; i < 7; i++) {
            CheckBox button = new CheckBox(dialog.getContext());
            button.setText(dow[i]);
            button.setChecked(reserveItem.getRepeatDow(i));
            repeatButtons.addView(button);
            // A per-iteration copy, since the lambda needs an effectively final index.
            int index = i;
            button.setOnCheckedChangeListener((buttonView, isChecked) -> reserveItem.setRepeat(index, isChecked));
        }
    }
}
