/*
 * Runs the start screen that hands an image to EraserActivity: the camera, gallery and help
 * buttons can each lead, through an activity result or a dialog, to starting EraserActivity with
 * the chosen Uri as its data. The chosen Uri lives in the static selectedImageUri.
 * onCameraButtonClick sets it before launching the camera, onActivityResult and the dialog
 * listeners read or overwrite it, and the saved-instance bundle carries it across recreation.
 * Storage and camera permissions are checked on every resume, the first launch is recorded in
 * default preferences so a launcher shortcut is added once, and the back key goes through an
 * exit-or-rate dialog.
 */
package calrario.backgrounds;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String MyPREFERENCES = "MyPrefs"; 
	/**
	 * Request codes that onActivityResult matches to tell a camera capture from a gallery pick;
	 * any other code, or a result other than RESULT_OK, starts nothing.
	 */
	private static final int SELECT_PICTURE_FROM_CAMERA = 906;
	private static final int SELECT_PICTURE_FROM_GALLERY = 907;
	/**
	 * Request code used by both permission request paths, the direct one and the one behind the
	 * rationale dialog.
	 */
	private static final int REQUEST_READ_WRITE_PERMISSION = 922;
	/**
	 * Points at temp.jpg in the external storage root once the camera button has been used, so
	 * onDestroy can delete it; stays null until then.
	 */
	private File tempImageFile = null;
	boolean isAppInstalled = false;
	Button privacypolicy;
	/**
	 * Static, so one value is shared by every instance of this activity and outlives a single
	 * instance; it is also written to the saved-instance bundle.
	 */
	public static Uri selectedImageUri;
	SharedPreferences sharedpreferences, appPreferences, remove_ad_pref;
	/**
	 * Loaded from the needForTut key, defaulting to true when the key is absent, as it is after
	 * TutorialDoneListener clears the file.
	 */
	private boolean isTutOpen = true;
	String payload = "ANY_PAYLOAD_STRING";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the Uri stored by onSaveInstanceState; after the process is recreated the
		// static field starts out null, and the camera result path needs it.
		if (savedInstanceState != null)
			selectedImageUri = savedInstanceState.getParcelable("selectedImageUri");
		// Must come before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Loads a banner ad into the layout's AdView with a request built without extras.
		AdView adView = (AdView) findViewById(R.id.adView_show);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		// All three buttons route to the onClick switch below.
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		isTutOpen = sharedpreferences.getBoolean("needForTut", true);

		// Remember that the app has been started at least once
		appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);
		// The flag is committed synchronously before the shortcut is made, so the shortcut
		// broadcast goes out only on the launch that first finds the flag missing.
		if (!isAppInstalled) {
			SharedPreferences.Editor edit = appPreferences.edit();
			edit.putBoolean("isAppInstalled", true);
			edit.commit();
			createShortCut();
		}

		if (isTutOpen) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				
			} else {
				
				
				
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the check repeats after the permission dialog closes or the
		// user comes back from elsewhere, and it asks again while either permission is missing.
		if (!hasReadWritePermission()) {
			requestReadWritePermission();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasReadWritePermission() {
		// Below API 23 permissions are granted at install time, so there is nothing to check at
		// runtime.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;

		// Returns true only when both permissions are granted.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			return true;

		return false;
	}

	private void requestReadWritePermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		// The explanatory dialog appears only when the system asks for a rationale for both
		// permissions; if just one or neither needs it, the request goes out directly.
		if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
			int style;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				style = android.R.style.Theme_DeviceDefault_Dialog;
			else
				style = android.R.style.Theme_Dialog;

			// Not cancelable, so the user must choose OK, which re-requests both permissions, or
			// Exit, which finishes the activity.
			AlertDialog alertDialog = new AlertDialog.Builder(this, style).setTitle(getResources().getString(R.string.permission_request))
					.setMessage(getResources().getString(R.string.request_read_write_permission)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.ok), new PermissionRequestListener())
					.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create();
			// The animation is set on the window before show, so the dialog's entrance already
			// uses DialogAnimation_.
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			alertDialog.show();
		} else
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, REQUEST_READ_WRITE_PERMISSION);
	}

	/**
	 * Requests both permissions under the same request code, as the direct path does.
	 */
	class PermissionRequestListener implements DialogInterface.OnClickListener {
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, REQUEST_READ_WRITE_PERMISSION);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			onCameraButtonClick();
			break;

		case R.id.btn_gallery:
			onGalleryButtonClick();
			break;

		case R.id.btn_help:
			// Both branches build the same help dialog: Yes starts the demo through
			// TutorialDoneListener, and No, which has no listener, only closes it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				int style;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					style = android.R.style.Theme_DeviceDefault_Dialog;
				else
					style = android.R.style.Theme_Dialog;
				AlertDialog alertDialog = new AlertDialog.Builder(this, style).setTitle(getResources().getString(R.string.help)).setIcon(R.drawable.iconn)
						.setMessage(getResources().getString(R.string.msg_help))
						.setPositiveButton(getResources().getString(R.string.yes), new TutorialDoneListener())
						.setNegativeButton(getResources().getString(R.string.no), null).create();
				alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				alertDialog.show();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog).setTitle(getResources().getString(R.string.help)).setIcon(R.drawable.iconn)
						.setMessage(getResources().getString(R.string.msg_help))
						.setPositiveButton(getResources().getString(R.string.yes), new TutorialDoneListener())
						.setNegativeButton(getResources().getString(R.string.no), null).create();
				alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				alertDialog.show();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Handles Yes in the help dialog: it wipes every key in MyPrefs, which puts needForTut back to
	 * its default of true for the next onCreate, then opens EraserActivity on the demo drawable.
	 */
	class TutorialDoneListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor edit = sharedpreferences.edit();
			edit.clear();
			edit.commit();
			// Points EraserActivity at the bundled demo image, not a user-picked one.
			selectedImageUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.demo);
			Intent demoIntent = new Intent(MainActivity.this, EraserActivity.class);
			demoIntent.setData(selectedImageUri);
			startActivity(demoIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick falls through here without starting anything.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
				// The gallery returns the picked image's Uri in the result intent's data.
				selectedImageUri = data.getData();
				Intent imageeditor = new Intent(MainActivity.this, EraserActivity.class);
				imageeditor.setData(selectedImageUri);
				startActivity(imageeditor);
			}
			// The camera result carries no Uri of its own; it relies on selectedImageUri set in
			// onCameraButtonClick, which is static and can be overwritten by another pick in
			// between, and which onCreate restores after the process was killed.
			if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
				Intent imageeditor = new Intent(MainActivity.this, EraserActivity.class);
				imageeditor.setData(selectedImageUri);
				startActivity(imageeditor);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same key.
		outState.putParcelable("selectedImageUri", selectedImageUri);
	}

	/**
	 * Method to be called when camera button is clicked on the screen
	 * <p>
	 * A temporary file on external storage is created for the picture, then Intent to start camera activity is created
	 * and started.
	 * </p>
	 * <p>
	 * When start is successful, the callback method {@link MainActivity#onActivityResult(int, int, Intent)} will be called.
	 * </p>
	 */
	public void onCameraButtonClick() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is fixed, so each capture reuses and overwrites the same temp.jpg.
		tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		try {
			// createNewFile returns false when the file already exists, and that is not treated as
			// an error; an IOException is only logged, and the camera is still launched with the
			// same Uri.
			tempImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (tempImageFile != null) {
			// Through EXTRA_OUTPUT the camera writes the full image to this file Uri.
			selectedImageUri = Uri.fromFile(tempImageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
			startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);
		}
	}

	/**
	 * Method to be called when gallery button is clicked on the screen
	 * <p>
	 * Intent to start gallery activity is created and started.
	 * </p>
	 * <p>
	 * When start is successful, the callback method {@link MainActivity#onActivityResult(int, int, Intent)} will be called.
	 * </p>
	 */
	public void onGalleryButtonClick() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// The chooser lists the apps that handle ACTION_PICK for images, and its result comes back
		// under SELECT_PICTURE_FROM_GALLERY.
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and this counts that as
		// offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public void createShortCut() {
		// Asks the launcher, through its install-shortcut broadcast, for a home-screen icon that
		// opens MainActivity; duplicate set to false asks it not to add a second icon with the
		// same name.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.iconn);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), MainActivity.class));
		sendBroadcast(shortcutintent);
	}

	@Override
	public void onBackPressed() {
		int style;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			style = android.R.style.Theme_DeviceDefault_Dialog;
		else
			style = android.R.style.Theme_Dialog;

		// The negative button exits and the positive one opens the store page, so the back key
		// never closes the activity without this dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this, style).setTitle(getResources().getString(R.string.exit_title)).setIcon(R.drawable.iconn)
				.setMessage(getResources().getString(R.string.exit_warning))
				.setNegativeButton(getResources().getString(R.string.exit1), new ExitConfirmListener())
				.setPositiveButton(getResources().getString(R.string.rate_now), new RateAppListener()).create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alertDialog.show();
	}

	/**
	 * Starts EraserActivity on the bundled demo image, as TutorialDoneListener does, but leaves
	 * the preferences untouched.
	 */
	class DefaultImageEraserListener implements DialogInterface.OnClickListener {

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onClick(DialogInterface dialog, int which) {
			selectedImageUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.demo);
			Intent demoIntent = new Intent(MainActivity.this, EraserActivity.class);
			demoIntent.setData(selectedImageUri);
			startActivity(demoIntent);
		}
	}

	class ExitConfirmListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	class RateAppListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Builds the store listing address from this app's package name.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
			startActivity(intent);
			// Closes the dialog once the store has been launched; the toast then shows over the
			// activity.
			dialog.cancel();
			Toast.makeText(MainActivity.this, getResources().getString(R.string.thank_toast), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Deletes the capture file only if the camera was used in this instance and the file still
		// exists.
		if (tempImageFile != null && tempImageFile.exists())
			tempImageFile.delete();
		super.onDestroy();
	}

}
