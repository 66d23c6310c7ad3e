/*
 * Robolectric tests of the groups hub, the category and group lists, the add-group form and the
 * dares screen. They run against a Firebase Realtime Database tree and a Firestore document that
 * fill rewrites before each test. Most tests reach screens the way a user does, by clicking
 * through from the launcher, and use TestApp helpers to open the started activity and read list
 * rows. Changes written after a screen opens are delivered by idling the main looper, which lets
 * the tests check that open screens follow updates and destroyed ones do not.
 */
package com.bririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririzo.activity.AddGroupActivity;
import com.bririzo.activity.BaseActivity;
import com.bririzo.activity.CategorySelectionActivity;
import com.bririzo.activity.DareActivity;
import com.bririzo.activity.GroupSelectionActivity;
import com.bririzo.activity.WhatsAppGroupActivity;
import com.bririzo.util.ProgressHUD;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupsAndDaresTest {
    /**
     * Root of the realtime tree: its top-level keys are the categories, and each child maps a
     * group name to its invitation link.
     */
    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    /**
     * Firestore document whose fields are each a question and answer list; the dares tests rewrite
     * it and expect the dares screen to reflect it.
     */
    private final DocumentReference dares = FirebaseFirestore.getInstance().collection("whatsapp-dare").document("hh0Vr9VhuwJ3iud14XCc");

    @Before
    public void fill() {
        // Clearing the root first drops keys that other tests added, such as Games or Cats, so
        // every test starts from two categories and three groups.
        database.setValue(null, null);
        database.child("Funny").child("Jokes").setValue("https://chat.whatsapp.com/jokes", null);
        database.child("Funny").child("Memes").setValue("https://chat.whatsapp.com/memes", null);
        database.child("Music").child("Rock").setValue("https://chat.whatsapp.com/rock", null);
        Map<String, Object> fields = new HashMap<>();
        // Field names are arbitrary; each value lists the question first and the answer second.
        fields.put("one", new ArrayList<>(Arrays.asList("Sing a song?", "Yes")));
        fields.put("two", new ArrayList<>(Arrays.asList("Dance?", "No")));
        dares.set(fields);
    }

    private static String text(Activity activity, int listId, int position, int textId) {
        return ((TextView) TestApp.row(activity, listId, position).itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Reaches the hub through the launcher's groups button, as a user would, rather than building
     * it directly.
     */
    private static WhatsAppGroupActivity hub() throws Exception {
        Activity main = TestApp.startLauncher().get();
        main.findViewById(R.id.btn_groups).performClick();
        return TestApp.open(main, WhatsAppGroupActivity.class);
    }

    @Test
    public void hubOpensCategoriesAndTheAddForm() throws Exception {
        WhatsAppGroupActivity hub = hub();
        hub.findViewById(R.id.ll_see_links).performClick();
        // The default of true means this passes only when the extra is present and false, not
        // merely absent.
        assertFalse(TestApp.open(hub, CategorySelectionActivity.class).getIntent().getBooleanExtra(BaseActivity.EXTRA_IS_SUBMIT_LINK, true));
        hub.findViewById(R.id.ll_submit_links).performClick();
        TestApp.open(hub, AddGroupActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.adView).getVisibility());

        Intent withGroup = new Intent(hub, WhatsAppGroupActivity.class).putExtra("group", "Funny");
        // A hub started with a group extra jumps straight to the category list.
        ActivityController<WhatsAppGroupActivity> skipping = Robolectric.buildActivity(WhatsAppGroupActivity.class, withGroup).setup();
        TestApp.open(skipping.get(), CategorySelectionActivity.class);
        shadowOf(hub).clearNextStartedActivities();
        // Once the queue is cleared, recreating that hub must start nothing, so the jump happens
        // on first creation only.
        skipping.recreate();
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void categoriesListRootKeysAndFollowChanges() throws Exception {
        WhatsAppGroupActivity hub = hub();
        hub.findViewById(R.id.ll_see_links).performClick();
        CategorySelectionActivity categories = TestApp.open(hub, CategorySelectionActivity.class);
        // The loading dialog was a ProgressHUD, and it is already dismissed once the data has
        // arrived.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressHUD);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, TestApp.count(categories, R.id.rv_category));
        // Categories come back sorted by key, Funny then Music; once Games is added it sits at
        // position 1 between them.
        assertEquals("Music", text(categories, R.id.rv_category, 1, R.id.tv_category));
        database.child("Games").child("Chess").setValue("https://chat.whatsapp.com/chess", null);
        // Idling delivers the database change to the open list, which must then grow to three.
        ShadowLooper.idleMainLooper();
        assertEquals(3, TestApp.count(categories, R.id.rv_category));
        assertEquals("Games", text(categories, R.id.rv_category, 1, R.id.tv_category));

        // Row 0 is Funny, whose groups Jokes and Memes fill the next screen in that order.
        TestApp.row(categories, R.id.rv_category, 0).itemView.findViewById(R.id.tv_category).performClick();
        GroupSelectionActivity groups = TestApp.open(categories, GroupSelectionActivity.class);
        assertEquals(2, TestApp.count(groups, R.id.rv_category));
        assertEquals("Memes", text(groups, R.id.rv_category, 1, R.id.tv_group_name));
        TestApp.row(groups, R.id.rv_category, 1).itemView.findViewById(R.id.tv_group_name).performClick();
        Intent view = shadowOf(groups).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://chat.whatsapp.com/memes", view.getDataString());

        // From here Robolectric checks that an activity resolves each start. With none installed,
        // the view intent fails and the screen reports it with a toast.
        shadowOf(groups.getApplication()).checkActivities(true);
        TestApp.row(groups, R.id.rv_category, 1).itemView.findViewById(R.id.tv_group_name).performClick();
        assertEquals("No app can open this link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftScreensStopFollowingChanges() {
        // The group list and the form both take their category from this extra.
        Intent funny = new Intent().putExtra(BaseActivity.EXTRA_CATEGORY_NAME, "Funny");
        ActivityController<CategorySelectionActivity> categories = Robolectric.buildActivity(CategorySelectionActivity.class).setup();
        ActivityController<GroupSelectionActivity> groups = Robolectric.buildActivity(GroupSelectionActivity.class, funny).setup();
        ActivityController<AddGroupActivity> form = Robolectric.buildActivity(AddGroupActivity.class, funny).setup();
        ShadowLooper.idleMainLooper();
        // Each screen is destroyed before the writes, so the counts below keep their old values
        // only if the listeners were removed on the way down.
        categories.pause().stop().destroy();
        groups.pause().stop().destroy();
        form.pause().stop().destroy();
        database.child("Funny").child("Cats").setValue("https://chat.whatsapp.com/cats", null);
        database.child("Games").child("Chess").setValue("https://chat.whatsapp.com/chess", null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, TestApp.count(categories.get(), R.id.rv_category));
        assertEquals(2, TestApp.count(groups.get(), R.id.rv_category));
        // The form's spinner lists the categories, still Funny and Music.
        assertEquals(2, ((Spinner) form.get().findViewById(R.id.spin_category)).getAdapter().getCount());
    }

    @Test
    public void submitCategoryIsTheTappedOne() {
        // In submit mode, tapping a category opens the form instead of the group list.
        Intent intent = new Intent().putExtra(BaseActivity.EXTRA_IS_SUBMIT_LINK, true);
        CategorySelectionActivity categories = Robolectric.buildActivity(CategorySelectionActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Row 1 is Music, which the form's spinner must show as selected.
        TestApp.row(categories, R.id.rv_category, 1).itemView.findViewById(R.id.tv_category).performClick();
        AddGroupActivity form = TestApp.open(categories, AddGroupActivity.class);
        assertEquals("Music", ((Spinner) form.findViewById(R.id.spin_category)).getSelectedItem());
    }

    @Test
    public void submitChecksEachField() throws Exception {
        WhatsAppGroupActivity hub = hub();
        hub.findViewById(R.id.ll_submit_links).performClick();
        AddGroupActivity form = TestApp.open(hub, AddGroupActivity.class);
        EditText name = form.findViewById(R.id.et_name);
        EditText link = form.findViewById(R.id.et_link);
        // Each row holds the name, the link, the expected name error and the expected link error.
        // A null expectation also checks that the previous row's error was cleared.
        String[][] cases = {
                {"", "https://chat.whatsapp.com/x", "Please Enter Group Name", null},
                {"Cats", "", null, "Please Enter Group Invitation Link"},
                {"Cats", "not a link", null, "Please Enter Valid Group Invitation Link"},
                {"Cats", "https://example.com/x", null, "Please Enter Valid Group Invitation Link"},
                {"Cats.fun", "https://chat.whatsapp.com/x", "Please Enter Group Name Without . # $ [ ] or /", null},
        };
        // Only one field is faulty per row: a dot in the name, or a link outside
        // chat.whatsapp.com, is refused even when the other field is fine.
        for (String[] c : cases) {
            name.setText(c[0]);
            link.setText(c[1]);
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(c[2], name.getError() == null ? null : name.getError().toString());
            assertEquals(c[3], link.getError() == null ? null : link.getError().toString());
        }
        ShadowLooper.idleMainLooper();
        // No toast and no finish mean that none of the five attempts was submitted.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void submitStoresTheGroupAndReturnsToTheHub() throws Exception {
        WhatsAppGroupActivity hub = hub();
        hub.findViewById(R.id.ll_submit_links).performClick();
        AddGroupActivity form = TestApp.open(hub, AddGroupActivity.class);
        ((EditText) form.findViewById(R.id.et_name)).setText("Cats");
        ((EditText) form.findViewById(R.id.et_link)).setText("http://chat.whatsapp.com/cats");
        // An http link is accepted here, yet the group list later opens it as https.
        form.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Group Added Successfully.", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(WhatsAppGroupActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(form.isFinishing());

        GroupSelectionActivity groups = Robolectric.buildActivity(GroupSelectionActivity.class,
                new Intent().putExtra(BaseActivity.EXTRA_CATEGORY_NAME, "Funny")).setup().get();
        ShadowLooper.idleMainLooper();
        // Stored under Funny, Cats sorts before Jokes and Memes, so it is row 0.
        assertEquals("Cats", text(groups, R.id.rv_category, 0, R.id.tv_group_name));
        TestApp.row(groups, R.id.rv_category, 0).itemView.findViewById(R.id.tv_group_name).performClick();
        assertEquals("https://chat.whatsapp.com/cats", shadowOf(groups).getNextStartedActivity().getDataString());
    }

    @Test
    public void daresListCopyShareAndRefresh() throws Exception {
        Activity main = TestApp.startLauncher().get();
        main.findViewById(R.id.btn_dares).performClick();
        DareActivity screen = TestApp.open(main, DareActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressHUD);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(2, TestApp.count(screen, R.id.rv_dare));

        // The order of the document's fields is not relied on, so the row holding Dance? is found
        // first.
        int dance = text(screen, R.id.rv_dare, 0, R.id.tv_question).equals("Dance?") ? 0 : 1;
        TestApp.row(screen, R.id.rv_dare, dance).itemView.findViewById(R.id.iv_answer_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("No", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Answer copied", ShadowToast.getTextOfLatestToast());
        // Sharing goes through a chooser whose wrapped ACTION_SEND intent carries the question as
        // plain text.
        TestApp.row(screen, R.id.rv_dare, dance).itemView.findViewById(R.id.iv_question_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Dance?", send.getStringExtra(Intent.EXTRA_TEXT));

        Map<String, Object> fields = new HashMap<>();
        fields.put("three", new ArrayList<>(Arrays.asList("Jump?", "Maybe")));
        dares.set(fields);
        // The refresh listener is read from the layout's private field and called directly, in
        // place of a swipe.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(screen.findViewById(R.id.swiperefresh), "mListener");
        refresh.onRefresh();
        ShadowLooper.idleMainLooper();
        // set replaces the whole document, so only Jump? remains.
        assertEquals(1, TestApp.count(screen, R.id.rv_dare));
        assertEquals("Jump?", text(screen, R.id.rv_dare, 0, R.id.tv_question));

        // Once the document is gone, a refresh keeps the last list instead of emptying it.
        dares.delete();
        refresh.onRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(1, TestApp.count(screen, R.id.rv_dare));
    }

    @Test
    public void aResumeDuringALoadLeavesNoDialogOpen() {
        DareActivity screen = Robolectric.buildActivity(DareActivity.class).setup().get();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pauses and resumes twice before any load finishes. Each resume may open another HUD, and
        // after idling none may still be showing.
        for (int i = 0; i < 2; i++) {
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnResume(screen);
        }
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
