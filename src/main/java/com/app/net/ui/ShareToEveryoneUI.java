/*
 * Share screen that posts a song or a playlist, with an optional message, to the server for the
 * signed-in user. initData reads the item from intent extras and shows its cover, name and author.
 * A non-null songid selects song mode; otherwise the playlist fields are used. Tapping send checks
 * the login flag read at creation, stores the trimmed text and calls shareToEveryone, whose
 * callback shows the server message and closes the screen on success.
 */
package com.app.net.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;

/**
 * 
 * @类名: ShareToEveryoneUI
 * @功能: 分享到大家
 */
public class ShareToEveryoneUI extends Activity implements View.OnClickListener {
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.iv_share_music_list_pic)
	ImageView iv_share_music_list_pic;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.ed_share_text)
	EditText ed_share_text;
	@ViewInject(R.id.tv_share_music_list_name)
	TextView tv_share_music_list_name;
	@ViewInject(R.id.tv_share_music_author)
	TextView tv_share_music_author;
	@ViewInject(R.id.tv_share_send)
	TextView tv_share_send;
	// 分享传递的歌单ID
	private String playlistid;
	// 歌单封面信息
	private String playlistphoto;
	// 歌单名称信息
	private String playlistname;
	// 分享的场景ID
	private String scenarioid;
	// 作者
	private String author;
	// 是否登录
	private boolean isLogin;
	private HttpUtils httpUtils;
	// 发送的评论
	private String context;
	/**
	 * Set only when a single song is shared; its presence switches both the display and the
	 * request from playlist to song.
	 */
	private String songid;
	private String song_photo;
	private String song_name;
	private String song_author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_to_everyone);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initView() {
		tv_title.setText("分享");
		ib_back.setOnClickListener(this);
		tv_share_send.setOnClickListener(this);

	}

	private void initData() {
		playlistid = getIntent().getStringExtra("playlistid");
		playlistphoto = getIntent().getStringExtra("playlistphoto");
		playlistname = getIntent().getStringExtra("playlistname");
		scenarioid = getIntent().getStringExtra("scenarioid");
		author = getIntent().getStringExtra("author");
		// Read once here, so signing in after the screen opens does not change what the send
		// button does until the screen is created again.
		isLogin = CommonUtils.getUserBooleanData(this, "isLogin", false);
		songid = getIntent().getStringExtra("songid");
		song_photo = getIntent().getStringExtra("song_photo");
		song_name = getIntent().getStringExtra("song_name");
		song_author = getIntent().getStringExtra("song_author");
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// Cover paths in the extras are relative, and the host is prepended to form the full image
		// address.
		if (songid != null) {
			// 歌曲
			bitmapUtils.display(iv_share_music_list_pic,
					"http://www.musicapp.example" + song_photo);
			tv_share_music_list_name.setText(song_name);
			tv_share_music_author.setText(song_author);
		} else {
			// 歌单
			bitmapUtils.display(iv_share_music_list_pic,
					"http://www.musicapp.example" + playlistphoto);
			tv_share_music_list_name.setText(playlistname);
			tv_share_music_author.setText(author);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_share_send:
			if (isLogin) {
				// Trimming means text made only of spaces counts as empty and is left out of the
				// request.
				context = ed_share_text.getText().toString().trim();
				shareToEveryone();
			} else {
				Toast.makeText(this, "您还未登陆", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void shareToEveryone() {
		// Created on the first send and reused for later sends from this screen.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// The user id comes from the stored user data, falling back to an empty string when none
		// is saved.
		String id = CommonUtils.getUserStringData(this, "id", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		// Only one item id goes in the body, and songid takes priority over playlistid.
		if (songid != null) {
			params.addBodyParameter("songid", songid);
		} else {
			params.addBodyParameter("playlistid", playlistid);
		}
		// 有内容时附带评论
		if (!TextUtils.isEmpty(context)) {
			params.addBodyParameter("content", context);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.musicapp.example/api//share", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// The response is JSON with code and message fields. The message is
							// shown whatever the code, and only code 1000 closes the screen. If
							// parsing or a field lookup throws JSONException, it is printed and
							// the screen stays open without a toast.
							String code = JsonUtils.getInstance().JSON(result)
									.getString("code");
							String message = JsonUtils.getInstance()
									.JSON(result).getString("message");
							Toast.makeText(ShareToEveryoneUI.this, message,
									Toast.LENGTH_SHORT).show();
							if (code.equals("1000")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}
}
