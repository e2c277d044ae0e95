/*
 * Shows a grid of song lists for one scenario or mood and opens the tapped one in PlayMusicListUI.
 * The list field is created first and handed to the adapter in initView. getData's callback clears
 * and refills that same list, then notifies the adapter, so the grid always shows the latest
 * response. The findMusic extra decides which query parameter is sent, and the same value later
 * sets the type extra passed on a tap. Pulling the footer raises pagesize by 10 and reloads every
 * row from the start.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.adapter.MyMusicListAdapter;
import com.app.net.bean.SongListInfo;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.view.PullToRefreshView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单列表
 */

public class MyMusicListUI extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener{
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.gv_mymusic_list)
	GridView gv_mymusic_list;
	@ViewInject(R.id.main_pull_refresh_view)
	PullToRefreshView mPullToRefreshView;
	private MyMusicListAdapter adapter;
	/**
	 * Shared by the adapter and the request callback; it is never replaced, only cleared and
	 * refilled in place.
	 */
	private List<SongListInfo> list;
	/**
	 * Created on the first getData call and reused by every later footer reload.
	 */
	private HttpUtils httpUtils;
	/**
	 * Holds the findMusic extra; only the exact value mood selects the mood query, and anything
	 * else, null included, selects scenarioid.
	 */
	private String currentPager;
	private String scenarioId;
	private String url;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.pb_music_loading)
	ProgressBar pb_loading;
	private int pagesize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_mymusic_list);
		// Has to exist before initView passes it to the adapter, because the adapter and the
		// callback work on this one object.
		list = new ArrayList<SongListInfo>();
		ViewUtils.inject(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// 请求歌单列表数据
		getData();
		// Creates the adapter that the request callback notifies, so it must be set up before any
		// response is delivered.
		initView();
		setTitleSkin();
	}

	private void getData() {
		// 前面界面获取的情景ID，
		scenarioId = getIntent().getStringExtra("scenarioId");
		// 根据前一个界面获取的值调用不同的方法
		currentPager = getIntent().getStringExtra("findMusic");
		// 根据不同的查找方式设置不同的URL
		if ("mood".equals(currentPager)) {
			url = "http://www.songlist.example/api/findPlayAll?moodid=" + scenarioId;
		} else {
			url = "http://www.songlist.example/api/findPlayAll?scenarioid=" + scenarioId;
		}
		System.out.println("url:" + url);
		// 发送Http请求，获取json数据
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// With the starting size and a mood search, the request becomes
		// findPlayAll?moodid=<id>&&pagesize=10.
		httpUtils.send(HttpRequest.HttpMethod.GET, url+"&&pagesize="+pagesize,
				new RequestCallBack<String>() {

					private SongListInfo info;

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i("歌单列表="+result);
						// Clearing before parsing makes each response replace the grid's rows; if
						// the body is not a JSON array at all, the catch leaves the grid empty.
						if (list!=null) {
							list.clear();
						}
						try {
							JSONArray jsonArray = new JSONArray(result);
							info = new SongListInfo();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// getString throws on any missing key, which ends the loop; the
								// catch then shows the rows read so far.
								list.add(new SongListInfo(jsonObject.getString("playid"),jsonObject.getString("playname"),jsonObject.getString("playphoto"), jsonObject.getString("time")));
							}
							// The adapter holds the same list object, so notifying it is enough to
							// redraw the rows just added.
							adapter.notifyDataSetChanged();
							mPullToRefreshView.onFooterRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							mPullToRefreshView.onFooterRefreshComplete();
						}
						// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
						pb_loading.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list is not cleared, so the grid keeps the rows from the
						// previous successful load.
						mPullToRefreshView.onFooterRefreshComplete();
						pb_loading.setVisibility(View.INVISIBLE);
						Toast.makeText(MyMusicListUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}


	private void initView() {
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		tv_title.setText("歌单列表");
		adapter = new MyMusicListAdapter(this, list);
		gv_mymusic_list.setAdapter(adapter);
		gv_mymusic_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		Intent aintent = new Intent(MyMusicListUI.this,PlayMusicListUI.class);
		// Unlike the pull-to-refresh list screens, position indexes list directly, with no offset.
		aintent.putExtra("playid", list.get(position).getPlayid());
		System.out.println("playid:" + list.get(position).getPlayid());
		aintent.putExtra("playphoto", list.get(position).getPlayphoto());
		aintent.putExtra("playname", list.get(position).getPlayname());
		aintent.putExtra("scenarioId", scenarioId);
		// type 1 for a mood search and 2 for a scenario search, matching the branch that chose the
		// URL in getData.
		if ("mood".equals(currentPager)) {
			aintent.putExtra("type", 1);
		} else {
			aintent.putExtra("type", 2);
		}
		startActivity(aintent);
	}
	
	/**
	 * 根据换肤修改界面背景
	 */
	private void setTitleSkin() {
		// Stored theme index, default 0, picks the SkinTheme/<index>/ folder; theme 0 uses
		// title_back_top.png for the back button, and every other theme uses title_menu.png.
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

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Grows from 10 to 20, 30 and so on; getData then requests that many rows from the first
		// one and replaces the grid's contents.
		pagesize = pagesize+10;;
		getData();
	}

}
