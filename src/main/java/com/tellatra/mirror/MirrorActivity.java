/*
 * Shows the front camera preview as a mirror, with a vertical zoom bar on the right and plus and
 * minus buttons at the bottom that step the window brightness. getLayoutBody builds the views;
 * pluginOnCreate then sizes the preview, applies the default brightness and opens the camera on a
 * background thread with this activity as callback. When cameraHasOpened fires, the preview starts
 * on the surface view's holder using the rate recorded in initViewParams. Message texts come from
 * one of two localized tables chosen by getStringArray.
 */
package com.tellatra.mirror;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tellatra.mirror.utils.DisplayUtil;
import com.tellatra.mirror.view.VerticalSeekBar;
import com.tellatra.mirror.view.camera.CameraInterface;
import com.tellatra.mirror.view.camera.CameraSurfaceView;

public class MirrorActivity extends BaseActivity implements CameraInterface.CamOpenOverCallback {

	// 提示信息.
	private String[] STRING = new String[0];
	/**
	 * Code reads both tables by position (index 5 goes to setZoom, index 7 to doOpenCamera), so
	 * both tables must keep the same order.
	 */
	private static String[] MYSTRING_CN = {
			/*应用名字*/"手机镜子",
			/*应用功能描述*/"打开软件，可拖动右侧进度条放大或缩小，点击下方加号减号可调节镜子的亮度",
			/*应用介绍*/"女生们都爱的超实用镜子！随时随地用手机照镜子，比普通镜子更受欢迎！爱美女生必备！",
			/*好友分享*/"安卓应用分享",
			/*分享内容*/"放大镜软件可以帮助你阅读细小文字，查看放大的照片，是一款必备的实用小工具。点击下载：http://cn.apphub.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_mirror",
			"您的手机不能自动对焦",
			"http://cn.apphub.example/feedback?stype1=feedback_20&stype2=plugin_mirror",
			"您的手机没有前置摄像头",
			};
	/**
	 * English counterpart of MYSTRING_CN, with entries at the same positions.
	 */
	private static String[] MYSTRING_EN = {
			/*应用名字*/"Mirror",
			/*应用功能描述*/"Just open the app, you can see yourself as in a mirror. Adjust the zoom level by sliding the right bar; Adjust the screen brightness by click the plus or minus icon in the bottom",
			/*应用介绍*/"This app uses the front camera of your phone as a mirror.",
			/*好友分享*/"APP Share",
			/*分享内容*/"This app uses the front camera of your phone as a mirror. Download"+"http://en.apphub.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_mirror",
			"Your phone can't af",
			"http://en.apphub.example/feedback?stype1=feedback_20&stype2=plugin_compass",
			"Your cell phone does not have a front-facing camera",
			};
	private static String CURR_APK_NAME="mirror";
	
	// view组.
	private VerticalSeekBar seekBar;
	private Button brightnessJia;
	private Button brightnessJian;
	private ImageView brightnessSet;
	private RelativeLayout layout;
	private CameraSurfaceView surfaceView = null;
	
	// R.Id.
	static final int ID_SEEKBAR = 4097;
	static final int ID_JIA = 4098;
	static final int ID_JIAN = 4099;
	
	// 亮度调整变量.
	private WindowManager.LayoutParams layoutParams;
	/**
	 * The zoom bar therefore reports progress from 0 to 5.
	 */
	private int seekbar_max = 5;
	/**
	 * Fractions of full screen brightness, indexed by brightnessIndex; valid indexes are 0 to 5.
	 */
	private double[] mybrightness = {0.1,0.2,0.4,0.6,0.8,1.0};
	/**
	 * Index 4 means 0.8, applied in pluginOnCreate.
	 */
	private int brightnessIndex = 4;  //默认亮度的序号
	
	// 摄像头变量.
	float previewRate = -1f;
	int defaultCameraId;
	private int numberOfCameras;
	private int cameraCurrentlyLocked;
	private int zoomValue;
	private String model;
	
	/**
	 * Each click re-reads the window attributes, steps brightnessIndex by one, clamps it to the
	 * table, and writes the new level back; the icon is reset to the normal image and then swapped
	 * for an edge image only when clamping happens.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Window window = mHostActivity.getWindow();
			layoutParams = window.getAttributes();

			if (v.getId() == ID_JIA) {
				brightnessIndex++;
				brightnessSet.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "brightness_setting.png"));
				// At index 5, pressing plus gives 6, which is clamped back to 5 and shows
				// brightness_setting_n.png.
				if (brightnessIndex > mybrightness.length - 1) {
					brightnessIndex = mybrightness.length - 1;
					brightnessSet.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "brightness_setting_n.png"));
				}
				// The new level takes effect only once the attributes are written back with
				// setAttributes.
				layoutParams.screenBrightness = (float) mybrightness[brightnessIndex];
				mHostActivity.getWindow().setAttributes(layoutParams);
			} else if (v.getId() == ID_JIAN) {
				brightnessIndex--;
				brightnessSet.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "brightness_setting.png"));
				// At index 0, pressing minus gives -1, which is clamped to 0 and shows
				// brightness_setting_l.png.
				if (brightnessIndex < 0) {
					brightnessIndex = 0;
					brightnessSet.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "brightness_setting_l.png"));
				}
				layoutParams.screenBrightness = (float) mybrightness[brightnessIndex];
				mHostActivity.getWindow().setAttributes(layoutParams);
			}
		}
	};

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// For example, progress 3 stores 12, while setZoom receives the raw progress 3
			// together with the localized message at index 5.
			zoomValue = progress * 4;
			CameraInterface.setZoom(progress, mHostActivity,STRING[5]);
		}
	};
	
	/** Builds the camera preview with the zoom bar and the brightness buttons.
	 * */
	@Override
	@SuppressLint("NewApi")
	public View getLayoutBody() {
		WindowManager wm;
		// Uses the host's window manager when started from the toolbox, otherwise this activity's
		// own.
		if(mStartFromToolbox){
			wm = mHostActivity.getWindowManager();
		} else {
			wm = this.getWindowManager();
		}
		Display display = wm.getDefaultDisplay();
		int winWidth = display.getWidth();
		int winHeight = display.getHeight();
		
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		
		// Added first so the bar, icon and buttons added later draw on top of the preview.
		surfaceView = new CameraSurfaceView(mHostActivity, null);
		surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    RelativeLayout.LayoutParams mPreviewLp = new RelativeLayout.LayoutParams(
	    					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    layout.addView(surfaceView, mPreviewLp);
	    
	    seekBar = new VerticalSeekBar(mHostActivity);
	    seekBar.setId(ID_SEEKBAR);
	    seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	    seekBar.setMax(seekbar_max);
	    seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    RelativeLayout.LayoutParams seekBarLp = new RelativeLayout.LayoutParams(
	    					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(winHeight*0.6)));
	    seekBarLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    seekBarLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    seekBarLp.rightMargin = 20;
	    layout.addView(seekBar, seekBarLp);
	    
	    brightnessSet = new ImageView(mHostActivity);
	    brightnessSet.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "brightness_setting.png"));
	    brightnessSet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    // Sizes scale from a 311 by 636 reference layout with integer division; a 1080 by 1920
	    // window gives 1080*133/311 = 461 wide and 1920*47/636 = 141 high.
	    RelativeLayout.LayoutParams brightnessSetLp = new RelativeLayout.LayoutParams(
	    								winWidth*133/311, winHeight*47/636);
	    brightnessSetLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    brightnessSetLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    brightnessSetLp.bottomMargin = winHeight*28/636;
	    layout.addView(brightnessSet, brightnessSetLp);
	    
	    // The buttons are transparent hit areas laid over the icon. On the 311-wide reference, the
	    // icon spans 89 to 222, plus covers 100 to 150 and minus covers 161 to 211.
	    brightnessJia = new Button(mHostActivity);
	    brightnessJia.setId(ID_JIA);
	    brightnessJia.setOnClickListener(clickListener);
	    brightnessJia.setBackgroundColor(Color.TRANSPARENT);
	    brightnessJia.setLayoutParams(new ViewGroup.LayoutParams(winWidth*50/311, winHeight*47/636));
	    RelativeLayout.LayoutParams brightnessJiaLp = new RelativeLayout.LayoutParams(
	    								winWidth*50/311, winHeight*47/636);
	    brightnessJiaLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    brightnessJiaLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    brightnessJiaLp.bottomMargin = winHeight*28/636;
	    brightnessJiaLp.leftMargin = winWidth*100/311;
	    layout.addView(brightnessJia, brightnessJiaLp);
	    
	    brightnessJian = new Button(mHostActivity);
	    brightnessJian.setId(ID_JIAN);
	    brightnessJian.setOnClickListener(clickListener);
	    brightnessJian.setBackgroundColor(Color.TRANSPARENT);
	    brightnessJian.setLayoutParams(new ViewGroup.LayoutParams(winWidth*50/311, winHeight*47/636));
	    RelativeLayout.LayoutParams brightnessJianLp = new RelativeLayout.LayoutParams(
	    								winWidth*50/311, winHeight*47/636);
	    brightnessJianLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    brightnessJianLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    brightnessJianLp.bottomMargin = winHeight*28/636;
	    brightnessJianLp.rightMargin = winWidth*100/311;
	    layout.addView(brightnessJian, brightnessJianLp);
	    
	    
	    return layout;
	}

	@Override
	public void pluginOnResume() {
		// The model name is only read and logged here.
		model = Build.MODEL;
		Log.e("model",model);
	}

	@Override
	public void pluginOnPause() {
	}

	@Override
	public void pluginOnDestroy() {
		// Releases the camera opened in pluginOnCreate.
		CameraInterface.getInstance().doStopCamera();
	}

	@Override
	public void pluginOnCreate() {
	    // Opens the camera off the UI thread; the thread gets a Looper so code on it that needs
	    // one can run. Calling getStringArray here also fills STRING, which the zoom listener
	    // later reads.
	    Thread openThread = new Thread(){
	    	@Override
			public void run() {
	    		Looper.prepare();
	    		CameraInterface.getInstance().doOpenCamera(MirrorActivity.this, mHostActivity, getStringArray()[7]);
	    	};
	    };
	    openThread.start();
	    // initViewParams reads surfaceView, so getLayoutBody must already have run.
	    initViewParams();
	    
	    // Applies the default level (index 4, 0.8) before the user presses any button.
	    layoutParams = mHostActivity.getWindow().getAttributes();
	    layoutParams.screenBrightness = (float) mybrightness[brightnessIndex];
	    mHostActivity.getWindow().setAttributes(layoutParams);
	}
	
	private void initViewParams(){
		// Sizes the preview to the full screen metrics and records the screen rate;
		// cameraHasOpened passes this rate to doStartPreview.
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();  
		Point p = DisplayUtil.getScreenMetrics(mHostActivity);  
		params.width = p.x;  
		params.height = p.y;  
		previewRate = DisplayUtil.getScreenRate(mHostActivity); //默认全屏的比例预览  
		surfaceView.setLayoutParams(params); 
		
	}
	
	@Override
	public void cameraHasOpened() {
		// previewRate is still -1 if initViewParams has not run yet.
		SurfaceHolder holder = surfaceView.getSurfaceHolder();
		CameraInterface.getInstance().doStartPreview(holder, previewRate);
	}
	
	
	@Override
	public String[] getStringArray() {
		// Picks the table from mIsLangChinese and caches it in STRING for the zoom listener.
		if(mIsLangChinese) STRING = MYSTRING_CN;
		else STRING = MYSTRING_EN;
		return STRING;
	}
	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}
}
