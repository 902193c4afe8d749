/*
 * Launches MainActivity through StartApp on a fresh start and checks the seeded current list as
 * the screen shows it: the list name, ten task rows timed from 1:00 up to 10:00, the start label
 * on the timer button, and a button label that fits on one line at a 360 dp width.
 */
package com.valvirel.watasiha.programabletimer;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        // Runs after every test so the next one launches from a fresh start.
        StartApp.reset();
    }

    /**
     * The NATIVE graphics mode and the 360 dp-wide xhdpi qualifier make getLineCount measure the
     * label the way a phone of that width would.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startShowsTheSeededCurrentList() {
        MainActivity main = StartApp.launch().get();
        assertEquals("1 - 10 m", ((TextView) main.findViewById(R.id.lists_name)).getText().toString());
        LinearLayout tasks = main.findViewById(R.id.tasks);
        assertEquals(10, tasks.getChildCount());
        // The seeded tasks have empty names, so each row's text starts with the newline that
        // separates name from time. Row 0 holds 1:00 and row 9 holds 10:00.
        assertEquals("\n0:01:00", ((TextView) tasks.getChildAt(0).findViewById(R.id.name_time_view)).getText().toString());
        assertEquals("\n0:10:00", ((TextView) tasks.getChildAt(9).findViewById(R.id.name_time_view)).getText().toString());
        assertEquals(main.getString(R.string.start), ((TextView) main.findViewById(R.id.timer_button)).getText().toString());
        // the five screen buttons share 360 dp; none breaks its label
        assertEquals(1, ((TextView) main.findViewById(R.id.reservation)).getLineCount());
    }
}
