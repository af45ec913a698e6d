/*
 * Presents a share sheet with six share targets and a close button, sliding them in on creation
 * and out on close, and sends the title, description, link and image given to the constructor
 * through the Umeng ShareAction API. onClick maps each target's view id to a SHARE_MEDIA value and
 * passes a new ShareAction to share. share checks connectivity, then builds the content per
 * platform: SINA gets an image plus text, QQ and QZONE get a web link whose image is moved to
 * https, and the rest get the same web link unchanged. Share results go to the UMShareListener
 * from the constructor; imgUrl is the only content field that share rewrites.
 */
package com.renleria.vgmagazine.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout rout_moments;
    private RelativeLayout rout_wb;
    private RelativeLayout rout_wx;
    private RelativeLayout rout_qq;
    private RelativeLayout rout_qzone;
    private RelativeLayout rout_other;
    private ImageView iv_btn_close;
    private String title;
    private String description;
    private String actionUrl;
    private String imgUrl;
    private Activity activity;
    private UMShareListener umShareListener;
    private boolean isShareOnlyImg;


    public ShareDialog(Activity activity, String title, String description, String actionUrl,
                       String imgUrl, boolean isShareOnlyImg,
                       UMShareListener umShareListener) {
        super(activity, R.style.ShareDialogStyle);
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.actionUrl = actionUrl;
        this.imgUrl = imgUrl;
        this.isShareOnlyImg = isShareOnlyImg;
        this.umShareListener = umShareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_share_share);

        // Alpha runs from 0 to 255, so 220 leaves the sheet background about 86% opaque.
        relativeLayout.getBackground().setAlpha(220);

        rout_qq = (RelativeLayout) findViewById(R.id.rl_share_qq);
        rout_qzone = (RelativeLayout) findViewById(R.id.rl_share_qzone);
        rout_wb = (RelativeLayout) findViewById(R.id.rl_share_weibo);
        rout_wx = (RelativeLayout) findViewById(R.id.rl_share_wechat);
        rout_moments = (RelativeLayout) findViewById(R.id.rl_share_wechat_circle);
        rout_other = (RelativeLayout) findViewById(R.id.rl_share_other);

        iv_btn_close = (ImageView) findViewById(R.id.btn_share_close);

        rout_wb.setOnClickListener(this);
        rout_qq.setOnClickListener(this);
        rout_wx.setOnClickListener(this);
        rout_moments.setOnClickListener(this);
        rout_qzone.setOnClickListener(this);
        rout_other.setOnClickListener(this);
        iv_btn_close.setOnClickListener(this);


        // Entry animations are paired by row: moments and Weibo use the third, WeChat and Qzone
        // the second, QQ and other the first, each view getting its own loaded Animation instance.
        Animation shareUpThird = AnimationUtils.loadAnimation(activity, R.anim.share_up_third);
        rout_moments.startAnimation(shareUpThird);

        shareUpThird = AnimationUtils.loadAnimation(activity, R.anim.share_up_third);
        rout_wb.startAnimation(shareUpThird);

        Animation shareUpSecond = AnimationUtils.loadAnimation(activity, R.anim.share_up_second);
        rout_wx.startAnimation(shareUpSecond);

        shareUpSecond = AnimationUtils.loadAnimation(activity, R.anim.share_up_second);
        rout_qzone.startAnimation(shareUpSecond);

        Animation shareUpFirst = AnimationUtils.loadAnimation(activity, R.anim.share_up_first);
        rout_qq.startAnimation(shareUpFirst);

        shareUpFirst = AnimationUtils.loadAnimation(activity, R.anim.share_up_first);
        rout_other.startAnimation(shareUpFirst);
    }


    @Override
    public void onClick(View v) {
        // The dialog is closed before any share branch runs, so a share opens over the activity
        // rather than over this dialog; the close button closes it after its exit animations.
        if (isShowing() && v.getId() != R.id.btn_share_close) dismiss();
        switch (v.getId()) {
            case R.id.rl_share_qq:
                share(new ShareAction(activity), SHARE_MEDIA.QQ);
                break;
            case R.id.rl_share_qzone:
                share(new ShareAction(activity), SHARE_MEDIA.QZONE);
                break;
            case R.id.rl_share_weibo:
                share(new ShareAction(activity), SHARE_MEDIA.SINA);
                break;
            case R.id.rl_share_wechat:
                share(new ShareAction(activity), SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rl_share_wechat_circle:
                share(new ShareAction(activity), SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.rl_share_other:
                share(new ShareAction(activity), SHARE_MEDIA.MORE);
                break;

            case R.id.btn_share_close:
                // Exit pairs differ from entry: moments and Weibo use the third, WeChat and Qzone
                // the first, QQ and other the second.
                Animation shareDownThird = AnimationUtils.loadAnimation(activity, R.anim.share_down_third);
                rout_moments.startAnimation(shareDownThird);

                Animation shareDownThirdWb = AnimationUtils.loadAnimation(activity, R.anim.share_down_third);
                rout_wb.startAnimation(shareDownThirdWb);

                Animation shareDownFirst = AnimationUtils.loadAnimation(activity, R.anim.share_down_first);
                rout_wx.startAnimation(shareDownFirst);

                shareDownFirst = AnimationUtils.loadAnimation(activity, R.anim.share_down_first);
                rout_qzone.startAnimation(shareDownFirst);

                Animation shareDownSecond = AnimationUtils.loadAnimation(activity, R.anim.share_down_second);
                rout_qq.startAnimation(shareDownSecond);

                shareDownSecond = AnimationUtils.loadAnimation(activity, R.anim.share_down_second);
                rout_other.startAnimation(shareDownSecond);


                // Only the moments view's exit animation carries a listener, so its start alone
                // drives the closing.
                shareDownThird.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        // Disabling the close button while exiting stops repeated taps from
                        // starting the exit animations and queuing another dismiss.
                        iv_btn_close.setEnabled(false);
                        // dismiss runs a fixed 300 ms after the animation starts, regardless of
                        // how long the exit animations last; the Handler posts to the thread that
                        // delivers the animation callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 300);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Re-enabling restores the button in case this same instance is shown
                        // again.
                        iv_btn_close.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
    }

    private void share(ShareAction shareAction, SHARE_MEDIA share_media) {
        // Without a connection only a toast is shown, and umShareListener receives no callback for
        // this attempt.
        if (!TDevice.hasInternet()) {
            Utils.showToast(activity.getResources().getString(R.string.no_network));
            return;
        }
        if (share_media.equals(SHARE_MEDIA.SINA)) {
            UMImage thumb = null;
            // TextUtils.isEmpty is true for null as well as "", so either case falls back to the
            // app launcher icon as the image.
            if (TextUtils.isEmpty(imgUrl)) {
                thumb = new UMImage(activity, BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher));
            } else {
                thumb = new UMImage(activity, imgUrl);
            }
            thumb.compressStyle = UMImage.CompressStyle.QUALITY;
            thumb.setThumb(new UMImage(activity, imgUrl));
            // Weibo gets the image as media with the text set to the title and the link on two
            // lines, not a web card.
            shareAction.setPlatform(share_media)
                    .withMedia(thumb)
                    .withText(title + "\n" + actionUrl)
                    .setCallback(umShareListener)
                    .share();
        } else if (share_media.equals(SHARE_MEDIA.QQ) || share_media.equals(SHARE_MEDIA.QZONE)) {
            {
                UMWeb web = new UMWeb(actionUrl);
                web.setTitle(title);//标题
                // The check is case-sensitive, so only the forms "http:" and "Http:" are
                // rewritten; for example an image URL starting "Http:" comes out starting
                // "https:". The result is stored back into the field, so later QQ or other shares
                // from this dialog use the rewritten URL.
                if (imgUrl.startsWith("http:") || imgUrl.startsWith("Http:")) {
                    imgUrl = imgUrl.replaceFirst("http:", "https:").replaceFirst("Http:", "https:");
                }
                Logs.loge("share", "actionUrl=" + actionUrl);
                Logs.loge("share", "imgUrl=" + imgUrl);
                web.setThumb(new UMImage(activity, imgUrl));
                web.setDescription(description);
                shareAction.setPlatform(share_media)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        } else {
            {
                // WEIXIN, WEIXIN_CIRCLE and MORE all reach this branch and share a web card using
                // imgUrl exactly as currently stored.
                UMWeb web = new UMWeb(actionUrl);
                web.setTitle(title);//标题
                web.setThumb(new UMImage(activity, imgUrl));
                web.setDescription(description);
                shareAction.setPlatform(share_media)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        }
    }
}
