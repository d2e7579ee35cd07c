/*
 * Declares a playback control bar that can be shown and hidden, exposes its pause button and seek
 * bar, takes a file name and an always-shown flag, and registers callbacks for pause/start taps,
 * showing, hiding and seek-bar changes.
 */
package com.belvilor.android.vertical_streetdance.player;

import android.widget.ImageButton;
import android.widget.SeekBar;

public interface WqMediaController {

    public interface OnPauseStartClickListener{
        public void onPauseStartClick();
    }

    public interface OnShownListener{
        public void onShown();
    }

    public interface OnHiddenListener{
        public void onHidden();
    }

    /**
     * Mirrors the three callbacks of SeekBar.OnSeekBarChangeListener, so a SeekBar listener can
     * forward them one to one.
     */
    public interface OnSeekChangeListener{
        public void onStopTrackingTouch(SeekBar seekBar);

        public void onStartTrackingTouch(SeekBar seekBar);

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    public void registerOnPauseStartClickListener(OnPauseStartClickListener l);

    public void registerOnShownListener(OnShownListener l);

    public void registerOnHiddenListener(OnHiddenListener l);

    public void registerOnSeekChangeListener(OnSeekChangeListener l);

    public void show();

    public void hide();

    public ImageButton getPauseButton();

    public SeekBar getSeekBar();

    public void setFileName(String path);

    public void setAlongShow(boolean alongShow);
}
