/*
 * Edits a vibration pattern's label and its list of durations, which are loaded from the database
 * by pattern id on each show. The pattern field is free text: any run of non-digits counts as a
 * separator, and empty pieces become 0. OK and the test button both validate first. OK then passes
 * the id, the label and a comma-joined pattern to the callback, while test vibrates the parsed
 * pattern.
 */
package com.valvirel.watasiha.programabletimer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.component_of_list.Vib;
import com.valvirel.watasiha.programabletimer.util.mView;

public class DialogEditVibPattern {

    public interface OKButtonClicked {
        void execute(int id, String label, String patternAsString);
    }

    private Vib vib;
    private Dialog dialog;
    private int patternId;

    /**
     * Package-private, so only code in the dialog package can construct it.
     */
    DialogEditVibPattern(Context context, int patternId, OKButtonClicked OKButtonClicked) {
        this.patternId = patternId;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_vib_pattern);
        mView.setDialogWidth(dialog, 0.8);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidInput()) {
                    OKButtonClicked.execute(DialogEditVibPattern.this.patternId, getLabel(), getPattern());
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.vib = new Vib(dialog.getContext());

        dialog.findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test();
            }
        });
    }

    public void show() {
        load();
        dialog.show();
    }

    private void test(){
        // Input that OK would refuse is refused here too, with the same message.
        if(!isValidInput()) return;
        long[] pattern = getLongPattern();
        // A pattern that Vib reports as none is not played.
        if(!vib.isNonePattern(pattern))vib.execute(pattern);
    }

    private void load(){
        MyDatabase  db = MyDatabase.getInstance();
        ((EditText)dialog.findViewById(R.id.label)).setText(db.getVibPatternName(dialog.getContext(), patternId));
        ((EditText)dialog.findViewById(R.id.pattern)).setText(db.getVibPattern(patternId));
    }

    private String getPattern(){
        StringBuilder pattern = new StringBuilder();
        long[] longPattern = getLongPattern();
        for(int i = 0; i < longPattern.length; i++){
            pattern.append(longPattern[i]);
            pattern.append(",");
        }
        // Drops the trailing comma. The guard covers an input such as "-" that splits into no
        // pieces and leaves the builder empty.
        if(longPattern.length > 0)pattern.deleteCharAt(pattern.length() - 1);
        return pattern.toString();
    }

    private long[] getLongPattern(){
        String[] strings = convertInputToStringArray();
        long[] longPattern = new long[strings.length];
        for(int i = 0; i < strings.length; i++){
            // An empty piece comes from leading non-digits: " 100" becomes ",100" and splits into
            // "" and "100", giving 0 and 100.
            if("".equals(strings[i])){
                longPattern[i] = 0l;
            }else {
                // isValidInput keeps each piece to four digits, so the parse stays within int
                // range.
                longPattern[i] = Integer.parseInt(strings[i]);
            }
        }
        return longPattern;
    }

    private String getLabel(){
        return ((EditText)dialog.findViewById(R.id.label)).getText().toString();
    }

    private String[] convertInputToStringArray(){
        EditText  editText = dialog.findViewById(R.id.pattern);
        String pattern = editText.getText().toString();
        // Example: "100, 200  300" becomes "100,200,300". Trailing empty pieces are dropped by
        // split, and an empty field yields one empty piece.
        pattern = pattern.replaceAll("\\D+", ",");
        return pattern.split(",");
    }

    private boolean isValidInput(){
        final int MAX_COUNT = 50;
        String[] strings = convertInputToStringArray();
        if(strings.length > MAX_COUNT){
            Toast.makeText(dialog.getContext(), R.string.invalid_pattern_too_many_numbers, Toast.LENGTH_LONG).show();
            return false;
        }
        for(String s : strings){
            // The limit counts characters, so "00100" is rejected even though its value is 100.
            if(s.length() > 4){
                Toast.makeText(dialog.getContext(), R.string.invalid_pattern_contain_large_value, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }
}
