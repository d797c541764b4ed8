// Stand-in for com.isseiaoki.simplecropview.CropImageView (SimpleCropView), which is not served
// here. Not the real library: a small working replacement. It shows an image with a fixed crop
// frame (the largest frame of the crop mode's aspect ratio, centred; the whole image when no mode
// is set; the user cannot move it), crops an image read from a Uri to that frame and saves a
// bitmap to a Uri. Reading, cropping and saving run on the calling thread; every callback is
// posted to the main thread, so it runs after the call returns.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An image view with a crop frame.
 */
public class CropImageView extends ImageView {

    /** Longest side, in pixels, of an image shown by load; larger images are read scaled down. */
    static final int MAX_SHOWN_SIDE = 2048;

    private CropMode cropMode;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // XML attributes are not read in this stub, unlike SimpleCropView, which takes settings
        // such as the crop mode from its scv_ attributes.
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0xAA000000);
        overlayPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the frame's shape, which decides what crop cuts out.
     */
    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        invalidate();
    }

    /** Prepares showing the image at {@code sourceUri}; run it with execute. */
    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(this, sourceUri);
    }

    /** Prepares cropping the image at {@code sourceUri} to the frame; run it with execute. */
    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(this, sourceUri);
    }

    /** Prepares saving {@code image}; run it with execute. */
    public SaveRequest save(Bitmap image) {
        return new SaveRequest(this, image);
    }

    /**
     * Reads the image at {@code uri} (a file or content Uri). With {@code maxSide} above 0 it is
     * read scaled down by a power of two until no side exceeds maxSide.
     */
    Bitmap decode(Uri uri, int maxSide) throws IOException {
        // Reading, like cropping and saving, runs on the caller's thread in this stub, whereas the
        // library does this work on a background executor.
        if (uri == null) {
            throw new IOException("No image Uri given");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSide > 0) {
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        Bitmap image;
        try (InputStream in = open(uri)) {
            image = BitmapFactory.decodeStream(in, null, options);
        }
        if (image == null) {
            throw new IOException("Not a readable image: " + uri);
        }
        return image;
    }

    /** Cuts the frame out of {@code image}. */
    Bitmap cropToFrame(Bitmap image) {
        // The frame is always the centred default, since nothing here lets the user move it,
        // unlike the library's frame, which can be dragged and resized.
        RectF frame = frame(0, 0, image.getWidth(), image.getHeight());
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.max(1, Math.min(image.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(image.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(image, left, top, width, height);
    }

    /** Writes {@code image} as a JPEG to {@code uri} (a file or content Uri). */
    void write(Bitmap image, Uri uri) throws IOException {
        if (image == null || uri == null) {
            throw new IOException("Nothing to save, or nowhere to save it");
        }
        OutputStream out = isFile(uri) ? new FileOutputStream(uri.getPath())
                : getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot write to " + uri);
        }
        try {
            // Always JPEG at quality 100 in this stub, while the library's save request lets the
            // caller choose the compress format.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Could not encode the image");
            }
        } finally {
            out.close();
        }
    }

    void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Draws only a dimmed surround and a plain outline, without the library's corner handles or
     * guide lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        RectF frame = frame(shown.left, shown.top, shown.width(), shown.height());

        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(shown, Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE_SQUARE) {
            outside.addOval(frame, Path.Direction.CW);
        } else {
            outside.addRect(frame, Path.Direction.CW);
        }
        canvas.drawPath(outside, overlayPaint);
        if (cropMode == CropMode.CIRCLE_SQUARE) {
            canvas.drawOval(frame, framePaint);
        } else {
            canvas.drawRect(frame, framePaint);
        }
    }

    /** The largest centred rectangle of the mode's aspect ratio inside the given area. */
    private RectF frame(float left, float top, float width, float height) {
        float frameWidth = width;
        float frameHeight = height;
        if (cropMode != null) {
            frameHeight = width * cropMode.ratioY / cropMode.ratioX;
            if (frameHeight > height) {
                frameHeight = height;
                frameWidth = height * cropMode.ratioX / cropMode.ratioY;
            }
        }
        float frameLeft = left + (width - frameWidth) / 2;
        float frameTop = top + (height - frameHeight) / 2;
        return new RectF(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = isFile(uri) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        return in;
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }

    /**
     * Frame shapes.
     */
    public enum CropMode {
        /** A 16:9 rectangle. */
        RATIO_16_9(16, 9),
        /** A square, shown with a circular guide; the crop is the whole square. */
        CIRCLE_SQUARE(1, 1);

        /**
         * Only two modes in this stub; the library also offers others, such as FREE, SQUARE,
         * CIRCLE and FIT_IMAGE.
         */
        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }
}
