/*
 * Shows a logged-in user's bought magazines as a three-column grid, with a one-tab type filter,
 * pull-to-refresh and per-item download state. initView builds the views, and then initLoad,
 * onResume and a login broadcast each choose between a login prompt and loading the shelf. Loading
 * posts the encrypted user id, and the reply comes back through MyHandler to setBoughtListResult,
 * which rebuilds the model lists and calls the subclass's filterList. GridItemAdapter binds each
 * model to a MyTaskViewHolder using status read from TasksManager, while taskDownloadListener
 * pushes download events into whichever holder still carries the task's id.
 */
package com.renleria.vgmagazine.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.adapter.ListDropDownAdapter;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseFragment;
import com.renleria.vgmagazine.base.BaseViewPagerFragment;
import com.renleria.vgmagazine.bean.BookTypeListItemBean;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.download.TasksManagerModel;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.FileAesEncrypt;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.DropDownMenu;
import com.renleria.vgmagazine.widget.MyTaskViewHolder;
import com.renleria.vgmagazine.widget.PagerSlidingTabStrip;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Subclasses fill in addTask, filterList and refreshList; the lists, filter fields and views here
 * are package-visible so those hooks can read and change them.
 */
public abstract class BaseShelfFragment extends BaseFragment implements View.OnClickListener {
  private String TAG = "BaseShelfFragment";
  List<TasksManagerModel> undownloadUCGTaskList = new ArrayList<>();
  List<TasksManagerModel> downloadedUCGTaskList = new ArrayList<>();
  List<TasksManagerModel> downloadedUGPTaskList = new ArrayList<>();
  List<TasksManagerModel> boughtModelList = new ArrayList<>();
  List<TasksManagerModel> boughtModelList_display = new ArrayList<>();
  Button btn_delete;
  RecyclerView recyclerView;
  RelativeLayout rl_empty;
  ArrayList<BookTypeListItemBean> bookTypeList = new ArrayList<>();
  TextView tv_empty;

  ListDropDownAdapter listDropDownAdapter;
  AVLoadingIndicatorView loading_indicator;
  /**
   * typeId and title hold the current type filter, starting at 0 and the all-types label; title is
   * also the drop-down's only tab text when the menu is built.
   */
  int typeId = 0;
  String title = "全部类别";
  GridItemAdapter adapter;
  /**
   * Row of bookTypeList that carries the check mark, applied to the adapter before the list view
   * is shown.
   */
  private int magazineTypeIndex = 0;
  private DropDownMenu mDropDownMenu;
  private List<View> popupViews = new ArrayList<>();
  LinearLayout ll_filter;
  private SwipeRefreshLayout swipeRefreshLayout;
  TextView tv_filter_time;
  /**
   * Login state as last seen, so onResume reacts only when it has changed since initLoad or the
   * previous resume.
   */
  private boolean isUserLogin;

  @Override
  protected void initView(View view) {
    // Created before any request, because getUserBookShelf passes this handler to NetDaoOkHttp for
    // the reply.
    handler = new MyHandler(this);
    btn_delete = (Button) view.findViewById(R.id.btn_delete);
    ll_filter = (LinearLayout) view.findViewById(R.id.ll_filter);
    loading_indicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading_indicator);
    rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);
    tv_empty = (TextView) view.findViewById(R.id.tv_empty);
    ImageView iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
    iv_empty.setImageResource(R.mipmap.placeholder_search_noresult);
    //顶部的类别下拉菜单
    mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
    //内容view
    final ListView mTypeView = new ListView(context);
    listDropDownAdapter = new ListDropDownAdapter(context, bookTypeList);
    listDropDownAdapter.setCheckItem(magazineTypeIndex);
    mTypeView.setDividerHeight(1);
    mTypeView.setAdapter(listDropDownAdapter);
    mTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A pick stores the row, moves the check mark, renames the tab and closes the menu; the
        // filter fields change only while the type list has entries. For example, picking row 2
        // whose id is 5 sets typeId to 5 and title to that row's name, then runs filterList.
        magazineTypeIndex = position;
        listDropDownAdapter.setCheckItem(position);
        mDropDownMenu.setTabText(bookTypeList.get(position)
            .getName(), position);
        mDropDownMenu.closeMenu();
        if (bookTypeList != null && bookTypeList.size() != 0) {
          title = bookTypeList.get(position)
              .getName();
          typeId = bookTypeList.get(position)
              .getId();
          filterList();
        }
      }
    });
    //tab内容view
    popupViews.clear();
    popupViews.add(mTypeView);

    // The grid and its refresh layout live in this separately inflated view, which is handed to
    // the drop-down as its content, so they are looked up in contentView rather than in view.
    View contentView = mInflater.inflate(R.layout.include_bookshelf_drop_content, null);
    contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    //init dropdownview,set tab and tab内容
    mDropDownMenu.setDropDownMenu(Collections.singletonList(title), popupViews, contentView);
    //与dropdown里的content设置关联
    swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The spinner is forced on, and the subclass's refreshList decides what reloading means.
        swipeRefreshLayout.setRefreshing(true);
        refreshList();
      }
    });
    setSwipeRefreshLayoutStyle(swipeRefreshLayout);
    //recyclerView
    recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
    // Three columns here match the itemWidth of a third of the screen width used in
    // onCreateViewHolder.
    recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        Logs.loge("onScrollStateChanged", "onScrollStateChanged=" + newState);
        // While the grid is moving, the parent ViewPager is locked and every tab view is disabled,
        // so a page switch cannot start mid-scroll; both are restored once scrolling reaches the
        // idle state.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (getParentFragment() instanceof BaseViewPagerFragment) {
            ((BaseViewPagerFragment) getParentFragment()).mViewPager.setNoScroll(false);
            PagerSlidingTabStrip mTabStrip = ((BaseViewPagerFragment) getParentFragment()).mTabStrip;

            Logs.loge("onScrollStateChanged", "" + mTabStrip.getTabCount());
            ViewGroup mTabsLayout = mTabStrip.getTabsLayout();

            for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
              mTabsLayout.getChildAt(i)
                  .setEnabled(true);
            }
          }
        } else {
          if (getParentFragment() instanceof BaseViewPagerFragment) {
            ((BaseViewPagerFragment) getParentFragment()).mViewPager.setNoScroll(true);
            PagerSlidingTabStrip mTabStrip = ((BaseViewPagerFragment) getParentFragment()).mTabStrip;

            Logs.loge("onScrollStateChanged", "" + mTabStrip.getTabCount());
            ViewGroup mTabsLayout = mTabStrip.getTabsLayout();
            for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
              mTabsLayout.getChildAt(i)
                  .setEnabled(false);
            }
          }
        }
      }
    });
    RelativeLayout rl_filter_time = (RelativeLayout) mDropDownMenu.findViewById(R.id.rl_filter_time);
    // Taps on the time filter row reach onClick, whose body is empty in this class.
    rl_filter_time.setOnClickListener(this);
    tv_filter_time = (TextView) mDropDownMenu.findViewById(R.id.tv_filter_time);
  }

  @Override
  public void initLoad() {
    // Without a user bean the grid, filter bar and loader are hidden and the empty view becomes a
    // button that opens the login dialog.
    if (getUserBean() == null) {
      isUserLogin = false;
      tv_empty.setText("登录才能使用书架哦");
      rl_empty.setVisibility(View.VISIBLE);
      rl_empty.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          DialogUtils.showLoginDialog(context, "获取用户书架");
        }
      });
      recyclerView.setVisibility(View.GONE);
      ll_filter.setVisibility(View.GONE);
      loading_indicator.setVisibility(View.GONE);
    } else {
      isUserLogin = true;
      rl_empty.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      // addTask runs before the request, so the subclass's task setup is done before the reply
      // calls filterList.
      addTask();
      getUserBookShelf();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only transitions act. For example, if the user was logged out at initLoad and logs in from
    // another screen, the next resume loads the shelf once and sets the flag; later resumes do
    // nothing until the user bean disappears again.
    if (isUserLogin) {
      if (getUserBean() == null) {
        tv_empty.setText("登录才能使用书架哦");
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DialogUtils.showLoginDialog(context, "获取用户书架");
          }
        });
        recyclerView.setVisibility(View.GONE);
        ll_filter.setVisibility(View.GONE);
        loading_indicator.setVisibility(View.GONE);
        isUserLogin = false;
      }
    } else {
      if (getUserBean() != null) {
        rl_empty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        addTask();
        getUserBookShelf();
        isUserLogin = true;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered once, as it is unregistered only in onDestroy; a failed register is logged and
    // ignored.
    loginReceiver = new LoginReceiver();
    // 动态注册登录广播接收器
    IntentFilter intentFilter = new IntentFilter();
    // The receiver only hears broadcasts sent with exactly this action string.
    intentFilter.addAction("ACTION_LOGIN");
    // Registration is skipped when the fragment is not attached; onDestroy tolerates that case.
    if (isAdded()) {
      try {
        context.registerReceiver(loginReceiver, intentFilter);
      } catch (Exception e) {
        Logs.loge(TAG, "onActivityCreated e=" + e.getMessage());
      }
    }
  }

  private LoginReceiver loginReceiver;

  public class LoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Repeats the login check on each login broadcast; it switches views and reloads but does
      // not touch isUserLogin or the filter bar.
      if (getUserBean() == null) {
        tv_empty.setText("登录才能使用书架哦");
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            DialogUtils.showLoginDialog(BaseShelfFragment.this.context, "获取用户书架");
          }
        });
        recyclerView.setVisibility(View.GONE);
      } else {
        rl_empty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        addTask();
        getUserBookShelf();
      }
    }
  }

  @Override
  public void onDestroy() {
    Logs.loge(TAG, "onDestroy");
    adapter = null;
    try {
      // Unregistering a receiver that was never registered throws IllegalArgumentException, which
      // is why this call is wrapped.
      context.unregisterReceiver(loginReceiver);
    } catch (Exception e) {
      Logs.loge(TAG, "onDestroy e=" + e.getMessage());
    }
    super.onDestroy();
  }

  void getUserBookShelf() {
    // There are three outcomes: a request with the spinner on, a login dialog, or a network-error
    // toast; the last two stop the spinner and close any dialog first.
    if (TDevice.hasInternet()) {
      if (getUserBean() != null) {
        swipeRefreshLayout.setRefreshing(true);
        // A TreeMap keeps parameter keys sorted; only the encrypted userId is sent.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("userId", AESOperator.getInstance()
            .encrypt(String.valueOf(getUserBean().getId())));
        // Request code 1 is the what value that MyHandler routes to setBoughtListResult.
        NetDaoOkHttp.post(API.USER_BOOKSHELF, params, handler, 1, true, true);
      } else {
        swipeRefreshLayout.setRefreshing(false);
        DialogUtils.dismissDialog();
        DialogUtils.showLoginDialog(context, "获取用户书架");
      }
    } else {
      swipeRefreshLayout.setRefreshing(false);
      DialogUtils.dismissDialog();
      Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
    }
  }

  private void setBoughtListResult(String jsonString) {
    MagazineListBean magazineListBean = JSON.parseObject(jsonString, MagazineListBean.class);
    // Only status 0 rebuilds the shelf; any other status leaves both lists and the grid as they
    // were.
    if (magazineListBean.getStatus() == 0) {
      if (boughtModelList != null) {
        boughtModelList.clear();
      }
      if (boughtModelList_display != null) {
        boughtModelList_display.clear();
      }
      // Both lists are cleared before this check, so a reply that arrives after logout leaves an
      // empty shelf.
      if (getUserBean() == null) {
        return;
      }
      for (int i = 0; i < magazineListBean.getData()
          .size(); i++) {
        TasksManagerModel model;
		// The per-user, per-magazine flag (read with default true) picks the URL: if the flag is
		// true and mobileUrl is set, the host-prefixed mobileUrl is used; if mobileUrl is empty or
		// the flag is false, downloadUrl is used. For user 7 and magazine 42 the key is
		// KEY_ISMOBILE_DOWNLOAD742.
		String downloadUrl = BaseApplication.get("KEY_ISMOBILE_DOWNLOAD" + getUserBean().getId() + magazineListBean.getData().get(i).getId(), true) ? (StringUtils.isEmpty(magazineListBean.getData().get(i).getMobileUrl()) ? magazineListBean.getData().get(i).getDownloadUrl() : "http://img01.magcdn.example/" + magazineListBean.getData().get(i).getMobileUrl()) : magazineListBean.getData().get(i).getDownloadUrl();
        String name = magazineListBean.getData().get(i).getName();
		int id = magazineListBean.getData().get(i).getId();
        // Secret items become isEncrypt 1, all others 0.
        int isEncrypt = magazineListBean.getData().get(i)
            .isSecret() ? 1 : 0;
		String cover = magazineListBean.getData().get(i).getThumbnail();
        String issn = magazineListBean.getData().get(i).getIssn();
		int typeId = magazineListBean.getData().get(i).getTypeId();
        // The server's mobileUrl is a path on the magazine host, as the detail page downloads it.
        String mobileUrl = StringUtils.isEmpty(magazineListBean.getData().get(i).getMobileUrl()) ? "" : "http://img01.magcdn.example/" + magazineListBean.getData().get(i).getMobileUrl();
		String normalUrl = magazineListBean.getData().get(i).getDownloadUrl();
        String magazineDate = magazineListBean.getData().get(i).getMagazineDate();
        String publishDate = magazineListBean.getData().get(i).getPublishDate();
		String typeName = magazineListBean.getData().get(i).getTypeName();
		// Stays -1 unless the item's typeId is 11 and a user is logged in; it is passed with the
		// URL to getFileDownloadPath and stored on the model.
		int originUserId = -1;
        if (typeId == 11 && getUserBean() != null) {
          originUserId = getUserBean().getId();
        }
        // The task id comes from FileDownloader's generateId over the chosen URL and its local
        // path, so the same URL and path always yield the same id; the listener's task.getId() is
        // matched against it.
        model = new TasksManagerModel(FileDownloadUtils.generateId(downloadUrl, TasksManager.getFileDownloadPath(context, downloadUrl, originUserId))
                , name, downloadUrl, TasksManager.getFileDownloadPath(context, downloadUrl
                , originUserId), id, isEncrypt, cover, 2, issn, typeId, mobileUrl, normalUrl, magazineDate, publishDate, typeName, originUserId);
        // Both lists receive the same model object, so changes made through one are visible
        // through the other.
        boughtModelList.add(model);
        boughtModelList_display.add(model);
      }
      // filterList runs after every model is in place, using the current typeId and title.
      filterList();
    }
  }

  @Override
  public void onClick(View v) {

  }

  static class MyHandler extends Handler {
    WeakReference<BaseShelfFragment> weakReference;

    MyHandler(BaseShelfFragment shelfFragment) {
      weakReference = new WeakReference<BaseShelfFragment>(shelfFragment);
    }

    @Override
    public void handleMessage(Message msg) {
      // A weak reference lets a destroyed fragment be collected while a reply is still queued; a
      // cleared reference drops the message.
      BaseShelfFragment fragment = weakReference.get();
      if (fragment != null) {
        // Every message, success or failure, first closes the dialog and stops the refresh
        // spinner.
        DialogUtils.dismissDialog();
        fragment.swipeRefreshLayout.setRefreshing(false);
        switch (msg.what) {
          case 1:
            Logs.loge("handleMessage", "" + msg.obj);
            // A successful reply is applied only while the fragment is added and visible;
            // otherwise it is discarded and the lists keep their old contents.
            if (fragment.isAdded() && fragment.isVisible()) {
              fragment.setBoughtListResult(msg.obj.toString());
            }
            break;
          case 0:
            Utils.showToast("服务器连接失败");
            break;
          case 1000101:
            // The three token codes are passed unchanged to tokenErrorAction.
            fragment.tokenErrorAction(1000101);
            break;
          case 1000102:
            fragment.tokenErrorAction(1000102);
            break;
          case 1000103:
            fragment.tokenErrorAction(1000103);
            break;
        }
      }
    }
  }

  /**
   * Shared by every holder; each callback finds its holder through the task's tag.
   */
  FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

    private MyTaskViewHolder checkCurrentHolder(final BaseDownloadTask task) {
      final MyTaskViewHolder tag = (MyTaskViewHolder) task.getTag();
      // A holder whose id differs from the task's has been rebound to another item, so the update
      // is skipped rather than drawn on the wrong cover.
      if (tag.id != task.getId()) {
        return null;
      }

      return tag;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      super.pending(task, soFarBytes, totalBytes);

      final MyTaskViewHolder tag = checkCurrentHolder(task);
      if (tag == null) {
        return;
      }

      tag.updatePending();
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      super.progress(task, soFarBytes, totalBytes);
      final MyTaskViewHolder holder = checkCurrentHolder(task);
      if (holder == null) {
        return;
      }
      holder.updateDownloading(soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
      super.error(task, e);
      final MyTaskViewHolder holder = checkCurrentHolder(task);
      if (holder == null) {
        return;
      }

      holder.updateError(e);
      // After an error the task is dropped from both the stored tasks and the holder map.
      TasksManager.getImpl().removeTaskToDb(task.getId());
      TasksManager.getImpl().removeTaskForViewHolder(task.getId());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      super.paused(task, soFarBytes, totalBytes);
      final MyTaskViewHolder holder = checkCurrentHolder(task);
      if (holder == null) {
        return;
      }
      holder.updatePaused();
      // Pausing only unlinks the holder; the stored task row is kept.
      TasksManager.getImpl().removeTaskForViewHolder(task.getId());
    }

    @Override
    protected void completed(BaseDownloadTask task) {
      super.completed(task);
      // The downloaded file is decrypted in place at the path stored for this task before the row
      // is marked as downloaded, also when the cell has since been reused for another magazine.
      String originPath = TasksManager.getImpl().getbyId(task.getId())
          .getPath();
      FileAesEncrypt.decryptFile(originPath);
      final MyTaskViewHolder holder = checkCurrentHolder(task);
      if (holder == null) {
        return;
      }
      holder.updateDownloaded();
      TasksManager.getImpl().removeTaskForViewHolder(task.getId());
    }
  };

  protected abstract void addTask();

  protected abstract void filterList();

  protected abstract void refreshList();

  @Override protected int getLayoutId() {
    return R.layout.fragment_bookshelf;
  }

  public class GridItemAdapter extends RecyclerView.Adapter<MyTaskViewHolder> {
    /**
     * mHolderType and mIsTrail are only passed to each new MyTaskViewHolder; mIsDeleteMode is read
     * on every bind.
     */
    int mHolderType;
    List<TasksManagerModel> mBoughtModelList_display;
    boolean mIsTrail;
    boolean mIsDeleteMode;
    View.OnClickListener mOnClickListener;
    View.OnLongClickListener mOnLongClickListener;

    GridItemAdapter(List<TasksManagerModel> boughtModelList_display, int holderType, boolean isTrail,
        boolean isDeleteMode, View.OnClickListener onClickListener,
        View.OnLongClickListener onLongClickListener) {
      mHolderType = holderType;
      mIsTrail = isTrail;
      mIsDeleteMode = isDeleteMode;
      mOnClickListener = onClickListener;
      mOnLongClickListener = onLongClickListener;
      // The given list is held by reference, not copied, so changes the fragment makes to it
      // appear after a notify call.
      mBoughtModelList_display = boughtModelList_display;
    }

    @Override public MyTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_gridview_bookshelf, parent, false);
        // three columns; cover keeps a 1015:1315 aspect ratio
        int itemWidth = Utils.getWidth(context) / 3;
        int rl_gridview_magazine_coverWidth = itemWidth - Utils.dip2px(14);
        int rl_gridview_magazine_coverHeight = rl_gridview_magazine_coverWidth * 1315 / 1015;
        // The cell is the cover height plus dip2px(57) for the space below it.
        int rl_gridview_magazineHeight = Utils.dip2px(57) + rl_gridview_magazine_coverHeight;
        itemView.setLayoutParams(
            new AbsListView.LayoutParams(itemWidth, rl_gridview_magazineHeight));
      RelativeLayout rl_gridview_magazine_cover = (RelativeLayout) itemView.findViewById(R.id.rl_gridview_magazine_cover);
      rl_gridview_magazine_cover.setLayoutParams(
          new RelativeLayout.LayoutParams(rl_gridview_magazine_coverWidth,
              rl_gridview_magazine_coverHeight));
      MyTaskViewHolder myTaskViewHolder = new MyTaskViewHolder(itemView, mHolderType, mIsTrail);
      itemView.setOnClickListener(mOnClickListener);
      itemView.setOnLongClickListener(mOnLongClickListener);
      // The holder is stored as the view's tag so the shared click and long-click listeners can
      // get it back from the clicked view.
      itemView.setTag(myTaskViewHolder);
      myTaskViewHolder.setType(MyTaskViewHolder.TYPE_ALLBOOK);
      return myTaskViewHolder;
    }

    @Override public void onBindViewHolder(MyTaskViewHolder holder, int position) {
			if (mBoughtModelList_display.size() == 0) {
				tv_empty.setText("书架空空如也");
				rl_empty.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			} else {
				TasksManagerModel model = mBoughtModelList_display.get(position);
				// The holder gets the model's id before registering with TasksManager, so download
				// callbacks for that id reach this holder.
				holder.setType_id(model.getTypeId());
				holder.update(model.getId(), position);
				TasksManager.getImpl()
						.updateViewHolder(model.getId(), holder);

				int statusId = TasksManager.getImpl()
						.getStatus(model.getId(), model.getPath());

				// Delete mode is applied on every bind, so changing it through setmIsDeleteMode
				// shows only after the cells are rebound.
				if (mIsDeleteMode) {
					holder.img_delete_icon.setVisibility(View.VISIBLE);
				} else {
					holder.img_delete_icon.setVisibility(View.GONE);
				}
				ImageLoaderManager.loadImage(context, model.getCover(), holder.img_cover, ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);
				holder.tv_name.setText(model.getName());
				// The progress area is shown by default and hidden only in the downloaded branch
				// below.
				holder.rl_download_progress.setVisibility(View.VISIBLE);
				if (model.getIsTrail() == 1) {
					holder.img_righttop_icon.setVisibility(View.VISIBLE);
					holder.img_righttop_icon.setImageResource(R.mipmap.icon_tryread);
				} else {
					holder.img_righttop_icon.setVisibility(View.GONE);
				}
				// An item counts as downloaded only when its status says so and TasksManager
				// confirms the holder's id exists; otherwise it falls through to the downloading
				// or not-downloaded state.
				if (TasksManager.getImpl()
						.isDownloaded(statusId) && TasksManager.getImpl()
						.isExist(holder.id)) {
					holder.rl_download_progress.setVisibility(View.GONE);
					holder.updateDownloaded();
				} else if (TasksManager.getImpl()
						.isDownloading(statusId)) {
					holder.tv_download_progress_bg.setVisibility(View.GONE);
					// Byte counts are cast to int for the holder.
					holder.updateDownloading((int) TasksManager.getImpl()
									.getSoFar(model.getId()),
							(int) TasksManager.getImpl()
									.getTotal(model.getId()));
				} else {
					holder.updateNotDownloaded();
				}
			}

    }

    @Override public int getItemCount() {
      // The count follows the held list, so replacing it with setmBoughtModelList_display changes
      // the size on the next layout.
      return mBoughtModelList_display.size();
    }

    boolean ismIsDeleteMode() {
      return mIsDeleteMode;
    }

    /**
     * Changes only the flag; the caller must trigger a rebind for the delete icons to change.
     */
    void setmIsDeleteMode(boolean mIsDeleteMode) {
      this.mIsDeleteMode = mIsDeleteMode;
    }

    public List<TasksManagerModel> getmBoughtModelList_display() {
      return mBoughtModelList_display;
    }

    void setmBoughtModelList_display(List<TasksManagerModel> mBoughtModelList_display) {
      this.mBoughtModelList_display = mBoughtModelList_display;
    }
  }
}
