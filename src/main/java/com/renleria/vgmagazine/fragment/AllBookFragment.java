/*
 * Builds the "all books" shelf from local download tasks and handles taps on its items. addTask
 * sorts every UCG task into downloaded or undownloaded lists by status and file presence, keeps
 * only finished UGP tasks, and, while offline, rebuilds boughtModelList from tasks whose URL is in
 * a saved per-user set before calling filterList. filterList prepends trial and free tasks whose
 * book id is not yet present, rebuilds the type drop-down, filters by the selected typeId and
 * sorts the result into boughtModelList_display. A tap picks the URL to use (trial URL, normal
 * URL, or mobile vs normal from a stored flag or a dialog) and then opens, pauses or starts the
 * download.
 */
package com.renleria.vgmagazine.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.adapter.DialogListAdapter;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.BookTypeListItemBean;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.download.TasksManagerModel;
import com.renleria.vgmagazine.interf.OnTabReselectListener;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Str2IntComparator;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.widget.MyTaskViewHolder;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllBookFragment extends BaseShelfFragment implements OnTabReselectListener {
    private static String TAG = "AllBookFragment";
    /**
     * Kept as a field so the dialog's item callback can dismiss it after the choice is handled.
     */
    private MaterialDialog md;
    /**
     * Sort direction handed to Str2IntComparator; starts false and is flipped on each tap of the
     * time filter.
     */
    private boolean isFromOldToNew = false;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The adapter is built on boughtModelList_display and stored in adapter, so later changes
        // to that list show after notifyDataSetChanged.
        recyclerView.setAdapter(adapter = new GridItemAdapter(boughtModelList_display, MyTaskViewHolder.TYPE_ALLBOOK, false, false, itemOnClickListener, null));
    }
    @Override
    protected void addTask() {
        // The lists are cleared, not replaced, so repeated refreshes start from empty without
        // dropping the existing instances.
        if (undownloadUCGTaskList != null) {
            undownloadUCGTaskList.clear();
        }
        if (downloadedUCGTaskList != null) {
            downloadedUCGTaskList.clear();
        }
        if (downloadedUGPTaskList != null) {
            downloadedUGPTaskList.clear();
        }
        if (boughtModelList != null) {
            boughtModelList.clear();
        }
        // Saved URL set keyed by the user id as a string, or "-1" with no user; an empty set is
        // the default, so nothing matches offline for a new key.
        Set<String> set = BaseApplication.get(String.valueOf(getUserBean() == null ? -1 : getUserBean().getId()),new HashSet<String>());
        List<TasksManagerModel> list;
        if (TasksManager.getImpl().getAllUCGTasks() != null) {
            list = TasksManager.getImpl().getAllUCGTasks();
            for (int i = 0; i < list.size(); i++) {
                int status;
                status = TasksManager.getImpl()
                        .getStatus(list.get(i).getId(), list.get(i).getPath());
                // -3: 下载完成
                if (status == FileDownloadStatus.completed && TasksManager.getImpl().isExist(list.get(i).getId())) {
                    downloadedUCGTaskList.add(list.get(i));
                } else {
                    undownloadUCGTaskList.add(list.get(i));
                }
                // Only offline is the bought list rebuilt from local tasks, adding a task whenever
                // its URL equals a saved URL.
                if(!TDevice.hasInternet()){
                    for (String urlStr :set) {
                        if(list.get(i).getUrl().equals(urlStr)){
                            boughtModelList.add(list.get(i));
                        }
                    }
                }
            }
        }

        if (TasksManager.getImpl().getAllUGPTasks() != null) {
            list = TasksManager.getImpl().getAllUGPTasks();
            for (int i = 0; i < list.size(); i++) {
                int status;
                status = TasksManager.getImpl()
                        .getStatus(list.get(i).getId(), list.get(i).getPath());
                // UGP tasks that are not completed with an existing file are skipped entirely;
                // there is no undownloaded UGP list.
                if (status == FileDownloadStatus.completed && TasksManager.getImpl().isExist(list.get(i).getId())) {
                    downloadedUGPTaskList.add(list.get(i));
                }
                if(!TDevice.hasInternet()){
                    for (String urlStr :set) {
                        if(list.get(i).getUrl().equals(urlStr)){
                            boughtModelList.add(list.get(i));
                        }
                    }
                }
            }
        }
        // Offline the display is rebuilt at once; refreshList follows addTask with
        // getUserBookShelf.
        if(!TDevice.hasInternet()){
            filterList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_filter_time:
                // Flips the direction, then swaps the arrow icon; setBounds is needed because
                // setCompoundDrawables uses the bounds already set on the drawable.
                isFromOldToNew = !isFromOldToNew;
                if (isFromOldToNew) {
                    Drawable drawabletop = getResources().getDrawable(R.drawable.btn_time_up_selector);
                    drawabletop.setBounds(0, 0, drawabletop.getMinimumWidth(), drawabletop.getMinimumHeight());
                    tv_filter_time.setCompoundDrawables(drawabletop, null, null, null);
                } else {
                    Drawable drawabletop = getResources().getDrawable(R.drawable.btn_time_down_selector);
                    drawabletop.setBounds(0, 0, drawabletop.getMinimumWidth(), drawabletop.getMinimumHeight());
                    tv_filter_time.setCompoundDrawables(drawabletop, null, null, null);
                }
                // Only the shown list is re-sorted here; filterList sorts again with the same
                // flag, so the choice survives refreshes.
                Collections.sort(boughtModelList_display, new Str2IntComparator(isFromOldToNew));
                if (adapter != null) {
                    adapter.setmBoughtModelList_display(boughtModelList_display);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void filterList() {
        if (boughtModelList_display != null) {
            boughtModelList_display.clear();
        }
        // Snapshot of the bought list before any insertions; the duplicate checks below compare
        // book ids only against this snapshot. Example: snapshot holds book 7, a trial for book 7
        // is skipped, a trial for book 9 is prepended.
        List<TasksManagerModel> temp = new ArrayList<TasksManagerModel>();
        temp.addAll(boughtModelList);

        // 还没下载的试读文件
        for (int i = undownloadUCGTaskList.size() - 1; i >= 0; i--) {
            // Only entries with getIsTrail() == 1 are added from the UCG lists.
            if ( undownloadUCGTaskList.get(i).getIsTrail() == 1) {
                boolean isExist = false;
                for (int j = 0; j < temp.size(); j++) {
                    if (undownloadUCGTaskList.get(i).getBookid() == temp.get(j).getBookid()) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    boughtModelList.add(0, undownloadUCGTaskList.get(i));
                    boughtModelList_display.add(0, undownloadUCGTaskList.get(i));
                }
            }
        }
        // 还没下载的试读文件 end

        // 已经下载的试读文件
        for (int i = downloadedUCGTaskList.size() - 1; i >= 0; i--) {
            // Same rule for finished trial tasks; they are inserted after the undownloaded ones,
            // so they end up ahead of them.
            if (downloadedUCGTaskList.get(i).getIsTrail() == 1) {
                boolean isExist = false;
                for (int j = 0; j < temp.size(); j++) {
                    if (downloadedUCGTaskList.get(i).getBookid() == temp.get(j).getBookid()) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    boughtModelList.add(0, downloadedUCGTaskList.get(i));
                    boughtModelList_display.add(0, downloadedUCGTaskList.get(i));
                }
            }
        }

        // 已经下载的试读文件 end

        // 已经下载的免费文件

        for (int i = downloadedUGPTaskList.size() - 1; i >= 0; i--) {
            // Finished UGP tasks are added without a trial check, again only when their book id is
            // not in the snapshot.
            boolean isExist = false;
            for (int j = 0; j < temp.size(); j++) {
                if (downloadedUGPTaskList.get(i).getBookid() == temp.get(j).getBookid()) {
                    isExist = true;
                }
            }
            Logs.loge("downloadedUGPTaskList", "isExist=" + isExist);
            if (!isExist) {
                boughtModelList.add(0, downloadedUGPTaskList.get(i));
                boughtModelList_display.add(0, downloadedUGPTaskList.get(i));
            }
        }
        // 已经下载的免费文件 end
        bookTypeList.clear();
        // With an empty bought list the type list stays empty and the drop-down adapter is not
        // notified.
        if (boughtModelList != null && boughtModelList.size() > 0) {
            Set<Integer> set = new HashSet<>();
            for (int i = 0; i < boughtModelList.size(); i++) {
                if (!set.contains(boughtModelList.get(i).getTypeId())) {
                    bookTypeList.add(new BookTypeListItemBean(boughtModelList.get(i).getTypeId(),0,boughtModelList.get(i).getTypeName()));
                }

                set.add(boughtModelList.get(i).getTypeId());
            }
            bookTypeList.add(0,new BookTypeListItemBean(0,1,"全部类别"));
            if(listDropDownAdapter != null){
                listDropDownAdapter.notifyDataSetChanged();
            }

        }
        // Cleared again so the type filter below is the only thing that fills the shown list.
        boughtModelList_display.clear();
        // typeId 0 means every type, the same id given to the first drop-down entry.
        if(typeId != 0){
            for (int i = 0; i < boughtModelList.size(); i++) {
                if(boughtModelList.get(i).getTypeId() == typeId){
                    boughtModelList_display.add(boughtModelList.get(i));
                }
            }
        }else {
            boughtModelList_display.addAll(boughtModelList);
        }


        // 默认isFromOldToNew = false; 即从新到旧
        Collections.sort(boughtModelList_display, new Str2IntComparator(isFromOldToNew));
        // An empty result, whether from no books or from the type filter, shows the empty view in
        // place of the grid.
        if (boughtModelList_display.size() == 0) {
            tv_empty.setText("书架空空如也");
            rl_empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The loading indicator is hidden and the filter bar shown in both cases.
        loading_indicator.setVisibility(View.GONE);
        ll_filter.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setmBoughtModelList_display(boughtModelList_display);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void refreshList() {
        Logs.loge(TAG, "refreshList - " + getContext());

        // 更新数据
        this.addTask();
        getUserBookShelf();
    }

    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Rows carry their MyTaskViewHolder as tag; taps without one, or on a position past
            // the current list end, are ignored.
            if (v.getTag() == null)
                return;
            final MyTaskViewHolder holder = (MyTaskViewHolder) v.getTag();
            if (holder.position >= boughtModelList_display.size()) {
                return;
            }
            // Preference key for the mobile/normal choice: prefix, user id or -1, then book id;
            // user 12 and book 345 give "KEY_ISMOBILE_DOWNLOAD12345".
            String tag = "KEY_ISMOBILE_DOWNLOAD"+ (getUserBean() == null ? -1 : getUserBean().getId())+boughtModelList_display.get(holder.position).getBookid();
            // The user id goes into the download path only for type 11 items with a logged-in
            // user; otherwise -1. The path, and so the download id, depends on this value.
            int user = -1;
            if(boughtModelList_display.get(holder.position).getTypeId() == 11 && getUserBean() != null){
                user = getUserBean().getId();
            }
            String url;
            Logs.loge("itemOnClickListener", "tag=" + tag + " BaseApplication.contains(tag)=" + BaseApplication.contains(tag));
            // Trial items use their stored URL directly, with no version choice.
            if (boughtModelList_display.get(holder.position).getIsTrail() == 1) {
                url = boughtModelList_display.get(holder.position).getUrl();
            } else {// 试读文件另外处理
                // Without a mobile URL the normal one is used and false is stored for the key, so
                // no dialog appears later.
                if (StringUtils.isEmpty(boughtModelList_display.get(holder.position).getMobileurl())) {
                    BaseApplication.set(tag, false);
                    url = boughtModelList_display.get(holder.position).getNormalurl();
                    Logs.loge(TAG, "itemOnClickListener isEmpty url=" + url);
                } else {
                    String urlm = boughtModelList_display.get(holder.position).getMobileurl();
                    String urln = boughtModelList_display.get(holder.position).getNormalurl();
                    // Ids are derived from URL plus path the same way as below, so they match the
                    // tasks TasksManager tracks.
                    int downloadIdm = FileDownloadUtils.generateId(urlm,
                            TasksManager.getFileDownloadPath(context, urlm, user));
                    int downloadIdn = FileDownloadUtils.generateId(urln,
                            TasksManager.getFileDownloadPath(context, urln, user));
                    String filePathm = TasksManager.getFileDownloadPath(context, urlm, user);
                    String filePathn = TasksManager.getFileDownloadPath(context, urln, user);
                    int statusm = TasksManager.getImpl().getStatus(downloadIdm, filePathm);
                    int statusn = TasksManager.getImpl().getStatus(downloadIdn, filePathn);
                    Logs.loge(TAG," mobileDownloadId=" + downloadIdm + " mobileDownloadPath="+ filePathm + " mobileStatus="
                            + statusm + " normalDownloadId=" + downloadIdn+ " normalDownloadPath="+ filePathn + " normalStatus="
                            + statusn);
                    // An existing finished copy decides the stored flag; mobile wins when both
                    // exist, and with neither the flag is left unchanged.
                    if(TasksManager.getImpl().isDownloaded(statusm) && TasksManager.getImpl().isExist(downloadIdm)){
                        BaseApplication.set(tag,true);
                    }else if (TasksManager.getImpl().isDownloaded(statusn) && TasksManager.getImpl().isExist(downloadIdn)){
                        BaseApplication.set(tag,false);
                    }

                    // No stored choice yet: a dialog asks for the version, and the method returns
                    // here, so the callback repeats the open/pause/start steps itself.
                    if(!BaseApplication.contains(tag)){
                        List<String> list = new ArrayList<String>();
                        list.add("手机版");
                        list.add("普通版");
                        DialogListAdapter dialogListAdapter = new DialogListAdapter(mInflater, list);
                        md = new MaterialDialog.Builder(context).title("设置")
                                .adapter(dialogListAdapter, null)
                                .show();
                        // Copied into a final local so the anonymous listener can read it.
                        final int finalUser = user;

                        dialogListAdapter.setmItemClickListener(new DialogListAdapter.RecyclerViewItemClickListener(){
                            @Override
                            public void onItemClick(View view1, int position) {
                                String url;

                                // Position 0 is the first dialog row ("手机版", mobile); any other
                                // position picks the normal URL. The choice is stored under the
                                // same key built above.
                                if(position == 0){
                                    BaseApplication.set("KEY_ISMOBILE_DOWNLOAD"+(getUserBean() == null ? -1 : getUserBean().getId())+boughtModelList_display.get(holder.position).getBookid(),true);
                                    url = boughtModelList_display.get(holder.position).getMobileurl();
                                }else{
                                    BaseApplication.set("KEY_ISMOBILE_DOWNLOAD"+(getUserBean() == null ? -1 : getUserBean().getId())+boughtModelList_display.get(holder.position).getBookid(),false);
                                    url = boughtModelList_display.get(holder.position).getNormalurl();
                                }
                                // Written back onto the model so clickToStartDownload and later
                                // taps use the chosen URL.
                                boughtModelList_display.get(holder.position).setUrl(url);
                                int downloadId = FileDownloadUtils.generateId(url,
                                        TasksManager.getFileDownloadPath(context, url, finalUser));
                                holder.setId(FileDownloadUtils.generateId(url,
                                        TasksManager.getFileDownloadPath(context, url, finalUser)));
                                holder.setPath(TasksManager.getFileDownloadPath(context, url, finalUser));
                                // Registers this holder under the download id so progress
                                // callbacks update this row.
                                TasksManager.getImpl().updateViewHolder(downloadId, holder);
                                int status = TasksManager.getImpl().getStatus(holder.id, holder.path);
                                Logs.loge(TAG, " holder.id=" + holder.id + " status=" + status);
                                if (TasksManager.getImpl().isDownloaded(status) && TasksManager.getImpl().isExist(holder.id)) {
                                    Logs.loge(TAG, "itemOnClickListener dialog 已经下载 进入pdf Activity");
                                    goPdfActivity(holder.id);
                                    holder.rl_download_progress.setVisibility(View.GONE);
                                    holder.updateDownloaded();
                                } else if (TasksManager.getImpl().isDownloading(status)) {
                                    Logs.loge(TAG, "itemOnClickListener dialog 正在下载，点击button暂停");
                                    FileDownloader.getImpl().pause(holder.id);
                                    holder.updatePaused();
                                } else {
                                    Logs.loge(TAG, "itemOnClickListener dialog 开始任务 boughtModelList="
                                            + boughtModelList_display.toString());
                                    clickToStartDownload(boughtModelList_display.get(holder.position), holder,
                                            taskDownloadListener);
                                }
                                // Dismissed after handling in every branch, using the dialog
                                // stored in md.
                                md.dismiss();
                            }
                        });
                        return;
                    }
                    else{
                        // The key was just checked to exist, so the true default applies only if
                        // it is gone by then.
                        if(BaseApplication.get(tag,true)){
                            url = boughtModelList_display.get(holder.position).getMobileurl();
                        }else{
                            url = boughtModelList_display.get(holder.position).getNormalurl();
                        }
                        Logs.loge(TAG, "itemOnClickListener contains url=" + url);
                    }

                }

            }

            int userId = -1;
            // Same rule as for user above, recomputed because trial items skip that block.
            if (boughtModelList_display.get(holder.position).getTypeId() == 11 && getUserBean() != null) {
                userId = getUserBean().getId();
            }
            // Stores the resolved URL on the model before the id and path are derived from it.
            boughtModelList_display.get(holder.position).setUrl(url);

            int downloadId = FileDownloadUtils.generateId(url,
                    TasksManager.getFileDownloadPath(context, url, userId));
            holder.setId(FileDownloadUtils.generateId(url,
                    TasksManager.getFileDownloadPath(context, url, userId)));
            holder.setPath(TasksManager.getFileDownloadPath(context, url, userId));
            TasksManager.getImpl().updateViewHolder(downloadId, holder);
            int status = TasksManager.getImpl().getStatus(holder.id, holder.path);
            Logs.loge(TAG, "downloadId=" + downloadId + " holder.id=" + holder.id + " status=" + status);

            // Three outcomes: finished with its file present opens the reader, downloading pauses,
            // anything else starts the download, so a second tap on a running download pauses it.
            if (TasksManager.getImpl().isDownloaded(status) && TasksManager.getImpl().isExist(holder.id)) {
                Logs.loge(TAG, "itemOnClickListener 已经下载 进入pdf Activity");
                goPdfActivity(holder.id);
                holder.rl_download_progress.setVisibility(View.GONE);
                holder.updateDownloaded();
            } else if (TasksManager.getImpl().isDownloading(status)) {
                Logs.loge(TAG, "itemOnClickListener 正在下载，点击button暂停");
                FileDownloader.getImpl().pause(holder.id);
                holder.updatePaused();
            } else {
                Logs.loge(TAG, "itemOnClickListener 开始任务 boughtModelList=" + boughtModelList_display.toString());
                clickToStartDownload(boughtModelList_display.get(holder.position), holder, taskDownloadListener);
            }
        }
    };

    @Override
    public void onTabReselect() {
        Logs.loge(TAG, "onTabReselect - " + getContext());
        // recyclerView may still be null if the tab is reselected before the view is set up.
        if(recyclerView != null){
            recyclerView.scrollToPosition(0);
        }

        // Reselecting the tab also reloads the lists through refreshList.
        refreshList();
    }
}
