/*
 * Shows one singer's page. It reads the singer name and id from the launching intent, skins the
 * title bar from the stored theme index, and fetches the singer's data with a GET request. When
 * the JSON reply arrives, it builds three fragments (songs, albums, introduction) from the song
 * list, album list and singer object. It then loads the singer picture, shows the first fragment,
 * and swaps the progress bar for the scroll view. The radio group listener indexes into that
 * fragment list, so the list order 0, 1, 2 must match its single, album and introduction cases.
 */
package com.app.net.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.ui.fragment.SingerAlbumFragment;
import com.app.net.ui.fragment.SingerIntroductFragment;
import com.app.net.ui.fragment.SingerSingleFragment;
import com.app.net.utils.CommonUtils;
import com.app.net.view.BorderScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerDetailUI extends FragmentActivity {
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.iv_singer_icon)
	ImageView iv_icon;
	@ViewInject(R.id.sc_singer_detail)
	BorderScrollView sc;
	@ViewInject(R.id.rg_singer_detail)
	RadioGroup rg_singer;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.pb_singer_detail)
	ProgressBar pb;
	/**
	 * Created on first use in requstSingerData and kept for any later request.
	 */
	private HttpUtils utils;
	private JSONArray songList;
	private JSONArray albumList;
	/**
	 * Singer object from the reply; supplies the picture path and the introduction fragment's
	 * data.
	 */
	private JSONObject findSinger;
	private ImageLoader loader;
	
	/**
	 * Filled only in onSuccess, in the fixed order song, album, introduction that the radio
	 * listener relies on.
	 */
	private List<Fragment> singerFragment;
	private String singername;
	private String singerid;
	@ViewInject(R.id.singer_detail_title)
	RelativeLayout rl_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singer_detail);
		// Injection must follow setContentView so the annotated fields resolve against the
		// inflated layout, and must precede the use of tv_title below.
		ViewUtils.inject(this);
		singername = getIntent().getStringExtra("singername");
		singerid = getIntent().getStringExtra("singerid");
		tv_title.setText(singername);
		loader=ImageLoader.getInstance();
		setTitleSkin();
		initDate();
	}

	private void initDate() {
		requstSingerData();
		rg_singer.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
	}

	private void requstSingerData() {
		if (utils == null) {
			utils = new HttpUtils();
		}
		String url = "http://www.musicapp.example/api/findMembers?singerid="+singerid;
		// The reply must be a JSON object with keys songlist, albumlist and findSinger.
		utils.send(HttpRequest.HttpMethod.GET,url , new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject singerObj;
				try {
					singerObj = new JSONObject(responseInfo.result);
					if(singerObj!=null){
						// getJSONArray and getJSONObject throw JSONException when a key is missing
						// or has the wrong type; that jumps to the catch, so the progress bar
						// stays up and the scroll view keeps its initial visibility.
						songList = singerObj.getJSONArray("songlist");
						albumList = singerObj.getJSONArray("albumlist");
						findSinger = singerObj.getJSONObject("findSinger");
						singerFragment = new ArrayList<Fragment>();
						// The song and album fragments also receive the BorderScrollView; the
						// introduction fragment gets only the id and the singer object.
						singerFragment.add(new SingerSingleFragment(sc,singerid,songList));
						singerFragment.add(new SingerAlbumFragment(sc,singerid,albumList));
						singerFragment.add(new SingerIntroductFragment(singerid,findSinger));
						// singer_pic is a path appended to the host; ImageLoader fetches it
						// asynchronously into the header icon.
						loader.displayImage("http://www.musicapp.example"+findSinger.getString("singer_pic"), iv_icon);
						// Shows the song fragment first, matching index 0 in the radio listener.
						getSupportFragmentManager().beginTransaction().replace(R.id.fl_singer_detail, singerFragment.get(0)).commit();
						pb.setVisibility(View.INVISIBLE);
						sc.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("请求信息失败");
			}
		});
	}

	@OnClick({R.id.ib_back})
	public void backPreviousActivity(View v) {
		finish();
		// Called after finish so the transition applies to this exit; 0 means no enter animation
		// for the screen being revealed.
		overridePendingTransition(0, R.anim.pre_exit);
	}
	
	@OnClick({R.id.ib_play})
	public void play(View v) {
		startActivity(new Intent(this,PlayMusicLrcUI.class));
	}

	private void setTitleSkin() {
		// Both branches set the same background and play icon; only theme 0 uses the back-arrow
		// image, while any other index uses the menu image, e.g. style 3 loads
		// SkinTheme/3/title_menu.png.
		int currentStyle = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentStyle == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentStyle + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentStyle + "/title_play.png"));
		}
	}
	
	private class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case replaces the frame content with the fragment at a fixed index; any other
			// id leaves the frame unchanged.
			switch (checkedId) {
			case R.id.rg_single:
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_singer_detail, singerFragment.get(0)).commit();
				break;
			case R.id.rg_albums:
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_singer_detail, singerFragment.get(1)).commit();
				break;
			case R.id.rg_introduce:
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_singer_detail, singerFragment.get(2)).commit();
				break;
			}
		}

	}
}
