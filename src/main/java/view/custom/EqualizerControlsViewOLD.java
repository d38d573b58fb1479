/*
 * Builds an equalizer panel on top of the shared audio effects in CustomEqualizer and the settings
 * stored in Constants.localDataBase. The constructors only bind views and listeners; initEqualizer
 * is called separately to apply the saved enable flag, set up the effects for the player's audio
 * session, build one seek bar row per band and show each extra effect control only when that
 * effect exists. Band slider positions are saved per preset under keys built from the spinner
 * position and the band index. Releasing any slider asks CustomEqualizer to re-initialise for the
 * current session, and band seek bars are found again later by an id equal to their band index.
 */
package view.custom;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import objects.Constants;
import objects.CustomEqualizer;

import view.containers.ExtraViewContainer;

public class EqualizerControlsViewOLD extends RelativeLayout {

    /**
     * Fully qualified class name, used as the tag for every debug log line in this class.
     */
    private final String TAG = EqualizerControlsViewOLD.class.getName();
    /**
     * Set only by the four-argument constructor; with the other constructors it stays null and the
     * close button does nothing.
     */
    private ExtraViewContainer extraViewContainer;

    public EqualizerControlsViewOLD(Context context) {
        super(context);
        init();
    }

    public EqualizerControlsViewOLD(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerControlsViewOLD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Used when the panel lives inside a container that can hide it, which the close button needs.
     */
    public EqualizerControlsViewOLD(Context context, ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    private LinearLayout header;
    private ImageView close;
    private TextView resetPreset, equalizerIndicator;
    private Spinner presetSpinner;
    private Switch equalizerSwitch;
    private LinearLayout slidersContainer, bassContainer;
    private TextView bassTitle;
    private SeekBar bassSeekBar;
    private CheckBox loudness, noise, acoustic;
    /**
     * Backs the preset spinner's adapter; stays null until equalizeSound first fills it, and it is
     * rebuilt only when null or empty.
     */
    private LinkedList<String> equalizerPresetNames;

    /**
     * Inflates the layout into this view, so every findViewById below depends on the ids in that
     * layout.
     */
    private void init() {
        inflate(getContext(), R.layout.view_equalizer_controls_old, this);
        header = findViewById(R.id.header);
        // The primary color is read once here, so a later change to it does not recolor the
        // header.
        header.setBackgroundColor(Constants.primaryColor);
        close = findViewById(R.id.close);
        presetSpinner = findViewById(R.id.preset_spinner);
        slidersContainer = findViewById(R.id.sliders_container);
        resetPreset = findViewById(R.id.reset_preset);
        bassContainer = findViewById(R.id.bass_container);
        bassTitle = findViewById(R.id.bass_title);
        bassSeekBar = findViewById(R.id.bass_seek);
        loudness = findViewById(R.id.loudness);
        noise = findViewById(R.id.noise);
        acoustic = findViewById(R.id.acoustic);
        equalizerSwitch = findViewById(R.id.equalizer_switch);
        equalizerIndicator = findViewById(R.id.equalizer_indicator);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraViewContainer != null) {
                    extraViewContainer.hideView(close, EqualizerControlsViewOLD.this);
                }
            }
        });
        resetPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEqualizerPreset();
            }
        });
        // Updates only the indicator text and color and stores the flag; the effects read that
        // flag when the init methods below run.
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        equalizerIndicator.setText(getStringByVersion(R.string.enable_equalizer));
                        // A stored theme value of 0 selects light text, any other value selects
                        // dark text.
                        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                            equalizerIndicator.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                        } else {
                            equalizerIndicator.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                        }
                    } else {
                        equalizerIndicator.setText(getStringByVersion(R.string.disable_equalizer));
                        equalizerIndicator.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
                    }
                    // If an IllegalStateException is thrown earlier in this block, the flag is not
                    // stored for this change.
                    Constants.localDataBase.putBoolean("enable_equalizer", isChecked);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        equalizerIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the switch, so the indicator goes through the same
                // checked-change listener as the switch.
                equalizerSwitch.performClick();
            }
        });
    }

    /**
     * The order matters: the session must be set up through initEqualizerIfNeeded before the
     * slider rows read CustomEqualizer.equalizer. A RuntimeException at any step is printed and
     * skips every step after it.
     */
    public void initEqualizer() {
        try {
            resetPreset.setTextColor(Constants.primaryColor);
            // setChecked runs the switch listener only when the state actually changes, and that
            // listener writes the same value back.
            equalizerSwitch.setChecked(Constants.localDataBase.getBoolean("enable_equalizer"));
            checkSupportedEffects();
            CustomEqualizer.initEqualizerIfNeeded(getSessionId());
            setupEqualizerFxAndUI(); // Create components on the fly
            initBassBoost();
            initLoudnessEnhancer();
            initNoiseSuppressor();
            initAcousticEchoCanceler();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bass row when no BassBoost exists; otherwise enables it from the stored flag and
     * sets the slider to 0..1000, the BassBoost strength range.
     */
    private void initBassBoost() {
        try {
            if (CustomEqualizer.bassBoost == null) {
                bassContainer.setVisibility(View.GONE);
            } else {
                bassContainer.setVisibility(View.VISIBLE);
                CustomEqualizer.bassBoost.setEnabled(Constants.localDataBase.getBoolean("enable_equalizer"));
                bassSeekBar.setMax(1000);
                // Only a stored level above 0 is pushed into the effect; a stored level of 0 or
                // less leaves the effect as is, and the slider shows its current rounded strength.
                if (Constants.localDataBase.getInt("bass_level") > 0) {
                    CustomEqualizer.bassBoost.setStrength((short) Constants.localDataBase.getInt("bass_level"));
                    bassSeekBar.setProgress(Constants.localDataBase.getInt("bass_level"));
                } else {
                    bassSeekBar.setProgress(CustomEqualizer.bassBoost.getRoundedStrength());
                }
                // The listener is attached after setProgress, so the initial progress is not
                // written back to storage.
                bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Every progress change is stored, but the strength is not applied here;
                        // release goes through initEqualizerIfNeeded instead.
                        Constants.localDataBase.putInt("bass_level", progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            CustomEqualizer.initEqualizerIfNeeded(getSessionId());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loudness checkbox only when the effect exists and enables the effect from the
     * stored flag; the checkbox gets no listener here.
     */
    private void initLoudnessEnhancer() {
        try {
            if (CustomEqualizer.loudnessEnhancer == null) {
                loudness.setVisibility(View.GONE);
            } else {
                loudness.setVisibility(View.VISIBLE);
                CustomEqualizer.loudnessEnhancer.setEnabled(Constants.localDataBase.getBoolean("enable_equalizer"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the loudness control, for the noise suppressor and its checkbox.
     */
    private void initNoiseSuppressor() {
        try {
            if (CustomEqualizer.noiseSuppressor == null) {
                noise.setVisibility(View.GONE);
            } else {
                noise.setVisibility(View.VISIBLE);
                CustomEqualizer.noiseSuppressor.setEnabled(Constants.localDataBase.getBoolean("enable_equalizer"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again, for the echo canceler and the acoustic checkbox.
     */
    private void initAcousticEchoCanceler() {
        try {
            if (CustomEqualizer.echoCanceler == null) {
                acoustic.setVisibility(View.GONE);
            } else {
                acoustic.setVisibility(View.VISIBLE);
                CustomEqualizer.echoCanceler.setEnabled(Constants.localDataBase.getBoolean("enable_equalizer"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs each effect descriptor's name and type UUID at debug level; nothing in the UI
     * depends on it.
     */
    private void checkSupportedEffects() {
        for (AudioEffect.Descriptor effect : AudioEffect.queryEffects())
            Log.d(TAG, effect.name + ", type: " + effect.type.toString());
    }

    /**
     * Fills the preset spinner once, restores the stored preset position and attaches a selection
     * listener that re-reads every band slider.
     */
    public void equalizeSound() {
        try {
            if (equalizerPresetNames == null || equalizerPresetNames.isEmpty()) {
                equalizerPresetNames = new LinkedList<>();
                // The adapter wraps the same list that the loop below fills, so the names show
                // once setAdapter runs.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_simple_text, equalizerPresetNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                for (short i = 0; i < CustomEqualizer.equalizer.getNumberOfPresets(); i++) {
                    equalizerPresetNames.add(CustomEqualizer.equalizer.getPresetName(i));
                }
                presetSpinner.setAdapter(adapter);
             }
            // The stored position is applied only when it is 0 or more; passing false to
            // setSelection turns off the animation.
            if (Constants.localDataBase.getInt("equalizer_present") >= 0) {
                presetSpinner.setSelection(Constants.localDataBase.getInt("equalizer_present"), false);
            }
            // Each call replaces the previous selection listener, so calling this again does not
            // stack listeners.
            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Constants.localDataBase.putInt("equalizer_present", i);
                        // Selecting a preset stores its position, re-initialises for the session
                        // and then resyncs each slider from the equalizer's current band levels.
                        CustomEqualizer.initEqualizerIfNeeded(getSessionId());
                        short numberOfFreqBands = CustomEqualizer.equalizer.getNumberOfBands();
                        for (short i2 = 0; i2 < numberOfFreqBands; i2++) {
                            // Works only because setupEqualizerFxAndUI gave each band seek bar an
                            // id equal to its band index.
                            SeekBar seekBar = findViewById(i2);
                            restoreBandAndLevelsIfNeeded(seekBar, i2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the slider area and, for each band, adds a center-frequency label, then a row holding
     * the lower dB label, a seek bar and the upper dB label.
     */
    private void setupEqualizerFxAndUI() {
        try {
            slidersContainer.removeAllViews();
            short numberOfFreqBands = CustomEqualizer.equalizer.getNumberOfBands();
            final short lowerEqualizerBandLevel = CustomEqualizer.equalizer.getBandLevelRange()[0];
            final short upperEqualizerBandLevel = CustomEqualizer.equalizer.getBandLevelRange()[1];
            for (short i = 0; i < numberOfFreqBands; i++) {
                TextView equalizerBandFreqTextView = new TextView(getContext());
                equalizerBandFreqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                equalizerBandFreqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                // The equalizer reports the center frequency in milliHertz, so integer division by
                // 1000 gives Hz; for example, 60000 shows as "60 Hz".
                equalizerBandFreqTextView.setText((CustomEqualizer.equalizer.getCenterFreq(i) / 1000) + " Hz");
                slidersContainer.addView(equalizerBandFreqTextView);
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                TextView lowerEqualizerBandLevelTextView = new TextView(getContext());
                lowerEqualizerBandLevelTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                lowerEqualizerBandLevelTextView.setTextColor(Constants.primaryColor);
                // Band levels are in millibels, so dividing by 100 gives dB; for example, -1500
                // shows as "-15 dB", and division truncates toward zero.
                lowerEqualizerBandLevelTextView.setText((lowerEqualizerBandLevel / 100) + " dB");
                TextView upperEqualizerBandLevelTextView = new TextView(getContext());
                upperEqualizerBandLevelTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                upperEqualizerBandLevelTextView.setTextColor(Constants.primaryColor);
                upperEqualizerBandLevelTextView.setText((upperEqualizerBandLevel / 100) + " dB");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A weight of 1 lets the seek bar take the width left between the two dB labels.
                layoutParams.weight = 1;
                SeekBar bar = new SeekBar(getContext());
                bar.setMax(100);
                // The band index becomes the view id; the selection listener and the save path
                // both read the band back from this id.
                bar.setId(i);
                bar.setLayoutParams(layoutParams);
                row.addView(lowerEqualizerBandLevelTextView);
                row.addView(bar);
                row.addView(upperEqualizerBandLevelTextView);
                slidersContainer.addView(row);
                restoreBandAndLevelsIfNeeded(bar, i);
                // This runs once per band, but only the first call builds the adapter; later calls
                // just re-apply the selection and listener. With zero bands the spinner is never
                // filled.
                equalizeSound();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the slider progress (0..100), not the millibel level, under "<preset
     * position>_equalizer_band_level_<band>"; for example, preset 2 and band 3 give
     * "2_equalizer_band_level_3".
     */
    private void saveBandAndLevelsIfNeeded(int lValue, int index) {
        Log.d(TAG, "Save Band and Levels if Needed Index - " + index);
        Log.d(TAG, "Save Band and Levels if Needed - " + (CustomEqualizer.equalizer.getBandLevelRange()[0] + lValue));
        Constants.localDataBase.putInt(presetSpinner.getSelectedItemPosition() + "_equalizer_band_level_" + index, lValue);
        Log.d(TAG, "Saved - " + Constants.localDataBase.getInt(presetSpinner.getSelectedItemPosition() + "_equalizer_band_level_" + index));
        Log.d(TAG, "Saved Progress - " + lValue);
    }

    /**
     * Maps the equalizer's current level for the band to 0..100 within the band level range. For
     * example, with a range of -1500..1500 and a level of 0: (0 + 1500) * 100 / 3000 = 50.
     */
    private void restoreBandAndLevelsIfNeeded(SeekBar seekBar, int index) {
        final short lowerEqualizerBandLevel = CustomEqualizer.equalizer.getBandLevelRange()[0];
        final short upperEqualizerBandLevel = CustomEqualizer.equalizer.getBandLevelRange()[1];
        seekBar.setMax(100);
        int progress = (CustomEqualizer.equalizer.getBandLevel((short) index) - lowerEqualizerBandLevel) * 100 / (upperEqualizerBandLevel - lowerEqualizerBandLevel);
        // The old listener is cleared and the new one is attached before setProgress; the new one
        // saves only user changes, so this programmatic progress is not stored.
        seekBar.setOnSeekBarChangeListener(null);
        setSeekListener(seekBar);
        seekBar.setProgress(progress);
    }

    /**
     * Drags made by the user store the progress for the band whose id is on the bar; releasing the
     * bar re-initialises the effects for the current session.
     */
    private void setSeekListener(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    saveBandAndLevelsIfNeeded(progress, (short) seekBar.getId());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    CustomEqualizer.initEqualizerIfNeeded(getSessionId());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes -10000 to every band key of the selected preset, then moves the spinner to a
     * neighbouring preset and back so the selection changes.
     */
    private void resetEqualizerPreset() {
        try {
            final short NUMBER_OF_BANDS = CustomEqualizer.equalizer.getNumberOfBands();
            for (short i = 0; i < NUMBER_OF_BANDS; i++) {
                Constants.localDataBase.putInt(presetSpinner.getSelectedItemPosition() + "_equalizer_band_level_" + i, -10000);
            }
            int selectedPreset = presetSpinner.getSelectedItemPosition();
            try {
                // Uses the next preset when one exists and the previous one otherwise; the empty
                // inner catch silently drops any failure of these selection calls.
                if (CustomEqualizer.equalizer.getNumberOfPresets() > selectedPreset + 1) {
                    presetSpinner.setSelection(selectedPreset + 1, false);
                    presetSpinner.setSelection(selectedPreset, false);
                } else {
                    presetSpinner.setSelection(selectedPreset - 1, false);
                    presetSpinner.setSelection(selectedPreset, false);
                }
            } catch (Exception e) {}
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no player or when reading its session id throws.
     */
    private int getSessionId() {
        int sessionId = 0;
        try {
            if (Constants.player != null) {
                sessionId = Constants.player.getSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * Returns false when there is no player or when the query throws, and the exception is not
     * printed.
     */
    private boolean isAltPlayer() {
        boolean res = false;
        try {
            if (Constants.player != null) {
                res = Constants.player.isAltPlayer();
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Loads a string resource and, only when the pitch mode is LOVE, replaces each "432" in it
     * with "528"; NONE and any other mode return the text unchanged.
     */
    private String getStringByVersion(int id) {
        String res = getContext().getString(id);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {

        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            res = res.replaceAll("432", "528");
        }
        return res;
    }
}
