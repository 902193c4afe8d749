/*
 * Stores and serves all persistent data of the timer app in one SQLite file, tasks.db under
 * filesDirPath: timer lists and their tasks, categories, settings, reservations, history,
 * vibration and read-out patterns, widget links, and running or temporary state. Callers get the
 * singleton from getInstance. Most methods first call openDatabase, which reopens the shared
 * static connection when it is null or closed, so setFilesDirPath must run before the first
 * access. createTablesOrColumnsIfNotExist builds and seeds missing tables and adds columns missing
 * from older files. Multi-step writes go through executeSQLWithTransaction, whose callbacks use
 * the shared connection directly through the WithoutOpenCloseDB helpers. Order inside categories
 * is kept in position columns, which moves and deletes shift to close or open gaps.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.component_of_list.TaskValues;
import com.valvirel.watasiha.programabletimer.dialog.EditReadOutPatternDialog;
import com.valvirel.watasiha.programabletimer.newcode.HistoryValues;
import com.valvirel.watasiha.programabletimer.newcode.Task;
import com.valvirel.watasiha.programabletimer.newcode.TaskList;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.DBReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer.read_out_loud_remaining_time.ReadOutLoudPattern;
import com.valvirel.watasiha.programabletimer.util.mQuery;
import com.valvirel.watasiha.programabletimer.util.mUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyDatabase {
    /**
     * Column-name constants. The public ones also serve as keys of the ContentValues that this
     * class returns and accepts, for example in selectRunningListState.
     */
    public static final String index = "idx";
    public static final String startTime = "start_time";
    public static final String finishTime = "finish_time";
    static final String COUNTDOWN_DURATION_SEC = "countdown_duration_sec";
    public static final String IS_READ_OUT_LOUD_REMAINING_TIME = "is_read_out_loud_remaining_time";
    public static final String SOUND_START_TIMER = "sound_start_timer";
    public static final String SOUND_START_TIMER_NEXT_LOOP = "sound_start_timer_next_loop";
    public static final String SOUND_START_LIST_NEXT_LOOP = "sound_start_list_next_loop";
    public static final String SOUND_START_LIST = "sound_start_list";
    public static final String SOUND_FINISH_LIST = "sound_finish_list";
    public static final String SOUND_AUTO_PAUSE = "sound_auto_pause";
    public static final String SOUND_DEFAULT = "sound_default";
    public static final String text_to_speech = "text_to_speech";
    public static final String sound = "sound";
    public static final String vibration = "vibration";
    /**
     * Appended to the app files directory in setFilesDirPath, so the database file name can be
     * concatenated directly after it.
     */
    public static final String separator = "/";
    /**
     * File name of the database. openDatabase joins it to filesDirPath.
     */
    public static final String tasks = "tasks.db";
    private final static String TableNameOfTasks = "tasks";
    public final static String TableNameOfSettings = "settings";
    static final String keep_screen_on = "keep_screen_on";
    static final String font_size_of_remaining_time = "font_size_of_remaining_time";
    static final String READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID = "read_out_loud_remaining_time_pattern_id";
    /**
     * Empty until setFilesDirPath runs. With an empty prefix, openDatabase passes the bare name
     * "tasks.db" to openOrCreateDatabase.
     */
    public static String filesDirPath = "";
    /**
     * Single connection shared by every instance method. openDatabase replaces it when it is null
     * or closed, and closeDb closes it for all users.
     */
    private static SQLiteDatabase sqLiteDatabase;
    private final static String TableNameOfCustomReadOutPattern = "customReadOutPattern";
    private final static String TableNameOfRunningListState = "running_list_state";
    private final static String TableNameOfTemporaryState = "temporary_state";
    private final static String TableNameOfReserve = "reserve";
    private final static String TableNameOfHistory = "history";
    private final static String TableNameOfVibPattern = "vibPattern";
    private final static String TableNameOfWidget = "widget";
    private final static String TableNameOfTaskLists = "taskLists";
    private final static String TableNameOfCurrentListId = "currentListId";
    private final static String TableNameOfCategory = "category";
    private final static String TableNameOfCurrentCategory = "currentCategory";
    /**
     * Column names of the per-weekday repeat flags, with Sunday at index 0.
     * getDOWEqualsTrueCondition indexes this array with Time.getDow(date) - 1, so a day value of 1
     * maps to "sun".
     */
    private static final String dow[] = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    public static final String state = "state";
    private static final String bgm = "bgm";
    private static final String bgcolor = "bgcolor";
    private static final String pause = "pause";
    private static final String enable = "enable";
    private static final String time = "time";
    private static final String loop = "loop";
    public static final String timerRepeated = "timerRepeated";
    public static final String readOutPatternId = "readOutPatternId";
    /**
     * text and integer begin with a space, so name + text yields a definition such as "name text"
     * that mQuery.createTable can use directly.
     */
    private static final String text = " text";
    private static final String integer = " integer";
    private static final String listId = "listId";
    private static final String listName = "list_name";
    private static final String taskName = "task_name";
    private static final String event = "event";
    public static final String name = "name";
    public static final String vibPatternId = "vibPatternId";
    private static final String hour = "hour";
    private static final String minute = "minute";
    private static final String second = "second";
    public static final String startTaskPattern = "startTaskPattern";
    public static final String repeatTaskPattern = "repeatTaskPattern";
    public static final String repeatListPattern = "repeatListPattern";
    public static final String listFinishedPattern = "listFinishedPattern";
    private static final String remainingTime = "remaining_time";
    private static final String message = "message";
    private static final String widgetId = "widgetId";
    private static final String ringtoneUriString = "ringtone_uri_string";
    private static final String categoryId = "categoryId";
    private static final String position = "position";
    public static final String listRepeated = "list_repeated";
    public static final String pausedTime = "pause_time";
    private static final String vibPattern = "vibPattern";
    /**
     * Each attribute array lists column definitions in table order. createTableOf and the insert
     * helpers bind positional "?" lists sized from these arrays, so every seeded or inserted
     * Object[] row must follow the same order and length.
     */
    private static final String attributeOfWidget[] = {
            widgetId + integer,
            listId + integer
    };
    private static final String attributeOfVibPattern[] = {
            vibPatternId + integer,
            name + text,
            vibPattern + text
    };
    /**
     * time holds the insert moment in epoch milliseconds, written by insertHistory. readHistory
     * orders by it, newest first.
     */
    private static final String attributeOfHistory[] = {
            time + integer,
            remainingTime + integer,
            listName + text,
            taskName + text,
            event + text
    };
    /**
     * startTime is compared with Time.getElapsedMinutesSinceTheBeginningOfToday, so it holds
     * minutes since midnight. A row whose seven weekday flags all equal the false value is a
     * one-time reservation (see getOneTimeCondition).
     */
    private static final String attributeOfReserve[] = new String[]{
            enable + integer,
            startTime + integer,//start from midnight 0 time,
            listId + integer,
            dow[0] + integer, dow[1] + integer, dow[2] + integer, dow[3] + integer, dow[4] + integer, dow[5] + integer, dow[6] + integer};
    /**
     * Per-task overrides keyed by idx, the task's 0-based order in the list. loadTasks prefers
     * these values over the stored task values. pause is stored as the text "true" or "false".
     */
    private static final String attributeOfTemporaryState[] = {
            index + integer,
            time + integer,
            loop + integer,
            pause + text
    };
    /**
     * Holds a single row, seeded as "idling". updateRunningListState updates without a where
     * clause, and selectRunningListState reads the first row.
     */
    private static final String attributeOfRunningListState[] = {
            state + text,
            index + integer,
            listRepeated + integer,
            timerRepeated + integer,
            startTime + integer,
            finishTime + integer,
            pausedTime + integer
    };
    private static final String attributeOfCustomReadOutPattern[] = {
            readOutPatternId + integer,
            name + text,
            startTaskPattern + text,
            repeatTaskPattern + text,
            repeatListPattern + text,
            listFinishedPattern + text
    };
    /**
     * Single-row table. getSettingsInitialValues must list its values in exactly this order.
     */
    private static final String attributeOfSettings[] = new String[]{
            vibration + integer,//vibration==1 のときvibrate.
            sound + integer,//sound==1 のとき音を鳴らす.
            keep_screen_on + integer,
            font_size_of_remaining_time + integer,
            text_to_speech + integer,
            SOUND_START_LIST + text,
            SOUND_START_TIMER + text,
            SOUND_START_TIMER_NEXT_LOOP + text,
            SOUND_START_LIST_NEXT_LOOP + text,
            SOUND_FINISH_LIST + text,
            SOUND_AUTO_PAUSE + text,
            COUNTDOWN_DURATION_SEC + integer,
            IS_READ_OUT_LOUD_REMAINING_TIME + integer,
            READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID + integer,
            readOutPatternId + integer,
            vibPatternId + integer
    };
    /**
     * Thirteen columns, matching the thirteen placeholders in insertTasksWithoutOpenCloseDB.
     * position is the 0-based order of a task within its list, and pause is the text "true" or
     * "false".
     */
    private static final String attributeOfTasks[] = {
            listId + integer,
            name + text,
            hour + integer,
            minute + integer,
            second + integer,
            loop + integer,
            position + integer,
            bgm + text,
            bgcolor + text,
            pause + text,
            vibPatternId + integer,
            ringtoneUriString + text,
            READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID + integer
    };
    /**
     * position orders lists only within the same categoryId. The update and delete helpers shift
     * positions per category.
     */
    private static final String attributeOfTaskLists[] = {
            listId + integer,//Unique
            name + text,
            loop + integer,
            readOutPatternId + integer,
            position + integer,
            categoryId + integer
    };
    /**
     * Single-row table that holds the id of the list currently selected.
     */
    private static final String attributeOfCurrentListId[] = {
            listId + integer
    };
    private static final String attributeOfCategory[] = {
            categoryId + integer,
            name + text,
            position + integer
    };
    /**
     * Single-row table that holds the id of the category currently shown.
     */
    private static final String attributeOfCurrentCategory[] = {
            categoryId + integer
    };
    /**
     * Created lazily on the first getInstance call. The constructor is private, so getInstance is
     * the only way to get an instance.
     */
    private static MyDatabase instance;
    /**
     * Helper for the read-out-loud remaining-time pattern table. It is created on first use by
     * getDbReadOutLoudPattern.
     */
    private DBReadOutLoudPattern dbReadOutLoudPattern;

    public DBReadOutLoudPattern getDbReadOutLoudPattern() {
        if (dbReadOutLoudPattern == null) {
            dbReadOutLoudPattern = new DBReadOutLoudPattern();
        }
        return dbReadOutLoudPattern;
    }

    private MyDatabase() {
    }

    /**
     * Returns the one shared instance and creates it on the first call. The database itself is
     * opened later by whichever method first calls openDatabase.
     */
    public static MyDatabase getInstance() {
        if (instance == null) {
            instance = new MyDatabase();
        }
        return instance;
    }

    /**
     * Checks two markers: the newest table and the newest settings column. Only when one is
     * missing does it run table creation, column addition and trigger creation, all inside one
     * transaction. A fully up-to-date file therefore costs just two lookups.
     */
    public void createTablesOrColumnsIfNotExist() {
        if (!existLatestAddedTable() || !existLatestAddedColumn()) {
            executeSQLWithTransaction(db -> {
                createTablesIfNotExists();
                addColumnsIfNotExist();
                createTriggersIfNotExist();
            });
        }
    }

    /**
     * Uses the read-out-loud pattern table as the marker. It is the last table that
     * createTablesIfNotExists creates.
     */
    private boolean existLatestAddedTable() {
        openDatabase();
        return exist(getDbReadOutLoudPattern().getTable());
    }

    /**
     * The marker is vibPatternId on settings, one of the last columns that addColumnsIfNotExist
     * adds. ColumnExist needs the settings table to exist, or the query fails.
     */
    private boolean existLatestAddedColumn() {
        openDatabase();
        return ColumnExist(vibPatternId, TableNameOfSettings);
    }

    private void createTriggersIfNotExist() {
        // When a read-out-loud pattern row is deleted, every task and the settings row that
        // reference it through OLD.id are reset to -1. Referencing rows then fall back to -1
        // instead of pointing at a missing pattern. "if not exists" makes it harmless to run this
        // again.
        String createTable =
                "CREATE TRIGGER if not exists deleteReadOutLoudRemainingTimePatternId" +
                        " DELETE ON " + getDbReadOutLoudPattern().getTable() +
                        " BEGIN " +
                        String.format(Locale.ENGLISH, "  update %s set %s = %d where %s=%s;", TableNameOfTasks, READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID, -1, READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID, "OLD.id") +
                        String.format(Locale.ENGLISH, "  update %s set %s = %d where %s=%s;", TableNameOfSettings, READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID, -1, READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID, "OLD.id") +
                        " END;";
        sqLiteDatabase.execSQL(createTable);
    }


    /**
     * Each call adds a column only when it is absent. Integer defaults go through the integer
     * overload and text defaults through the text overload. categoryId gets default 0, so lists
     * from older files land in category 0. READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID gets 0 on
     * settings but -1 on tasks.
     */
    private void addColumnsIfNotExist() {
        addColumnIfDontExist(bgm, TableNameOfTasks, "NO BGM");
        addColumnIfDontExist(bgcolor, TableNameOfTasks, "#FFFFFF");
        addColumnIfDontExist(pause, TableNameOfTasks, String.valueOf(false));
        addColumnIfDontExist(vibPatternId, TableNameOfTasks, -1);
        addColumnIfDontExist(ringtoneUriString, TableNameOfTasks, "");
        addColumnIfDontExist(readOutPatternId, TableNameOfTaskLists, -1);
        addListPositionColumnIfNotExist();
        addColumnIfDontExist(categoryId, TableNameOfTaskLists, 0);
        addColumnIfDontExist(font_size_of_remaining_time, TableNameOfSettings, SettingActivity.font_size_of_remaining_time);
        addColumnIfDontExist(text_to_speech, TableNameOfSettings, 0);
        addColumnIfDontExist(SOUND_START_LIST, TableNameOfSettings, SOUND_DEFAULT);
        addColumnIfDontExist(SOUND_START_TIMER, TableNameOfSettings, SOUND_DEFAULT);
        addColumnIfDontExist(SOUND_START_TIMER_NEXT_LOOP, TableNameOfSettings, SOUND_DEFAULT);
        addColumnIfDontExist(SOUND_START_LIST_NEXT_LOOP, TableNameOfSettings, SOUND_DEFAULT);
        addColumnIfDontExist(SOUND_FINISH_LIST, TableNameOfSettings, SOUND_DEFAULT);
        addColumnIfDontExist(SOUND_AUTO_PAUSE, TableNameOfSettings, SOUND_DEFAULT);
        addColumnIfDontExist(COUNTDOWN_DURATION_SEC, TableNameOfSettings, 0);
        addColumnIfDontExist(IS_READ_OUT_LOUD_REMAINING_TIME, TableNameOfSettings, 0);
        addColumnIfDontExist(READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID, TableNameOfSettings, 0);
        addColumnIfDontExist(readOutPatternId, TableNameOfSettings, -1);
        addColumnIfDontExist(vibPatternId, TableNameOfSettings, -1);
        addColumnIfDontExist(READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID, TableNameOfTasks, -1);
    }

    /**
     * Adds an integer column with a SQL default, so existing rows read the default at once.
     * Example: (vibPatternId, "tasks", -1) runs "alter table tasks add column vibPatternId integer
     * default -1;".
     */
    private void addColumnIfDontExist(String column, String table, int defaultValue) {
        if (!ColumnExist(column, table)) {
            String sql = String.format(Locale.ENGLISH, "alter table %s add column %s integer default %d;", table, column, defaultValue);
            sqLiteDatabase.execSQL(sql);
        }
    }

    /**
     * Adds a text column without a default, then fills every existing row with one update. Rows
     * inserted later without a value get NULL. The default is placed between single quotes as
     * given, so values passed here must not contain a quote.
     */
    private void addColumnIfDontExist(String column, String table, String defaultValue) {
        if (!ColumnExist(column, table)) {
            sqLiteDatabase.execSQL("alter table " + table + " add column " + column + "  text;");
            sqLiteDatabase.execSQL("update " + table + " set " + column + "='" + defaultValue + "';");
        }
    }

    /**
     * Reads the column names of a "select *" cursor without moving it, and compares them by exact,
     * case-sensitive equality. The table must exist, or rawQuery fails.
     */
    private boolean ColumnExist(String column, String table) {
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + table + ";", null);
        String columnList[] = cursor.getColumnNames();
        cursor.close();
        boolean exist = false;
        for (String value : columnList) {
            if (value.equals(column)) {
                exist = true;
                break;
            }
        }
        return exist;
    }


    /**
     * When the position column is missing, it is added, set to 0 everywhere, and then renumbered
     * by sortByName. The numbering runs across all lists at once, because categoryId is added
     * later in addColumnsIfNotExist.
     */
    private void addListPositionColumnIfNotExist() {
        if (!ColumnExist(position, TableNameOfTaskLists)) {
            sqLiteDatabase.execSQL("alter table " + TableNameOfTaskLists
                    + " add column " + position + " integer;");
            sqLiteDatabase.execSQL("update " + TableNameOfTaskLists + " set " + position + "=" + 0 + ";");
            sortByName();
        }
    }

    /**
     * Gives each list its rank in name order as its position. Example: ids 5, 7, 9 named "b", "a",
     * "c" get positions 7→0, 5→1, 9→2.
     */
    private void sortByName() {
        ArrayList<Integer> listIdOrderByNameList = getListIdOrderByName();
        for (int listPosition = 0; listPosition < listIdOrderByNameList.size(); listPosition++) {
            String sql = "update taskLists set position=" + listPosition + " where listId=" + listIdOrderByNameList.get(listPosition) + ";";
            sqLiteDatabase.execSQL(sql);
        }
    }

    /**
     * Returns list ids sorted by name ascending, using SQLite's default text comparison.
     */
    private ArrayList<Integer> getListIdOrderByName() {
        ArrayList<Integer> result = new ArrayList<>();
        String sql = "select " + listId + " from taskLists order by " + name + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(cursor.getColumnIndex(listId)));
        }
        cursor.close();
        return result;
    }

    /**
     * Creates each missing table and seeds it. Existing tables are left untouched. One data list
     * is reused, so each block clears it first; the first block runs on an empty list.
     */
    private void createTablesIfNotExists() {
        ArrayList<Object[]> data = new ArrayList<>();
        if (!exist(TableNameOfCurrentListId)) {
            data.add(new Object[]{0});
            createTableOf(TableNameOfCurrentListId, attributeOfCurrentListId, data);
        }

        if (!exist(TableNameOfTaskLists)) {
            data.clear();

            String[] listLabels = getSampleListLabels();

            // Values follow attributeOfTaskLists: listId, name, loop, readOutPatternId, position,
            // categoryId. The three sample lists sit in category 0. The second one loops 99 times.
            data.add(new Object[]{0, listLabels[0], 1, -1, 0, 0});
            data.add(new Object[]{1, listLabels[1], 99, -1, 1, 0});
            data.add(new Object[]{2, listLabels[2], 3, -1, 2, 0});
            // The id i continues from 3. Hour lists take ids 3–11 in category 1, minute lists take
            // 12–26 in category 2, and second lists take 27–32 in category 3. Positions restart at
            // j = 0 in each category.
            int i = 3;
            for (int j = 0; j < 9; j++, i++) {
                data.add(new Object[]{i, (j + 1) + "h", 1, -1, j, 1});
            }
            int[] timeMinuteArrayList = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60};
            for (int j = 0; j < timeMinuteArrayList.length; j++, i++) {
                data.add(new Object[]{i, "" + timeMinuteArrayList[j] + "m", 1, -1, j, 2});
            }
            int[] timeSecondArrayList = {5, 10, 30, 40, 50, 60};
            for (int j = 0; j < timeSecondArrayList.length; j++, i++) {
                data.add(new Object[]{i, "" + timeSecondArrayList[j] + "s", 1, -1, j, 3});
            }
            createTableOf(TableNameOfTaskLists, attributeOfTaskLists, data);
        }

        if (!exist(TableNameOfTasks)) {
            data.clear();

            // Values follow attributeOfTasks. List 0 gets ten one-loop tasks of 1 to 10 minutes at
            // positions 0–9.
            for (int i = 0; i < 10; i++) {
                data.add(new Object[]{
                        0, "", 0, i + 1, 0, 1, i, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", -1
                });
            }
            // List 1 holds two tasks: 15 minutes at position 0, then 1 minute at position 1.
            data.add(new Object[]{
                    1, "", 0, 15, 0, 1, 0, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", -1
            });
            data.add(new Object[]{
                    1, "", 0, 1, 0, 1, 1, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", -1
            });
            // List 2 holds six named tasks at positions 0–5. Their last value sets the
            // read-out-loud remaining-time pattern id (3 or 2), while the other seeded tasks use
            // -1.
            data.add(new Object[]{
                    2, "work1", 0, 25, 0, 1, 0, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", 3
            });
            data.add(new Object[]{
                    2, "break1", 0, 5, 0, 1, 1, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", 2
            });
            data.add(new Object[]{
                    2, "work2", 0, 25, 0, 1, 2, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", 3
            });
            data.add(new Object[]{
                    2, "break2", 0, 5, 0, 1, 3, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", 2
            });
            data.add(new Object[]{
                    2, "work3", 0, 25, 0, 1, 4, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", 3
            });
            data.add(new Object[]{
                    2, "long break", 0, 30, 0, 1, 5, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", 3
            });
            // i restarts at 3 and walks the same three arrays as the taskLists block. Each
            // single-timer task therefore lands in the list of the same id: list 3 gets 1 hour,
            // and list 12 gets 1 minute. Both blocks must change together.
            int i = 3;
            for (int j = 0; j < 9; j++, i++) {
                data.add(new Object[]{
                        i, "", j + 1, 0, 0, 1, 0, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", -1
                });
            }
            int[] timeMinuteArrayList = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60};
            for (int j = 0; j < timeMinuteArrayList.length; j++, i++) {
                data.add(new Object[]{
                        i, "", 0, timeMinuteArrayList[j], 0, 1, 0, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", -1
                });
            }
            int[] timeSecondArrayList = {5, 10, 30, 40, 50, 60};
            for (int j = 0; j < timeSecondArrayList.length; j++, i++) {
                data.add(new Object[]{
                        i, "", 0, 0, timeSecondArrayList[j], 1, 0, "NO BGM", "#FFFFFF", String.valueOf(false), -1, "", -1
                });
            }
            createTableOf(TableNameOfTasks, attributeOfTasks, data);
        }

        if (!exist(TableNameOfSettings)) {
            data.clear();
            // The settings table holds a single row, seeded from getSettingsInitialValues.
            data.add(getSettingsInitialValues());
            createTableOf(TableNameOfSettings, attributeOfSettings, data);
        }

        if (!exist(TableNameOfHistory)) {
            data.clear();
            createTableOf(TableNameOfHistory, attributeOfHistory, data);
        }

        //For sample
        if (!exist(TableNameOfCustomReadOutPattern)) {
            // Seeds three patterns with ids 0–2. Their names depend on the setting language, and
            // the pattern strings are stored exactly as written.
            data.clear();
            String[] readOutPatternLabels = getSampleReadOutPatternLabels();
            data.add(new Object[]{
                    0, readOutPatternLabels[0], "#nm,#dr", "#nm,#dr", "#nm,#dr", "finish #lnm, #ct,finish #lnm, #ct"
            });
            data.add(new Object[]{
                    1, readOutPatternLabels[1], "#ct", "#ct", "#ct", "#ct,finish reporting.#ct,finish reporting"
            });
            data.add(new Object[]{
                    2, readOutPatternLabels[2], "#nm,#rt left", "#nm,#rt left", "round #lrp,#nm,#rt left", "finish"
            });
            createTableOf(TableNameOfCustomReadOutPattern, attributeOfCustomReadOutPattern, data);
        }

        if (!exist(TableNameOfRunningListState)) {
            data.clear();
            // The single running-state row starts as "idling" with zeros. selectRunningListState
            // and updateRunningListState both rely on this row existing.
            data.add(new Object[]{"idling", 0, 0, 0, 0, 0, 0});
            createTableOf(TableNameOfRunningListState, attributeOfRunningListState, data);
        }

        if (!exist(TableNameOfTemporaryState)) {
            data.clear();
            createTableOf(TableNameOfTemporaryState, attributeOfTemporaryState, data);
        }

        if (!exist(TableNameOfReserve)) {
            data.clear();
            createTableOf(TableNameOfReserve, attributeOfReserve, data);
        }

        if (!exist(TableNameOfVibPattern)) {
            data.clear();
            // Two sample vibration patterns with ids 0 and 1, stored as comma-separated strings
            // that selectVibPattern turns into long arrays.
            data.add(new Object[]{0, "sample0", "0,500,200,500,200,500,200"});
            data.add(new Object[]{1, "sample1", "0,1000,200,200,200,200,200"});
            createTableOf(TableNameOfVibPattern, attributeOfVibPattern, data);
        }

        if (!exist(TableNameOfWidget)) {
            data.clear();
            createTableOf(TableNameOfWidget, attributeOfWidget, data);
        }

        if (!exist(TableNameOfCategory)) {
            data.clear();
            // Category 0 is named with the localized label plus "0", for example "category0" in
            // English. Ids 1–3 match the categoryId values of the seeded single-timer lists.
            data.add(new Object[]{0, getCategoryLabel() + 0, 0});
            data.add(new Object[]{1, "Single Timers (hour)", 1});
            data.add(new Object[]{2, "Single Timers (minute)", 2});
            data.add(new Object[]{3, "Single Timers (second)", 3});
            createTableOf(TableNameOfCategory, attributeOfCategory, data);
        }

        if (!exist(TableNameOfCurrentCategory)) {
            data.clear();
            // The current category starts at 0, the first seeded category.
            data.add(new Object[]{0});
            createTableOf(TableNameOfCurrentCategory, attributeOfCurrentCategory, data);
        }

        if (!exist(getDbReadOutLoudPattern().getTable())) {
            data.clear();
            // Table name and columns come from DBReadOutLoudPattern, which inserts its own initial
            // rows after the table exists.
            createTableOf(getDbReadOutLoudPattern().getTable(), getDbReadOutLoudPattern().getAttributes(), data);
            getDbReadOutLoudPattern().insertInitialValue();
        }
    }

    /**
     * Positional values for attributeOfSettings: keep_screen_on 1, font size 80, text_to_speech 1,
     * six sound fields SOUND_DEFAULT, countdown 0, read-out-remaining flag 1, remaining-time
     * pattern id 0, readOutPatternId -1, vibPatternId -1.
     */
    private Object[] getSettingsInitialValues() {
        return new Object[]{
                1,//vibration==1 のときvibrate.
                1,//sound==1 のとき音を鳴らす.
                1,
                80,
                1,
                SOUND_DEFAULT,
                SOUND_DEFAULT,
                SOUND_DEFAULT,
                SOUND_DEFAULT,
                SOUND_DEFAULT,
                SOUND_DEFAULT,
                0,
                1,
                0,
                -1,
                -1
        };

    }

    /**
     * Localized prefix for category names. createCategory and the category seed append the numeric
     * id to it.
     */
    private String getCategoryLabel() {
        return mUtility.isSettingLanguageJapanese() ? "カテゴリー" : "category";
    }

    private String[] getSampleListLabels() {
        String[] result = new String[3];
        if (mUtility.isSettingLanguageJapanese()) {
            result[0] = "1から10分";
            result[1] = "15分、1分";
            result[2] = "ポモドーロ";
        } else {
            result[0] = "1 - 10 m";
            result[1] = "15m,1m";
            result[2] = "pomodoro";
        }
        return result;
    }

    private String[] getSampleReadOutPatternLabels() {
        String[] result = new String[3];
        if (mUtility.isSettingLanguageJapanese()) {
            result[0] = "シンプル";
            result[1] = "現在時刻";
            result[2] = "残り時間";
        } else {
            result[0] = "sample";
            result[1] = "time signal";
            result[2] = "remaining time";
        }
        return result;
    }

    /**
     * Creates the table from the attribute definitions, then inserts each row with as many
     * placeholders as there are attributes. An empty data list leaves the table empty. A row of
     * the wrong length makes execSQL throw.
     */
    private void createTableOf(String table, String[] attribute, ArrayList<Object[]> data) {
        String sql = mQuery.createTable(table, attribute);

        sqLiteDatabase.execSQL(sql);
        sql = "insert into " + table + " " + mQuery.makeValuesQuestion(attribute.length);
        for (Object[] value : data) {
            sqLiteDatabase.execSQL(sql, value);
        }
    }

    /**
     * Counts sqlite_master entries of type 'table' with this exact name, and compares the count as
     * the string "1".
     */
    private boolean exist(String tableName) {
        String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND" + " name='" + tableName + "';";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        boolean result = cursor.getString(0).equals("1");
        cursor.close();
        return result;
    }

    /**
     * Sets the column in every row, since there is no where clause. That suits single-row tables
     * such as settings. It runs outside a transaction.
     */
    public void updateValue(String tableName, String keyColumn, int value) {
        executeSQL("update " + tableName + " set " + keyColumn + "=" + value + ";");
    }

    /**
     * Passes the value through mQuery.escape before placing it in single quotes.
     */
    void updateValue(String tableName, String keyColumn, String value) {
        executeSQL("update " + tableName + " set " + keyColumn + "='" + mQuery.escape(value) + "';");
    }

    /**
     * Copies the settings row into SettingActivity's static fields. The loop reads every row, so
     * with several rows the last one wins. Any Exception during the read drops and recreates the
     * settings table with default values, which loses the stored settings.
     */
    public void loadSettings() {
        openDatabase();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TableNameOfSettings + ";", null);
            try {
                while (cursor.moveToNext()) {
                    SettingActivity.vibration = mUtility.convertIntoBoolean(cursor.getInt(cursor.getColumnIndex(vibration)));
                    SettingActivity.sound = mUtility.convertIntoBoolean(cursor.getInt(cursor.getColumnIndex(sound)));
                    SettingActivity.text_to_speech = mUtility.convertIntoBoolean(cursor.getInt(cursor.getColumnIndex(text_to_speech)));
                    SettingActivity.keep_screen_on = mUtility.convertIntoBoolean(cursor.getInt(cursor.getColumnIndex(keep_screen_on)));
                    SettingActivity.font_size_of_remaining_time = cursor.getInt(cursor.getColumnIndex(font_size_of_remaining_time));
                    SettingActivity.SOUND_START_LIST = cursor.getString(cursor.getColumnIndex(SOUND_START_LIST));
                    SettingActivity.SOUND_START_TIMER = cursor.getString(cursor.getColumnIndex(SOUND_START_TIMER));
                    SettingActivity.SOUND_START_TIMER_NEXT_LOOP = cursor.getString(cursor.getColumnIndex(SOUND_START_TIMER_NEXT_LOOP));
                    SettingActivity.SOUND_START_LIST_NEXT_LOOP = cursor.getString(cursor.getColumnIndex(SOUND_START_LIST_NEXT_LOOP));
                    SettingActivity.SOUND_FINISH_LIST = cursor.getString(cursor.getColumnIndex(SOUND_FINISH_LIST));
                    SettingActivity.SOUND_AUTO_PAUSE = cursor.getString(cursor.getColumnIndex(SOUND_AUTO_PAUSE));
                    SettingActivity.countdown_duration_sec = cursor.getInt(cursor.getColumnIndex(COUNTDOWN_DURATION_SEC));
                    // These four columns are only sure to exist after addColumnsIfNotExist. A
                    // missing column gets a fallback instead: false, 0, -1 and -1 in turn.
                    if (cursor.getColumnIndex(IS_READ_OUT_LOUD_REMAINING_TIME) == -1) {
                        SettingActivity.read_out_loud_remaining_time = false;
                    } else {
                        SettingActivity.read_out_loud_remaining_time = cursor.getInt(cursor.getColumnIndex(IS_READ_OUT_LOUD_REMAINING_TIME)) == 1;
                    }
                    if (cursor.getColumnIndex(READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID) == -1) {
                        SettingActivity.read_out_loud_remaining_time_pattern_id = 0;
                    } else {
                        SettingActivity.read_out_loud_remaining_time_pattern_id = cursor.getInt(cursor.getColumnIndex(READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID));
                    }
                    if (cursor.getColumnIndex(readOutPatternId) == -1) {
                        SettingActivity.read_out_loud_pattern_id = -1;
                    } else {
                        SettingActivity.read_out_loud_pattern_id = cursor.getInt(cursor.getColumnIndex(readOutPatternId));
                    }
                    if (cursor.getColumnIndex(vibPatternId) == -1) {
                        SettingActivity.vib_pattern_id = -1;
                    } else {
                        SettingActivity.vib_pattern_id = cursor.getInt(cursor.getColumnIndex(vibPatternId));
                    }
                }
            } finally {
                // Always closes the cursor, even on failure, and ignores errors from close itself.
                // The outer catch can then recreate the table.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Exception e) {
            reCreateSettingsTable();
        }
    }

    /**
     * Dropping and recreating happen in one transaction, so a failure rolls the drop back. After
     * the drop, exist is false, so the table is rebuilt from getSettingsInitialValues.
     * addColumnsIfNotExist then adds any column still missing in any table.
     */
    private void reCreateSettingsTable() {
        executeSQLWithTransaction(db -> {
            db.execSQL("drop table " + TableNameOfSettings + ";");
            ArrayList<Object[]> data = new ArrayList<>();
            if (!exist(TableNameOfSettings)) {
                data.clear();
                data.add(getSettingsInitialValues());
                createTableOf(TableNameOfSettings, attributeOfSettings, data);
                addColumnsIfNotExist();
            }
        });
    }

    /**
     * This method and the next both delegate to the same DBReadOutLoudPattern.selectLabel.
     */
    public String selectReadOutLoudPatternLabel(int readOutPatternId) {
        return getDbReadOutLoudPattern().selectLabel(readOutPatternId);
    }

    public String selectReadOutLoudRemainingTimePatternLabel(int readOutPatternId) {
        return getDbReadOutLoudPattern().selectLabel(readOutPatternId);
    }


    /**
     * Returns -1 when no list has this id, because select keeps its -1 default. updateList relies
     * on that.
     */
    public int selectCategoryId(int listId) {
        return select(TableNameOfTaskLists, categoryId, MyDatabase.listId + "=" + listId);
    }

    private int selectPosition(int listId) {
        return select(TableNameOfTaskLists, position, MyDatabase.listId + "=" + listId);
    }

    /**
     * Moves a list within the current category. Rows between the two positions shift by one, then
     * the list takes newPosition. Example: old 4, new 1 turns 1, 2, 3 into 2, 3, 4. Old 1, new 4
     * turns 2, 3, 4 into 1, 2, 3. Equal positions return true with no write, and any failure rolls
     * back and returns false.
     */
    boolean updateListPositionWithTransaction(int listId, int oldPosition, int newPosition) {
        boolean success = true;
        if (oldPosition == newPosition) {
            return true;
        }
        String addAnd = " and categoryId=" + getCurrentCategoryId();
        openDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            String sql = oldPosition > newPosition ?
                    "update taskLists set position=position+1 where position>=" + newPosition + " and position<" + oldPosition + addAnd + ";" :
                    "update taskLists set position=position-1 where position<=" + newPosition + " and position>" + oldPosition + addAnd + ";";
            sqLiteDatabase.execSQL(sql);
            sql = "update taskLists set position=" + newPosition + " where listId=" + listId + ";";
            sqLiteDatabase.execSQL(sql);
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            success = false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return success;
    }

    /**
     * Returns 0 for an empty category, otherwise the largest position plus one. Example: positions
     * 0–4 give 5. New or moved lists go to the end.
     */
    private int getNextListPosition(int categoryId) {

        int result = 0;

        int count = getCount("taskLists", " where categoryId=" + categoryId);
        if (count == 0) {
            result = 0;
        } else {
            int maxPos = getMaxTaskListPosition(categoryId);
            if (maxPos >= 0) {
                result = maxPos + 1;
            }
        }
        return result;
    }

    private int getMaxTaskListPosition(int categoryId) {
        return getMaxVal(position, TableNameOfTaskLists, "categoryId=" + categoryId);
    }

    /**
     * Both steps share one transaction, so the current list and the cleared task overrides change
     * together or not at all.
     */
    boolean updateCurrentListIdAndClearTemporaryState(int listId) {
        return executeSQLWithTransaction(db -> {
            updateCurrentListIdWithoutOpenCloseDB(listId);
            clearTemporaryStateWithoutOpenCloseDB();
        });
    }

    private void updateCurrentListIdWithoutOpenCloseDB(int listId) {
        String sql = "update " + TableNameOfCurrentListId + " set " + MyDatabase.listId + "=" + listId + ";";
        sqLiteDatabase.execSQL(sql);
    }

    boolean updateCurrentListId(int listId) {
        return executeSQLWithTransaction(db -> updateCurrentListIdWithoutOpenCloseDB(listId));
    }

    /**
     * The current list id is read before the transaction. The update then targets the task at this
     * position in that list. Loop count and duration are stored as separate hour, minute and
     * second columns.
     */
    public boolean updateCurrentListTask(int position, int hour, int minute, int second, long loopCount) {
        int currentListId_ = getCurrentListId();
        return executeSQLWithTransaction(db -> db.execSQL(
                "update " + TableNameOfTasks + " set " + MyDatabase.hour + "=" + hour + ", " +
                        MyDatabase.minute + "=" + minute + ", " +
                        MyDatabase.second + "=" + second + ", " +
                        MyDatabase.loop + "=" + loopCount + " where " + MyDatabase.position + "=" + position + " and " + MyDatabase.listId + "=" + currentListId_ + ";"));
    }

    /**
     * The double-quoted value is read by SQLite as the text true or false, because no column has
     * that name. This matches the Boolean.toString text stored elsewhere.
     */
    public boolean updateCurrentListTask(int position, boolean isPaused) {
        int currentListId_ = getCurrentListId();
        return executeSQLWithTransaction(db -> {
            db.execSQL(
                    "update " + TableNameOfTasks + " set " + MyDatabase.pause + "= \"" + isPaused + "\" where " + MyDatabase.position + "=" + position + " and " + MyDatabase.listId + "=" + currentListId_ + ";");
        });
    }


    public boolean existReadOutLoudRemainingTimePatternId(int readOutLoudRemainingTimePatternId) {
        openDatabase();
        return getDbReadOutLoudPattern().exist(readOutLoudRemainingTimePatternId);
    }

    /**
     * true when at least one taskLists row has this id.
     */
    boolean existList(int listId) {
        String sql = "select position from " + TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId + ";";
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        boolean result = false;
        if (cursor.getCount() > 0) {
            result = true;
        }

        cursor.close();
        return result;
    }

    /**
     * Rewrites a list in place. Category and position are read before the transaction: an existing
     * list keeps its own, and a new id gets the current category and the next free position.
     * Inside the transaction, the list becomes current, its old list row and tasks are deleted,
     * and both are inserted again. Widgets linked to the list are refreshed only when the
     * transaction succeeds.
     */
    void updateList(Context context, int listId, String listName, int list_loop, int readOutPatternId, List<TaskValues> taskValues) {

        int selectedCategoryId = selectCategoryId(listId);
        int categoryId = selectedCategoryId == -1 ? getCurrentCategoryId() : selectedCategoryId;
        int selectedPosition = selectPosition(listId);
        int position = selectedPosition == -1 ? getNextListPosition(categoryId) : selectedPosition;
        if (executeSQLWithTransaction(db -> {
            updateCurrentListIdWithoutOpenCloseDB(listId);
            db.execSQL("delete from " + TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId + ";");
            db.execSQL("delete from " + TableNameOfTasks + " where " + MyDatabase.listId + "=" + listId + ";");
            insertListWithoutOpenCloseDB(listId, listName, list_loop, readOutPatternId, position, categoryId);
            insertTasksWithoutOpenCloseDB(taskValues, listId);

            if (position != -1) {
                ContentValues cv = new ContentValues();
                cv.put(MyDatabase.position, position);
                db.update(TableNameOfTaskLists, cv, MyDatabase.listId + "=" + listId, null);
            }
        }
        )) {
            updateWidgetAppearance(context, listId);
        }
    }

    /**
     * Copies the name, loop count, read-out pattern and tasks to a new id one above the current
     * maximum. The copy goes to the end of the source list's category. All reads happen before the
     * transaction.
     */
    boolean copyList(int listId) {
        Pair<String, Integer> nameAndLoop = getNameAndLoop(listId);
        int readOutPatternId = getReadOutPatternId(listId);
        ArrayList<TaskValues> taskValues = getTaskValues(listId);

        int newListId = getMaxListId() + 1;
        int categoryId = selectCategoryId(listId);
        int position = getNextListPosition(categoryId);

        return executeSQLWithTransaction(db -> {
            insertListWithoutOpenCloseDB(newListId, nameAndLoop.first, nameAndLoop.second, readOutPatternId, position, categoryId);
            insertTasksWithoutOpenCloseDB(taskValues, newListId);
        });
    }


    /**
     * Same as the one-argument copy, but the copy goes to the end of the given category.
     * copyCategory uses it once per list.
     */
    boolean copyList(int listId, int categoryId) {
        Pair<String, Integer> nameAndLoop = getNameAndLoop(listId);
        int readOutPatternId = getReadOutPatternId(listId);
        ArrayList<TaskValues> taskValues = getTaskValues(listId);

        int newListId = getMaxListId() + 1;
        int position = getNextListPosition(categoryId);

        return executeSQLWithTransaction(db -> {
            insertListWithoutOpenCloseDB(newListId, nameAndLoop.first, nameAndLoop.second, readOutPatternId, position, categoryId);
            insertTasksWithoutOpenCloseDB(taskValues, newListId);
        });
    }


    /**
     * Position and category are read first. One transaction closes the gap, then deletes the list,
     * its tasks and its reservations. Example: positions 0–4 with 2 deleted turn 3, 4 into 2, 3.
     * With a service given, the next reservation is rescheduled even on failure, and linked
     * widgets are refreshed only on success.
     */
    boolean deleteList(int listId, TimerService timerService) {
        int position = selectPosition(listId);
        String addAnd = " and categoryId=" + selectCategoryId(listId);
        openDatabase();
        sqLiteDatabase.beginTransaction();
        boolean success = true;
        try {
            String sql = "update taskLists set position=position-1 where position>" + position + addAnd + ";";
            sqLiteDatabase.execSQL(sql);
            sql = "delete from " + TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId + ";";
            sqLiteDatabase.execSQL(sql);
            sql = "delete from " + TableNameOfTasks + " where " + MyDatabase.listId + "=" + listId + ";";
            sqLiteDatabase.execSQL(sql);
            sql = "delete from " + TableNameOfReserve + " where " + MyDatabase.listId + "=" + listId + ";";
            sqLiteDatabase.execSQL(sql);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
        } finally {
            sqLiteDatabase.endTransaction();
        }

        if (timerService != null) {
            timerService.setNextReservationOrCancelIfNoReservations();
            if (success) {
                updateWidgetAppearance(timerService, listId);
            }
        }

        return success;
    }

    /**
     * Returns false for an unknown list or an unchanged category. Otherwise it closes the gap left
     * in the old category and puts the list at the end of the target category. That position is
     * computed before the move, while the list is not yet counted there.
     */
    public boolean changeCategory(int listId, int toCategoryId) {
        boolean success = false;
        if (!existList(listId)) {
            return success;
        }
        int position = selectPosition(listId);
        int fromCategoryId = selectCategoryId(listId);
        if (fromCategoryId == toCategoryId) {
            return success;
        }
        String addAnd = " and categoryId=" + fromCategoryId;
        int listPosition = getNextListPosition(toCategoryId);


        openDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            String sql = "update taskLists set position=position-1 where position>" + position + addAnd + ";";
            sqLiteDatabase.execSQL(sql);
            sql = "update taskLists set categoryId=" + toCategoryId + ", position=" + listPosition + " where listId=" + listId + ";";
            sqLiteDatabase.execSQL(sql);
            sqLiteDatabase.setTransactionSuccessful();
            success = true;

        } catch (Exception e) {

        } finally {
            sqLiteDatabase.endTransaction();
        }

        return success;
    }

    /**
     * Creates a list named "list" with one default task. It goes to the end of the category with
     * the smallest id and becomes the current list, all in one transaction.
     */
    public void makeSampleList() {
        int listId = getMaxListId() + 1;
        int categoryId_ = getMinVal(categoryId, TableNameOfCategory);
        int position = getNextListPosition(categoryId_);

        executeSQLWithTransaction(db -> {
            insertListWithoutOpenCloseDB(listId, "list", 1, -1, position, categoryId_);
            ArrayList<TaskValues> taskValues = new ArrayList<>();
            taskValues.add(new TaskValues());
            insertTasksWithoutOpenCloseDB(taskValues, listId);
            updateCurrentListIdWithoutOpenCloseDB(listId);
        });
    }

    /**
     * Gives each list that has no tasks one default task. Each insert runs on its own, outside a
     * transaction.
     */
    public void insertSampleTimerToEmptyList() {
        ArrayList<Integer> listIdList = getAllListIds();
        ArrayList<TaskValues> taskValues = new ArrayList<>();
        taskValues.add(new TaskValues());
        for (Integer listId : listIdList) {
            if (getTaskCount(listId) == 0) {
                insertTasks(taskValues, listId);
            }
        }
    }

    /**
     * The three generic helpers below run outside a transaction and pass null where-arguments, so
     * any values must already be part of the where string.
     */
    public void insert(String table, ContentValues values) {
        openDatabase();
        sqLiteDatabase.insert(table, null, values);
    }

    public void update(String table, String where, ContentValues values) {
        openDatabase();
        sqLiteDatabase.update(table, values, where, null);
    }

    public void delete(String table, String where) {
        openDatabase();
        sqLiteDatabase.delete(table, where, null);
    }

    /**
     * Returns the shared connection itself. Closing it through this reference closes it for the
     * whole class until openDatabase reopens it.
     */
    public SQLiteDatabase getReadableDatabase() {
        openDatabase();
        return sqLiteDatabase;
    }

    /**
     * Binds values in attributeOfTaskLists order. It expects an open connection, normally inside
     * executeSQLWithTransaction.
     */
    private void insertListWithoutOpenCloseDB(int listId, String listName, int list_loop, int readOutPatternId, int position, int categoryId) {
        String sql;
        sql = "insert into " + MyDatabase.TableNameOfTaskLists + " " + mQuery.makeValuesQuestion(attributeOfTaskLists.length);
        Object[] data = {listId, listName, list_loop, readOutPatternId, position, categoryId};
        sqLiteDatabase.execSQL(sql, data);
    }

    private void insertTasks(ArrayList<TaskValues> taskValuesArrayList, int listId) {
        openDatabase();
        insertTasksWithoutOpenCloseDB(taskValuesArrayList, listId);
    }

    /**
     * Positions are assigned 0, 1, 2… in the order of the given list. The duration is split into
     * hour, minute and second with the Time helpers, and pause is stored through Boolean.toString.
     */
    private void insertTasksWithoutOpenCloseDB(List<TaskValues> taskValuesArrayList, int listId) {
        int position = 0;
        for (TaskValues values : taskValuesArrayList) {
            Object[] data = {
                    listId, values.getName(), Time.getHour(values.getTime()), Time.getMinute(values.getTime()),
                    Time.getSecond(values.getTime()), values.getNum_of_loop(), position++, values.getBgm_relative_path(),
                    values.getBgcolor(), Boolean.toString(values.isPause()), values.getVibPatternId(), values.getRingtoneUriString(),
                    values.getReadOutLoudRemainingTimePatternId()
            };
            sqLiteDatabase.execSQL("insert into " + MyDatabase.TableNameOfTasks + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)", data);
        }
    }

    /**
     * true when taskLists has a row for the stored current list id.
     */
    private boolean existCurrentList() {
        return (getCount(TableNameOfTaskLists, " where " + MyDatabase.listId + "=" + getCurrentListId())) > 0;
    }

    /**
     * When lists exist but the stored current id matches none of them, the current list becomes
     * the highest list id. With no lists at all, nothing changes.
     */
    public void setCurrentListIdToMaxIdIfNotExist() {
        if (getListCount() > 0) {
            if (!existCurrentList()) {
                int maxListId = getMaxListId();
                executeSQLWithTransaction(db -> db.execSQL("update " + TableNameOfCurrentListId + " set " + MyDatabase.listId + "=" + maxListId + ";"));
            }
        }
    }

    /**
     * All lists, ordered by position across categories. The pairs' toString returns the name, so
     * code that renders a pair as text shows the label.
     */
    public ArrayList<Pair<Integer, String>> getListIdAndLabelPairs() {
        return getIdAndNamePairs(MyDatabase.listId, MyDatabase.TableNameOfTaskLists, MyDatabase.position);
    }

    /**
     * Only the lists of one category, in position order. Each pair's toString returns the list
     * name.
     */
    public ArrayList<Pair<Integer, String>> getListIdAndLabelPairs(int categoryId) {
        ArrayList<Pair<Integer, String>> result = new ArrayList<>();
        String sql;
        openDatabase();
        sql = "select " + MyDatabase.listId + "," + MyDatabase.name + " from " + MyDatabase.TableNameOfTaskLists + " where " + MyDatabase.categoryId + "=" + categoryId + " order by " + MyDatabase.position + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int listId = cursor.getInt(cursor.getColumnIndex(MyDatabase.listId));
            String label = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            result.add(new Pair<Integer, String>(listId, label) {
                @Override
                public String toString() {
                    return label;
                }
            });
        }
        cursor.close();
        return result;
    }

    private ArrayList<Integer> getAllListIds() {
        ArrayList<Integer> result = new ArrayList<>();
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select " + MyDatabase.listId + " from " + MyDatabase.TableNameOfTaskLists + ";", null);

        while (cursor.moveToNext()) {
            result.add(cursor.getInt(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when the list does not exist. getValues uses that null to mark a widget's list
     * as missing.
     */
    public Pair<String, Integer> getNameAndLoop(int listId) {
        Pair<String, Integer> result = null;
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String listNameString = cursor.getString(cursor.getColumnIndex(name));
            int listLoopInt = cursor.getInt(cursor.getColumnIndex(MyDatabase.loop));
            result = new Pair<>(listNameString, listLoopInt);
        }
        cursor.close();
        return result;
    }

    /**
     * Sums duration times loop count over all tasks, in milliseconds as built by getTaskValues.
     * Example: 25 min × 1 plus 5 min × 2 gives 35 min, 2,100,000 ms. Temporary overrides are not
     * included.
     */
    public long getRoundTime(int listId) {
        long result = 0;
        for (TaskValues value : getTaskValues(listId)) {
            result += value.getTime() * value.getNum_of_loop();
        }
        return result;
    }

    int getMaxListId() {
        return getMaxVal(MyDatabase.listId, MyDatabase.TableNameOfTaskLists);
    }

    /**
     * Used right after inserting a reservation to learn its rowid, which update and delete later
     * match on.
     */
    private int getMaxRowId(String table) {
        return getMaxVal("rowid", table);
    }

    public int getListCount() {
        return getCount(TableNameOfTaskLists, "");
    }

    private int getTaskCount(int listId) {
        return getCount(TableNameOfTasks, " where " + MyDatabase.listId + "=" + listId);
    }

    /**
     * Reads the first row without checking it. This relies on the row seeded when the table was
     * created.
     */
    public int getCurrentListId() {
        int result;
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TableNameOfCurrentListId + ";", null);
        cursor.moveToFirst();
        result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Clears the given list and fills it with the list's tasks in position order. For each row,
     * the cursor position (0-based order) is looked up in the temporary state. When an override
     * exists, time, loop and pause come from it instead of the stored values. Example: after
     * makeCompressedList stores 750000 for index 0, task 0 loads with 750000 ms. Each row costs
     * one extra query.
     */
    public void loadTasks(ArrayList<Task> taskList, int listId) {
        taskList.clear();
        openDatabase();
        String sql = "select * from " + TableNameOfTasks + " where " + MyDatabase.listId + "=" + listId + " order by " + MyDatabase.position + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            ContentValues tmp = selectTemporaryState(cursor.getPosition());
            long time = tmp == null ? Time.convertToMillis(cursor.getInt(cursor.getColumnIndex(MyDatabase.hour)), cursor.getInt(cursor.getColumnIndex(MyDatabase.minute)), cursor.getInt(cursor.getColumnIndex(MyDatabase.second))) : tmp.getAsLong(MyDatabase.time);
            int loop = tmp == null ? cursor.getInt(cursor.getColumnIndex(MyDatabase.loop)) : tmp.getAsInteger(MyDatabase.loop);
            boolean pause = tmp == null ? Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(MyDatabase.pause))) : Boolean.parseBoolean(tmp.getAsString(MyDatabase.pause));
            int vibPatternId = cursor.getColumnIndex(MyDatabase.vibPatternId) == -1 ? -1 : cursor.getInt(cursor.getColumnIndex(MyDatabase.vibPatternId));
            // A missing column or a NULL value both give -1.
            int readOutLoudPatternId = cursor.getColumnIndex(MyDatabase.READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID) == -1 || cursor.isNull(cursor.getColumnIndex(MyDatabase.READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID)) ? -1 : cursor.getInt(cursor.getColumnIndex(MyDatabase.READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID));
            Task task = new Task(cursor.getString(cursor.getColumnIndex(MyDatabase.name)), loop, time, cursor.getString(cursor.getColumnIndex(MyDatabase.bgm)),
                    cursor.getString(cursor.getColumnIndex(MyDatabase.bgcolor)), pause, vibPatternId, getRingtoneUriString(cursor), readOutLoudPatternId);
            taskList.add(task);
        }

        cursor.close();
    }

    /**
     * Fills the editing views and the read-out pattern id from the list row. An unknown id leaves
     * them unchanged.
     */
    public void loadList(EditingActivity activity, int listId) {
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            activity.getList_name_View().setText(cursor.getString(cursor.getColumnIndex(name)));
            activity.getNum_of_loops_View().setText(cursor.getInt(cursor.getColumnIndex(MyDatabase.loop)) + "");
            activity.setReadOutPatternId(cursor.getInt(cursor.getColumnIndex(MyDatabase.readOutPatternId)));
        }
        cursor.close();
    }

    /**
     * Unlike loadTasks, it ignores temporary overrides and reads the optional columns directly.
     * The columns must therefore exist, as addColumnsIfNotExist ensures.
     */
    public ArrayList<TaskValues> getTaskValues(int listId) {
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfTasks + " where " + MyDatabase.listId + "=" + listId + " order by " + MyDatabase.position + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        ArrayList<TaskValues> taskValuesArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            long time = Time.convertToMillis(cursor.getInt(cursor.getColumnIndex(MyDatabase.hour)), cursor.getInt(cursor.getColumnIndex(MyDatabase.minute)), cursor.getInt(cursor.getColumnIndex(MyDatabase.second)));
            TaskValues taskValues = new TaskValues(
                    cursor.getString(cursor.getColumnIndex(MyDatabase.name)),
                    cursor.getInt(cursor.getColumnIndex(MyDatabase.loop)),
                    time,
                    cursor.getString(cursor.getColumnIndex(MyDatabase.bgm)),
                    cursor.getString(cursor.getColumnIndex(MyDatabase.bgcolor)),
                    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(MyDatabase.pause))),
                    cursor.getInt(cursor.getColumnIndex(MyDatabase.vibPatternId)),
                    getRingtoneUriString(cursor),
                    cursor.getInt(cursor.getColumnIndex(MyDatabase.READ_OUT_LOUD_REMAINING_TIME_PATTERN_ID))
            );
            taskValuesArrayList.add(taskValues);
        }
        cursor.close();
        return taskValuesArrayList;
    }

    /**
     * Shows one list name per line under the given title. An empty id set shows no dialog.
     */
    public void showListNamesInDialog(Context context, String message, Set<Integer> listIds) {
        if (listIds.size() > 0) {
            StringBuilder namesBuilder = new StringBuilder();
            for (Integer id : listIds) {
                namesBuilder.append(selectString(TableNameOfTaskLists, name, listId + "=" + id));
                namesBuilder.append("\n");
            }
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(message)
                    .setMessage(namesBuilder).create();
            alertDialog.show();
        }
    }

    /**
     * Only the keys in values are written, to the single running-state row.
     */
    public boolean updateRunningListState(ContentValues values) {
        return executeSQLWithTransaction(db -> {
            db.update(TableNameOfRunningListState, values, null, null);
        });
    }

    /**
     * Reads the seeded single row into ContentValues keyed by the public column constants. The
     * time fields are read as long.
     */
    public ContentValues selectRunningListState() {
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TableNameOfRunningListState + ";", null);
        cursor.moveToFirst();
        ContentValues values = new ContentValues();
        values.put(state, cursor.getString(cursor.getColumnIndex(state)));
        values.put(MyDatabase.index, cursor.getInt(cursor.getColumnIndex(MyDatabase.index)));
        values.put(listRepeated, cursor.getInt(cursor.getColumnIndex(listRepeated)));
        values.put(timerRepeated, cursor.getInt(cursor.getColumnIndex(timerRepeated)));
        values.put(startTime, cursor.getLong(cursor.getColumnIndex(startTime)));
        values.put(finishTime, cursor.getLong(cursor.getColumnIndex(finishTime)));
        values.put(pausedTime, cursor.getLong(cursor.getColumnIndex(pausedTime)));
        cursor.close();

        return values;
    }

    public boolean updateRunningListFinishingTime(long finishingTime) {
        ContentValues cv = new ContentValues();
        cv.put(finishTime, finishingTime);
        return updateRunningListState(cv);
    }

    public boolean clearTemporaryState() {
        return executeSQLWithTransaction(db -> clearTemporaryStateWithoutOpenCloseDB());
    }

    private void clearTemporaryStateWithoutOpenCloseDB() {
        sqLiteDatabase.execSQL("delete from " + TableNameOfTemporaryState + ";");
    }

    public boolean insertTemporaryState(int index_, long time_, int loop_, boolean isPaused) {

        return executeSQLWithTransaction(db -> insertTemporaryStateWithoutOpenCloseDB(index_, time_, loop_, isPaused));
    }

    /**
     * Deleting before inserting keeps at most one override per index.
     */
    private void insertTemporaryStateWithoutOpenCloseDB(int index_, long time_, int loop_, boolean isPaused) {
        String sql = "delete from " + TableNameOfTemporaryState + " where " + index + "=" + index_ + ";";
        sqLiteDatabase.execSQL(sql);
        sql = "insert into " + TableNameOfTemporaryState + " " + mQuery.makeValuesQuestion(attributeOfTemporaryState.length);
        Object[] values = {index_, time_, loop_, Boolean.toString(isPaused)};
        sqLiteDatabase.execSQL(sql, values);
    }

    /**
     * Replaces all overrides with scaled durations, with a minimum of 1000 ms. Example: 1,500,000
     * ms at rate 0.5 gives 750,000, and 1,500 ms at 0.5 gives 750, raised to 1000. Loop and pause
     * are copied. Indexes follow position order, matching the lookups in loadTasks.
     */
    public boolean makeCompressedList(int listId, double compressRate) {
        ArrayList<TaskValues> taskValues = getTaskValues(listId);
        return executeSQLWithTransaction(db -> {
            clearTemporaryStateWithoutOpenCloseDB();
            int index_ = 0;
            for (TaskValues value : taskValues) {
                long newTime = (long) (((double) value.getTime()) * compressRate);
                insertTemporaryStateWithoutOpenCloseDB(index_++, newTime < 1000 ? 1000 : newTime, value.getNum_of_loop(), value.isPause());
            }
        });
    }

    /**
     * Returns null when no override exists for this index. The time is put in as a string, and
     * loadTasks reads it back with getAsLong.
     */
    private ContentValues selectTemporaryState(int index_) {
        ContentValues result = null;
        openDatabase();
        String sql = "select * from " + TableNameOfTemporaryState + " where " + index + "=" + index_ + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            result = new ContentValues();
            while (cursor.moveToNext()) {
                result.put(time, cursor.getString(cursor.getColumnIndex(time)));
                result.put(loop, cursor.getInt(cursor.getColumnIndex(loop)));
                result.put(MyDatabase.pause, cursor.getString(cursor.getColumnIndex(pause)));
            }
        }
        cursor.close();

        return result;
    }

    /**
     * After a successful insert, the reservation's rowid is taken as the table's largest rowid and
     * stored in the item. update, updateEnabled and delete all match on that rowid.
     */
    boolean insert(ReserveItem item) {
        boolean executed = executeSQLWithTransaction((
                (db) -> {
                    db.execSQL("insert into " + TableNameOfReserve + " " + mQuery.makeValuesQuestion(attributeOfReserve.length)
                            , new Object[]{
                            mUtility.convertIntoInt(item.isEnable()),
                            item.getStartTime(),
                            item.getListId(),
                            mUtility.convertIntoInt(item.getRepeatDow(0)),
                            mUtility.convertIntoInt(item.getRepeatDow(1)),
                            mUtility.convertIntoInt(item.getRepeatDow(2)),
                            mUtility.convertIntoInt(item.getRepeatDow(3)),
                            mUtility.convertIntoInt(item.getRepeatDow(4)),
                            mUtility.convertIntoInt(item.getRepeatDow(5)),
                            mUtility.convertIntoInt(item.getRepeatDow(6))
                    }
                    );
                })
        );
        if (executed) {
            item.setRowId(getMaxRowId(TableNameOfReserve));
        }
        return executed;
    }

    /**
     * Rewrites every stored field of the reservation matched by its rowid.
     */
    void update(ReserveItem item) {
        executeSQLWithTransaction(db -> {
            String whereClause = "rowid=" + item.getRowId();
            ContentValues cv = new ContentValues();
            cv.put(enable, mUtility.convertIntoInt(item.isEnable()));
            cv.put(startTime, item.getStartTime());
            cv.put(listId, item.getListId());
            for (int i = 0; i < 7; i++) {
                cv.put(dow[i], mUtility.convertIntoInt(item.getRepeatDow(i)));
            }
            db.update(TableNameOfReserve, cv, whereClause, null);
        });
    }


    void updateEnabled(ReserveItem item) {
        executeSQLWithTransaction(db -> {
            String whereClause = "rowid=" + item.getRowId();
            ContentValues values = new ContentValues();
            values.put(MyDatabase.enable, mUtility.convertIntoInt(item.isEnable()));
            db.update(TableNameOfReserve, values, whereClause, null);
        });
    }

    /**
     * Clears the task overrides, makes the list current, and removes enabled one-time reservations
     * set for the current minute, all in one transaction.
     */
    public boolean startReservedList(int listId) {
        return executeSQLWithTransaction(db -> {
            clearTemporaryStateWithoutOpenCloseDB();
            updateCurrentListIdWithoutOpenCloseDB(listId);
            deleteOneTimeReservationOfCurrentWithoutOpenCloseDB();
        });
    }

    private void deleteOneTimeReservationOfCurrentWithoutOpenCloseDB() {
        // Matches start_time to the current minute of the day. Example: at 07:30 this compares
        // with 450.
        String sql = "delete from " + TableNameOfReserve + " where " + enable + "=" + 1 + " and " + getOneTimeCondition() + " and " + startTime + "= " + Time.getElapsedMinutesSinceTheBeginningOfToday() + ";";
        sqLiteDatabase.execSQL(sql);
    }

    public boolean delete(ReserveItem item) {
        return executeSQLWithTransaction(db -> db.execSQL("delete from " + TableNameOfReserve + " where rowid=" + item.getRowId() + ";"));
    }

    /**
     * Returns every reservation, enabled or not, ordered by start minute, with its rowid.
     */
    List<ReserveItem> selectReservedItems() {
        List<ReserveItem> reservedItems = new LinkedList<>();
        openDatabase();
        String sql = "select rowid,* from " + TableNameOfReserve + " order by " + startTime + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ReserveItem item = new ReserveItem();
            item.setRowId(cursor.getInt(cursor.getColumnIndex("rowid")));
            item.setEnable(mUtility.convertIntoBoolean(cursor.getInt(cursor.getColumnIndex(MyDatabase.enable))));
            item.setListId(cursor.getInt(cursor.getColumnIndex(MyDatabase.listId)));
            item.setStartTime(cursor.getInt(cursor.getColumnIndex(MyDatabase.startTime)));
            for (int i = 0; i < dow.length; i++) {
                item.setRepeat(i, mUtility.convertIntoBoolean(cursor.getInt(cursor.getColumnIndex(dow[i]))));
            }
            reservedItems.add(item);
        }
        cursor.close();

        return reservedItems;
    }


    /**
     * Returns the list id of an enabled reservation set for this exact minute today, either
     * repeating today or one-time. Returns -1 when there is none.
     */
    public int selectCurrentReservedId() {
        Pair<Integer, Integer> equals = selectReservedIdStartTime(" = ");
        return equals == null ? -1 : equals.first;
    }

    /**
     * First looks later today, strictly after now. Failing that, it checks each of the next seven
     * days from minute 0, using that day's repeat flag. On day 1 it also considers one-time
     * reservations, so a one-time slot already passed today is treated as tomorrow. The returned
     * minute adds 1440 per day ahead: a repeat at 480 found two days ahead gives 3360. Day 7
     * catches weekly repeats earlier today. The result is null when nothing is enabled.
     */
    public Pair<Integer, Integer> selectNextReservedIdStartTime() {
        Pair<Integer, Integer> greater = selectReservedIdStartTime(" > ");
        if (greater != null) {
            return greater;
        }
        Pair<Integer, Integer> result = null;
        for (int i = 1; i <= 7; i++) {
            result = selectListIdStartTime(getDOWEqualsTrueCondition(i), " >= ", false);
            if (i == 1) {
                result = selectEarlier(result, selectListIdStartTime(getOneTimeCondition(), " >= ", false));
            }
            if (result != null) {
                return new Pair<>(result.first, result.second + 1440 * i);
            }
        }
        return result;
    }

    /**
     * Combines today's repeating and one-time reservations compared against the current minute,
     * and keeps the earlier of the two.
     */
    private Pair<Integer, Integer> selectReservedIdStartTime(String operator) {
        String equalTrue = getDOWEqualsTrueCondition(0);
        Pair<Integer, Integer> repeated = selectListIdStartTime(equalTrue, operator, true);
        Pair<Integer, Integer> oneTime = selectListIdStartTime(getOneTimeCondition(), operator, true);
        return selectEarlier(repeated, oneTime);
    }

    /**
     * Returns the pair with the smaller start minute. On a tie it keeps pair1, and null stands for
     * no candidate.
     */
    private Pair<Integer, Integer> selectEarlier(Pair<Integer, Integer> pair1, Pair<Integer, Integer> pair2) {
        if (pair1 == null && pair2 == null) {
            return null;
        } else if (pair1 == null) {
            return pair2;
        } else if (pair2 == null) {
            return pair1;
        } else {
            return pair1.second <= pair2.second ? pair1 : pair2;
        }
    }

    /**
     * Returns (listId, startTime) of the earliest enabled reservation that matches, or null if
     * none does.
     */
    private Pair<Integer, Integer> selectListIdStartTime(String condition, String operator, boolean isToday) {
        Pair<Integer, Integer> result = null;
        openDatabase();
        String sql = "select * from " + TableNameOfReserve + " where "
                + enable + "=1 and "
                + condition + " and "
                + getStartTimeCondition(operator, isToday)
                + " order by " + startTime + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = new Pair<>(cursor.getInt(cursor.getColumnIndex(MyDatabase.listId)), cursor.getInt(cursor.getColumnIndex(MyDatabase.startTime)));
        }
        cursor.close();

        return result;
    }

    /**
     * Example: operator " > " at 10:00 with isToday gives "start_time > 600". With isToday false
     * it compares against 0, and with " >= " that matches every row.
     */
    private String getStartTimeCondition(String operator, boolean isToday) {
        int elapsed = Time.getElapsedMinutesSinceTheBeginningOfToday();
        return MyDatabase.startTime + operator + (isToday ? elapsed : 0);
    }

    /**
     * Adds whole days in milliseconds. Seven days is 604,800,000, which still fits in an int. The
     * weekday of that date then picks the column, so day 1 gives "sun".
     */
    private String getDOWEqualsTrueCondition(int dayFromToday) {
        long date = System.currentTimeMillis() + (24 * 3600 * 1000) * dayFromToday;
        return dow[Time.getDow(date) - 1] + "=" + mUtility.convertIntoInt(true);
    }

    /**
     * Requires all seven weekday flags to equal the false value, joined with " and ". These are
     * the one-time reservations.
     */
    private String getOneTimeCondition() {
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < dow.length; i++) {
            tmp.append(dow[i]);
            tmp.append("=");
            tmp.append(mUtility.convertIntoInt(false));
            if (i < dow.length - 1) {
                tmp.append(" and ");
            }
        }
        return tmp.toString();
    }

    /**
     * Stamps the row with the current epoch milliseconds inside its own transaction.
     */
    private void insertHistory(long remainingTime, String listNameAndProgress, String taskNameAndProgress, String event) {
        executeSQLWithTransaction(db -> {
            long now = System.currentTimeMillis();
            String sql = "insert into " + TableNameOfHistory + " " + mQuery.makeValuesQuestion(attributeOfHistory.length);
            db.execSQL(sql, new Object[]{now, remainingTime, listNameAndProgress, taskNameAndProgress, event});
        });

    }

    /**
     * Builds two-line labels. Example: list "pomodoro" at index 2 of 6 gives "pomodoro", then
     * "<progress> - 3/6" on the next line, where the number is the 1-based index.
     */
    public void insertHistory(long remainingTime, TaskList taskList, String event) {
        Task task = taskList.getCurrentTask();
        String listNameAndProgress = taskList.getName() + "\n" + taskList.getProgress() + " - " + (taskList.getIndex() + 1) + "/" + taskList.getSize();
        String taskNameAndProgress = task.getName() + "\n" + task.getProgress();
        insertHistory(remainingTime, listNameAndProgress, taskNameAndProgress, event);
    }

    /**
     * Rows come newest first, skipping pageIndex rows. Example: pageIndex 20 and pageSize 10
     * return the 21st to 30th newest. The array always has pageSize slots, and slots beyond the
     * rows found stay null.
     */
    public HistoryValues[] readHistory(int pageIndex, int pageSize) {

        openDatabase();
        String sql = "select * from " + TableNameOfHistory + " order by " + time + " desc limit " + pageSize + " offset " + pageIndex + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        HistoryValues[] result = new HistoryValues[pageSize];
        int i = 0;

        while (cursor.moveToNext()) {
            result[i++] = (new HistoryValues(
                            cursor.getLong(cursor.getColumnIndex(time)),
                            cursor.getLong(cursor.getColumnIndex(remainingTime)),
                            cursor.getString(cursor.getColumnIndex(listName)),
                            cursor.getString(cursor.getColumnIndex(taskName)),
                            cursor.getString(cursor.getColumnIndex(event)
                            )
                    )
            );
        }
        cursor.close();
        return result;
    }

    /**
     * Counts rows by fetching every time value and taking the cursor count.
     */
    public int getHistorySize() {
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select " + time + " from " + TableNameOfHistory + ";", null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public boolean clearHistory() {
        return executeSQLWithTransaction(db -> db.execSQL("delete from " + TableNameOfHistory + ";"));
    }

    private int getMaxReadOutPatternId() {
        return getMaxVal(MyDatabase.readOutPatternId, MyDatabase.TableNameOfCustomReadOutPattern);
    }

    /**
     * Returns -1 when the list is missing. A stored -1 means no pattern of its own, shown as the
     * global value in getReadOutPatternIdAndNamePair.
     */
    public int getReadOutPatternId(int listId) {

        openDatabase();
        String sql = "select " + MyDatabase.readOutPatternId + " from " + MyDatabase.TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId + ";";

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int result = -1;
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Copies the four pattern strings into speechCustom. An unknown id leaves it untouched.
     */
    void loadReadOutPattern(SpeechCustom speechCustom, int readOutPatternId) {
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfCustomReadOutPattern + " where " + MyDatabase.readOutPatternId + "=" + readOutPatternId + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            speechCustom.setStartTaskPattern(cursor.getString(cursor.getColumnIndex(MyDatabase.startTaskPattern)));
            speechCustom.setRepeatTaskPattern(cursor.getString(cursor.getColumnIndex(MyDatabase.repeatTaskPattern)));
            speechCustom.setRepeatListPattern(cursor.getString(cursor.getColumnIndex(MyDatabase.repeatListPattern)));
            speechCustom.setListFinishedPattern(cursor.getString(cursor.getColumnIndex(MyDatabase.listFinishedPattern)));
        }
        cursor.close();
    }

    public boolean updateReadOutPattern(int readOutPatternId, ContentValues values) {
        return executeSQLWithTransaction(db -> db.update(MyDatabase.TableNameOfCustomReadOutPattern, values, MyDatabase.readOutPatternId + "=" + readOutPatternId, null));
    }

    /**
     * Deletes the pattern and resets every list and the settings row that referenced it to -1, all
     * in one transaction.
     */
    public boolean deleteReadOutPattern(int readOutPatternId) {
        return executeSQLWithTransaction(db -> {
            db.execSQL("delete from " + MyDatabase.TableNameOfCustomReadOutPattern + " where " + MyDatabase.readOutPatternId + "=" + readOutPatternId + ";");
            ContentValues values = new ContentValues();
            values.put(MyDatabase.readOutPatternId, -1);
            db.update(MyDatabase.TableNameOfTaskLists, values, MyDatabase.readOutPatternId + "=" + readOutPatternId, null);
            db.update(MyDatabase.TableNameOfSettings, values, MyDatabase.readOutPatternId + "=" + readOutPatternId, null);
        });
    }

    /**
     * The new id is the largest id plus one, computed before the transaction starts.
     */
    public void createReadOutPattern(String name_, String startTaskPattern_, String repeatTaskPattern_, String repeatListPattern_, String listFinishedPattern_) {
        int readOutPatternId_ = getMaxReadOutPatternId() + 1;
        executeSQLWithTransaction(db -> db.execSQL("insert into " + MyDatabase.TableNameOfCustomReadOutPattern
                        + " " + mQuery.makeValuesQuestion(attributeOfCustomReadOutPattern.length)
                , new Object[]{readOutPatternId_, name_, startTaskPattern_, repeatTaskPattern_, repeatListPattern_, listFinishedPattern_}));
    }

    /**
     * Copies the source fields, including the name, into a new pattern with the next id. If the
     * source is missing, the new row gets null fields.
     */
    public void copyReadOutPattern(int srcReadOutPatternId) {
        String newName = null;
        String newStartTaskPattern = null;
        String newRepeatTaskPattern = null;
        String newRepeatListPattern = null;
        String newListFinishedPattern = null;

        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfCustomReadOutPattern + " where " + MyDatabase.readOutPatternId + "=" + srcReadOutPatternId + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            newName = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            newStartTaskPattern = cursor.getString(cursor.getColumnIndex(MyDatabase.startTaskPattern));
            newRepeatTaskPattern = cursor.getString(cursor.getColumnIndex(MyDatabase.repeatTaskPattern));
            newRepeatListPattern = cursor.getString(cursor.getColumnIndex(MyDatabase.repeatListPattern));
            newListFinishedPattern = cursor.getString(cursor.getColumnIndex(MyDatabase.listFinishedPattern));
        }
        cursor.close();

        createReadOutPattern(
                newName,
                newStartTaskPattern,
                newRepeatTaskPattern,
                newRepeatListPattern,
                newListFinishedPattern
        );
    }

    /**
     * Fills the dialog fields. When the pattern is missing, each field receives null.
     */
    public void loadReadOutPattern(EditReadOutPatternDialog dialog, int readOutPatternId_) {
        String name_ = null;
        String startTaskPattern_ = null;
        String repeatTaskPattern_ = null;
        String repeatListPattern_ = null;
        String listFinishedPattern_ = null;
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfCustomReadOutPattern + " where " + MyDatabase.readOutPatternId + "=" + readOutPatternId_ + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            name_ = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            startTaskPattern_ = cursor.getString(cursor.getColumnIndex(MyDatabase.startTaskPattern));
            repeatTaskPattern_ = cursor.getString(cursor.getColumnIndex(MyDatabase.repeatTaskPattern));
            repeatListPattern_ = cursor.getString(cursor.getColumnIndex(MyDatabase.repeatListPattern));
            listFinishedPattern_ = cursor.getString(cursor.getColumnIndex(MyDatabase.listFinishedPattern));
        }
        cursor.close();
        dialog.setString(R.id.name, name_);
        dialog.setString(R.id.startTaskPattern, startTaskPattern_);
        dialog.setString(R.id.repeatTaskPattern, repeatTaskPattern_);
        dialog.setString(R.id.repeatListPattern, repeatListPattern_);
        dialog.setString(R.id.listFinishedPattern, listFinishedPattern_);
    }

    public ArrayList<Pair<Integer, String>> getReadOutPatternIdAndNamePairs() {
        return getIdAndNamePairs(MyDatabase.readOutPatternId, MyDatabase.TableNameOfCustomReadOutPattern, MyDatabase.name);
    }

    /**
     * -1 gives (-1, global_value text). Otherwise it returns the pattern's id and name, or null
     * when the pattern row is absent.
     */
    Pair<Integer, String> getReadOutPatternIdAndNamePair(Context context, int listId_) {
        int readOutPatternId = getReadOutPatternId(listId_);
        if (readOutPatternId == -1) {
            return new Pair<>(-1, context.getString(R.string.global_value));
        } else {
            Pair<Integer, String> result = null;
            openDatabase();
            String sql = "select " + MyDatabase.name + " from " + MyDatabase.TableNameOfCustomReadOutPattern + " where " + MyDatabase.readOutPatternId + "=" + readOutPatternId;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
                result = new Pair<>(readOutPatternId, name);
            }
            cursor.close();
            return result;
        }
    }

    /**
     * -1 gives the deforuto resource text, and a missing pattern gives an empty string.
     */
    String getReadOutPatternName(Context context, int readOutPatternId) {
        if (readOutPatternId == -1) {
            return context.getString(R.string.deforuto);
        } else {
            openDatabase();
            String sql = "select " + MyDatabase.name + " from " + MyDatabase.TableNameOfCustomReadOutPattern + " where " + MyDatabase.readOutPatternId + "=" + readOutPatternId;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            String result = "";
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            }
            cursor.close();
            return result;
        }
    }

    /**
     * -1 gives the deforuto resource text. Any other id gives the stored name, or null when it is
     * absent.
     */
    public String getVibPatternName(Context context, int vibPatternId_) {
        return vibPatternId_ == -1 ? context.getString(R.string.deforuto) : getVibAttr(vibPatternId_, MyDatabase.name);
    }

    public String getVibPattern(int vibPatternId) {
        return getVibAttr(vibPatternId, MyDatabase.vibPattern);
    }

    private String getVibAttr(int vibPatternId_, String column) {
        openDatabase();
        String sql = "select " + column + " from " + MyDatabase.TableNameOfVibPattern + " where " + MyDatabase.vibPatternId + "=" + vibPatternId_;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        String result = null;
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return result;
    }

    public ArrayList<Pair<Integer, String>> getVibPatternIdAndNamePairs() {
        return getIdAndNamePairs(MyDatabase.vibPatternId, MyDatabase.TableNameOfVibPattern, MyDatabase.name);
    }

    /**
     * Turns the stored comma-separated string into longs with mUtility.toLongArray. For an unknown
     * id the string passed on is null.
     */
    public long[] selectVibPattern(int vibPatternId) {
        openDatabase();
        String sql = "select " + vibPattern + " from " + TableNameOfVibPattern + " where " + MyDatabase.vibPatternId + "=" + vibPatternId;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        String pattern_ = null;
        while (cursor.moveToNext()) {
            pattern_ = cursor.getString(cursor.getColumnIndex(MyDatabase.vibPattern));
        }
        cursor.close();
        return mUtility.toLongArray(pattern_, ",");
    }

    /**
     * The new pattern gets id max+1.
     */
    public boolean createVibPattern() {
        // Example: with ids 0 and 1 present, the new pattern gets id 2, name "pattern 2", and
        // pattern "0,100".
        int vibPatternId_ = getMaxVal(vibPatternId, MyDatabase.TableNameOfVibPattern) + 1;
        return executeSQLWithTransaction(db -> {
            ContentValues values = new ContentValues();
            values.put(vibPatternId, vibPatternId_);
            values.put(name, "pattern " + vibPatternId_);
            values.put(vibPattern, "0,100");
            db.insert(TableNameOfVibPattern, null, values);
        });
    }

    /**
     * -1 is the default pattern and is never written. Other ids get a new name and pattern string.
     */
    public boolean updateVibPattern(int vibPatternId_, String name_, String vibPattern_) {
        if (vibPatternId_ == -1) {
            return false;
        }
        return executeSQLWithTransaction(db -> {
            ContentValues values = new ContentValues();
            values.put(name, name_);
            values.put(vibPattern, vibPattern_);
            db.update(TableNameOfVibPattern, values, vibPatternId + "=" + vibPatternId_, null);
        });
    }

    /**
     * References in tasks and settings are reset to -1 before the row is deleted, in one
     * transaction. -1 is refused.
     */
    public boolean deleteVibPattern(int vibPatternId_) {
        if (vibPatternId_ == -1) return false;
        return executeSQLWithTransaction(db -> {
            db.execSQL("update " + TableNameOfTasks + " set " + vibPatternId + "=-1 where " + MyDatabase.vibPatternId + "=" + vibPatternId_ + ";");
            db.execSQL("update " + TableNameOfSettings + " set " + vibPatternId + "=-1 where " + MyDatabase.vibPatternId + "=" + vibPatternId_ + ";");
            db.execSQL("delete from " + TableNameOfVibPattern + " where " + vibPatternId + "=" + vibPatternId_ + ";");
        });
    }

    /**
     * Creates a pattern with the next id, the source name plus " copy", and the same pattern
     * string. Name and pattern are read before the transaction.
     */
    public boolean copyVibPattern(Context context, int vibPatternId_) {
        int newVibPatternId = getMaxVal(vibPatternId, TableNameOfVibPattern) + 1;
        String newVibPatternName = getVibPatternName(context, vibPatternId_) + " copy";
        String newVibPattern = getVibPattern(vibPatternId_);
        return executeSQLWithTransaction(db -> {
            ContentValues values = new ContentValues();
            values.put(vibPatternId, newVibPatternId);
            values.put(name, newVibPatternName);
            values.put(vibPattern, newVibPattern);
            db.insert(TableNameOfVibPattern, null, values);
        });
    }

    ArrayList<Integer> getWidgetIds() {
        openDatabase();
        ArrayList<Integer> result = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("select " + MyDatabase.widgetId + " from " + MyDatabase.TableNameOfWidget, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(0));
        }
        cursor.close();
        return result;
    }

    ArrayList<Integer> getWidgetIds(int listId_) {
        openDatabase();
        ArrayList<Integer> result = new ArrayList<>();
        String sql = "select " + MyDatabase.widgetId + " from " + MyDatabase.TableNameOfWidget + " where " + MyDatabase.listId + "=" + listId_;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(0));
        }
        cursor.close();
        return result;
    }

    /**
     * Puts "exist" false when the widget's list is missing, including an unregistered widget whose
     * list id comes back as Integer.MIN_VALUE. Otherwise it adds "label" with the list name.
     */
    ContentValues getValues(int widgetId_) {
        int listId = getListIdForWidget(widgetId_);
        ContentValues values = new ContentValues();
        Pair<String, Integer> nameAndLoop = getNameAndLoop(listId);

        if (nameAndLoop == null) {
            values.put("exist", false);
        } else {
            values.put("exist", true);
            values.put("label", nameAndLoop.first);
        }
        return values;
    }

    /**
     * Integer.MIN_VALUE means no row links this widget.
     */
    Integer getListIdForWidget(int widgetId_) {
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfWidget + " where " + MyDatabase.widgetId + "=" + widgetId_;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        int result = Integer.MIN_VALUE;
        while (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex(MyDatabase.listId));
        }
        cursor.close();

        return result;
    }

    /**
     * Deleting first keeps a single row per widget id, so registering again simply relinks it.
     */
    void registerWidget(int widgetId_, int listId_) {
        executeSQLWithTransaction(db -> {
            deleteWidgetWithoutOpenCloseDB(widgetId_);
            ContentValues values = new ContentValues();
            values.put(MyDatabase.listId, listId_);
            values.put(MyDatabase.widgetId, widgetId_);
            db.insert(MyDatabase.TableNameOfWidget, null, values);
        });
    }


    /**
     * Relinks an already registered widget, outside a transaction. An unknown widget id changes
     * nothing.
     */
    void updateLink(int widgetId_, int linkedListId) {
        openDatabase();
        ContentValues values = new ContentValues();
        values.put(MyDatabase.listId, linkedListId);
        String whereClause = MyDatabase.widgetId + "=" + widgetId_;
        sqLiteDatabase.update(MyDatabase.TableNameOfWidget, values, whereClause, null);
    }

    /**
     * Expects an open connection, as inside the registerWidget transaction.
     */
    void deleteWidgetWithoutOpenCloseDB(int widgetId_) {
        String sql = "delete from " + MyDatabase.TableNameOfWidget + " where " + MyDatabase.widgetId + "=" + widgetId_;
        sqLiteDatabase.execSQL(sql);
    }

    void deleteWidget(int widgetId) {
        openDatabase();
        String sql = "delete from " + MyDatabase.TableNameOfWidget + " where " + MyDatabase.widgetId + "=" + widgetId;
        sqLiteDatabase.execSQL(sql);
    }


    /**
     * Redraws every widget linked to the list through NewAppWidget.updateAppearance.
     */
    private void updateWidgetAppearance(Context context, int listId_) {
        ArrayList<Integer> widgetIds = getWidgetIds(listId_);
        for (Integer widgetId : widgetIds) {
            NewAppWidget.updateAppearance(context, widgetId);
        }
    }

    /**
     * Removes stored widget rows whose ids AppWidgetManager no longer reports for NewAppWidget.
     * The (Integer) cast makes remove drop the value instead of an index.
     */
    void deleteWidgetIdsWhichDoesNotExistOnHomeScreen(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int homeScreenWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget.class.getName()));
        ArrayList<Integer> registeredWidgetIds = getWidgetIds();
        for (int widgetId : homeScreenWidgetIds) {
            registeredWidgetIds.remove((Integer) widgetId);
        }
        for (int id : registeredWidgetIds) {
            deleteWidget(id);
        }
    }

    /**
     * Position of the current category, or -1 when its row is missing.
     */
    public int getCurrentCategoryPosition() {
        return select(TableNameOfCategory, MyDatabase.position, MyDatabase.categoryId + "=" + getCurrentCategoryId());
    }

    public boolean updateCurrentCategory(int categoryId) {
        return executeSQLWithTransaction(db -> db.execSQL("update " + TableNameOfCurrentCategory + " set " + MyDatabase.categoryId + "=" + categoryId + ";"));
    }

    public int getCurrentCategoryId() {
        int result;
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select " + MyDatabase.categoryId + " from " + TableNameOfCurrentCategory + ";", null);
        cursor.moveToFirst();
        result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Reads the current category id, then its name. Returns null when the category table has no
     * such id.
     */
    public Pair<Integer, String> getCurrentCategoryIdAndName() {
        Pair<Integer, String> result = null;
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select " + MyDatabase.categoryId + " from " + TableNameOfCurrentCategory + ";", null);
        cursor.moveToFirst();
        int categoryId_ = cursor.getInt(0);
        cursor.close();
        String sql = "select * from " + MyDatabase.TableNameOfCategory + " where " + MyDatabase.categoryId + "=" + categoryId_;
        cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String name_ = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            result = new Pair<>(categoryId_, name_);
        }
        cursor.close();

        return result;
    }

    /**
     * Reads the list's categoryId from the first row without checking it, so the list must exist.
     * Returns null when the category row is missing.
     */
    public String getBelongingCategoryName(int listId_) {
        String result = null;
        openDatabase();
        String sql = "select " + MyDatabase.categoryId + " from " + MyDatabase.TableNameOfTaskLists + " where " + MyDatabase.listId + "=" + listId_ + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int categoryId = cursor.getInt(0);

        cursor.close();

        sql = "select * from " + MyDatabase.TableNameOfCategory + " where " + MyDatabase.categoryId + "=" + categoryId;
        cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
        }
        cursor.close();

        return result;
    }

    /**
     * Id and name of the category with the smallest id, or null when no row matches.
     */
    public Pair<Integer, String> getMinCategoryIdAndName() {
        int categoryId_ = getMinVal(categoryId, TableNameOfCategory);
        Pair<Integer, String> result = null;
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfCategory + " where " + MyDatabase.categoryId + "=" + categoryId_;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            String name_ = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            result = new Pair<>(categoryId_, name_);
        }
        cursor.close();

        return result;
    }

    int getCategoryMaxPosition() {
        return getMaxVal(MyDatabase.position, TableNameOfCategory);
    }

    /**
     * Name at this position, or null when none. The last matching row wins.
     */
    public String getCategoryNameByPosition(int position_) {
        return selectString(TableNameOfCategory, MyDatabase.name, MyDatabase.position + "=" + position_);
    }

    Pair<Integer, String> getCategoryIdAndNamePair(int position_) {
        Pair<Integer, String> result = null;
        openDatabase();
        String sql = "select * from " + TableNameOfCategory + " where " + MyDatabase.position + "=" + position_;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Integer categoryId_ = cursor.getInt(cursor.getColumnIndex(MyDatabase.categoryId));
            String name_ = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            result = new Pair<>(categoryId_, name_);
        }
        cursor.close();
        return result;
    }

    public ArrayList<Pair<Integer, String>> getCategoryIdAndNamePairs() {
        return getIdAndNamePairs(MyDatabase.categoryId, MyDatabase.TableNameOfCategory, MyDatabase.position);
    }

    public String getCategoryName(int categoryId_) {
        String result = null;
        openDatabase();
        String sql = "select * from " + MyDatabase.TableNameOfCategory + " where " + MyDatabase.categoryId + "=" + categoryId_;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
        }
        cursor.close();
        return result;
    }

    /**
     * New category with id and position each one above the current maximum, named with the label
     * plus the id.
     */
    public boolean createCategory() {
        int categoryId_ = getMaxVal(categoryId, MyDatabase.TableNameOfCategory) + 1;
        int position_ = getMaxVal(MyDatabase.position, MyDatabase.TableNameOfCategory) + 1;
        return executeSQLWithTransaction(db -> createCategory(categoryId_, position_, null));
    }

    /**
     * Writes through the shared connection directly. Callers run it inside
     * executeSQLWithTransaction.
     */
    private void createCategory(int categoryId_, int position_, String name_) {
        if (name_ == null) {
            name_ = getCategoryLabel() + categoryId_;
        }
        ContentValues values = new ContentValues();
        values.put(MyDatabase.categoryId, categoryId_);
        values.put(MyDatabase.name, name_);
        values.put(MyDatabase.position, position_);
        sqLiteDatabase.insert(TableNameOfCategory, null, values);
    }

    public boolean updateCategoryName(int categoryId_, String name_) {
        return executeSQLWithTransaction(db -> {
            ContentValues values = new ContentValues();
            values.put(MyDatabase.name, name_);
            db.update(TableNameOfCategory, values, categoryId + "=" + categoryId_, null);
        });
    }

    /**
     * Lists of the category are collected first. One transaction then deletes the category and its
     * lists, closes the category-position gap, and deletes those lists' tasks and reservations. If
     * the category count before deletion was 1 or less, category 0 is recreated at position 0, so
     * one category always remains. Afterwards reservations are rescheduled, and widgets of the
     * removed lists are refreshed on success.
     */
    public boolean deleteCategory(TimerService timerService, int categoryId_) {
        ArrayList<Pair<Integer, String>> listIdAndLabel = getListIdAndLabelPairs(categoryId_);
        String category = categoryId + "=" + categoryId_;
        int numberOfRemainingCategories = getCount(TableNameOfCategory, "");
        int categoryPosition_ = select(TableNameOfCategory, MyDatabase.position, category);
        boolean success = executeSQLWithTransaction(db -> {
            db.execSQL("delete from " + MyDatabase.TableNameOfCategory + " where " + category + ";");
            db.execSQL("delete from " + MyDatabase.TableNameOfTaskLists + " where " + category + ";");
            db.execSQL("update " + MyDatabase.TableNameOfCategory + " set " + MyDatabase.position + "=" + MyDatabase.position + "-1" + " where " + MyDatabase.position + ">" + categoryPosition_ + ";");
            for (Pair<Integer, String> pair : listIdAndLabel) {
                int listId_ = pair.first;
                db.execSQL("delete from " + MyDatabase.TableNameOfTasks + " where " + MyDatabase.listId + "=" + listId_ + ";");
                db.execSQL("delete from " + MyDatabase.TableNameOfReserve + " where " + MyDatabase.listId + "=" + listId_ + ";");
            }
            if (numberOfRemainingCategories <= 1) {
                createCategory(0, 0, null);
            }
        });
        if (timerService != null) {
            timerService.setNextReservationOrCancelIfNoReservations();
            if (success) {
                for (Pair<Integer, String> pair : listIdAndLabel) {
                    updateWidgetAppearance(timerService, pair.first);
                }
            }
        }
        return success;
    }

    /**
     * Appends a category named after the source plus " copy", then copies each list with its own
     * transaction. Lists copied before a failure stay. Example result: "copied 2/5 lists ".
     * Returns " failed " when the category itself could not be created.
     */
    public String copyCategory(int srcCategoryId) {
        int newCategoryId = getMaxVal(categoryId, TableNameOfCategory) + 1;
        int newPosition = getMaxVal(MyDatabase.position, MyDatabase.TableNameOfCategory) + 1;
        String newName = getCategoryName(srcCategoryId) + " copy";
        if (executeSQLWithTransaction(db -> createCategory(newCategoryId, newPosition, newName))) {
            ArrayList<Pair<Integer, String>> listIdAndLabel = getListIdAndLabelPairs(srcCategoryId);
            int i = 0;
            for (Pair<Integer, String> pair : listIdAndLabel) {
                if (!copyList(pair.first, newCategoryId)) {
                    return "copied " + i + "/" + listIdAndLabel.size() + " lists ";
                }
                i++;
            }
        } else {
            return " failed ";
        }
        return " success ";
    }

    /**
     * Same shifting as updateListPositionWithTransaction, but over all categories. Example: old 3,
     * new 0 turns 0, 1, 2 into 1, 2, 3, and the moved category then takes 0.
     */
    public boolean updateCategoryPositionWithTransaction(int categoryId_, int oldPosition, int newPosition) {
        boolean success = true;
        if (oldPosition == newPosition) {
            return true;
        }
        openDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            String sql = oldPosition > newPosition ?
                    "update category set position=position+1 where position>=" + newPosition + " and position<" + oldPosition + ";" :
                    "update category set position=position-1 where position<=" + newPosition + " and position>" + oldPosition + ";";
            sqLiteDatabase.execSQL(sql);
            sql = "update category set position=" + newPosition + " where categoryId=" + categoryId_ + ";";
            sqLiteDatabase.execSQL(sql);
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            success = false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return success;
    }


    /**
     * Path of the open connection. It needs the connection to have been opened already.
     */
    public String getPath() {
        return sqLiteDatabase.getPath();
    }

    /**
     * Must run before the first database access, because openDatabase builds the file path from
     * filesDirPath.
     */
    public static void setFilesDirPath(Context context) {
        filesDirPath = context.getFilesDir().getPath() + separator;
    }

    /**
     * Reopens the file only when there is no connection or it was closed. On API 16 and up,
     * write-ahead logging is turned off on each open.
     */
    private void openDatabase() {
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(filesDirPath + tasks, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sqLiteDatabase.disableWriteAheadLogging();
            }
        }
    }

    private void executeSQL(String sql) {
        openDatabase();
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * where is appended as-is, so it must be empty or start with a space. Example: " where
     * listId=3" gives "select count(*) from tasks where listId=3;".
     */
    private int getCount(String tableName, String where) {
        int result;
        openDatabase();
        String sql = "select count(*) from " + tableName + where + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * " 1=1 " is an always-true condition, so the overload below needs no special case for no
     * filter.
     */
    public int getMaxVal(String key_column, String tableName) {
        return getMaxVal(key_column, tableName, " 1=1 ");
    }

    /**
     * Returns the value of the single aggregate row, or -1 only when the query returns no row.
     */
    private int getMaxVal(String key_column, String tableName, String where) {
        int result = -1;
        String sql = "select max(" + key_column + ") from " + tableName + " where " + where + ";";
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    private int getMinVal(String column, String tableName) {
        int result = Integer.MAX_VALUE;
        openDatabase();
        String sql = "select min(" + column + ") from " + tableName + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }


    /**
     * Reads an integer column by name. The last matching row wins, and -1 means no row matched.
     */
    private int select(String tableName, String column, String where) {
        int result = -1;
        String sql = "select " + column + " from " + tableName + " where " + where + ";";
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex(column));
        }
        cursor.close();
        return result;
    }

    /**
     * Like select, but for text. Returns null when no row matches.
     */
    public String selectString(String tableName, String column, String where) {
        String result = null;
        String sql = "select " + column + " from " + tableName + " where " + where + ";";
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return result;
    }

    /**
     * Builds id and name pairs ordered by orderColumn. Each pair's toString returns the name, so
     * it renders as its label.
     */
    private ArrayList<Pair<Integer, String>> getIdAndNamePairs(String idColumn, String table, String orderColumn) {
        ArrayList<Pair<Integer, String>> result = new ArrayList<>();
        String sql;
        openDatabase();
        sql = "select " + idColumn + "," + MyDatabase.name + " from " + table + " order by " + orderColumn + " asc;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int idColumnValue = cursor.getInt(cursor.getColumnIndex(idColumn));
            String name_ = cursor.getString(cursor.getColumnIndex(MyDatabase.name));
            result.add(new Pair<Integer, String>(idColumnValue, name_) {
                @Override
                public String toString() {
                    return name_;
                }
            });
        }
        cursor.close();
        return result;
    }

    /**
     * Returns an empty string when the ringtone column is absent from the cursor, so tables
     * without it still load.
     */
    private String getRingtoneUriString(Cursor cursor) {
        if (cursor.getColumnIndex(ringtoneUriString) == -1) {
            return "";
        }
        return cursor.getString(cursor.getColumnIndex(ringtoneUriString));
    }

    public void updateReadOutRemainingTimePattern(ReadOutLoudPattern readOutLoudRemainingTimePattern) {
        executeSQLWithTransaction(db -> getDbReadOutLoudPattern().update(readOutLoudRemainingTimePattern));
    }

    public void deleteReadOutRemainingTimePattern(int readOutLoudRemainingTimePatternId) {
        executeSQLWithTransaction(db -> getDbReadOutLoudPattern().delete(readOutLoudRemainingTimePatternId));
    }

    public void copyReadOutRemainingTimePattern(int readOutLoudRemainingTimePatternId) {
        executeSQLWithTransaction(db -> getDbReadOutLoudPattern().copy(readOutLoudRemainingTimePatternId));
    }

    /**
     * Runs the callback in one transaction on the shared connection. On an Exception it ends the
     * transaction without marking it successful, which rolls it back. It then reruns the schema
     * check, since a failure can come from a missing table or column, and returns false. Other
     * Throwables roll back and are rethrown. Success commits and returns true.
     */
    private boolean executeSQLWithTransaction(Callback callback) {
        openDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            callback.execute(sqLiteDatabase);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            sqLiteDatabase.endTransaction();
            // a failure may come from missing tables or columns
            createTablesOrColumnsIfNotExist();
            return false;
        } catch (Throwable e) {
            sqLiteDatabase.endTransaction();
            throw e;
        }
        sqLiteDatabase.endTransaction();
        return true;
    }

    /**
     * Writes each category's id, name and position to the log under the tag "test", followed by a
     * separator line.
     */
    public void logCategories() {
        StringBuilder builder = new StringBuilder();
        openDatabase();
        String sql = "select * from category ;";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            builder.append(cursor.getInt(cursor.getColumnIndex("categoryId")));
            builder.append(" , ");
            builder.append(cursor.getString(cursor.getColumnIndex("name")));
            builder.append(" , ");
            builder.append(cursor.getInt(cursor.getColumnIndex("position")));
            builder.append(" , ");
            Log.i("test", builder.toString());
            builder.setLength(0);
        }

        cursor.close();
        Log.i("test", "////////");
    }

    public void closeDb() {
        sqLiteDatabase.close();
    }

    /**
     * true when every table in target also exists here. Extra tables here do not matter. Example:
     * here {a, b, c}, target {a, b} gives true, and target {a, d} gives false.
     */
    public boolean thisContainsTargetTables(SQLiteDatabase target) {
        openDatabase();
        Set<String> thisTables = selectTables(sqLiteDatabase);
        Set<String> targetTables = selectTables(target);

        return thisTables.containsAll(targetTables);
    }

    /**
     * Queries the given database, which may be another file. openDatabase still makes sure this
     * class's own connection is open.
     */
    private Set<String> selectTables(SQLiteDatabase database) {
        Set<String> tableSet = new HashSet<>();
        openDatabase();
        String sql = "select * from sqlite_master where type='table';";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            tableSet.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return tableSet;
    }


    /**
     * Work passed to executeSQLWithTransaction. It receives the shared connection while the
     * transaction is open.
     */
    interface Callback {
        void execute(SQLiteDatabase db);
    }
}
