/*
 * Shows a fixed palette of sixteen opaque colours as round swatches in a four-column grid inside
 * an AlertDialog. The selected colour, set through newInstance or setColors, is read from the
 * fragment arguments when the dialog is built and gets a black ring if it equals a palette entry.
 * A tap sends the swatch's colour to the listener, if one is set, and closes the dialog.
 */
package com.solroren.sw.corelib.widget.colorpicker;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with a palette of colour swatches; tapping one reports it to the OnColorSelectedListener
 * and closes the dialog. The current colour is drawn with a ring.
 */
public class ColorPickerDialog extends DialogFragment {
    private static final String KEY_TITLE = "ColorPickerDialog.KEY_TITLE";
    private static final String KEY_SELECTED = "ColorPickerDialog.KEY_SELECTED";
    private static final int COLUMNS = 4;
    private static final int[] PALETTE = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
            0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF009688,
            0xFF4CAF50, 0xFF8BC34A, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B};

    private OnColorSelectedListener mListener;

    public static ColorPickerDialog newInstance(int titleResId, int selectedColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleResId);
        args.putInt(KEY_SELECTED, selectedColor);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The colour drawn as the current one.
     */
    public void setColors(int selectedColor) {
        // Only arguments set by newInstance can take the colour, and onCreateDialog reads it from
        // there, so the call has an effect only before the dialog is built.
        if (getArguments() != null) {
            getArguments().putInt(KEY_SELECTED, selectedColor);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when there are none, so the dialog must be made through
        // newInstance.
        int selected = requireArguments().getInt(KEY_SELECTED);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // Example: at density 2 the 48 dp swatch is 96 px, the margin 16 px and the ring 8 px.
        int margin = size / 6;
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin, margin, margin, margin);
        for (int color : PALETTE) {
            android.view.View swatch = new android.view.View(requireContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // The match is exact on all 32 bits, so a colour outside the palette, or one with
            // another alpha, gets no ring.
            if (color == selected) {
                shape.setStroke(margin / 2, 0xFF000000);
            }
            swatch.setBackground(shape);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onColorSelected(color);
                }
                // Allowing state loss lets the dialog close even if its state has already been
                // saved.
                dismissAllowingStateLoss();
            });
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getInt(KEY_TITLE))
                .setView(grid)
                .create();
    }
}
