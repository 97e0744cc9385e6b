package com.tellatra.mirror.view.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;

/** Opens the front camera, runs its preview and zooms it. */
public class CameraInterface {
	/** The zoom bar's steps: 0 up to MirrorActivity's seekbar_max. */
	private static final int ZOOM_STEPS = 5;
	/**
	 * One instance holds the single open camera for the whole app.
	 */
	private static CameraInterface mCameraInterface;
	private Camera mCamera;

	public interface CamOpenOverCallback{
		void cameraHasOpened();
	}

	private CameraInterface(){
	}

	public static synchronized CameraInterface getInstance(){
		if(mCameraInterface == null){
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/** Opens the front-facing camera and calls back on the UI thread; where there is none, shows noFrontCamera. */
	public void doOpenCamera(final CamOpenOverCallback callback, final Activity activity, final String noFrontCamera){
		// Any camera still held from an earlier open is released before another is opened.
		doStopCamera();
		CameraInfo info = new CameraInfo();
		for(int id = 0; id < Camera.getNumberOfCameras(); id++){
			Camera.getCameraInfo(id, info);
			if(info.facing == CameraInfo.CAMERA_FACING_FRONT){
				// Only the first front-facing camera found is opened.
				mCamera = Camera.open(id);
				// after the activity's onCreate has laid out the preview and set its rate
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.cameraHasOpened();
					}
				});
				return;
			}
		}
		// With no front camera, mCamera stays null and the callback is never called.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, noFrontCamera, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Releases the camera, so that other apps can open it. */
	public void doStopCamera(){
		if(mCamera != null){
			mCamera.release();
			mCamera = null;
		}
	}

	/** Starts the preview at the supported size nearest to previewRate (the screen's height / width). */
	public void doStartPreview(SurfaceHolder holder, float previewRate){
		Camera.Parameters params = mCamera.getParameters();
		Size best = null;
		for(Size s : params.getSupportedPreviewSizes()){
			// camera sizes are landscape, the screen portrait
			if(best == null || Math.abs((float) s.width / s.height - previewRate)
					< Math.abs((float) best.width / best.height - previewRate)){
				best = s;
			}
		}
		params.setPreviewSize(best.width, best.height);
		mCamera.setParameters(params);
		// Turns the landscape camera image upright on the portrait screen.
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	/** Lays the zoom bar's progress across the camera's zoom range; where it can't zoom, shows cantZoom. */
	public static void setZoom(int progress, Activity activity, String cantZoom){
		Camera camera = getInstance().mCamera;
		// Before an open or after a release, the bar does nothing.
		if(camera == null){
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if(!params.isZoomSupported()){
			Toast.makeText(activity, cantZoom, Toast.LENGTH_SHORT).show();
			return;
		}
		// Multiplies before dividing so integer division keeps precision: progress 2 with max 30
		// gives 12, and progress 5 gives the full 30.
		params.setZoom(progress * params.getMaxZoom() / ZOOM_STEPS);
		camera.setParameters(params);
	}
}
