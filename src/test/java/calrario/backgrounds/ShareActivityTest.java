/*
 * Drives ShareActivity under Robolectric by launching it with an intent that carries a "path"
 * extra and one boolean flag, then checks the bitmaps it shows, the intents it starts, its
 * dialogs, its toasts and the bytes written back to the file. The static helpers build the
 * activity, poll for results that arrive after the click returns, and pull bitmaps out of image
 * views. Tests change the activity's behaviour through the default SharedPreferences keys
 * "isAdsDisabled", "price", "description" and "dont". Fixture pictures and colours come from
 * EditFlowTest.
 */
package calrario.backgrounds;

import static calrario.backgrounds.EditFlowTest.GROUND;
import static calrario.backgrounds.EditFlowTest.PICTURE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * The application's default preferences, which are the same store the activity reads. Tests
	 * write keys here before acting to switch between the ad, premium and saving paths.
	 */
	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * The flag is set to true, and the tests use either "showTbg" or "fromAddBackground". setup()
	 * runs the activity through create, start and resume, so its views can be found and clicked at
	 * once.
	 */
	static ShareActivity share(File png, String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("path", png.getPath()).putExtra(flag, true);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the worker thread's toast shows. */
	static String awaitToast() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds in all. It idles the main looper on
		// each pass so that a toast posted from another thread actually runs.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Polls the same way as awaitToast but without idling the looper. It returns null if nothing
	 * starts within about five seconds.
	 */
	static Intent awaitStarted(ShareActivity share) throws InterruptedException {
		Intent started = shadowOf(share).getNextStartedActivity();
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(share).getNextStartedActivity();
		}
		return started;
	}

	/**
	 * Assumes the view holds a BitmapDrawable and throws ClassCastException if it does not.
	 */
	static Bitmap shown(ShareActivity share, int view) {
		return ((BitmapDrawable) ((ImageView) share.findViewById(view)).getDrawable()).getBitmap();
	}

	@Test
	public void showsThePictureAtScreenWidthOverTheBackdrop() throws Exception {
		ShareActivity share = share(EditFlowTest.png("shown.png", PICTURE, 160, 80), "showTbg");
		// The 160×80 picture is scaled to a width of 320, so the height follows as 80 × 320 / 160
		// = 160.
		assertEquals(320, shown(share, R.id.image).getWidth());
		assertEquals(160, shown(share, R.id.image).getHeight());
		Bitmap backdrop = shown(share, R.id.tbg_img);
		assertEquals(160, backdrop.getHeight());
		// Two different pixels on the first row show that the backdrop is not one flat colour.
		assertNotEquals(backdrop.getPixel(0, 0), backdrop.getPixel(8, 0));
		assertEquals(View.GONE, share.findViewById(R.id.rwm_rel).getVisibility());
		Typeface heading = ((TextView) share.findViewById(R.id.txt_toolbar)).getTypeface();
		assertNotEquals(Typeface.DEFAULT, heading);
	}

	@Test
	public void backFinishesAndHomeReturnsToTheMainScreen() throws Exception {
		File png = EditFlowTest.png("shown.png", PICTURE, 160, 80);
		ShareActivity share = share(png, "showTbg");
		share.findViewById(R.id.btn_back).performClick();
		assertTrue(share.isFinishing());

		// A fresh activity is needed because the first one is already finishing.
		share = share(png, "showTbg");
		share.findViewById(R.id.btn_home).performClick();
		Intent home = shadowOf(share).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareMoreAndRateOpenTheirPages() throws Exception {
		File png = EditFlowTest.png("shown.png", PICTURE, 160, 80);
		ShareActivity share = share(png, "showTbg");
		String store = "https://play.google.com/store/apps/details?id=";
		share.findViewById(R.id.btn_share).performClick();
		// The chooser is awaited because it may start after the click returns. The "more" and
		// "rate" intents are read directly.
		Intent chooser = awaitStarted(share);
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Background Eraser", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store + share.getPackageName()));

		share.findViewById(R.id.btn_more).performClick();
		Intent more = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

		share.findViewById(R.id.btn_rate).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(rate).getTitle().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's posted click handling run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(share).getNextStartedActivity().getDataString().startsWith(store));
	}

	@Test
	public void removeWatermarkSavesOnlyWhenAdsAreDisabled() throws Exception {
		EditFlowTest.leftHalfErased();
		File png = EditFlowTest.png("saved.png", GROUND, 320, 160);
		// This byte snapshot proves that the first broadcast leaves the file untouched while ads
		// are not disabled.
		byte[] before = Files.readAllBytes(png.toPath());
		ShareActivity share = share(png, "showTbg");
		share.sendBroadcast(new Intent("Remove_Watermark"));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(before, Files.readAllBytes(png.toPath()));

		// commit() writes synchronously, so the next broadcast sees the flag.
		preferences.edit().putBoolean("isAdsDisabled", true).commit();
		share.sendBroadcast(new Intent("Remove_Watermark"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved to " + png.getPath(), awaitToast());
		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		// x = 40 lies in the left half and comes out white, while x = 280 in the right half keeps
		// PICTURE.
		assertEquals(Color.WHITE, saved.getPixel(40, 80));
		assertEquals(PICTURE, saved.getPixel(280, 80));
	}

	@Test
	public void aRewardSavesTheComposedPictureAndAFailedSaveSaysSo() throws Exception {
		File png = EditFlowTest.png("composed.png", GROUND, 320, 160);
		// This static field is set before the activity exists. onRewarded then writes it to the
		// given path.
		AddBackgroundActivity.resultBitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		AddBackgroundActivity.resultBitmap.eraseColor(PICTURE);
		share(png, "fromAddBackground").onRewarded(null);
		assertEquals("Saved to " + png.getPath(), awaitToast());
		assertEquals(PICTURE, BitmapFactory.decodeFile(png.getPath()).getPixel(10, 10));

		// Resetting keeps awaitToast from returning the previous "Saved" toast straight away.
		ShadowToast.reset();
		File blank = new File(png.getParentFile(), "blank.png");
		// An empty file cannot be decoded as a picture, yet the reward still saves and the image
		// view shows the composed bitmap.
		Files.write(blank.toPath(), new byte[0]);
		ShareActivity share = share(blank, "fromAddBackground");
		share.onRewarded(null);
		assertEquals("Saved to " + blank.getPath(), awaitToast());
		assertEquals(PICTURE, shown(share, R.id.image).getPixel(10, 10));

		ShadowToast.reset();
		// The "missing" directory does not exist, so the write fails and the failure toast appears
		// instead.
		share(new File(png.getParentFile(), "missing/composed.png"), "fromAddBackground").onRewarded(null);
		assertEquals("The image could not be saved.", awaitToast());
	}

	@Test
	public void watchAdFindsNoAdAndNoThanksCloses() throws Exception {
		ShareActivity share = share(EditFlowTest.png("shown.png", PICTURE, 160, 80), "showTbg");
		share.removewatermark_dialog();
		Dialog offer = ShadowDialog.getLatestDialog();
		// No ad is loaded in the test environment, so the offer closes and a "no ad" alert
		// replaces it.
		offer.findViewById(R.id.watch_ad).performClick();
		AlertDialog noAd = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noAd.isShowing());
		assertEquals("No ad is available. Please check your internet connection.", shadowOf(noAd).getMessage().toString());
		assertFalse(offer.isShowing());

		share.removewatermark_dialog();
		offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.no_thanks).performClick();
		assertFalse(offer.isShowing());
	}

	@Test
	public void premiumOfferShowsThePriceAndLeadsToTheAdOffer() throws Exception {
		ShareActivity share = share(EditFlowTest.png("shown.png", PICTURE, 160, 80), "showTbg");
		share.go_premium_dialog();
		Dialog premium = ShadowDialog.getLatestDialog();
		// With no "price" preference stored, the text falls back to "Unknown".
		assertEquals("Price: Unknown", ((TextView) premium.findViewById(R.id.price)).getText().toString());
		// Clicking "dont" stores true under "dont" without closing the dialog, which is why "buy"
		// is still clickable afterwards.
		premium.findViewById(R.id.dont).performClick();
		assertTrue(preferences.getBoolean("dont", false));
		premium.findViewById(R.id.buy).performClick();
		assertFalse(premium.isShowing());

		// The dialog reads price and description each time it opens, so values committed now show
		// on the next open.
		preferences.edit().putString("price", "$1.99").putString("description", "No watermark, no ads").commit();
		share.go_premium_dialog();
		premium = ShadowDialog.getLatestDialog();
		assertEquals("Price: $1.99", ((TextView) premium.findViewById(R.id.price)).getText().toString());
		assertEquals("No watermark, no ads", ((TextView) premium.findViewById(R.id.price_detail)).getText().toString());
		premium.findViewById(R.id.no_thanks).performClick();
		assertFalse(premium.isShowing());
		// Declining premium opens the watermark ad offer, which is recognised by its watch_ad
		// view.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad) != null);
	}
}
