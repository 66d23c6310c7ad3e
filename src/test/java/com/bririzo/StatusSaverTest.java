package com.bririzo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.bririzo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    @Test
    public void launcherListsPhotosAndVideos() throws Exception {
        TestApp.png("a.png", 1000000L);
        TestApp.png("b.jpg", 2000000L);
        TestApp.mp4("c.mp4", 3000000L);
        TestApp.mp4("d.mp4", 4000000L);
        MainActivity activity = TestApp.startLauncher();
        RecyclerView photos = activity.findViewById(R.id.rv_photos);
        RecyclerView videos = activity.findViewById(R.id.rv_videos);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals(2, videos.getAdapter().getItemCount());
    }
}
