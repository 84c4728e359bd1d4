/*
 * Runs a full-screen camera magnifier. onResume opens the default camera, picks a focus mode, and
 * wires up the preview, zoom SeekBar and buttons; onPause releases the camera again. Zoom uses the
 * camera's own zoom when the camera reports support for it. Otherwise a software zoom crops and
 * rotates each preview frame into an overlay image. Freezing, capturing and saving share the
 * mPreviewBitmap and photoBitmap fields, and saving recycles photoBitmap. Zoom level, rotation,
 * focus mode and similar settings persist in the default shared preferences, and a background
 * thread loads a package list that onStop may use to open a store page.
 */
package com.ixbevia.magnifying.glass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevia.magnifying.glass.autoupdate.AutoUpdateListener;
import com.ixbevia.magnifying.glass.autoupdate.Checker;
import com.ixbevia.magnifying.glass.old_emp.ScreenActivity;
import com.ixbevia.magnifying.glass.util.ToolBox;
import com.kt.magnifying.glass.magnifier.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera showing live view and a SeekBar to control the camera
 * zoom. If the phone does not support zoom feature, a zooming is built
 * in as fall back potential.
 * Manages all onscreen UI and camera API functions.
 *
 * @see android.app.Activity
 * @see com.ixbevia.magnifying.glass.Preview
 *
 */

public class Magnifier extends ScreenActivity  implements View.OnClickListener{

    private final String TAG = "Magnifier";
    /**
     * Same object as this, set in onCreate. Inner classes use it as the Context for toasts,
     * dialogs and view lookups.
     */
    Activity mActivity;

    /**
     * Looked up again in each onResume after setContentView. It receives the camera and reports
     * preview frames and zoom gestures back through callbacks.
     */
    private Preview mPreview;
    /**
     * Non-null only between onResume (or resetCamera's reopen step) and the next release. Helpers
     * such as setZoomLevel, torch and capture read its parameters directly, so they must run while
     * it is open.
     */
    Camera mCamera;
    MediaPlayer mediaPlayer;
    /**
     * Picture waiting to be saved or shown in the photo dialog. saveBitmapToSDCard recycles it and
     * sets it to null on every path.
     */
    Bitmap photoBitmap = null;
    /**
     * Latest rotated and cropped preview frame, or the frozen frame. While the preview runs, the
     * frame callback recycles the previous one before replacing it.
     */
    Bitmap mPreviewBitmap = null;
    /**
     * Side of the focus square in the camera's -1000..1000 area coordinates, used by
     * calculateFocusArea and clamp.
     */
    private static final int FOCUS_AREA_SIZE= 300;
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;

    private boolean mClosing = false;

    /**
     * Whether or not the camera preview is running.
     */
    boolean mPreviewOn = true;

    /**
     * Whether or not the camera light is on. (I call it a flash)
     */
    boolean mLightOn = false;

    /**
     * Set once turnInvertOn applies the negative colour effect. freeze reads it to apply the
     * effect again after resetting the camera.
     */
    boolean mInvertOn = false;

    private boolean mHelpOpen = false;

    /**
     * Last zoom applied by setZoomLevel. initButtons caps this start value at the zoom maximum,
     * but a stored "zoom_level" replaces it.
     */
    int mCurrentZoom = 30;

    /**
     * If software zoom is used, this contains the level of the digital zoom.
     */
    float mSWZoomLevel = 2.0f;

    /**
     * Set while waiting for the next preview frame to freeze the preview.
     */
    boolean mFreezing = false;

    /** Used to access shared preferences for storing settings.  */
    SharedPreferences pref;

    /** The effects list for the camera */
    private List<String> effectsList = null;

    /** The timer of resetCamera's pending step; onPause cancels it. */
    Timer mTimer = null;
    /**
     * True when the app itself sends the user away (dialogs, share, the back key, the privacy
     * link). onStop then skips the store promotion, and onResume clears the flag.
     */
    boolean pausingInternally = false;
    RelativeLayout r1;

    int numberOfCameras;
    int cameraCurrentlyLocked;
    int brightnessMode = -1;
    MotionEvent event;
    // The first rear facing camera
    int defaultCameraId = 0;

    /**
     * Dialog built by showPhotoDialog. Its button handlers close it through this field, so the
     * field is assigned before the dialog is shown.
     */
    AlertDialog photoDialog = null;
    private AlertDialog mFirstTimeDialog;

    public static int adcount = -1;
    LinearLayout buttonsLayout,menuLayout;

    /**
     * Package names that initFeaturedApps fills on a background thread and onStop reads. Both hold
     * this list's monitor while touching it.
     */
    ArrayList<String> mFeaturedAppsPackages = new ArrayList<String>();

    /**
     * Set in onResume for a fixed list of device models. jpegCallback then drops the next picture
     * once and takes another.
     */
    boolean mIgnoreFirstPhoto = false;

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the magnifier is in front and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // pref must be set before the calls below, because suggestProVersion, the update listener
        // and firstTimeMessage all read it.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        mActivity = this;

        checkOldSDK();
        suggestProVersion();
        // The package list is fetched off the UI thread because initFeaturedApps may do network
        // I/O, which Android rejects on the main thread. Any failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initFeaturedApps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // A Yes click marks the next stop as internal, so onStop skips the promotion. Each
        // attribute the checker reports is saved as a string preference.
        new Checker().startCheck(this, new AutoUpdateListener() {

            @Override
            public void OnDialogClick(DialogButton button) {
                if (button == DialogButton.YES) {
                    pausingInternally = true;
                }
            }

            @Override
            public void OnAttributeSet(String attribute, String value) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(attribute, value);
                editor.commit();
            }
        });

        // Shows the privacy notice only while "first_time" has not been cleared by accepting it.
        firstTimeMessage(false);

        // The default photos folder is stored only once; an existing non-empty value is kept.
        if (pref.getString("photos_folder", "").equals("")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("photos_folder", Environment.getExternalStorageDirectory().toString() + "/Magnifier");
            editor.commit();
        }
    }

    /**
     * Maps a preference key to a default string. The exact key "onexit" gives "true", keys
     * containing "_noads_counter" give "5", keys containing "_ads_interval" give "3", and anything
     * else gives "0". The checks run in that order, so a key containing both suffixes gets "5".
     */
    private String getDefaultValue(String  key) {
        if (key.equals("onexit")) {
            return "true";
        } else if (key.contains("_noads_counter")) {
            return "5";
        } else if (key.contains("_ads_interval")) {
            return "3";
        } else {
            return "0";
        }
    }

    private boolean whatsNew() {
        return false;
    }


    /**
     * Rotates the bitmap and crops it around its center according to the zoom level.
     */
    public static Bitmap rotate(Bitmap bitmapToRotate, int rotation, float zoomLevel) {

        // Turns the zoom level into a crop divisor. Level 0 gives 1 (no crop), level 2 gives 2,
        // and level 8 gives 5.
        zoomLevel = ((zoomLevel / 2) + 1);

        // A null bitmap is returned unchanged.
        if (bitmapToRotate != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation, (float) bitmapToRotate.getWidth() / 2, (float) bitmapToRotate.getHeight() / 2);

            // The kept region is the source size divided by the divisor, centred in the source.
            // For a 1000x800 bitmap at level 2, the region is 500x400 starting at (250, 200), and
            // the matrix rotates that region.
            int width = (int)(bitmapToRotate.getWidth() / zoomLevel);
            int height = (int)(bitmapToRotate.getHeight() / zoomLevel);

            float movedX = (float) (bitmapToRotate.getWidth() - width) / 2;
            float movedY = (float) (bitmapToRotate.getHeight() - height) / 2;

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapToRotate,
                    (int) movedX,
                    (int) movedY,
                    width,
                    height,
                    matrix, true);
            // createBitmap can return its source when nothing changes. Only a new bitmap lets the
            // source be recycled, so callers must use the returned bitmap and drop their argument.
            if (bitmapToRotate == rotatedBitmap) {
                return bitmapToRotate;
            } else {
                bitmapToRotate.recycle();
                return rotatedBitmap;
            }
        }
        return bitmapToRotate;
    }

    private void updateUI() {
    }

    /**
     * Builds and shows the privacy notice unless it is already on screen. force shows it even
     * after it was accepted.
     */
    private void firstTimeMessage(boolean force) {
        if (!force && !pref.getBoolean("first_time", true)) return;
        // Prepare popup shown when activity started for the first time
        if ((mFirstTimeDialog == null || !mFirstTimeDialog.isShowing())) {
            // Marks the next stop as internal, so following the notice's link does not trigger
            // onStop's promotion.
            pausingInternally = true;
            final ObservableScrollView sv = new ObservableScrollView(this);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            final TextView textView = new TextView(this);
            String content = "We care about your privacy!<br><br>" +
                    "To read about how your privacy is protected, please click this link:<br><br>";
            content = content + "<a href=\"https://privacy-policy.example/home\">Privacy Policy</a><br>";
            textView.setText(Html.fromHtml(content));
            // This allow users to click on the URL
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextSize(15);
            textView.setPadding(10, 10, 10, 10);
            ll.addView(textView);

            sv.addView(ll);

            sv.setScrollViewListener(new ScrollViewListener() {

                @Override
                public void onScrollChanged(ObservableScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    // Fires once the visible height plus the scroll offset reaches the text's
                    // measured height, that is, when the text is scrolled to its end.
                    // mFirstTimeDialog is assigned before show, so it is set by the time any
                    // scroll happens.
                    if (sv.getHeight() + y >= textView.getMeasuredHeight()) {
                        mFirstTimeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            });

            // Accepting the notice stores "first_time" = false, so it is not shown again.
            mFirstTimeDialog = new AlertDialog.Builder(this)
                    .setView(sv)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("first_time", false);
                            editor.commit();
                        }
                    })
                    .create();
            mFirstTimeDialog.show();
        }
    }

    /**
     * Writes photoBitmap as a JPEG and announces it to the media store. Every path recycles
     * photoBitmap and sets it to null, so photoBitmap must be non-null on entry and is unusable
     * afterwards; only a successful write stores the path under "last_image".
     */
    @SuppressLint("SimpleDateFormat")
    private void saveBitmapToSDCard() throws Throwable {

        // Cleared first, so that share offers no earlier photo when this write fails.
        lastPhotoTaken = "";
        // The file name is the capture time in MM-dd-yy hh-mm-ss form plus ".jpg".
        CharSequence timestamp = DateFormat.format("MM-dd-yy hh-mm-ss", new Date().getTime());


        // Photos go to a "newjpg" folder under the shared Pictures directory. mkdirs creates the
        // folder when it is missing and leaves an existing one alone.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" +
                       "newjpg");
        file.mkdirs();

        String fileName = file + "/" + timestamp.toString() + ".jpg";
        // Asks the media scanner to index the path; its listener only logs the scanned path and
        // URI.
        MediaScannerConnection.scanFile(this,
                new String[]{fileName}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }

                });


        String filePath = String.format(
                fileName,
                ((new Date()).getYear()+1900)+"-"+((new Date()).getMonth()+1)+"-"+((new Date()).getDate())+" "+
                ((new Date()).getHours())+"-"+((new Date()).getMinutes())+"-"+((new Date()).getSeconds())
        );

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            try {

                // Encodes the bitmap as a JPEG at quality 100 in memory, then writes the bytes to
                // the file in a single call.
                ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out1);

                byte[] bytes = out1.toByteArray();

                out1.close();
                fos.write(bytes);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                photoBitmap.recycle();
                photoBitmap = null;

                new SingleMediaScanner(mActivity.getApplicationContext(), filePath);

                Toast.makeText(mActivity, "Not saved: "+filePath, Toast.LENGTH_SHORT).show();
                fos.close();
                return;
            } catch (IOException e) {
                e.printStackTrace();

                photoBitmap.recycle();
                photoBitmap = null;

                new SingleMediaScanner(mActivity.getApplicationContext(), filePath);

                Toast.makeText(mActivity, "Not saved: "+filePath, Toast.LENGTH_SHORT).show();
                fos.close();
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();


            photoBitmap.recycle();
            photoBitmap = null;

            Toast.makeText(mActivity, "Not saved: "+filePath, Toast.LENGTH_SHORT).show();
            return;
        }

        // Success path: the bitmap is freed, the new-picture broadcasts announce the file, and the
        // path is kept both for share and under "last_image".
        photoBitmap.recycle();
        photoBitmap = null;

        Toast.makeText(getApplicationContext(), "Image saved to Gallery", Toast.LENGTH_SHORT).show();
        sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", Uri.parse("file://" + filePath)));
        sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", Uri.parse("file://" + filePath)));
        Toast.makeText(mActivity, "Saved: "+filePath, Toast.LENGTH_SHORT).show();
        lastPhotoTaken = filePath;
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_image", lastPhotoTaken); // value to store
        editor.commit();
    }

    /**
     * Shows photoBitmap in a dialog with save, delete, rotate and share buttons. The handlers
     * close the dialog through the photoDialog field, which is assigned below before show.
     */
    @SuppressLint("InflateParams")
    protected void showPhotoDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.photodialog, null);
        ImageView i = dialogView.findViewById(R.id.imageView1);
        i.setImageBitmap(photoBitmap);
        dialogView.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Saving frees photoBitmap, so the dialog is closed right afterwards; a save
                    // failure is only printed.
                    saveBitmapToSDCard();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                photoDialog.cancel();
                photoDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.trashBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete asks for confirmation and then closes the dialog without saving.
                // photoBitmap itself is left untouched.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.are_you_sure)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                photoDialog.cancel();
                                photoDialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                // Create the AlertDialog object and return it
                builder.create().show();
            }
        });

        dialogView.findViewById(R.id.rotateBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Zoom level 0 gives a crop divisor of 1, so the whole picture turns by 90
                // degrees. rotate recycles the old bitmap, so the ImageView has to get the new one
                // straight away.
                photoBitmap = rotate(photoBitmap, 90, 0);

                ImageView i = dialogView.findViewById(R.id.imageView1);
                i.setImageBitmap(photoBitmap);
            }
        });
        dialogView.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Share opens a chooser for another app, so the stop is marked internal. The
                // dialog closes only when share completes without throwing.
                pausingInternally = true;

                try {
                    share("Baby Mirror for Android", "Captured using Baby Mirror for Android");
                    photoDialog.cancel();
                    photoDialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });


        photoDialog = new AlertDialog.Builder(this).setView(dialogView)
            .create();
        photoDialog.show();


    }

    /**
     * Path of the image the last save wrote, empty when it failed; share reads it right after saving.
     */
    @SuppressLint("SdCardPath")
    String lastPhotoTaken = "";


    public void share(String subject, String description) throws Throwable {

        saveBitmapToSDCard();

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("image/jpeg");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + lastPhotoTaken));

        startActivity(Intent.createChooser(emailIntent, "Share"));
    }

    /**
     * Returns the largest supported picture size of at most 1,000,000 pixels, or null when every
     * size is bigger. Given sizes 1280x720 (921,600 pixels) and 1600x1200 (1,920,000 pixels), it
     * returns 1280x720. On equal pixel counts, the first one listed wins.
     */
    private Camera.Size getLargestSupportedPictureSize() {
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();

        int maxResolution = 1000000;
        int maxPixels = 0;
        Camera.Size maxSize = null;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);

            int p = size.width * size.height;
            if (p <= maxResolution) {
                if (p > maxPixels) {
                    maxPixels = p;
                    maxSize = size;
                }
            }
        }
        return maxSize;
    }

    /**
     * Setup onscreen buttons. Also updates SeekBar zoom level on start up etc.
     */
    private void initButtons() {
        SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the zoom, so progress set from code does not apply
                // the level a second time.
                if (fromUser) setZoomLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Without camera zoom, the SeekBar drives the software zoom over levels 0 to 8 and the
        // overlay image is shown. Otherwise it spans the camera's own zoom range.
        if (!isZoomSupported()) {
            ((ImageView)findViewById(R.id.softwareZoomImage)).setImageDrawable(null);
            findViewById(R.id.softwareZoomImage).setVisibility(View.VISIBLE);
            zoomSeekBar.setMax(8);
            mCurrentZoom = Math.min(8, mCurrentZoom);
            // A stored "zoom_level" replaces the capped value; setZoomLevel then applies it and
            // saves it again.
            mCurrentZoom = pref.getInt("zoom_level", mCurrentZoom);
            setZoomLevel(mCurrentZoom);
            zoomSeekBar.setProgress(mCurrentZoom);
        } else {
            zoomSeekBar.setMax(mCamera.getParameters().getMaxZoom());
            mCurrentZoom = Math.min(mCamera.getParameters().getMaxZoom(), mCurrentZoom);
            mCurrentZoom = pref.getInt("zoom_level", mCurrentZoom);
            setZoomLevel(mCurrentZoom);
            zoomSeekBar.setProgress(mCurrentZoom);
        }
        final ImageView cameraBtn = findViewById(R.id.btn_camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        final View freezeBtn = findViewById(R.id.ic_pause);
        freezeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeze((ImageView) v,cameraBtn);
            }
        });

        View zoomBtn = findViewById(R.id.btn_zoom);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoom((ImageView) v);
            }
        });

        ImageView focusBtn = findViewById(R.id.btn_focus);
        focusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusOnTouch();
            }
        });

        // The invert button hides the main buttons and shows the menu layout. onClick reverses
        // this when the menu is tapped.
        ImageView invertBtn = findViewById(R.id.invertBtn);
        invertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageView flashBtn = findViewById(R.id.btn_flashlight);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                torch();
            }
        });

        // Writes back the current "show_camera_btn" value, which stores true when the key was
        // absent.
        boolean b = pref.getBoolean("show_camera_btn", true);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("show_camera_btn", b); // value to store
        editor.commit();

    }


    /**
     * Takes a shot and saves it to SD card.
     * If freeze mode is on, only saves a frame grab from the SurfaceView and not perform a photo shot.
     */
    private void capture() {
        // Frozen view: saves a snapshot of the frozen image exactly as displayed, taken from its
        // drawing cache, which is released afterwards.
        if (mActivity.findViewById(R.id.freezeImage).getVisibility() == View.VISIBLE) {
            mActivity.findViewById(R.id.freezeImage).buildDrawingCache();
            photoBitmap = Bitmap.createBitmap(mActivity.findViewById(R.id.freezeImage).getDrawingCache());
            try {
                saveBitmapToSDCard();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mActivity.findViewById(R.id.freezeImage).destroyDrawingCache();
        } else {
            // Software zoom: saves a copy of the current zoomed frame, so the recycling done by
            // the save does not touch mPreviewBitmap.
            if (mActivity.findViewById(R.id.softwareZoomImage).getVisibility() == View.VISIBLE) {
                photoBitmap = mPreviewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                try {
                    saveBitmapToSDCard();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Camera zoom: takes a real picture at the largest size of up to one megapixel,
                // with the flash following mLightOn and white balance locked for the shot;
                // jpegCallback handles the result. Any exception, including one from a null size,
                // shows the busy toast.
                if (mPreviewOn) {
                    try {
                        Camera.Parameters p = mCamera.getParameters();
                        Camera.Size size = getLargestSupportedPictureSize();
                        p.setPictureSize(size.width, size.height);
                        if (mLightOn) {
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        } else {
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        p.setAutoWhiteBalanceLock(true);
                        mCamera.setParameters(p);
                        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
                        p.setAutoWhiteBalanceLock(false);
                        mCamera.setParameters(p);
                    } catch (Exception e) {
                        Toast.makeText(mActivity, "Camera still busy...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Toggles torch mode flashlight.
     */
    private void torch() {
        Camera.Parameters p = mCamera.getParameters();
        // getSupportedFlashModes returns null when the camera has no flash. Both contains checks
        // run inside a try, so such a camera leaves mLightOn unchanged.
        List<String> flashModes = p.getSupportedFlashModes();
        String flashMode = p.getFlashMode();
        if (mLightOn) {
            try {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
                    mLightOn = false;
                }
            } catch (Exception e) { }
        } else {
            // Turns the torch on only when the camera is not already in torch mode.
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) turnOnFlash();
        }
        ImageView flashBtn = findViewById(R.id.btn_flashlight);
        // The icon follows mLightOn after the attempt, so a toggle that failed leaves the old
        // icon.
        flashBtn.setImageResource(mLightOn ? R.drawable.thunder_c : R.drawable.flash);
    }

    /**
     * Displays a SeekBar to adjust the zoom level of the camera.
     * @param v ImageView that was clicked triggering this function.
     */
    private void zoom(ImageView v) {
        final SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
        boolean visible = zoomSeekBar.getVisibility() == View.VISIBLE;
        // Toggles between visible and invisible; invisible keeps the SeekBar's space in the
        // layout.
        zoomSeekBar.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        v.setPressed(true);
    }

    /**
     * Freezes or releases the preview, depending on current state.
     */
    private void freeze(ImageView iv, final ImageView cameraBtn) {
        try {
            // Freezing takes two steps. This call sets mFreezing and registers mPreview for
            // frames. The first frame callback that sees mFreezing then stops the preview and
            // shows the frozen image.
            if (mPreviewOn) {
                mFreezing = true;
                mCamera.setPreviewCallback(mPreview);
                // Do the rest in the callback from now on...
            } else {
                // Release: restarts the preview and turns the torch back on, because the freeze
                // switched the flash off. It then hides the frozen image.
                mCamera.startPreview();
                if (mLightOn) turnOnFlash();
                mPreviewOn = true;
                findViewById(R.id.freezeImage).setVisibility(View.GONE);

                if (!isZoomSupported()) {
                    ((ImageView)findViewById(R.id.softwareZoomImage)).setImageBitmap(null);
                    findViewById(R.id.softwareZoomImage).setVisibility(View.VISIBLE);
                }

                // An inverted preview is rebuilt by resetCamera, whose reopen and preview steps
                // run after about 50 and 100 ms. The negative effect is applied to the new camera
                // after 1000 ms, on the timer's thread.
                if (mInvertOn) {
                    resetCamera();
                    Timer invertTimer = new Timer();
                    invertTimer.schedule(
                            new TimerTask() {
                                public void run() {
                                    turnInvertOn();
                                    invertTimer.cancel();
                                }
                            }, 1000);
                }
            }
            cameraBtn.setEnabled(mPreviewOn);
        } catch (Exception e) {
            Toast.makeText(mActivity, "Failed to ic_freeze image.", Toast.LENGTH_SHORT).show();
        }
        // The controls below are disabled while mFreezing is set. The frame callback clears
        // mFreezing without touching them, so they stay disabled until the release call runs this
        // code again.
        iv.setImageResource((mPreviewOn && !mFreezing) ? R.drawable.preview : R.drawable.preview_c);

        findViewById(R.id.btn_flashlight).setEnabled(!mFreezing);
        findViewById(R.id.btn_focus).setEnabled(!mFreezing);
        findViewById(R.id.invertBtn).setEnabled(!mFreezing);
        findViewById(R.id.btn_zoom).setEnabled(!mFreezing);
        findViewById(R.id.zoomSeekBar).setEnabled(!mFreezing);
        findViewById(R.id.rotatePreviewBtn).setEnabled(!mFreezing);
    }

    /**
     * Applies the negative colour effect and sets mInvertOn. A camera that rejects the effect
     * leaves mInvertOn unchanged.
     */
    @SuppressLint("NewApi")
    private void turnInvertOn() {
        try {

            Camera.Parameters p = mCamera.getParameters();
            p.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
            mCamera.setParameters(p);
            mInvertOn = true;
        } catch (Exception e) {
            // some experimental features are not supported...
        }
    }


    /**
     * Releases the camera and opens the default one again. The reopen runs on the UI thread after
     * 50 ms, and the preview starts 50 ms after that; each step's timer ends once it has run.
     */
    private void resetCamera() {
        // Detaches the preview and the frame callback before release, so no callback reaches a
        // released camera.
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }

        Timer reopenTimer = new Timer();
        // mTimer always holds the timer of the step still pending, so onPause can cancel that
        // step.
        mTimer = reopenTimer;
        reopenTimer.schedule(
                new TimerTask() {
                    public void run() {
                        // Cancelling inside the task ends the timer's thread after this single
                        // run.
                        reopenTimer.cancel();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Opens the default camera, re-adds mPreview as the layout's first
                                // child so it is drawn below the other views, and then hands it
                                // the new camera.
                                mCamera = Camera.open();

                                ((RelativeLayout)mActivity.findViewById(R.id.preview_layout)).removeView(mPreview);
                                ((RelativeLayout)findViewById(R.id.preview_layout)).addView(mPreview, 0, new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT));
                                mPreview.setCamera(mCamera);

                                Timer previewTimer = new Timer();
                                mTimer = previewTimer;
                                previewTimer.schedule(
                                        new TimerTask() {
                                            public void run() {
                                                previewTimer.cancel();
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Starts the preview, rebuilds the button handlers
                                                        // and zoom for the new camera, applies the stored
                                                        // rotation in quarter turns, and restores the torch.
                                                        mCamera.startPreview();
                                                        initButtons();
                                                        mPreview.setRotationDuringPreview(
                                                                Integer.valueOf(pref.getString("rotation", getDefaultRotation())) * 90, true);

                                                        if (mLightOn) {
                                                            turnOnFlash();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 50);

                            }
                        });
                    }
                }, 50);
    }


    /**
     * Switches to torch mode and sets mLightOn only when the camera lists torch support; otherwise
     * mLightOn keeps its value.
     */
    protected void turnOnFlash() {
        Camera.Parameters p = mCamera.getParameters();
        List<String> flashModes = p.getSupportedFlashModes();
        try {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(p);
                mLightOn = true;
            }
        } catch(Exception e) { }
    }

    // Handles presses to hardware buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back means the user is leaving by their own action, so the stop is marked internal and
        // onStop skips the promotion.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pausingInternally = true;
        }
        if (mCamera != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (isZoomSupported()) {
                    // Camera zoom steps by one within 0 and the maximum; at 5 of 30, volume up
                    // gives 6.
                    int zl = mCamera.getParameters().getZoom();
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        zl = Math.min(zl + 1, mCamera.getParameters().getMaxZoom());
                    }
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        zl = Math.max(zl - 1, 0);
                    }

                    final SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
                    zoomSeekBar.setProgress(zl);

                    setZoomLevel(zl);
                    return true; // return so that no key handler
                    // consumes this event.
                } else {
                    // Software zoom steps within 0 to 8, starting from the whole part of
                    // mSWZoomLevel; at 2.0, volume down gives 1.
                    int zl = (int) mSWZoomLevel;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        zl = Math.min(zl + 1, 8);
                    }
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        zl = Math.max(zl - 1, 0);
                    }

                    final SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
                    // Display the new zoom level on slider
                    zoomSeekBar.setProgress(zl);

                    setZoomLevel(zl);
                    return true; // return so that no key handler
                    // consumes this event.
                }
            }
        }
        // Other keys, and any key while no camera is open, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Interacts with the camera to change the zoom level
     * @param zoomLevel
     */
    private void setZoomLevel(int zoomLevel) {
        // Needs an open camera, because it reads the parameters first. With camera zoom, the level
        // goes to the camera and errors are ignored. With software zoom, level 0 hides the overlay
        // and any other level shows it for the next frames to fill.
        Camera.Parameters p = mCamera.getParameters();
        if (isZoomSupported()) {
            try {
                p.setZoom(zoomLevel);
                mCamera.setParameters(p);
            } catch (Exception e) { }
        } else {
            // Leaving level 0 clears the old overlay image, so a stale frame is not shown before
            // the next one arrives.
            if (mSWZoomLevel == 0.0f) {
                ((ImageView)findViewById(R.id.softwareZoomImage)).setImageDrawable(null);
            }
            mSWZoomLevel = zoomLevel;
            findViewById(R.id.softwareZoomImage).setVisibility(mSWZoomLevel == 0.0f ? View.INVISIBLE : View.VISIBLE);
        }
        mCurrentZoom = zoomLevel;

        // Saves camera zoom level to preference cache
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("zoom_level", zoomLevel); // value to store
        editor.commit();
    }

    /* Used for the shutter button functionality */

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera) {
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] bytes, android.hardware.Camera camera) {
            try {
                // On the listed models, the first picture after onResume is discarded: the preview
                // restarts and a second picture is taken with the same callbacks.
                if (mIgnoreFirstPhoto) {
                    Log.v("MAGNIFIER", "ignoring first photo");
                    mIgnoreFirstPhoto = false;
                    mCamera.startPreview();
                    mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    return;
                }

                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);


                // "camera_rotation" counts quarter turns and defaults to 1, so pictures turn 90
                // degrees. When the software zoom overlay is shown, the crop follows mSWZoomLevel;
                // otherwise level 0 keeps the whole picture.
                int rotation = Integer.parseInt(pref.getString("camera_rotation", "1"));
                int angle = 90 * rotation;
                if (angle != 0) {
                    bitmap = rotate(bitmap, angle,
    						findViewById(R.id.softwareZoomImage).getVisibility() == View.VISIBLE ? mSWZoomLevel : 0);
                }

                if (pref.getBoolean("camera_add_frame", true)) {
                    photoBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    photoBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // Taking a picture stops the preview, so it is restarted here.
                mCamera.startPreview();

                // With "save_automatically" (default true) the picture is written at once;
                // otherwise the photo dialog lets the user choose.
                if (pref.getBoolean("save_automatically", true)) {
                    saveBitmapToSDCard();
                } else {
                    showPhotoDialog();
                }


                // Frees the decoded or rotated bitmap; photoBitmap is a separate copy.
                bitmap.recycle();

                if (mLightOn) {
                    turnOnFlash();
                }

                // If the preview was frozen in the meantime, it is stopped again after the restart
                // above.
                if (!mPreviewOn) mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    //Control variables for the autofocus
    Camera.AutoFocusCallback mAutoFocusTakePictureCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // A new MediaPlayer is created for each successful focus; the listener stops and
            // resets it if it is still playing, then releases it.
            if (success) {
                Log.i("tap_to_focus","success!");
                Toast.makeText(Magnifier.this,
                        "Focused Succesfully", Toast.LENGTH_LONG).show();
                mediaPlayer = MediaPlayer.create(Magnifier.this, R.raw.focus);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                mp.stop();
                                mp.reset();
                            }
                            mp.release();
                        }
                    }
                });
            } else {
                Log.i("tap_to_focus","fail!");
                Toast.makeText(Magnifier.this,
                        "Focus failed", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Finds front-facing cameras through reflection and opens one. If none opens, it uses the
     * default camera with the "camera-id" parameter, and returns null if that fails too.
     */
    private Camera openFrontFacingCamera() {
        Camera cam = null;
        try {
            Class cameraClass = Class.forName("android.hardware.Camera");
            Method getNumberOfCameras = cameraClass.getMethod("getNumberOfCameras");
            int numberOfCameras = 0;
            if (getNumberOfCameras != null) {
                numberOfCameras = (Integer) getNumberOfCameras.invoke(null, (Object[]) null);
            }

            Class cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
            Object cameraInfo = null;
            if (cameraInfoClass != null) {
                cameraInfo = cameraInfoClass.newInstance();
            }
            Field facing = null;
            if (cameraInfo != null) {
                facing = cameraInfo.getClass().getField("facing");
            }
            Method getCameraInfo = cameraClass.getMethod("getCameraInfo", new Class[]{Integer.TYPE, cameraInfoClass});

            if (getCameraInfo != null && cameraInfoClass != null && facing != null) {
                // Each front-facing camera found is opened in turn. An open that throws is logged
                // and the search goes on.
                for (int i = 0; i < numberOfCameras; i++) {
                    getCameraInfo.invoke(null, i, cameraInfo);
                    int facingVal = facing.getInt(cameraInfo);
                    if (facingVal == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            Method cameraOpen = cameraClass.getMethod("open", new Class[]{Integer.TYPE});
                            if (cameraOpen != null) {
                                cam = (Camera) cameraOpen.invoke(null, new Object[]{i});
                            }
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // Any reflection failure is logged and leads to the fallback below.
            Log.e(TAG, "ClassNotFoundException" + e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException" + e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException" + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException" + e.getLocalizedMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException" + e.getLocalizedMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException" + e.getLocalizedMessage());
        }

        if (cam == null) {
            try {
                cam = Camera.open();
                Camera.Parameters parameters = cam.getParameters();
                parameters.set("camera-id", 2);
                cam.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
            }
        }

        return cam;
    }

    private boolean checkOldSDK() {
        return false;
    }

    /**
     * Shows the upgrade prompt on launches whose "counter" is a nonzero multiple of 7 (7, 14, ...)
     * and returns whether it did; onDestroy raises the counter. Yes records "clickedSuggestPro",
     * marks the stop as internal and opens a store page.
     */
    private boolean suggestProVersion() {
        int counter = pref.getInt("counter", 0);

        if (counter != 0) {
            if (counter % 7 == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ad_free_version)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("clickedSuggestPro", 1);
                                editor.commit();
                                pausingInternally = true;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.cutpastephotochangereditor")));
                            }
                        })
                        .setNeutralButton(R.string.not_now, null);
                // Create the AlertDialog object and return it
                builder.create().show();
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the enabled providers from the last listed to the first and returns the first known
     * fix, or null when none has one.
     */
    public Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            location = locationManager.getLastKnownLocation(providers.get(i));
            if (location != null) break;
        }
        return location;
    }

    /**
     * Overrides this window's brightness: 1.0 is full brightness, and a negative value such as
     * -1.0 hands control back to the user's system setting.
     */
    public void setBrightness(float screenBrightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        window.setAttributes(layoutParams);
    }

    /**
     * Returns the orientation of the first camera in quarter turns.
     */
    private String getDefaultRotation() {
        // Uses camera 0's sensor orientation, so 90 degrees gives "1" and 270 gives "3". The
        // result is a string because the "rotation" preference holds strings.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        String rotation = String.valueOf(info.orientation / 90);
        Log.v("MAGNIFIER", "defaultRotation=" + rotation);
        return rotation;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("MAGNIFIER", "pausingInternally = false;");
        // From here on, a stop counts as the user leaving until some action marks it internal
        // again.
        pausingInternally = false;

        // The camera opened below starts with the torch off, so the flag is reset to match.
        mLightOn = false;

        // The layout is rebuilt on every resume, so all view fields and listeners are looked up
        // and attached again below.
        setContentView(R.layout.activity_magnifier);
        buttonsLayout = findViewById(R.id.buttonsLayout);

        menuLayout = findViewById(R.id.menu);
        menuLayout.setOnClickListener(this);

        mPreview = findViewById(R.id.preview);


        updateUI();

        // With "set_brightness" (default true) the screen goes to full brightness; onPause hands
        // brightness back to the system.
        if (pref.getBoolean("set_brightness", true)) {
            try {
                brightnessMode = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                setBrightness(1.0f);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        final ImageView softwareZoomView = findViewById(R.id.softwareZoomImage);

        mPreview.setZoomGesturesCallback(new Preview.ZoomGesturesCallback() {
            @Override
            public void onZoomEvent(int zoomEvent) {
                // Pinch steps are added to the camera's current zoom and clamped to 0..max, and
                // the SeekBar shows the result.
                int zoomLevel = Math.max(0, Math.min(mCamera.getParameters().getZoom() + zoomEvent, mCamera.getParameters().getMaxZoom()));
                final SeekBar zoomSeekBar = findViewById(R.id.zoomSeekBar);
                zoomSeekBar.setProgress(zoomLevel);
                setZoomLevel(zoomLevel);
            }
        });


        mPreview.setPreviewFramesCallback(new Preview.PreviewFrameCallback() {
            @Override
            public void onPreviewFrame(Bitmap frame) {

                // While the preview runs, the previous frame bitmap is freed before a new one
                // replaces it; a frozen image is kept.
                if (mPreviewOn && mPreviewBitmap != null) {
                    mPreviewBitmap.recycle();
                }
                if (!mPreviewOn) return;
                // On the first frame after a freeze request, this hides the overlay, turns off the
                // flash and stops the preview. It then keeps this frame as the frozen image,
                // rotated and cropped the same way as the overlay.
                if (mFreezing) {
                    softwareZoomView.setVisibility(View.GONE);
                    Camera.Parameters p = mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(p);
                    mCamera.stopPreview();
                    mPreviewOn = false;
                    mFreezing = false;


                    DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

                    int rotation = Integer.parseInt(pref.getString("rotation", getDefaultRotation())) * 90;
			        
			        Log.v("MAGNIFIER", "rotation=" + rotation);

                    mPreviewBitmap = rotate(frame, rotation, isZoomSupported() ? 0f : mSWZoomLevel);
                    // The frozen image is as wide as the screen and keeps the frame's aspect
                    // ratio; a 640x480 frame on a 1080-pixel-wide screen gets 1080x810.
                    int screenWidth = metrics.widthPixels;
                    findViewById(R.id.freezeImage).setLayoutParams(
                            new RelativeLayout.LayoutParams(
                                    screenWidth,
                                    (int)(Math.floor((float)mPreviewBitmap.getHeight() / mPreviewBitmap.getWidth() * screenWidth))
                            )
                    );
				    
				    ((TouchImageView)findViewById(R.id.freezeImage)).setImageBitmap(mPreviewBitmap);
                    findViewById(R.id.freezeImage).setVisibility(View.VISIBLE);

                } else {
                    // Ordinary frames matter only with software zoom: each one is rotated, cropped
                    // by mSWZoomLevel and shown in the overlay.
                    if (softwareZoomView.getVisibility() == View.VISIBLE) {
                        int rotation = Integer.parseInt(pref.getString("rotation", getDefaultRotation())) * 90;

				        Log.v("MAGNIFIER", "rotation=" + rotation);
                        mPreviewBitmap = rotate(frame, rotation, mSWZoomLevel);
                        softwareZoomView.setImageBitmap(mPreviewBitmap);
                    }
                }
            }
        });


        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview starts one autofocus run with no result callback; a failure
                // is only logged.
                try { mCamera.autoFocus(null); } catch (Exception e) { Log.e("MAGNIFIER", "Auto focus failed."); }
            }
        });

        // Stored rotation in quarter turns; values above 3 fall back to 0.
        int r = Integer.valueOf(pref.getString("rotation", getDefaultRotation()));
        if (r > 3) r = 0;
        try {
            mPreview.setRotation(r * 90);
        } catch (Exception e) {
            Log.v(TAG, "Rotation failed.");
        }

        // The stored camera id is recorded in cameraCurrentlyLocked, while Camera.open() below
        // takes no id.
        defaultCameraId = Integer.valueOf(pref.getString("camera_in_use", String.valueOf(defaultCameraId)));


        try {
            mCamera = Camera.open(); // open the default/back-facing camera on the device

            cameraCurrentlyLocked = defaultCameraId;

            mPreview.setCamera(mCamera);


            Camera.Parameters parameters = mCamera.getParameters();
            try {
                Log.e("MAGNIFIER", "modes=" + parameters.getSupportedFocusModes());

                int counter = pref.getInt("counter", 0);
                Log.v("MAGNIFIER", "counter=" + counter);

                SharedPreferences.Editor editor = pref.edit();
                // A stored focus mode is reused as long as the camera still supports it.
                if (!pref.getString("focus_mode", "").equals("") &&
                        parameters.getSupportedFocusModes().contains(pref.getString("focus_mode", ""))) {
                    String pref_mode = pref.getString("focus_mode", "");
                    parameters.setFocusMode(pref_mode);
                } else {


                    boolean macroChosen = false;
                    // On the first launch (counter 0) on the listed device models, a macro focus
                    // mode is preferred when the camera offers one, with the continuous macro
                    // variant tried first.
                    if (counter == 0) {
                        if (isGalaxyS4()) {
                            if (
                                    parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO) ||
                                            parameters.getSupportedFocusModes().contains("continuous-picture-macro")) {

                                if (parameters.getSupportedFocusModes().contains("continuous-picture-macro")) {
                                    parameters.setFocusMode("continuous-picture-macro");
                                    editor.putString("focus_mode", "continuous-picture-macro");
                                } else {
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                                    editor.putString("focus_mode", Camera.Parameters.FOCUS_MODE_MACRO);
                                }

                                editor.commit();
                                macroChosen = true;
                            }
                        }
                    }

                    // Otherwise continuous-picture when supported, else auto; the mode is saved to
                    // "focus_mode".
                    if (macroChosen) {
                        // The macro mode chosen above stays.
                    } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        editor.putString("focus_mode", Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                    } else {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        editor.putString("focus_mode", Camera.Parameters.FOCUS_MODE_AUTO);

                    }
                    editor.commit();
                }

                // Parameter errors are only logged, so the buttons are still set up with whatever
                // the camera accepted.
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("MAGNIFIER", "Failed to set camera parameters.");
            }


            initButtons();


            // effectsList stays null when colour effects cannot be read.
            try {
                effectsList  = mCamera.getParameters().getSupportedColorEffects();
            } catch (Exception e) {

            }
            whatsNew();
        } catch (Exception e) {

            // Without a camera the screen cannot work, so an error message is shown with a
            // Runnable that finishes the activity. The return skips the model check below.
            ToolBox.showErrorMessage(mActivity, "Error", "The application failed to connect to the ic_camera.\n\nPlease try to reboot your phone / tablet.", new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });

            return;
        }


        /*
        *** Galaxy S3 Patch ***
     */
        if (Build.MODEL.contains("GT-I9300") ||
                Build.MODEL.contains("SCH-I535") ||
                Build.MODEL.contains("SGH-I747") ||
                Build.MODEL.contains("SPH-L710") ||
                Build.MODEL.contains("SGH-T999") ||
                Build.MODEL.contains("SCH-R530")
                ) {
            // These models have their first picture discarded; see jpegCallback.
            Log.v("MAGNIFIER", "Galaxy S3 patch");
            mIgnoreFirstPhoto = true;
        }
        else {
            Log.v("MAGNIFIER", "Build.MODEL=" + Build.MODEL);
        }
    }

    private boolean isGalaxyS4() {
        // Matches Build.MODEL against a fixed list of model codes by substring.
        return Build.MODEL.contains("GT-I9500") ||
                Build.MODEL.contains("SGH-I337") ||
                Build.MODEL.contains("SHG-I337") ||
                Build.MODEL.contains("GT-I9505") ||
                Build.MODEL.contains("SGH-M919") ||
                Build.MODEL.contains("GT-I9295")
                ;
    }

    /**
     * Returns false when no camera is open or its parameters cannot be read, which sends zoom to
     * the software path.
     */
    private boolean isZoomSupported() {
        if (mCamera != null) {
            try {
                return mCamera.getParameters().isZoomSupported();
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Disable the camera when the activity is not on screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        // A pending resetCamera step is dropped, so it opens no camera in the background;
        // onResume opens the camera again.
        if (mTimer != null) mTimer.cancel();

        // release the camera immediately on pause event
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;

        }

        // Hands screen brightness back to the system setting.
        setBrightness(-1.0f);
    }


    @Override
    protected void onStop() {

        boolean stopCrossPromotion = pref.getBoolean("stop_cross_promotion", false);
        Log.v("MAGNIFIER", "cross promotion disabled=" + stopCrossPromotion);
        // No promotion runs when the app sent the user away itself or when promotion is turned
        // off.
        if (pausingInternally || stopCrossPromotion) {
            super.onStop();
            return;
        }

        // Counts stops the user caused. From the 11th one on, no store page opens, until
        // initFeaturedApps resets the count to 0, which it does whenever freshly fetched data
        // matches the stored copy.
        int counter3 = pref.getInt("promote_counter3", 0) + 1;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("promote_counter3", counter3);
        editor.commit();
        Log.e("MAGNIFIER", "promote_counter3=" + counter3);

        if (counter3 > 10) {
            super.onStop();
            return;
        }

        Log.v("MAGNIFIER", "mFeaturedAppsPackages.size()=" + mFeaturedAppsPackages.size());
        // Opens the store page of the first featured package that is not installed, then stops;
        // the list is locked, as initFeaturedApps fills it on its own thread.
        synchronized (mFeaturedAppsPackages) {
            for (int i = 0; i < mFeaturedAppsPackages.size(); i++) {
                boolean flag = applicationExists(mFeaturedAppsPackages.get(i));
                Log.v("MAGNIFIER", mFeaturedAppsPackages.get(i) + "=" + flag);
                if (!flag) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(
                                Uri.parse(
                                        "market://details?id=" + mFeaturedAppsPackages.get(i)
                                ));
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(marketIntent);
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }


        super.onStop();
    }

    /**
     * Reads the URL as text in the platform default charset and ends each line with a newline. On
     * any error it returns whatever was read so far, which may be nothing.
     */
    public static String getStringContent(String url) {
        StringBuffer sb = new StringBuffer();
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream());
             BufferedReader reader = new BufferedReader(in)) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * True when an active network exists and is connected or connecting; no active network gives
     * false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) return false;
        else {
            return netInfo.isConnectedOrConnecting();
        }
    }

    /**
     * Loads newline-separated package names into mFeaturedAppsPackages, replacing its earlier
     * contents. The names come from the network when online, otherwise from the stored copy.
     */
    void initFeaturedApps() {
        Log.v("MAGNIFIER", "initFeaturedApps");

        String appsData = "";
        try {

            if (isOnline()) {
                appsData = getStringContent("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                Log.v("MAGNIFIER", "1 appsData=" + appsData);
                // Non-empty fetched text is stored; text equal to the stored copy also resets
                // "promote_counter3" to 0.
                if (!appsData.equals("")) {
                    SharedPreferences.Editor editor = pref.edit();
                    if (appsData.equals(pref.getString("featured_apps_raw_data", "com.karumi.dexter"))) {
                        editor.putInt("promote_counter3", 0);
                    }
                    editor.putString("featured_apps_raw_data", appsData);
                    editor.commit();
                }
            } else {
                appsData = pref.getString("featured_apps_raw_data", "com.karumi.dexter");
                Log.v("MAGNIFIER", "2 appsData=" + appsData);
            }

        } catch (Exception e) {
            appsData = pref.getString("featured_apps_raw_data", "com.karumi.dexter");
            Log.v("MAGNIFIER", "3 appsData=" + appsData);
            e.printStackTrace();
        }

        // An empty fetch falls back to the stored copy, or to its built-in default.
        if (appsData.equals("")){
            appsData = pref.getString("featured_apps_raw_data", "com.karumi.dexter");
            Log.v("MAGNIFIER", "4 appsData=" + appsData);
        }

        synchronized (mFeaturedAppsPackages) {
            mFeaturedAppsPackages.clear();
            // Empty lines are skipped, so "a\n\nb\n" gives two packages.
            String[] p = appsData.split("\\n");
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("")) mFeaturedAppsPackages.add(p[i]);
            }
        }
    }

    /**
     * True when the package manager can find the package, that is, when it is installed.
     */
    public boolean applicationExists(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        // Counts launches when they end, so a launch reads the same "counter" in onCreate and onResume,
        // 0 on the first one.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("counter", pref.getInt("counter", 0) + 1);
        editor.commit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly; for the back key, onKeyDown has already set
        // pausingInternally.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Tapping the menu layout hides it and shows the main buttons again.
        if(v.getId()==R.id.menu)
        {
            buttonsLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Runs one autofocus whose result goes to mAutoFocusTakePictureCallback. When the camera
     * supports metering areas, it first switches the focus mode to auto.
     */
    private void focusOnTouch() {
    	if (mCamera != null ) {
	        Camera.Parameters parameters = mCamera.getParameters();
	        if (parameters.getMaxNumMeteringAreas() > 0){
	            Log.i(TAG,"fancy !");
	            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	            mCamera.setParameters(parameters);
	            
	            mCamera.autoFocus(mAutoFocusTakePictureCallback);
	        } else {
	        	mCamera.autoFocus(mAutoFocusTakePictureCallback);    
	        }
    	}	
    }
    
    /**
     * Maps a touch point on the preview into the camera's -1000..1000 area space and builds a
     * FOCUS_AREA_SIZE square there. A touch at the preview's centre maps to 0, which clamp turns
     * into a start edge of -150, giving -150..150.
     */
    private Rect calculateFocusArea(float x, float y) {
	    int left = clamp((int) ((x / mPreview.getWidth()) * 2000 - 1000), FOCUS_AREA_SIZE);
	    int top = clamp((int) ((y / mPreview.getHeight()) * 2000 - 1000), FOCUS_AREA_SIZE);
	    return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
	}
	
	/**
	 * Returns the square's start edge, centred on the coordinate, or pinned when half the size
	 * would go past ±1000. For -950 with size 300, 950 + 150 exceeds 1000, so the result is -850
	 * and the square spans -850..-550.
	 */
	private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
	    int result;
	    if (Math.abs(touchCoordinateInCameraReper)+focusAreaSize/2>1000){
	        if (touchCoordinateInCameraReper>0){
	            result = 1000 - focusAreaSize/2;
	        } else {
	            result = -1000 + focusAreaSize/2;
	        }
	    } else{
	        result = touchCoordinateInCameraReper - focusAreaSize/2;
	    }
	    return result;
	}
    



}
