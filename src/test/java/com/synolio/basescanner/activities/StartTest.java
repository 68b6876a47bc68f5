package com.synolio.basescanner.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstLaunchShowsMainScreenIntroMenuAndConsent() {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgPolaroid).getVisibility());
        for (int id : new int[]{R.id.btnStart, R.id.btnSave, R.id.btnReset, R.id.btnFacebook, R.id.btnTwitter, R.id.layoutAdBanner})
            assertTrue(activity.findViewById(id).isShown());

        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog intro = ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.intro_message), ((TextView) intro.findViewById(R.id.txtMessage)).getText().toString());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This free app is supported by ads", shadowOf(consent).getTitle().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(6, toolbar.getMenu().size());
        assertFalse(toolbar.isOverflowMenuShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(toolbar.isOverflowMenuShowing());
    }
}
