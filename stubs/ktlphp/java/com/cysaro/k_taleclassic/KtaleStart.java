// The start command (README): runs the app as a user would, in Robolectric against the ktlphp
// stand-in. It grants the permissions the manifest asks for, launches KtaleClassicMainActivity, gives it
// window focus so that its own Continue fires, and follows each screen the app opens until one
// waits for the user, printing each screen's texts and writing its PNG under target/screens/.
package com.cysaro.k_taleclassic;

import android.app.Activity;

import java.io.File;

import ktlphp.KtlphpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KtaleStart {
    @Test
    public void start() throws Exception {
        File[] earlier = new File("target/screens").listFiles();
        for (File f : earlier == null ? new File[0] : earlier) { f.delete(); }
        try (KtlphpServer server = KtalePhone.server()) {
            System.out.println("ktlphp stand-in at " + server.folder());
            ActivityController<KtaleClassicMainActivity> ctl = Robolectric.buildActivity(KtaleClassicMainActivity.class).setup();
            Activity screen = ctl.get();
            show(screen, 1);
            ctl.windowFocusChanged(true);
            for (int n = 2; (screen = KtalePhone.follow(screen)) != null; n++) {
                show(screen, n);
            }
        }
    }

    private static void show(Activity screen, int n) throws Exception {
        KtalePhone.idle();
        File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        KtalePhone.screenshot(screen, png);
        System.out.println("==== " + screen.getClass().getSimpleName() + " (" + png + ")\n" + KtalePhone.texts(screen));
    }
}
