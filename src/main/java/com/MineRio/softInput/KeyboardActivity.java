/*
 * Bridges a Unity game's text entry to the Android soft keyboard. Static entry points called from
 * the game set global flags, then act on one shared object returned by instance(). Open chooses
 * among four input paths from hideInput, adjustResize and unity4: a visible text box with an OK
 * button built here, an invisible edit field built here, or the KeyboardFullPan and
 * KeyboardHidden_4 helpers. View work is posted to the UI thread, and text, cursor, composition,
 * keyboard-height and completion events go back to the game through UnitySendMessage to the
 * KeyboardMessageReceiver object. Init must run before any open, because the views and the
 * InputMethodManager lookup all use the Context it stores.
 */
package com.MineRio.softInput;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * If Android constructs this activity, its constructor registers it as the shared instance;
 * otherwise instance() makes a plain object whose lifecycle never runs, which is why all window
 * work goes through UnityPlayer.currentActivity rather than this.
 */
public class KeyboardActivity extends UnityPlayerActivity {

	/**
	 * Read only by Open, so a change takes effect at the next open; true selects an invisible
	 * field instead of a visible text box.
	 */
	public static boolean hideInput = false;
	/**
	 * With visible input (and unity4 false) this selects the resize box built here; for the hidden
	 * fields it moves them from the top to the bottom of the overlay.
	 */
	public static boolean adjustResize = false;
	/**
	 * When true the resize box and its button are pinned to the top instead of the bottom and
	 * drawn fully transparent.
	 */
	public static boolean fullScreen = false;
	public static boolean neverEditTextOnTop = false;
	/**
	 * Keeps the field open after a completion that did not come from the back button; the OK
	 * button then empties the box instead of closing it.
	 */
	public static boolean keepKeyboardOn = false;
	public static boolean loggingEnabled = false;
	/**
	 * Set by Init when the editor version is 4; it sends hidden input to KeyboardHidden_4 and
	 * rules out the resize box.
	 */
	public static boolean unity4 = false;
	public static boolean selectAllTextOnFocus = false;

	
	final String tag = "KeyboardActivity";
	
	public static int minWidth = 0;
	static String temp = "";
    /**
     * Last computed text box width in pixels, 80% of the chosen screen side; rewritten on each
     * resize-box open and on rotation.
     */
    public static int boxWidth = 100;
    
	EditText_Hidden mainText;
	EditText_Hidden_NEW mainTextNEW;
	String tempText;
	
	EditText_FullResize resizeText;//is custom edit
	Button button;
	RelativeLayout localRelativeLayout;
	/**
	 * Stored by Init; every view built here and each IMM() lookup use it.
	 */
	public static Context _context;
	private static KeyboardActivity instance;

	
	//Always want to access the KeyboardActivity this way
	public static  KeyboardActivity instance()
	{
		// Each KeyboardActivity constructor also overwrites this field, so the most recently built
		// object is the one the static methods act on.
		if (instance == null) {
			instance = new KeyboardActivity();
		}
		return instance;
	}
	
	public static synchronized void SetHideInput(boolean aHideInput)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "SetHideInput : " + aHideInput);
			
        hideInput = aHideInput;
    }
	
	
	public static synchronized void SetFullScreen(boolean value)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "SetFullScreen : " + value);
        fullScreen = value;
    }
	
	public static synchronized void SetSoftInputMode(boolean aAdjustResize)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "adjustResize : " + aAdjustResize);
        adjustResize = aAdjustResize;
    }
	
	public static synchronized void KeepKeyboardOn(boolean aKeepKeyboardOn)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "keepKeyboardOn : " + aKeepKeyboardOn);
		keepKeyboardOn = aKeepKeyboardOn;
	}

	/**
	 * Finishes the current field as if the IME's done action had been pressed; see DoneByUnity for
	 * which field is used.
	 */
	public static  synchronized void Done()
	{
		if (KeyboardActivity.loggingEnabled)		{
			Log.i("KeyboardActivity", "done by unity");
		}
		instance().DoneByUnity();
	}
	
	public static synchronized void SetNeverEditTextOnTop(boolean aNeverEditTextOnTop)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "neverEditTextOnTop : " + aNeverEditTextOnTop);
		neverEditTextOnTop = aNeverEditTextOnTop;
	}
	
	/**
	 * This line logs regardless of the current flag, so turning logging off is still recorded.
	 */
	public static synchronized void EnableLogging(boolean enabled)
	{
		Log.i("KeyboardActivity", "EnableLogging : " + enabled);
		loggingEnabled = enabled;
	}
	
	 public static synchronized void Open(String s, int keyboardType, boolean multiLine, String hint, boolean  selectAllTextOnFocus)
	 {
		 KeyboardActivity.selectAllTextOnFocus = selectAllTextOnFocus;
		 // Runs on every open; the method detaches the listener it attached last time, so only one
		 // layout listener stays registered.
		 instance().setListenerToRootView();
		 if (KeyboardActivity.loggingEnabled)
			 Log.i("KeyboardActivity", "CustomKeyboardActivity open");

		 // Example: hideInput false, adjustResize true, unity4 false opens the resize box;
		 // hideInput true with unity4 false opens the invisible field from OpenHiddenKeyboard_NEW.
		 if (!hideInput)
		 {
			 if (adjustResize && !KeyboardActivity.unity4)
			 {
			 	 instance().OpenFullResize(s, keyboardType, multiLine, hint);
	    	 }
	    	 else
	    	 {
	    		 KeyboardFullPan.open(s, keyboardType, multiLine, hint);
	    	 }
	     }
		 else
		 {
			 if (KeyboardActivity.unity4)
			 {
				 KeyboardHidden_4.open(s, keyboardType, multiLine, hint);
			 }
			 else
			 {
				 instance().OpenHiddenKeyboard_NEW(s, keyboardType, multiLine, hint);
			 }		  
	     }
	   }

	 
	 public static synchronized void SetCursorPosition(int pStart, int pEnd)
	 {
		 if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "SetCursorPosition start: " + pStart + ",  end : " + pEnd );
		 instance().setCursorPosition(pStart, pEnd);
		 // Both targets are updated because either hidden path may be the active one; each ignores
		 // the call when it has no field.
		 KeyboardHidden_4.setCursorPosition(pStart, pEnd);
	 }
	 
	 void setCursorPosition(final int pStart, final int pEnd)
	 {
		// Copies the range so the UI-thread task sees the values given; only the invisible field
		// from OpenHiddenKeyboard_NEW takes a cursor position here.
		class Task implements Runnable
     	{	
       		int start, end;
    		Task(int pStart, int pEnd) { start = pStart; end = pEnd;}        	  	 		        	  	  
  		 	public void run()
  		 	{
  		 		if (mainTextNEW != null)
  	  			{
  		 			mainTextNEW.SetCursorPosition(start, end);
  	  			}
  		 	}   	  
     }  
     UnityPlayer.currentActivity.runOnUiThread(new Task(pStart, pEnd)); 

	}
	
		
	public static synchronized int GetOrientation()
	{
		if (UnityPlayer.currentActivity != null &&
			UnityPlayer.currentActivity.getResources() != null &&
			UnityPlayer.currentActivity.getResources().getConfiguration() != null)
		{
            return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
		}
        else
        {
        	// Falls back to landscape when there is no Unity activity or configuration to read.
        	return Configuration.ORIENTATION_LANDSCAPE;
        }

	}

    public static synchronized void Close()
    {
    	// Goes through the stack check in removeEditTextView, so a close reached from Unity's
    	// pause is ignored; CloseInCode below skips that check.
    	instance().removeEditTextView();
    }
    
    public static synchronized void CloseInCode()
    {
    	instance().removeEditTextView_NoCheckingStack();
    }

     
	public static synchronized void Init(Context c, int min, int editorVersion) {
		// Example: editorVersion 4 sets unity4 true; 5 or any other value sets it false.
		KeyboardActivity.unity4 = (editorVersion == 4);
		KeyboardActivity.minWidth = min;
		instance().setContext(c);
	}
	 public static synchronized void SetText(String text)
	 {
		 instance()._SetText(text);
	 }
	 
	 public static synchronized void ClearComposition()
	 {
		 instance()._ClearComposition();
	 }

	public KeyboardActivity() {
		super();
		instance = this;
	}	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(this.tag, "onCreate");
	}
		
	void OnCursorChanged(int start, int end) {
		if (KeyboardActivity.loggingEnabled)
			Log.i(this.tag, "OnCursorChanged");		
		// The range travels as one string, e.g. start 3 and end 7 become "3,7".
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnCursorChanged", start + "," + end);
	}
	
	void OnTextChanged(String newText, String compositionText) {
		if (KeyboardActivity.loggingEnabled)
			Log.i(this.tag, "OnTextChanged");
		// Only the new text is sent; the composition text is not forwarded by this method.
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnTextChanged", newText);
	}
	
	void OnCompositionChanged(String newText) {
		if (KeyboardActivity.loggingEnabled)
			Log.i(this.tag, "OnCompositionChanged");
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnCompositionChanged", newText);
	}
	
	
    /**
     * Receives the pixel height measured by the root-view layout listener, already converted to a
     * string.
     */
    void UpdateKeyboardHeight(String size) {
    	if (KeyboardActivity.loggingEnabled)
			Log.i(this.tag, "UpdateKeyboardHeight");	
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "UpdateKeyboardHeight", size);
 	}

	public void onTextCompleted(boolean byBackButton){
		if (KeyboardActivity.loggingEnabled)
    		Log.i(this.tag, "onTextCompleted");	
		// A back-button completion always closes; otherwise keepKeyboardOn decides whether the
		// views are removed.
		if (!keepKeyboardOn || byBackButton)
		{
			removeEditTextView();
		}
		
		// The flag reaches the game as the text "true" or "false".
		String back = "false";
		if (byBackButton)
		{
			back = "true";
		}
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onTextCompleted", back);
    	if (!keepKeyboardOn || byBackButton)
		{
    		// Cleared here on the calling thread, so isOpen stops counting mainTextNEW without
    		// waiting for the posted removal to run.
    		mainText = null;
    		mainTextNEW = null;
		}
	}
	 
	/**
	 * Called by the OK button with the box's full text; it closes first (unless keepKeyboardOn)
	 * and then reports the text.
	 */
	public void onFullTextComplete(String s){
		if (KeyboardActivity.loggingEnabled)
			Log.i(this.tag, "onFullTextComplete : " + s);
		if (!keepKeyboardOn)
		{
			removeEditTextView();
		}
		UnityPlayer.UnitySendMessage( "KeyboardMessageReceiver", "onFullTextComplete", s);
	}
	
	public void onTouch(String s) {
		if (KeyboardActivity.loggingEnabled)
			Log.i(this.tag, "onTouch : " + s);
    	UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onTouch", s);
 	}
	
	/**
	 * Holds the latest text rather than a per-call copy, so if two SetText calls arrive before the
	 * UI thread runs, both tasks apply the second text.
	 */
	String textFromUnity;
	public void _SetText(String s){
		textFromUnity = s;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (KeyboardActivity.loggingEnabled)
					Log.i(tag, "keyboard set Text : " + textFromUnity);
				// mainText wins over mainTextNEW; the resize box is not updated by this path.
				if (mainText != null){
					mainText.SetTextByUnity(textFromUnity);
				}else if (mainTextNEW != null){
					mainTextNEW.SetTextByUnity(textFromUnity);
				}else{
					Log.e(tag, "mainText null");
				}
				 
			}
		});
	}
	
	/**
	 * sendKeyDownUpSync waits until the events are handled and is not allowed on the main thread,
	 * so it runs on a new thread; failures are logged only when logging is on.
	 */
	public static void simulateKey(final int KeyCode){
        new Thread() {
            public void run() {
                try {
                	if (KeyboardActivity.loggingEnabled)
                		Log.i("simulateKey", "keycode : " + KeyCode);

                	Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                	if (KeyboardActivity.loggingEnabled)
                		Log.e("Exception when sendKeyDownUpSync", e.toString());
			}
            }
        }.start();
	}

	
	
	public void _ClearComposition() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (KeyboardActivity.loggingEnabled)
					Log.i(tag, "ClearComposition");
				// Only the one-pixel field from OpenHiddenKeyboard supports clearing composition
				// here; with other fields this only logs an error.
				if (mainText != null){
					mainText.ClearComposition();
				}else{
					Log.e(tag, "mainText null");
				}
				 
			}
		});
	}
	
	 public void setContext(Context c) {
		 if (KeyboardActivity.loggingEnabled)
			 Log.i(tag, "on");
		 _context = c;
		 // The window flags are masked with FLAG_FULLSCREEN and compared to it, so the result is
		 // true only when that bit is set; the outcome is only logged and the fullScreen flag is
		 // not changed.
		 if((UnityPlayer.currentActivity.getWindow().getAttributes().flags & 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			  if (KeyboardActivity.loggingEnabled)
				  Log.i("UnityPlayer LayoutParams.FLAG_FULLSCREEN", "true");
		 }
		 else {
			  if (KeyboardActivity.loggingEnabled)
				  Log.i("UnityPlayer LayoutParams.FLAG_FULLSCREEN", "false");
		 }
	 }
	 
	    void PluginToUnitySendMessage() {
	    	UnityPlayer.UnitySendMessage("GameObjectName", "CallFunctionName", "Message is Txt... Called " + "PluginToUnitySendMessage");

	    	
	    }
	    
	    InputMethodManager IMM()
	    {
    	    // Looked up from _context on every call rather than cached.
    	    return  (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    }
	    
	    boolean CheckIMM()
	    {
	    	if (IMM() == null)
	    	{
	    		if (KeyboardActivity.loggingEnabled)
	    			Log.e("KeyboardActivity", "No imm");
	    		return false;
	    	}
	    	return true;
	    }
	    
	    public void OpenFullResize(final String s, final int keyboardType, final boolean multiLine, final String hint){
	    	// Reset on each open of the resize box.
	    	fullResizedLayoutChangedNum = 0;
			if (KeyboardActivity.loggingEnabled)
				Log.i("KeyboardActivity", "KeyboardActivity OpenFullKeyboard on");
			
			// The removal and the build below are both posted through runOnUiThread, so the old
			// overlay is taken down before the new one is added.
			removeEditTextView();
			
			class TextViewTask implements Runnable
	        {	int keyboardType = 0; String hint = ""; String s;
	            TextViewTask(String s, int keyboardType, boolean multiLine, String hint)	        	
	            { 
	            	this.s = s; 
	            	this.keyboardType = keyboardType;
	            	this.hint = hint;
	            }        	  	 		        	  	  
	     		public void run()
	     		{
	     			RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(  
	     					RelativeLayout.LayoutParams.WRAP_CONTENT,  
	     					RelativeLayout.LayoutParams.WRAP_CONTENT);
	     			// Bottom by default; fullScreen moves both the box and the button to the top
	     			// edge.
	     			int align = RelativeLayout.ALIGN_PARENT_BOTTOM;
					if (KeyboardActivity.fullScreen)
					{
						align = RelativeLayout.ALIGN_PARENT_TOP;
					}
					     			
					localLayoutParams.addRule(align);
					localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					localRelativeLayout = new RelativeLayout(_context);
					
					resizeText = new EditText_FullResize(_context, keyboardType, s);
					resizeText.setText(s);
			        resizeText.setFocusableInTouchMode(true);
			        resizeText.setInputType(keyboardType);
			        resizeText.setWillNotDraw(false);
			        resizeText.setCursorVisible(true);
			        resizeText.setTextColor(Color.BLACK);
			        resizeText.setBackgroundResource(android.R.drawable.edit_text);
			        // The cursor is forced black to match the black text on the stock edit_text
			        // background.
			        EditText_FullResize.setCursorDrawableColor(resizeText, Color.BLACK);

					
			        resizeText.setLayoutParams(localLayoutParams);
			        localRelativeLayout.addView(resizeText);
				

				    button = new Button(_context);
			 		// Clearing the transformation keeps the label in the case produced by
			 		// Util.Capitalize instead of any all-caps styling from the theme.
			 		button.setTransformationMethod(null);
			        button.setText(Util.Capitalize(_context.getString(android.R.string.ok)));
			        button.setTextColor(Color.BLACK);
			        button.setBackgroundResource(android.R.drawable.btn_default);
			        button.setMinimumWidth(10);
			        button.setWidth(50);

			        RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(  
							RelativeLayout.LayoutParams.WRAP_CONTENT,  
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			         
			        buttonLayoutParam.addRule(align);
			        buttonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			        
			        button.setLayoutParams(buttonLayoutParam);

			        button.setOnClickListener(mClickListener);
			        localRelativeLayout.addView(button);

					// Asks the window to show the soft keyboard while this box has focus.
					UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				
					//Set width of box
					if (_context!= null && _context.getResources() != null)
					{
			        	DisplayMetrics displaymetrics = _context.getResources().getDisplayMetrics();
			        	if (displaymetrics != null)
			        	{
			        		//get height and width of window in pixels
				        	int height = displaymetrics.heightPixels;
				    		int width = displaymetrics.widthPixels;
				    		//use the longer side in landscape, the shorter one otherwise
				    		int widthValue = width;
				    		// Landscape uses the longer screen side and any other orientation the
				    		// shorter one. Example: 1080x1920 in portrait gives 1080, so text is
				    		// 864 px and button 216 px; in landscape the same metrics give 1920,
				    		// so 1536 and 384.
				    		if (GetOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				    		{
				    			if (height > width)
				    				widthValue = height;
				    		}
				    		else if (height < width)
				    		{
				    			widthValue = height;
				    		}
				    		// The (int) casts truncate, so the two widths can sum to one pixel
				    		// less than the chosen side.
				    		int widthText = (int) (widthValue*0.8f);
				    		int widthButton = (int) (widthValue * 0.2f);
				    		
				    		
				    		if (KeyboardActivity.loggingEnabled)
				    			Log.i("OpenFullKeyboard", "widthText : " + widthText);
				    		boxWidth = widthText;
				        	resizeText.setWidth(widthText);
				        	
				    		if (KeyboardActivity.loggingEnabled)
								Log.i("OpenFullKeyboard", "widthButton : " + widthButton);
				            button.setWidth(widthButton);
			        	}
			        }

					if (fullScreen)
					{
				        // In fullScreen the box still takes input and focus but is invisible.
				        setAlphaForView(resizeText, 0F);
				        setAlphaForView(button, 0F);
					}
					else
					{
						setAlphaForView(resizeText, 1F);
				        setAlphaForView(button, 1F);
					}

			        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(  
			                ViewGroup.LayoutParams.MATCH_PARENT,  
			                ViewGroup.LayoutParams.WRAP_CONTENT);  
			        // Added on top of the Unity content as a full-width, wrap-height overlay, so
			        // the game view stays underneath.
			        UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout, vlp);
			        resizeText.requestFocus();
			        // SHOW_FORCED opens the keyboard even when the system would not show it
			        // implicitly for this focus.
			        IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	        
	     		}  
	    	}
			UnityPlayer.currentActivity.runOnUiThread(
					new TextViewTask(s, keyboardType, multiLine, hint ));			

			// Re-arms the flag that the layout listener clears once a positive keyboard height is
			// seen.
			first = true;
		}
	    
	    android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{    	
				// Sends the text before deciding whether to close, so the game gets the value even
				// when the box is then removed.
				String s = resizeText.getText().toString();
				instance().onFullTextComplete(s);
				if (!keepKeyboardOn)
					EditTextClose();
				else
				{
					// With keepKeyboardOn the box stays open and is emptied for the next entry.
					if (resizeText != null)
					{
						resizeText.setText("");
					}
				}
					
			}
		};
		
		/**
		 * Example: "hELLO" becomes "Hello"; strings of one character or empty are returned
		 * unchanged, so "a" stays "a".
		 */
		public static String capitalize(String line) {
		      return (line.length() > 1
		              ? Character.toUpperCase(line.charAt(0)) + line.substring(1).toLowerCase()
		              : line);
		   }
	    
		/**
		 * Builds a one-pixel invisible field whose keyboard is shown through showSoftInput; Open
		 * does not choose this path.
		 */
		public void OpenHiddenKeyboard(final String s, final int keyboardType, boolean multiLine, final String hint){
			if (KeyboardActivity.loggingEnabled)
				Log.i("KeyboardActivity", "CustomKeyboardActivity OpenHiddenKeyboard on");
			
			if (mainText != null)
			{
				// Runs before removeEditTextView, whose posted close later sets mainText to null.
				mainText.InitComposition();
			}
			removeEditTextView();
			
			class TextViewTask implements Runnable
	        {	int keyboardType = 0; String s;
	            TextViewTask(String s, int keyboardType, boolean multiLine, String hint)	        	
	            { 
	            	this.s = s; 
	            	this.keyboardType = keyboardType;
	            }       	  		 		        	  	  
	     		public void run()
	     		{
	     			// Top of the overlay by default; adjustResize moves the field to the bottom.
	     			int layout = RelativeLayout.ALIGN_PARENT_TOP; 
					if (adjustResize)
						layout = RelativeLayout.ALIGN_PARENT_BOTTOM;
						
					RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(  
							RelativeLayout.LayoutParams.WRAP_CONTENT,  
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					localLayoutParams.addRule(layout);
					 
					
					localRelativeLayout = new RelativeLayout(_context);
					
			        mainText = new EditText_Hidden(_context, keyboardType);
			        
			        mainText.setCursorVisible(false); 
			        mainText.SetTextByUnity(s);
			        // One pixel square, transparent and not drawn, so only the keyboard is seen
			        // while the field still holds focus and text.
			        mainText.setHeight(1);
			        mainText.setWidth(1);
			        mainText.setWillNotDraw(true);
			        
			        KeyboardActivity.setAlphaForView(mainText, 0F);
			        
			        mainText.setLayoutParams(localLayoutParams);
			        localRelativeLayout.addView(mainText);
					        	
			        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(  
			                ViewGroup.LayoutParams.MATCH_PARENT,  
			                ViewGroup.LayoutParams.WRAP_CONTENT);  
			        
			        
			        UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout, vlp);
					
					if (KeyboardActivity.loggingEnabled)
						Log.i("KeyboardActivity", "end");
					
					if (CheckIMM()) {
						mainText.requestFocus();
				        IMM().showSoftInput(mainText, 0);
					}
			        
			        
	     		}  
	    	}
			UnityPlayer.currentActivity.runOnUiThread(
					new TextViewTask(s, keyboardType, multiLine, hint ));			
		}
		
		
		/**
		 * A zero-length AlphaAnimation with fillAfter holds the given alpha after it ends; layout,
		 * focus and input handling are not changed by it.
		 */
		static void setAlphaForView( View v, float alpha )
	    {
	        AlphaAnimation animation = new AlphaAnimation( alpha, alpha );
	        animation.setDuration( 0 );
	        animation.setFillAfter( true );
	        v.startAnimation( animation );
	    }

		
	public static synchronized boolean IsOpen()
	{				
		// True if either helper reports open or this class holds the invisible or resize field; a
		// one-pixel mainText alone does not count.
		boolean returnValue = (KeyboardFullPan.IsOpen() || KeyboardHidden_4.IsOpen() || isOpen());
		
		if (KeyboardActivity.loggingEnabled)
		{
			Log.i("KeyboardActivity", "IsOpen" + returnValue);
		}
		return returnValue;
	}
	
	/**
	 * Only mainTextNEW and resizeText count as open here. mainText does not.
	 */
	static boolean isOpen()
	{
		return ( instance().mainTextNEW != null ||
				instance().resizeText != null );
	}
	
	
	int fullResizedLayoutChangedNum = 0;
	public void DoneByUnity()
	{
		// KeyboardFullPan.done runs on the UI thread, while KeyboardHidden_4.done below runs on
		// the calling thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				KeyboardFullPan.done();
				// The first non-null field wins, checked in this order: resize box, invisible
				// field, one-pixel field.
				if (resizeText != null)
					resizeText.onEditorAction(EditorInfo.IME_ACTION_DONE);
				else if (mainTextNEW != null)
					mainTextNEW.onEditorAction(EditorInfo.IME_ACTION_DONE);
				else if (mainText != null)
					mainText.OnDone(EditorInfo.IME_ACTION_DONE);
			}
	     		
		});
		KeyboardHidden_4.done();
	}
	
	public void removeEditTextView() {
		// Scans the current call stack; when it includes UnityPlayer.nativePause, the method
		// returns without sending OnKeyboardClosed or removing anything, so a game pause does not
		// close the keyboard.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (StackTraceElement s : trace)
		{
			// Prints every stack frame to standard output on each call, whether or not logging is
			// enabled.
			System.out.println(s);
			if (s.toString().contains("com.unity3d.player.UnityPlayer.nativePause"))
			{
				if (KeyboardActivity.loggingEnabled)
					Log.i("KeyboardActivity", "contains (com.unity3d.player.UnityPlayer.nativePause)");
				
				return;
			}
		}
		
		// The game is told the keyboard closed before the views are removed; removal itself is
		// posted to the UI thread.
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnKeyboardClosed", "");
		
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "removeEditTextView");
			
		// Both helpers are closed as well, since any of the input paths may be the active one.
		KeyboardFullPan.close();
		KeyboardHidden_4.close();
		
		EditTextClose();			
	}

	public void removeEditTextView_NoCheckingStack() {
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnKeyboardClosed", "");
		if (KeyboardActivity.loggingEnabled)
			Log.i("KeyboardActivity", "removeEditTextView_NoCheckingStack");
			
		KeyboardFullPan.close();
		KeyboardHidden_4.close();
		
		EditTextClose();			
	}
	
	public void EditTextClose()
	{
		// When no overlay was built here this only logs, so the helper paths are closed by their
		// own close calls above.
		if (localRelativeLayout != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
			        // The keyboard is hidden for every field still referenced, using each field's
			        // window token.
			        if (CheckIMM()) {
						if (mainText != null){	
							mainText.ClearText();				
							if (KeyboardActivity.loggingEnabled)
								Log.i("KeyboardActivity", "hideSoftInputFromWindow maintext");
						    IMM().hideSoftInputFromWindow(mainText.getWindowToken(), 0);		
						    
						}
						if (mainTextNEW != null){		
							if (KeyboardActivity.loggingEnabled)
								Log.i("KeyboardActivity", "hideSoftInputFromWindow mainTextNEW");
						    IMM().hideSoftInputFromWindow(mainTextNEW.getWindowToken(), 0);		
						    
						}
						if (resizeText != null){		
							if (KeyboardActivity.loggingEnabled)
								Log.i("KeyboardActivity", "hideSoftInputFromWindow resizeText");
						    IMM().hideSoftInputFromWindow(resizeText.getWindowToken(), 0);		
						}
			        }
			        // Checks the parent first because a second queued close may run after the
			        // overlay was already detached.
			        if ( localRelativeLayout != null && localRelativeLayout.getParent () != null )
			            ( (ViewManager) localRelativeLayout.getParent () ).removeView(localRelativeLayout);
			        // Clearing these references makes isOpen report closed and lets later calls
			        // skip the views.
			        localRelativeLayout = null;
			        mainText = null;
			        mainTextNEW = null;
			        resizeText = null;
				}
					     		
			});
		}
		else
			if (KeyboardActivity.loggingEnabled)
				Log.i("KeyboardActivity", "no EditTextView to remove");
	}

	public static synchronized void ClearText()
	{
		 instance().clearText();
	}
	
	/**
	 * Clears the invisible field on the UI thread, and the Unity 4 helper directly.
	 */
	public void clearText()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mainTextNEW != null){		
					mainTextNEW.ClearText();
				}
			}
		});
		KeyboardHidden_4.clearText();
	}
	
	 @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (KeyboardActivity.loggingEnabled)
			 Log.i("KeyboardActivity", String.valueOf(keyCode));
	     return super.onKeyDown(keyCode, event);
	   }
	 
	    //State of whether soft input view is opened or not now.
	    boolean isOpened = false;
	     
	    /**
	     * Kept so setListenerToRootView can detach it before registering a new one.
	     */
	    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        // This only runs when Android delivers configuration changes to this activity; it
	        // re-lays out the helper and the resize box for the new orientation.
	        super.onConfigurationChanged(newConfig);
	         
	        int orientation = newConfig.orientation;
	        if (KeyboardActivity.loggingEnabled)
	 			Log.i("onConfigurationChanged", "Configuration : " + orientation);
	        
	        KeyboardFullPan.onConfigurationChanged(newConfig);
	        UpdateWidth(orientation);
	        switch (orientation)
	        {
	          case Configuration.ORIENTATION_PORTRAIT:
	            if (KeyboardActivity.loggingEnabled)
	   			 Log.i("onConfigurationChanged", "Configuration.ORIENTATION_PORTRAIT");
	            break;
	          case Configuration.ORIENTATION_LANDSCAPE:
	            if (KeyboardActivity.loggingEnabled)
	   			 Log.i("onConfigurationChanged", "Configuration.ORIENTATION_LANDSCAPE");
	            break;
	        }
	       

	    }

	    boolean first = true;

	    public void setListenerToRootView(){
	    	
	        // The content view of the Unity activity; its window frame is compared against its
	        // root height to measure the keyboard.
	        final View activityRootView = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
	        if (onGlobalLayoutListener != null)
	        {
	        	// Detached from the current content view, so only one listener stays active if the
	        	// view is unchanged.
	        	activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	        }
	        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
				
	            @Override
	            public void onGlobalLayout() {
	            	 
	                Rect r = new Rect();
	                activityRootView.getWindowVisibleDisplayFrame(r);

	                int screenHeight = activityRootView.getRootView().getHeight();

	                // r.bottom is the position above soft keypad or device button.
	                // if keypad is shown, the r.bottom is smaller than that before.
	                int keypadHeight = screenHeight - r.bottom;
	                
	                if (KeyboardActivity.loggingEnabled)
	                	Log.d("Keyboard Size", "Size: " + keypadHeight);
	                
	               
	                // Sent on every layout pass, even when the height has not changed.
	                UpdateKeyboardHeight(String.valueOf(keypadHeight));
	                
		             if (keypadHeight > 0 && first )
		             {
		                	first = false;
		             }
		              
		              if (resizeText != null)
	                	{
		            		int pos[] = new int[2];  
		            		resizeText.getLocationOnScreen(pos);
		            		// posY starts at -1 and takes the box's first on-screen Y; later
		            		// layouts and later opens do not overwrite it.
		            		if (posY < 0)
		            		{
		            			posY = pos[1];
		            		}
	                	}
		              

		            
	            	 if (KeyboardActivity.loggingEnabled)
			     			Log.i("setListenerToRootView", "onGlobalLayout");
	            	
	            }
	        };
	        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
       
	     }
	    
	    public void UpdateWidth(int orientationNumber)
	    {
	    	// Nothing to resize unless the resize box, its button and the overlay all exist.
	    	if (localRelativeLayout == null || resizeText == null ||button == null)
		         return;
	    	
	    	//Set width of box
			if (_context!= null && _context.getResources() != null)
			{
	        	DisplayMetrics displaymetrics = _context.getResources().getDisplayMetrics();
	        	if (displaymetrics != null)
	        	{
	        		//get height and width of window in pixels
		        	int height = displaymetrics.heightPixels;
		    		int width = displaymetrics.widthPixels;
		    		
		    		int widthValue = width;
		    		// Width uses GetOrientation, while the alpha choice below uses the orientation
		    		// passed in.
		    		if (GetOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		    		{
		    			if (height > width)
		    				widthValue = height;
		    		}
		    		else if (height < width)
		    		{
		    			widthValue = height;
		    		}
		    		int widthText = (int) (widthValue*0.8f);
		    		int widthButton = (int) (widthValue * 0.2f);
		    		
		    		if (KeyboardActivity.loggingEnabled)
		    			Log.i("OpenFullKeyboard", "UpdateWidth  widthText : " + widthText);
		    		boxWidth = widthText;
		        	resizeText.setWidth(widthText);
		        	if (KeyboardActivity.loggingEnabled)
		        		Log.i("OpenFullKeyboard", "UpdateWidth widthButton : " + widthButton);
					// Re-applies the 10 px minimum so the computed width is not raised by an older
					// minimum.
					button.setMinimumWidth(10);
		            button.setWidth(widthButton);
	        	}
	        }
			

			// In fullScreen the box is invisible in landscape and shown in portrait; outside
			// fullScreen its alpha is left as set on open.
			if (fullScreen)
			{
				if (orientationNumber == Configuration.ORIENTATION_LANDSCAPE)
				{
					KeyboardActivity.setAlphaForView(resizeText, 0F);
					KeyboardActivity.setAlphaForView(button, 0F);
				}
				else
				{
					KeyboardActivity.setAlphaForView(resizeText, 1F);
					KeyboardActivity.setAlphaForView(button, 1F);
				}
			}
	    }
	    
	    int posY = -1;
	    

	    /**
	     * Builds the invisible field used by Open when hideInput is set and unity4 is false; it is
	     * sized by its content rather than one pixel, and is transparent and not drawn.
	     */
	    public void OpenHiddenKeyboard_NEW(final String s, final int keyboardType, boolean multiLine, final String hint){
			if (KeyboardActivity.loggingEnabled)
				Log.i("KeyboardActivity", "CustomKeyboardActivity OpenHiddenKeyboard on");
			
			removeEditTextView();
			
			class TextViewTask implements Runnable
	        {	int keyboardType = 0; String s;
	            TextViewTask(String s, int keyboardType, boolean multiLine, String hint)	        	
	            { this.s = s; this.keyboardType = keyboardType; }        	  		 		        	  	  
	     		public void run()
	     		{
	     			int layout = RelativeLayout.ALIGN_PARENT_TOP; 
					if (adjustResize)
					{
						// This message is logged regardless of the logging flag.
						Log.i("KeyboardActivity", "KeyboardActivity.adjustResize");
						layout = RelativeLayout.ALIGN_PARENT_BOTTOM;
					}
						
					RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(  
							RelativeLayout.LayoutParams.WRAP_CONTENT,  
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					localLayoutParams.addRule(layout);
					
					
					localRelativeLayout = new RelativeLayout(_context);
					
			        // The constructor receives the initial text, and SetTextByUnity below sets the
			        // text again.
			        mainTextNEW = new EditText_Hidden_NEW(_context, keyboardType, s);
			        
			        mainTextNEW.setCursorVisible(false);
			        mainTextNEW.SetTextByUnity(s);
			        mainTextNEW.setWillNotDraw(true);
			        
			        KeyboardActivity.setAlphaForView(mainTextNEW, 0F);
			        
			        mainTextNEW.setLayoutParams(localLayoutParams);
			        localRelativeLayout.addView(mainTextNEW);
			        
			        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(  
			                ViewGroup.LayoutParams.MATCH_PARENT,  
			                ViewGroup.LayoutParams.WRAP_CONTENT);  
			        UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout, vlp);
					
					if (KeyboardActivity.loggingEnabled)
						Log.i("KeyboardActivity", "end");
					
					// Focus and showSoftInput need the field to be attached, so they come after
					// addContentView; with no InputMethodManager the field is added but no
					// keyboard is shown.
					if (CheckIMM()) {
						mainTextNEW.requestFocus();
				        IMM().showSoftInput(mainTextNEW, 0);
					}
	        
	     		}  
	    	}
			UnityPlayer.currentActivity.runOnUiThread(
					new TextViewTask(s, keyboardType, multiLine, hint ));			
		}
	
}
