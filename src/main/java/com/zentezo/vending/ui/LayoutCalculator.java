/*
 * Chooses a dialog base size and scale from the screen size and orientation and stores them in one
 * DialogLayout, which computeLayout returns, so each call overwrites the values from the previous
 * call.
 */
package com.zentezo.vending.ui;

public class LayoutCalculator {
	
	private DialogLayout layout = new DialogLayout();
	
	private int screenWidth;
	
	private void applyPortraitLayout(int screenHeight) {
		
		int smallWidth = 300;
		int midWidth = 420;
		int bigWidth = 450;
		
		
		// Integer division runs before the 0.1 factor. Width 720 gives 720/16=45, then 90, then
		// 30, so the scale is 3.0, and a portrait height of 1280 turns base 450 into 1350. Width
		// 160 gives a scale of 0.6 and leaves the base unscaled.
		float scale = (float) (screenWidth/ 16 * 2 / 3  * 0.1); //计算屏幕的适配伸缩尺寸
		
		
		int baseSize = bigWidth;
		if(screenHeight < 480) {
			
			baseSize = smallWidth;
		}else if(screenHeight <= 600) {
			
			baseSize = midWidth;
		}
		
		if(scale > 1){
			
			baseSize = (int) (baseSize * scale);
		}
		
		layout.setScale(scale);
		layout.setBaseSize(baseSize);
		
	}
	
	private void updateScreen(int width, int height, boolean isPortrait) {
		
		this.screenWidth = width;
		
		applyLayout(height,isPortrait);
	}
	

	private void applyLayout(int height, boolean isPortrait) {
		
		if(isPortrait) {
			applyPortraitLayout(height);
		} else {
			applyLandscapeLayout(height);
		}
	}


	private void applyLandscapeLayout(int screenHeight) {
		
		int midWidth = 760;
		int bigWidth = 800;
		
		float scale = (float) (screenWidth/ 16 * 2 / 3  * 0.1); //计算屏幕的适配伸缩尺寸
		
		int baseSize = bigWidth;
		
		// Heights under 600 get -1 as the base size: the full width, which no scale changes.
		if(screenHeight < 600) {
			baseSize = -1;
		} else if(screenHeight <= 900) {
			
			baseSize = midWidth;
		}
		if(scale > 1 && baseSize != -1){
			
			baseSize = (int) (baseSize * scale);
		}
		
		layout.setScale(scale);
		layout.setBaseSize(baseSize);
	}

	public DialogLayout computeLayout(int screenWidth, int screenHeight, boolean isPortrait) {
		updateScreen(screenWidth,screenHeight,isPortrait);
		
		return layout;
	}

}
