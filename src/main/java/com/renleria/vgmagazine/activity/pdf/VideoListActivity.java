/*
 * Lists the videos handed over in the intent and opens the one tapped. onCreate reads the list
 * from the serializable extra named by BUNDLE_VIDEOLIST and gives it to a VideoListAdapter. A tap
 * logs the chosen URL, opens it through Utils.showWebviewActivity and closes this screen.
 */
package com.renleria.vgmagazine.activity.pdf;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renleria.vgmagazine.adapter.VideoListAdapter;
import com.renleria.vgmagazine.bean.VideoBean;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;

import java.util.List;

public class VideoListActivity extends ListActivity{

    public static String BUNDLE_VIDEOLIST = "videoList";

    List<VideoBean> videoBeanList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoBeanList = (List<VideoBean>) getIntent().getSerializableExtra(BUNDLE_VIDEOLIST);

        this.setListAdapter(new VideoListAdapter(getLayoutInflater(),videoBeanList));
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Logs.loge("onListItemClick","position="+position +" videoBeanList="+videoBeanList.get(position).getUrl());
        Utils.showWebviewActivity(VideoListActivity.this,videoBeanList.get(position).getUrl(),null);
        // finish() removes this list from the back stack, so returning from the opened page skips
        // it.
        finish();
    }
}
