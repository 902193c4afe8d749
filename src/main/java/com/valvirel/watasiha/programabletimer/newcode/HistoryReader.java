/*
 * Pages through stored history 100 rows at a time, counting the rows once at construction.
 */
package com.valvirel.watasiha.programabletimer.newcode;

import com.valvirel.watasiha.programabletimer.MyDatabase;

public class HistoryReader {
    private int limit = 100;
    /**
     * Starting one page before zero makes the first next read rows 0 to 99.
     */
    private int offset = -limit;
    private int size;
    private HistoryValues[] historyValues;

    public HistoryReader() {
        size = MyDatabase.getInstance().getHistorySize();
    }

    public void reset() {
        offset = -limit;
    }

    public boolean hasNext() {
        // With 250 rows, next reads offsets 0, 100 and 200; then 200 < 150 fails and paging stops.
        return offset < size - limit;
    }

    public boolean hasPrevious() {
        return offset > 0;
    }

    public HistoryValues[] next() {
        if (hasNext()) {
            offset += limit;
            historyValues = MyDatabase.getInstance().readHistory(offset, limit);
            // A page whose first entry is null counts as empty and comes back as null.
            return historyValues[0] == null ? null : historyValues;
        }
        return null;
    }

    public HistoryValues[] previous() {
        if (hasPrevious()) {
            offset -= limit;
            historyValues = MyDatabase.getInstance().readHistory(offset, limit);
            return historyValues[0] == null ? null : historyValues;
        }
        return null;
    }

    public boolean clear() {
        return MyDatabase.getInstance().clearHistory();
    }
}
