/*
 * Plays one video status from a list passed in the intent and lets the user save, share or delete
 * it, moving through the rest of the list with the media controller's next and previous buttons or
 * when a video ends. onCreate reads the list and start index and then calls initViews, which wires
 * the buttons and ad and loads the first video. currentPosition and currentStatus are the shared
 * state every action reads and the navigation handlers update. Save and share run through download
 * after a check for both storage permissions, resuming from onRequestPermissionsResult when they
 * have to be requested. Delete removes the file and finishes, returning the deleted index as the
 * result.
 */
package com.bririzo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bririzo.R;
import com.bririzo.util.AlertMessages;
import com.bririzo.util.Status;
import com.bririzo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends BaseActivity {

    public final static String VIDEO_STATUS = "VIDEO_STATUS";
    ImageView ivDownload, ivShare, ivDelete;
    VideoView videoview;
    CoordinatorLayout coordinatorLayout;
    Status currentStatus;
    /**
     * Index of the playing video; next, previous and completion move it only within 0 to size
     * minus 1.
     */
    int currentPosition;
    /**
     * Replaced in onCreate by the list from the intent; navigation reads items from it by
     * currentPosition.
     */
    List<Status> listStatuses = new ArrayList<>();
    /**
     * Request codes matched in onRequestPermissionsResult to choose between resuming a save or a
     * share.
     */
    public static final int RES_PERMISSION_SAVE_MEDIA = 1234;
    public static final int RES_PERMISSION_SHARE_MEDIA = 5678;
    private AdView adView;
    String mediaType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // Any failure reading the extras or the start item is logged and initViews is skipped, so
        // no buttons, ad or video get set up.
        try {
            if (getIntent() != null) {
                listStatuses = (List<Status>) getIntent().getSerializableExtra("LIST_STATUS");
                currentPosition = getIntent().getIntExtra("CURRENT_POSITION", 0);
                // An out-of-range start index throws here and aborts the setup below.
                currentStatus = listStatuses.get(currentPosition);
                initViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both grant entries are checked because both storage permissions are always requested as
        // a pair; on grant the pending save resumes.
        if (requestCode == RES_PERMISSION_SAVE_MEDIA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                download(false);
            else {
                // A null action text gives a snackbar with no button.
                showSnackbar(getString(R.string.alert_permission), null, Snackbar.LENGTH_SHORT);
            }
        } else if (requestCode == RES_PERMISSION_SHARE_MEDIA) {
            // Same check for a pending share, resumed with download(true).
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                download(true);
            else {
                showSnackbar(getString(R.string.alert_permission), null, Snackbar.LENGTH_SHORT);
            }
        }
    }


    /**
     * Saves at once if both storage permissions are held; otherwise it asks for them and the save
     * continues in onRequestPermissionsResult.
     */
    View.OnClickListener onClickListenerDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(VideoDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(VideoDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                download(false);
            else
                ActivityCompat.requestPermissions(VideoDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RES_PERMISSION_SAVE_MEDIA);
        }
    };

    /**
     * Same permission flow as the download button, but the grant leads to a share.
     */
    View.OnClickListener onClickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(VideoDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(VideoDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                download(true);
            else
                ActivityCompat.requestPermissions(VideoDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RES_PERMISSION_SHARE_MEDIA);
        }
    };

    /**
     * Asks for confirmation; the callback acts only when the clicked text equals the OK label,
     * ignoring case.
     */
    View.OnClickListener onClickListenerDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertMessages.showMessage(VideoDetailActivity.this, getString(R.string.app_name), getString(R.string.are_you_sure_you_want_to_delete), getString(R.string.ok), getString(R.string.cancel), null, new AlertMessages.AlertDialogCallback() {
                @Override
                public void clickedButtonText(String text) {
                    if (text.equalsIgnoreCase(getString(R.string.ok))) {
                        // Delete the current video from device and report its position back to the caller
                        try {
                            // Deletion is tried up to three ways, each only while the file still
                            // exists: the given path, its canonical path, then deleteFile by name
                            // in the app's private files directory.
                            File deletedFile = new File(currentStatus.getFilePath());
                            deletedFile.delete();
                            if (deletedFile.exists()) {
                                deletedFile.getCanonicalFile().delete();
                                if (deletedFile.exists()) {
                                    deleteFile(deletedFile.getName());
                                }

                            }

                            // The removed path is reported to the media scanner by broadcast and
                            // through MediaScannerConnection, so the media store can drop it; the
                            // completion callback does nothing.
                            Intent scanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = Utils.fromFile(VideoDetailActivity.this, deletedFile, scanIntent);
                            scanIntent.setData(uri);
                            sendBroadcast(scanIntent);

                            MediaScannerConnection.scanFile(VideoDetailActivity.this,
                                    new String[]{deletedFile.getAbsolutePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });

                            // The index is sent as a String under VIDEO_DELETION, so index 3
                            // arrives as "3"; the caller gets RESULT_OK once this activity
                            // finishes.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("VIDEO_DELETION", "" + currentPosition);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } catch (IOException e1) {
                            // An IOException, as getCanonicalFile can throw, skips the result and
                            // finish, so the screen stays open.
                            e1.printStackTrace();
                        }
                    }
                }
            });

        }
    };

    /**
     * Copies the current file into a "Bririzo" folder in external storage under its title, then
     * saves or shares that copy. Failures here are only logged, and no error snackbar is shown.
     */
    public void download(boolean isShare) {

        try {
            // The source is the status's own file path; the copy takes the status title as its
            // name.
            File cachedFile = new File(currentStatus.getFilePath());
            File destFile = new File(new File(Environment.getExternalStorageDirectory(), "Bririzo"), currentStatus.getTitle());
            // The copy must finish before the share intent or the scan, as both point at destFile.
            Utils.copyFile(cachedFile, destFile);

            if (isShare) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = Utils.fromFile(this, destFile, share);
                // The share always declares video/mp4, with a read grant on the content URI for
                // the chosen app.
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));
            } else {
                // A plain save reports success with a long snackbar and an OK button that
                // dismisses it.
                showSnackbar(getString(R.string.save_successful_message), getString(R.string.ok), Snackbar.LENGTH_LONG);
            }


            // After a save or a share, the copy is reported to the media scanner by broadcast and
            // by MediaScannerConnection so it can appear in galleries.
            Intent scanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Utils.fromFile(VideoDetailActivity.this, destFile, scanIntent);
            scanIntent.setData(uri);
            sendBroadcast(scanIntent);

            MediaScannerConnection.scanFile(this,
                    new String[]{destFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView; the snackbar needs coordinatorLayout from here, and playback
     * needs currentStatus, set in onCreate.
     */
    private void initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        videoview = findViewById(R.id.videoview);

        ivDownload = findViewById(R.id.iv_download);
        ivShare = findViewById(R.id.iv_share);
        ivDelete = findViewById(R.id.iv_delete);

        ivDownload.setOnClickListener(onClickListenerDownload);
        ivShare.setOnClickListener(onClickListenerShare);
        ivDelete.setOnClickListener(onClickListenerDelete);

        // The banner is made visible when an ad loads and set to GONE on failure, so it takes no
        // room.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });


        videoview.setVisibility(View.VISIBLE);
        // One controller serves every video in the list; it is anchored to the VideoView and gets
        // its next and previous handlers below.
        MediaController mediaController = new MediaController(this);
        try {

            String url = currentStatus.getFilePath();
            // Only spaces are escaped before parsing, so "my clip.mp4" becomes "my%20clip.mp4";
            // the same load steps repeat in the completion, next and previous handlers.
            videoview.setVideoURI(Uri.parse(url.replace(" ", "%20")));
            // Seeks 100 ms into the video before playback starts.
            videoview.seekTo(100);
            mediaController.setAnchorView(videoview);
            videoview.setMediaController(mediaController);
            // When a video ends, the next one in the list is loaded; at the last index nothing
            // changes.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (currentPosition < listStatuses.size() - 1) {
                        currentPosition++;
                        currentStatus = listStatuses.get(currentPosition);
                        String url = currentStatus.getFilePath();
                        videoview.setVideoURI(Uri.parse(url.replace(" ", "%20")));
                        videoview.seekTo(100);
                    }
                }
            });
            // start is called before the prepared listener is set; onPrepared later turns on
            // looping and calls start again.
            videoview.start();
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    try {
                        mp.setLooping(true);
                        videoview.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        // setPrevNextListeners takes the next handler first, then the previous one. Next stops at
        // the last index and previous at 0; example: with 3 videos at index 2, next does nothing
        // and previous loads index 1.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (currentPosition < listStatuses.size() - 1) {
                        currentPosition++;
                        currentStatus = listStatuses.get(currentPosition);
                        String url = currentStatus.getFilePath();
                        videoview.setVideoURI(Uri.parse(url.replace(" ", "%20")));
                        videoview.seekTo(100);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (currentPosition != 0) {
                        currentPosition--;
                        currentStatus = listStatuses.get(currentPosition);
                        String url = currentStatus.getFilePath();
                        videoview.setVideoURI(Uri.parse(url.replace(" ", "%20")));
                        videoview.seekTo(100);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }


    /**
     * Shows the message on the coordinator layout with the primary colour as background; a
     * non-null actionText adds a button that only dismisses the bar.
     */
    public void showSnackbar(String message, String actionText, int duration) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, duration);
        if (actionText != null) {
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
        }
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Only defers to the superclass, so back behaves as by default.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Only defers to the superclass; playback is not paused here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only defers to the superclass; playback is not restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
