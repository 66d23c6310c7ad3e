/*
 * Lists WhatsApp's status folder under external storage once per instance, sorts the files, splits
 * them into photo and video Status lists, then tells the callback. The getters return these live
 * lists, which stay empty until onLoaded fires.
 */
package com.bririzo.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reads WhatsApp's status folder: pictures become photo statuses and .mp4 files video statuses,
 * newest first. The callback hears of it later on the main thread, never from the constructor.
 */
public class StatusManager {
    public interface Callback {
        void onLoaded();

        void onFailed(String error);
    }

    private final List<Status> photoStatuses = new ArrayList<>();
    private final List<Status> videoStatuses = new ArrayList<>();

    public StatusManager(Context context, final Callback callback) {
        final File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // Posting defers the listing until after the constructor, so a caller can store the
        // returned manager before onLoaded reads its lists. The disk listing itself still runs on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File[] files = folder.listFiles();
                // listFiles returns null when the folder is missing or unreadable, and then
                // neither list is filled.
                if (files == null) {
                    callback.onFailed("No status folder at " + folder);
                    return;
                }
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Newer files come first and ties go by name: two files with equal times
                        // put a.jpg before b.jpg.
                        int byAge = Long.compare(b.lastModified(), a.lastModified());
                        return byAge != 0 ? byAge : a.getName().compareTo(b.getName());
                    }
                });
                for (File file : files) {
                    // Lower-casing with a fixed locale lets A.JPG match; other names, such as
                    // .nomedia, are skipped.
                    String name = file.getName().toLowerCase(Locale.US);
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        photoStatuses.add(new Status(file.getAbsolutePath(), false));
                    } else if (name.endsWith(".mp4")) {
                        videoStatuses.add(new Status(file.getAbsolutePath(), true));
                    }
                }
                callback.onLoaded();
            }
        });
    }

    public List<Status> getPhotoStatuses() {
        return photoStatuses;
    }

    public List<Status> getVideoStatuses() {
        return videoStatuses;
    }
}
