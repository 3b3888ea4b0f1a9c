/*
 * Tests MainActivity under Robolectric against the app's real default shared preferences and
 * system settings, checking what each control stores and what it starts. Preferences are seeded
 * before open() so the activity reads them while it is created. open() then empties the
 * started-service queue, so each assertion sees only what the test's own clicks started. Colour
 * and flag checks go through startedOverlay, which runs the last started ServiceUtil intent and
 * inspects the view that service adds to the window manager. ServiceUtilTest reuses startedOverlay
 * and overlayColor for its boot checks.
 */
package com.priroto.nightmode_protecteyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priroto.nightmode_protecteyes.util.ServiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same default preferences the app reads and writes, so a test can seed values before
     * open() and read results back after a click.
     */
    private Application app;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * setup() drives the activity through create, start and resume. Starts made during that
     * startup are dropped, so getNextStartedService afterwards returns only starts caused by the
     * test.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
    }

    /**
     * The generic return lets call sites assign to SeekBar, SwitchCompat and other view types
     * without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Runs the overlay service that was started last, as Android would, and returns its overlay. */
    public static View startedOverlay(Application app) {
        ShadowApplication shadowApp = shadowOf(app);
        Intent started = null;
        // Drains the queue and keeps only the newest intent, because one action can start the
        // service more than once and the last start decides the colour. If nothing was started,
        // started stays null and the next line throws.
        for (Intent next; (next = shadowApp.getNextStartedService()) != null; ) {
            started = next;
        }
        assertEquals(ServiceUtil.class.getName(), started.getComponent().getClassName());
        // Passing the started intent and running onStartCommand makes the service build its
        // overlay exactly as it would for that start.
        ServiceUtil service = Robolectric.buildService(ServiceUtil.class, started).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        // The newest added view is taken, so an overlay from an earlier start in the same test
        // doesn't hide the current one.
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    public static int overlayColor(Application app) {
        return ((ColorDrawable) startedOverlay(app).getBackground()).getColor();
    }

    // The flags the app gave, without the one that the window manager adds.
    private int overlayFlags() {
        // The flag is cleared so the comparison is an exact equality on what the app asked for.
        return ((WindowManager.LayoutParams) startedOverlay(app).getLayoutParams()).flags
                & ~WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    private void drag(int id, int progress) {
        SeekBar bar = view(id);
        bar.setProgress(progress);
        // setProgress alone fires only onProgressChanged. Calling onStopTrackingTouch imitates
        // lifting the finger, which is where these tests expect saving and applying to happen.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void opensWithStoredValuesAndAppliesStoredColour() {
        // Seeds every stored value at once. "reboot" false should leave the boot switch unchecked,
        // and the other keys feed the seek bars, labels and overlay colour checked below.
        prefs.edit().putBoolean("reboot", false).putInt("progress_color", 55).putFloat("progress_alpha_color", 105f)
                .putString("progress_alpha", "69").putInt("color_choose", 3).putInt("progress_screen_brigh", 128).commit();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // Started the way the launcher starts it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(((SwitchCompat) view(R.id.switch_compat_turn_service_change)).isChecked());
        assertFalse(((SwitchCompat) view(R.id.switch_compat_reboot)).isChecked());
        assertEquals(55, ((SeekBar) view(R.id.sb_Dark)).getProgress());
        // The brightness bar follows the system setting (200), not the stored 128. The label below
        // still shows 50 % because it comes from the stored value: 128 * 100 / 255 = 50.19, shown
        // as 50.
        assertEquals(200, ((SeekBar) view(R.id.sb_Hight)).getProgress());
        assertEquals(" (50 %) ", ((TextView) view(R.id.tv_percentColor)).getText().toString());
        assertEquals(" (50 %)", ((TextView) view(R.id.tv_percentBrigh)).getText().toString());
        // The top byte 0x69 is the stored alpha string "69". The low three bytes are the
        // list_color entry at the stored "color_choose" index 3.
        assertEquals(0x69FF734D, overlayColor(app));
    }

    @Test
    public void mainButtonStopsAndStartsTheOverlay() {
        open();
        View main = view(R.id.btn_turnMain);
        main.performClick();
        // Each press flips "progress_main" and swaps the button's background drawable. Switching
        // off stops ServiceUtil, and switching back on starts it again.
        assertFalse(prefs.getBoolean("progress_main", true));
        assertEquals(R.drawable.shape_circle_state_off, shadowOf(main.getBackground()).getCreatedFromResId());
        assertEquals(ServiceUtil.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        main.performClick();
        assertTrue(prefs.getBoolean("progress_main", false));
        assertEquals(R.drawable.shape_circle_state_on, shadowOf(main.getBackground()).getCreatedFromResId());
        assertEquals(ServiceUtil.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainButtonStartsNothingWhenTheServiceSwitchIsOff() {
        // With "progress_main" stored false, the next press would turn the overlay on. Because the
        // service switch is turned off first, that press must start nothing.
        prefs.edit().putBoolean("progress_main", false).commit();
        open();
        view(R.id.switch_compat_turn_service_change).performClick();
        view(R.id.btn_turnMain).performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void brightnessIsSavedAndAppliedOnReleaseWithAFloorOf20() {
        open();
        // Progress 10 is raised to the floor of 20 before it is stored, written to the system
        // setting and shown. The label reads 7 % because 20 * 100 / 255 = 7.8, truncated.
        drag(R.id.sb_Hight, 10);
        assertEquals(" (7 %)", ((TextView) view(R.id.tv_percentBrigh)).getText().toString());
        assertEquals(20, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(20, prefs.getInt("progress_screen_brigh", -1));

        drag(R.id.sb_Hight, 128);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The activity's own window brightness is set as well, on the 0 to 1 scale: 128 / 255 =
        // 0.502.
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertEquals(" (50 %)", ((TextView) view(R.id.tv_percentBrigh)).getText().toString());
    }

    @Test
    public void darknessIsSavedAndReapplied() {
        // Colour index 9 is fixed first so that the expected overlay colour only changes with the
        // alpha.
        prefs.edit().putInt("color_choose", 9).commit();
        open();
        drag(R.id.sb_Dark, 55);
        // The alpha string "69" is hex for 105, the whole part of the stored float 105.05.
        assertEquals("69", prefs.getString("progress_alpha", null));
        assertEquals(55, prefs.getInt("progress_color", -1));
        assertEquals(105.05f, prefs.getFloat("progress_alpha_color", -1), 0.001f);
        assertEquals(" (50 %) ", ((TextView) view(R.id.tv_percentColor)).getText().toString());
        assertEquals(0x6926A69A, overlayColor(app));

        // 16 and below on the alpha scale is no tint at all.
        drag(R.id.sb_Dark, 8);
        // At progress 8 the alpha string is "00", so the overlay keeps its colour but becomes
        // fully transparent.
        assertEquals("00", prefs.getString("progress_alpha", null));
        assertEquals(0x0026A69A, overlayColor(app));
    }

    @Test
    public void eachColourButtonStoresItsIndexAndReapplies() {
        // Seeding alpha "80" makes each expected colour "80" followed by the list_color entry. Any
        // value with a top byte of 0x80 or more is beyond int range, so it is parsed as a long and
        // cast down to the negative int that getColor returns.
        prefs.edit().putString("progress_alpha", "80").putFloat("progress_alpha_color", 128f).commit();
        open();
        int[] buttons = {R.id.btn_brown, R.id.btn_gray, R.id.btn_orange, R.id.btn_red, R.id.btn_violet,
                R.id.btn_yellow_red, R.id.btn_green, R.id.btn_pink, R.id.btn_purple, R.id.btn_teal};
        String[] colours = app.getResources().getStringArray(R.array.list_color);
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            assertEquals(i, prefs.getInt("color_choose", -1));
            assertEquals((int) Long.parseLong("80" + colours[i], 16), overlayColor(app));
        }
    }

    @Test
    public void serviceSwitchOffOnlySetsTheColourAndOnRestartsTheOverlay() {
        open();
        SwitchCompat service = view(R.id.switch_compat_turn_service_change);
        // The first press turns the switch off. It only saves the preference and starts no
        // service.
        service.performClick();
        assertFalse(prefs.getBoolean("turn_service_custom", true));
        assertNull(shadowOf(app).getNextStartedService());

        service.performClick();
        assertTrue(prefs.getBoolean("turn_service_custom", false));
        // Turning the switch back on also sets "check_service", and startedOverlay fails unless a
        // ServiceUtil start was recorded.
        assertTrue(prefs.getBoolean("check_service", false));
        startedOverlay(app);
    }

    @Test
    public void statusBarSwitchStoresTheOverlayFlags() {
        open();
        SwitchCompat statusBar = view(R.id.switch_compat_status_bar_color);
        statusBar.performClick();
        assertFalse(prefs.getBoolean("statur_bar_color", true));
        // Turning the status-bar switch off stores FLAG_NOT_FOCUSABLE as the overlay's flags.
        // Turning it on gives FLAG_LAYOUT_IN_SCREEN, and the service reads the stored value on its
        // next start.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, prefs.getInt("flag", -1));
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                overlayFlags());

        statusBar.performClick();
        assertTrue(prefs.getBoolean("statur_bar_color", false));
        assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                overlayFlags());
    }

    @Test
    public void rebootSwitchIsStored() {
        open();
        view(R.id.switch_compat_reboot).performClick();
        assertFalse(prefs.getBoolean("reboot", true));
    }

    @Test
    public void supportRowsStartTheirActivities() {
        open();
        view(R.id.linear_feedback).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        assertEquals(app.getString(R.string.app_name), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        view(R.id.linear_shareapp).performClick();
        // Sharing goes through a chooser, so the send intent is unwrapped from the chooser's
        // EXTRA_INTENT before it is checked.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.priroto.nightmode_protecteyes",
                share.getStringExtra(Intent.EXTRA_TEXT));

        view(R.id.relative_more).performClick();
        assertEquals("market://search?q=pub:priroto", shadowOf(activity).getNextStartedActivity().getDataString());

        view(R.id.linear_voteapp).performClick();
        assertEquals("market://details?id=com.priroto.nightmode_protecteyes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheScreen() {
        open();
        // Both the down and the up event are sent, because back handling finishes the activity on
        // a complete key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
