/*
 * Shows the users one member follows, fetched from the server as JSON and rendered in a
 * pull-to-refresh list. onCreate injects views, skins the title bar and, when the intent carries
 * an id, attaches the adapter and calls initData. Each push up doubles pagesize and reloads the
 * whole list from the first row rather than appending a page. The follows list is shared by the
 * network callback, the adapter and the item click handler, and each successful response replaces
 * it. A tapped row either opens that user's profile or is handed back to the caller, depending on
 * the "more" extra.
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
import com.app.net.bean.FollowUserInfo;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

/**
 * 关注用户列表
 */
public class UserFollowUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener {
	@ViewInject(R.id.lv_focus_detail) PullToRefreshListView lv_star_users;
	@ViewInject(R.id.pb_user_loading) ProgressBar pb_loading;
	@ViewInject(R.id.ib_back) ImageButton ib_back;
	@ViewInject(R.id.ib_play) ImageButton ib_play;
	@ViewInject(R.id.tv_title) TextView tv_title;
	@ViewInject(R.id.rl_content_title) RelativeLayout rl_title;
	/**
	 * Replaced wholesale on each successful load and null until the first response, which getCount
	 * treats as an empty list.
	 */
	private List<FollowUserInfo> follows;
	private HttpUtils httpUtils;
	private StarUsersAdapter adapter;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	/**
	 * Doubles on each push up, so requests ask for 10, 20, 40 rows and so on, always starting from
	 * the first row.
	 */
	private int pagesize = 10;
	private int status = 1;
	private String id;//用户id
	private boolean more;//true时点击直接跳转用户主页，false时返回结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_users);
		ViewUtils.inject(this);
		tv_title.setText("关注");
		initImageLoader();
		initView();
		//获取id
		id = getIntent().getStringExtra("jumpParameter");
		//true时点击直接跳转用户主页，false时返回结果
		more = getIntent().getBooleanExtra("more", false);
		
		// With no id the adapter is never created and no request is sent, so the list stays empty.
		if(TextUtils.isEmpty(id)){
			Toast.makeText(this, "获取用户关注信息失败", Toast.LENGTH_SHORT).show();
		}else{
			//获取关注列表
			adapter = new StarUsersAdapter();
			lv_star_users.setAdapter(adapter);
			initData();
		}
	}
	//获取imageloader
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk, drawn with rounded corners of radius 100 and
		// decoded as RGB_565, which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	private void initView() {
		setTitleSkin();
		ib_back.setOnClickListener(this);
		// Only push-up loading is enabled, which matches the empty OnPullDownRefresh.
		lv_star_users.setEnablePullDownRefresh(false);
		lv_star_users.setEnableLoadingMore(true);
		lv_star_users.setOnRefreshListener(this);
		lv_star_users.setOnItemClickListener(this);
	}
	//获取关注列表
	private void initData() {
		// 访问数据
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// A cache expiry of zero sends every call to the server, so a reload after pagesize
		// doubles gets a fresh, longer list.
		httpUtils.configCurrentHttpCacheExpiry(0);
		// Example: for id 7 on the second load the query carries members_id=7, pagesize=20 and
		// status=1.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.appserver.example/api/listFollow" + "?members_id=" + id + "&&" + "pagesize=" + pagesize +
				"&&" + "status=" + status, 
				
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("获得的关注粉丝列表数据；" + responseInfo.result);
						//解析整体数据
						if(follows != null){
							follows.clear();
						}
						try {
							// The "follow" field must hold the user array, which Gson maps to
							// FollowUserInfo objects. If the lookup throws JSONException, the list
							// was already cleared above and shows as empty.
							String follow = JsonUtils.getInstance().JSON(responseInfo.result).getString("follow");
							Gson gson = new Gson();
							Type type = new TypeToken<List<FollowUserInfo>>(){}.getType();
							follows = gson.fromJson(follow, type);
							if(follows != null){
								// Fewer entries than pagesize turns loading more off, and nothing in
								// this class turns it back on.
								if(follows.size() < pagesize){
									lv_star_users.setEnableLoadingMore(false);
								}
								lv_star_users.onRefreshFinish();
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							lv_star_users.onRefreshFinish();
							adapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						// Runs after both the parsed path and the JSON error path, so the spinner
						// is hidden either way.
						pb_loading.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed push up takes back its doubling, so the next one asks for the same rows.
						if (pagesize > 10) {
							// For example, after a failed request for 40 rows the size goes back
							// to 20, and at 10 it stays put.
							pagesize /= 2;
						}
						lv_star_users.onRefreshFinish();
						pb_loading.setVisibility(View.INVISIBLE);
						Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(UserFollowUI.this,UserInfoUI.class);
		// Positions are shifted by one, so the row at position 1 reads follows[0], and the
		// followed user's id is what gets passed on.
		intent.putExtra("jumpContent",follows.get(position - 1).getFllowuserid());
		//判断直接跳转还是返回结果
		if(more){
			startActivity(intent);//直接跳转
		}else{
			// The caller reads the chosen user id from the "jumpContent" extra.
			UserFollowUI.this.setResult(RESULT_OK, intent);//返回结果
			finish();
		}
		
	}
	@Override
	public void OnPullDownRefresh() {
		
	}
	@Override
	public void onLoadingMore() {
		// For example, 10 becomes 20 and the list is refetched. The new response replaces the
		// list, so the earlier rows come back together with the next ones.
		pagesize += pagesize;
		initData();
	}
	/**
	 * 播放
	 * @param view
	 */
	@OnClick(R.id.ib_play)
	public void play(View view){
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}
	//改变皮肤
	private void setTitleSkin() {
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		// Theme 0 uses title_back_top.png for the back button, and any other theme uses
		// title_menu.png. Both branches read the background and play icon from the theme folder,
		// e.g. SkinTheme/3/title_bg.png.
		if(currentTheme != 0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/" + "title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/" + "title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/" + "title_play.png"));
		}else{
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/" + "title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/" + "title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/" + "title_play.png"));
		}
	}

	private class StarUsersAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list and an empty list both yield zero rows.
			return follows != null && follows.size() != 0 ? follows.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the user object, and the code here reads follows
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Recycled rows reuse the ViewHolder kept in the tag, which skips the four
			// findViewById calls.
			if(convertView == null){
				convertView = UIUtils.inflate(R.layout.user_follow_listview_item);
				vHolder = new ViewHolder();
				vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_user_follow_icon);
				vHolder.iv_icon_v = (ImageView) convertView.findViewById(R.id.iv_user_follow_icon_v);
				vHolder.iv_email = (ImageView) convertView.findViewById(R.id.iv_follow_send_email);
				vHolder.tv_name= (TextView) convertView.findViewById(R.id.iv_user_follow_name);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled row keeps whatever visibility it last had.
			vHolder.iv_email.setVisibility(View.VISIBLE);
			final FollowUserInfo userInfo = follows.get(position);
			//设置名字
			vHolder.tv_name.setText(userInfo.getNickname());
			//设置头像
			loader.displayImage("http://www.appserver.example" + userInfo.getPhoto(), vHolder.iv_icon,options);
			//设置是否认证
			if(userInfo.getIsv() == 1){
				vHolder.iv_icon_v.setVisibility(View.VISIBLE);
			}else{
				vHolder.iv_icon_v.setVisibility(View.INVISIBLE);
			}
			//发送私信
			vHolder.iv_email.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), PrivateLetterUI.class);
					intent.putExtra("id", userInfo.getFllowuserid());
					intent.putExtra("nickname", userInfo.getNickname());//发送昵称
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches the four row views that are looked up once per inflated row.
	 */
	private class ViewHolder{
		public TextView tv_name;
		public ImageView iv_icon,iv_icon_v,iv_email;
	}
}
