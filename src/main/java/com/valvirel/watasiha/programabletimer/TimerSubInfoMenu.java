/*
 * A lazily created singleton that tracks which sub-info item the timers display and provides the
 * name lookups TimerSubInfo uses. Clicking the view it is attached to opens a popup menu. The
 * chosen entry becomes the current Item and is passed to the registered Callback, so setCallback
 * must run before the user can pick an entry. The lookup methods turn stored ringtone URIs and
 * pattern ids into labels. A -1 id, or a missing, empty or "None" title, maps to the global-value
 * string.
 */
package com.valvirel.watasiha.programabletimer;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class TimerSubInfoMenu implements View.OnClickListener {

    private Callback callback;
    /**
     * Stays BGM until a menu choice replaces it.
     */
    private Item item = Item.BGM;
    private static TimerSubInfoMenu instance;

    public static TimerSubInfoMenu getInstance() {
        if (instance == null) {
            instance = new TimerSubInfoMenu();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(v.getContext(), v);
        menu.getMenuInflater().inflate(R.menu.menu_swith_sub_info, menu.getMenu());
        menu.show();
        menu.setOnMenuItemClickListener((item) -> {
            // A menu id that matches none of the branches below selects ALL.
            Item selectedItem = Item.ALL;
            int itemId = item.getItemId();
            if (itemId == R.id.start_sound) {
                selectedItem = Item.START_SOUND;
            } else if (itemId == R.id.readOutLoudRemainingTime) {
                selectedItem = Item.READ_OUT_LOUD_REMAINING_TIME;
            } else if (itemId == R.id.vibration) {
                selectedItem = Item.VIB;
            } else if (itemId == R.id.bgm) {
                selectedItem = Item.BGM;
            } else if (itemId == R.id.hide) {
                selectedItem = Item.HIDE;
            }
            this.item = selectedItem;
            callback.switchTimersInfo(selectedItem);
            // Returns false, so this listener does not report the click as handled.
            return false;
        });

    }

    public String getStartSoundName(Context context, String uriInfo) {
        // A null URI becomes an empty string before the title lookup.
        if (uriInfo == null) {
            uriInfo = "";
        }
        String ringtoneTitle = MyRingtone.getInstance().getTitle(context, uriInfo);
        boolean isGlobalValue = (ringtoneTitle == null)
                || (ringtoneTitle.isEmpty())
                || ringtoneTitle.equals("None");
        return isGlobalValue ? context.getString(R.string.global_value) : ringtoneTitle;
    }

    public String getReadOutLoudRemainingTimePatternLabel(Context context, int id, String label) {
        if (id == -1) {
            return context.getString(R.string.global_value);
        }
        if (label == null) {
            return MyDatabase.getInstance().getDbReadOutLoudPattern().selectLabel(id);
        } else {
            return label;
        }

    }

    public String getVibPatternName(Context context, int patternId) {
        if (patternId == -1) {
            return context.getString(R.string.global_value);
        }
        return MyDatabase.getInstance().getVibPatternName(context, patternId);
    }

    public enum Item {
        START_SOUND, READ_OUT_LOUD_REMAINING_TIME, VIB, BGM, ALL, HIDE
    }

    public interface Callback {
        void switchTimersInfo(Item info);
    }


}
