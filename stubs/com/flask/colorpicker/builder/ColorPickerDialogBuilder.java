// Replacement for the colour picker library's dialog builder (not served by a public registry):
// a dialog around a ColorPickerView whose positive button hands on the picked colour.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Wraps an AlertDialog.Builder. build() creates the ColorPickerView that the positive button
 * reads, so build() must run before that button is clicked. The listener gets the picked colour
 * both alone and as a one-element array.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder mBuilder;
    private int mInitialColor;
    private int mDensity = 10;
    private ColorPickerView mPickerView;

    private ColorPickerDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        mInitialColor = initialColor;
        return this;
    }

    /** Only one wheel is drawn, whatever the type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int text, final ColorPickerClickListener listener) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = mPickerView.getSelectedColor();
                listener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        mPickerView = new ColorPickerView(mBuilder.getContext(), mDensity, mInitialColor);
        return mBuilder.setView(mPickerView).create();
    }
}
