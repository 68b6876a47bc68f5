/*
 * Walks MainActivity through a whole scan under Robolectric. The start button opens a photo picker
 * fragment, and a photo is then taken with the camera or picked from the album. Done hands the
 * photo to the activity, and a second press runs the timed scan. The scan lands on a side, saves
 * image.png and opens the share or rate dialog. Helpers write real JPEGs with a chosen EXIF
 * orientation so decoded sizes and rotations can be checked. RecordingSoundPool captures each
 * SoundPool the app builds so a test can report a recording as loaded, and idle clock advances
 * drive the timed steps.
 */
package com.synolio.basescanner.activities;

import static com.synolio.basescanner.activities.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolio.basescanner.photo.PhotoFragment;
import com.synolio.lie_detector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanFlowTest.RecordingSoundPool.class)
public class ScanFlowTest {

    /** Keeps each SoundPool the app builds, so the test can tell it that a file has loaded. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it outlives each shadow instance; setUp clears it so the size checked in a
         * test counts only pools built during that test.
         */
        static final List<RecordingSoundPool> pools = new ArrayList<>();

        @Implementation
        @Override
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            super.setOnLoadCompleteListener(listener);
            // A pool is recorded when the app sets its load listener, after the parent shadow has
            // stored that listener.
            pools.add(this);
        }
    }

    MainActivity activity;

    @Before
    public void setUp() {
        RecordingSoundPool.pools.clear();
        // The support library caches each provider's roots, which are new folders in every test.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = StartTest.launch();
        ShadowDialog.reset();
    }

    PhotoFragment openPicker() {
        activity.findViewById(R.id.btnStart).performClick();
        // idle(0) lets pending work run so the picker fragment is attached before the lookup by
        // tag.
        idle(0);
        return (PhotoFragment) activity.getSupportFragmentManager().findFragmentByTag("fragPhotoPicker");
    }

    static void writeJpeg(File file, int width, int height, int orientation) throws Exception {
        // Writes a blank RGB JPEG of the given size, then rewrites its EXIF orientation tag so the
        // app's decoder sees the requested rotation.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** Camera permission granted, the capture written with the given EXIF orientation. */
    Bitmap takePhoto(PhotoFragment picker, int orientation) throws Exception {
        // Installs a camera handler so the capture intent resolves when the button is pressed.
        installHandler(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        picker.getView().findViewById(R.id.btnTakePhoto).performClick();
        // Permission is asked only the first time; later calls in the same test find it granted
        // and go straight to capture.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            answerPermission(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://" + activity.getString(R.string.file_provider) + "/pictures/image.jpg", output.toString());
        // The app reads the capture from its own output file, not from the result intent, which is
        // empty here, so the JPEG must be written to pictures/image.jpg before RESULT_OK arrives.
        writeJpeg(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"), 400, 200, orientation);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        return shownBitmap((ImageView) picker.getView().findViewById(R.id.imgPhoto));
    }

    static Bitmap shownBitmap(ImageView view) {
        // Returns null when the view has no drawable, as when no photo has been picked.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    void pickByCameraAndPressDone() throws Exception {
        PhotoFragment picker = openPicker();
        takePhoto(picker, ExifInterface.ORIENTATION_NORMAL);
        picker.getView().findViewById(R.id.btnDone).performClick();
        // idle(2000) gives the picker time to close and hand the photo over, as the asserts after
        // it require.
        idle(2000);
    }

    int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickByCamera() throws Exception {
        MediaPlayer intro = ReflectionHelpers.getField(activity, "mediaPlayer");
        PhotoFragment picker = openPicker();
        assertEquals(clip(activity, R.raw.photo_picker_start_1), lastClip());
        // Opening the picker plays its start clip and releases the intro MediaPlayer, whose state
        // becomes END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
        Bitmap photo = takePhoto(picker, ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(50, photo.getWidth());
        // A 400x200 capture with ROTATE_90 shows as 50x100: each side is cut to a quarter, giving
        // 100x50, and then turned a quarter turn.
        assertEquals(100, photo.getHeight());
        assertEquals(View.INVISIBLE, picker.getView().findViewById(R.id.btnTakePhoto).getVisibility());
        // With a photo shown, the take button hides and the polaroid frame appears.
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.imgPolaroid).getVisibility());

        picker.getView().findViewById(R.id.btnDone).performClick();
        idle(2000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragPhotoPicker"));
        assertEquals(clip(activity, R.raw.photo_picker_done_1), lastClip());
        // The activity shows the very bitmap the picker decoded, not a copy.
        assertSame(photo, shownBitmap(activity.photo));
        assertEquals(View.VISIBLE, activity.polaroid.getVisibility());
        // After Done, the start button becomes the animated scan button and the scan message
        // dialog opens.
        assertEquals(R.drawable.btn_scan, resOf(activity.startButton));
        assertNotNull(activity.startButton.getAnimation());
        assertEquals(activity.getString(R.string.scan_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(2, activity.needleSide);
    }

    @Test
    public void captureArrivingAfterTheActivityIsRecreatedIsShown() throws Exception {
        PhotoFragment picker = openPicker();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        installHandler(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        picker.getView().findViewById(R.id.btnTakePhoto).performClick();
        // The request code is read before recreating, because the result must reach the new
        // activity under that same code.
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        writeJpeg(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"), 400, 200, ExifInterface.ORIENTATION_NORMAL);
        activity = controller.recreate().get();
        // The result reaches the recreated activity, and the picker fragment restored with it
        // decodes the 400x200 capture to 100 wide.
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, new Intent());
        picker = (PhotoFragment) activity.getSupportFragmentManager().findFragmentByTag("fragPhotoPicker");
        assertEquals(100, shownBitmap((ImageView) picker.getView().findViewById(R.id.imgPhoto)).getWidth());
    }

    @Test
    public void pickFromAlbum() throws Exception {
        PhotoFragment picker = openPicker();
        picker.getView().findViewById(R.id.btnPhotoAlbum).performClick();
        answerPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Choose a Photo", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The album opens through a chooser titled Choose a Photo that wraps an ACTION_PICK
        // intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 80, 120, ExifInterface.ORIENTATION_NORMAL);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers a Gallery built with the picked file's path under the media authority, which
        // is the authority of the URI returned below.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picked.getAbsolutePath()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap photo = shownBitmap((ImageView) picker.getView().findViewById(R.id.imgPhoto));
        assertEquals(20, photo.getWidth());
        // An 80x120 album image shows as 20x30, a quarter in each side.
        assertEquals(30, photo.getHeight());
    }

    @Test
    public void scanEndsInShareDialogWithImageSaved() throws Exception {
        pickByCameraAndPressDone();
        ShadowDialog.reset();
        // With needleSide 0 either side is accepted below, and needleSide is still 0 once the scan
        // ends.
        activity.needleSide = 0;
        activity.findViewById(R.id.btnStart).performClick();
        assertTrue(activity.scanning);
        // While scanning, Save is disabled, the scanner arm is lit and the scan clip plays.
        assertFalse(activity.findViewById(R.id.btnSave).isEnabled());
        assertEquals(R.drawable.scanner_arm_lit, resOf((ImageView) activity.findViewById(R.id.imgScannerArm)));
        assertEquals(clip(activity, R.raw.scan_sound), lastClip());

        // Advances the clock 11.5 seconds, past the end of the scan that the asserts below expect.
        idle(10000 + 1000 + 500);
        int background = shadowOf(activity.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId();
        boolean left = background == R.drawable.background_left;
        assertTrue(left || background == R.drawable.background_right);
        // The background, the polaroid and the clip must all agree on the same side.
        assertEquals(left ? R.drawable.polaroid_left : R.drawable.polaroid_right, shadowOf(activity.polaroid.getBackground()).getCreatedFromResId());
        assertEquals(clip(activity, left ? R.raw.left_1 : R.raw.right_1), lastClip());
        assertEquals(0, activity.needleSide);
        assertFalse(activity.scanning);
        assertTrue(activity.findViewById(R.id.btnSave).isEnabled());
        // The finished scan is written as pictures/image.png, and the share dialog follows because
        // no rate prompt is due.
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.png").length() > 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnShare));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnRate));
    }

    @Test
    public void sideChosenInSecretDecidesWhereTheScanLands() throws Exception {
        pickByCameraAndPressDone();
        // After go_right is chosen in the menu, a volume-down press during the scan is consumed,
        // and so is Back, which leaves the activity running; the scan then lands left.
        shadowOf(activity).clickMenuItem(R.id.go_right);
        activity.findViewById(R.id.btnStart).performClick();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        idle(11000);
        assertEquals(R.drawable.background_left, shadowOf(activity.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.polaroid_left, shadowOf(activity.polaroid.getBackground()).getCreatedFromResId());
        assertEquals(clip(activity, R.raw.left_1), lastClip());
    }

    @Test
    public void exifOrientationTurnsThePhotoUpright() throws Exception {
        PhotoFragment picker = openPicker();
        Bitmap upright = takePhoto(picker, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(100, upright.getWidth());
        // Shadow bitmap descriptions list applied transforms, so the presence or absence of a
        // rotate step shows whether the photo was turned.
        assertFalse(shadowOf(upright).getDescription().contains("rotate"));
        Bitmap turned = takePhoto(picker, ExifInterface.ORIENTATION_ROTATE_180);
        assertEquals(100, turned.getWidth());
        assertTrue(shadowOf(turned).getDescription().contains("rotate 180.0"));
        turned = takePhoto(picker, ExifInterface.ORIENTATION_ROTATE_270);
        // ROTATE_270 swaps the sides as ROTATE_90 does, giving 50 wide, while ROTATE_180 keeps
        // 100.
        assertEquals(50, turned.getWidth());
        assertTrue(shadowOf(turned).getDescription().contains("rotate 270.0"));
    }

    @Test
    public void ratePromptComesOnEveryThirdPickWhileOnlineAndNotRated() {
        // Only resetScan calls move the count here: after none or two the prompt is off, the third
        // turns it on, and either isRated or going offline turns it off again.
        assertFalse(activity.shouldShowRatePrompt());
        activity.resetScan();
        activity.resetScan();
        assertFalse(activity.shouldShowRatePrompt());
        activity.resetScan();
        assertTrue(activity.shouldShowRatePrompt());
        activity.prefs.edit().putBoolean("isRated", true).apply();
        assertFalse(activity.shouldShowRatePrompt());
        activity.prefs.edit().putBoolean("isRated", false).apply();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(activity.shouldShowRatePrompt());
    }

    @Test
    public void deniedPermissionCancelledResultOrNoCursorChangeNothing() throws Exception {
        PhotoFragment picker = openPicker();
        installHandler(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        picker.getView().findViewById(R.id.btnTakePhoto).performClick();
        answerPermission(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        // Drains every intent started for a result and checks that none is a capture, since the
        // denied camera permission must stop it.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());

        picker.getView().findViewById(R.id.btnPhotoAlbum).performClick();
        answerPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // A cancelled album result with no data changes nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        picker.getView().findViewById(R.id.btnPhotoAlbum).performClick();
        // The second album click asks for no permission again; its URI names an authority with no
        // registered provider, so no cursor is found.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nothing/1")));

        assertNull(shownBitmap((ImageView) picker.getView().findViewById(R.id.imgPhoto)));
        // The picker stays empty, with the take button still visible.
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.btnTakePhoto).getVisibility());
    }

    @Test
    public void doneWithoutPhotoOnlyClosesThePicker() {
        PhotoFragment picker = openPicker();
        ShadowDialog.reset();
        picker.getView().findViewById(R.id.btnDone).performClick();
        idle(2000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragPhotoPicker"));
        // Done with no photo keeps the start state: not ready, polaroid hidden, start button shown
        // and no scan dialog.
        assertFalse(activity.readyToScan);
        assertEquals(View.INVISIBLE, activity.polaroid.getVisibility());
        assertEquals(R.drawable.btn_start, resOf(activity.startButton));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void userRecordingPlaysThroughSoundPoolAndEndsTheScan3sLater() throws Exception {
        pickByCameraAndPressDone();
        File recording = new File(activity.getFilesDir(), "recordingLeft.3gp");
        assertTrue(recording.createNewFile());
        // A recordingLeft.3gp file plus the recordingLeft preference, with go_left chosen, make
        // the scan end by playing that recording through a SoundPool.
        activity.prefs.edit().putBoolean("recordingLeft", true).apply();
        shadowOf(activity).clickMenuItem(R.id.go_left);
        ShadowDialog.reset();
        activity.findViewById(R.id.btnStart).performClick();
        idle(11000);
        assertEquals(1, RecordingSoundPool.pools.size());
        // Exactly one pool has been built, but the scan keeps running until the file reports
        // loaded.
        assertTrue(activity.scanning);

        // Reporting the load makes the pool play the recording.
        RecordingSoundPool.pools.get(0).notifyPathLoaded(recording.getPath(), true);
        assertTrue(RecordingSoundPool.pools.get(0).wasPathPlayed(recording.getPath()));
        // Three seconds after playback the scan ends, image.png is saved and the share dialog
        // opens.
        idle(3000);
        assertFalse(activity.scanning);
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.png").exists());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnShare));
    }
}
