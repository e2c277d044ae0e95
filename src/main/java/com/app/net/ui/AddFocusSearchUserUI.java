/*
 * Shows the users matching a search keyword that the previous screen passed in as an intent extra.
 * requestUserData builds a GET URL from that keyword and pagesize, parses the "membersList" array
 * of the JSON reply into the shared membersList field, and MyAdapter reads that field to draw each
 * row. Loading more grows pagesize by 20 and fetches the whole list again from the start, then
 * scrolls back near where the old rows ended. Tapping a row opens UserInfoUI with that user's id.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.app.net.bean.UserInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;

public class AddFocusSearchUserUI extends Activity implements AdapterView.OnItemClickListener,OnRefreshListener {
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.lv_focus_detail)
	PullToRefreshListView lv_serach;
	@ViewInject(R.id.pb_user_loading)
	ProgressBar pb_loading;
	private HttpUtils utils;
	/**
	 * Serves as the total number of users requested, not the size of one page: it starts at 20 and
	 * grows by 20 on each load-more, so the third request asks for 60 users at once.
	 */
	int pagesize=20;
	private String searchContent;
	/**
	 * Replaced whole on each successful reply; the adapter and onItemClick both index straight
	 * into it.
	 */
	private List<UserInfo> membersList;
	private MyAdapter adapter;
	private ImageLoader loader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_users);
		ViewUtils.inject(this);
		tv_title.setText("搜索结果");
		setTitleSkin();
		initImageLoader();
		initDate();
	}

	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon).showImageOnFail(R.drawable.user_head_icon)
				.cacheInMemory(false).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initDate() {
		adapter = new MyAdapter();
		lv_serach.setAdapter(adapter);
		searchContent = getIntent().getStringExtra("AddFocusSearchUserUI");
		requestUserData();
		lv_serach.setOnRefreshListener(this);
		lv_serach.setOnItemClickListener(this);
	}
	public void requestUserData() {
		// The HttpUtils is created on the first request and reused by every later load-more.
		if (utils == null) {
			utils = new HttpUtils();
		}
		// the keyword is user input and must be encoded before it goes into the query string
		String keyword = searchContent;
		if (keyword != null) {
			try {
				// If encoding throws, the catch only prints the trace and the raw keyword goes
				// into the URL unchanged.
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://www.social-music.example/api/search?keyword=" + keyword + "&pagesize=" + pagesize + "&type=5";
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String members = JsonUtils.getInstance().JSON(responseInfo.result).getString("membersList");
					Gson gson = new Gson();
					Type type = new TypeToken<List<UserInfo>>() {
					}.getType();
					// Because this swaps in a new list rather than changing the old one,
					// notifyDataSetChanged must follow so the adapter's getCount and getView see
					// the new data.
					membersList = gson.fromJson(members, type);
					if (membersList != null) {
						adapter.notifyDataSetChanged();
						lv_serach.onRefreshFinish();
						// Only after a load-more: with pagesize 40 the selection goes to row 20,
						// the first row past the earlier 20-row result.
						if (pagesize > 20) {
							lv_serach.setSelection(pagesize-20);
						}
						// A short reply means the server has no more users: asking for 40 and
						// getting 33 turns off load-more, while exactly 40 keeps it on.
						if(membersList.size()<pagesize){
							lv_serach.setEnableLoadingMore(false);
						}else{
							lv_serach.setEnableLoadingMore(true);
						}
					}
					// Runs after any reply that parses, even when membersList came back null.
					pb_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the spinner and refresh state are cleared and a toast is
				// shown; membersList keeps its previous contents.
				pb_loading.setVisibility(View.GONE);
				lv_serach.onRefreshFinish();
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void OnPullDownRefresh() {

	}

	@Override
	public void onLoadingMore() {
		pagesize +=20;
		requestUserData();
	}
	@OnClick(R.id.ib_back)
	public void backPreviousActivity(View v){
		finish();
		// Called after finish so that this screen leaves with the pre_exit animation, and 0 means
		// the screen underneath has no enter animation.
		overridePendingTransition(0, R.anim.pre_exit);
	}
	@OnClick(R.id.ib_play)
	public void play (View v){
		startActivity(new Intent(this,PlayMusicLrcUI.class));
	}
	private void setTitleSkin(){
		// The theme index is read under the key "currentStytle" and defaults to 0. Every theme
		// loads its images from "SkinTheme/<index>/". Theme 0 gives the back button the
		// title_back_top image, and any other theme gives it title_menu.
		int currentTheme = CommonUtils.getIntData(this,"currentStytle",0);
		if(currentTheme==0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}else{
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AddFocusSearchUserUI.this,UserInfoUI.class);
		// The list position is shifted down by one before indexing, so position 1 opens the first
		// user in membersList.
		intent.putExtra("jumpContent",membersList.get(position-1).getId());
		this.startActivity(intent);
	}
	public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Gives 0 both when no reply has arrived yet (list null) and when the search found
			// nobody.
			return membersList!=null&&membersList.size()!=0?membersList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position number itself, not the UserInfo, so callers must read
			// membersList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and looks up the child views only for a new row. A recycled row reuses the
			// holder stored in its tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = UIUtils.inflate(R.layout.search_user_info);
				holder.iv_search_user_icon = (ImageView) convertView.findViewById(R.id.iv_search_user_icon);
				holder.iv_search_user_icon_v = (ImageView) convertView.findViewById(R.id.iv_search_user_icon_v);
				holder.tv_search_user_name = (TextView) convertView.findViewById(R.id.tv_search_user_name);
				holder.iv_search_user_sex = (ImageView) convertView.findViewById(R.id.iv_search_user_sex);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_search_user_name.setText(membersList.get(position).getNickname());
			// The photo field is appended to the host to form the image URL. The display options
			// fall back to the default head icon while the image is loading, on an empty URI and
			// on failure.
			loader.displayImage("http://www.social-music.example" + membersList.get(position).getPhoto(),
					holder.iv_search_user_icon, options);
			// Sex 0 shows the woman icon and 1 the man icon. Any other value sets no image, so a
			// recycled row keeps the icon from its previous use.
			if(membersList.get(position).getSex()==0){
				holder.iv_search_user_sex.setImageResource(R.drawable.woman);
			}else if(membersList.get(position).getSex()==1){
				holder.iv_search_user_sex.setImageResource(R.drawable.man);
			}
			// An isv of 0 hides the badge and any other value shows it. Both branches are set so
			// that recycled rows never keep a stale badge.
			if(membersList.get(position).getIsv()==0){
				holder.iv_search_user_icon_v.setVisibility(View.GONE);
			}else{
				holder.iv_search_user_icon_v.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	/**
	 * Caches a row's four child views so getView skips findViewById when a row is recycled.
	 */
	class ViewHolder {
		ImageView iv_search_user_icon;
		ImageView iv_search_user_icon_v;
		TextView tv_search_user_name;
		ImageView iv_search_user_sex;
	}
}
