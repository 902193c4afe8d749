/*
 * Shows stored timer history as a table, one page at a time, with HistoryReader.next giving older
 * pages and previous giving newer ones. Each page change first replaces the table with a
 * "loading..." row, then posts the actual read to a Handler so it runs in a later message on the
 * main thread. Pending reads are dropped on every new request and on pause, so at most one is
 * queued. Each page starts with a heading row, every other row is tinted, and event cells are
 * coloured by their text. Clearing asks for confirmation and empties the table only when
 * HistoryReader reports success.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.newcode.HistoryReader;
import com.valvirel.watasiha.programabletimer.newcode.HistoryValues;

public class HistoryActivity extends AdActivity {
    private HistoryReader historyReader;
    /**
     * Created in onCreate with the calling thread's looper, so posted reads run on the UI thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        historyReader = new HistoryReader();
        handler = new Handler();
        setListener();
        // Opens on the first page through showOlder; if hasNext is false, nothing is read and the
        // table keeps its layout contents.
        showOlder();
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
    public void onPause() {
        super.onPause();
        // Drops queued page reads so none runs while the activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    private void setListener() {
        findViewById(R.id.older).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOlder();
            }
        });
        findViewById(R.id.newer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewer();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(HistoryActivity.this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_history_message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Runs only on Yes; No just closes the dialog.
                                clear();
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void showLoading() {
        TableLayout tableLayout = findViewById(R.id.values);
        // Clears the table before adding the placeholder so the old page disappears at once.
        tableLayout.removeAllViews();
        TableRow tableRow=new TableRow(this);
        TextView loadingView = new TextView(this);
        loadingView.setText("loading...");
        tableRow.addView(loadingView);
        tableLayout.addView(tableRow);
    }


    private void showNewer() {
        // Cancelling first means rapid taps leave at most one pending read.
        handler.removeCallbacksAndMessages(null);
        // With no newer page the tap does nothing and the current table stays.
        if (historyReader.hasPrevious()) {
            showLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(false);
                }
            });
        }
    }

    private void showOlder() {
        handler.removeCallbacksAndMessages(null);
        if (historyReader.hasNext()) {
            showLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(true);
                }
            });
        }
    }

    private void show(boolean isOlder) {
        HistoryValues[] valuesArr;
        if (isOlder) {
            valuesArr = historyReader.next();
        } else {
            valuesArr = historyReader.previous();
        }
        // On a null page the method returns early, leaving the table as it is.
        if (valuesArr == null) {
            return;
        }
        TableLayout tableLayout = findViewById(R.id.values);
        tableLayout.removeAllViews();
        makeHeading(tableLayout);
        // Stops at the first null entry, so a partly filled array ends the page early.
        for (int i = 0; i < valuesArr.length && valuesArr[i] != null; i++) {
            addValuesView(tableLayout, valuesArr[i]);
        }
    }

    private void makeHeading(TableLayout tableLayout) {
        // Builds a row whose texts are the localized column titles, so the heading uses the same
        // layout and colouring path as data rows.
        HistoryValues historyValues = new HistoryValues(0, 0,
                getString(R.string.list), getString(R.string.task), getString(R.string.event));
        historyValues.setRemainingTime(getString(R.string.remaining_time));
        historyValues.setTime(getString(R.string.time));
        addValuesView(tableLayout, historyValues);
    }

    private void addValuesView(TableLayout tableLayout, HistoryValues historyValues) {
        // Inflating with the table as root attaches the new row to it, so the row is fetched back
        // as the table's last child.
        LayoutInflater.from(this).inflate(R.layout.history_values, tableLayout);
        int childCount = tableLayout.getChildCount();
        TableRow tableRow = (TableRow) tableLayout.getChildAt(childCount - 1);

        ((TextView) tableRow.findViewById(R.id.list_name)).setText(historyValues.getListName());
        ((TextView) tableRow.findViewById(R.id.task_name)).setText(historyValues.getTaskName());
        setEventView(tableRow.findViewById(R.id.event), historyValues.getEvent());
        ((TextView) tableRow.findViewById(R.id.time)).setText(historyValues.getTime());
        ((TextView) tableRow.findViewById(R.id.remaining_time)).setText(historyValues.getRemainingTime());

        /*Set colors*/
        if (childCount % 2 == 0) {
            // childCount includes the heading, which is child 1 and stays untinted; the first data
            // row is child 2 and is tinted, the second is child 3 and is not, and so on.
            tableRow.setBackgroundColor(getResources().getColor(R.color.listItemSecondBgColor));
            final int numColumns = tableRow.getChildCount();
            final int textColor = getResources().getColor(R.color.listItemSecondTextColor);
            for (int i = 0; i < numColumns; i++) {
                View columnView = tableRow.getChildAt(i);
                // An event cell with its own background keeps its own text colour.
                if (columnView instanceof TextView && columnView.getBackground() == null) {
                    ((TextView) columnView).setTextColor(textColor);
                }
            }
        }
    }

    private void setEventView(TextView event, String value) {
        event.setText(value);
        // Matches exact event strings, embedded newlines included; any other value keeps the
        // layout's default look. Pause, reset and stop also switch the text to white to contrast
        // with their dark backgrounds.
        if (value.equals("start\nlist")) {
            event.setBackgroundColor(Color.GREEN);
        } else if (value.equals("end\nlist")) {
            event.setBackgroundColor(Color.YELLOW);
        } else if (value.equals("pause")) {
            event.setBackgroundColor(Color.BLACK);
            event.setTextColor(Color.WHITE);
        } else if (value.equals("reset") || value.equals("stop")) {
            event.setBackgroundColor(Color.RED);
            event.setTextColor(Color.WHITE);
        } else if (value.equals("start\nnext round")) {
            event.setBackgroundColor(Color.parseColor("#CCFFCC"));
        }
    }

    public void clear() {
        // The table is emptied only when HistoryReader.clear returns true; otherwise a failure
        // toast shows and the rows remain.
        if (historyReader.clear()) {
            TableLayout tableLayout = findViewById(R.id.values);
            tableLayout.removeAllViews();
        } else {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
