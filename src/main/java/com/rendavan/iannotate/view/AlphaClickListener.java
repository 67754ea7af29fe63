/*
 * Click handler for AlphaPalette swatches that clears the old choice, selects the tapped swatch,
 * stores its step and reports its opacity.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class AlphaClickListener implements View.OnClickListener {
	
	final AlphaPalette alphaPalette;
	
	AlphaClickListener(AlphaPalette alphaPalette) {
		this.alphaPalette = alphaPalette;
	}

	@Override
	public void onClick(View view) {
		AlphaPalette.clearSelection(alphaPalette);

		((AlphaPaletteView) view).setSelected(true);
		alphaPalette.selectedStep = (Integer) view.getTag();

		if (alphaPalette.listener != null) {
			// The integer division happens first. With 5 steps, 255/5 = 51, so step 3 reports 153
			// and step 5 reports 255.
			int alpha = (int) (255 / alphaPalette.steps * alphaPalette.selectedStep);

			alphaPalette.listener.onAlphaChanged(alpha);
		}
	}

}
