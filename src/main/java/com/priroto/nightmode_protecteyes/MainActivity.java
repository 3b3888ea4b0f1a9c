/*
 * Runs the settings screen for a colored screen overlay and starts or stops ServiceUtil, which
 * draws it. It restores saved values from ConstantsUtil, then lets the user set darkness, overlay
 * color, screen brightness and three switches. Every control writes to the default
 * SharedPreferences through one shared editor and commits after each put. Color, darkness and
 * switch changes go through changeColor, which passes the alpha and color to ServiceUtil and
 * restarts the service only when both the main button and the custom-service switch are on.
 * ConstantsUtil.initConstants must run before createViewComponent, which reads its fields.
 */
package com.priroto.nightmode_protecteyes;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.priroto.nightmode_protecteyes.support.SupportAction;
import com.priroto.nightmode_protecteyes.util.ConstantsUtil;
import com.priroto.nightmode_protecteyes.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MainActivity extends AppCompatActivity {

    // Declare Variable
    private Intent intent_startService;
    /**
     * Labels showing the brightness and darkness sliders as percentages, refreshed when a slider
     * is released and at startup.
     */
    private TextView tv_percentBrighNess, tv_percentColor;
    /**
     * progress_Color is the raw darkness slider position; brightness is the brightness slider
     * position raised to at least 20.
     */
    private int progress_Color, brightness;
    private SharedPreferences sharedPreferences;
    /**
     * The one editor shared by every listener; each put is followed by commit, so the value is on
     * disk before the next step runs.
     */
    private SharedPreferences.Editor editor;
    private SupportAction supportAction;
    /**
     * turnProgressMain mirrors "progress_main"; turnServiceCustom has no direct load from
     * ConstantsUtil and changes only when the service switch listener fires.
     */
    private boolean turnProgressMain, turnServiceCustom;
    private DiscreteSeekBar dsb_Dark, dsb_Brightness;
    InterstitialAd mInterstitialAd;

    private RelativeLayout rl_ShareApp, rl_VoteApp, rl_FeebBack, rl_MoreApp;
    private Button btn_colorBrown, btn_colorGray, btn_colorOrange, btn_colorRed,
            btn_colorViolet, btn_colorYellowRed, btn_colorGreen,
            btn_colorPink, btn_colorPurple, btn_colorTeal, btn_turnMain;
    private SwitchCompat sc_turnServiceCustom, sc_startReBoot, sc_statusBarColor;

    /**
     * alpha is a lowercase hex string of at least two characters, or "00"; color is a hex color
     * without '#' whose default is replaced in createViewComponent by a list lookup.
     */
    private String alpha, color = "BBC3C3";
    /**
     * Unrounded alpha before hex conversion, kept so changeColor can repeat the cutoff test at 16.
     */
    private float alphaColor;
    private List<String> list_Color;
    private ContentResolver contentResolver;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Load ads into Interstitial Ads
        requestNewInterstitial();

        // Preferences and editor must exist before createViewComponent, because restoring the
        // switch states there fires listeners that write through the editor.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        ConstantsUtil.initConstants(this);

        createViewComponent();

        btn_turnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the main state. Turning it off always stops the service.
                // Turning it on starts the service only if the custom service switch is on.
                if (turnProgressMain) {
                    btn_turnMain.setBackgroundResource(R.drawable.shape_circle_state_off);
                    editor.putBoolean("progress_main", false);
                    editor.commit();
                    turnProgressMain = false;
                    // Stopping does not depend on turnServiceCustom, so turning the main button
                    // off always stops the service.
                    stopService(intent_startService);
                } else {
                    editor.putBoolean("progress_main", true);
                    editor.commit();
                    btn_turnMain.setBackgroundResource(R.drawable.shape_circle_state_on);
                    turnProgressMain = true;
                    if (turnServiceCustom)
                        startService(intent_startService);
                }
            }
        });
        dsb_Brightness.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Progress up to 20 is raised to 20, so the brightness stored and applied never
                // drops below 20; e.g. 10 gives 20 and 21 stays 21.
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            // Applying and saving happen only when the drag ends, so system settings and
            // preferences are written once per gesture, not on every step. Writing Settings.System
            // needs the app to hold the write-settings permission.
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Percent uses integer division on a 0 to 255 scale, e.g. 128 * 100 / 255 gives
                // 50.
                tv_percentBrighNess.setText(" (" + String.valueOf(brightness * 100 / 255) + " %)");
                // Store the system brightness and apply it to this window
                Settings.System.putInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Window brightness is a float from 0 to 1. The float divisor avoids integer
                // division, which would give 0 for everything below 255, e.g. 128 gives 0.502.
                layoutParams.screenBrightness = brightness / 255f;
                window.setAttributes(layoutParams);

                // Saved so the slider can be restored, though createViewComponent later moves it
                // to the current system brightness when that can be read.
                editor.putInt("progress_screen_brigh", brightness);
                editor.commit();
            }
        });

        dsb_Dark.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the brightness slider, this runs on every step and commits three
                // preference writes each time.
                progress_Color = progress;

                // Map the progress onto an overlay alpha value
                alphaColor = (170 + 21) * progress_Color / 100f;
                // Integer.toHexString gives one digit for values under 16, so the cutoff keeps
                // alpha two characters long. E.g. progress 8 gives 191 * 8 / 100 = 15.28, so "00";
                // progress 50 gives 95.5, cut to 95, so "5f".
                if (alphaColor <= 16) {
                    alpha = "00";
                } else {
                    alpha = Integer.toHexString((int) alphaColor);
                }

                editor.putFloat("progress_alpha_color", alphaColor);
                editor.commit();

                editor.putString("progress_alpha", alpha);
                editor.commit();
                editor.putInt("progress_color", progress_Color);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // The new alpha reaches ServiceUtil only here on release, not while dragging.
                changeColor();
                // Percent is on a 0 to 110 scale with integer division, e.g. progress 55 gives 50.
                tv_percentColor.setText(" (" + String.valueOf(progress_Color * 100 / 110) + " %) ");
            }
        });

    }

    /**
     * Called once from onCreate; the interstitial is not requested again after it is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void createViewComponent() {
        // Declare
        // Switch Compat
        sc_turnServiceCustom = (SwitchCompat) findViewById(R.id.switch_compat_turn_service_change);
        sc_startReBoot = (SwitchCompat) findViewById(R.id.switch_compat_reboot);
        sc_statusBarColor = (SwitchCompat) findViewById(R.id.switch_compat_status_bar_color);
        // Relative
        rl_VoteApp = (RelativeLayout) findViewById(R.id.linear_voteapp);
        rl_FeebBack = (RelativeLayout) findViewById(R.id.linear_feedback);
        rl_ShareApp = (RelativeLayout) findViewById(R.id.linear_shareapp);
        rl_MoreApp = (RelativeLayout) findViewById(R.id.relative_more);

        dsb_Dark = (DiscreteSeekBar) findViewById(R.id.sb_Dark);
        dsb_Brightness = (DiscreteSeekBar) findViewById(R.id.sb_Hight);

        btn_turnMain = (Button) findViewById(R.id.btn_turnMain);
        btn_colorBrown = (Button) findViewById(R.id.btn_brown);
        btn_colorGray = (Button) findViewById(R.id.btn_gray);
        btn_colorOrange = (Button) findViewById(R.id.btn_orange);
        btn_colorRed = (Button) findViewById(R.id.btn_red);
        btn_colorViolet = (Button) findViewById(R.id.btn_violet);
        btn_colorYellowRed = (Button) findViewById(R.id.btn_yellow_red);
        btn_colorGreen = (Button) findViewById(R.id.btn_green);
        btn_colorPink = (Button) findViewById(R.id.btn_pink);
        btn_colorPurple = (Button) findViewById(R.id.btn_purple);
        btn_colorTeal = (Button) findViewById(R.id.btn_teal);

        tv_percentBrighNess = (TextView) findViewById(R.id.tv_percentBrigh);
        tv_percentColor = (TextView) findViewById(R.id.tv_percentColor);

        // SetListener
        sc_statusBarColor.setOnCheckedChangeListener(new switchCompatListener());
        // Listeners are attached before the saved states are set, so setChecked(true) on a switch
        // fires its listener, which commits the value again and, for the service switch, sets
        // turnServiceCustom and calls changeColor.
        sc_startReBoot.setOnCheckedChangeListener(new switchCompatListener());
        sc_turnServiceCustom.setOnCheckedChangeListener(new switchCompatListener());

        sc_turnServiceCustom.setChecked(ConstantsUtil.isTurnServiceCustom);
        sc_startReBoot.setChecked(ConstantsUtil.isReboot);
        sc_statusBarColor.setChecked(ConstantsUtil.isStatusBarColor);

        rl_ShareApp.setOnClickListener(new RelativeListener());
        rl_MoreApp.setOnClickListener(new RelativeListener());
        rl_VoteApp.setOnClickListener(new RelativeListener());
        rl_FeebBack.setOnClickListener(new RelativeListener());

        btn_colorBrown.setOnClickListener(new buttonColorListener());
        btn_colorYellowRed.setOnClickListener(new buttonColorListener());
        btn_colorViolet.setOnClickListener(new buttonColorListener());
        btn_colorRed.setOnClickListener(new buttonColorListener());
        btn_colorOrange.setOnClickListener(new buttonColorListener());
        btn_colorGray.setOnClickListener(new buttonColorListener());
        btn_colorGreen.setOnClickListener(new buttonColorListener());
        btn_colorPink.setOnClickListener(new buttonColorListener());
        btn_colorPurple.setOnClickListener(new buttonColorListener());
        btn_colorTeal.setOnClickListener(new buttonColorListener());

        // Assigned only after the switches are restored, so any changeColor fired by setChecked
        // above still sees false and only passes values without starting the service.
        turnProgressMain = ConstantsUtil.isTurnProgressMain;
        // Set value color
        // Order matters: position n is the color for the button that stores n under
        // "color_choose". ServiceUtil reads the same array.
        list_Color = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.list_color)));

        // colorChoose must be a valid index into the list, or get throws
        // IndexOutOfBoundsException.
        color = list_Color.get(ConstantsUtil.colorChoose);
        supportAction = new SupportAction(this);
        //Set value for Button State ON/ OFF

        if (ConstantsUtil.isTurnProgressMain) {
            btn_turnMain.setBackgroundResource(R.drawable.shape_circle_state_on);
        } else {
            btn_turnMain.setBackgroundResource(R.drawable.shape_circle_state_off);
        }

        alpha = ConstantsUtil.progress_alpha;

        alphaColor = ConstantsUtil.progress_alpha_color;
        progress_Color = ConstantsUtil.progress_color;
        tv_percentColor.setText(" (" + String.valueOf(progress_Color * 100 / 110) + " %) ");
        // Restores the saved darkness slider position; alpha and alphaColor come from
        // ConstantsUtil, not from this position.
        dsb_Dark.setProgress(progress_Color);
        brightness = ConstantsUtil.progress_screen_brigh;
        tv_percentBrighNess.setText(" (" + String.valueOf(brightness * 100 / 255) + " %)");
        // Sets the saved brightness first; the try block below replaces it with the system value
        // when that value can be read.
        dsb_Brightness.setProgress(brightness);

        // Intent used by every startService and stopService call here; it is built only at this
        // point, after the switch restoration.
        intent_startService = new Intent(MainActivity.this, ServiceUtil.class);

        // get Instance Screen
        contentResolver = getContentResolver();
        window = getWindow();

        // Set seekbar at time opens
        try {
            int nowBrightnessValue = Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            dsb_Brightness.setProgress(nowBrightnessValue);
        } catch (Settings.SettingNotFoundException ex) {
            // On a missing setting the slider keeps the saved brightness and the error is only
            // logged.
            ex.printStackTrace();
        }
        // With turnProgressMain, the intent and the color now set, this applies the restored alpha
        // and color and restarts the service if both flags are on.
        changeColor();
    }

    private void changeColor() {
        // alpha may come straight from ConstantsUtil at startup, so the cutoff at 16 is applied
        // again here.
        if (alphaColor <= 16) {
            alpha = "00";
        }
        // The service is stopped, ServiceUtil receives the new values while it is stopped, then it
        // is started again; with either flag off, only the values are passed and no service is
        // started.
        if (turnProgressMain && turnServiceCustom) {
            editor.putBoolean("check_service", true);
            editor.commit();
            stopService(intent_startService);
            ServiceUtil.color(alpha, color);
            startService(intent_startService);
        } else
            ServiceUtil.color(alpha, color);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * super runs first, so the activity finishes, then the interstitial shows only if it already
     * loaded; otherwise nothing else happens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private class RelativeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case hands off to SupportAction; clicks from any other view id are ignored.
            switch (v.getId()) {
                case R.id.linear_feedback:
                    supportAction.sendFeedBack();
                    break;
                case R.id.linear_shareapp:
                    // Shares the store listing address for this package.
                    supportAction.shareApplication("https://play.google.com/store/apps/details?id=com.priroto.nightmode_protecteyes");
                    break;
                case R.id.relative_more:
                    supportAction.moreApplication();
                    break;
                case R.id.linear_voteapp:
                    supportAction.searchOnMarket("com.priroto.nightmode_protecteyes");
                    break;
            }
        }
    }

    private class buttonColorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case saves the list index under "color_choose", takes that entry as the color,
            // then calls changeColor, so the index and the color stay in step.
            switch (v.getId()) {
                case R.id.btn_brown:
                    editor.putInt("color_choose", 0);
                    editor.commit();
                    color = list_Color.get(0);
                    changeColor();
                    break;
                case R.id.btn_gray:
                    editor.putInt("color_choose", 1);
                    editor.commit();
                    color = list_Color.get(1);
                    changeColor();
                    break;
                case R.id.btn_orange:
                    editor.putInt("color_choose", 2);
                    editor.commit();
                    color = list_Color.get(2);
                    changeColor();
                    break;
                case R.id.btn_red:
                    editor.putInt("color_choose", 3);
                    editor.commit();
                    color = list_Color.get(3);
                    changeColor();
                    break;
                case R.id.btn_violet:
                    editor.putInt("color_choose", 4);
                    editor.commit();
                    color = list_Color.get(4);
                    changeColor();
                    break;
                case R.id.btn_yellow_red:
                    editor.putInt("color_choose", 5);
                    editor.commit();
                    color = list_Color.get(5);
                    changeColor();
                    break;
                case R.id.btn_green:
                    editor.putInt("color_choose", 6);
                    editor.commit();
                    color = list_Color.get(6);
                    changeColor();
                    break;
                case R.id.btn_pink:
                    editor.putInt("color_choose", 7);
                    editor.commit();
                    color = list_Color.get(7);
                    changeColor();
                    break;
                case R.id.btn_purple:
                    editor.putInt("color_choose", 8);
                    editor.commit();
                    color = list_Color.get(8);
                    changeColor();
                    break;
                case R.id.btn_teal:
                    editor.putInt("color_choose", 9);
                    editor.commit();
                    color = list_Color.get(9);
                    changeColor();
                    break;
            }
        }
    }

    private class switchCompatListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.switch_compat_turn_service_change:
                    // Turning this on while the main button is on starts or restarts the service
                    // through changeColor; turning it off only passes the values.
                    editor.putBoolean("turn_service_custom", isChecked);
                    editor.commit();
                    turnServiceCustom = isChecked;
                    changeColor();
                    break;
                case R.id.switch_compat_status_bar_color:
                    editor.putBoolean("statur_bar_color", isChecked);
                    editor.commit();
                    // Stores a window flag under "flag": FLAG_LAYOUT_IN_SCREEN when checked,
                    // FLAG_NOT_FOCUSABLE otherwise. changeColor then restarts the service when
                    // both flags are on, so that restart happens after the flag is saved.
                    if (isChecked) {
                        editor.putInt("flag", WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                        editor.commit();
                    } else {
                        editor.putInt("flag", WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        editor.commit();
                    }
                    changeColor();
                    break;
                case R.id.switch_compat_reboot:
                    // Only stored; this switch calls neither changeColor nor any service start or
                    // stop.
                    editor.putBoolean("reboot", isChecked);
                    editor.commit();
                    break;
            }
        }
    }
}
