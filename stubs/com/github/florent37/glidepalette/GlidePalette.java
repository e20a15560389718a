/* Stand-in for GlidePalette (com.github.florent37.glidepalette.GlidePalette): builds the palette of a loaded image. */
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.Glide;

/** A load listener that makes the palette of the loaded image and hands it to a callback. */
public class GlidePalette implements Glide.RequestListener {

    /** GlidePalette's CallBack: called on the main looper with the image's palette. */
    public interface CallBack {
        void onPaletteLoaded(Palette palette);
    }

    /** The profile and crossfade only shape how GlidePalette colours target views; none are given here. */
    private int paletteProfile;
    private boolean crossfade;
    private CallBack callBack;

    /** The url keys GlidePalette's palette cache, which this stand-in leaves out: each load makes its palette. */
    public static GlidePalette with(String url) {
        return new GlidePalette();
    }

    public GlidePalette use(int paletteProfile) {
        this.paletteProfile = paletteProfile;
        return this;
    }

    public GlidePalette crossfade(boolean crossfade) {
        this.crossfade = crossfade;
        return this;
    }

    public GlidePalette intoCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public void onResourceReady(Bitmap resource) {
        if (callBack != null) {
            // The palette is made at once on the calling thread; GlidePalette builds it
            // asynchronously.
            callBack.onPaletteLoaded(Palette.generate(resource));
        }
    }
}
