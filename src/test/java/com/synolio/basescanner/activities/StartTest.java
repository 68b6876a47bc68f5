/*
 * Robolectric tests that start the main activity through the package's launcher intent and check
 * what a first and a later start show and play. launch() makes the media player report every clip
 * as 500 ms long and records each one in played, builds the activity through its whole start-up,
 * then runs the main looper's pending work. idle and press advance that paused looper, so delayed
 * steps run only when a test asks. The static played list and controller are shared between tests
 * and reset by each launch.
 */
package com.synolio.basescanner.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.synolio.lie_detector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every clip the media player was handed, in order. lastClip reads its end, so it throws if
     * nothing has played yet.
     */
    static final List<DataSource> played = new ArrayList<>();
    static ActivityController<MainActivity> controller;

    /** Starts the app as the launcher does; every clip it plays lasts 500 ms and is noted. */
    static MainActivity launch() {
        played.clear();
        // MediaInfo(500, 0) gives each clip a 500 ms duration and no preparation delay, so
        // idle(500) lets one clip play to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry stops pointing at MainActivity, so the
        // tests start where a user would.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Runs work posted during start-up, such as the consent update posted to the main looper,
        // before any test looks at dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void idle(long millis) {
        // Moves the looper clock forward and runs each task due within that window; idle(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A dialog button's click arrives through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    static DataSource lastClip() {
        return played.get(played.size() - 1);
    }

    static DataSource clip(Context context, int rawId) {
        return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + rawId);
    }

    /** The gallery: it answers with one row holding the picked file's path and notes what is added. */
    static class Gallery extends ContentProvider {
        final String path;
        final List<ContentValues> inserts = new ArrayList<>();

        Gallery(String path) {
            this.path = path;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row has one value, so the projection must name exactly one column or addRow
            // throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Keeps the values for later checks and answers with the request's own URI.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserts.add(values); return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Some other app opens this intent. */
    static void installHandler(Activity activity, Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "handler";
        handler.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    /** The system's permission screen answers the request that the activity just made. */
    static void answerPermission(Activity activity, String permission, int result) {
        // Takes the request the activity started for a result and checks that it asked for exactly
        // this one permission.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{permission}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Granting comes before the reply so a permission check made while handling the result
        // already sees it.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(permission);
        // Replies as the permission screen does, with one name and one result in matching arrays.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void firstLaunchShowsMainScreenIntroMenuAndConsent() {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgPolaroid).getVisibility());
        for (int id : new int[]{R.id.btnStart, R.id.btnSave, R.id.btnReset, R.id.btnFacebook, R.id.btnTwitter, R.id.layoutAdBanner})
            assertTrue(activity.findViewById(id).isShown());

        // Index 0 is the intro; the consent dialog is shown last.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog intro = ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.intro_message), ((TextView) intro.findViewById(R.id.txtMessage)).getText().toString());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This free app is supported by ads", shadowOf(consent).getTitle().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(6, toolbar.getMenu().size());
        assertFalse(toolbar.isOverflowMenuShowing());
        // The first clip lasts 500 ms, so after this wait it has finished and the overflow menu is
        // open.
        idle(500);
        assertTrue(toolbar.isOverflowMenuShowing());
        assertEquals(clip(activity, R.raw.intro_1), lastClip());
    }

    @Test
    public void laterLaunchShowsNoIntroAndPlaysAnotherGreetingOnceScanWasHinted() {
        // The first launch stores the flag that a later launch reads, and the reset drops that
        // launch's dialogs so the count covers only the second.
        launch().prefs.edit().putBoolean("isPressScanShown", true).apply();
        ShadowDialog.reset();
        MainActivity activity = launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The one dialog lacks the intro's message view, so it is not the intro.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage));
        idle(500);
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).isOverflowMenuShowing());
        // Either greeting passes, since the test does not fix which one is chosen.
        assertTrue(played.contains(clip(activity, R.raw.intro_2)) || played.contains(clip(activity, R.raw.intro_3)));
    }
}
