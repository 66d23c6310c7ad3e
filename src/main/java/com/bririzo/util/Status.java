package com.bririzo.util;

import java.io.File;
import java.io.Serializable;

/**
 * One status file. Serializable, so a list of them can travel as an intent extra.
 */
public class Status implements Serializable {
    private final String filePath;
    private final boolean video;

    public Status(String filePath, boolean video) {
        this.filePath = filePath;
        this.video = video;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The file's name, for example "a.jpg".
     */
    public String getTitle() {
        return new File(filePath).getName();
    }

    public boolean isVideo() {
        return video;
    }
}
