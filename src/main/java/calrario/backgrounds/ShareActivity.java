/*
 * Shows a finished image whose location arrives in the launching intent, and offers back, home,
 * share, more-apps and rating actions around it. onCreate reads the intent extras, registers a
 * broadcast receiver and posts a runnable that decodes the image into the view once the UI thread
 * gets to it, optionally over a tiled backdrop. A "Remove_Watermark" broadcast (only while the
 * isAdsDisabled preference is true) or a call to onRewarded starts saveImageWithProgress. That
 * method rebuilds the picture on a worker thread from static bitmaps held by other activities and
 * overwrites the file at path. A dismiss listener then reports the outcome and reloads the image,
 * and onDestroy recycles the bitmap and unregisters the receiver that onCreate registered.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity {

    ImageView image;
    RelativeLayout tbg;
    ImageButton home, share, more, rate;
    String path;
    /**
     * Copied from the "showTbg" intent extra; when true, the loaded image is drawn over a tbg1
     * pattern tiled to the bitmap's size.
     */
    private boolean showTbg = false;
    /**
     * Written by the save worker thread and read by SaveDismissListener after the progress dialog
     * closes; it is reset before each save so an aborted save reports an error.
     */
    private boolean isSaved = false;

    RelativeLayout main_rel;
    /**
     * The bitmap currently on screen; replaced after each successful save, shown again in
     * go_premium_dialog, and recycled in onDestroy.
     */
    Bitmap imageBit;
    /**
     * Copied from the "fromAddBackground" intent extra; chooses which static bitmap
     * saveWithoutWatermark starts from.
     */
    private boolean fromAddBackground = false;
    private static final String MyPREFERENCES = "WatermarkPrefs";
    SharedPreferences sharedpreferences, preferences;
    SharedPreferences pref;
    SharedPreferences remove_ad_pref;

    private RewardedVideoAd mAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_share);

        // All three fields come from getDefaultSharedPreferences, so they read and write one
        // preference store under different names.
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Paired with the unregisterReceiver call in onDestroy; the receiver stays live for the
        // whole life of the activity.
        registerReceiver(removewatermark_update, new IntentFilter("Remove_Watermark"));
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        

        image = (ImageView) findViewById(R.id.image);
        tbg = (RelativeLayout) findViewById(R.id.tbg);

        home = (ImageButton) findViewById(R.id.btn_home);
        share = (ImageButton) findViewById(R.id.btn_share);
        more = (ImageButton) findViewById(R.id.btn_more);
        rate = (ImageButton) findViewById(R.id.btn_rate);

        headertext = (TextView) findViewById(R.id.headertext);

        // One typeface instance shared by the toolbar heading and every dialog text set in this
        // class.
        ttf = Typeface.createFromAsset(getAssets(), "chutzpah.ttf");

        TextView heading = (TextView) findViewById(R.id.txt_toolbar);
        heading.setTypeface(ttf);

        Intent i = getIntent();
        // The same string is used both as a Uri (for decoding) and as a File path (for saving and
        // sharing), so it must work in both forms.
        path = i.getStringExtra("path");
        showTbg = i.getBooleanExtra("showTbg", false);
        fromAddBackground = i.getBooleanExtra("fromAddBackground", false);


        // The image is loaded later in a posted runnable; this hides the banner for cut-outs shown
        // over the backdrop before that happens.
        if (showTbg)
            findViewById(R.id.rwm_rel).setVisibility(View.GONE);

        // The screen width in pixels is the size argument for the first decode of the image.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int sw = dm.widthPixels;

        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        // Posting queues the decode on the UI thread's message queue, so it runs after onCreate
        // returns instead of inside it.
        main_rel.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // An IOException here leaves imageBit null, which sends control to the
                    // setImageURI fallback below.
                    imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this, sw);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (imageBit != null) {
                    image.setImageBitmap(imageBit);
                    if (showTbg) {
                        ImageView imageView = (ImageView) findViewById(R.id.tbg_img);
                        // The backdrop is tiled to the bitmap's exact pixel size (for example 1080
                        // by 1440), so the pattern covers the same area as the image above it.
                        imageView.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1, imageBit.getWidth(), imageBit.getHeight()));
                    }
                } else {
                    try {
                        // Fallback that lets the ImageView load the Uri itself; any failure is
                        // only logged and the view stays empty.
                        image.setImageURI(Uri.parse(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs after every load, so the banner ends up hidden whether or not the result is
                // shown over the backdrop.
                findViewById(R.id.rwm_rel).setVisibility(View.GONE);

            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener());
        home.setOnClickListener(new HomeClickListener());
        share.setOnClickListener(new ShareClickListener());
        more.setOnClickListener(new MoreClickListener());
        rate.setOnClickListener(new RateClickListener());
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Acts only while the preference isAdsDisabled is true; with the flag false or absent, the
     * broadcast is ignored.
     */
    private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                saveImageWithProgress();
                findViewById(R.id.rwm_rel).setVisibility(View.GONE);
            }
        }
    };

    private void saveImageWithProgress() {

        // Indeterminate and non-cancelable, so the user stays blocked until the worker dismisses
        // it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);

        isSaved = false;

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Any exception from the save is swallowed; if it is thrown before this
                    // assignment finishes, isSaved keeps the false set above and the error toast
                    // shows.
                    isSaved = saveWithoutWatermark();
                    // Keeps the progress dialog visible for about a second after the save returns.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Dismissal fires SaveDismissListener, which is where the outcome is shown on the
                // UI thread.
                ringProgressDialog.dismiss();
            }
        }).start();

        ringProgressDialog.setOnDismissListener(new SaveDismissListener());

    }

    /**
     * Shows a toast on success and reloads the rewritten file so the screen matches what was
     * saved; on failure only an error toast appears.
     */
    class SaveDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (isSaved) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved) + " " + path, Toast.LENGTH_SHORT).show();
                try {
                    // Reuses the current bitmap's width, so the reloaded image keeps the size of
                    // the one on screen; with none shown yet, the screen width, as onCreate uses.
                    imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this, imageBit != null ? imageBit.getWidth() : getResources().getDisplayMetrics().widthPixels);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (imageBit != null) {
                    image.setImageBitmap(imageBit);
                } else {
                    try {
                        image.setImageURI(Uri.parse(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds the output bitmap from one of two static sources, writes it over the file at path as
     * PNG, and returns true only when the write and the media-scan broadcast both run without
     * throwing.
     */
    private boolean saveWithoutWatermark() {

        Bitmap result;

        if (fromAddBackground) {
            // A mutable copy is taken so the recycle after writing frees only this copy and not
            // the static bitmap held by AddBackgroundActivity.
            result = AddBackgroundActivity.resultBitmap.copy(AddBackgroundActivity.resultBitmap.getConfig(), true);
        } else {
            // The feathered mask is copied for the same reason, leaving FeatherActivity.bitmap
            // untouched.
            Bitmap mask = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(), true);

            try {
                Bitmap originalbitmap = null;

                try {
                    // The original image is decoded again at FeatherActivity.dimension. If this
                    // fails, originalbitmap stays null and the getWidth call below throws an
                    // exception that is not an OutOfMemoryError, so it escapes to the worker in
                    // saveImageWithProgress.
                    originalbitmap = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, ShareActivity.this, FeatherActivity.dimension);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The mask is scaled to the original's size so the two align pixel for pixel; for
                // example, a 540 by 720 mask over a 1080 by 1440 original is scaled up twice.
                Bitmap masked = ImageUtils.bitmapmasking(originalbitmap, Bitmap.createScaledBitmap(mask, originalbitmap.getWidth(), originalbitmap.getHeight(), true));
                originalbitmap.recycle();

                // The masked bitmap is drawn onto a white canvas, so areas the mask makes
                // transparent come out white in the saved file.
                result = Bitmap.createBitmap(masked.getWidth(), masked.getHeight(), masked.getConfig());
                Canvas canvas = new Canvas(result);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(masked, 0, 0, null);

            } catch (OutOfMemoryError ex) {
                try {
                    ex.printStackTrace();
                    Log.i("texting", "In OutOfMemoryError " + ex.getMessage());
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Overwrites the very file that is displayed and shared, so later shares pick up the new
        // content.
        File file = new File(path);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);

            // PNG is lossless; Android ignores the quality value of 100 for this format.
            result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // result is always a fresh bitmap at this point, so recycling it frees only the output
            // and never a source bitmap.
            result.recycle();

            // Asks the media scanner to index the rewritten file so gallery apps see the new
            // content.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            return true;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Scales by densityDpi / 160 (DENSITY_DEFAULT); for example, 16 dp at 480 dpi gives 16 × 3 =
     * 48 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, finishes the
     * activities above it and hands it this intent instead of creating a new instance.
     */
    class HomeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    class ShareClickListener implements View.OnClickListener {
        public void onClick(View v) {

            // Blocks input while a worker builds the share chooser; the worker dismisses the
            // dialog whether or not the chooser starts.
            final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareActivity.this, "", getString(R.string.plzwait), true);
            ringProgressDialog.setCancelable(false);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        File file = new File(path);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        share.putExtra(Intent.EXTRA_TEXT,
                                getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(Intent.createChooser(share, getString(R.string.shareusing)));
                    } catch (Exception e) {
                    }
                    ringProgressDialog.dismiss();
                }
            }).start();

            ringProgressDialog.setOnDismissListener(new ShareDismissListener());

        }

        class ShareDismissListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        }
    }

    class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the developer's store page in whichever app handles ACTION_VIEW for that web
            // address.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en"));
            startActivity(intent);
        }
    }

    class RateClickListener implements View.OnClickListener {

        public void onClick(View v) {

            // Uses the device-default dialog theme on API 14 (Ice Cream Sandwich) and newer, and
            // the older Theme_Dialog below that.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            int style = android.R.style.Theme_Dialog;

            if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                style = android.R.style.Theme_DeviceDefault_Dialog;
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(ShareActivity.this, style).create();

            alertDialog.setTitle(getResources().getString(R.string.rate_us));
            alertDialog.setIcon(R.drawable.iconn);
            alertDialog.setMessage(getResources().getString(R.string.rate_msg));
            // The only button opens the store listing through OpenStoreListener and then cancels
            // the dialog.
            alertDialog.setButton(getResources().getString(R.string.yes1), new OpenStoreListener());

            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            alertDialog.show();
        }

        class OpenStoreListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.background_photo_eraser"));
                startActivity(intent);
                dialog.cancel();
            }
        }

        /**
         * Replaces the clicked dialog with a second one asking for suggestions: yes opens an email
         * composer, no just cancels.
         */
        class SuggestionDialogListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                int style = android.R.style.Theme_Dialog;

                if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    style = android.R.style.Theme_DeviceDefault_Dialog;
                }

                final AlertDialog alertDialog = new AlertDialog.Builder(ShareActivity.this, style).create();
                alertDialog.setMessage(getResources().getString(R.string.sugg_msg));
                alertDialog.setButton(getResources().getString(R.string.yes1), new SendEmailListener());
                alertDialog.setButton2(getResources().getString(R.string.no1), new SuggestionCancelListener());

                alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                alertDialog.show();
                dialog.cancel();
            }

            class SuggestionCancelListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }

            class SendEmailListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds a mailto: Uri for ACTION_SENDTO; subject and body are
                    // URI-encoded so spaces and symbols survive.
                    String uriText = "mailto:support@example.com?cc=" + "" + "&subject="
                            + Uri.encode(getResources().getString(R.string.app_name)) + "&body="
                            + Uri.encode(getResources().getString(R.string.email_msg));

                    // ACTION_SENDTO with a mailto: Uri limits the choice to email apps; with none
                    // installed, ActivityNotFoundException is caught and a toast is shown.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse(uriText));
                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                    }

                    dialog.cancel();
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Frees the displayed bitmap's pixel memory and clears the field so later code cannot
        // reuse it.
        if (imageBit != null) {
            imageBit.recycle();
            imageBit = null;
        }
        // Must match the single registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(removewatermark_update);
        super.onDestroy();

    }

    /**
     * Full-width dialog at half the screen height that offers a rewarded ad or a decline; for
     * example, a 1080 by 1920 screen gives a 1080 by 960 dialog.
     */
    public void removewatermark_dialog() {
        final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.remove_watermark_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimTheme;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        dialog.getWindow().getAttributes().width = displaymetrics.widthPixels;
        dialog.getWindow().getAttributes().height = height / 2;
        ((TextView) dialog.findViewById(R.id.headertext)).setTypeface(ttf);
        ((TextView) dialog.findViewById(R.id.remove_watermark_msg)).setTypeface(ttf);
        // button 1
        Button btn = (Button) dialog.findViewById(R.id.no_thanks);
        btn.setTypeface(ttf);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // button 2
        Button btnwatch = (Button) dialog.findViewById(R.id.watch_ad);
        btnwatch.setTypeface(ttf);
        btnwatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three outcomes: online with an ad loaded shows the ad and closes this dialog;
                // online with no ad shows a message and still closes it; offline shows the message
                // and leaves this dialog open.
                if (isNetworkAvailable()) {
                    if (mAd.isLoaded()) {
                        mAd.show();
                    } else {

                        final AlertDialog alertDialog = new AlertDialog.Builder(ShareActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).create();
                        alertDialog.setMessage(getResources().getString(R.string.check_internet));
                        alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Inside this listener, dialog is the parameter that shadows the
                                // outer Dialog, so both calls close the alert; the outer dialog is
                                // closed separately after this block.
                                alertDialog.dismiss();
                                dialog.dismiss();

                            }
                        });
                        alertDialog.show();

                    }
                    dialog.dismiss();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(ShareActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).create();
                    alertDialog.setMessage(getResources().getString(R.string.check_internet));
                    alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            dialog.dismiss();

                        }
                    });
                    alertDialog.show();

                }
            }
        });
        dialog.show();

    }

    TextView headertext;
    Typeface ttf;

    /**
     * Full-screen offer that shows the current bitmap, the stored price and description, and a
     * "dont" checkbox. Declining opens removewatermark_dialog, and buy only closes the dialog.
     */
    public void go_premium_dialog() {
        final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

        dialog.setContentView(R.layout.remove_watermart_and_ads);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        dialog.getWindow().getAttributes().width = displaymetrics.widthPixels;
        dialog.getWindow().getAttributes().height = height;
        ImageView image = (ImageView) dialog.findViewById(R.id.imgView);
        image.setImageBitmap(imageBit);

        ((TextView) dialog.findViewById(R.id.headertext)).setTypeface(ttf);
        ((TextView) dialog.findViewById(R.id.remove_watermark_msg)).setTypeface(ttf);

        TextView textviewprice = (TextView) dialog.findViewById(R.id.price);
        // With no "price" preference stored, the label shows "Unknown" after the price caption.
        textviewprice.setText(getResources().getString(R.string.price) + " " + preferences.getString("price", "Unknown"));
        textviewprice.setTypeface(ttf);

        TextView textviewpricedetail = (TextView) dialog.findViewById(R.id.price_detail);
        textviewpricedetail.setText(preferences.getString("description", ""));
        textviewpricedetail.setTypeface(ttf);

        final CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.dont);
        checkbox.setTypeface(ttf);
        // The checkbox starts from the stored "dont" flag, and every click writes the new state
        // back with commit, which writes synchronously.
        checkbox.setChecked(pref.getBoolean("dont", false));
        checkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("dont", true);
                    editor.commit();
                } else {

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("dont", false);
                    editor.commit();
                }
            }
        });
        // button 1
        Button btn = (Button) dialog.findViewById(R.id.no_thanks);
        btn.setTypeface(ttf);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The ad offer opens before this dialog is dismissed, so the user goes straight
                // from one dialog to the other.
                removewatermark_dialog();
                dialog.dismiss();
            }
        });

        // button 2
        Button btnbuy = (Button) dialog.findViewById(R.id.buy);
        btnbuy.setTypeface(ttf);
        btnbuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the same save-and-reload flow as the Remove_Watermark broadcast; the reward's type
     * and amount are not read.
     */
    public void onRewarded(RewardItem reward) {
        saveImageWithProgress();
    }

    public void onRewardedVideoAdLeftApplication() {
    }

    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
}
