/*
 * Small working replacement for the colour picker dialog, which no registry serves. Red, green
 * and blue sliders (and an alpha slider when made visible) start from the initial colour, a
 * preview shows the choice, and OK hands the colour to the listener and closes the dialog.
 * Built in code, with no resources.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final String[] CHANNELS = {"Alpha", "Red", "Green", "Blue"};

	private final SeekBar[] sliders = new SeekBar[4];
	private final View preview;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
		// Unlike the library's picker, which draws a saturation-value square with hue and alpha
		// bars, this stub gives one 0 to 255 slider per ARGB byte. Slider i reads bits 24 - 8i, so
		// index 0 is alpha and index 3 is blue.
		for (int i = 0; i < 4; i++) {
			LinearLayout row = new LinearLayout(context);
			TextView label = new TextView(context);
			label.setText(CHANNELS[i]);
			row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			sliders[i] = new SeekBar(context);
			sliders[i].setMax(255);
			sliders[i].setProgress((initialColor >>> (24 - 8 * i)) & 0xFF);
			sliders[i].setOnSeekBarChangeListener(this);
			row.addView(sliders[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
			layout.addView(row);
		}
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onColorChanged(getColor());
				}
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		preview.setBackgroundColor(getColor());
	}

	public void setAlphaSliderVisible(boolean visible) {
		((View) sliders[0].getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private int getColor() {
		return Color.argb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress(),
				sliders[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
