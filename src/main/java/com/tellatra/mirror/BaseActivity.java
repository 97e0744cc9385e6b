/*
 * Provides a base for screens that run either as their own activity or inside a host activity.
 * Each screen gets one vertical layout: a title bar above a body that the subclass supplies. When
 * hosted, mHostActivity must come from setActivity before onCreate, and the saved-state flag
 * mStartFromToolbox sends window, resource and lifecycle work to the host; otherwise the instance
 * hosts itself. onCreate builds the view tree through getContentView and getLayoutTitleBar, then
 * calls pluginOnCreate. Title bar clicks go through one listener that dispatches on view id to the
 * back, share, feedback and help actions, which read text from fixed indexes of getStringArray().
 */
package com.tellatra.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity{
	static final int SCREEN_BACKGROUND = 0xff292929;
	static final int TITLEBAR_BACKGROUND = 0xff1e1e1e;
	/**
	 * Separator width in raw pixels; unlike the other title bar sizes it is not scaled to the
	 * display.
	 */
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xff6b6b6b;
	static final int TITLEBAR_TEXT_COLOR = 0xff0099ff;
	/**
	 * Passed to TextView.setTextSize(float), so it is read as scaled pixels.
	 */
	static final int TITLEBAR_TEXT_SIZE = 24;
	static final int TITLEBAR_ITEM_MARGIN = 10;

	/**
	 * Ids given to title bar views with setId; mTitleBarOnClickListener switches on them and
	 * RelativeLayout rules refer to them.
	 */
	static final int ID_4_BTN_BACK = 0x1001;
	static final int ID_4_BTN_SHARE = 0x1002;
	static final int ID_4_BTN_FEEDBACK = 0x1003;
	static final int ID_4_BTN_HELP = 0x1004;
	static final int ID_4_BTN_HELP_BT = 0x1005;

	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
	/**
	 * Bundle key read from the saved instance state in onCreate.
	 */
	static final String EXTRA_START_FROM_TOOLBOX ="KEY_START_FROM_OTHER_ACTIVITY";
	
	/**
	 * Activity that owns the window, context and intents; equals this when standalone and must
	 * come from setActivity when hosted.
	 */
	protected Activity mHostActivity;
	protected boolean mStartFromToolbox = false;
	protected boolean mIsLangChinese;
	protected LinearLayout mContainer;
	/**
	 * Standalone, it strips the extension, so imgName must contain a dot, and looks the drawable
	 * up through ResourceIdHelper. Hosted, it reads the xhdpi copy under the files dir, then the
	 * plugin apk name, then res.
	 */
	protected final Drawable decodeBitmap(Context c,boolean fromToolbox,String imgName){
		Drawable drawable;
		if(!fromToolbox){
			String fileName=imgName.substring(0,imgName.lastIndexOf("."));
			drawable=c.getResources().getDrawable(
					ResourceIdHelper.getResourceId(c, "drawable",fileName) );
		}else{
			DisplayMetrics dm = new DisplayMetrics();  
	        WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);  
	        wm.getDefaultDisplay().getMetrics(dm);  
	        
	        int dpi = dm.densityDpi;  
			
			String applicationRoot=c.getFilesDir().getAbsolutePath();   
			Bitmap bitmap =  BitmapFactory.decodeFile(applicationRoot+ "/" +getPluginApkname()+ "/res/drawable-xhdpi/" + imgName );
			
			
			BitmapDrawable bmpDrawable = new BitmapDrawable(c.getResources(),bitmap);
			
			int dens = bmpDrawable.getBitmap().getDensity();  
		       
		    // scale relative to a 240 dpi baseline
		    int newdens = dens*dpi/240;  
		      
		    // BitmapDrawable scales its intrinsic size by target density over bitmap density, so
		    // the net factor is dpi/240. A 320-density bitmap on a 480 dpi screen gets target 640
		    // and draws at twice its pixel size; at 240 dpi it draws unscaled.
		    bmpDrawable.setTargetDensity(newdens);  
		    
		    drawable=bmpDrawable;
		}
	    return drawable;
	}
	public void setActivity(Activity activity){
		mHostActivity = activity;
	}
	
	public abstract String getPluginApkname();
	public abstract String[] getStringArray();
	public abstract void   pluginOnCreate();
	public abstract void   pluginOnResume();
	public abstract void   pluginOnPause();
	public abstract void   pluginOnDestroy();
	public abstract View   getLayoutBody();
	
	
	/**
	 * Finishes the host, which is this instance when it runs standalone.
	 */
	final public void onGoBack() {
		mHostActivity.finish();
	}

	final public void jumpFeedBack() {
		// Opens the URI at index 6 of getStringArray(), so the array needs at least seven entries.
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(getStringArray()[6])));
	}

	final public void jumpShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);
		mHostActivity.startActivity(intent);
	}

	final public void jumpHelp() {
		Display d;
		// When hosted, this object is not the running activity, so the host's window manager
		// supplies the display size.
		if(mStartFromToolbox){
			d= mHostActivity.getWindowManager().getDefaultDisplay();
		}else{
			d= this.getWindowManager().getDefaultDisplay(); 
		}
		int width = d.getWidth(); 
		int height = d.getHeight();
		Intent intent = new Intent();
		intent.setAction("tooxbox.action.JUMP_HELP");
		intent.putExtra("helpText", getStringArray()[1]);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		// Help is a broadcast, not an activity start. It carries the app name, help text and
		// description from indexes 0 to 2 plus the display size in pixels.
		mHostActivity.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The hosted flag comes only from the saved state bundle; with a null bundle it stays
		// false and the instance runs standalone.
		if(savedInstanceState!=null){
			mStartFromToolbox=savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX,false);			
		}
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");
		// super.onCreate is called only when this runs as its own activity; hosted, mHostActivity
		// must already be set or setContentView below fails.
		if(!mStartFromToolbox){
			mHostActivity =this;
			super.onCreate(savedInstanceState);
			
		}
		mHostActivity.setContentView(getContentView());
		// Subclass setup runs after the view tree is attached, so it can find its views.
		pluginOnCreate();
	}
	
	protected View getContentView(){  
		// The container is created once and reused; each call appends a new title bar and body to
		// it.
		if(mContainer==null){
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);  
		mContainer.setOrientation(LinearLayout.VERTICAL);
		// Title bar is added first so it sits above the body in the vertical layout.
		mContainer.addView(getLayoutTitleBar()); 
		//LayoutTitleBar ==> layout_width = 450, layout_height = 65
		//LayoutBody ==> layout_width = 450, layout_height = 735
		mContainer.addView(getLayoutBody()); 
		return mContainer;  
	}
	
	protected View getLayoutTitleBar(){
		
		Display d;
		if(mStartFromToolbox){
			d= mHostActivity.getWindowManager().getDefaultDisplay();
		}else{
			d= this.getWindowManager().getDefaultDisplay(); 
		}
		int width = d.getWidth(); 
		int height = d.getHeight();
		
		RelativeLayout titleBar= new RelativeLayout(mHostActivity);
		//LayoutTitleBar ==>size: 450x65
		titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height*65/800));
		titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);
				
		ImageView btnBack = new ImageView(mHostActivity);
		btnBack.setId(ID_4_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);
		btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,TITLEBAR_IMG_BACK));
		//BtnBack ==> size: 50x38
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
				width*50/450, height*38/800);
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		//margin: 0px 12px
		lpBtnBack.leftMargin = width*12/450;
		btnBack.setLayoutParams(lpBtnBack);
		

		ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);
		// This separator carries ID_4_BTN_HELP_BT, the same id helpBt gets and the one
		// titleBarText's RIGHT_OF rule names; it has no click listener itself.
		titleBarLineSepartor1.setId(ID_4_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		//TitleBarLineSeparator1 ==> size: 3x45
		RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,height*45/800));
		titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF, ID_4_BTN_BACK);
		//margin: 0px 12px
		titleBarLineSepartor1Ly.leftMargin = width*12/450;
		titleBarLineSepartor1Ly.rightMargin = width*12/450;
		titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);
		
		TextView titleBarText = new TextView(mHostActivity);
		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
		RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		lpTitleBarText.addRule(RelativeLayout.RIGHT_OF,ID_4_BTN_HELP_BT);
		titleBarText.setLayoutParams(lpTitleBarText);
		
		ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		// Plain ViewGroup params suffice here because btnContainer converts them to LinearLayout
		// params when the view is added.
		titleBarLineSepartor2.setLayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,height*45/800));
		
		ImageView btnHelp = new ImageView(mHostActivity);
		btnHelp.setId(ID_4_BTN_HELP);
		// btnHelp gets no click listener; help clicks are handled by the transparent helpBt at the
		// right edge.
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,TITLEBAR_IMG_HELP));
		//BtnHelp ==> size: 18x26
		LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(width*18/450, height*26/800);
		//margin: 0px 12px
		lpBtnHelp.leftMargin = width*12/450;
		lpBtnHelp.rightMargin = width*12/450;
		btnHelp.setLayoutParams(lpBtnHelp);
		
		ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_4_BTN_SHARE);
		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,TITLEBAR_IMG_SHARE));
		//BtnShare ==> size: 26x26
		LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(width*26/450, height*26/800);
		//margin: 0px 12px
		lpBtnShare.leftMargin = width*12/450;
		lpBtnShare.rightMargin = width*12/450;
		btnShare.setLayoutParams(lpBtnShare);
		btnShare.setOnClickListener(mTitleBarOnClickListener);
		
		ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_4_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity,mStartFromToolbox,TITLEBAR_IMG_FEEDBACK));
		//BtnFeedback ==> size: 26x26
		LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(width*26/450, height*26/800);
		//margin: 0px 12px
		lpBtnFeedback.leftMargin = width*12/450;
		lpBtnFeedback.rightMargin = width*12/450;
		btnFeedback.setLayoutParams(lpBtnFeedback);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);

		
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_4_BTN_HELP_BT);
		// Background alpha 0 hides the button while it still takes clicks over a 45x55 reference
		// area pinned to the right of the bar.
		helpBt.getBackground().setAlpha(0);
		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
				width*45/450, height*55/800);
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);
		
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		// Right gravity packs the separator, share, feedback and help icons against the right edge
		// in that order.
		btnContainer.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);
		
		// helpBt is added first, so it lies beneath the icon row; the row and its help icon have
		// no listeners, so taps there still reach it.
		titleBar.addView(helpBt);
		titleBar.addView(btnBack);
		titleBar.addView(titleBarLineSepartor1);
		titleBar.addView(titleBarText);
		titleBar.addView(btnContainer);
		return titleBar;
		
	}
	
	private android.view.View.OnClickListener mTitleBarOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ID_4_BTN_HELP has no case; help is reached through ID_4_BTN_HELP_BT.
			switch (v.getId()) {
			case ID_4_BTN_BACK:
				onGoBack();
				break;
			case ID_4_BTN_FEEDBACK:
				
				jumpFeedBack();
				break;
			case ID_4_BTN_SHARE:
				jumpShare();
				break;
			case ID_4_BTN_HELP_BT:
				jumpHelp();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		// Plugin hooks run first; super is called only when standalone, since the hosted instance
		// is not an activity the system started.
		pluginOnResume();
		if(!mStartFromToolbox)
			super.onResume();
	}
	
	@Override
	public void onPause() {
		pluginOnPause();
		if(!mStartFromToolbox)
			super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		pluginOnDestroy();
		if(!mStartFromToolbox)
			super.onDestroy();
	}

}
