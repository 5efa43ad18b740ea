/*
 * Holds layout values for a dialog; only scale and baseSize can be read or set, and
 * LayoutCalculator fills both.
 */
package com.zentezo.vending.ui;

public class DialogLayout {
	
	private int marginSmall = 40;
	
	private int marginLarge = 70;
	
	private int gapSmall = 60;

	private int heightLarge = 150;
	
	private int heightSmall = 80;
	
	private int marginMedium = 40;

	private float titleSize = 15.0f;
	
	private float bodySize = 20.0f;
	
	private float buttonSize = 20.0f;
	
	private float scale = 1.0f; //倍增因子
	
	/**
	 * Base width of the dialog; LayoutCalculator sets it to -1 for landscape screens under 600
	 * high.
	 */
	private int baseSize = 0;
	
	
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setBaseSize(int baseSize) {
		this.baseSize = baseSize;
	}

	public int getBaseSize() {
		return baseSize;
	}

}
