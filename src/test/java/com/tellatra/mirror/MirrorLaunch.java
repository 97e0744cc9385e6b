package com.tellatra.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellatra.mirror.view.camera.CameraInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric is the phone, ShadowCamera its camera. This does the phone's part and
 * no more, starts the mirror and prints what is on its screen.
 * Run by the README's start command; surefire's default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorLaunch {
	/**
	 * The back camera sits at 0, so the open loop has to pass a non-front camera before it finds
	 * this one.
	 */
	static final int FRONT_CAMERA = 1;

	@Test
	public void start() {
		addFrontCamera();
		MirrorActivity mirror = Robolectric.buildActivity(MirrorActivity.class).setup().get();
		awaitPreview();
		printScreen(mirror);
	}

	@Test
	public void inToolbox() throws IOException {
		addFrontCamera();
		Activity host = startInToolbox();
		awaitPreview();
		printScreen(host);
	}

	/**
	 * Does the toolbox host's part: a plain host activity with the plug-in's images in its files,
	 * and the calls with which it embeds the mirror.
	 */
	static Activity startInToolbox() throws IOException {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File images = new File(host.getFilesDir(), "mirror/res/drawable-xhdpi");
		images.mkdirs();
		// The path is relative, so this runs from the module root, where src/main/res lies.
		for (File image : new File("src/main/res/drawable-xhdpi").listFiles()) {
			// Throws if the image is already there, so call this once per host.
			Files.copy(image.toPath(), new File(images, image.getName()).toPath());
		}
		// Built directly, not through Robolectric, as the host would do it. setActivity comes
		// first so the mirror draws into the host's window.
		MirrorActivity mirror = new MirrorActivity();
		mirror.setActivity(host);
		Bundle state = new Bundle();
		// The flag travels in the Bundle given to onCreate, not in an Intent.
		state.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
		mirror.onCreate(state);
		// onResume is called by hand, since nothing else drives this activity's lifecycle.
		mirror.onResume();
		return host;
	}

	/** A back camera and a front one that can't zoom; gives the front one's parameters, which the app's camera shares. */
	static Camera.Parameters addFrontCamera() {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(FRONT_CAMERA, front);
		Camera.Parameters params = Camera.open(FRONT_CAMERA).getParameters();
		// Ratios of 1.78, 1.5 and 1.33; a 470/320 screen picks 720x480.
		params.set("preview-size-values", "1280x720,720x480,640x480");
		// Zoom is off by default; tests turn it on through the returned parameters.
		params.set("zoom-supported", "false");
		return params;
	}

	/** The camera that the app holds open, or null. */
	static Camera appCamera() {
		// Reads the private field by name, so renaming mCamera breaks every test that uses this.
		return ReflectionHelpers.getField(CameraInterface.getInstance(), "mCamera");
	}

	static void awaitPreview() {
		await(() -> appCamera() != null && shadowOf(appCamera()).isPreviewing());
	}

	/** Runs the main looper until done holds: the camera is opened on the app's own thread. */
	static void await(BooleanSupplier done) {
		// At most 500 rounds of 10 ms, about 5 s. A timeout returns without failing and leaves the
		// caller's asserts to report it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs tasks posted as done became true, such as the opened callback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void printScreen(Activity window) {
		printView(window.findViewById(android.R.id.content), "");
		System.out.println("screen brightness: " + window.getWindow().getAttributes().screenBrightness);
		Camera camera = appCamera();
		if (camera != null && shadowOf(camera).isPreviewing()) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			System.out.println("camera preview: running at " + size.width + "x" + size.height
					+ ", turned " + shadowOf(camera).getDisplayOrientation());
		} else {
			System.out.println("camera preview: not running");
		}
	}

	/**
	 * Prints one line per view, with its id in hex when it has one, its size, and any text, each
	 * level indented two more spaces.
	 */
	private static void printView(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() == View.NO_ID ? "" : " id=0x" + Integer.toHexString(view.getId()))
				+ " " + view.getWidth() + "x" + view.getHeight()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printView(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
