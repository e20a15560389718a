/* Stand-in for GlidePalette (com.github.florent37.glidepalette.GlidePalette, called c by this project): builds the palette of a loaded image. */
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.support.v7.b.b;

import com.bumptech.glide.f_2;

/** A load listener that makes the palette of the loaded image and hands it to a callback. */
public class c implements f_2.Listener {

    /** GlidePalette's CallBack: called on the main looper with the image's palette. */
    public interface CallBack {
        void onPaletteLoaded(b palette);
    }

    /** The profile and crossfade only shape how GlidePalette colours target views; none are given here. */
    private int paletteProfile;
    private boolean crossfade;
    private CallBack callBack;

    /** The url keys GlidePalette's palette cache, which this stand-in leaves out: each load makes its palette. */
    public static c a(String url) {
        return new c();
    }

    public c b(int paletteProfile) {
        this.paletteProfile = paletteProfile;
        return this;
    }

    public c c(boolean crossfade) {
        this.crossfade = crossfade;
        return this;
    }

    public c b(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public void onResourceReady(Bitmap resource) {
        if (callBack != null) {
            callBack.onPaletteLoaded(b.a(resource));
        }
    }
}
