package com.tellatra.mirror.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** The surface the camera's preview draws into. */
public class CameraSurfaceView extends SurfaceView {
	/**
	 * Taken once in the constructor, so every caller gets the same holder for the life of the
	 * view.
	 */
	private SurfaceHolder mSurfaceHolder;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		// needed by the camera on phones before Android 3.0
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public SurfaceHolder getSurfaceHolder(){
		return mSurfaceHolder;
	}
}
