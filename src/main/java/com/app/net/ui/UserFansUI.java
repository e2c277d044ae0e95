/*
 * Paged fan list for one user, keyed by the "jumpParameter" extra. onCreate sets up the image
 * loader and the list, then, if the id is present, fetches fans and attaches FansAdapter, which
 * reads the shared fansList field on each bind. Each fetch asks for the first pagesize rows and
 * replaces fansList; pushing up doubles pagesize and refetches, and a failure halves it back.
 * Tapping a row opens that fan's profile or returns the fan id to the caller, depending on the
 * "more" extra, and each row's mail icon opens a private letter screen for that fan.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.FansInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

//用户粉丝列表界面
public class UserFansUI extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener ,OnRefreshListener{
	/**
	 * Pull-down refresh is turned off and load-more turned on in initView; both refresh callbacks
	 * call initData.
	 */
	@ViewInject(R.id.lv_focus_detail)
	PullToRefreshListView lv_star_users;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.pb_user_fanse_loading)
	ProgressBar pb_loading;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	
	private FansAdapter adapter;
	private List<FansInfo> fansList;
	private HttpUtils httpUtils;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * User id sent as members_id; when empty, no request is made and no adapter is built.
	 */
	private String id;
	/**
	 * Chooses in onItemClick between opening the profile and returning a result.
	 */
	private boolean more;
	/**
	 * Rows requested per fetch; starts at 10 and doubles on each push up, giving 10, 20, 40,
	 * because every request reads from the first row again.
	 */
	private int pagesize =10;
	/**
	 * Sent unchanged as the status parameter; nothing here changes it.
	 */
	private int status =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_users_fans);
		ViewUtils.inject(UserFansUI.this);
		tv_title.setText("粉丝");
		initImageLoader();
		initView();
		id = getIntent().getStringExtra("jumpParameter");
		more = getIntent().getBooleanExtra("more", false);
		// With no id the toast shows and adapter stays null, since it is only built in the else
		// branch.
		if (TextUtils.isEmpty(id)) {
			Toast.makeText(UserFansUI.this, "获取用户关注信息失败",Toast.LENGTH_SHORT).show();
		} else {
			initData();
			adapter = new FansAdapter();
			lv_star_users.setAdapter(adapter);
		}
	}

	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk, drawn with corner radius 100 to round them,
		// and decoded as RGB_565, two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		setTitleSkin();
		ib_back.setOnClickListener(UserFansUI.this);
		lv_star_users.setEnablePullDownRefresh(false);
		lv_star_users.setEnableLoadingMore(true);
		lv_star_users.setOnRefreshListener(UserFansUI.this);
		lv_star_users.setOnItemClickListener(UserFansUI.this);
	}

	private void initData() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// Each request reads from the first row, so a push up repeats earlier rows and the new
		// result replaces the old list.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.app-host.example/api/listFollow?members_id="+ id+"&&pagesize="+pagesize+"&&status="+status,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The old list is emptied before parsing, so if parsing then throws, the
						// adapter shows no rows.
						if (fansList != null) {
							fansList.clear();
						}
						try {
							String str = JsonUtils.getInstance().JSON(responseInfo.result)
									.getString("fans");
							Gson gson = new Gson();
							Type type = new TypeToken<List<FansInfo>>() {}.getType();
							// Gson turns the "fans" JSON array into FansInfo objects; a null
							// result makes getCount return 0.
							fansList = gson.fromJson(str, type);
							if (fansList != null) {
							// A response with fewer entries than pagesize turns off loading more.
							if (fansList.size() < pagesize) {
								lv_star_users.setEnableLoadingMore(false);
							}
								lv_star_users.onRefreshFinish();
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lv_star_users.onRefreshFinish();
							adapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(),
									"当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
						}
						// Runs after both the success and the JSON-error paths, so the spinner
						// hides either way.
						pb_loading.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed push up takes back its doubling, so the next one asks for the same rows.
						if (pagesize > 10) {
							// Example: a push up from 10 to 20 that fails sets pagesize back to
							// 10; at 10 it stays unchanged.
							pagesize /= 2;
						}
						lv_star_users.onRefreshFinish();
						pb_loading.setVisibility(View.INVISIBLE);
						Toast.makeText(getApplicationContext(),
								"当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(UserFansUI.this, UserInfoUI.class);
		// The row position is one higher than the fansList index, so position - 1 picks the fan,
		// whose id goes out as "jumpContent".
		intent.putExtra("jumpContent", fansList.get(position - 1).getFansid());
		// With "more", the profile opens on top; otherwise the chosen fan id goes back to the
		// caller as RESULT_OK.
		if (more) {
			// 跳转进入界面
			startActivity(intent);
		} else {
			// 返回上一个界面
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private class FansAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Null and empty lists both give 0 rows.
			return (fansList != null && fansList.size() != 0) ? fansList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return the position itself, not the FansInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Rows are reused through the ViewHolder tag; only newly inflated rows look up their
			// child views.
			if (convertView == null) {
				convertView = UIUtils
						.inflate(R.layout.user_follow_listview_item);
				vHolder = new ViewHolder();
				vHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_user_follow_icon);
				vHolder.iv_icon_v = (ImageView) convertView
						.findViewById(R.id.iv_user_follow_icon_v);
				vHolder.tv_name = (TextView) convertView
						.findViewById(R.id.iv_user_follow_name);
				vHolder.iv_email = (ImageView) convertView
						.findViewById(R.id.iv_follow_send_email);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			final FansInfo fansInfo = fansList.get(position);
			vHolder.tv_name.setText(fansInfo.getNickname());
			// The photo field is a path appended to the site's host before loading.
			loader.displayImage("http://www.app-host.example" + fansInfo.getPhoto(),
					vHolder.iv_icon, options);
			// isv equal to 1 shows the badge; INVISIBLE keeps its space in the row layout.
			if (fansInfo.getIsv() == 1) {
				vHolder.iv_icon_v.setVisibility(View.VISIBLE);
			} else {
				vHolder.iv_icon_v.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on each bind, so a recycled row sends the letter to the fan it
			// now shows, not an earlier one.
			vHolder.iv_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							PrivateLetterUI.class);
					intent.putExtra("id", fansInfo.getFansid());
					intent.putExtra("nickname", fansInfo.getNickname());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView iv_icon;
		ImageView iv_icon_v;
		TextView tv_name;
		ImageView iv_email;
	}
	@Override
	public void OnPullDownRefresh() {
		initData();
	}
	@Override
	public void onLoadingMore() {
		LogUtils.i("上啦了");
		// Doubles the page size, then refetches; onFailure undoes the doubling.
		pagesize+=pagesize;
		initData();
	}
	
	private void setTitleSkin() {
		// Theme index comes from the cached "currentStytle" value, default 0, and names the folder
		// SkinTheme/<index>/ holding the title images.
		int currentTheme = CommonUtils.getIntData(UserFansUI.this, "currentStytle", 0);
		// Theme 0 uses title_back_top.png for the back button and other themes use title_menu.png;
		// the background and play icon paths are built the same way in both branches.
		if(currentTheme == 0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(UserFansUI.this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(UserFansUI.this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(UserFansUI.this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(UserFansUI.this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(UserFansUI.this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(UserFansUI.this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}
}
