/*
 * Shows the users who praised one song list. onCreate reads the list id from the launching intent,
 * binds the views, wires the listeners through initView (which fires the first request) and then
 * applies the title skin. getData sends a GET to the praise endpoint with the current pagesize.
 * Its callback parses the "love" array into praiseInfo, builds a new adapter over it and shows the
 * "lovecount" total. Loading more grows pagesize and fetches again, so each response replaces the
 * whole list rather than appending a page, and onItemClick reads praiseInfo to open a user
 * profile.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.adapter.MusicPraiseAdapter;
import com.app.net.bean.PraiseAndSpitslotInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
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

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

/**
 * 点赞
 */
public class MusicPraiseUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener{
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;		//标题返回键
	@ViewInject(R.id.lv_music_praise_listview)
	PullToRefreshListView lv_music_praise;
	@ViewInject(R.id.pb_music_praise_loading)
	ProgressBar pb_loading;
	@ViewInject(R.id.tv_title)
	TextView tv_title;		//页面标题
	@ViewInject(R.id.tv_music_praise)
	TextView tv_praise;		//点赞人数
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	/**
	 * Replaced as a whole by each successful response; while it is null, item taps do nothing.
	 */
	private List<PraiseAndSpitslotInfo> praiseInfo;
	private MusicPraiseAdapter adapter;
	private String playid;		//歌单的id
	/**
	 * Number of rows requested, always counted from the first row; it starts at 10 and grows by 5
	 * per load-more (10, 15, 20...).
	 */
	private int pagesize = 10;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_praise);
		// Must run after setContentView so the @ViewInject fields resolve, and before initView
		// touches them.
		ViewUtils.inject(this);
		playid = getIntent().getStringExtra("playlistid");
		initView();
		setTitleSkin();
	}
	
	private void initView() {
		tv_title.setText("点赞的人");
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		lv_music_praise.setOnRefreshListener(this);
		lv_music_praise.setEnableLoadingMore(true);
		lv_music_praise.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		// The two query parameters are joined with a double ampersand; playid is concatenated as
		// is, so an absent extra becomes the text null in the URL.
		String url = "http://www.songlist.example/api/listPraiseAndSpitslot?"+"playid="+playid+"&&"+"pagesize="+pagesize;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String praise = JsonUtils.getInstance().JSON(responseInfo.result).getString("love");
					Gson gson = new Gson();
					Type type = new TypeToken<List<PraiseAndSpitslotInfo>>(){}.getType();
					// Parsed before the check below, so a JSON null for "love" leaves praiseInfo
					// null and item taps are ignored.
					praiseInfo = gson.fromJson(praise,type);
					// Both a missing value and the literal string null count as no praise; in that
					// case any adapter set by an earlier response stays on the list.
					if (praise!=null&&!praise.equals("null")) {
						tv_praise.setText("有"+JsonUtils.getInstance().JSON(responseInfo.result).getString("lovecount")+"个人对该歌单点过赞");
					adapter = new MusicPraiseAdapter(MusicPraiseUI.this, praiseInfo);
					lv_music_praise.setAdapter(adapter);
					lv_music_praise.onRefreshFinish();;
					}else {
						tv_praise.setText("暂时还没有人对该歌单点过赞");
					}
					// Reached on both branches, but a JSONException from either getString jumps
					// past it and the spinner stays visible.
					pb_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(error.toString());
				LogUtils.i("请求失败");
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击标题返回键
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_play:
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MusicPraiseUI.this, UserInfoUI.class);
		if (praiseInfo!=null) {
			// The tapped position is reduced by one before indexing, so position 1 maps to
			// praiseInfo[0]; the id is put into the intent before it is checked for null.
			intent.putExtra("jumpContent", praiseInfo.get(position-1).getId());
			// 如果是新用户数据为null时不跳转
			if (praiseInfo.get(position-1).getId()!=null) {
				startActivity(intent);
			}
		}
	}

	@Override
	public void OnPullDownRefresh() {
		
	}

	@Override
	public void onLoadingMore() {
		// Widens the request instead of moving to a next page: 10 becomes 15 and getData refetches
		// all 15 rows.
		pagesize = pagesize+5;;
		getData();
		// Runs right after the request is sent, before its response; onSuccess calls
		// onRefreshFinish again once data arrives.
		lv_music_praise.onRefreshFinish();
	}
	
	/**
	 * 根据换肤修改界面背景
	 */
	private void setTitleSkin() {
		// Theme index comes from stored settings with 0 as the default and picks the
		// SkinTheme/<index>/ asset folder; only theme 0 gives the back button title_back_top.png,
		// and every other theme uses title_menu.png.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme==0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+ currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme + "/title_play.png"));
		}else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+ currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+ currentTheme + "/title_play.png"));
		}
	}
	
}
