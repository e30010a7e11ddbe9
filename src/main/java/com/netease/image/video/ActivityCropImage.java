/*
 * Runs a crop screen over a bitmap passed in the intent extras under "data". Three static starters
 * choose the outcome through the intent action: "save" writes the crop to a content Uri in a given
 * compress format, "set_wallpaper" sets it as the wallpaper, and "crop" returns it in the result
 * extras. onCreate reads these options, shows the bitmap in cropView and runs CropCancelCallback
 * as a background job. saveCroppedImage draws the chosen rect into a new bitmap and hands it to
 * WallpaperSaveCallback in another background job. onCropResult turns a cropped bitmap into the
 * activity result for the chosen mode and then finishes.
 */
package com.netease.image.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.netease.pris.R;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The activity can crop specific region of interest from an image.
 */
public class ActivityCropImage extends MonitoredActivity
{

    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Non-null only in save mode; when set, onCropResult writes the image there, and this takes
     * precedence over setAsWallpaper.
     */
    private Uri outputUri = null;
    /**
     * Set from the "wallpaper" extra only for the set_wallpaper action; it also picks the progress
     * text in saveCroppedImage.
     */
    private boolean setAsWallpaper = false;

    public static void startSetWallpaper(Activity activity, int requestCode, Bitmap bitmap)
    {
        Intent intent = new Intent(activity, ActivityCropImage.class);
        intent.setAction("set_wallpaper");
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", bitmap);
        bundle.putBoolean("wallpaper", true);
        intent.putExtras(bundle);
        // If an instance of this activity already exists in the task, CLEAR_TOP closes the
        // activities above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * outputFormat must name a Bitmap.CompressFormat constant such as "JPEG" or "PNG", because
     * onCreate parses it with valueOf, which throws IllegalArgumentException for any other string;
     * null keeps JPEG.
     */
    public static void startSave(Activity activity, int requestCode, Bitmap bitmap, Uri outputUri, String outputFormat)
    {
        Intent intent = new Intent(activity, ActivityCropImage.class);
        intent.setAction("save");
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", bitmap);
        bundle.putParcelable("output", outputUri);
        bundle.putString("format", outputFormat);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
    
    private ContentResolver contentResolver;

    /**
     * Read and cleared by CropImageView: while true, touches choose a highlight instead of moving
     * one.
     */
    boolean isSelecting;

    /**
     * Set when saveCroppedImage starts; it blocks repeat saves and makes CropImageView ignore all
     * touches.
     */
    boolean isProcessing;

    boolean isReady = true;

    /**
     * The highlight that will be cropped; CropImageView sets it on touch-up during selection, and
     * saveCroppedImage does nothing while it is null.
     */
    CropHighlight cropHighlight;
    Bitmap sourceBitmap;
    final Handler mainHandler = new Handler();
    CropImageView cropView;

    Runnable setupTask = new CropImageSource(this);

    /**
     * Sets the result in order of precedence: output Uri, then wallpaper, then the bitmap itself
     * in the "data" extra. Quality is fixed at 75, which lossless PNG ignores. Every path then
     * posts PostCropTask with the bitmap and finishes.
     */
    protected void onCropResult(Bitmap result)
    {
        if (outputUri != null)
        {
            boolean success = false;
            OutputStream outputStream = null;
            try
            {
                outputStream = contentResolver.openOutputStream(outputUri);
                if (outputStream != null)
                {
                    result.compress(outputFormat, 75, outputStream);
                }
                success = true;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                CropUtils.closeQuietly(outputStream);
            }
            Bundle extras = new Bundle();
            if (success)
            {
                // On success, the result Intent's action is the output Uri string and its extras
                // are empty.
                setResult(Activity.RESULT_OK, new Intent(outputUri.toString()).putExtras(extras));
            }
            else
            {
                setResult(Activity.RESULT_CANCELED);
            }
        }
        else if (setAsWallpaper)
        {
            try
            {
                setWallpaper(result);
                setResult(RESULT_OK);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        }
        else
        {
            Bundle extras = new Bundle();
            extras.putParcelable("data", result);
            setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
        }
        // Posted rather than run directly, so PostCropTask runs from the main loop after this
        // method has returned and finish has been requested.
        mainHandler.post(new PostCropTask(this, result));        
        finish();
    }

    /**
     * Copies cropRect out of sourceBitmap into a new RGB_565 bitmap of the same size, so any alpha
     * is dropped; for example, a 200x150 rect gives a 200x150 image.
     */
    final void saveCroppedImage()
    {
        if (null == cropHighlight || isProcessing)
        {
            return;
        }
        isProcessing = true;

        Rect cropRect = cropHighlight.getCropRect();
        int width = cropRect.width();
        int height = cropRect.height();

        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(sourceBitmap, cropRect, dstRect, null);

        cropView.clear();

        // After recycle the source pixels are gone, so sourceBitmap cannot be drawn or cropped
        // again; the view switches to the cropped image on the next line.
        sourceBitmap.recycle();
        cropView.setBitmap(croppedImage, true, true);
        cropView.center(true, true);
        // Highlights are dropped so that none is drawn over the cropped result.
        cropView.highlights.clear();
        // Only the progress text depends on the mode; the work itself is WallpaperSaveCallback
        // acting on the cropped bitmap.
        CropUtils.startBackgroundJob(this, null, setAsWallpaper ? getString(R.string.setting_as_wallpaper_text) : getString(R.string.setting_save_image_text), new WallpaperSaveCallback(this, croppedImage), mainHandler);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        contentResolver = getContentResolver();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.img_cropimage);

        cropView = findViewById(R.id.image);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without extras there is nothing to crop, so the activity closes at once.
        if (extras == null)
        {
            finish();
            return;
        }

        sourceBitmap = extras.getParcelable("data");

        // An action other than the three known ones leaves every option at its default, which
        // behaves like crop.
        if ("save".equals(intent.getAction()))
        {
            outputUri = extras.getParcelable("output");

            String outputFormatString = extras.getString("format");
            if (outputFormatString != null)
            {
                outputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
            }
        }
        else if ("set_wallpaper".equals(intent.getAction()))
        {
            setAsWallpaper = extras.getBoolean("wallpaper");
        }
        else if ("crop".equals(intent.getAction()))
        {
            setAsWallpaper = false;
        }

        // A missing "data" bitmap also closes the activity; this check comes after the action
        // parsing.
        if (sourceBitmap == null)
        {
            finish();
            return;
        }

        // Make UI fullscreen.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.discard).setOnClickListener(new DiscardClickListener(this));
        findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
        startSetup();
    }

    private void startSetup()
    {
        // Skips loading when finish has already been called.
        if (isFinishing())
        {
            return;
        }
        cropView.setBitmap(sourceBitmap, true, true);
        CropUtils.startBackgroundJob(this, null, getString(R.string.waiting_to_progress_dialog_title), new CropCancelCallback(this), mainHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the cropped bitmap in the result extras under "data", since neither an output Uri
     * nor the wallpaper option is set.
     */
    public static void startCrop(Activity activity, int requestCode, Bitmap bitmap)
    {
        Intent intent = new Intent(activity, ActivityCropImage.class);
        intent.setAction("crop");
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", bitmap);
        bundle.putBoolean("wallpaper", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);   
    }
}
