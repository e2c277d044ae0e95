/*
 * Lists hot activities from the same banner feed used by the detail screen. onCreate skins the
 * title bar, attaches an adapter backed by the shared activities list and starts the fetch. The
 * success callback refills the list, notifies the adapter and toggles the empty label. Tapping a
 * row passes that item's id to ActivityDetailUI.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门活动(左侧菜单进入)：列出服务器横幅中的活动，点击进入活动详情
 */
public class ActivityUI extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.lv_hot_activity)
	ListView lv_activity;
	@ViewInject(R.id.tv_hot_activity_empty)
	TextView tv_empty;
	@ViewInject(R.id.pb_hot_activity_loading)
	ProgressBar pb_loading;

	/**
	 * Backing data for both the adapter and onItemClick. It is only refilled in onSuccess, which
	 * always follows up with notifyDataSetChanged so the ListView sees the new count.
	 */
	private List<JSONObject> activities = new ArrayList<JSONObject>();
	private ActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_activity);
		ViewUtils.inject(this);
		tv_title.setText("热门活动");
		setTitleSkin();
		adapter = new ActivityAdapter();
		lv_activity.setAdapter(adapter);
		lv_activity.setOnItemClickListener(this);
		getActivities();
	}

	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
		if (currentTheme == 0) {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
		} else {
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
		}
		ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
	}

	private void getActivities() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.musicapp.example/api/findBanner", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so a repeat response never duplicates rows and a bad
				// body leaves the list empty rather than stale.
				activities.clear();
				try {
					JSONObject activity = new JSONObject(responseInfo.result).optJSONObject("activity");
					// The feed holds at most one activity object. It is listed only if it has an
					// "id", because the detail screen matches on that id.
					if (activity != null && activity.has("id")) {
						activities.add(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				pb_loading.setVisibility(View.GONE);
				// The empty label shows when nothing was added. For example, an "activity" object
				// without "id" leaves zero rows.
				tv_empty.setVisibility(activities.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ActivityDetailUI.class);
		// position indexes activities directly, matching how getItem and getItemId use it.
		intent.putExtra("activityid", activities.get(position).optString("id"));
		startActivity(intent);
	}

	private class ActivityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because items carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are refilled, and only new rows are inflated.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.hot_activity_listview_item);
			}
			JSONObject activity = activities.get(position);
			ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_hot_activity_photo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_hot_activity_title);
			// Falls back to a fixed title when the item has no "title".
			tv_name.setText(activity.optString("title", "热门活动"));
			ImageLoader.getInstance().displayImage("http://www.musicapp.example" + activity.optString("photo"), iv_photo);
			return convertView;
		}
	}

	@OnClick(R.id.ib_back)
	public void back(View v) {
		finish();
		// The closing screen plays pre_exit, while the screen being revealed gets no animation.
		overridePendingTransition(0, R.anim.pre_exit);
	}

	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
}
