/*
 * Runs ServiceUtil directly through ServiceController and indirectly through the boot broadcast.
 * The tests check the overlay view it adds, that view's layout parameters and the foreground
 * notification. They also check how the "flag", "check_service" and "reboot" preferences steer the
 * service. Each test starts from cleared static colour state, so a colour set by one test can't
 * leak into the next.
 */
package com.priroto.nightmode_protecteyes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.priroto.nightmode_protecteyes.MainActivity;
import com.priroto.nightmode_protecteyes.MainActivityTest;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A fresh process: nothing has set the overlay colour yet.
        Field color = ServiceUtil.class.getDeclaredField("color");
        color.setAccessible(true);
        color.set(null, null);
    }

    private ShadowWindowManagerImpl windows() {
        return Shadow.extract(app.getSystemService(WindowManager.class));
    }

    @Test
    public void overlayShowsTheSetColourWithNotificationAndGoesOnDestroy() {
        prefs.edit().putInt("flag", WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN).commit();
        // The alpha string and the RGB string are joined into one colour: "40" and "66BB6A" give
        // 0x4066BB6A below.
        ServiceUtil.color("40", "66BB6A");
        ServiceController<ServiceUtil> controller = Robolectric.buildService(ServiceUtil.class).create().startCommand(0, 1);

        View overlay = windows().getViews().get(0);
        assertEquals(0x4066BB6A, ((ColorDrawable) overlay.getBackground()).getColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
        // The foreground notification's tap intent is unwrapped to check that it opens
        // MainActivity.
        Intent open = shadowOf(shadowOf(controller.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // A start while running replaces the overlay.
        controller.startCommand(0, 2);
        // The second start removes the old overlay before adding a new one, so only one view
        // remains.
        assertEquals(1, windows().getViews().size());
        controller.destroy();
        assertTrue(windows().getViews().isEmpty());
    }

    @Test
    public void noOverlayNorNotificationWhenTheServiceIsNotToRun() {
        // With "check_service" false, a start shows nothing and posts no foreground notification.
        prefs.edit().putBoolean("check_service", false).commit();
        ServiceController<ServiceUtil> off = Robolectric.buildService(ServiceUtil.class).create().startCommand(0, 1);
        assertNull(shadowOf(off.get()).getLastForegroundNotification());
        off.destroy();

        // Started again with the service turned off: the shown overlay and notification go.
        prefs.edit().putBoolean("check_service", true).commit();
        ServiceController<ServiceUtil> on = Robolectric.buildService(ServiceUtil.class).create().startCommand(0, 1);
        // The preference is turned off while the service is running. The next start must take down
        // the overlay it already showed and leave the foreground state.
        prefs.edit().putBoolean("check_service", false).commit();
        on.startCommand(0, 2);
        assertTrue(windows().getViews().isEmpty());
        assertTrue(shadowOf(on.get()).isForegroundStopped());
        on.destroy();
    }

    @Test
    public void bootRestartsTheOverlayInTheStoredColour() {
        // Lower-case "a0" is accepted as the alpha and becomes the top byte 0xA0. The low bytes
        // come from colour index 8.
        prefs.edit().putInt("color_choose", 8).putString("progress_alpha", "a0").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper delivers the broadcast to its receiver, which starts the service
        // that overlayColor then runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xA0AB47BC, MainActivityTest.overlayColor(app));
    }

    @Test
    public void bootStartsNothingWhenStartOnBootIsOff() {
        prefs.edit().putBoolean("reboot", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With "reboot" stored false, the boot broadcast leaves the started-service queue empty.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
