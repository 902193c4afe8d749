/*
 * Lists stored read-out-loud patterns in a selection dialog built on DialogSelectItem, reporting
 * choices and deletions through Callback. loadAllSortedByLabel clears the item list and hands this
 * object to the pattern table. Create and edit open the pattern editor and close this list. Delete
 * and copy change the database and then reload the list in place.
 */
package com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.programabletimer.MyDatabase;
import com.valvirel.watasiha.programabletimer.R;
import com.valvirel.watasiha.programabletimer.dialog.DialogSelectItem;

public class DialogReadOutLoudRTPatternList extends DialogSelectItem {

    /**
     * Receives the selected pattern, and the id of any deleted pattern.
     */
    private final Callback callback;


    public DialogReadOutLoudRTPatternList(Context context, Callback callback){
        super(context, context.getString(R.string.read_out_loud_remaining_time_pattern), "");
        this.callback = callback;
    }

    @Override
    protected void loadAllSortedByLabel(){
        LinearLayout viewAllItemsHost = getDialog().findViewById(R.id.items);
        viewAllItemsHost.removeAllViews();

        MyDatabase.getInstance().getDbReadOutLoudPattern().transDataTo(this);
    }

    /**
     * Odd indexes get the alternate text and background colours, giving striped rows: 0 default, 1
     * alternate, 2 default.
     */
    public void addItemView(final int id, final String currentPatternLabel, final String memo, int index) {
        LinearLayout viewItemHost = new LinearLayout(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.read_out_loud_list_element, viewItemHost);

        TextView tvLabel = view.findViewById(R.id.label);
        TextView tvMemo = view.findViewById(R.id.memo);

        tvLabel.setText(currentPatternLabel);
        tvMemo.setText(memo);

        if (index%2 == 1){
            tvLabel.setTextColor(getContext().getResources().getColor(R.color.listItemSecondTextColor));
            tvMemo.setTextColor(getContext().getResources().getColor(R.color.listItemSecondTextColor));
            viewItemHost.setBackgroundColor(getContext().getResources().getColor(R.color.listItemSecondBgColor));
        }

        // The label and menu are handled by the superclass listener. A tap on the memo selects the
        // pattern and closes the list.
        setItemListener(tvLabel, view.findViewById(R.id.menu), id, currentPatternLabel);
        tvMemo.setOnClickListener(view2 -> {
            select(id, currentPatternLabel);
            getDialog().dismiss();});

        LinearLayout viewAllItemsHost = getDialog().findViewById(R.id.items);
        viewAllItemsHost.addView(viewItemHost);
    }
    @Override
    protected void select(int id, String currentPatternLabel) {
        callback.onSelect(id, currentPatternLabel);
    }

    @Override
    protected void create(){
        // The new pattern is created before the editor opens. A null pair means its dismissal
        // refreshes no TextView.
        ReadOutLoudPattern readOutLoudPattern = new ReadOutLoudPattern();
        readOutLoudPattern.create();
        new DialogCreateReadOutLoudPatternOr(getContext(), readOutLoudPattern, null).show();
        getDialog().dismiss();
    }

    @Override
    protected void edit(int id, TextView tvCurrentPattern) {
        ReadOutLoudPattern readOutLoudPattern = new ReadOutLoudPattern();
        readOutLoudPattern.load(id);
        // getTextViewIdPair returns null in this class, so the editor refreshes a label only if a
        // subclass overrides it.
        new DialogCreateReadOutLoudPatternOr(getContext(), readOutLoudPattern, getTextViewIdPair()).show();
        getDialog().dismiss();
    }


    @Override
    protected void delete(int id) {
        // The list is reloaded before the callback, so the caller is told of the deletion after
        // the row is gone.
        MyDatabase.getInstance().deleteReadOutRemainingTimePattern(id);
        loadAllSortedByLabel();
        callback.onDelete(id);
    }

    @Override
    protected void copy(int id) {
        MyDatabase.getInstance().copyReadOutRemainingTimePattern(id);
        loadAllSortedByLabel();
    }

    @Override
    protected String getDeleteConfirmationMessage(String label){
        return this.getContext().getString(R.string.confirmation_message_delete) + "\n" + label;
    }
    /**
     * Hook for subclasses to supply the label TextView and pattern id that the editor refreshes on
     * dismiss.
     */
    protected Pair<TextView, Integer> getTextViewIdPair() { return null; }
    public interface Callback {
        void onSelect(int selectedId, String selectedPatternLabel);
        void onDelete(int deletedId);
    }
}
