/*
 * Builds the dialog once, in onCreateDialog, from the palette and the colour set before showing.
 * Each swatch is a square view with a GradientDrawable background, and its click reports its own
 * palette value.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.fragment.app.DialogFragment;

/**
 * Picks a colour from a palette of sixteen swatches; the one in use has a frame. The listener
 * hears the picked colour, and the caller closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Sixteen entries in four columns give four rows; a colour not among them frames no swatch.
     */
    private static final int[] PALETTE = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, 0xFF800000, Color.RED,
            0xFFFFA500, Color.YELLOW, 0xFF808000, 0xFF00FF00, 0xFF008000, 0xFF008080, Color.CYAN, Color.BLUE,
            0xFF000080, Color.MAGENTA};

    /**
     * Compared as a whole ARGB int, so a colour that differs from a swatch only in alpha frames
     * none.
     */
    private int color;
    private OnColorSelectedListener listener;

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** Restored by the system, it has lost its listener, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(4);
        final int size = (int) DeviceUtils.dpToPx(48);
        // Used both as the frame's stroke width and as each swatch's margin.
        final int frame = (int) DeviceUtils.dpToPx(4);
        for (final int swatch : PALETTE) {
            final View view = new View(requireContext());
            final GradientDrawable shape = new GradientDrawable();
            shape.setColor(swatch);
            if (swatch == color)
                shape.setStroke(frame, Color.LTGRAY);
            view.setBackground(shape);
            // The alpha byte is masked off: Color.RED, 0xFFFF0000, is described as #FF0000.
            view.setContentDescription(String.format("#%06X", swatch & 0xFFFFFF));
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = params.height = size;
            params.setMargins(frame, frame, frame, frame);
            view.setOnClickListener(v -> {
                // The field is read at tap time, so a listener set after the grid is built still
                // hears the tap.
                if (listener != null)
                    listener.onColorSelected(swatch);
            });
            grid.addView(view, params);
        }
        return new AlertDialog.Builder(requireContext()).setView(grid).create();
    }
}
