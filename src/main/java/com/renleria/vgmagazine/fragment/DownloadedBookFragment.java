/*
 * Shows the user's downloaded magazines as a grid, filtered by category and sorted by time, and
 * lets the user open, pause, start or delete each one. addTask sorts the download manager's tasks
 * into downloaded and not-yet-downloaded lists. When offline it also rebuilds the bought list from
 * locally saved URLs and calls filterList itself. filterList merges the downloaded trial and UGP
 * tasks into boughtModelList, rebuilds the category dropdown and pushes the filtered, sorted
 * display list to the adapter. Item taps choose a URL, which may mean asking for a mobile or
 * normal edition. The tap then binds the view holder to that URL's download id and opens, pauses
 * or starts it; delete paths remove the file and task record and then reload.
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
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyTaskViewHolder;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadedBookFragment extends BaseShelfFragment implements OnTabReselectListener {

    private static String TAG = "DownloadedBookFragment";
    /**
     * Sort direction passed to Str2IntComparator; it starts false, matching the down-arrow icon,
     * and each tap on the time filter flips it.
     */
    private boolean isFromOldToNew = false;

    /**
     * Holds the edition chooser dialog so the item callback created with it can dismiss it after a
     * choice.
     */
    private MaterialDialog md;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The adapter shares the fragment's boughtModelList_display list, so every later change to
        // that list needs a notifyDataSetChanged to show.
        adapter = new GridItemAdapter(boughtModelList_display, MyTaskViewHolder.TYPE_DOWNLOADED, false, false, this.itemOnClickListener, this.itemOnLongClickListener);
        recyclerView.setAdapter(adapter);
        // The delete button toggles delete mode and swaps its icon to match; in delete mode a tap
        // on an item asks to delete it instead of opening it.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.ismIsDeleteMode()) {
                    adapter.setmIsDeleteMode(false);
                    btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_selector);
                } else {
                    adapter.setmIsDeleteMode(true);
                    btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_confirm_selector);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Without a logged-in user the delete button is hidden; otherwise its icon is synced to
        // the adapter's current mode, which matters when the view is rebuilt while in delete mode.
        if (getUserBean() == null) {
            btn_delete.setVisibility(View.GONE);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            if (adapter.ismIsDeleteMode()) {
                btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_confirm_selector);
            } else {
                btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_selector);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the time filter is handled here: it flips the direction, swaps the arrow icon and
        // re-sorts the current display list in place without refetching.
        if (id == R.id.rl_filter_time) {
            isFromOldToNew = !isFromOldToNew;
            if (isFromOldToNew) {
                Drawable drawable = getResources().getDrawable(R.drawable.btn_time_up_selector);
                // setCompoundDrawables does not size the drawable itself, so its bounds must be
                // set first or it would not be drawn at its natural size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_filter_time.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.btn_time_down_selector);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_filter_time.setCompoundDrawables(drawable, null, null, null);
            }
            Collections.sort(boughtModelList_display, new Str2IntComparator(isFromOldToNew));
            if (adapter != null) {
                adapter.setmBoughtModelList_display(boughtModelList_display);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void addTask() {
        // All four lists are rebuilt from scratch on every call, so tasks deleted since the last
        // call drop out.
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
        // The saved set of downloaded book URLs is stored under the user id as a string, or "-1"
        // when no user is logged in, so offline shelves are per user.
        Set<String> downloadedBookSet = BaseApplication.get(String.valueOf(getUserBean() == null ? -1 : getUserBean().getId()), new HashSet<String>());
        if (TasksManager.getImpl().getAllUCGTasks() != null) {
            List<TasksManagerModel> list = TasksManager.getImpl().getAllUCGTasks();
            for (int i = 0; i < list.size(); i++) {
                // A UCG task counts as downloaded only if the manager reports it completed and its
                // file still exists; every other UCG task goes to the undownloaded list.
                if ((TasksManager.getImpl().getStatus(list.get(i).getId(), list.get(i).getPath()) == FileDownloadStatus.completed) && TasksManager.getImpl().isExist(list.get(i).getId())) {
                    downloadedUCGTaskList.add(list.get(i));
                    // Only offline is boughtModelList built here, from downloaded UCG tasks whose
                    // URL is in the saved set; online it is left empty by this method.
                    if (!TDevice.hasInternet()) {
                        for (String s : downloadedBookSet) {
                            if (list.get(i).getUrl().equals(s)) {
                                boughtModelList.add(list.get(i));
                            }
                        }
                    }
                } else {
                    undownloadUCGTaskList.add(list.get(i));
                }
            }
        }
        if (TasksManager.getImpl().getAllUGPTasks() != null) {
            List<TasksManagerModel> list2 = TasksManager.getImpl().getAllUGPTasks();
            for (int i = 0; i < list2.size(); i++) {
                if ((TasksManager.getImpl().getStatus(list2.get(i).getId(), list2.get(i).getPath()) == FileDownloadStatus.completed) && TasksManager.getImpl().isExist(list2.get(i).getId())) {
                    // UGP tasks have no undownloaded list; only completed tasks with an existing
                    // file are kept.
                    downloadedUGPTaskList.add(list2.get(i));
                }
                // Unlike the UCG loop, this offline match runs for every UGP task, finished or
                // not; filterList later drops entries that are not downloaded.
                if (!TDevice.hasInternet()) {
                    for (String s : downloadedBookSet) {
                        if (list2.get(i).getUrl().equals(s)) {
                            boughtModelList.add(list2.get(i));
                        }
                    }
                }
            }
        }

        // Offline the shelf is refreshed here directly, since only the saved URLs are available to
        // build it from.
        if (!TDevice.hasInternet()) {
            filterList();
        }
    }

    @Override
    protected void filterList() {
        if (boughtModelList_display != null) {
            boughtModelList_display.clear();
        }
        int downloadedStatus = FileDownloadStatus.completed;
        // Removes through the iterator, which is needed to delete entries while walking the list,
        // dropping any entry whose status is not downloaded or whose file is gone.
        for (Iterator<TasksManagerModel> it = boughtModelList.iterator(); it.hasNext(); ) {
            TasksManagerModel model = it.next();
            downloadedStatus = TasksManager.getImpl().getStatus(model.getId(), model.getPath());
            if (!(TasksManager.getImpl().isDownloaded(downloadedStatus) && TasksManager.getImpl().isExist(model.getId()))) {
                it.remove();
            }
        }

        boolean isExist = false;
        // Each merge pass checks against a snapshot taken before the pass, so entries added during
        // a pass are not compared with later ones in the same pass.
        List boughtModelList_copy = new ArrayList(boughtModelList);

        // First pass merges downloaded UCG trial copies (isTrail 1) whose bookid is not already on
        // the shelf. Walking backwards while inserting at index 0 keeps source order: from [A, B],
        // B goes in first and then A in front of it, giving [A, B, ...].
        for (int x = downloadedUCGTaskList.size() - 1; x >= 0; x--) {
            Logs.loge("filterList", "2downloadedUCGTaskList.get(x).getIsTrail()=" + downloadedUCGTaskList.get(x).getIsTrail() + " getBookid()=" + downloadedUCGTaskList.get(x).getBookid() + " name=" + downloadedUCGTaskList.get(x).getName());
            if (downloadedUCGTaskList.get(x).getIsTrail() == 1) {
                isExist = false;
                for (int y = 0; y < boughtModelList_copy.size(); y++) {
                    if (downloadedUCGTaskList.get(x).getBookid() == ((TasksManagerModel) boughtModelList_copy.get(y)).getBookid()) {
                        isExist = true;
                    }
                }
                Logs.loge("filterList", "step2 isExist=" + isExist + " " + downloadedUCGTaskList.get(x).getName());
                if (!isExist) {
                    boughtModelList.add(0, downloadedUCGTaskList.get(x));
                }
            }
        }

        boughtModelList_copy.clear();
        boughtModelList_copy.addAll(boughtModelList);
        // Second pass merges downloaded UGP tasks that are not trials, with the same bookid check
        // and front insertion.
        for (int x = downloadedUGPTaskList.size() - 1; x >= 0; x--) {
            Logs.loge("filterList", "3downloadedUGPTaskList.get(x).getIsTrail()=" + downloadedUGPTaskList.get(x).getIsTrail() + " getBookid()=" + downloadedUGPTaskList.get(x).getBookid() + " name=" + downloadedUGPTaskList.get(x).getName());
            if (downloadedUGPTaskList.get(x).getIsTrail() != 1) {
                isExist = false;
                for (int y = 0; y < boughtModelList_copy.size(); y++) {
                    if (downloadedUGPTaskList.get(x).getBookid() == ((TasksManagerModel) boughtModelList_copy.get(y)).getBookid()) {
                        isExist = true;
                    }
                }
                Logs.loge("filterList", "step3 isExist=" + isExist + " " + downloadedUGPTaskList.get(x).getName());
                if (!isExist) {
                    boughtModelList.add(0, downloadedUGPTaskList.get(x));
                }
            }
        }

        boughtModelList_copy.clear();
        boughtModelList_copy.addAll(boughtModelList);
        // Third pass merges downloaded UGP trial copies, checked against a snapshot that already
        // includes the second pass's additions.
        for (int x = downloadedUGPTaskList.size() - 1; x >= 0; x--) {
            Logs.loge("filterList", "4downloadedUGPTaskList.get(x).getIsTrail()=" + downloadedUGPTaskList.get(x).getIsTrail() + " getBookid()=" + downloadedUGPTaskList.get(x).getBookid() + " name=" + downloadedUGPTaskList.get(x).getName());
            if (downloadedUGPTaskList.get(x).getIsTrail() == 1) {
                isExist = false;
                for (int y = 0; y < boughtModelList_copy.size(); y++) {
                    if (downloadedUGPTaskList.get(x).getBookid() == ((TasksManagerModel) boughtModelList_copy.get(y)).getBookid()) {
                        isExist = true;
                    }
                }
                Logs.loge("filterList", "step4 isExist=" + isExist + " " + downloadedUGPTaskList.get(x).getName());
                if (!isExist) {
                    boughtModelList.add(0, downloadedUGPTaskList.get(x));
                }
            }
        }

        // Categories are cleared even when the shelf ends up empty, so an empty shelf leaves the
        // dropdown with no entries at all.
        bookTypeList.clear();

        if (boughtModelList != null && boughtModelList.size() > 0) {
            // Collects each distinct type id once, in order of first appearance on the shelf.
            Set<Integer> aSet = new HashSet<Integer>();
            for (int i = 0; i < boughtModelList.size(); i++) {
                if (!aSet.contains(boughtModelList.get(i).getTypeId())) {
                    bookTypeList.add(new BookTypeListItemBean(boughtModelList.get(i).getTypeId(), 0, boughtModelList.get(i).getTypeName()));
                }
                aSet.add(boughtModelList.get(i).getTypeId());
            }

            // A synthetic entry with type id 0 is put at the top to stand for all categories,
            // which is the id the display filter below treats as no filter.
            bookTypeList.add(0, new BookTypeListItemBean(0, 1, "全部类别"));

            if (listDropDownAdapter != null) {
                listDropDownAdapter.notifyDataSetChanged();
            }
        }

        boughtModelList_display.clear();
        // A non-zero typeId keeps only that category's books; 0 shows the whole shelf.
        if (typeId != 0) {
            for (int i = 0; i < boughtModelList.size(); i++) {
                if (boughtModelList.get(i).getTypeId() == typeId) {
                    boughtModelList_display.add(boughtModelList.get(i));
                }
            }
        } else {
            boughtModelList_display.addAll(boughtModelList);
        }
        Collections.sort(boughtModelList_display, new Str2IntComparator(isFromOldToNew));
        // An empty shelf resets the category to all, shows the empty view, hides the delete button
        // and leaves delete mode, so a later non-empty shelf does not start in delete mode.
        if (boughtModelList.size() == 0) {
            this.typeId = 0;
            tv_empty.setText("书架空空如也");
            rl_empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_selector);
            if (adapter != null) {
                adapter.setmIsDeleteMode(false);
            }
        } else {
            rl_empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            // A non-empty shelf shows the delete button with the icon for the adapter's current
            // mode.
            if (adapter != null) {
                if (adapter.ismIsDeleteMode()) {
                    this.btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_confirm_selector);
                } else {
                    this.btn_delete.setBackgroundResource(R.drawable.btn_magazine_delete_selector);
                }
            }
        }
        // The loading indicator is hidden and the filter bar shown on both paths, since this is
        // where a load ends.
        loading_indicator.setVisibility(View.GONE);
        ll_filter.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setmBoughtModelList_display(boughtModelList_display);
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Views without a holder tag are ignored.
            if (view.getTag() == null) {
                return;
            }

            if (adapter.ismIsDeleteMode()) { //如果是删除的状态
                final MyTaskViewHolder holder = (MyTaskViewHolder) view.getTag();
                // The holder's position can be past the end of the list after a reload shrinks it,
                // so such taps are dropped.
                if (holder.position >= boughtModelList_display.size()) {
                    return;
                }
                showDialog(context, "提示", "确认删除 《" + boughtModelList_display.get(holder.position).getName() + "》 这本杂志？", "确认", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logs.loge(TAG, "getAdapterPosition=" + holder.position);
                        // Deletion removes the local file if present, then the task's database
                        // record and its view-holder binding, then the saved edition choice for
                        // this book, and finally reloads the shelf.
                        if (TasksManager.getImpl().isExist(holder.id)) {
                            new File(TasksManager.getImpl().getbyId(holder.id).getPath()).delete();
                        }
                        TasksManager.getImpl().removeTaskToDb(holder.id);
                        TasksManager.getImpl().removeTaskForViewHolder(holder.id);
                        //移除手机版/普通版的选择记录
                        BaseApplication.clearSharedKey("KEY_ISMOBILE_DOWNLOAD" + (getUserBean() == null ? -1 : getUserBean().getId()) + boughtModelList_display.get(holder.position).getBookid());
                        Logs.loge(TAG, "showDialog");
                        //刷新book列表
                        addTask();
                        getUserBookShelf();
                        adapter.setmBoughtModelList_display(boughtModelList_display);
                        adapter.notifyDataSetChanged();
                        myDialog.dismiss();
                        Utils.showToast("删除成功");
                    }
                });
            } else {//不是删除的状态
                String url = null;
                final MyTaskViewHolder holder = (MyTaskViewHolder) view.getTag();
                if (holder.position >= boughtModelList_display.size()) { //防止位置越界
                    return;
                }
                // Preference key for this book's edition choice, joining the user id (or -1) and
                // the bookid; for example user 7 and bookid 42 give "KEY_ISMOBILE_DOWNLOAD742".
                final String isMobileKey = "KEY_ISMOBILE_DOWNLOAD" + (getUserBean() == null ? -1 : getUserBean().getId()) + boughtModelList_display.get(holder.position).getBookid();
                // The user id goes into the download path only for books of type id 11 with a
                // logged-in user; every other book uses -1, so its path is shared across users.
                int userid = -1;

                if (boughtModelList_display.get(holder.position).getTypeId() == 11 && getUserBean() != null) {
                    userid = getUserBean().getId();
                }
                // Trial copies have a single URL; full books pick between mobile and normal
                // editions.
                if (boughtModelList_display.get(holder.position).getIsTrail() == 1) {
                    url = boughtModelList_display.get(holder.position).getUrl();
                } else {
                    // With no mobile URL the normal edition is recorded as the choice and used.
                    if (StringUtils.isEmpty(boughtModelList_display.get(holder.position).getMobileurl())) {
                        BaseApplication.set(isMobileKey, false);
                        url = boughtModelList_display.get(holder.position).getNormalurl();
                    } else {
                        String mobileUrl_temp = boughtModelList_display.get(holder.position).getMobileurl();
                        String normalUrl_temp = boughtModelList_display.get(holder.position).getNormalurl();
                        int mobileDownloadId = FileDownloadUtils.generateId(mobileUrl_temp, TasksManager.getFileDownloadPath(context, mobileUrl_temp, userid));
                        int normalDownloadId = FileDownloadUtils.generateId(normalUrl_temp, TasksManager.getFileDownloadPath(context, normalUrl_temp, userid));

                        String mobileDownloadPath = TasksManager.getFileDownloadPath(context, mobileUrl_temp, userid);
                        String normalDownloadPath = TasksManager.getFileDownloadPath(context, normalUrl_temp, userid);

                        int mobileStatus = TasksManager.getImpl().getStatus(mobileDownloadId, mobileDownloadPath);
                        int normalStatus = TasksManager.getImpl().getStatus(normalDownloadId, normalDownloadPath);
                        Logs.loge(TAG, " mobileDownloadId=" + mobileDownloadId + " mobileDownloadPath=" + mobileDownloadPath + " mobileStatus=" + mobileStatus + " normalDownloadId=" + normalDownloadId + " normalDownloadPath=" + normalDownloadPath + " normalStatus=" + normalStatus);
                        // An edition already on disk overrides any saved choice, mobile first; if
                        // neither is downloaded, the saved choice, if any, stands.
                        if (TasksManager.getImpl().isDownloaded(mobileStatus) && TasksManager.getImpl().isExist(mobileDownloadId)) {
                            BaseApplication.set(isMobileKey, true);
                        } else if (TasksManager.getImpl().isDownloaded(normalStatus) && TasksManager.getImpl().isExist(normalDownloadId)) {
                            BaseApplication.set(isMobileKey, false);
                        }

                        // With no choice saved, a chooser dialog handles the rest of the tap
                        // asynchronously, and the method returns so the shared code below does not
                        // run with a null URL.
                        if (!BaseApplication.contains(isMobileKey)) { //未选择版本时弹出选择对话框

                            final int userid_temp = userid;
                            List<String> editions = new ArrayList<>();
                            editions.add("手机版");
                            editions.add("普通版");
                            // This local adapter is the dialog's list adapter and hides the
                            // fragment's grid adapter inside this block.
                            DialogListAdapter adapter = new DialogListAdapter(mInflater, editions);
                            md = new MaterialDialog.Builder(context)
                                    .title("设置")
                                    .adapter(adapter, null)
                                    .show();

                            adapter.setmItemClickListener(new DialogListAdapter.RecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    String chosenUrl = null;
                                    // Row 0 is the mobile edition and any other row the normal
                                    // one; the choice is saved so later taps skip the dialog.
                                    if (position == 0) {
                                        BaseApplication.set("KEY_ISMOBILE_DOWNLOAD" + (getUserBean() == null ? -1 : getUserBean().getId()) + boughtModelList_display.get(holder.position).getBookid(), true);
                                        chosenUrl = boughtModelList_display.get(holder.position).getMobileurl();
                                    } else {
                                        BaseApplication.set("KEY_ISMOBILE_DOWNLOAD" + (getUserBean() == null ? -1 : getUserBean().getId()) + boughtModelList_display.get(holder.position).getBookid(), false);
                                        chosenUrl = boughtModelList_display.get(holder.position).getNormalurl();
                                    }
                                    // Once the choice is stored on the model, the holder is
                                    // rebound to the chosen URL's id and path, and then the same
                                    // open/pause/start decision as below is applied.
                                    boughtModelList_display.get(holder.position).setUrl(chosenUrl);
                                    //获取对应的id和path
                                    int download_id = FileDownloadUtils.generateId(chosenUrl, TasksManager.getFileDownloadPath(context, chosenUrl, userid_temp));
                                    holder.setId(FileDownloadUtils.generateId(chosenUrl, TasksManager.getFileDownloadPath(context, chosenUrl, userid_temp)));
                                    holder.setPath(TasksManager.getFileDownloadPath(context, chosenUrl, userid_temp));
                                    TasksManager.getImpl().updateViewHolder(download_id, holder);
                                    final int status = TasksManager.getImpl().getStatus(holder.id, holder.path);
                                    Logs.loge(TAG, "onItemClick holder.id=" + holder.id + " status=" + status);
                                    if (TasksManager.getImpl().isDownloaded(status) && TasksManager.getImpl().isExist(holder.id)) { //已经下载了，并且文件没有删除，跳入pdf
                                        Logs.loge(TAG, "onItemClick itemOnClickListener 已经下载 进入pdf Activity");
                                        goPdfActivity(holder.id);
                                        holder.rl_download_progress.setVisibility(View.GONE);
                                        holder.updateDownloaded();
                                    } else if (TasksManager.getImpl().isDownloading(status)) { //当前正在下载，点击了按钮
                                        Logs.loge(TAG, "onItemClick itemOnClickListener 正在下载，点击button暂停");
                                        FileDownloader.getImpl().pause(holder.id);
                                        holder.updatePaused();
                                        // to pause
                                    } else { //等待，已暂停
                                        Logs.loge(TAG, "onItemClick itemOnClickListener 开始任务 boughtModelList=" + boughtModelList.toString());
                                        clickToStartDownload(boughtModelList_display.get(holder.position), holder, taskDownloadListener);
                                        // to start
                                    }

                                    // The chooser closes after each choice, whichever action was
                                    // taken.
                                    md.dismiss();
                                }
                            });
                            return;
                        } else if (BaseApplication.get(isMobileKey, true)) {
                            url = boughtModelList_display.get(holder.position).getMobileurl();
                        } else {
                            url = boughtModelList_display.get(holder.position).getNormalurl();
                        }
                    }
                }
                // The model keeps the resolved URL so that the download started below uses the
                // chosen edition.
                boughtModelList_display.get(holder.position).setUrl(url);//更新下载模型中的url

                //获取对应的id和path
                int download_id = FileDownloadUtils.generateId(url, TasksManager.getFileDownloadPath(context, url, userid));
                holder.setId(FileDownloadUtils.generateId(url, TasksManager.getFileDownloadPath(context, url, userid)));
                holder.setPath(TasksManager.getFileDownloadPath(context, url, userid));
                // Registers this holder under the id so the download manager's progress updates
                // reach this grid cell.
                TasksManager.getImpl().updateViewHolder(download_id, holder);
                final int status = TasksManager.getImpl().getStatus(holder.id, holder.path);
                Logs.loge(TAG, " holder.id=" + holder.id + " status=" + status);
                // A finished download whose file exists opens the reader, a running one is paused,
                // and anything else, waiting or paused, is started with the shared task listener.
                if (TasksManager.getImpl().isDownloaded(status) && TasksManager.getImpl().isExist(holder.id)) { //已经下载了，并且文件没有删除，跳入pdf
                    Logs.loge(TAG, "itemOnClickListener 已经下载 进入pdf Activity");
                    goPdfActivity(holder.id);
                    holder.rl_download_progress.setVisibility(View.GONE);
                    holder.updateDownloaded();
                } else if (TasksManager.getImpl().isDownloading(status)) { //当前正在下载，点击了按钮
                    Logs.loge(TAG, "itemOnClickListener 正在下载，点击button暂停");
                    FileDownloader.getImpl().pause(holder.id);
                    holder.updatePaused();
                    // to pause
                } else { //等待，已暂停
                    Logs.loge(TAG, "itemOnClickListener 开始任务 boughtModelList=" + boughtModelList_display.toString());
                    clickToStartDownload(boughtModelList_display.get(holder.position), holder, taskDownloadListener);
                }
            }
        }
    };

    private View.OnLongClickListener itemOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Always returns true so the long press is consumed and no click follows it.
            if (view.getTag() == null) {
                return true;
            }
            final MyTaskViewHolder holder = (MyTaskViewHolder) view.getTag();
            if (holder.position >= boughtModelList_display.size()) { //防止位置越界
                return true;
            }
            // Long press offers deletion whether or not delete mode is on, using the same steps as
            // the delete-mode tap.
            showDialog(context, "提示", "确认删除 《" + boughtModelList_display.get(holder.position).getName() + "》 这本杂志？", "确认", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.loge(TAG, "getAdapterPosition=" + holder.position);
                    if (TasksManager.getImpl().isExist(holder.id)) {
                        new File(TasksManager.getImpl().getbyId(holder.id).getPath()).delete();
                    }
                    TasksManager.getImpl().removeTaskToDb(holder.id);
                    TasksManager.getImpl().removeTaskForViewHolder(holder.id);
                    //移除手机版/普通版的选择记录
                    BaseApplication.clearSharedKey("KEY_ISMOBILE_DOWNLOAD" + (getUserBean() == null ? -1 : getUserBean().getId()) + boughtModelList_display.get(holder.position).getBookid());
                    Logs.loge(TAG, "showDialog");
                    //刷新book列表
                    addTask();
                    getUserBookShelf();
                    // When the shelf is empty after the reload calls, the category title and
                    // filter go back to all categories, so the next load is not filtered to a
                    // category that no longer has books.
                    if(boughtModelList.size()==0){
                        title="全部类别";
                        typeId=0;
                    }
                    adapter.setmBoughtModelList_display(boughtModelList_display);
                    adapter.notifyDataSetChanged();
                    myDialog.dismiss();
                    Utils.showToast("删除成功");
                }
            });
            return true;
        }
    };

    @Override
    protected void refreshList() {
        // Rebuilds the task lists first, then calls getUserBookShelf for the account's shelf.
        addTask();
        getUserBookShelf();
    }

    @Override
    public void onTabReselect() {
        Logs.loge(TAG, "onTabReselect");
        // The view may not be created yet when the tab is reselected, so scrolling is skipped
        // then, but the refresh still runs.
        if (null != recyclerView) {
            recyclerView.scrollToPosition(0);
        }
        refreshList();
    }
}
