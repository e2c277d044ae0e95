/*
 * Shows and posts comments for one playlist. The playlist id arrives through the two-argument
 * constructor, and onCreateView inflates the list. onActivityCreated wires the send bar, which
 * lives in the host activity's layout, and loads the comments. A successful post clears the input
 * and reloads the list. Both requests share one lazily created HttpUtils.
 */
package com.app.net.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.adapter.CommentOnAdapter;
import com.app.net.bean.CommentInfo;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单评论：评论列表和底部的发表评论栏
 */
public class CommentOnFragment extends Fragment implements View.OnClickListener {

	/**
	 * Falls back to the host activity in onActivityCreated when the no-argument constructor was
	 * used.
	 */
	private Context context;
	/**
	 * Only set by the two-argument constructor; with the empty constructor it stays null.
	 */
	private String playid;// 歌单id
	private ListView lv_comment;
	private TextView tv_empty;
	private EditText et_comment;
	private HttpUtils utils;
	/**
	 * Page size for the list request; only this one page is ever fetched.
	 */
	private int pagesize = 100;

	public CommentOnFragment() {
	}

	public CommentOnFragment(Context context, String playid) {
		this.context = context;
		this.playid = playid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = UIUtils.inflate(R.layout.fragment_comment_on);
		lv_comment = (ListView) view.findViewById(R.id.lv_comment_on);
		tv_empty = (TextView) view.findViewById(R.id.tv_comment_on_empty);
		lv_comment.setFocusable(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// 底部评论栏在歌单界面的布局里
		et_comment = (EditText) getActivity().findViewById(R.id.et_comment_on);
		Button btn_send = (Button) getActivity().findViewById(R.id.btn_comment_on_send);
		btn_send.setOnClickListener(this);
		getComment();
	}

	/**
	 * 获取歌单评论
	 */
	private void getComment() {
		// Created on first use and then shared with sendComment.
		if (utils == null) {
			utils = new HttpUtils();
		}
		String url = "http://www.musicapp.example/api/listComment?playid=" + playid + "&&pagesize=" + pagesize;
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("歌单评论=" + responseInfo.result);
				// The reply can arrive after the fragment has detached. In that case getActivity
				// is null and the views are left alone.
				if (getActivity() == null) {
					return;
				}
				List<CommentInfo> list = null;
				// A body of the literal "false" skips parsing and is treated like an empty list.
				if (!"false".equals(responseInfo.result)) {
					list = new Gson().fromJson(responseInfo.result, new TypeToken<List<CommentInfo>>() {
					}.getType());
				}
				// A missing or empty list shows the empty label in place of the list.
				if (list == null || list.size() == 0) {
					tv_empty.setVisibility(View.VISIBLE);
					lv_comment.setVisibility(View.GONE);
				} else {
					tv_empty.setVisibility(View.GONE);
					lv_comment.setVisibility(View.VISIBLE);
					lv_comment.setAdapter(new CommentOnAdapter(context, list));
					CommonUtils.setListViewHeightBasedOnChildren(lv_comment);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("获取歌单评论失败" + msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Posting needs the stored "isLogin" flag to be true. The stored "id" is later sent as the
		// author.
		if (!CommonUtils.getUserBooleanData(context, "isLogin", false)) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = et_comment.getText().toString().trim();
		// The text is trimmed, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		sendComment(content);
	}

	/**
	 * 发表歌单评论
	 */
	private void sendComment(String content) {
		if (utils == null) {
			utils = new HttpUtils();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("playid", playid);
		params.addBodyParameter("id", CommonUtils.getUserStringData(context, "id", null));
		params.addBodyParameter("plconn", content);
		utils.send(HttpRequest.HttpMethod.POST, "http://www.musicapp.example/api/comment", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = JsonUtils.getInstance().JSON(responseInfo.result);
					// The server's message is shown for both success and failure replies.
					Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
					// Code "1000" means success. The input is cleared and the list reloaded only
					// while the fragment is still attached.
					if ("1000".equals(json.getString("code")) && getActivity() != null) {
						et_comment.setText("");
						getComment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
