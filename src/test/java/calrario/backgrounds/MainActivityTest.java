/*
 * Robolectric tests of the start screen's behaviour: the help dialog, the one-time shortcut, the
 * permission requests, the camera and gallery routes into the eraser, and the back dialog. Each
 * test observes the screen from outside through started intents, broadcasts, dialogs, toasts,
 * shared preferences and files. launch() drops the first started intent, so later reads of the
 * next started activity see only what the test itself triggered.
 */
package calrario.backgrounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The order matters: requests are compared as the array {WRITE, CAMERA}.
	 */
	static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	static final String CAMERA = Manifest.permission.CAMERA;
	final Application app = RuntimeEnvironment.getApplication();

	/** Started as the launcher does; the permission request it starts on resume is set aside. */
	static MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Work that the button handlers post to the main looper runs here before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertOpensEraserOn(Activity activity, Uri picture) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EraserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(picture, started.getData());
	}

	@Test
	public void helpYesOpensTheDemoPictureAndNoCloses() {
		// Stored before launch so the test can later see whether the positive answer cleared it.
		app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
		MainActivity main = launch();
		main.findViewById(R.id.btn_help).performClick();
		// The negative answer closes the dialog and starts nothing.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.btn_help).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive answer clears all of MyPrefs.
		assertTrue(app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
		// Peeked rather than taken, so it stays queued for assertOpensEraserOn and can still be
		// used to start the eraser.
		Intent demo = shadowOf(main).peekNextStartedActivity();
		// The demo picture is addressed as an android.resource Uri by package and resource id.
		assertOpensEraserOn(main, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.demo));
		EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, demo).setup().get();
		assertFalse(eraser.isFinishing());
		// Loaded at the test screen's width of 320, with the demo's aspect kept at 320x240.
		assertEquals(320, eraser.original.getWidth());
		assertEquals(240, eraser.original.getHeight());
	}

	@Test
	public void onlyTheFirstStartInstallsTheShortcut() {
		// Both launches share one application and its broadcast list, so a single install proves
		// the second start skips it.
		launch();
		launch();
		List<Intent> shortcuts = new ArrayList<>();
		for (Intent broadcast : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction()))
				shortcuts.add(broadcast);
		assertEquals(1, shortcuts.size());
		Intent shortcut = shortcuts.get(0);
		assertEquals("Background Eraser", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// Compared by resource name, because the shortcut carries the icon's name rather than its
		// id.
		assertEquals(app.getResources().getResourceName(R.drawable.iconn), icon.resourceName);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void permissionsAreAskedUntilBothAreGranted() {
		// With neither permission granted, a plain launch asks for both.
		assertArrayEquals(new String[] { WRITE, CAMERA }, shadowOf(launch()).getLastRequestedPermission().requestedPermissions);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// When a rationale is wanted for both, resume shows an explaining dialog, and its positive
		// button makes the request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		controller.start().resume();
		click(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { WRITE, CAMERA }, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
		// Resuming again shows the dialog anew, and its negative button closes the screen.
		controller.pause().resume();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());

		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
		// Granting the camera alone still makes the screen ask for both permissions together.
		shadowOf(app).grantPermissions(CAMERA);
		assertArrayEquals(new String[] { WRITE, CAMERA }, shadowOf(launch()).getLastRequestedPermission().requestedPermissions);
		shadowOf(app).grantPermissions(WRITE);
		// Once both are granted, resume requests nothing.
		assertNull(shadowOf(launch()).getLastRequestedPermission());
	}

	@Test
	public void cameraPictureOpensTheEraserAndTheTempFileGoesWithTheScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Drops the permission request that resume started.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.btn_camera).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT is a file Uri for temp.jpg, and the file already exists before the camera
		// answers.
		File temp = new File(output.getPath());
		assertEquals("temp.jpg", temp.getName());
		assertTrue(temp.exists());

		// A cancelled capture starts nothing.
		shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		// OK with null data still opens the eraser, on the output Uri given to the camera.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		assertOpensEraserOn(main, output);

		// The saved state must carry the picture Uri. Clearing the static shows that the restarted
		// screen reads it from the bundle, and a late OK result then opens the eraser on the same
		// file.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		MainActivity.selectedImageUri = null;
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		shadowOf(restarted).getNextStartedActivity();
		restarted.onActivityResult(906, Activity.RESULT_OK, null);
		assertOpensEraserOn(restarted, output);

		// Destroying the first screen deletes the temp file.
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
	}

	@Test
	public void galleryPickOpensTheEraser() {
		MainActivity main = launch();
		main.findViewById(R.id.btn_gallery).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Select picture", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A content Uri reaches the eraser unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertOpensEraserOn(main, picked);
	}

	static void pressBack(Activity activity) {
		// Both key down and key up are sent, as in a real back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksToExitOrRate() {
		MainActivity main = launch();
		pressBack(main);
		// The negative answer in the back dialog finishes the screen.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		main = launch();
		pressBack(main);
		// The positive answer leaves the screen open, views this package's store page with
		// ACTION_VIEW and toasts a thanks.
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(main.isFinishing());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
		assertEquals("Thank you for rating us!", ShadowToast.getTextOfLatestToast());
	}
}
