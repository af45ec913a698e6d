package com.renleria.vgmagazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Lays list items out as a plain vertical LinearLayout rather than a scrolling, recycling list, so
 * every adapter row is built at once and the view can sit inside another scrolling container.
 */
public class JListView extends LinearLayout implements View.OnClickListener {
	private LinearLayout layout;
	private LinearLayout childs;
	private Adapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	public JListView(Context context) {
		super(context);
		this.init(context);
	}

	public JListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		// The outer column holds the header, the rows and the footer, so headers and footers still
		// show when the adapter has no rows.
		this.layout = new LinearLayout(context); // 讓當listview 沒資料可顯示時也可有header,footer
		this.layout.setOrientation(LinearLayout.VERTICAL);
		this.childs = new LinearLayout(context); // listview 資料區
		this.childs.setOrientation(LinearLayout.VERTICAL);
		// The row area goes in first; headers are then inserted above it at index 0 and footers
		// appended below it.
		this.layout.addView(this.childs); // 把listview 資料區加到this.layout
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.layout.setLayoutParams(layoutParams); // 設定this.layout 的寬高
		this.addView(this.layout); // 把this.layout 加入list view 中
		
	}
	
	public void addHeaderView(View header) { // 加list view header
		// Each new header goes to index 0, so the header added last ends up on top.
		this.layout.addView(header, 0); // 塞入this.layout 最上面(0)
	}
	
	public void addFooterView(View footer) { // 加list view footer
		this.layout.addView(footer); // 塞入this.layout 下面
	}
	
	public void setAdapter(Adapter adapter) { // 為list view 設定adapter 用來塞入list view 資料來源
		this.adapter = adapter;
		// Requires a non-null adapter, because refresh() reads it straight away.
		this.refresh();
	}
	
	/**
	 * Counts only adapter rows, not headers or footers.
	 */
	public int getViewCount() { // 取得this.childs 所包含的View 數
		return this.childs.getChildCount();
	}
	
	public View getChildView(int index) { //取得this.childs 所包含index 所代表的View
		return this.childs.getChildAt(index);
	}
	
	/**
	 * Rebuilds every row from scratch. Nothing watches the adapter, so call this again after the
	 * data changes.
	 */
	public void refresh() { //更新view 的內容
		this.childs.removeAllViews();
		for (int i = 0; i < this.adapter.getCount(); i++) { //取得adapter 數量,加入view
			// Null is passed for both convertView and parent, so the adapter must inflate a fresh
			// view and must not depend on a parent.
			View view = this.adapter.getView(i, null, null);
			// The tag stores the row index that onClick reads back as the position. It replaces
			// any tag the adapter set.
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(this); //view 可點擊
			this.childs.addView(view); //加入view
			
		}

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) { 
		this.onItemClickListener = onItemClickListener; //為view 設定點擊監聽器
	}

	@Override
	public void onClick(View v) { //view 點擊監聽事件
		// Reads the Integer position set in refresh(), so it only works for views built there.
		int position = (Integer) v.getTag(); //取得view 的tag 就是position
		if (this.onItemClickListener != null) {
			// The AdapterView argument is always null, and the id passed is the view's id rather
			// than an adapter item id.
			this.onItemClickListener.onItemClick(null, v, position, v.getId()); //實作監聽器的方法
		}
	}

}
