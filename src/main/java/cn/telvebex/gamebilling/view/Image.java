/*
 * Loads bitmaps from a stream or from the app's assets and rescales each one by
 * OpeningAnimation.sRatio on creation, keeping an x/y position for drawing. The asset-name
 * overloads strip one leading slash, open the asset, decode it through the stream overload, and
 * close the stream even if decoding throws. The overload that takes only a name relies on the
 * static context field, which must be set first.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {

    public static Context context = null;

    /**
     * Returns null rather than throwing when BitmapFactory cannot decode the stream, so callers
     * must check the result.
     */
    public static Image createImage(InputStream assetStream)
            throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(assetStream);
        return (bitmap != null) ? new Image(bitmap) : null;
    }

    public static Image createImage(String assetName)
            throws IOException {
        String name = (assetName.startsWith("/")) ? assetName.substring(1, assetName.length()) : assetName;
        InputStream in = context.getAssets().open(name);
        try {
            return createImage(in);
        } finally {
            in.close();
        }
    }

    public static Image createImage(Context ctxt, String assetName)
            throws IOException {
        String name = (assetName.startsWith("/")) ? assetName.substring(1, assetName.length()) : assetName;
        InputStream in = ctxt.getAssets().open(name);
        try {
            return createImage(in);
        } finally {
            in.close();
        }
    }

    public static Image createImage(Context ctxt, String assetName, float rate)
            throws IOException {
        String name = (assetName.startsWith("/")) ? assetName.substring(1, assetName.length()) : assetName;
        InputStream in = ctxt.getAssets().open(name);
        try {
            return createImage(in);
        } finally {
            in.close();
        }
    }

    protected Image(Bitmap bitmap) {
        create(bitmap);
    }

    /**
     * Scales by sRatio with truncation. A 100x50 bitmap at ratio 1.5 becomes 150x75, and at 0.01
     * becomes 1x0. When either side is zero, the unscaled bitmap is kept instead of calling
     * createScaledBitmap with a zero size.
     */
    private void create(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        w = (int) (w * OpeningAnimation.sRatio);
        h = (int) (h * OpeningAnimation.sRatio);
        if (h > 0 && w > 0) {
            this.mBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        } else {
            this.mBitmap = bitmap;
        }
    }

    /**
     * After recycle mBitmap is null, so getWidth, getHeight and getScaledBitmap throw
     * NullPointerException until a new Image is made.
     */
    public void recycle() {
        if (mBitmap != null && (!mBitmap.isRecycled())) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mBitmap = null;
    }

    /**
     * @Description: 获取图片资源bitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    /**
     * Requests a bitmap at mBitmap's current size, so no further scaling is applied on top of the
     * sRatio scaling done at creation.
     */
    public Bitmap getScaledBitmap() {
        int w = this.getWidth();
        int h = this.getHeight();
        return Bitmap.createScaledBitmap(mBitmap, w, h, true);
    }

    private Bitmap mBitmap;
    private int mX;
    private int mY;

    public void setX(int mX) {
        this.mX = mX;
    }

    public int getX() {
        return mX;
    }

    public void setY(int mY) {
        this.mY = mY;
    }

    public int getY() {
        return mY;
    }
}
