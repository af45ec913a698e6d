package com.renleria.vgmagazine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.VideoBean;
import com.renleria.vgmagazine.utils.ImageLoaderManager;

import java.util.List;

/**
 * List adapter for a magazine's videos: one row per video with its thumbnail and title.
 */
public class VideoListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<VideoBean> mVideoList;

    public VideoListAdapter(LayoutInflater inflater, List<VideoBean> videoList) {
        mInflater = inflater;
        mVideoList = videoList;
    }

    @Override
    public int getCount() {
        // VideoListActivity passes the intent's list as it is, which is null when the extra is missing.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not video ids, so they shift whenever the list changes;
        // hasStableIds stays false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may still show another video, so the title and the thumbnail are both set
        // on every call. Inflating with attachToRoot false lets the list attach the row itself.
        View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_video, parent, false);
        VideoBean video = mVideoList.get(position);
        ((TextView) v.findViewById(R.id.tv_video_title)).setText(video.getTitle());
        // The inflater is the list activity's own, so its context is that activity.
        ImageLoaderManager.loadImage((Activity) mInflater.getContext(), video.getThumbnail(),
                (ImageView) v.findViewById(R.id.iv_video_thumbnail), ImageLoaderManager.BITMAP_TYPE_PROMOTION);
        return v;
    }
}
