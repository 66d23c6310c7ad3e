/*
 * Shows the image statuses passed in the launching intent in a swipeable pager and lets the user
 * save, share or delete the one on screen. onCreate reads the list and start index, then initViews
 * wires the pager, buttons and ad, and the page-change listener keeps currentPosition and
 * currentStatus matched to the visible page. Save and share both go through download after a check
 * for the two storage permissions; when those are missing, onRequestPermissionsResult resumes the
 * same action by its request code. Delete removes the file, asks the media scanner to rescan its
 * path, then refills the adapter from the shrunken listStatuses.
 */
package com.bririzo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bririzo.R;
import com.bririzo.util.AlertMessages;
import com.bririzo.util.BitmapScaler;
import com.bririzo.util.Status;
import com.bririzo.util.TouchImageView;
import com.bririzo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends BaseActivity {

    /**
     * The status on screen; download and the delete handler both act on it, so it must follow the
     * pager's selection.
     */
    Status currentStatus;
    /**
     * Replaced in onCreate by the list from the intent and shrunk by delete; the adapter's
     * getCount and the page listener read this list directly.
     */
    List<Status> listStatuses = new ArrayList<>();
    CustomPagerAdapter adapter;
    ViewPager viewPager;
    ImageView ivDownload, ivShare, ivDelete;
    private AdView adView;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * same grant callback knows whether to save or share afterwards.
     */
    public static final int RES_PERMISSION_SAVE_MEDIA = 1234;
    public static final int RES_PERMISSION_SHARE_MEDIA = 5678;
    CoordinatorLayout coordinatorLayout;
    /**
     * Index into listStatuses of the visible page; it is 0 when the intent has no CURRENT_POSITION
     * extra.
     */
    int currentPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // Built before initViews so that viewPager.setAdapter receives this adapter, still empty
        // until addAll below.
        adapter = new CustomPagerAdapter(this);

        if (getIntent() != null) {
            // Unchecked cast: the caller must put a serializable List of Status under LIST_STATUS.
            listStatuses = (List<Status>) getIntent().getSerializableExtra("LIST_STATUS");
            currentPosition = getIntent().getIntExtra("CURRENT_POSITION", 0);
            // An out-of-range start index is caught and logged, leaving currentStatus null until a
            // page is selected.
            try {
                currentStatus = listStatuses.get(currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initViews();
            // Only a non-empty list fills the adapter and jumps to the start page; the views,
            // buttons and ad are set up either way.
            if (listStatuses.size() > 0) {
                adapter.addAll(listStatuses);
                // Runs after addAll has notified the pager. For a start index other than 0, the
                // page listener fires and sets currentStatus again.
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both entries are checked because the two storage permissions are always requested
        // together; on grant the pending save resumes.
        if (requestCode == RES_PERMISSION_SAVE_MEDIA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                download(false);
            else {
                // A null action text gives a snackbar with no button.
                showSnackbar(getString(R.string.alert_permission), null, Snackbar.LENGTH_SHORT);
            }
        } else if (requestCode == RES_PERMISSION_SHARE_MEDIA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                download(true);
            else {
                showSnackbar(getString(R.string.alert_permission), null, Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Saves at once if both storage permissions are already held; otherwise it asks for them and
     * the save continues in onRequestPermissionsResult.
     */
    View.OnClickListener onClickListenerDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(PhotoDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(PhotoDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                download(false);
            else
                ActivityCompat.requestPermissions(PhotoDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RES_PERMISSION_SAVE_MEDIA);
        }
    };

    /**
     * Same permission flow as the download button, but the grant leads to a share instead of a
     * plain save.
     */
    View.OnClickListener onClickListenerShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(PhotoDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(PhotoDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                download(true);
            else
                ActivityCompat.requestPermissions(PhotoDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RES_PERMISSION_SHARE_MEDIA);
        }
    };

    /**
     * Asks for confirmation first; the callback acts only when the clicked button text equals the
     * OK label, ignoring case.
     */
    View.OnClickListener onClickListenerDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertMessages.showMessage(PhotoDetailActivity.this, getString(R.string.app_name), getString(R.string.are_you_sure_you_want_to_delete), getString(R.string.ok), getString(R.string.cancel), null, new AlertMessages.AlertDialogCallback() {
                @Override
                public void clickedButtonText(String text) {
                    if (text.equalsIgnoreCase(getString(R.string.ok))) {
                        // Delete the current image from device and continue browsing with remaining images

                        try {
                            // Deletion is tried up to three ways, each only if the file still
                            // exists: the path as given, its canonical path, then deleteFile by
                            // name, which targets the app's private files directory.
                            File deletedFile = new File(currentStatus.getFilePath());
                            deletedFile.delete();
                            if (deletedFile.exists()) {
                                deletedFile.getCanonicalFile().delete();
                                if (deletedFile.exists()) {
                                    deleteFile(deletedFile.getName());
                                }
                            }

                            // The now-missing path is reported to the media scanner both by
                            // broadcast and through MediaScannerConnection, so the media store can
                            // drop its entry; the completion callback does nothing.
                            Intent scanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = Utils.fromFile(PhotoDetailActivity.this, deletedFile, scanIntent);
                            scanIntent.setData(uri);
                            sendBroadcast(scanIntent);

                            MediaScannerConnection.scanFile(PhotoDetailActivity.this,
                                    new String[]{deletedFile.getAbsolutePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });


                            // The adapter keeps its own copy of the list and must be refilled
                            // after every change to listStatuses. The same index then points at
                            // the image that followed the deleted one; after the last image the
                            // pager selects the one before, which updates currentStatus itself.
                            listStatuses.remove(currentPosition);
                            adapter.statuses.clear();
                            // addAll copies the list and notifies the pager, which then rebuilds
                            // every page.
                            adapter.addAll(listStatuses);

                            // Example: with 3 images at index 1, removal leaves 2 and index 1 now
                            // holds the former third image. At index 2 the guard below skips the
                            // lookup, which would be out of range.
                            viewPager.setCurrentItem(currentPosition);
                            if (currentPosition < listStatuses.size()) {
                                currentStatus = listStatuses.get(currentPosition);
                            }


                        } catch (IOException e1) {
                            // An IOException, as getCanonicalFile can throw, skips the list
                            // update, so the item stays in the pager.
                            e1.printStackTrace();
                        }
                    }
                }
            });

        }
    };

    /**
     * Copies the current file into a "Bririzo" folder in external storage under its title. For
     * example, a title of "a.jpg" gives <external storage>/Bririzo/a.jpg. A share sends that
     * copy. Any exception shows the error snackbar.
     */
    private void download(boolean isShare) {

        try {
            // The source is the status's own file path, which the delete handler also uses.
            File cachedFile = new File(currentStatus.getFilePath());

            File destFile = new File(new File(Environment.getExternalStorageDirectory(), "Bririzo"), currentStatus.getTitle());
            // The copy must finish before the share intent or the scan, since both point at
            // destFile.
            Utils.copyFile(cachedFile, destFile);


            if (isShare) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = Utils.fromFile(this, destFile, share);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, getString(R.string.share_via)));
            } else {
                showSnackbar(getString(R.string.save_successful_message), getString(R.string.ok), Snackbar.LENGTH_SHORT);
            }


            // For save and share alike, the new copy is reported to the media scanner, by
            // broadcast and by MediaScannerConnection, so it can show up in galleries.
            Intent scanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Utils.fromFile(PhotoDetailActivity.this, destFile, scanIntent);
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
            showSnackbar(getString(R.string.save_error_message), getString(R.string.ok), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Must run after setContentView, since every view is looked up in activity_photo_detail; the
     * snackbar also needs coordinatorLayout set here.
     */
    private void initViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        viewPager = findViewById(R.id.viewpager);
        // The adapter is attached while still empty; onCreate fills it once this returns.
        viewPager.setAdapter(adapter);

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


        // Only onPageSelected does work: it keeps currentPosition and currentStatus equal to the
        // visible page for download and delete.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Reads listStatuses, not the adapter's copy, so the two must hold the same items
                // in the same order.
                currentStatus = listStatuses.get(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Pager adapter that inflates one zoomable image page per item of its own statuses copy, while
     * taking its page count from the activity's listStatuses; addAll must follow each change so
     * the two agree.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        RequestOptions requestOptions;
        List<Status> statuses = new ArrayList<>();


        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestOptions = new RequestOptions();
            requestOptions = requestOptions.centerCrop();
        }

        /**
         * Replaces the copy and always notifies the pager; a failed copy, such as from a null
         * list, is logged and leaves the copy empty.
         */
        public void addAll(List<Status> list) {
            try {
                this.statuses.clear();
                statuses.addAll(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts the activity's list, so the pager may ask instantiateItem for any index below
            // listStatuses.size().
            return listStatuses.size();
        }

        /**
         * Every page is made again after a change, so a deleted photo's page is not kept.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key is its inflated root view, which the cast here expects to be a
            // LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container by hand below and returned
            // as the page key.
            View view = mLayoutInflater.inflate(R.layout.list_item_photo_detail, container, false);

            TouchImageView imageView = view.findViewById(R.id.imageview);
            Status status = statuses.get(position);
            imageView.setVisibility(View.VISIBLE);
            try {
                // The file is decoded at full size and scaled by BitmapScaler to the screen width;
                // a decode failure or OutOfMemoryError is logged and the page shows no image.
                imageView.setImageBitmap(BitmapScaler.scaleToFitWidth(BitmapFactory.decodeFile(status.getFilePath()), Utils.getScreenWidth(PhotoDetailActivity.this)));
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem returned for this page.
            container.removeView((LinearLayout) object);
        }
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
}
