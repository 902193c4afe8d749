/*
 * Lists the stored reservations as rows and lets the user add, edit, delete and enable or disable
 * them. Each change is written to MyDatabase, and then the bound TimerService is asked to schedule
 * the next reservation or cancel. onCreate loads the day-of-week labels before load builds the
 * rows, because getRepeat reads dow. The service is bound in onResume and unbound in onPause;
 * until onServiceConnected runs, timerService is null, so scheduling requests only refresh the
 * "next" text.
 */
package com.valvirel.watasiha.programabletimer;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer.Timer.Time;
import com.valvirel.watasiha.programabletimer.Timer.TimerService;
import com.valvirel.watasiha.programabletimer.dialog.AddOrEditReserveDialog;

import java.util.List;

public class ReserveActivity extends AdActivity {
    private String[] dow;
    /**
     * Fetched once, when the activity is constructed; getName searches these id and label pairs to
     * build row titles.
     */
    private final List<Pair<Integer,String>> idLabelList = MyDatabase.getInstance().getListIdAndLabelPairs();
    /**
     * Assigned in onServiceConnected; every use checks it for null.
     */
    private TimerService timerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reserve);

        // アップナビゲーションを表示する。
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before load, since load builds rows through repaintView and getRepeat, which
        // index dow[0] to dow[6].
        dow = Time.getDows(this);
        setListener();
        load();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // アップナビゲーションをクリック時、アクティビティを終了する。
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Intent intent = new Intent(this, TimerService.class);
        // The connection arrives asynchronously through mConnection, so showNext runs straight
        // away without waiting for the service.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        showNext();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scheduling runs before unbinding, while the service reference may still be usable.
        setNextReservationOrCancelIfNoReservations();
        if(timerService != null) {
            // Clears the activity reference the service was given in onServiceConnected.
            timerService.setReserveActivity(null);
        }
        unbindService(mConnection);
    }

    private void setNextReservationOrCancelIfNoReservations() {
        // With no connected service, only the displayed next reservation is refreshed.
        if(timerService != null) timerService.setNextReservationOrCancelIfNoReservations();
        showNext();
    }

    private void showNext() {
        final TextView tv = findViewById(R.id.next);
        tv.setText("next\n");
        final Pair<Integer, Integer> nextReserve = MyDatabase.getInstance().selectNextReservedIdStartTime();
        if(nextReserve != null) {
            final int listId = nextReserve.first;
            final int startTime = nextReserve.second;
            // startTime is minutes after midnight, added to the start of today; for example, 450
            // gives 450 * 60 * 1000 = 27,000,000 ms, which is 07:30. The long literals keep the
            // product in long arithmetic.
            final long millis = Time.getTheBeginningOfDay(System.currentTimeMillis()) + (startTime * 60L * 1000L);
            final String name = getName(listId);
            tv.append(name);
            tv.append("\n");
            tv.append(Time.format(this, millis));
        }
    }

    private void setListener() {
        findViewById(R.id.addItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh item starts enabled, with list id -1, start 0 and no repeat days, and
                // the dialog fills it in.
                final ReserveItem item = new ReserveItem();
                new AddOrEditReserveDialog(ReserveActivity.this, item, new AddOrEditReserveDialog.Callback() {
                    @Override
                    public void onOkClicked(ReserveItem item) {
                        // A row is added and scheduling redone only when the insert succeeds;
                        // otherwise only a toast is shown.
                        final boolean succeeded = MyDatabase.getInstance().insert(item);
                        if(succeeded) {
                            addView(item);
                            setNextReservationOrCancelIfNoReservations();
                        } else {
                            Toast.makeText(ReserveActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Each row is a LinearLayout tagged with its ReserveItem; the listeners below capture that
     * item, the row and its text view.
     */
    private void addView(final ReserveItem reserveItem) {
        final LinearLayout item = new LinearLayout(this);
        item.setTag(reserveItem);
        // View.inflate with the row as root attaches the reserve_item content inside this row.
        item.inflate(this, R.layout.reserve_item, item);

        final TextView tv = item.findViewById(R.id.tv);
        repaintView(reserveItem, tv);

        Switch checkBox = item.findViewById(R.id.enable);
        // Set before the change listener is attached further down, so the initial state does not
        // trigger updateEnabled or rescheduling.
        checkBox.setChecked(reserveItem.isEnable());

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog works on the same ReserveItem the row was built from, so the
                // text is repainted from it before the update is stored.
                new AddOrEditReserveDialog(ReserveActivity.this, reserveItem, new AddOrEditReserveDialog.Callback() {
                    @Override
                    public void onOkClicked(ReserveItem item) {
                        repaintView(item, tv);
                        MyDatabase.getInstance().update(item);
                        setNextReservationOrCancelIfNoReservations();
                    }
                }).show();
            }
        });

        final View deleteBtn = item.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ReserveActivity.this)
                        .setTitle(R.string.delete)
                        .setMessage(tv.getText())
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is removed from the items layout only when the database
                                // delete succeeds.
                                if(MyDatabase.getInstance().delete(reserveItem)) {
                                    ((LinearLayout) findViewById(R.id.items)).removeView(item);
                                    setNextReservationOrCancelIfNoReservations();
                                } else {
                                    Toast.makeText(ReserveActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        // The same Switch as checkBox above, looked up again to attach the listener.
        final Switch sw = item.findViewById(R.id.enable);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The captured item is changed in place, so a later edit dialog on this row sees
                // the current enable state.
                reserveItem.setEnable(isChecked);
                MyDatabase.getInstance().updateEnabled(reserveItem);
                setNextReservationOrCancelIfNoReservations();
            }
        });

        final LinearLayout items = findViewById(R.id.items);
        items.addView(item);
    }

    /**
     * Fills the row text with three lines: the list name, the start time, and the repeat days.
     */
    private void repaintView(final ReserveItem reserveItem, TextView tv) {
        String name = getName(reserveItem.getListId());
        String text = Time.toHourMinute(reserveItem.getStartTime());
        String repeat = getRepeat(reserveItem);

        tv.setText("");
        tv.append(name);
        tv.append("\n");
        tv.append(text);
        tv.append("\n");
        tv.append(repeat);
    }

    /**
     * 指定されたリストIDから「カテゴリ名:  リスト名」を取得する。見つからなければ空文字を返す。
     */
    private String getName(int listId) {
        // Stays empty when listId matches no pair; only the first match is used, and its category
        // name is fetched from the database.
        String name = "";
        for(int i = 0; i < idLabelList.size(); i++) {
            final int itemId = idLabelList.get(i).first;
            if(listId == itemId) {
                name = MyDatabase.getInstance().getBelongingCategoryName(listId) + ":  " + idLabelList.get(i).second;
                break;
            }
        }
        return name;
    }

    /**
     * For each of the seven set flags, appends dow[i] and ", "; for example, Monday and Wednesday
     * give dow[1] + ", " + dow[3] + ", ". It returns an empty string when no day is set.
     */
    public String getRepeat(ReserveItem reserveItem) {
        final StringBuilder sb = new StringBuilder();
        if(reserveItem.isRepeat()) {
            for(int i = 0; i < 7; i++)
                if(reserveItem.getRepeatDow(i))
                    sb.append(dow[i]).append(", ");
        }
        return sb.toString();
    }

    /**
     * Clearing the rows first lets repeated calls rebuild the list without duplicates.
     */
    public void load() {
        final MyDatabase mdb = MyDatabase.getInstance();
        ((LinearLayout)findViewById(R.id.items)).removeAllViews();
        for (ReserveItem item : mdb.selectReservedItems()) {
            addView(item);
        }
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getDow() {
        return dow;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // サービスとの接続確立時に呼び出される
            TimerService.LocalBinder binder = (TimerService.LocalBinder)service;
            timerService = binder.getService();
            // Gives the service a reference to this activity; onPause sets it back to null.
            timerService.setReserveActivity(ReserveActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // サービスとの切断時に呼び出される
        }
    };
}
