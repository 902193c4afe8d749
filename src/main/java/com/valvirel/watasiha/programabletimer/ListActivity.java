/*
 * Shows the lists of the current category as rows and adds a separate row for the list started
 * latest. Each row can open, play, edit, copy, delete, compress or move its list to another
 * category. Each onResume starts the timer service when no service reference is held, then binds
 * to it. The connection callback stores the service, gives it to the category operator, handles a
 * pending widget intent and subscribes for ticks while the executor runs. onPause drops the
 * reference, unbinds and unsubscribes, so actions that need the service fail or warn until the
 * next connection. Backups go through either the Backup helper or the system document picker,
 * whose results return through onActivityResult.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerObserver;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermission;
import com.valvirel.watasiha.programabletimer.checkPermission.CheckPermissionInterface;
import com.valvirel.watasiha.programabletimer.newcode.MyTimer;
import com.valvirel.watasiha.programabletimer.util.mFile;
import com.valvirel.watasiha.programabletimer.util.mUtility;
import com.valvirel.watasiha.programabletimer.util.mView;

import java.util.ArrayList;
import java.util.Set;

public class ListActivity extends ListLoader implements TimerObserver, CheckPermissionInterface {
    /**
     * Request codes passed to startActivityForResult by SafBackupController and matched in
     * onActivityResult; the two values must stay distinct.
     */
    static final int REQUEST_CREATE_FILE = 4;
    static final int REQUEST_OPEN_FILE = 6;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            TimerService.LocalBinder binder = (TimerService.LocalBinder) service;
            timerService = binder.getService();
            categoryOperator.setView(ListActivity.this, timerService);
            // The widget intent is handled here rather than in onCreate, so timerService is
            // already set when a widget-triggered compress dialog leads to a load.
            loadByWidget();
            // The observer is added only while the executor is busy, so onTick updates the
            // latest-list row only during a run.
            if (!timerService.isExecutorIdling()) {
                MyTimer.getInstance().addObserver(ListActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) { }
    };
    private CategoryOperator categoryOperator;

    private DragManager dragManager;
    private MultiChoiceManager multiChoiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        MyDatabase.setFilesDirPath(this);

        // Clearing the selection before reloading matters because the reload replaces every row
        // view the selection refers to.
        categoryOperator = new CategoryOperator(this, new CategoryOperator.Callback() {
            @Override
            public void repaintOnUpdateCurrentCategory() {
                multiChoiceManager.clear();
                loadCurrentCategoryListsSortedByPosition();
            }
        });

        multiChoiceManager = new MultiChoiceManager(this);

        // onDragEnded stores the new row order in one database transaction and returns that result
        // to DragManager; if DragManager reports a failure, the activity is closed.
        dragManager = new DragManager((LinearLayout) findViewById(R.id.lists), new DragManager.Callback() {
            @Override
            public void onFailed() {
                finish();
            }

            @Override
            public boolean onDragEnded(int originalPosition, int currentPosition, int targetId) {
                return MyDatabase.getInstance().updateListPositionWithTransaction(originalPosition, currentPosition, targetId);
            }
        });

        // Rows are built before the service connects, so isRunning is false for every row until
        // onServiceConnected sets timerService.
        loadCurrentCategoryListsSortedByPosition();

        setListeners();

        // Asks for the storage permission unless the saved flag says it was granted since the last
        // backup load.
        checkPermissionAfterBackupLoaded();
    }

    void setToActionBar(View v) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null ) {
            actionBar.setCustomView(v);
        }
    }

    void setActionBarDefaultView() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null ) {
            actionBar.setCustomView(categoryOperator.getRootView());
        }
    }

    private void setListeners() {
        findViewById(R.id.create_new_list).setOnClickListener(v -> createNewList());
        findViewById(R.id.reservation).setOnClickListener(v -> startActivity(new Intent(ListActivity.this, ReserveActivity.class)));
        findViewById(R.id.history).setOnClickListener(v -> startActivity(new Intent(ListActivity.this, HistoryActivity.class)));
        findViewById(R.id.settings).setOnClickListener(v -> startActivity(new Intent(ListActivity.this, SettingActivity.class)));
    }

    /**
     * Before O a plain start is used; from O on the service is started as a foreground service.
     * The intent is returned so onResume can reuse it for binding.
     */
    private Intent startService(){
        Intent intent = new Intent(ListActivity.this, TimerService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(intent);
        } else {
            startForegroundService(intent);
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when no service reference is held is the service started; otherwise a fresh intent
        // is used just for binding.
        Intent intent = timerService == null ?
                startService() :
                new Intent(ListActivity.this, TimerService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        setButtonColor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is cleared so nothing in this activity uses the service after this point. The
        // binding made in onResume is released even if the connection has not arrived yet.
        timerService = null;
        unbindService(mConnection);
        // The selection is dropped so a paused screen keeps no half-made multi-choice state.
        multiChoiceManager.clear();
        MyTimer.getInstance().removeObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        // On versions before JELLY_BEAN the document-picker backup items are removed;
        // loadBackupFile has the same version guard.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            Menu backupMenu = menu.findItem(R.id.backup).getSubMenu();
            backupMenu.removeItem(R.id.create_backup_saf);
            backupMenu.removeItem(R.id.load_backup_saf);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.manual){
            startActivity(new Intent(ListActivity.this, ManualActivity.class));
        } else if (id == R.id.create_backup) {
            // Backups are created or loaded only while the executor is idle. Otherwise, or before the
            // service has connected, the user is told to stop first.
            if (timerService != null && timerService.isExecutorIdling()) {
                // The backup directory is ensured before each create or load.
                Backup.getInstance().makeDir(ListActivity.this);
                Backup.getInstance().create(ListActivity.this);
            } else {
                new AlertDialog.Builder(ListActivity.this).setMessage(R.string.execute_after_stop).create().show();
            }
        } else if (id == R.id.load_backup) {
            if (timerService != null && timerService.isExecutorIdling()) {
                new AlertDialog.Builder(ListActivity.this).setMessage(R.string.alert_loading_backup)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            Backup.getInstance().makeDir(ListActivity.this);
                            // Only a successful load restarts the screen through
                            // onSucceedLoadingBackup.
                            Backup.getInstance().load(ListActivity.this, () -> onSucceedLoadingBackup());
                        })
                        .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                        .create().show();
            } else {
                new AlertDialog.Builder(ListActivity.this).setMessage(R.string.execute_after_stop).create().show();
            }
        } else if (id == R.id.create_backup_saf) {
            if (timerService != null && timerService.isExecutorIdling()) {
                getController().createBackup();
            } else {
                new AlertDialog.Builder(ListActivity.this).setMessage(R.string.execute_after_stop).create().show();
            }
        } else if (id == R.id.load_backup_saf) {
            if (timerService != null && timerService.isExecutorIdling()) {
                new AlertDialog.Builder(ListActivity.this).setMessage(R.string.alert_loading_backup)
                        .setPositiveButton("Yes", (dialog, which) -> getController().loadBackup())
                        .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                        .create().show();
            } else {
                new AlertDialog.Builder(ListActivity.this).setMessage(R.string.execute_after_stop).create().show();
            }

        } else if (id == R.id.write_review) {
            // Opens the store page for this app's own package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        // Every item still reaches super, so items not handled above keep their default behaviour.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the permission flag so the next onCreate asks again, finishes this screen, stops the
     * service and reopens the list screen. It then brings the restored database up to the current
     * tables and columns, drops widget ids missing from the home screen and refreshes the widgets.
     */
    private void onSucceedLoadingBackup() {
        myPreferences.getInstance().writePermissionGrantedAfterBackupLoaded(ListActivity.this, false);
        finish();
        timerService.stopSelf();
        mUtility.startActivity(ListActivity.this, ListActivity.class);
        MyDatabase.getInstance().createTablesOrColumnsIfNotExist();
        MyDatabase.getInstance().deleteWidgetIdsWhichDoesNotExistOnHomeScreen(ListActivity.this);
        NewAppWidget.updateAppearance(ListActivity.this);
    }

    private void showDetailedManual(){
        new android.app.AlertDialog.Builder(ListActivity.this)
                .setTitle(R.string.manual_title)
                .setMessage(getString(R.string.manual))
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Reads the current category id, rebuilds one row per list in the stored order, then rebuilds
     * the latest-list row.
     */
    void loadCurrentCategoryListsSortedByPosition() {
        int currentCategoryId = MyDatabase.getInstance().getCurrentCategoryId();
        ArrayList<Pair<Integer, String>> idAndLabelPairs = MyDatabase.getInstance().getListIdAndLabelPairs(currentCategoryId);
        load(idAndLabelPairs);
        loadStartedLatestList();
    }

    /**
     * Every row gets a drag handle and can be selected; the index i is passed only for the
     * alternating row colours.
     */
    private void load(ArrayList<Pair<Integer, String>> idAndLabelPairs){
        LinearLayout layout = findViewById(R.id.lists);
        layout.removeAllViews();
        for(int i = 0; i < idAndLabelPairs.size(); i++) {
            Pair<Integer, String> idAndLabelPair = idAndLabelPairs.get(i);
            layout.addView(getView(idAndLabelPair.first, idAndLabelPair.second, true, true, i));
        }
    }

    /**
     * Row for the latest list; onTick rewrites its label with the running time.
     */
    private View latestView;

    private void loadStartedLatestList() {
        LinearLayout layout = findViewById(R.id.startedLatest);
        layout.removeAllViews();
        int latestListId = MyDatabase.getInstance().getCurrentListId();
        Pair<String, Integer> nameAndLoop = MyDatabase.getInstance().getNameAndLoop(latestListId);
        if(nameAndLoop != null) {
            // This row has no drag handle and cannot be selected. Position 0 gives it the
            // alternate colours.
            layout.addView(latestView = getView(latestListId, getString(R.string.startedLatest, nameAndLoop.first), false, false, 0));
        }
    }

    /**
     * The layout is inflated into a new LinearLayout wrapper, and that wrapper is returned. The
     * selection and drag handling act on the wrapper. Even positions get the alternate colours,
     * e.g. rows 0, 2 and 4 when there are five.
     */
    private View getView(int id, String label, boolean hasHandle, boolean isSelectable, int position) {

        LinearLayout linearLayout = new LinearLayout(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tasklist_for_list, linearLayout);
        TextView listLabelView = view.findViewById(R.id.list_label);
        listLabelView.setText(label);

        ImageView edit = view.findViewById(R.id.edit);
        ImageView play = view.findViewById(R.id.play);
        ImageView menu = view.findViewById(R.id.menu);

        if(position%2 == 0) {
            if(SettingActivity.isDarkTheme) {
                ((TextView) linearLayout.findViewById(R.id.list_label)).setTextColor(getResources().getColor(R.color.listItemSecondTextColor));
                linearLayout.setBackgroundColor(getResources().getColor(R.color.listItemSecondBgColor));
            } else {
                ((TextView) linearLayout.findViewById(R.id.list_label)).setTextColor(Color.BLACK);
                linearLayout.setBackgroundColor(Color.LTGRAY);
            }
        }

        int filterColor = SettingActivity.isDarkTheme ?
                getResources().getColor(R.color.listItemSecondTextColor) :
                Color.BLACK;
        edit.setColorFilter(filterColor);
        play.setColorFilter(filterColor);
        menu.setColorFilter(filterColor);

        // With nothing selected, a tap opens the list or, if it is running, goes to MainActivity.
        // While a selection exists, the tap toggles this row instead.
        listLabelView.setOnClickListener(v -> {
            if (multiChoiceManager.noItemsSelected()) {
                if (isRunning(id)) {
                    startMainActivity();
                } else {
                    open(id);
                }
            } else {
                if (isSelectable) multiChoiceManager.onTargetTapped(id, linearLayout);
            }
        });

        // A long press starts or extends multi-choice selection, only on selectable rows;
        // returning true stops a click from also firing.
        listLabelView.setOnLongClickListener(v -> {
            if (isSelectable) multiChoiceManager.onTargetTapped(id, linearLayout);
            return true;
        });

        play.setOnClickListener(v -> {
            if (isRunning(id)) {
                startMainActivity();
            } else {
                play(id);
            }
        });

        // A long press on play offers a compressed run instead of a normal one.
        play.setOnLongClickListener(v -> {
            showCompressedDialog(id);
            return true;
        });

        edit.setOnClickListener(v -> edit(id));

        // The popup menu appears only when nothing is selected; otherwise the tap does nothing.
        menu.setOnClickListener(v -> {
            if (multiChoiceManager.noItemsSelected()) {
                PopupMenu popup = new PopupMenu(ListActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.menu_on_tasklistelementview_for_edit, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.copy) {
                        copy(id);
                    } else if (item.getItemId() == R.id.compress_to_start) {
                        showCompressedDialog(id);
                    } else if (item.getItemId() == R.id.change_category) {
                        categoryOperator.showCategoryChanger(this, timerService, id);
                    } else if (item.getItemId() == R.id.delete) {
                        // The running list cannot be deleted; the user gets a warning instead.
                        if (isRunning(id)) {
                            Toast.makeText(ListActivity.this, R.string.try_to_delete_current_list, Toast.LENGTH_LONG).show();
                        } else {
                            new android.app.AlertDialog.Builder(ListActivity.this)
                                    .setTitle(R.string.delete_list_dialog_title)
                                    .setMessage(label + " ok?")
                                    .setPositiveButton("Yes", (dialog, which) -> delete(id))
                                    .setNegativeButton("No", (dialog, which) -> { }).show();
                        }
                    }
                    // Returning false leaves the item unconsumed by this listener.
                    return false;
                });
            }
        });

        // Only rows with a handle are registered with DragManager, which keeps the latest-list row
        // out of reordering.
        if (!hasHandle) view.findViewById(R.id.drag_handle).setVisibility(View.GONE);
        else dragManager.setListener(linearLayout, view.findViewById(R.id.drag_handle), id);

        return linearLayout;
    }

    /**
     * A list counts as running only when the service is bound, the list is the current one and the
     * executor is busy; before the connection this is always false.
     */
    private boolean isRunning(int listId) {
        return timerService != null
                && listId == MyDatabase.getInstance().getCurrentListId()
                && !timerService.isExecutorIdling();
    }

    private void createNewList(){
        // Passes an id one past the largest existing one to the editing path, e.g. 8 when the
        // largest is 7.
        showDialogInConfirmationOfResetProgressAndStartEditing(MyDatabase.getInstance().getMaxListId() + 1);
    }

    private void open(int id) {
        showDialogInConfirmationOfResetProgressAndStartLoading(id, false);
    }

    private void play(int id) {
        showDialogInConfirmationOfResetProgressAndStartLoading(id, true);
    }

    private void edit(int id){
        showDialogInConfirmationOfResetProgressAndStartEditing(id);
    }

    private void copy(int id){
        MyDatabase.getInstance().copyList(id);
        loadCurrentCategoryListsSortedByPosition();
    }

    private void delete(int id){
        // Deleting needs the bound service; without it the failure toast is shown and the rows are
        // not reloaded.
        boolean deleted = timerService != null && MyDatabase.getInstance().deleteList(id, timerService);

        if(deleted) loadCurrentCategoryListsSortedByPosition();
        else        Toast.makeText(ListActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * When this screen is the root of its task (the widget opens it alone), MainActivity is opened;
     * otherwise finishing it shows the MainActivity below.
     */
    private void startMainActivity(){
        if(isTaskRoot()) startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Records "start" or "open" in the static command field, then leaves for MainActivity.
     */
    @Override
    void executeAfterLoadingTaskList(boolean isPlay) {
        if(isPlay) command = "start";
        else       command = "open";
        startMainActivity();
    }

    @Override
    void loadByWidget(int widgetId, int listId) {
        if(MyDatabase.getInstance().existList(listId)){
            if(NewAppWidget.COMPRESS.equals(getIntent().getStringExtra(NewAppWidget.COMMAND))) showCompressedDialog(listId);
        }else{
            showToastListNotExist();
        }
    }

    @Override
    boolean finishActivityAfterStartingEditing() {
        return true;
    }

    TimerService getTimerService() {
        return timerService;
    }

    /**
     * A cancelled picker or a missing result intent is ignored for both request codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CREATE_FILE) {
            if (resultCode == RESULT_OK && intent != null) {
                getController().createBackupFile(intent);
            }
        } else if (requestCode == REQUEST_OPEN_FILE) {
            if (resultCode == RESULT_OK && intent != null) {
                getController().loadBackupFile(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckPermission.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Once the flag is true the check is skipped; onSucceedLoadingBackup sets it back to false, so
     * the check runs again after a restore.
     */
    private void checkPermissionAfterBackupLoaded() {
        if (!myPreferences.getInstance().readPermissionGrantedAfterBackupLoaded(ListActivity.this)) {
            CheckPermission.getInstance().check(ListActivity.this, ListActivity.this);
        }
    }

    @Override
    public String getPermission() {
        return android.Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onPermissionAllowed() {
        myPreferences.getInstance().writePermissionGrantedAfterBackupLoaded(ListActivity.this, true);
    }

    /**
     * Replaces the latest-list row label with the tick value formatted by Time.toString; the label
     * stays that way until the rows are reloaded.
     */
    @Override
    public void onTick(long millis) {
        if(latestView != null) {
            TextView listLabelView = latestView.findViewById(R.id.list_label);
            listLabelView.setText(Time.toString(millis));
        }
    }

    @Override
    public void onServiceDestroy() {
        // The service is going away, so this activity stops listening for ticks from it.
        MyTimer.getInstance().removeObserver(this);
    }

    /**
     * Static and public, so it keeps its value across activity instances until it is reassigned.
     */
    static public String command;

    /**
     * Drives the system document picker for backups. Each method starts a picker whose result
     * returns to onActivityResult, which calls createBackupFile or loadBackupFile.
     */
    private class SafBackupController {
        public SafBackupController() { }

        private void createDocument(String fileName) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Create a file"), REQUEST_CREATE_FILE);
        }

        public void createBackup() {
            // Default file name the picker offers for a new backup.
            createDocument("tasks.db");
        }

        public void loadBackup() {

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Open a file"), REQUEST_OPEN_FILE);
        }

        /**
         * Copies the database file at MyDatabase's path into the chosen document and shows a toast
         * with the result.
         */
        void createBackupFile(Intent intent) {
            Uri uri = intent.getData();
            if (uri != null) {
                boolean result = mFile.getInstance().copy(ListActivity.this, MyDatabase.getInstance().getPath(), uri);
                if (result) Toast.makeText(ListActivity.this, "success", Toast.LENGTH_SHORT).show();
                else Toast.makeText(ListActivity.this, "failed", Toast.LENGTH_SHORT).show();
            }
        }

        void loadBackupFile(Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Uri uri = intent.getData();
                if (uri != null) {

                    // The query checks that the URI resolves to at least one row before the load
                    // starts. Any exception is swallowed, and the cursor is closed in finally
                    // either way.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            // A successful load restarts the screen through
                            // onSucceedLoadingBackup; a failure only shows a toast.
                            new LoadBackup().execute(ListActivity.this, uri, MyDatabase.getInstance(), new LoadBackup.Callback() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(ListActivity.this, "success", Toast.LENGTH_SHORT).show();
                                    onSucceedLoadingBackup();
                                }

                                @Override
                                public void onFail() {
                                    Toast.makeText(ListActivity.this, "failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // ignored; the cursor is closed below
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
            }
        }
    }

    private SafBackupController getController() {
        // The controller is created on first use and then reused.
        if (controller == null) controller = new SafBackupController();
        return controller;
    }
    private SafBackupController controller;

    /**
     * Opens the category changer for several selected list ids at once.
     */
    void showCategoryChanger(Set<Integer> ids) {
        categoryOperator.showCategoryChanger(this, timerService, ids);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The category operator sees every touch first; normal dispatch still follows, so the
        // touch is not consumed here.
        categoryOperator.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    void onReturnEdit(boolean isRenamed) {
        if (isRenamed) loadCurrentCategoryListsSortedByPosition();
    }

    /**
     * Applies the shared button colouring to the three navigation buttons on each resume.
     */
    private void setButtonColor() {
        mView.setColor((Button) findViewById(R.id.history));
        mView.setColor((Button) findViewById(R.id.reservation));
        mView.setColor((Button) findViewById(R.id.settings));
    }
}
