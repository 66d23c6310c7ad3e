/*
 * Drives the status saver's screens in Robolectric against files that TestApp writes into the
 * WhatsApp status folder on each test's own external storage, and checks what each user action
 * does to those files and screens. Each test seeds files with chosen modified times, starts the
 * launcher through TestApp.startLauncher, which also grants storage, and then taps thumbnail,
 * download, delete and share views. The private helpers find a grid tile, press a dialog button,
 * read a snackbar and unwrap a share chooser. answer and snackbar idle the main looper, so work
 * the app posted has run before the check.
 */
package com.bririzo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bririzo.activity.MainActivity;
import com.bririzo.activity.PhotoDetailActivity;
import com.bririzo.activity.VideoDetailActivity;
import com.bririzo.activity.WhatsAppGroupActivity;
import com.bririzo.adapter.MediaAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    /**
     * Copies are expected in a Bririzo folder at the root of external storage.
     */
    private static File saved(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), "Bririzo"), name);
    }

    /**
     * The cast holds for the photo and video grids, whose holders expose ivThumbnail, ivDownload
     * and ivDelete; TestApp.row lays the list out first so that the holder exists.
     */
    private static MediaAdapter.MyViewHolder tile(Activity activity, int gridId, int position) {
        return (MediaAdapter.MyViewHolder) TestApp.row(activity, gridId, position);
    }

    /**
     * The latest dialog must be an AlertDialog; button is a DialogInterface.BUTTON_* constant, and
     * idling runs whatever the click posted, such as a deletion and the list update.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first because the snackbar is shown from posted work, then reads the text view that
     * the design library's Snackbar layout uses.
     */
    private static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Shares go through a chooser, so the next started intent must be ACTION_CHOOSER, and the send
     * intent is its EXTRA_INTENT; getNextStartedActivity also removes it from the queue.
     */
    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void launcherListsPhotosAndVideos() throws Exception {
        // b.jpg holds PNG bytes, yet the test expects it to be counted among the photos alongside
        // a.png.
        TestApp.png("a.png", 1000000L);
        TestApp.png("b.jpg", 2000000L);
        TestApp.mp4("c.mp4", 3000000L);
        TestApp.mp4("d.mp4", 4000000L);
        MainActivity activity = TestApp.startLauncher().get();
        assertEquals(2, TestApp.count(activity, R.id.rv_photos));
        assertEquals(2, TestApp.count(activity, R.id.rv_videos));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_status).getVisibility());
    }

    @Test
    public void launcherWithoutStatusesSaysSo() throws Exception {
        // The folder exists but holds only a text file, so the message must show when no file
        // counts as a photo or a video.
        TestApp.statusFolder().mkdirs();
        new File(TestApp.statusFolder(), "notes.txt").createNewFile();
        assertEquals(View.VISIBLE, TestApp.startLauncher().get().findViewById(R.id.tv_no_status).getVisibility());
    }

    @Test
    public void gridTapsOpenTheDetailScreens() throws Exception {
        TestApp.png("a.png", 1000000L);
        TestApp.png("b.png", 2000000L);
        TestApp.mp4("c.mp4", 3000000L);
        MainActivity activity = TestApp.startLauncher().get();
        // b.png has the larger time (2000000 against 1000000) and sorts first, so position 1 is
        // a.png, and the detail intent carries that grid position as CURRENT_POSITION.
        tile(activity, R.id.rv_photos, 1).ivThumbnail.performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("CURRENT_POSITION", -1));
        tile(activity, R.id.rv_videos, 0).ivThumbnail.performClick();
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridDownloadCopiesTheFile() throws Exception {
        File photo = TestApp.png("a.png", 1000000L);
        MainActivity activity = TestApp.startLauncher().get();
        // No looper idle follows the tap, so the copy must be finished when the click returns; the
        // grid reports success as a toast.
        tile(activity, R.id.rv_photos, 0).ivDownload.performClick();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved("a.png").toPath()));
        assertEquals(activity.getString(R.string.save_successful_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridDeleteAsksFirst() throws Exception {
        File older = TestApp.png("a.png", 1000000L);
        File newer = TestApp.png("b.png", 2000000L);
        MainActivity activity = TestApp.startLauncher().get();
        // Position 0 is the newer b.png. The negative answer must leave the file and the row count
        // untouched, and only the positive answer deletes it.
        tile(activity, R.id.rv_photos, 0).ivDelete.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(2, TestApp.count(activity, R.id.rv_photos));
        tile(activity, R.id.rv_photos, 0).ivDelete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        // Only the tapped file goes, and the grid drops a row without restarting the activity.
        assertTrue(older.exists());
        assertEquals(1, TestApp.count(activity, R.id.rv_photos));
    }

    @Test
    public void photoDetailSavesAndSharesTheShownPhoto() throws Exception {
        TestApp.png("a.png", 1000000L);
        File second = TestApp.png("b.png", 2000000L);
        MainActivity main = TestApp.startLauncher().get();
        // The pager opens on page 1 (a.png); after moving to page 0 (b.png), both save and share
        // must follow the page shown rather than the tapped tile.
        tile(main, R.id.rv_photos, 1).ivThumbnail.performClick();
        PhotoDetailActivity detail = TestApp.open(main, PhotoDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        detail.findViewById(R.id.iv_download).performClick();
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved("b.png").toPath()));
        // On the detail screen success is shown as a snackbar, unlike the grid's toast.
        assertEquals(detail.getString(R.string.save_successful_message), snackbar(detail));
        detail.findViewById(R.id.iv_share).performClick();
        Intent send = shared(detail);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI rather than a file path, and its path still ends with the
        // file name.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("b.png"));
    }

    @Test
    public void photoDetailDeleteMovesToTheNextPhoto() throws Exception {
        // Here the times run the other way: a.png is newest, so the order is a, b, c and position
        // 0 is a.png.
        File first = TestApp.png("a.png", 3000000L);
        File second = TestApp.png("b.png", 2000000L);
        File third = TestApp.png("c.png", 1000000L);
        MainActivity main = TestApp.startLauncher().get();
        tile(main, R.id.rv_photos, 0).ivThumbnail.performClick();
        PhotoDetailActivity detail = TestApp.open(main, PhotoDetailActivity.class);
        detail.findViewById(R.id.iv_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Measuring makes the pager build its page views; each page bitmap's Robolectric
        // description is joined into one string, which is then searched for file names.
        pager.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        String pages = "";
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = pager.getChildAt(i).findViewById(R.id.imageview);
            pages += shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getDescription();
        }
        assertTrue(pages.contains("b.png"));
        assertFalse(pages.contains("a.png"));
        // After a.png is deleted the pager stands on b.png, so download must save b.png.
        detail.findViewById(R.id.iv_download).performClick();
        assertTrue(saved("b.png").exists());
        detail.findViewById(R.id.iv_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertTrue(third.exists());
        // Deleting b.png leaves only c.png in the pager's adapter.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Back on the launcher, the grid drops the deleted photos.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The launcher gets RESULT_CANCELED with no data, so its grid update cannot depend on
        // result extras; idling lets that update finish.
        ShadowLooper.idleMainLooper();
        assertEquals(1, TestApp.count(main, R.id.rv_photos));
    }

    @Test
    public void refusedStoragePermissionIsExplained() throws Exception {
        TestApp.png("a.png", 1000000L);
        MainActivity main = TestApp.startLauncher().get();
        tile(main, R.id.rv_photos, 0).ivThumbnail.performClick();
        PhotoDetailActivity detail = TestApp.open(main, PhotoDetailActivity.class);
        // Write access is denied only after the detail screen has opened, so the download tap must
        // ask for it. Robolectric does not answer the request, so the test replies itself with the
        // first of two permissions denied, which must give the alert snackbar and no copy.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.iv_download).performClick();
        detail.onRequestPermissionsResult(PhotoDetailActivity.RES_PERMISSION_SAVE_MEDIA,
                shadowOf(detail).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(detail.getString(R.string.alert_permission), snackbar(detail));
        assertFalse(saved("a.png").exists());
    }

    @Test
    public void videoDetailPlaysSavesSharesAndDeletes() throws Exception {
        File first = TestApp.mp4("a.mp4", 3000000L);
        File second = TestApp.mp4("b.mp4", 2000000L);
        File third = TestApp.mp4("c.mp4", 1000000L);
        MainActivity main = TestApp.startLauncher().get();
        // Tile 1 is b.mp4, the middle time, and the VideoView must be given its plain file path.
        tile(main, R.id.rv_videos, 1).ivThumbnail.performClick();
        VideoDetailActivity detail = TestApp.open(main, VideoDetailActivity.class);
        VideoView video = detail.findViewById(R.id.videoview);
        assertEquals(second.getPath(), shadowOf(video).getVideoURIString());
        // The controller's next and previous handlers are read from the framework's private fields
        // mMediaController, mNextListener and mPrevListener.
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        View.OnClickListener next = ReflectionHelpers.getField(controller, "mNextListener");
        View.OnClickListener previous = ReflectionHelpers.getField(controller, "mPrevListener");
        // From b, two nexts reach c and stay there; from c, three previous reach a and stay there.
        // So moving stops at both ends rather than wrapping.
        next.onClick(null);
        next.onClick(null);
        assertEquals(third.getPath(), shadowOf(video).getVideoURIString());
        previous.onClick(null);
        previous.onClick(null);
        previous.onClick(null);
        assertEquals(first.getPath(), shadowOf(video).getVideoURIString());
        // Completion moves to the next video, a to b.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(second.getPath(), shadowOf(video).getVideoURIString());

        // Download and share follow the video now playing, b.mp4.
        detail.findViewById(R.id.iv_download).performClick();
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved("b.mp4").toPath()));
        detail.findViewById(R.id.iv_share).performClick();
        assertEquals("video/mp4", shared(detail).getType());

        detail.findViewById(R.id.iv_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertTrue(detail.isFinishing());
        // Deleting finishes this screen with VIDEO_DELETION "1" in its result. Passing that result
        // to the launcher leaves a and c listed, with c at position 1.
        assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("VIDEO_DELETION"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(2, TestApp.count(main, R.id.rv_videos));
        assertEquals(third.getPath(), ((MediaAdapter) ((RecyclerView) main.findViewById(R.id.rv_videos)).getAdapter()).listStatuses.get(1).getFilePath());
    }

    @Test
    public void leavingAfterVisitingAnotherScreenStopsCleanly() throws Exception {
        // Walks the launcher and the groups screen through the lifecycle order Android uses when
        // one activity opens another and the user comes back: main pauses before the hub resumes
        // and stops after it, and the hub pauses before main restarts. The test passes if no call
        // throws.
        ActivityController<? extends MainActivity> main = TestApp.startLauncher();
        main.get().findViewById(R.id.btn_groups).performClick();
        ActivityController<WhatsAppGroupActivity> hub = Robolectric.buildActivity(WhatsAppGroupActivity.class, shadowOf(main.get()).getNextStartedActivity());
        main.pause();
        hub.setup();
        main.stop();
        hub.pause();
        main.restart().start().resume();
        hub.stop().destroy();
        main.pause().stop().destroy();
    }
}
