/*
 * Shows the reading preferences screen and keeps it in step with the AppPreferences singleton.
 * onCreate loads the layout, then bindViews looks up the widgets and populateSettings fills them
 * from stored preferences and registers this activity as their listener. Toggles and brightness
 * are written to AppPreferences at once, but font size and family are held in fields and written
 * only by saveSettings when Back is pressed with settingsChanged set. onBackPressed then reports
 * RESULT_OK if a setting changed, otherwise RESULT_CANCELED. Window brightness is set from a 0–100
 * value and never goes below 0.03.
 */
package com.taldedor.player.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import app.dialog.ChooseItemsDialog;
import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.util.ArabicText;

/**
 * PreferencesActivity is class for display reading preference settings
 */
public class PreferencesActivity extends AvaaActivity
        implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    private ImageView backButton, fontPlusButton, fontMinusButton;
    private SeekBar brightnessBar;
    private CheckBox nightModeCheck, continueReadingCheck, glyphRenderingCheck, autoSyncCheck, autoBrightnessCheck;
    private TextView fontSizeText, fontFamilyText, fontSizeTitleText;
    /**
     * Working font size, loaded in populateSettings and changed one step at a time by the plus and
     * minus buttons; saveSettings ignores it while it is still zero.
     */
    private int fontSize = 0;
    /**
     * File name of a font family picked in the dialog; it stays empty until a pick is made, and
     * saveSettings skips it while empty.
     */
    private String fontFamily = "";
    /**
     * Set by the font and toggle actions; onBackPressed reads it to decide between saving with
     * RESULT_OK and returning RESULT_CANCELED.
     */
    private boolean settingsChanged = false;

    /**
     * Display names shown in the dialog; a dialog position indexes both this array and
     * getFamilyFiles, so the two arrays must have the same order and length.
     */
    private String[] getFamilyNames() {
        return PlayerApp.getAppContext().getResources().getStringArray(ArrayIds.lFontFamilies);
    }

    private String[] getFamilyFiles() {
        return PlayerApp.getAppContext().getResources().getStringArray(ArrayIds.vFontFamilies);
    }

    /**
     * Must run after setContentView, because every lookup here returns null until the layout is
     * set.
     */
    private void bindViews() {
        fontSizeText = (TextView) findViewById(ViewIds.txtFontSize);
        fontFamilyText = (TextView) findViewById(ViewIds.txtFontFamily);
        fontSizeTitleText = (TextView) findViewById(ViewIds.txtFontSizeTitle);
        fontPlusButton = (ImageView) findViewById(ViewIds.btnFontPlus);
        fontMinusButton = (ImageView) findViewById(ViewIds.btnFontMinus);
        nightModeCheck = (CheckBox) findViewById(ViewIds.chkModeNight);
        continueReadingCheck = (CheckBox) findViewById(ViewIds.chkContinueReading);
        glyphRenderingCheck = (CheckBox) findViewById(ViewIds.chkGlyphRendering);
        autoSyncCheck = (CheckBox) findViewById(ViewIds.chkAutoSync);
        autoBrightnessCheck = (CheckBox) findViewById(ViewIds.chkAutoBrightness);
        brightnessBar = (SeekBar) findViewById(ViewIds.prgBrightness);
        backButton = (ImageView) findViewById(ViewIds.btnBack);
        ArabicText.fixActivityWithFont(this, "IRANSansMobile.ttf");
        ArabicText.fixViewTree(findViewById(ViewIds.txtReadPreferencesTitle), "IRANYekanMobileMedium.ttf");
    }

    /**
     * The bar runs from 0 to 100. With manual brightness the stored value is applied to this
     * window; with auto brightness the bar is only disabled. Example: a stored value of 2 gives
     * 0.02, which is raised to 0.03, while 50 gives 0.5.
     */
    private void updateBrightnessBar() {
        brightnessBar.setMax(100);
        final int brightValue = AppPreferences.getInstance().getBrightness();
        if (!AppPreferences.getInstance().isAutoBrightness()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = (brightValue / 100.0f < 0.03) ? 0.03f : brightValue / 100.0f;
            getWindow().setAttributes(lp);
        } else {
            brightnessBar.setEnabled(false);
        }
        brightnessBar.setProgress(brightValue);
    }

    /**
     * Depends on bindViews having run. The font size is applied to both sample texts, so the user
     * sees the chosen size in the chosen family.
     */
    private void populateSettings() {
        fontFamilyText.setText(AppPreferences.getInstance().getLocalizedFontFamily());
        fontFamilyText.setTypeface(
                Typeface.createFromAsset(PlayerApp.getAppContext().getAssets(), AppPreferences.getInstance().getFontFamily()));
        fontSizeTitleText.setTypeface(Typeface.createFromAsset(PlayerApp.getAppContext().getAssets(), AppPreferences.getInstance().getFontFamily()));
        fontSize = AppPreferences.getInstance().getFontSize();
        fontSizeText.setText(ArabicText.localizeDigits(String.valueOf(fontSize)));
        fontSizeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        fontFamilyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        nightModeCheck.setChecked(AppPreferences.getInstance().isNightMode());
        continueReadingCheck.setChecked(AppPreferences.getInstance().isContinueReading());
        glyphRenderingCheck.setChecked(AppPreferences.getInstance().isGlyphRendering());
        autoSyncCheck.setChecked(AppPreferences.getInstance().isAutoSync());
        // The box is checked when auto brightness is off, so checked means manual brightness.
        autoBrightnessCheck.setChecked(!AppPreferences.getInstance().isAutoBrightness());
        updateBrightnessBar();
        fontMinusButton.setOnClickListener(this);
        fontPlusButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        brightnessBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Writes only values that were actually set and that differ from what is stored. An unchanged
     * size, or a family equal to the stored one, causes no write.
     */
    private void saveSettings() {
        if (fontSize != 0 && fontSize != AppPreferences.getInstance().getFontSize()) {
            AppPreferences.getInstance().setFontSize(fontSize);
        }
        if (!fontFamily.equals("") && !fontFamily.equals(AppPreferences.getInstance().getFontFamily())) {
            AppPreferences.getInstance().setFontFamily(fontFamily);
        }
    }

    /**
     * The size stops at 14. At 14 a press changes nothing, but onClick still sets settingsChanged.
     */
    private void decreaseFontSize() {
        if (fontSize > 14) {
            fontSize--;
            fontSizeText.setText(ArabicText.localizeDigits(String.valueOf(fontSize)));
            fontSizeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            fontFamilyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
    }

    /**
     * The size stops at 32, the upper end of the 14–32 range.
     */
    private void increaseFontSize() {
        if (fontSize < 32) {
            fontSize++;
            fontSizeText.setText(ArabicText.localizeDigits(String.valueOf(fontSize)));
            fontSizeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            fontFamilyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
    }

    /**
     * The dialog lists the same lFontFamilies array as getFamilyNames, so the clicked position
     * selects the matching file name from getFamilyFiles.
     */
    private void showFontFamilyDialog() {
        new ChooseItemsDialog(this, StringResourceIds.player_lbl_setting_font_family, ArrayIds.lFontFamilies, 0,
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View v, int pos, long id) {
                        final String[] families = getFamilyNames();
                        final String[] fileNames = getFamilyFiles();
                        // Reacts only to a choice that differs from the current pick. Because
                        // fontFamily starts empty, the first choice always counts, even if it is
                        // the stored family; saveSettings then skips the write because the value
                        // matches.
                        if (fontFamily == null || !fontFamily.equals(fileNames[pos])) {
                            fontFamily = fileNames[pos];
                            fontFamilyText.setText(ArabicText.toDisplayText(families[pos]));
                            fontFamilyText.setTypeface(Typeface.createFromAsset(PlayerApp.getAppContext().getAssets(),
                                    fontFamily));
                            fontSizeTitleText.setTypeface(Typeface.createFromAsset(PlayerApp.getAppContext().getAssets(),
                                    fontFamily));
                            settingsChanged = true;
                        }
                    }
                }).show();
    }

    /**
     * Flips the stored flag and writes it immediately. The box is set to the old value, which
     * keeps it checked exactly when auto brightness is off. Turning auto on applies the system
     * brightness to the window; turning it off restores the stored value, with the same 0.03
     * floor.
     */
    private void toggleAutoBrightness() {
        final boolean isAutoBrightness = AppPreferences.getInstance().isAutoBrightness();
        final boolean nextValue = !isAutoBrightness;
        int brightValue;
        autoBrightnessCheck.setChecked(isAutoBrightness);
        AppPreferences.getInstance().setAutoBrightness(nextValue);
        if (nextValue) {
            brightnessBar.setEnabled(false);
            brightValue = AppPreferences.getInstance().getSystemBrightness();
        } else {
            brightnessBar.setEnabled(true);
            brightValue = AppPreferences.getInstance().getBrightness();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = (brightValue / 100.0f < 0.03) ? 0.03f : brightValue / 100.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Like the other toggles, this flips the stored value and writes it at once; it is not
     * deferred to saveSettings.
     */
    private void toggleAutoSync() {
        final boolean isAutoSync = !AppPreferences.getInstance().isAutoSync();
        autoSyncCheck.setChecked(isAutoSync);
        AppPreferences.getInstance().setAutoSync(isAutoSync);
    }

    private void toggleContinueReading() {
        final boolean isContinueReading = !AppPreferences.getInstance().isContinueReading();
        continueReadingCheck.setChecked(isContinueReading);
        AppPreferences.getInstance().setContinueReading(isContinueReading);
    }

    private void toggleGlyphRendering() {
        final boolean isGlyphRendering = !AppPreferences.getInstance().isGlyphRendering();
        glyphRenderingCheck.setChecked(isGlyphRendering);
        AppPreferences.getInstance().setGlyphRendering(isGlyphRendering);
    }

    private void toggleNightMode() {
        final boolean isNightMode = !AppPreferences.getInstance().isNightMode();
        nightModeCheck.setChecked(isNightMode);
        AppPreferences.getInstance().setNightMode(isNightMode);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onBackPressed() {
        // Only font size and family wait for this save, because every toggle has already been
        // written.
        if (settingsChanged) {
            saveSettings();
            setResult(RESULT_OK);
        } else
            setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Widgets bound in bindViews are matched by identity, and the row layouts by view id. Anything
     * not matched goes to the superclass handler.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.lytFontFamily) {
            showFontFamilyDialog();
        } else if (view == fontPlusButton) {
            increaseFontSize();
            settingsChanged = true;
        } else if (view == fontMinusButton) {
            decreaseFontSize();
            settingsChanged = true;
        } else if (view.getId() == ViewIds.lytNightMode) {
            toggleNightMode();
            settingsChanged = true;
        } else if (view.getId() == ViewIds.lytContinueReading) {
            toggleContinueReading();
            settingsChanged = true;
        } else if (view.getId() == ViewIds.lytGlyphRendering) {
            toggleGlyphRendering();
            settingsChanged = true;
        } else if (view.getId() == ViewIds.lytAutoSync) {
            toggleAutoSync();
            settingsChanged = true;
        } else if (view.getId() == ViewIds.lytBrightness) {
            // Writes its own preference directly and leaves settingsChanged as it is.
            toggleAutoBrightness();
        } else if (view == backButton) {
            // Goes through onBackPressed, so the back button saves and sets the result exactly as
            // the system Back key does.
            onBackPressed();
        } else
            super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_preferences);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (AppPreferences.getInstance().isRightToLeft()) {
            findViewById(ViewIds.btnBack).setRotation(180);
        }

        bindViews();
        populateSettings();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        brightnessBar.setProgress(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Brightness is saved only when the finger lifts, not on every move. Example: a release at 1
     * stores 1, and the window uses 0.03 because 0.01 is below the floor.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        final int progress = seekBar.getProgress();
        AppPreferences.getInstance().setBrightness(progress);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = (progress / 100.0f < 0.03) ? 0.03f : progress / 100.0f;
        getWindow().setAttributes(lp);
    }
}
