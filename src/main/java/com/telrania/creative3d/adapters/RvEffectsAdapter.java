/*
 * A horizontal list of effect names, each drawn as a plain white centred TextView. A tap turns the
 * row's adapter position into a new GPUImage filter via filterAt and hands it to the
 * EffectClickListener. The order of NAMES and the cases in filterAt have to stay in step, since
 * position is the only link between a label and its filter.
 */
package com.telrania.creative3d.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrania.creative3d.interfaces.EffectClickListener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * A row of named GPUImage effects ("Normal" first, meaning no effect). Tapping one hands a new
 * instance of its filter to the listener.
 */
public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.Holder> {
    /**
     * Index i here must match case i in filterAt; inserting a name without adding a case gives
     * that row the wrong filter.
     */
    static final String[] NAMES = {"Normal", "Grayscale", "Sepia", "Invert", "Contrast", "Sketch"};

    private final Context context;
    private final EffectClickListener listener;

    public RvEffectsAdapter(Context context, EffectClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** A fresh filter for the effect at this position. */
    static GPUImageFilter filterAt(int position) {
        // Position 0 ("Normal") and any unknown position fall to the default, the base
        // GPUImageFilter, which draws the image unchanged.
        switch (position) {
            case 1: return new GPUImageGrayscaleFilter();
            case 2: return new GPUImageSepiaToneFilter();
            case 3: return new GPUImageColorInvertFilter();
            // The library treats 1.0 as unchanged contrast, so 2 raises it.
            case 4: return new GPUImageContrastFilter(2f);
            case 5: return new GPUImageSketchFilter();
            default: return new GPUImageFilter();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        // 12 dp padding in pixels, e.g. 36 px at density 3.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Full height of the list with width wrapping the name, so rows sit side by side.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(NAMES[position]);
    }

    @Override
    public int getItemCount() {
        return NAMES.length;
    }

    /** Holds one effect's name label. */
    class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the adapter is changing; such taps are
                    // ignored instead of indexing out of range.
                    int pos = getAdapterPosition();
                    // A new filter on every tap, so the listener never shares one filter instance
                    // between uses.
                    if (pos != RecyclerView.NO_POSITION) listener.onEffectClicked(filterAt(pos));
                }
            });
        }
    }
}
