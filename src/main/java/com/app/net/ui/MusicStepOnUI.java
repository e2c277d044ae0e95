/*
 * Lists the users who complained about one song list, following the same flow as the praise
 * screen. The list id comes from the launching intent's playlistid extra. initView wires the back,
 * play, refresh and item listeners and sends the first request, and setTitleSkin then skins the
 * title bar. initDate calls the same endpoint as the praise screen but reads the "spitslot" array
 * and the "spitslotCount" total. spitslotInfo, filled by the request callback, is what onItemClick
 * indexes to open a user's profile.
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
 * 吐槽的用户
 *
 */
public class MusicStepOnUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener {
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;// 标题返回键
	@ViewInject(R.id.tv_title)
	TextView tv_title;// 页面标题
	@ViewInject(R.id.tv_music_step_on)
	TextView tv_music_step_on;
	@ViewInject(R.id.lv_music_praise_listview)
	PullToRefreshListView lv_music_praise;
	@ViewInject(R.id.pb_music_step_on_loading)
	ProgressBar pb_loading;
	private MusicPraiseAdapter adapter;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	/**
	 * Set by every successful response, possibly to null; onItemClick reads whatever the latest
	 * response left here.
	 */
	private List<PraiseAndSpitslotInfo> spitslotInfo;
	private String playid;
	private int curPage = 1;
	/**
	 * Sent as the pagesize query parameter; each response rebuilds the adapter rather than
	 * extending the one already shown.
	 */
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_step_on);
		// Fills the annotated view fields; they stay null until this call, so it has to come
		// before initView.
		ViewUtils.inject(this);
		playid = getIntent().getStringExtra("playlistid");
		initView();
		setTitleSkin();
	}

	private void initView() {
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		tv_title.setText("吐槽的人");
		lv_music_praise.setEnableLoadingMore(true);
		lv_music_praise.setOnRefreshListener(this);
		lv_music_praise.setOnItemClickListener(this);
		initDate();
	}

	/**
	 * Loads the complaint list with pagesize rows: 10, then 5 more on each load-more.
	 */
	private void initDate() {
		HttpUtils utils = new HttpUtils();
		// Same URL as the praise screen, including the double ampersand; only the key read from
		// the response differs.
		String url = "http://www.songlist.example/api/listPraiseAndSpitslot?"+"playid="+playid+"&&"+"pagesize="+pagesize;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("吐槽用户="+responseInfo.result);
				try {
					// getString throws a JSONException if the key is absent, which skips the rest
					// of the block, including hiding the spinner.
					String spitslot = JsonUtils.getInstance().JSON(responseInfo.result).getString("spitslot");
					Gson gson = new Gson();
					Type type = new TypeToken<List<PraiseAndSpitslotInfo>>(){}.getType();
					spitslotInfo = gson.fromJson(spitslot,type);
					// Only the parsed list is tested here, so the literal text null also lands in
					// the else path: the count text is left unset and the previous adapter, if
					// any, remains.
					if (spitslotInfo!=null) {
						// The response body is parsed a second time to read the total as a string.
						tv_music_step_on.setText("有"+JsonUtils.getInstance().JSON(responseInfo.result).getString("spitslotCount")+"个人对该歌单吐槽");
						adapter = new MusicPraiseAdapter(MusicStepOnUI.this, spitslotInfo);
						lv_music_praise.setAdapter(adapter);
						// Ends the refresh state only when data was shown; the load-more path has
						// already ended it when the request was sent.
						lv_music_praise.onRefreshFinish();
					}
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
	public void OnPullDownRefresh() {
		
	}

	@Override
	public void onLoadingMore() {
		// Each load-more adds 5 rows to the size of the next request: 10, 15, 20 and so on.
		pagesize = pagesize+5;
		initDate();
		// Called before the response returns, so the list leaves its loading state while the
		// refetch is still in flight.
		lv_music_praise.onRefreshFinish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MusicStepOnUI.this, UserInfoUI.class);
		if (spitslotInfo!=null) {
			// Position 1 maps to spitslotInfo[0]; the id goes into the intent first, and the
			// activity starts only when that id is non-null.
			intent.putExtra("jumpContent", spitslotInfo.get(position-1).getId());
			// 如果是新用户数据为null时不跳转
			if (spitslotInfo.get(position-1).getId()!=null) {
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 根据换肤修改界面背景
	 */
	private void setTitleSkin() {
		// Stored theme index, default 0, names the SkinTheme/<index>/ folder; theme 0 uses the
		// back arrow image, all other themes the menu image.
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
