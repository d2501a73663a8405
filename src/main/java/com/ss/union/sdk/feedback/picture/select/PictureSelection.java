/*
 * Holds, for the whole process, the file paths of the pictures attached to the feedback being
 * written, up to MAX in insertion order. Every method is synchronized on the class, and get
 * returns a copy so callers cannot change the stored list.
 */
package com.ss.union.sdk.feedback.picture.select;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for the feedback being written, at most MAX.
 */
public class PictureSelection {
    public static final int MAX = 3;
    private static final List<String> PATHS = new ArrayList<>();

    public static synchronized List<String> get() {
        return new ArrayList<>(PATHS);
    }

    public static synchronized void add(List<String> paths) {
        for (String path : paths) {
            if (PATHS.size() < MAX && !PATHS.contains(path)) {
                PATHS.add(path);
            }
        }
    }

    public static synchronized void remove(int position) {
        if (position >= 0 && position < PATHS.size()) {
            PATHS.remove(position);
        }
    }

    public static synchronized void reset() {
        PATHS.clear();
    }
}
