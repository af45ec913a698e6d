/*
 * Loads images into ImageViews through Glide, picking one of five shared RequestOptions by a type
 * code so each kind of picture gets its own placeholder and error image, all center-cropped.
 * loadImage first URL-decodes the address, cuts off any suffix from "@" on, and swaps an empty
 * result for a fixed non-empty string before handing it to Glide. saveImage asks Glide for the
 * image as a File and only logs where it is. Both skip the request when the Activity is null or
 * finishing.
 */
package com.renleria.vgmagazine.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renleria.vgmagazine.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.net.URLDecoder;

public class ImageLoaderManager {

    /**
     * Type codes for loadImage's switch; each selects one RequestOptions below, and any other
     * value loads nothing.
     */
    public static final int BITMAP_TYPE_PROMOTION = 0;
    public static final int BITMAP_TYPE_USERHEAD = 1;
    public static final int BITMAP_TYPE_MAGAZINE_PIC = 2;
    public static final int BITMAP_TYPE_WELCOME_PIC = 3;
    public static final int BITMAP_TYPE_PRODUCT = 4;

    /**
     * Built once and reused by every promotion load: the placeholder shows while loading, the
     * error image if the load fails.
     */
    static RequestOptions optionsPromotion = new RequestOptions()
            .centerCrop()
            .placeholder(R.color.line_grey)
            .error(R.color.line_grey);

    static RequestOptions optionsUserhead = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.placehoder_user)
            .error(R.mipmap.placehoder_user);

    static RequestOptions optionsMagazinePic = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.iv_magazine_default)
            .error(R.mipmap.iv_magazine_default);

    static RequestOptions optionsWelcomePic = new RequestOptions()
            .centerCrop()
            .placeholder(R.color.white)
            .error(R.color.white);

    /**
     * Uses the same placeholder and error image as optionsMagazinePic.
     */
    static RequestOptions optionsProductPic = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.iv_magazine_default)
            .error(R.mipmap.iv_magazine_default);


    /**
     * 显示图片
     */
    public static void loadImage(Activity activity, String url, ImageView iv_pic, int type) {
        // Glide.with ties each load to this Activity's lifecycle, so no request starts for a null
        // or finishing one.
        if (activity != null && !activity.isFinishing()) {
            try {
                // The one-argument decode uses the platform default charset; any exception is only
                // printed and url keeps its undecoded value.
                url = URLDecoder.decode(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cuts everything from the first "@" on, e.g. cover.jpg@200w becomes cover.jpg; a url
            // starting with "@", such as "@x", becomes empty and is replaced just below.
            if (!TextUtils.isEmpty(url) && url.contains("@")) {
                url = url.split("@")[0];
            }
            Logs.loge("loadImage", "1url=" + url);
            // TextUtils.isEmpty treats null as empty too, so a null or emptied url becomes the
            // fixed string "void" and Glide still runs the request, showing the type's error image
            // if it cannot load.
            if (TextUtils.isEmpty(url)) {
                url = "void";
            }
            Logs.loge("loadImage", "2url=" + url);
            switch (type) {
                case BITMAP_TYPE_PROMOTION:
                    Glide.with(activity)
                            .load(url)
                            .apply(optionsPromotion)
                            .into(iv_pic);
                    break;
                case BITMAP_TYPE_USERHEAD:
                    Glide.with(activity)
                            .load(url)
                            .apply(optionsUserhead)
                            .into(iv_pic);
                    break;
                case BITMAP_TYPE_MAGAZINE_PIC:
                    Glide.with(activity)
                            .load(url)
                            .apply(optionsMagazinePic)
                            .into(iv_pic);
                    break;
                case BITMAP_TYPE_WELCOME_PIC:
                    Glide.with(activity)
                            .load(url)
                            .apply(optionsWelcomePic)
                            .into(iv_pic);
                    break;
                case BITMAP_TYPE_PRODUCT:
                    Glide.with(activity)
                            .load(url)
                            .apply(optionsProductPic)
                            .into(iv_pic);
                    break;
            }
        }
    }


    /**
     * 存储图片
     */
    public static void saveImage(Activity activity, String url) {
        // An empty or null url returns before the Activity check, so no request is made.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (activity != null && !activity.isFinishing()) {
            // asFile has Glide fetch the source into its disk cache and hand back that File; the
            // path is only logged, and nothing is copied out.
            Glide.with(activity)
                    .asFile()
                    .load(url)
                    .into(new CustomTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            Logs.loge("saveImage", "resource=" + resource.getAbsolutePath());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            Logs.loge("saveImage", "onLoadCleared=");
                        }
                    });

        }
    }
}
