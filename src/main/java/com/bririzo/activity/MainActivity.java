/*
 * Shows the device's photo and video statuses in two three-column grids and opens the groups hub
 * and the dares screen from two buttons. Loading goes through defineStatusManager only once both
 * storage permissions are held, either straight away in onCreate or after the permission prompt.
 * The results arrive in onLoaded, which fills both adapters. Tapping a tile opens a detail screen
 * for a result, and onActivityResult then drops a deleted video by index or reloads everything.
 * Downloads copy the file out, and deletions remove it from disk and from its adapter.
 */
package com.bririzo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bririzo.R;
import com.bririzo.adapter.MediaAdapter;
import com.bririzo.util.AlertMessages;
import com.bririzo.util.Status;
import com.bririzo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: photo and video statuses in two grids, and entries to the groups hub and the
 * dares screen. Statuses load once storage access is granted.
 */
public class MainActivity extends BaseActivity implements MediaAdapter.OnItemClickListener {
    /**
     * Request code that ties the storage prompt in onCreate to the check in
     * onRequestPermissionsResult.
     */
    public static final int RES_PERMISSION_READ_STATUSES = 4321;
    /**
     * Request code for both detail screens; onActivityResult reloads on it unless a video deletion
     * index came back.
     */
    public static final int REQUEST_DETAIL = 789;

    MediaAdapter photoAdapter, videoAdapter;
    TextView tvNoStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Both read and write access are needed. If either is missing, both are requested and
        // loading waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            defineStatusManager();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RES_PERMISSION_READ_STATUSES);
    }

    private void initViews() {
        tvNoStatus = findViewById(R.id.tv_no_status);
        // The activity is both the adapter's context and its click listener, so tile, download and
        // delete clicks come back to the methods below.
        photoAdapter = new MediaAdapter(this, "photo", this);
        videoAdapter = new MediaAdapter(this, "video", this);
        RecyclerView rvPhotos = findViewById(R.id.rv_photos);
        rvPhotos.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotos.setAdapter(photoAdapter);
        RecyclerView rvVideos = findViewById(R.id.rv_videos);
        rvVideos.setLayoutManager(new GridLayoutManager(this, 3));
        rvVideos.setAdapter(videoAdapter);
        findViewById(R.id.btn_groups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WhatsAppGroupActivity.class));
            }
        });
        findViewById(R.id.btn_dares).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DareActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RES_PERMISSION_READ_STATUSES) {
            // A cancelled prompt can return an empty array, so the length is checked first.
            // Loading starts only when both entries, in the order requested, are granted.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                defineStatusManager();
            else
                Toast.makeText(this, R.string.alert_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Both grids are refilled from the manager's photo and video lists.
        photoAdapter.addAll(statusManager.getPhotoStatuses());
        videoAdapter.addAll(statusManager.getVideoStatuses());
    }

    @Override
    public void onFailed(String error) {
        super.onFailed(error);
        // After a failed load the grids may hold nothing, so the empty-state label is recomputed
        // here.
        onNotifyDataChange();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The deletion extra is checked before the request code, so any returned intent that
        // carries it is handled this way.
        if (data != null && data.hasExtra("VIDEO_DELETION")) {
            List<Status> videos = new ArrayList<>(videoAdapter.listStatuses);
            // parseInt yields an int, so List.remove(int) drops the entry at that position: a
            // returned "2" removes the third video, not an object equal to 2.
            videos.remove(Integer.parseInt(data.getStringExtra("VIDEO_DELETION")));
            videoAdapter.addAll(videos);
        } else if (requestCode == REQUEST_DETAIL) {
            // The photo detail screen returns no result, so the statuses load again to drop the
            // photos that it deleted.
            defineStatusManager();
        }
    }

    @Override
    public void onItemClick(Status status, int position) {
        MediaAdapter adapter = status.isVideo() ? videoAdapter : photoAdapter;
        Intent intent = new Intent(this, status.isVideo() ? VideoDetailActivity.class : PhotoDetailActivity.class);
        // The list travels as an ArrayList copy, which works as an extra because Status is
        // Serializable; the position picks an entry in it.
        intent.putExtra("LIST_STATUS", new ArrayList<>(adapter.listStatuses));
        intent.putExtra("CURRENT_POSITION", position);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * Copies the file into a "Bririzo" folder in external storage under its title.
     */
    @Override
    public void onDownloadClick(Status status) {
        try {
            // Files are saved under their own name, and copyFile opens the target with a plain
            // FileOutputStream, so saving a same-named status twice overwrites the earlier copy.
            File destFile = new File(new File(Environment.getExternalStorageDirectory(), "Bririzo"), status.getTitle());
            Utils.copyFile(new File(status.getFilePath()), destFile);
            Toast.makeText(this, R.string.save_successful_message, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_error_message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeleteClick(final Status status, int position) {
        // The neutral label is null, so the dialog has only OK and Cancel, and the callback
        // receives one of those two labels.
        AlertMessages.showMessage(this, getString(R.string.app_name), getString(R.string.are_you_sure_you_want_to_delete), getString(R.string.ok), getString(R.string.cancel), null, new AlertMessages.AlertDialogCallback() {
            @Override
            public void clickedButtonText(String text) {
                // The choice is read by comparing the clicked label with the OK text, not a button
                // index; Cancel does nothing.
                if (text.equalsIgnoreCase(getString(R.string.ok))) {
                    new File(status.getFilePath()).delete();
                    MediaAdapter adapter = status.isVideo() ? videoAdapter : photoAdapter;
                    List<Status> rest = new ArrayList<>(adapter.listStatuses);
                    // Status keeps Object's equals, so this removes the entry only when status is
                    // the very object held in the adapter's list.
                    rest.remove(status);
                    adapter.addAll(rest);
                }
            }
        });
    }

    @Override
    public void onNotifyDataChange() {
        // The label shows only when both grids are empty: 0 photos and 0 videos shows it, while 0
        // photos and 3 videos hides it.
        tvNoStatus.setVisibility(photoAdapter.getItemCount() + videoAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShareClick(Status status) {
    }
}
