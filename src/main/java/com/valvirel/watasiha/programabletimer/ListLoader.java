/*
 * Shared base for screens that load, play or edit a task list through the TimerService that
 * subclasses keep in timerService. A load asks for confirmation when the executor is busy. It then
 * sets the current list in the database, builds a compressed copy when a one-shot rate is pending,
 * stops the timer, loads the list and hands control to the subclass. Editing uses the same
 * confirmation, then launches EditingActivity through a result launcher whose result reaches
 * onReturnEdit. A widget intent is handled once, then loses its action and command.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.dialog.DialogMakeCompressed;

public abstract class ListLoader extends AdActivity {
    /**
     * Set by the subclass once the service is bound; while null, confirmations are skipped and
     * loads or edits fail with a toast.
     */
    protected TimerService timerService = null;
    /**
     * Pending compression rate; the initial 100 means no compression, see makeCompressedList.
     */
    private double rate = 100;

    /**
     * Registered as a field initializer, which keeps the registration before the activity is
     * started as the result API requires. Only RESULT_OK is handled, and a missing data intent
     * counts as not renamed.
     */
    private ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        boolean isRenamed = data != null ? data.getBooleanExtra("isRenamed", false) : false;
                        onReturnEdit(isRenamed);
                    }
                }
            });

    public void showDialogInConfirmationOfResetProgressAndStartLoading(int id, boolean isPlay) {
        // Without a service, or with an idle executor, the list loads at once; otherwise the user
        // must confirm stopping the current run.
        if (timerService == null || timerService.isExecutorIdling()) {
            load(id, isPlay);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.stop_progress_dialog_title)
                    .setMessage(getString(R.string.message_for_stop_to_start_loading))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            load(id, isPlay);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener(dialog -> rate = 1).show();
        }
    }

    /**
     * The checks short-circuit in order, so the compressed copy is built only after the current
     * list id is updated. If building it fails, the toast is shown but the id update is not
     * undone.
     */
    private boolean loadTaskList(int id) {
        if (timerService != null
                && MyDatabase.getInstance().updateCurrentListIdAndClearTemporaryState(id)
                && makeCompressedList(id)) {
            timerService.stopTimer();
            timerService.loadTaskList(id);
            return true;
        } else {
            Toast.makeText(ListLoader.this, R.string.failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void load(int id, boolean isPlay) {
        boolean result = false;
        if (timerService != null) {
            result = loadTaskList(id);
        }

        if (result) {
            executeAfterLoadingTaskList(isPlay);
        }
    }

    abstract void executeAfterLoadingTaskList(boolean isPlay);

    protected void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Only 0 < rate < 1 builds a compressed copy, e.g. 0.5. Any other value, such as the initial
     * 100, is reset to 1 and nothing is compressed. A rate is used by one load only.
     */
    private boolean makeCompressedList(int id) {
        // Example: a rate of 0.5 builds a copy at 0.5 and resets the field to 1; 1 or 100 builds
        // nothing.
        if (0 < rate && rate < 1) {
            double compressionRate = rate;
            rate = 1;
            return MyDatabase.getInstance().makeCompressedList(id, compressionRate);
        } else {
            rate = 1;
            return true;
        }
    }

    protected void showCompressedDialog(final int id) {
        new DialogMakeCompressed(this, id, new DialogMakeCompressed.Callback() {
            @Override
            public void onOkClicked(double rate) {
                // The chosen rate then takes the normal play path, including its confirmation.
                playCompressed(id, rate);
            }
        }).show();
    }

    /**
     * The rate is set before the confirmation and dropped if the user declines.
     */
    private void playCompressed(int id, double rate) {
        setRate(rate);
        showDialogInConfirmationOfResetProgressAndStartLoading(id, true);
    }

    public void showDialogInConfirmationOfResetProgressAndStartEditing(int id) {
        if (timerService == null || timerService.isExecutorIdling()) {
            startEditing(id);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.stop_progress_dialog_title)
                    .setMessage(getString(R.string.stop_progress_dialog_message))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startEditing(id);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void startEditing(int id) {
        // The current list id is set first; the timer is stopped only when that update succeeds.
        boolean result = timerService != null && MyDatabase.getInstance().updateCurrentListId(id);
        if (result) {
            timerService.stopTimer();
            mStartForResult.launch(new Intent(ListLoader.this, EditingActivity.class));
        } else {
            Toast.makeText(ListLoader.this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    protected void loadByWidget() {
        if(isWidgetClicked()){
            // Falls back to -1 when the intent carries no widget id.
            int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            int listId = MyDatabase.getInstance().getListIdForWidget(widgetId);
            loadByWidget(widgetId, listId);
            Intent intent = getIntent();
            // Clearing the action makes isWidgetClicked false afterwards, so a later reconnection
            // does not handle the same click again.
            intent.setAction(null);
            intent.removeExtra(NewAppWidget.COMMAND);
        }
    }

    protected boolean isWidgetClicked() {
        Intent intent = getIntent();
        // True only for an intent whose action is the widget click action.
        return (intent != null && intent.getAction() != null) &&
                (NewAppWidget.CLICK_ACTION.equals(intent.getAction()));
    }

    abstract void loadByWidget(int widgetId, int listId);

    abstract boolean finishActivityAfterStartingEditing();

    protected void showToastListNotExist() {
        Toast.makeText(this, R.string.not_exist, Toast.LENGTH_SHORT).show();
    }

    abstract void onReturnEdit(boolean isRenamed);
}
