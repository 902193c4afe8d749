/*
 * Collects the playable files of one folder in shuffled order and hands them out one at a time,
 * wrapping round at the end. A single shared instance keeps the list and the cursor between calls,
 * and init rebuilds both, so it must run before next.
 */
package com.valvirel.watasiha.programabletimer.dialog.SdCardExplore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BGMFileIterator {
    private static BGMFileIterator instance = null;
    private ArrayList<String> filePaths;
    private int index;
    private BGMFileIterator() {
        filePaths = new ArrayList<>();
        index = 0;
    }

    public static BGMFileIterator getInstance() {
        if (instance == null) {
            instance = new BGMFileIterator();
        }
        return instance;
    }

    public void init(String path) {
        filePaths.clear();
        index = 0;

        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (Explore.getInstance().endsWithAvailableExtension(file.getName())) {
                        filePaths.add(file.getPath());
                    }
                }
            }
        }
        Collections.shuffle(filePaths);
    }

    public int getSize() {
        return filePaths.size();
    }

    /**
     * The cursor moves before the read, so with three paths the calls after init return positions
     * 1, 2, 0, 1 and so on. The list must not be empty, since get(0) on an empty list throws.
     */
    public String next() {
        index++;
        if (index >= filePaths.size()) index = 0;
        return filePaths.get(index);
    }
}
