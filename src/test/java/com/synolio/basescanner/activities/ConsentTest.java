/*
 * Drives MainActivity's ad-consent flow under Robolectric. Each test launches the activity and
 * then either answers the consent dialog or calls the consent callback directly. It then checks
 * the saved preferences, the banner AdView placed in layoutAdBanner, whether that banner's
 * AdRequest asks for non-personalized ads, and how many Fabric kits were started. A second launch
 * within a test checks that the answer is remembered and that no dialog appears again.
 */
package com.synolio.basescanner.activities;

import static com.synolio.basescanner.activities.StartTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.synolio.lie_detector.R;
import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Before
    public void setUp() {
        // Fabric.kits is static and outlives each test, so the kit counts asserted below hold only
        // when every test starts from an empty list.
        Fabric.kits.clear();
    }

    static LinearLayout banners(MainActivity activity) {
        return activity.findViewById(R.id.layoutAdBanner);
    }

    static boolean nonPersonalized(AdRequest request) {
        // True only when the request carries AdMob adapter extras whose "npa" value is the string
        // "1"; a request with no AdMob extras counts as personalized.
        return request.adapterExtras.containsKey(AdMobAdapter.class)
                && "1".equals(request.adapterExtras.get(AdMobAdapter.class).getString("npa"));
    }

    static AlertDialog answer(MainActivity activity, int button) {
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The consent dialog must not be cancelable, so only one of its buttons can close it.
        assertFalse(ReflectionHelpers.<Boolean>getField(consent, "mCancelable"));
        press(consent, button);
        assertFalse(consent.isShowing());
        return consent;
    }

    @Test
    public void yesLoadsPersonalizedBannerAndCrashReportingAndIsRememberedNextLaunch() {
        MainActivity activity = launch();
        assertEquals(0, banners(activity).getChildCount());
        answer(activity, AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.prefs.getBoolean("non_personalized", true));
        assertEquals(1, banners(activity).getChildCount());
        assertFalse(nonPersonalized(((AdView) banners(activity).getChildAt(0)).request));
        // Answering yes starts crash reporting at once, which adds one kit.
        assertEquals(1, Fabric.kits.size());

        ShadowDialog.reset();
        MainActivity next = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(next.prefs.getBoolean("inEU", false));
        assertFalse(nonPersonalized(((AdView) banners(next).getChildAt(0)).request));
        // Kits are not cleared between the two launches, so the remembered yes starting crash
        // reporting again brings the count to 2.
        assertEquals(2, Fabric.kits.size());
    }

    @Test
    public void noLoadsNonPersonalizedAdsWithoutCrashReportingAndIsRemembered() {
        MainActivity activity = launch();
        answer(activity, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.prefs.getBoolean("non_personalized", false));
        assertTrue(nonPersonalized(((AdView) banners(activity).getChildAt(0)).request));
        assertTrue(Fabric.kits.isEmpty());

        // Forcing readyToScan lets onStartPressed run without a picked photo, so the interstitial
        // it requests can be checked for the same non-personalized flag.
        activity.readyToScan = true;
        activity.onStartPressed();
        assertTrue(nonPersonalized(ReflectionHelpers.<InterstitialAd>getField(activity, "interstitialAd").request));

        ShadowDialog.reset();
        MainActivity next = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(nonPersonalized(((AdView) banners(next).getChildAt(0)).request));
        assertTrue(Fabric.kits.isEmpty());
    }

    @Test
    public void outsideTheEeaOrOnFailureBannerAndCrashReportingStartAtOnce() {
        MainActivity activity = launch();
        ConsentInformation information = ConsentInformation.getInstance(activity);
        information.inEeaOrUnknown = false;
        // Calling the callback directly with inEeaOrUnknown false and an UNKNOWN status takes the
        // outside-EEA branch: inEU is stored as false, and the banner and crash reporting start
        // without any dialog.
        new ConsentInfoCallback(activity, information, activity.prefs.edit()).onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        assertFalse(activity.prefs.getBoolean("inEU", true));
        assertEquals(1, banners(activity).getChildCount());
        assertEquals(1, Fabric.kits.size());

        activity.prefs.edit().putBoolean("inEU", true).apply();
        // With inEU preset to true, a failed consent lookup still reads true afterwards and adds
        // another banner and kit, so both counts reach 2 in the same activity.
        new ConsentInfoCallback(activity, information, activity.prefs.edit()).onFailedToUpdateConsentInfo("no network");
        assertTrue(activity.prefs.getBoolean("inEU", false));
        assertEquals(2, banners(activity).getChildCount());
        assertEquals(2, Fabric.kits.size());
    }
}
