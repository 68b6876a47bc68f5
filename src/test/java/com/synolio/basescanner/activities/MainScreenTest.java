/*
 * Exercises MainActivity's buttons, menu items and end-of-scan dialogs under Robolectric. Each
 * test clicks a view or menu item on a freshly launched activity. It then checks the clip played,
 * the intent started, the toast or dialog shown, the files written and the preferences saved.
 * Several tests repeat an action, first with no handler, app or network and then with one, to
 * reach both branches. checkActivities(true) makes intent starts fail so that the error toasts
 * appear.
 */
package com.synolio.basescanner.activities;

import static com.synolio.basescanner.activities.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.InterstitialAd;
import com.synolio.lie_detector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainActivity activity;

    @Before
    public void setUp() {
        // FileProvider holds a static cache of provider roots; clearing it before launch makes
        // share URIs resolve against this test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = launch();
        // Dialogs shown during launch are dropped, so getLatestDialog only sees what each test
        // opens.
        ShadowDialog.reset();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    Intent view(int urlId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlId)));
    }

    void goOffline() {
        // A null active network is what ConnectivityUtil.isConnected treats as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static int background(android.view.View view) {
        // Returns the drawable resource id the view's background was created from, for comparison
        // with R.drawable values.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void saveAsksForStorageThenWritesTheNextFreeNumberedFile() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // Seeds the album with an unrelated a.jpg and an empty SavedScan3.jpg. The save below must
        // pick 4, one past the highest numbered file, and leave the empty 3 untouched.
        assertTrue(album.mkdirs() && new File(album, "a.jpg").createNewFile() && new File(album, "SavedScan3.jpg").createNewFile());
        Gallery gallery = new Gallery(null);
        // Registering Gallery under the media authority lets the save's insert be read back from
        // gallery.inserts.
        ShadowContentResolver.registerProviderInternal("media", gallery);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(clip(activity, R.raw.save), lastClip());
        // The click only plays the sound and asks for storage permission; nothing is written until
        // permission is granted.
        assertFalse(new File(album, "SavedScan4.jpg").exists());

        answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        File saved = new File(album, "SavedScan4.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(0, new File(album, "SavedScan3.jpg").length());
        // The gallery row's DATA column must hold the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), gallery.inserts.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnSave).performClick();
        // Permission is already granted now, so a second click writes SavedScan5.jpg straight
        // away.
        assertTrue(new File(album, "SavedScan5.jpg").exists());
    }

    @Test
    public void saveThatCannotWriteToastsError() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file sits where the album folder should be, so the folder cannot be made and the
        // save toasts the error.
        assertTrue(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).createNewFile());
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Error: not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPutsTheScreenBackToStart() {
        // Puts the screen into a post-scan state by hand: a side shown, the polaroid visible, the
        // scan button set and readyToScan true.
        activity.needleSide = 1;
        activity.showSide();
        activity.polaroid.setVisibility(android.view.View.VISIBLE);
        activity.startButton.setImageResource(R.drawable.btn_scan);
        activity.readyToScan = true;

        activity.findViewById(R.id.btnReset).performClick();
        assertEquals(clip(activity, R.raw.reset), lastClip());
        assertEquals(R.drawable.background_neutral, background(activity.findViewById(R.id.rootLayout)));
        assertEquals(R.drawable.polaroid_plain, background(activity.polaroid));
        assertEquals(android.view.View.INVISIBLE, activity.polaroid.getVisibility());
        // After reset the photo view keeps a BitmapDrawable that holds no bitmap.
        assertNull(((BitmapDrawable) activity.photo.getDrawable()).getBitmap());
        assertEquals(R.drawable.btn_start, shadowOf(activity.startButton.getDrawable()).getCreatedFromResId());
        assertFalse(activity.readyToScan);
    }

    @Test
    public void facebookOpensTheAppLinkByVersionElseTheWebPage() {
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals(clip(activity, R.raw.facebook), lastClip());
        // With nothing able to handle either link, the click starts no activity.
        assertNull(nextStarted());

        // Each step installs a handler for the link it expects, and earlier handlers stay
        // installed, so the asserted link shows which one the activity chose.
        installHandler(activity, view(R.string.facebook_url));
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals(activity.getString(R.string.facebook_url), nextStarted().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002849;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        String page = "fb://page/" + activity.getString(R.string.facebook_page_id);
        installHandler(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals(page, nextStarted().getDataString());

        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        String modal = "fb://facewebmodal/f?href=" + activity.getString(R.string.facebook_url);
        installHandler(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(modal)));
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals(modal, nextStarted().getDataString());
    }

    @Test
    public void twitterOpensTheAppWhenInstalledElseTheWebPage() {
        activity.findViewById(R.id.btnTwitter).performClick();
        assertEquals(clip(activity, R.raw.twitter), lastClip());
        assertNull(nextStarted());

        installHandler(activity, view(R.string.twitter_web_url));
        activity.findViewById(R.id.btnTwitter).performClick();
        assertEquals(activity.getString(R.string.twitter_web_url), nextStarted().getDataString());

        shadowOf(activity.getPackageManager()).addPackage("com.twitter.android");
        installHandler(activity, view(R.string.twitter_app_url));
        activity.findViewById(R.id.btnTwitter).performClick();
        Intent app = nextStarted();
        assertEquals(activity.getString(R.string.twitter_app_url), app.getDataString());
        // The app link is started in a new task.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void moreAppsOpensTheStoreSearchOnlineElseSaysToConnect() {
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        // Online, the store search link is opened.
        assertEquals("market://search?q=pub:ExampleStudio", nextStarted().getDataString());

        // checkActivities(true) makes starting an intent with no resolving activity fail, which
        // surfaces as the Unable to open toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        assertEquals("Unable to open", ShadowToast.getTextOfLatestToast());

        // Offline, nothing is started and the connect-to-the-internet message appears in a dialog
        // instead.
        goOffline();
        shadowOf(activity).clickMenuItem(R.id.more_apps);
        assertNull(nextStarted());
        assertEquals("Please connect to the internet to perform this action",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void privacyOpensThePolicyOutsideTheEuAndOffersAdvertSettingsInside() {
        activity.prefs.edit().putBoolean("inEU", false).apply();
        shadowOf(activity).clickMenuItem(R.id.privacy);
        // Outside the EU the policy opens directly, with no dialog.
        assertEquals(activity.getString(R.string.privacy_policy_url), nextStarted().getDataString());

        activity.prefs.edit().putBoolean("inEU", true).apply();
        shadowOf(activity).clickMenuItem(R.id.privacy);
        // Inside the EU a choice dialog comes first; its positive button opens the policy and
        // dismisses the dialog.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        press(choice, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.privacy_policy_url), nextStarted().getDataString());
        assertFalse(choice.isShowing());

        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.privacy);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // If no activity can show the policy, a toast reports it.
        assertEquals("Unable to show", ShadowToast.getTextOfLatestToast());

        // The choice dialog's neutral button opens the consent dialog. Each pass pairs one consent
        // button with the status name saved under "status": negative gives NON_PERSONALIZED,
        // positive gives PERSONALIZED, neutral gives UNKNOWN.
        int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        ConsentStatus[] statuses = {ConsentStatus.NON_PERSONALIZED, ConsentStatus.PERSONALIZED, ConsentStatus.UNKNOWN};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.privacy);
            press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("This free app is supported by ads", shadowOf(consent).getTitle().toString());
            press(consent, buttons[i]);
            assertFalse(consent.isShowing());
            assertEquals(statuses[i].name(), activity.getSharedPreferences("consent_stand_in", 0).getString("status", null));
            // non_personalized is checked only for the first two answers: true after negative,
            // false after positive.
            if (i < 2)
                assertEquals(i == 0, activity.prefs.getBoolean("non_personalized", false));
        }
        // After the final neutral answer, non_personalized still reads false.
        assertFalse(activity.prefs.getBoolean("non_personalized", true));
    }

    @Test
    public void infoShowsTheIntroInTheAppFontAndDoneClosesIt() {
        shadowOf(activity).clickMenuItem(R.id.info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.txtMessage);
        assertEquals(activity.getString(R.string.intro_message), message.getText().toString());
        // The intro message is drawn in the text.otf font family.
        assertEquals("text.otf", shadowOf(message.getTypeface()).getFontDescription().getFamilyName());
        dialog.findViewById(R.id.btnDone).performClick();
        assertFalse(dialog.isShowing());
    }

    InterstitialAd interstitial() {
        return ReflectionHelpers.getField(activity, "interstitialAd");
    }

    @Test
    public void rateDialogOnTheThirdPickRatesSharesAndClosesIntoTheInterstitial() {
        // Three resetScan calls make the rate prompt due, so onScanComplete shows the rate dialog
        // rather than the share dialog.
        activity.resetScan();
        activity.resetScan();
        activity.resetScan();
        activity.onScanComplete();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_title).replace("$s", activity.getString(R.string.app_name)),
                ((TextView) rate.findViewById(R.id.txtRate)).getText().toString());

        rate.findViewById(R.id.btnRate).performClick();
        assertTrue(activity.prefs.getBoolean("isRated", false));
        assertEquals(activity.getString(R.string.rate_address), nextStarted().getDataString());
        rate.findViewById(R.id.btnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // Rate and Share start their intents but leave the dialog open.
        assertTrue(rate.isShowing());

        // Loads the interstitial through the private requestInterstitialAd so that Done has an ad
        // to show; the share test below covers Done with none loaded.
        ReflectionHelpers.callInstanceMethod(activity, "requestInterstitialAd");
        rate.findViewById(R.id.btnDone).performClick();
        assertFalse(rate.isShowing());
        assertEquals(1, interstitial().shownCount);

        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onScanComplete();
        // isRated is now set, so the next scan end opens a dialog without a rate button.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnRate));
        activity.onRate();
        // onRate with no resolvable store activity shows a toast instead.
        assertEquals("Unable to open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDialogSendsTheSavedScanAndClosesWithoutAnUnloadedInterstitial() {
        // Right after launch the rate prompt is not due, so finishing a scan opens the share
        // dialog.
        activity.onScanComplete();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The image is shared as image/png through the file provider URI for pictures/image.png.
        assertEquals("content://" + activity.getString(R.string.file_provider) + "/pictures/image.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        share.findViewById(R.id.btnDone).performClick();
        assertFalse(share.isShowing());
        // No interstitial was requested, so Done shows none.
        assertEquals(0, interstitial().shownCount);
    }
}
