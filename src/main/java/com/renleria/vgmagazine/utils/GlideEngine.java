/*
 * Supplies the picture picker's image loading through Glide, handing out one shared instance from
 * createGlideEngine. Plain loads go straight into an ImageView, while folder covers and grid
 * thumbnails are decoded at fixed sizes and centre-cropped. The preview load decodes a bitmap
 * first, then chooses between the normal ImageView and the long-image view by the bitmap's
 * proportions, reporting the start and end of loading through the optional callback.
 */
package com.renleria.vgmagazine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The picture picker's image loader, done with Glide.
 */
public class GlideEngine implements ImageEngine {
    private static final GlideEngine instance = new GlideEngine();

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Preview: a long image goes to the scalable long-image view, any other to imageView. */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // Loads as a Bitmap because the long-image check needs the decoded width and height before
        // it can choose which view gets the image.
        Glide.with(context).asBitmap().load(url).into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                // super runs first so the target still shows its placeholder; the callback only
                // adds a loading indicator.
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(Bitmap resource) {
                // Loading counts as finished whether or not a bitmap arrived, so the indicator is
                // hidden before the null check can return.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource == null) {
                    return;
                }
                // isLong is false whenever longImageView is null, so the long-image branch below
                // never touches a missing view.
                boolean isLong = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                if (longImageView != null) {
                    longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
                }
                // One of the two views is left visible and the other hidden, so the view not used
                // for this bitmap does not go on showing an earlier image.
                imageView.setVisibility(isLong ? View.GONE : View.VISIBLE);
                if (isLong) {
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    // SCALE_TYPE_START opens the long image at its top instead of shrinking its
                    // whole height to fit the view.
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
                    // Passes in the bitmap Glide has already decoded instead of decoding the url a
                    // second time.
                    longImageView.setImage(ImageSource.cachedBitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    /** Album cover in the folder list: a small square crop. */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Decoded at 180×180 and centre-cropped, so a cover of any shape fills a small square.
        // asBitmap makes an animated source show as a still frame.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    /** Thumbnail in the picker's grid. */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // No asBitmap here, so Glide picks the resource type itself; 200×200 with centreCrop makes
        // every cell a filled square.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
