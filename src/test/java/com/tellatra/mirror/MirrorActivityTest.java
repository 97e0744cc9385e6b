/*
 * Starts MirrorActivity under Robolectric against shadow cameras set up by MirrorLaunch. It checks
 * the title bar, camera preview, zoom bar, brightness buttons, locale strings and the embedding in
 * a host activity. Each test sets up the cameras before the activity is built, then waits on the
 * main looper for the preview or a toast before it asserts.
 */
package com.tellatra.mirror;

import static com.tellatra.mirror.MirrorLaunch.addFrontCamera;
import static com.tellatra.mirror.MirrorLaunch.appCamera;
import static com.tellatra.mirror.MirrorLaunch.await;
import static com.tellatra.mirror.MirrorLaunch.awaitPreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.mirror.view.VerticalSeekBar;
import com.tellatra.mirror.view.camera.CameraSurfaceView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {
	private ActivityController<MirrorActivity> controller;
	private MirrorActivity mirror;

	/**
	 * The returned parameters are the front camera's, which the app's opened camera shares, so a
	 * test can switch zoom support after the start.
	 */
	private Camera.Parameters startWithFrontCamera() {
		Camera.Parameters front = addFrontCamera();
		controller = Robolectric.buildActivity(MirrorActivity.class).setup();
		mirror = controller.get();
		awaitPreview();
		return front;
	}

	/** The title bar, then the body, whose views carry the title bar's ids: look them up inside it. */
	private static ViewGroup screen(Activity window, int part) {
		// The content root's first child holds the title bar at index 0 and the body at index 1; a
		// change to that nesting breaks these casts.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(part);
	}

	private ViewGroup body() {
		return screen(mirror, 1);
	}

	private float brightness() {
		return mirror.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void startShowsTitleBarAndMirrorPreviewAtBrightnessStep() {
		startWithFrontCamera();

		assertEquals("Mirror", ((TextView) screen(mirror, 0).getChildAt(3)).getText().toString());
		assertTrue(body().getChildAt(0) instanceof CameraSurfaceView);
		// 5 is the bar's max, the same step count that CameraInterface divides the zoom range by.
		assertEquals(5, ((VerticalSeekBar) body().findViewById(MirrorActivity.ID_SEEKBAR)).getMax());
		assertTrue(body().findViewById(MirrorActivity.ID_JIA).isShown());
		assertTrue(body().findViewById(MirrorActivity.ID_JIAN).isShown());
		// the front camera previews at the size nearest the portrait screen's 470/320
		Camera camera = appCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		// Against 470/320 = 1.47, 1280x720 gives 1.78, 720x480 gives 1.50 and 640x480 gives 1.33,
		// so 720x480 is nearest.
		assertEquals(720, camera.getParameters().getPreviewSize().width);
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertEquals(0.8f, brightness(), 0f);

		// closing the mirror hands the camera back, so that other apps can open it
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void withoutFrontCameraShowsMessageAndStaysUp() {
		// A default CameraInfo faces back, so the only camera is not a front one and doOpenCamera
		// falls through to the toast.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
		// The toast is posted through runOnUiThread, so the looper has to run before it exists.
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals("Your cell phone does not have a front-facing camera", ShadowToast.getTextOfLatestToast());
		assertNull(appCamera());
		assertFalse(mirror.isFinishing());
	}

	@Test
	public void barZoomsCameraFromBottomToTopOrSaysItCant() {
		Camera.Parameters front = startWithFrontCamera();
		front.set("zoom-supported", "true");
		// Switches on zoom in the shared parameters after the start, with a range of 0 to 30.
		front.set("max-zoom", 30);
		View bar = body().findViewById(MirrorActivity.ID_SEEKBAR);

		// The top of the bar is progress 5, and 5 * 30 / 5 gives zoom 30.
		touch(bar, 0);
		assertEquals(30, appCamera().getParameters().getZoom());
		// 0.6 of the height gives progress 5 - 3 = 2, and 2 * 30 / 5 gives 12.
		touch(bar, bar.getHeight() * 0.6f);
		assertEquals(12, appCamera().getParameters().getZoom());

		front.set("zoom-supported", "false");
		// The bottom gives progress 0, but setZoom shows the toast and returns before setting
		// parameters, so the zoom stays 12.
		touch(bar, bar.getHeight());
		assertEquals("Your phone can't af", ShadowToast.getTextOfLatestToast());
		assertEquals(12, appCamera().getParameters().getZoom());
	}

	private static void touch(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN is enough, since VerticalSeekBar sets progress on down just as on move
		// and up.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
	}

	@Test
	public void titleBarGoesBackSharesSendsFeedbackAndAsksForHelp() {
		startWithFrontCamera();

		mirror.findViewById(BaseActivity.ID_4_BTN_SHARE).performClick();
		Intent share = shadowOf(mirror).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals("APP Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(mirror.getStringArray()[4], share.getStringExtra(Intent.EXTRA_TEXT));

		mirror.findViewById(BaseActivity.ID_4_BTN_FEEDBACK).performClick();
		Intent feedback = shadowOf(mirror).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(mirror.getStringArray()[6], feedback.getDataString());

		mirror.findViewById(BaseActivity.ID_4_BTN_HELP_BT).performClick();
		// Help goes out as a broadcast rather than a started activity, so it is read from the
		// application's sent broadcasts.
		Intent help = shadowOf(mirror.getApplication()).getBroadcastIntents().get(0);
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertEquals(mirror.getStringArray()[1], help.getStringExtra("helpText"));
		assertEquals("Mirror", help.getStringExtra("appName"));
		assertEquals(mirror.getStringArray()[2], help.getStringExtra("appDescribe"));
		// 320 by 470 is the same screen whose 470/320 rate picked the preview size in the first
		// test.
		assertEquals(320, help.getIntExtra("width", 0));
		assertEquals(470, help.getIntExtra("height", 0));

		assertFalse(mirror.isFinishing());
		mirror.findViewById(BaseActivity.ID_4_BTN_BACK).performClick();
		assertTrue(mirror.isFinishing());
	}

	@Test
	public void brightnessButtonsStepAlongTheScaleAndStopAtItsEnds() {
		startWithFrontCamera();
		View plus = body().findViewById(MirrorActivity.ID_JIA);
		View minus = body().findViewById(MirrorActivity.ID_JIAN);
		ImageView indicator = (ImageView) body().getChildAt(2);

		// From 0.8 the scale runs 1.0, 0.8, 0.6, 0.4, 0.2, 0.1. The indicator shows
		// brightness_setting_n or brightness_setting_l only when a press tries to pass an end, and
		// brightness_setting on any other step.
		plus.performClick();
		assertEquals(1.0f, brightness(), 0f);
		assertEquals(R.drawable.brightness_setting, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		plus.performClick();
		assertEquals(1.0f, brightness(), 0f);
		assertEquals(R.drawable.brightness_setting_n, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		for (float step : new float[] {0.8f, 0.6f, 0.4f, 0.2f, 0.1f}) {
			minus.performClick();
			assertEquals(step, brightness(), 1e-6f);
		}
		assertEquals(R.drawable.brightness_setting, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		minus.performClick();
		assertEquals(0.1f, brightness(), 1e-6f);
		assertEquals(R.drawable.brightness_setting_l, shadowOf(indicator.getDrawable()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseDeviceShowsChineseStrings() {
		// With the zh qualifier and no cameras at all, the title and the no-front-camera toast
		// come from the Chinese strings.
		ShadowCamera.clearCameraInfo();
		mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals("手机镜子", ((TextView) screen(mirror, 0).getChildAt(3)).getText().toString());
		assertEquals("您的手机没有前置摄像头", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inToolboxDrawsIntoHostWindowFromHostFilesAndBackFinishesHost() throws IOException {
		addFrontCamera();
		// The mirror is handed the host, so its views land in the host's window and its images are
		// read from the host's files.
		Activity host = MirrorLaunch.startInToolbox();
		awaitPreview();

		assertEquals("Mirror", ((TextView) screen(host, 0).getChildAt(3)).getText().toString());
		assertTrue(screen(host, 1).getChildAt(0) instanceof CameraSurfaceView);
		assertTrue(screen(host, 1).findViewById(MirrorActivity.ID_SEEKBAR) instanceof VerticalSeekBar);
		assertTrue(shadowOf(appCamera()).isPreviewing());
		View back = host.findViewById(BaseActivity.ID_4_BTN_BACK);
		String image = shadowOf(((BitmapDrawable) back.getBackground()).getBitmap()).getCreatedFromPath();
		// The back button's image is a bitmap built from the copied file under the host's files
		// directory, not from the app's resources.
		assertEquals(host.getFilesDir() + "/mirror/res/drawable-xhdpi/titlebar_back.png", image);

		back.performClick();
		assertTrue(host.isFinishing());
	}
}
