/*
 * Adds and removes home-screen launcher shortcuts that open a single book, and checks whether a
 * shortcut exists. Books flagged by isLinkConverDefaultPic get an icon drawn from a bundled
 * default cover with the title written on it. Other books have their cover loaded through
 * ImageUtilNew, and the icon is built in the load callback. buildShortcutIcon scales the cover
 * into a frame 48dp tall, draws the frame over it, rounds the corners and centers the result in a
 * square bitmap. Install and remove both get their launch intent from createShortcutIntent, so the
 * two broadcasts carry the same target.
 */
package com.netease.pris.activity.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.LibToastUtils;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.R;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class BookShortcutHelp {
    Subscribe book;

    StringBuilder shortcutText = new StringBuilder();

    Context context;

    public BookShortcutHelp(Subscribe book) {
        context = ContextUtil.getContext();
        this.book = book;
    }

    public void createShortcut() {
        if (book.isLinkConverDefaultPic()) {
            installShortcut(
                    context,
                    book.getTitle(),
                    book.getId(),
                    book.isLocalBook(),
                    buildShortcutIcon(null)
            );
        } else {
            shortcutText.delete(0, shortcutText.length());
            String SourceCoverImage = book.getSourceCoverImage();
            // URLUtil.isNetworkUrl accepts only http and https URLs, so any other value is treated
            // as a local file path and given the file scheme for the loader.
            if (!URLUtil.isNetworkUrl(SourceCoverImage)) {
                SourceCoverImage = "file://" + SourceCoverImage;
            }

            // The shortcut is installed only from onLoadComplete, so for these books nothing is
            // broadcast until the cover has loaded.
            ImageUtilNew.loadImage(context, SourceCoverImage, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object o) {
                    // A null result reaches buildShortcutIcon as null and so gets the
                    // default-cover drawing with the title.
                    Bitmap bitmap = (Bitmap) o;
                    installShortcut(
                            context,
                            book.getTitle(),
                            book.getId(),
                            book.isLocalBook(),
                            buildShortcutIcon(bitmap));
                }

                @Override
                public void onLoadFailed(Exception e) {

                }
            });
        }
    }

    /**
     * If any exception or OutOfMemoryError occurs, the method returns the bitmap it was given,
     * which is null on the default-cover path, and installShortcut then sends no icon extra.
     */
    private Bitmap buildShortcutIcon(Bitmap bitmap) {
        Bitmap outputBitmap = bitmap;
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            // For example, at density 2.0 the icon is 96 px tall, and every later size derives
            // from this height.
            float iconSize = scale * 48;
            int height = (int) iconSize;
            Bitmap coverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_shortcut_cover);
            // scale is reused here to map the frame drawable's decoded height onto the icon
            // height, and the frame width is scaled by the same factor to keep its aspect ratio.
            // For example, a 60x80 frame at 96 px gives scale 1.2 and a 72 px wide canvas.
            scale = iconSize / (coverBitmap.getHeight() * 1.0f);
            int croverBimapWidth = (int) (coverBitmap.getWidth() * scale);
            Bitmap outputBitmap2 = Bitmap.createBitmap(croverBimapWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap2);
            //创建默认封面
            if (bitmap == null) {
                Bitmap defaultCoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.local_book_default_cover);
                int defaultW = defaultCoverBitmap.getWidth();
                int defaultH = defaultCoverBitmap.getHeight();
                Matrix matrix = new Matrix();
                // The default cover is stretched on each axis separately to fill the frame-sized
                // canvas exactly; the loaded cover below is stretched the same way.
                matrix.postScale(croverBimapWidth / (defaultW * 1.0f), height / (defaultH * 1.0f));
                canvas.drawBitmap(defaultCoverBitmap, matrix, null);

                //写书名
                float textSize = (croverBimapWidth / 6.0f);
                String bookName = book.getTitle();
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                paint.setColor(context.getResources().getColor(R.color.home_list_book_item_cell_name_color));

                TextPaint textPaint = new TextPaint(paint);
                // For example, a 72 px wide canvas gives 12 px text, cut with an ellipsis to at
                // most 48 px (four text sizes), centered horizontally with its baseline a third of
                // the way down.
                bookName = (String) TextUtils.ellipsize(bookName, textPaint, textSize * 4.0f, TextUtils.TruncateAt.END);
                float bookTextWidth = paint.measureText(bookName);
                canvas.drawText(bookName, (croverBimapWidth - bookTextWidth) / 2.0f, (height / 3.0f), paint);
            } else {
                int coverHeight = bitmap.getHeight();
                int coverWidth = bitmap.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(croverBimapWidth / (coverWidth * 1.0f), height / (coverHeight * 1.0f));
                canvas.drawBitmap(bitmap, matrix, null);
            }

            Matrix matrix = new Matrix();
            // The frame is drawn last with the same uniform scale, so it sits on top of the cover
            // and exactly spans the canvas height.
            matrix.postScale(scale, scale);
            canvas.drawBitmap(coverBitmap, matrix, null);

            // The frame is already on the canvas and is not used again, so it is recycled.
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }

            //圆角
            Bitmap roundBitmap = roundCorners(outputBitmap2);
            // roundCorners has already painted this bitmap into its own output, so the unrounded
            // copy can be recycled.
            if (outputBitmap2 != null && !outputBitmap2.isRecycled()) {
                outputBitmap2.recycle();
            }

            // The final icon is square, iconSize on each side, and the narrower rounded cover is
            // drawn at the top with equal side margins, e.g. (96 - 72) / 2 = 12 px.
            Bitmap iconBitmap = Bitmap.createBitmap((int) iconSize, (int) iconSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(iconBitmap);
            canvas.drawBitmap(roundBitmap, (iconSize - croverBimapWidth) / 2.0f, 0f, null);
            if (roundBitmap != null && !roundBitmap.isRecycled()) {
                roundBitmap.recycle();
            }
            outputBitmap = iconBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return outputBitmap;
    }

    /**
     * Returns a new bitmap of the same size, painted through a rounded-rectangle ShapeDrawable
     * whose paint uses the input as a shader, so pixels outside the corners stay transparent. The
     * caller recycles the input.
     */
    private Bitmap roundCorners(Bitmap bitmap) {
        int roundBitmapWidth = bitmap.getWidth();
        int roundBitmapHeight = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(roundBitmapWidth,
                roundBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int round_radus = context.getResources().getDimensionPixelSize(R.dimen.book_shortcut_icon_round_radius);
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, and
        // all of them come from one dimension resource.
        float[] outerRadii = new float[]{round_radus, round_radus, round_radus, round_radus,
                round_radus, round_radus, round_radus, round_radus};
        RoundRectShape in_round_rect_shape = new RoundRectShape(outerRadii, null, null);

        ShapeDrawable shapeDrawable = new ShapeDrawable(in_round_rect_shape);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
        shapeDrawable.getPaint().setShader(bitmapShader);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shapeDrawable.draw(canvas);
        return output;
    }

    /**
     * Sends the install broadcast, then logs the statistic event with the book id and shows the
     * success toast; sendBroadcast returns no result, so the toast follows as soon as the
     * broadcast is sent.
     */
    private void installShortcut(Context context, String bookName, String bookId,
                                 boolean isLocalBook, Bitmap bitmap) {

        Intent installShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Setting duplicate to false asks the launcher not to add a second shortcut with the same
        // definition.
        installShortcut.putExtra("duplicate", false);
        // 设定快捷方式的名称
        installShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, bookName);

        // 设置快捷方式的图标
        if (bitmap != null) {
            // 设置快捷方式的图标，这里需要一个Bitmap类型的对象
            installShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        }
        // 设置该快捷方式的用途（Intent类型对象）
        Intent shortcutUseIntent = BookShortcutHelp.createShortcutIntent(
                context, bookId, isLocalBook);
        installShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutUseIntent);

        // 广播出来该快捷方式的定义，最终还是要传递给Launcher
        context.sendBroadcast(installShortcut);

        PrisStatistic.logEvent(
                4194,
                bookId);
        LibToastUtils.showToast(this.context, R.string.create_book_shortcut_success);
    }

    /**
     * Builds an explicit ACTION_VIEW intent for BookShortcutActivity in this app's package,
     * carrying the book id and the local-book flag as extras.
     */
    private static Intent createShortcutIntent(Context context, String bookId,
                                               boolean isLocalBook) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                "com.netease.pris.activity.BookShortcutActivity");
        Intent intent = new Intent(Intent.ACTION_VIEW).setComponent(comp);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isLocalBook", isLocalBook);
        return intent;
    }

    /**
     * Queries the launcher favorites provider for rows whose title equals bookname, so any
     * shortcut with that title counts. A null cursor, no rows or any exception yields false, and
     * the cursor is closed in every case.
     */
    public static boolean isShortcutInstalled(Context context, String bookname) {
        boolean installed = false;
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{"title", "iconResource"}, "title=?",
                    new String[]{bookname}, null);
            if (cursor != null && cursor.getCount() > 0) {
                installed = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return installed;
    }

    /**
     * Sends the uninstall broadcast with the same name and the same launch intent that
     * installShortcut used for this book id and local flag.
     */
    public static void removeShortcut(Context context, String bookName,
                                      String bookId, boolean isLocalBook) {
        Intent installShortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        installShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, bookName);
        // 设置该快捷方式的用途（启动该程序的什么Activity）
        Intent shortcutUseIntent = createShortcutIntent(context, bookId,
                isLocalBook);
        installShortcut
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutUseIntent);
        // 广播出来该快捷方式的定义，最终还是要传递给Launcher
        context.sendBroadcast(installShortcut);
    }

}
