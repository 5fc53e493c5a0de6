package com.cysaro.k_taleclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KtaleStartupTest {
    @Test
    public void splashShowsVersionOpensDbAndAsksForStorage() {
        ActivityController<KtaleClassicMainActivity> ctl = Robolectric.buildActivity(KtaleClassicMainActivity.class).setup();
        KtaleClassicMainActivity act = ctl.get();
        assertEquals("Version 1.1.9", ((TextView) act.findViewById(R.id.id_txtvappversion)).getText().toString());
        assertTrue(act.getDatabasePath("akatale.db").exists());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
    }
}
