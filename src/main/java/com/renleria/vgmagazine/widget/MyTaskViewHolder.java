/*
 * Holds the views of one book item, either a detail-page read button or a grid tile with a
 * progress label, and maps download-state callbacks onto them. The constructor's type argument
 * only chooses which views are looked up. The update methods switch on the type field instead,
 * which stays TYPE_DETAIL (0) until setType is called. Views not bound for the chosen layout stay
 * null, which is why most updates check for null first. id, position and path record which book
 * the holder shows.
 */
package com.renleria.vgmagazine.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseTaskViewHolder;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.Utils;

public class MyTaskViewHolder extends BaseTaskViewHolder {
	static String TAG = "MyTaskViewHolder";
    public RelativeLayout rl_download_progress;
    public ImageView img_cover;
    public TextView tv_download_progress_bg;
    public TextView tv_name;
    public TextView tv_time;
    public ImageView img_righttop_icon;
    public TextView tv_download;
    public Button button;
    public ImageView img_delete_icon;
    /**
     * Compared with 11 in updateDownloaded to pick the trial label; it is 0 until setType_id is
     * called.
     */
    int type_id;
    public boolean isTrial;
    public int type; // one of the TYPE_* constants
    public int id; //book_id
    public int position;
    public String path; //book path

    public static final int TYPE_DETAIL = 0;

    public static final int TYPE_ALLBOOK = 1;
    public static final int TYPE_DOWNLOADED = 2;
    public static final int TYPE_UNDOWNLOAD = 3;


    /**
     * isTrial is stored for updateDownloaded and also picks which detail button is bound; an
     * unknown type binds no views.
     */
    public MyTaskViewHolder(View item, int type, boolean isTrial) {
        super(item);
        this.isTrial = isTrial;
        switch (type) {
            case TYPE_DETAIL:
                assignViews(item, isTrial);
                break;
            case TYPE_ALLBOOK:
            case TYPE_DOWNLOADED:
            case TYPE_UNDOWNLOAD:
                assignGridViews(item);
                break;
        }
    }
    public void setType_id(int type_id) {
        this.type_id = type_id;
    }
    /**
     * Detail layout: binds only the button, choosing the free-trial button or the read-now button
     * depending on isTrial.
     */
    private void assignViews(View item, boolean isTrial) {
        if (isTrial) {
            button = item.findViewById(R.id.btn_bookdetail_tryfree);
        } else {
            button = item.findViewById(R.id.btn_bookdetail_readnow);
        }
    }

    private void assignGridViews(View item) {
        img_cover =  item.findViewById(R.id.iv_bookdetail_cover);
        tv_name = item.findViewById(R.id.tv_magazine_name);
        img_righttop_icon =  item.findViewById(R.id.iv_magazineinfo_righttop_corner);
        tv_download = item.findViewById(R.id.tv_magazine_download);
        tv_download_progress_bg = item.findViewById(R.id.tv_download_progress_bg);
        rl_download_progress = item.findViewById(R.id.rl_download_progress);
        img_delete_icon =  item.findViewById(R.id.iv_magazineinfo_delete);

    }
    public void update(int id, int position) {
        this.id = id;
        this.position = position;
    }
    /**
     * Needs a holder built with a grid type, because only assignGridViews binds img_delete_icon.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (deleteMode) {
            img_delete_icon.setVisibility(View.VISIBLE);
        } else {
            img_delete_icon.setVisibility(View.GONE);
        }
    }
	/**
	 * When the download finishes, the detail button returns to its read label, while grid tiles
	 * show 100% and hide the progress container. TYPE_UNDOWNLOAD does the same as the other grid
	 * types.
	 */
	public void updateDownloaded() {
        Logs.loge(TAG,"updateDownloaded");
       switch (type) {
           case TYPE_DETAIL:
               if (button != null) {
                   // Trial books show one of two trial labels chosen by type_id; full books show
                   // the read-now label.
                   if (isTrial) {
                       if (type_id==11){
                           button.setText("免费试读");
                       }else{
                           button.setText("阅读体验版");
                       }
                   } else {
                       button.setText("立即阅读");
                   }
               }
               break;
           case TYPE_ALLBOOK:
           case TYPE_DOWNLOADED:
                   if (tv_download != null)
                       tv_download.setText("100%");
                   if (rl_download_progress != null)
                       rl_download_progress.setVisibility(View.GONE);
               break;
           case TYPE_UNDOWNLOAD:
               if (tv_download != null)
                   tv_download.setText("100%");
               if (rl_download_progress != null)
                   rl_download_progress.setVisibility(View.GONE);
               break;
       }
	}
	/**
	 * The detail button and the grid label format current/total with two different StringUtils
	 * helpers; the log line calls the detail formatter as well, on each call.
	 */
	public void updateDownloading(int current, int total) {
        Logs.loge(TAG,"updateDownloading StringUtils.getHundredPercent(sofar, total)="+StringUtils.getHundredPercent(current, total));
        switch (type) {
            case TYPE_DETAIL:
                if (button != null)
                    button.setText(StringUtils.getHundredPercent(current, total));
                break;
            case TYPE_ALLBOOK:
            case TYPE_DOWNLOADED:
            case TYPE_UNDOWNLOAD:
                if (tv_download != null) {
                    tv_download.setText(StringUtils.getUnitPercent(current,total));

                }
                if (tv_download_progress_bg != null) {
                    tv_download_progress_bg.setVisibility(View.GONE);
                }
                break;
        }
	}
	/**
	 * When paused, the detail button offers to continue, and grid tiles clear the label and show
	 * the progress background again; updateError and updateNotDownloaded leave grid tiles in this
	 * same state.
	 */
	public void updatePaused() {
        Logs.loge(TAG,"updatePaused");
        switch (type) {
            case TYPE_DETAIL:
        if (button != null) {
                    button.setText("继续下载");
            }
        break;
            case TYPE_ALLBOOK:
            case TYPE_DOWNLOADED:
            case TYPE_UNDOWNLOAD:
                if (tv_download != null) {
                    tv_download.setText("");
                    tv_download_progress_bg.setVisibility(View.VISIBLE);
                }

                break;
        }

	}
	/**
	 * When queued, grid tiles start at 0% with the progress background hidden, as during
	 * downloading.
	 */
	public void updatePending() {
        Logs.loge(TAG,"updatePending");
        switch (type) {
            case TYPE_DETAIL:
                if (button != null)
                    button.setText("等待下载");
                break;
            case TYPE_ALLBOOK:
            case TYPE_DOWNLOADED:
            case TYPE_UNDOWNLOAD:
                if (tv_download != null) {
                    tv_download.setText("0%");
                }
                if (tv_download_progress_bg != null) {

                    tv_download_progress_bg.setVisibility(View.GONE);
                }
                break;
        }
	}
	/**
	 * Shows a toast first, with an extra hint when the message mentions a denied permission, then
	 * sets the same view state as updatePaused. A null message skips the hint and appears as the
	 * text null through string concatenation.
	 */
	public void updateError(Throwable e) {
        Logs.loge(TAG,"updateError="+e.getMessage());
        if (e.getMessage() != null && e.getMessage().contains("Permission denied")){
            Utils.showToast("发生错误：权限未被授权，请尝试授权、更改下载路径或者联系客服。" + e.getMessage());
        } else {
            Utils.showToast("发生错误："+e.getMessage());
        }

        switch (type) {
            case TYPE_DETAIL:
                if (button != null) {
                    button.setText("继续下载");
                }
                break;
            case TYPE_ALLBOOK:
            case TYPE_DOWNLOADED:
            case TYPE_UNDOWNLOAD:
                if (tv_download != null) {
                    tv_download.setText("");
                    tv_download_progress_bg.setVisibility(View.VISIBLE);
                }

                break;
        }
	}
    /**
     * Detail holders are left untouched; grid tiles go back to the empty label with the progress
     * background shown.
     */
    public void updateNotDownloaded() {
        Logs.loge(TAG,"updateNotDownloaded");
        switch (type) {
            case TYPE_DETAIL:
                break;
            case TYPE_ALLBOOK:
            case TYPE_DOWNLOADED:
            case TYPE_UNDOWNLOAD:
                if (tv_download != null) {
                    tv_download.setText("");
                    tv_download_progress_bg.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * id is also written by update, so this returns whichever of update or setId ran last.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
