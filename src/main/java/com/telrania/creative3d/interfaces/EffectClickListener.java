package com.telrania.creative3d.interfaces;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Told which filter the user tapped in the effects row. */
public interface EffectClickListener {
    void onEffectClicked(GPUImageFilter filter);
}
