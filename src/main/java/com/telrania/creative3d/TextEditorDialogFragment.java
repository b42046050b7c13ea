/*
 * Bottom sheet dialog that lets the user type text and pick a colour, then reports both through
 * OnTextEditorListener. The static show builds an argument bundle (start text, start colour,
 * swatch colours) from a CollageActivity's current text sticker and colour resources, or from
 * fixed defaults elsewhere, and onCreateView reads that bundle back into an input field and one
 * circular swatch per colour. The chosen colour lives in the color field, and markSelected redraws
 * all swatches whenever it changes. The listener has to be set after show returns and before Done
 * is tapped, or the result is dropped.
 */
package com.telrania.creative3d;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telrania.creative3d.textSticker.Sticker;
import com.telrania.creative3d.textSticker.TextSticker;

/**
 * Bottom sheet to edit a text and pick its colour from a row of swatches; Done hands both to the
 * {@link OnTextEditorListener} (unless the text is empty) and closes the sheet.
 */
public class TextEditorDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "TextEditorDialogFragment";
    private static final String ARG_TEXT = "text";
    private static final String ARG_COLOR = "color";
    private static final String ARG_COLORS = "colors";
    /**
     * Swatches used outside a CollageActivity and when the bundle has no colour array.
     */
    private static final int[] DEFAULT_COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY};

    /** Receives the edited text and the chosen colour value. */
    public interface OnTextEditorListener {
        void onDone(String inputText, int colorCode);
    }

    private OnTextEditorListener listener;
    /**
     * The colour Done reports; it starts as the bundle's colour and each swatch tap replaces it.
     */
    private int color;

    /**
     * Shows the sheet. In a CollageActivity it starts from the current text sticker's text and
     * colour and offers the activity's mColorArray; elsewhere empty and with basic colours.
     */
    public static TextEditorDialogFragment show(AppCompatActivity activity) {
        String text = "";
        int color = Color.BLACK;
        int[] colors = DEFAULT_COLORS;
        if (activity instanceof CollageActivity) {
            CollageActivity collage = (CollageActivity) activity;
            // These are colour resource ids, not colour values, so each one is resolved through
            // ContextCompat.getColor before it goes into the bundle.
            int[] ids = collage.getMColorArray();
            colors = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                colors[i] = ContextCompat.getColor(activity, ids[i]);
            }
            Sticker current = collage.getMTextStickerView().getCurrentSticker();
            // Any other current sticker, or none, leaves the text empty and the colour black.
            if (current instanceof TextSticker) {
                text = ((TextSticker) current).getText();
                color = ((TextSticker) current).getTextColor();
            }
        }
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_COLOR, color);
        args.putIntArray(ARG_COLORS, colors);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // Arguments are set before showing, so onCreateView can read them even after the fragment
        // is recreated.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(OnTextEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_editor, container, false);
        // With no arguments, an empty bundle makes every lookup below fall back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final EditText input = view.findViewById(R.id.text_editor_input);
        final LinearLayout row = view.findViewById(R.id.text_editor_colors);
        color = args.getInt(ARG_COLOR, Color.BLACK);
        input.setText(args.getString(ARG_TEXT, ""));
        input.setSelection(input.length());
        int[] colors = args.getIntArray(ARG_COLORS);
        // 36 dp in pixels; at density 2 that is 72 px per swatch, with 12 px margins from size /
        // 6.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (final int c : colors != null ? colors : DEFAULT_COLORS) {
            View swatch = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 6, size / 6, size / 6, size / 6);
            swatch.setLayoutParams(lp);
            // The tag carries the colour so markSelected can compare each swatch with the chosen
            // one without a separate list.
            swatch.setTag(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    markSelected(row);
                }
            });
            row.addView(swatch);
        }
        // Outlines the start colour. If it matches no swatch exactly, no swatch is outlined, yet
        // Done still reports that colour.
        markSelected(row);
        view.findViewById(R.id.text_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Text that is empty or only whitespace is not reported, but the sheet still
                // closes.
                if (listener != null && !text.trim().isEmpty()) {
                    listener.onDone(text, color);
                }
                dismiss();
            }
        });
        return view;
    }

    /** Draws every swatch as a circle, the chosen one with a thick outline. */
    private void markSelected(LinearLayout row) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < row.getChildCount(); i++) {
            View swatch = row.getChildAt(i);
            // Every child was added above with an Integer tag, so this unboxing cast holds.
            int c = (Integer) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(c);
            // Chosen swatch: a 3 dp dark grey ring; others: a 1 dp light grey ring (6 px and 2 px
            // at density 2).
            circle.setStroke((int) ((c == color ? 3 : 1) * density), c == color ? Color.DKGRAY : Color.LTGRAY);
            swatch.setBackground(circle);
        }
    }
}
