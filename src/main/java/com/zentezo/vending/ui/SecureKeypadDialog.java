/*
 * Builds the pay dialog's view tree: a captcha image, rows for the captcha answer, SMS code and
 * password, a keypad whose digit keys are shuffled, and pay and cancel buttons. The constructor
 * copies flags from a ViewConfig and calls initLayout. initLayout reads the screen metrics, sets
 * the sizes, and builds either the landscape or the portrait tree into scrollView. buildDialog
 * then wraps that tree in a Dialog. The input fields use TYPE_NULL, so text arrives only through
 * listener objects that each receive this instance. The setters attach caller listeners, and the
 * getters read the entered text.
 */
package com.zentezo.vending.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentezo.vending.billing.CountdownHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 *  Pay dialog with captcha answer, sms code and password inputs,
 *  filled in through an on-screen keypad with shuffled digits.
 */
public class SecureKeypadDialog {

	/**  
	 * countdown for the sms code button
	 * */
	CountdownHandler countdown;
	/**
	 * Read by none of the methods shown here.
	 */
	int mode = MODE_ALL;
	private final static int MODE_ALL = 0;
	
	/**
	 * Stored by the constructor; none of the methods shown here read it.
	 */
	private boolean smsEnabled = false;
	/**
	 * When true, it hides the SMS row and, with no captcha and no safe mode, the keypad; it also
	 * decides wideLayout on screens wider than 800.
	 */
	Boolean smsRequired = true;

	private Context context;

	/**
	 * for pay password input, view id
	 */
	final static int PAYWORD_ID = 1;
	/**
	 * for answer input, view id.
	 */
	final static int ANSWER_ID = 0;
	/**
	 * for random sms input, view id
	 */
	private final static int SMS_ID = 3;

	/**
	 * Indexes into the colour array given to buttonStateDrawable: index 0 is the gradient start
	 * and index 1 is the gradient end; index 2 is the stroke colour.
	 */
	private final static int KEY_H1 = 0;
	private final static int KEY_H2 = 1;

	/**
	 * Label text size
	 */
	private final static int MENU_SIZE_DEFAULT = 15;
	/**
	 * Text size in dip for the labels, the refresh and SMS buttons and the keypad note;
	 * adjustSizeForHeight lowers it to 12.
	 */
	private float menuSize = MENU_SIZE_DEFAULT;

	/**
	 * Text size of pay and cancel buttons
	 */
	private final static int PRICE_SIZE_DEFAULT = 20;
	/**
	 * Text size in dip for the pay and cancel buttons; no method here changes it.
	 */
	private float priceSize = PRICE_SIZE_DEFAULT;

	/**
	 * Key height
	 */

	private final static int KEY_H_DEFAULT = 40;
	/**
	 * Height in dp of every keypad key; the adjust methods set it to between 35 and 70 before the
	 * keys are built.
	 */
	private int keyHeight = KEY_H_DEFAULT;

	/**
	 * Height of input rows and buttons
	 */
	private final static int RUN_H_DEFAULT = 40;
	/**
	 * Height in dp of the input fields, the refresh and SMS buttons and the pay and cancel
	 * buttons.
	 */
	private int runHeight = RUN_H_DEFAULT;

	/**
	 * Width of pay and cancel buttons
	 */
	private final static int SWIPE_WIDTH_DEFAULT = 70;
	/**
	 * Minimum width in dp, converted through dpToPx, that each action bar gives its pay and cancel
	 * buttons.
	 */
	private int swipeWidth = SWIPE_WIDTH_DEFAULT;

	/**
	 * Size of refresh button
	 */
	private final static int REFRESH_WIDTH_DEFAULT = 60;
	/**
	 * Width in dp shared by the refresh button and the SMS button.
	 */
	private int refreshWidth = REFRESH_WIDTH_DEFAULT;

	/**
	 * Size of pay-word input
	 */
	private final static int PAYWORD_WIDTH_DEFAULT = 150;
	/**
	 * Width in dp of the password field, which spans two table columns.
	 */
	private int payInputWidth = PAYWORD_WIDTH_DEFAULT;

	/**
	 * Size of answer-input
	 */
	private final static int CODE_WIDTH_DEFAULT = 80;
	/**
	 * Width in dp of the answer field and the SMS code field.
	 */
	private int codeInputWidth = CODE_WIDTH_DEFAULT;

	/**
	 * Width of Dialog
	 */
	private int dialogWidth;

	/**
	 * Root of the layout built by the last build method to run; it is placed inside scrollView.
	 */
	private LinearLayout mainLayout;
	/**
	 * The three fields are created on every build, even when their rows are left out of the table,
	 * so the getters below return text and do not fail on a hidden row.
	 */
	EditText answerEdit;
	EditText passwordEdit;
	EditText smsCodeEdit;
	/**
	 * Reassigned by whichever action bar method runs last, so setPayListener and setCancelListener
	 * reach the buttons of the layout that was built.
	 */
	private Button swipeButton;
	private Button cancelButton;
	private Button refreshButton;
	Button smsButton;
	/**
	 * The view that buildDialog sets as the dialog content; a view can have only one parent, so it
	 * is shown in one dialog at a time.
	 */
	private ScrollView scrollView;
	
	/**
	 * Text size for key board
	 */
	private float keySize = PRICE_SIZE_DEFAULT;
	/**
	 * scale factor of captcha
	 */
	private float scale = 1;

    /**
     * Holds the config's bitmap until scaleCaptchaImage replaces it with a scaled copy.
     */
    private Bitmap captchaImage;
    
	/**
	 * Various UI properties
	 */
	Boolean showCaptcha = true;
	/**
	 * When true, the answer row is shown and, together with safeMode, the flag makes landscape
	 * mode eligible for the two-column layout.
	 */
	private Boolean wideLayout = false;
	/**
	 * Together with !smsRequired and !safeMode, this flag decides whether the SMS row and its
	 * countdown are shown.
	 */
	Boolean refreshEnabled = false;
	/**
	 * One instance of each listener is created per dialog and shared by every key or field it is
	 * attached to.
	 */
	private View.OnClickListener digitClickListener = new KeyClickListener( this );
	/**
	 * Filled on the first call to keyCodeOf; it stays null until then.
	 */
	private HashMap keyCodeMap = null;
	private OnClickListener confirmListener = new FocusNextListener( this);
	private OnClickListener cancelListener = new FocusPrevListener(this);
	private OnFocusChangeListener focusChangeListener = new FocusChangeListener(this) ;
	private OnTouchListener focusTouchListener =new FocusTouchListener(this); 
	boolean safeMode;
	private ViewConfig viewConfig;
	private String phoneNumber;
	private String accountName;

     
     /**
      * Maps a one-digit key label to its KeyEvent key code. Any other string, including null,
      * returns 0 (KEYCODE_UNKNOWN). For example, "7" returns KeyEvent.KEYCODE_7.
      */
     int keyCodeOf(final String key)
     {
    	 // The table is built once and reused by all later calls.
    	 if( keyCodeMap == null ) {
    		 keyCodeMap = new HashMap();
    	
    		 keyCodeMap.put("0", KeyEvent.KEYCODE_0);
    		 keyCodeMap.put("1", KeyEvent.KEYCODE_1);
    		 keyCodeMap.put("2", KeyEvent.KEYCODE_2);
    		 keyCodeMap.put("3", KeyEvent.KEYCODE_3);
    		 
    		 keyCodeMap.put("4", KeyEvent.KEYCODE_4);
    		 keyCodeMap.put("5", KeyEvent.KEYCODE_5);
    		 keyCodeMap.put("6", KeyEvent.KEYCODE_6);
    		 keyCodeMap.put("7", KeyEvent.KEYCODE_7);
    		 
    		 keyCodeMap.put("8", KeyEvent.KEYCODE_8);
    		 keyCodeMap.put("9", KeyEvent.KEYCODE_9);    		 
    	 }
    	 
    	 // A raw HashMap stores boxed Integers, so the value is cast back and unboxed; a missing
    	 // key gives null, which is handled on the next line.
    	 final Integer value = (Integer)keyCodeMap.get(key);
    	 return (value != null) ? value.intValue(): 0;
     }

     /**
      * solid background painted on layout
      * @param color
      * @return
      */
     private Drawable solidBackground(int color)
     {
    	 // Using the same colour as both gradient stops gives a flat fill.
    	 final GradientDrawable drawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
 				new int[]{ color, color });

    	 // A 1-pixel grey border; the zero radii below give square corners.
    	 drawable.setStroke(1, 0xffb0b0b0);
     	 drawable.setShape(GradientDrawable.RECTANGLE);
   	     drawable.setCornerRadii( new float[] { 0, 0, 0, 0, 0, 0, 0, 0 } );
   	     return drawable;
     }
  	 /**
  	  * Converts dp to pixels with the display density and truncates the result. For example, 40 dp
  	  * at density 1.5 gives 60 px, and 40 dp at density 1.33 gives 53.2, truncated to 53.
  	  */
  	 private int dpToPx( float dp )
 	 {
 	     return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
 	 }

  	 /**
  	  * Create a rounded drawable
  	  * @param topLeftRadius
  	  * @param topRightRadius
  	  * @param bottomRightRaidus
  	  * @param bottomLeftRadius
  	  * @param color
  	  * @return
  	  */
 	private Drawable roundRectDrawable( 
 			float topLeftRadius,
 			float topRightRadius,
 			float bottomRightRaidus,
 			float bottomLeftRadius,
 			int color )
	{
 		// RoundRectShape takes eight radii as x,y pairs clockwise from the top left. With no inner
 		// rectangle the shape is filled solid. Passing (0,0,5,5) rounds only the bottom corners.
 		ShapeDrawable shapeDrawable = new ShapeDrawable( new RoundRectShape(
 				new float[]{topLeftRadius, topLeftRadius, 
 				topRightRadius, topRightRadius, 
 				bottomRightRaidus, bottomRightRaidus, bottomLeftRadius, bottomLeftRadius }, 
 				null, null)
 				);

 	   // The fill colour is set on the ShapeDrawable's paint, because a ShapeDrawable has no
 	   // colour of its own.
 	   shapeDrawable.getPaint().setColor( color );
	   return shapeDrawable;
	}

	
	/**
	 * Drawable with a gradient and dashed stroke for the default state
	 * @param colors gradient start, gradient end, stroke color
 	 * @return
 	 */
 	private Drawable buttonStateDrawable(int height,
 			int[] colors, int strokeWidth, int cornerRadius )
 	{
 		 // Gradient from colors[0] to colors[1], top to bottom.
 		 final GradientDrawable defaultDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
 				new int[]{ colors[KEY_H1], colors[KEY_H2] });
 		   
 	 	 // The last two arguments, 4 and 4, make the border dashed, with 4-pixel dashes and
 	 	 // 4-pixel gaps, in colors[2].
 	 	 defaultDrawable.setStroke(strokeWidth, colors[2], 4, 4);
 	 	 defaultDrawable.setShape(GradientDrawable.RECTANGLE);

 	 	 defaultDrawable.setCornerRadii( new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
 	 			 cornerRadius, cornerRadius, cornerRadius, cornerRadius } );

 	 	 final StateListDrawable stateDrawable = new StateListDrawable();
 	 	 
 	 	// An empty state set matches every state, so the button looks the same whether pressed,
 	 	// focused or idle.
 	 	stateDrawable.addState(new int[]{}, defaultDrawable);

 	     return stateDrawable;
 	    
 	}

 	/**
 	 * Scales the captcha bitmap and wraps it in a wrap-content ImageView. It needs captchaImage to
 	 * be non-null, since the scaled copy is made from it.
 	 */
 	private ImageView createCaptchaImage(Context context)
 	{
 		final ImageView captchaView = new ImageView( context );
		// Replaces captchaImage and may lower scale, so a second call works on the bitmap that is
		// already scaled.
		scaleCaptchaImage();
 		captchaView.setImageBitmap( captchaImage );
		captchaView.setScaleType( ScaleType.CENTER_INSIDE );
		captchaView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
 		captchaView.setPadding(0, 0, 0, 0);

		return captchaView;
 	}
 	
 	/**
 	 * Adjust layout based on width
 	 * @param screenWidth
 	 */
 	private void adjustLayoutForWidth( int screenWidth )
 	{
 		// Dialog width 
 		dialogWidth = (int)(screenWidth * 0.9);
 		if( screenWidth > 480 ) {
 			if( screenWidth <= 600 ) {
 				runHeight = 50;
 				keyHeight = 50;
 			} else if( screenWidth <= 800 ) {
 				if( !this.showCaptcha && !this.safeMode ) {
 					runHeight = 45;
 					keyHeight = 45;
 				} else {
 					wideLayout = true;
 					runHeight = 50;
 					keyHeight = 50;
 				}
 			} else if( !this.showCaptcha && !this.safeMode ) {
 				runHeight = 50;
 				keyHeight = 50;
 			} else {
 				runHeight = 60;
 				keyHeight = 60;
 				if( smsRequired ) {
 					wideLayout = true;
 				}
 			}
 		}
 		// The dialog width and the captcha scale both come from LayoutCalculator, so the 90%
 		// figure above is replaced by its base size; screenDensity must already be set, which
 		// initLayout does first.
 		final LayoutCalculator layoutSet = new LayoutCalculator();

 		DialogLayout dialogLayout = layoutSet.computeLayout( screenDensity, screenWidth , true );
 		dialogWidth = dialogLayout.getBaseSize();
 		scale = dialogLayout.getScale();
 	
 	}

 	/**
 	 * initLayout passes the display width for both orientations; in landscape that width goes to
 	 * adjustSizeForHeight.
 	 */
 	private void adjustLayout( int screenWidth, boolean portrait)
 	{
 		if ( portrait ) {
 			adjustLayoutForWidth(screenWidth);
 		}
 		else {
 			adjustSizeForHeight(screenWidth);
 		}
 	}

 	/**
 	 * Two-column landscape tree: the left column holds the captcha and the action bar, and the
 	 * right column holds the input rows and the narrow keypad. wideLayout decides which column
 	 * fills the parent height. The viewConfig parameter is not read.
 	 */
 	private void buildLandscapeLayout(Context context, ViewConfig viewConfig)
 	{
 		scrollView = new ScrollView(context);

 		/*
		 * 主布局
		 */
		mainLayout = new LinearLayout( context );
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity( Gravity.CENTER );

		// weight 1 with wrap-content size lets the main layout take any spare space inside the
		// scroll view.
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.weight = 1;
		mainLayout.setLayoutParams(mainLayoutParams);
		// The border
		mainLayout.setPadding(5, 5, 5, 5);

		/*
		 * Captcha image and action buttons
		 */
		final LinearLayout leftBar = new LinearLayout( context);
		leftBar.setOrientation(LinearLayout.VERTICAL);
		
		leftBar.setGravity(Gravity.CENTER );
		leftBar.setLayoutParams( 
				wideLayout ?
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT) :
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) 	
				);
		
		leftBar.addView( createCaptchaImage(context) );

		final LinearLayout rightBar = new LinearLayout( context);
		rightBar.setOrientation(LinearLayout.VERTICAL);
		rightBar.setGravity( Gravity.CENTER );
		// Opposite of the left column: when the left column fills the height, this one wraps its
		// content, and the reverse.
		final LayoutParams rightBarParams = 
			wideLayout.booleanValue() ? 
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT );
		rightBarParams.weight = 1;
		rightBar.setPadding(2, 5, 5, 5);
		rightBar.setLayoutParams( rightBarParams );
		rightBar.addView( createInputRows( context) );

		final TableLayout narrowKeyPad = createNarrowKeypad( context );
		final LinearLayout actionBar = createActionBar( context );
		narrowKeyPad.setVisibility( View.VISIBLE );

		// Without captcha or safe mode and with SMS required, no input row is shown, so there is
		// nothing to type into and the keypad is hidden.
		if( !safeMode && !showCaptcha && smsRequired ) {
			narrowKeyPad.setVisibility( View.GONE );
		}
		rightBar.addView( narrowKeyPad );

		leftBar.addView( actionBar );

		mainLayout.addView( leftBar );
		mainLayout.addView( rightBar );

		scrollView.addView( mainLayout );
 	
 	}
 	/**
 	 * Hide keyboard manually
 	 * @param editor
 	 */
 	void hideKeyboard( View editor )
 	{
 		final InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);
 		imm.hideSoftInputFromWindow( editor.getWindowToken(), 0);
 	}

    
 	/**
 	 * clears text in editor
 	 */
 	void clearText( EditText editor )
 	{
 		editor.setText( "" );

 	}

 	/**
 	 * Builds a three-column table with the label, the field and a button on each row. The answer
 	 * row is added only when showCaptcha is set. The SMS row is added only when SMS is not
 	 * required, refresh is enabled and safe mode is off. The password row is added only in safe
 	 * mode.
 	 */
 	private TableLayout createInputRows( Context context )
 	{
 		final TableLayout inputTable =   new TableLayout(context);
 		
 		inputTable.setPadding(5, 2, 5, 2);
 		inputTable.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
 		inputTable.setStretchAllColumns( true );

 		// Layout params objects are shared by all rows and cells that use them, so changing one of
 		// them after this point changes every user.
 		final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1  ); 
 		
 		final TableRow.LayoutParams params1 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		params1.weight = 1;
 		params1.span = 1;
 		
 		final TableRow.LayoutParams params2 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		params2.weight = 1;
 		// A span of 2 lets the password field cover both the field and button columns, since its
 		// row has no button.
 		params2.span = 2;
 		
 		 /*
 		 * Answer row
 		 */ 
	 	final TableRow answerRow = new TableRow( context);

	 	final TextView answerLabel = new TextView(context);
	 	answerLabel.setText( "请输入答案:");
	 	answerLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
	 	answerLabel.setTextColor( Color.BLACK );
	 	answerLabel.setLayoutParams( params1 );

	 	this.answerEdit = new EditText(context);
	 	answerEdit.setId( ANSWER_ID );
	 	answerEdit.setWidth(dpToPx(codeInputWidth));
	 	answerEdit.setHeight(dpToPx(runHeight));
	 	// TYPE_NULL stops the system keyboard from opening for this field; input comes through the
	 	// focus, touch and key listeners instead.
	 	answerEdit.setInputType(EditorInfo.TYPE_NULL); // Disables regular keyboard
	 	answerEdit.setOnFocusChangeListener( focusChangeListener );
	 	answerEdit.setOnTouchListener( focusTouchListener );
	 	answerEdit.setLayoutParams( params1 );

	 	this.refreshButton = new Button( context);
	 	// Set the width and height
	 	refreshButton.setWidth( dpToPx(refreshWidth) );
	 	refreshButton.setHeight( dpToPx( runHeight ) );
	 	refreshButton.setBackgroundDrawable( keyButtonBackground() );
	 	refreshButton.setPadding(1, 1, 1, 1);

	 	refreshButton.setText(  "看不清"  );
	 	refreshButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
	 	refreshButton.setTextColor( Color.RED );
	 	refreshButton.setLayoutParams( params1 );

 		// All views are created above even when the answer row is left out, so setRefreshListener
 		// and getAnswer still work.
 		if( showCaptcha ) {
	 		answerRow.addView( answerLabel );
	 		answerRow.addView( answerEdit );
	 		answerRow.addView( 	refreshButton );
	 		inputTable.addView( answerRow, rowParams );	 	    
 		}

 		 /*
		 * SMS code row
		 */ 
		final TableRow smsRow = new TableRow( context);

		final TextView smsLabel = new TextView(context);
		smsLabel.setText( "短信验证码:");
		smsLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
		smsLabel.setTextColor( Color.BLACK );
		smsLabel.setLayoutParams( params1 );

		this.smsCodeEdit = new EditText(context);
	    smsCodeEdit.setId( SMS_ID );
	    smsCodeEdit.setWidth(dpToPx(codeInputWidth));
		smsCodeEdit.setHeight(dpToPx(runHeight));
		smsCodeEdit.setInputType(EditorInfo.TYPE_NULL); // Disables regular keyboard
		smsCodeEdit.setOnFocusChangeListener( focusChangeListener );
		smsCodeEdit.setOnTouchListener( focusTouchListener );
		smsCodeEdit.setLayoutParams( params1 );

		this.smsButton = new Button( context);
		// Set the width and height
		smsButton.setWidth( dpToPx(refreshWidth) );
		smsButton.setHeight( dpToPx( runHeight ) );
		smsButton.setBackgroundDrawable( keyButtonBackground() );
		smsButton.setPadding(1, 1, 1, 1);

		smsButton.setText(  "获取验证码"  );
		smsButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
		smsButton.setTextColor( Color.RED );
		smsButton.setLayoutParams( params1 );
		
		smsRow.addView( smsLabel );
		smsRow.addView( smsCodeEdit );
		smsRow.addView( smsButton );

		
		final TableRow pwRow = new TableRow( context);

		final TextView pwLabel = new TextView(context);
		pwLabel.setText( "请输入密码:");
		pwLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
		pwLabel.setTextColor( Color.BLACK );
		pwLabel.setLayoutParams( params1 );

		this.passwordEdit = new EditText(context);
	    passwordEdit.setId( PAYWORD_ID );
	    passwordEdit.setWidth(dpToPx(payInputWidth));
		passwordEdit.setHeight(dpToPx(runHeight));
		passwordEdit.setInputType(EditorInfo.TYPE_NULL); // Disables regular keyboard
		// Masks the typed digits with dots while leaving the real text readable through
		// getPassword.
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordEdit.setOnFocusChangeListener( focusChangeListener );
		passwordEdit.setOnTouchListener( focusTouchListener );
		passwordEdit.setLayoutParams( params2 );

		pwRow.addView( pwLabel );
		pwRow.addView( passwordEdit );
		
		// SMS row, with its button driven by the countdown

		if( !this.smsRequired && refreshEnabled && !safeMode ) {
			this.countdown.setButton( smsButton );
			inputTable.addView( smsRow, rowParams );
		}

		if( safeMode ) {
			inputTable.addView( pwRow, rowParams );
		}

		
		return inputTable;
 		
 	}
 	/**
 	 * The size of different mode.
 	 * @param screenHeight
 	 */
 	private void adjustSizeForHeight(int screenHeight)
 	{
 		if( screenHeight < 600 ) {
 			menuSize = 12;
 			keyHeight = 35;
 			keySize = 15;
 		} else if( screenHeight > 960 ) { // Higher resolution

 			if( screenHeight > 1024 ) {
 				runHeight = 50;
 				keySize = 20;
 				
 				if( safeMode && showCaptcha ) {
 					keyHeight = 50;
 				} else if( showCaptcha && refreshEnabled ) {
 					keyHeight = 50;
 				} else {
 					keyHeight = 70;
 				}
 			} else {// 1024
				runHeight = 50;
				keySize = 20;
				if( safeMode && showCaptcha ) {
					keyHeight = 50;
				} else if( showCaptcha && refreshEnabled ) {
					keyHeight = 50;
				} else {
					keyHeight = 70;
				}
			}

 		} else {    			
 			menuSize = 12;
 			if( safeMode && showCaptcha ) {
 				keyHeight = 35;
 				keySize = 15;
 			} else {
 				keyHeight = 50;
 				keySize = 20;
 			}
 		}
	
 		LayoutCalculator calculator = new LayoutCalculator();
 		// The false flag selects the landscape computation; as in portrait, the dialog width and
 		// scale come from the calculator result.
 		DialogLayout dialogLayout = calculator.computeLayout(screenDensity, screenHeight, false);
 		dialogWidth = dialogLayout.getBaseSize();
 		scale = dialogLayout.getScale();

 	}
 	
 	/**
 	 * Build layout for portrait view 
 	 * @param context
 	 * @param viewConfig
 	 */
 	private void buildPortraitLayout(Context context, ViewConfig viewConfig) {
 		scrollView = new ScrollView(context);
 		
 		/*
		 * 主布局
		 */
		mainLayout = new LinearLayout( context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity( Gravity.CENTER);
		final LinearLayout.LayoutParams dialogParams =  
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT  );
		mainLayout.setLayoutParams( dialogParams );
		mainLayout.setPadding(0, 5,  0, 0);
		
		/*
		 * Captcha image
		 */
		final ImageView captchaView = createCaptchaImage(context);

		mainLayout.addView( captchaView );
		final TableLayout inputRows = createInputRows(context);

		mainLayout.addView( inputRows );
		/*
		 * Virtual keypad
		 */
		final LinearLayout numberBar = new LinearLayout( context);
		numberBar.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		numberBar.setPadding(5, 3, 5, 3);
		final TableLayout wideKeyPad = createWideKeypad(context);
		wideKeyPad.setVisibility( View.VISIBLE );
		numberBar.addView( wideKeyPad );
		mainLayout.addView( numberBar );
		// The keypad is shown exactly when createInputRows adds at least one input row: the
		// captcha row, the password row, or the SMS row (no SMS required, refresh enabled, no safe
		// mode).
		if( !safeMode && !showCaptcha ) {
			if( this.smsRequired ) {
				numberBar.setVisibility( View.GONE );
			} else if( !refreshEnabled && !smsRequired ) {
				numberBar.setVisibility( View.GONE );
			}
		}
		
		/*
		 * 按钮
		 */
		final LinearLayout buttonBar =  createActionBarWithBackground(context);
		mainLayout.addView( buttonBar );
		
		scrollView.addView( mainLayout );
 	}
 	
 	/**
 	 * Delete one character
 	 * @param editor
 	 */
 	void deleteLastChar( EditText editor )
 	{
 		String text =  editor.getText().toString();
 		
 		final StringBuilder builder = new StringBuilder( text );
 		int pos = editor.getSelectionStart();

 		if( pos > 0 ) {
 			builder.deleteCharAt( pos -1 );
 		}
 		// setText resets the cursor, so the selection is restored just below.
 		editor.setText( builder.toString() );
 		if( pos > 0 ) {
 			editor.setSelection( pos - 1);
 		}

 	}


 	/**
 	 * Drawable for pay button
 	 * @return
 	 */
 	private Drawable payButtonBackground(int height)
 	{
 		//		 The dark background for display
		 final GradientDrawable darkDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
				new int[]{ 0xff94a5c0, 0xff647991 });
		   
 	 	 darkDrawable.setStroke(2, 0xffa8b6ca);
 	 	 darkDrawable.setShape(GradientDrawable.RECTANGLE);

 	 	 darkDrawable.setCornerRadii( new float[] { 5, 5, 5, 5, 5, 5, 5, 5 } );
 	 	 
 	 	 // The light background for button pressing down
 	 	 final GradientDrawable enableDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
				new int[]{ 0xfffce8ae, 0xfffcb359 });
		   
 	 	enableDrawable.setStroke(2, 0xffa8b6ca);
 	 	enableDrawable.setShape(GradientDrawable.RECTANGLE);

 	 	enableDrawable.setCornerRadii( new float[] { 5, 5, 5, 5, 5, 5, 5, 5 } );

 	     
 	 	 final StateListDrawable stateDrawable = new StateListDrawable();
 	 	 final int[] pressStates = new int[]{android.R.attr.state_pressed};
 	 	final int[] focusStates = new int[]{android.R.attr.state_focused};
 	 	 
 	 	// StateListDrawable uses the first entry that matches, so the catch-all empty state must
 	 	// be added last, or it would hide the pressed and focused looks.
 	 	stateDrawable.addState(pressStates, enableDrawable );
 	 	stateDrawable.addState(focusStates, enableDrawable );

 		stateDrawable.addState(new int[]{}, darkDrawable );
 	 
 	     return stateDrawable;
 	}

 	/**
 	 * KeyPad for wide layout
 	 * @param context
 	 * @return
 	 */
 	private TableLayout createWideKeypad(Context context) {

 		final TableLayout keyPad =   new TableLayout(context);
 		// background property
 		keyPad.setFocusable(false);
 		keyPad.setBackgroundDrawable( solidBackground(0xfffcfcfc) );

 		// FILL_PARENT in both directions lets the stretched columns share the width of numberBar.
 		keyPad.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)); 
 		keyPad.setStretchAllColumns( true );

 		final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1  ); 

 		final TableRow.LayoutParams keyParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		keyParams.weight = 1;

		keyParams.leftMargin = 3;
		keyParams.rightMargin = 3;
		keyParams.topMargin = 2;
		keyParams.bottomMargin = 2;
 		

 		final TableRow.LayoutParams infoParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 		infoParams.span = 6;
 		
 		/*
 		 * Add note information on virtual keypad
 		 */
 		final TableRow noteRow = new TableRow( context );

 		final TextView noteLabel = new TextView(context);
 	    noteLabel.setText( " 为了您的帐户安全请使用软键盘" );
 	    noteLabel.setTextColor( 0xff647991 );
 	    noteLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
 	    
 	    noteLabel.setBackgroundDrawable( solidBackground(0xffd6d6d6) );
 	    noteLabel.setPadding(5, 1, 5, 5);
 	    noteRow.addView( noteLabel, infoParams );

 	   // The digits are created in order 0–9 and then drawn out of this list at random to place
 	   // them.
 	   final LinkedList keyButtons = new LinkedList();
 	   
 	 	/* Create the digit buttons. */
		for ( int i = 0; i < 10; i++ ) {
			final Button keyButton = new Button( context );

			keyButton.setHeight( dpToPx(keyHeight) );

			keyButton.setPadding(1, 1, 1, 1);
			keyButton.setBackgroundDrawable( keyButtonBackground() );
			keyButton.setTextColor( Color.BLACK );

			keyButton.setText(  String.valueOf(i) );
			keyButton.setOnClickListener( digitClickListener );
			keyButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, keySize );

			keyButtons.add( keyButton );
		}
		
		
		final TableRow keyRow1 = new TableRow( context );
		keyRow1.setPadding( 0, 2, 0, 2 );
		final TableRow keyRow2 = new TableRow( context );
		keyRow2.setPadding( 0, 2, 0, 2 );

		// Place the digits in random order
		final Random rand = new Random();
		
		// Each pass removes a random index from the shrinking list: the first pass picks from 10
		// buttons and the last from 1. Every digit is therefore placed exactly once, in a new
		// order each time a layout is built.
		for( int i = 0; i < 10; i++ ) {
			int next = rand.nextInt( 10 - i );
			final Button button = (Button)keyButtons.remove( next );
			// Passes 0–4 fill the first row and passes 5–9 fill the second.
			if( i < 5 ) {
				keyRow1.addView( button, keyParams );
			} else {
				keyRow2.addView( button, keyParams );
			}
		}
		
		/*
		 * Correct and clear
		 */
		final Button correctKey = new Button( context );
		correctKey.setHeight( dpToPx(keyHeight) );

		correctKey.setPadding(1, 1, 1, 1);
		correctKey.setBackgroundDrawable( keyButtonBackground() );
		correctKey.setText( "更正" );
		correctKey.setTextSize( TypedValue.COMPLEX_UNIT_DIP, keySize );
		// The correct key uses confirmListener, a FocusNextListener, and the clear key uses
		// cancelListener, a FocusPrevListener.
		correctKey.setOnClickListener( confirmListener );
		keyRow1.addView( correctKey, keyParams );
		
		final Button clearKey = new Button( context );
		clearKey.setHeight( dpToPx(keyHeight) );

		clearKey.setPadding(1, 1, 1, 1);
		clearKey.setBackgroundDrawable( keyButtonBackground() );
		clearKey.setText( "清除" );
		clearKey.setTextSize( TypedValue.COMPLEX_UNIT_DIP, keySize );
		clearKey.setOnClickListener( cancelListener );
		keyRow2.addView( clearKey, keyParams );
		
		keyPad.addView( noteRow, rowParams );
		keyPad.addView( keyRow1, rowParams );
	    keyPad.addView( keyRow2, rowParams );

		return keyPad;
 	}
 	
 	
 	/**
 	 *  Drawable for keypad and small buttons, with a highlight when pressed or focused.
 	 * @return
 	 */
	private Drawable keyButtonBackground() {
		 final GradientDrawable darkDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
					new int[]{ 0xfffcfcfc, 0xffa8a8a8 });
			   
	 	 darkDrawable.setStroke(1, 0xffb0b0b0);
	 	 darkDrawable.setShape(GradientDrawable.RECTANGLE);

	 	 darkDrawable.setCornerRadii( new float[] { 2, 2, 2, 2, 2, 2, 2, 2 } );

	 	 final GradientDrawable lightDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, 
				new int[]{ 0xfffce8ae, 0xfffcb359 });
		   
	 	lightDrawable.setStroke(1, 0xffb0b0b0);
	 	lightDrawable.setShape(GradientDrawable.RECTANGLE);

	 	lightDrawable.setCornerRadii( new float[] { 2, 2, 2, 2, 2, 2, 2, 2 } );

	 	 final StateListDrawable selector = new StateListDrawable();
	 	 final int[] pressStates = new int[]{android.R.attr.state_pressed};
	 	final int[] focusStates = new int[]{android.R.attr.state_focused};
	 	 
	 	selector.addState(pressStates, lightDrawable );
	 	selector.addState(focusStates, lightDrawable );

		selector.addState(new int[]{}, darkDrawable );
	 	 
	     return selector;

	}

	/**
	 * KeyPad for narrow layout
	 * @param context
	 * @return
	 */
 	private TableLayout createNarrowKeypad(Context context) {

 		final TableLayout keyPad =   new TableLayout(context);

 		keyPad.setBackgroundDrawable( solidBackground(0xfffcfcfc) );

 		keyPad.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT)); 
 		keyPad.setStretchAllColumns( true );

 		final TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1  ); 

 		final TableRow.LayoutParams keyParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		keyParams.weight = 1;
		keyParams.leftMargin = 5;
		keyParams.rightMargin = 5;
		keyParams.topMargin = 2;
		keyParams.bottomMargin = 2;

 		final TableRow.LayoutParams infoParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
 		infoParams.span = 4;
 		/*
 		 * Add note information on virtual keypad
 		 */
 		final TableRow noteRow = new TableRow( context );

 		final TextView noteLabel = new TextView(context);
 	    noteLabel.setText( "为了您的帐户安全请使用软键盘" );
 	    noteLabel.setTextColor( 0xff647991 );
 	    noteLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, menuSize );
 	    noteLabel.setBackgroundDrawable( solidBackground( 0xffd6d6d6) );
 	    noteLabel.setPadding(5, 1, 5, 5);
 	    noteRow.addView( noteLabel, infoParams);

 	   final LinkedList keyButtons = new LinkedList();
 	   
 	 	/* Create the digit buttons. */
		for ( int i = 0; i < 10; i++ ) {
			final Button keyButton = new Button( context );

			keyButton.setHeight( dpToPx(keyHeight) );

			keyButton.setBackgroundDrawable( keyButtonBackground() );

			keyButton.setPadding(1, 1, 1, 1);
			keyButton.setTextColor( Color.BLACK );

			keyButton.setText( String.valueOf(i) );
			keyButton.setOnClickListener( digitClickListener );
			keyButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, keySize );

			keyButtons.add( keyButton );
		}
			
		
		final TableRow keyRow1 = new TableRow( context );
		// The extra 10-pixel top padding separates the first key row from the note.
		keyRow1.setPadding( 0, 10, 0, 0 );
		
		final TableRow keyRow2 = new TableRow( context );

		final TableRow keyRow3 = new TableRow( context );
		
		// Place the digits in random order
		final Random rand = new Random();
		// The same draw-without-replacement shuffle as the wide keypad, split 4/3/3 by the pass
		// index.
		for( int i = 0; i < 10; i++ ) {
			int next = rand.nextInt( 10 - i );
			final Button button = (Button)keyButtons.remove( next );
			if( i < 4 ) {
				keyRow1.addView( button, keyParams );
			} else if( i < 7) {
				keyRow2.addView( button, keyParams );
			} else { // i < 10
				keyRow3.addView( button, keyParams );

			}
		}
		
		/*
		 * Correct and clear
		 */
		final Button correctKey = new Button( context );
		correctKey.setHeight( dpToPx(keyHeight) );

		correctKey.setPadding(1, 1, 1, 1);
		correctKey.setBackgroundDrawable( keyButtonBackground() );
		correctKey.setText( "更正" );
		correctKey.setTextSize( TypedValue.COMPLEX_UNIT_DIP, keySize );
		correctKey.setOnClickListener( confirmListener );
		keyRow2.addView( correctKey, keyParams );
		
		final Button clearKey = new Button( context );
		clearKey.setHeight( dpToPx(keyHeight) );

		clearKey.setPadding(1, 1, 1, 1);
		clearKey.setBackgroundDrawable( keyButtonBackground() );
		clearKey.setText( "清除" );
		clearKey.setTextSize( TypedValue.COMPLEX_UNIT_DIP, keySize );
		clearKey.setOnClickListener( cancelListener );
		keyRow3.addView( clearKey, keyParams );
			
		keyPad.addView( noteRow, rowParams );
		keyPad.addView( keyRow1, rowParams );
	    keyPad.addView( keyRow2, rowParams );
	    keyPad.addView( keyRow3, rowParams );
	    
		return keyPad;
 	}
 	
	/**
	 * Screen density in dpi, set by initLayout before the adjust methods pass it to
	 * LayoutCalculator.
	 */
	private int screenDensity;

	/**
	 * Portrait action bar: pay and cancel share weight 1, so they split the width evenly, on a
	 * grey background with rounded bottom corners that closes the dialog's lower edge.
	 */
	private LinearLayout createActionBarWithBackground(Context context )
 	{
 		final LinearLayout buttonBar =   new LinearLayout(context);
 		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
 		buttonBar.setGravity( Gravity.CENTER );
 		buttonBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
 		buttonBar.setBackgroundDrawable( roundRectDrawable( 0, 0, 5, 5, 0xffdedede ) );

 		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
 		buttonParams.weight = 1;
		// Margins are in pixels, not dp.
		buttonParams.setMargins( 10, 5, 10, 5 );
 		
 		swipeButton = new Button( context);
 		// Set the width and height
 		swipeButton.setWidth( dpToPx(swipeWidth) );
 		swipeButton.setHeight( dpToPx(runHeight) );
		// The views have not been laid out yet, so getHeight returns 0 here.
		swipeButton.setBackgroundDrawable( payButtonBackground(swipeButton.getHeight()) );
		swipeButton.setPadding(1, 1, 1, 1);

		swipeButton.setText( "支  付" );
		swipeButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, priceSize );
		swipeButton.setTextColor( Color.WHITE );
    
		swipeButton.setLayoutParams( buttonParams );
		buttonBar.addView( swipeButton );
		
		cancelButton = new Button( context);
 		
 		cancelButton.setPadding(1, 1, 1, 1);

 		cancelButton.setText( "取  消" );
 		cancelButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, priceSize );
 		cancelButton.setTextColor( Color.WHITE );

 		cancelButton.setWidth( dpToPx( swipeWidth ) );
 		cancelButton.setHeight( dpToPx( runHeight ) );
		cancelButton.setBackgroundDrawable( payButtonBackground(cancelButton.getHeight() ) );
 		cancelButton.setLayoutParams( buttonParams );

 		buttonBar.addView( cancelButton );

 		return buttonBar;
 	}

	/**
	 * Landscape action bar: the same pay and cancel buttons as the portrait version, without the
	 * grey rounded background.
	 */
	private LinearLayout createActionBar(Context context )
 	{
 		final LinearLayout buttonBar =   new LinearLayout(context);
 		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
 		buttonBar.setGravity( Gravity.CENTER );
 		buttonBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

 		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
 		buttonParams.weight = 1;
		buttonParams.setMargins( 10, 5, 10, 5 );
 		
		swipeButton = new Button( context);
 		swipeButton.setPadding(1, 1, 1, 1);

 		swipeButton.setWidth( dpToPx(swipeWidth) );
 		swipeButton.setHeight( dpToPx(runHeight) );
		swipeButton.setBackgroundDrawable( payButtonBackground( swipeButton.getHeight() ) );
	
    
		swipeButton.setText( "支  付" );
		swipeButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, priceSize );
		swipeButton.setTextColor( Color.WHITE );

		swipeButton.setLayoutParams( buttonParams );
		buttonBar.addView( swipeButton );
		
		cancelButton = new Button( context);
 		cancelButton.setPadding(1, 1, 1, 1);

 		cancelButton.setText( "取  消" );
 		cancelButton.setTextSize( TypedValue.COMPLEX_UNIT_DIP, priceSize );
 		cancelButton.setTextColor( Color.WHITE );

 		cancelButton.setWidth( dpToPx( swipeWidth ) );
 		cancelButton.setHeight( dpToPx( runHeight ) );
		cancelButton.setBackgroundDrawable( payButtonBackground(cancelButton.getHeight() ) );
 		cancelButton.setLayoutParams( buttonParams );

 		buttonBar.addView( cancelButton );

 		return buttonBar;
 	}

 	/**
 	 * scale captcha image to screen width
 	 */
 	private void scaleCaptchaImage()
 	{
 		 final Matrix matrix = new Matrix();

		 if( scale > 1.5 ) {
			 scale -= 0.5;
		 } else if( scale < 1 ) { // Keep original size if possible
			 scale = 1;
		 }
		 
 		 matrix.postScale(scale, scale);
 		captchaImage =  Bitmap.createBitmap( 
 				captchaImage, 0, 0, 
 				captchaImage.getWidth(), captchaImage.getHeight(), 
 				matrix, true);
 	}

	/**
	 * Chooses the orientation and sizes, then builds the tree. The landscape tree is used only
	 * when the device is in landscape, the display is at least 480 px wide, and the captcha or
	 * safe mode is on. Otherwise the portrait tree is used with portrait sizing. For example,
	 * 800×480 landscape with no captcha and no safe mode gets the portrait build.
	 */
	private void initLayout()
	{
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
	
		 wm.getDefaultDisplay().getMetrics(displayMetrics);
		 // Set before adjustLayout, because both sizing paths pass it to LayoutCalculator.
		 screenDensity = displayMetrics.densityDpi;
	
		 final Configuration config = context.getResources().getConfiguration();
	
		if( config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if( displayMetrics.widthPixels >= 480 && (showCaptcha || safeMode ) ) {			
				adjustLayout(displayMetrics.widthPixels, false);			
				buildLandscapeLayout( context, this.viewConfig );
			} else {
				adjustLayout(displayMetrics.widthPixels, true);					
				buildPortraitLayout( context, this.viewConfig );
			}
		} else {
			adjustLayout(displayMetrics.widthPixels, true);		
			buildPortraitLayout( context, this.viewConfig );
		}
	}

	/**
	 * Copies the config values into the flags, creates the countdown, and then builds the layout.
	 * The countdown and every flag must be set before initLayout, because createInputRows binds
	 * the countdown and the builders branch on the flags.
	 */
	public SecureKeypadDialog( Context context, ViewConfig billing ) {
		this.context = context;
	
		this.safeMode = billing.getCancelable();
		this.captchaImage = billing.getIcon();
		this.smsEnabled = billing.getDismissed();
		this.phoneNumber = billing.getNegativeText();
		this.accountName = billing.getPositiveText();
		this.showCaptcha = billing.getConfirmEnabled();
		this.smsRequired = billing.getCancelEnabled();
		// A 60-second countdown tied to this dialog; createInputRows later gives it the SMS
		// button.
		this.countdown = new CountdownHandler(60, this ); // 60 countdown
		this.viewConfig = billing;
		this.refreshEnabled = billing.getFailed();
			
		initLayout();
	}

    /**
     * Creates a new Dialog around the tree that was already built. The title feature must be
     * requested before setContentView, or Android rejects it. Because the dialog is not
     * cancelable, the back key and outside touches do not close it. The window width is
     * dialogWidth in pixels and its height wraps the content.
     */
    public Dialog buildDialog()
    {
        final Dialog dialog = new Dialog( context );
 
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(roundRectDrawable(5,5,5,5,Color.WHITE));
        dialog.setContentView( scrollView );
        dialog.setCancelable(false);
        dialog.getWindow().setLayout( dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT );

        return dialog;
    }

    
    /**
     * Attaches to the pay button of the action bar that was built; the constructor must have run.
     */
    public void setPayListener( OnClickListener listener )
    {
    	this.swipeButton.setOnClickListener( listener );
    	
    }

    /**
     * Returns an empty string when nothing was entered, including when the answer row is hidden.
     */
    public String getAnswer()
    {
    	return answerEdit.getText().toString();
    }
    
    /**
     * Like setPayListener, this reaches the cancel button of the layout that was built.
     */
    public void setCancelListener( OnClickListener listener )
    {
    	cancelButton.setOnClickListener( listener );
    	
    }
    
    /**
     * get password input
     * @return
     */
    public String getPassword()
    {
    	return passwordEdit.getText().toString();
    	
    }
    
	/**
	 * The refresh button exists even when the answer row is hidden, so this call does not fail.
	 */
	public void setRefreshListener( OnClickListener refreshListener) {
		this.refreshButton.setOnClickListener( refreshListener );
	}
	
    
    /**
     * get sms code input
     * @return
     */
    public String getSmsCode()
    {
    	return smsCodeEdit.getText().toString();    	
    }
    
	/**
	 * Setting a click listener also makes the button clickable again, so calling this after
	 * disableSmsButton restores clicks.
	 */
	public void setSmsListener( OnClickListener smsListener) {
		this.smsButton.setOnClickListener( smsListener );
	}

	/**
	 * Make the sms button unclickable and give it a disabled look
	 */
	public void disableSmsButton() {
		final Drawable disabledDrawable  = this.buttonStateDrawable( 
				smsButton.getHeight(), new int[]{0xfffce8ae, 0x0ffce8ae, 0xffa8b6ca }, 2, 1 );
		smsButton.setBackgroundDrawable( disabledDrawable );
		smsButton.setClickable( false );
	}

	public void enableSmsButton() {
		smsButton.setClickable( true );
		smsButton.setBackgroundDrawable( keyButtonBackground() );
	}

	/**
	 * Gives focus to the SMS code field and clears it from the other two, so keypad input goes to
	 * the SMS field.
	 */
	public void resetFocus() {
		this.smsCodeEdit.requestFocus();
		this.passwordEdit.clearFocus();
		this.answerEdit.clearFocus();
	}


	/**
	 * Resets the counter to 60 and starts a new thread on each call. The counter is static, so it
	 * is shared by every CountdownHandler.
	 */
	public void startCountdown() {
		CountdownHandler.remainingSeconds = 60;
		new Thread( new CountdownRunnable(this) ).start();
	}

}
