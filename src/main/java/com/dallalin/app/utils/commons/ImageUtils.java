/*
 * Supplies a Glide target that rounds a loaded bitmap's corners before showing it. Glide calls
 * setResource with each bitmap it delivers, and with null when the load is cleared. The override
 * wraps the bitmap in a RoundedBitmapDrawable, built with the context's resources, and sets that
 * drawable on the view in place of the plain bitmap.
 */
package com.dallalin.app.utils.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Image helpers for Glide.
 */
public class ImageUtils {

    /**
     * A Glide target (for asBitmap() loads) that shows the loaded bitmap in imageView with its
     * corners rounded by radius pixels.
     */
    public static BitmapImageViewTarget getRoundedImageTarget(final Context context, final ImageView imageView,
                                                              final float radius) {
        // The view is held both by the target and by setResource, which sets images on it
        // directly.
        return new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // A null bitmap clears the view rather than building a drawable from nothing.
                if (resource == null) {
                    imageView.setImageBitmap(null);
                    return;
                }
                RoundedBitmapDrawable roundedDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // The radius is in pixels; 0 leaves square corners.
                roundedDrawable.setCornerRadius(radius);
                imageView.setImageDrawable(roundedDrawable);
            }
        };
    }
}
