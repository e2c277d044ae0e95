/*
 * Shows one shared song or playlist post, received as a Parcelable extra, with its praise and
 * share counts in a list header and its comments below. Comments are loaded by a GET whose
 * pagesize grows on load-more. Replies are then joined to their parent comment, sorted by pldate
 * and marked as praised or not before a new adapter is set. Tapping a row switches the input box
 * into reply mode for that row, and sending posts the text and reloads with pagesize 10. Praising
 * the post or a comment and re-sharing the post each send their own request and raise the shown
 * counts on success.
 */
package com.app.net.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.DynamicCommentInfo;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.inter.OnRefreshListener;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusDetailUI extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.bt_focus_detail_send_comment)
	Button bt_send;
	@ViewInject(R.id.rl_focus_detail_praise)
	RelativeLayout rl_praise;
	@ViewInject(R.id.rl_focus_detail_share)
	RelativeLayout rl_share;
	@ViewInject(R.id.pb_focus_detail_loading)
	ProgressBar pb_loading;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.et_focus_detail_comment_content)
	EditText et_comment;

	@ViewInject(R.id.iv_focus_detail_praise)
	ImageView iv_praise;
	@ViewInject(R.id.tv_focus_detail_count)
	TextView tv_comment_count;
	@ViewInject(R.id.tv_focus_detail_praise_count)
	TextView tv_praise;
	@ViewInject(R.id.tv_focus_detail_share_count)
	TextView tv_share;

	// headerView
	// 用户头像
	@ViewInject(R.id.iv_friend_focus_user_icon)
	ImageView iv_icon;
	// 是否是V用户
	@ViewInject(R.id.iv_friend_focus_user_icon_v)
	ImageView iv_v;
	// 分享的歌曲或歌单的图片
	@ViewInject(R.id.iv_friend_focus_star_icon)
	ImageView iv_share;
	@ViewInject(R.id.iv_share_song)
	ImageView iv_song;
	@ViewInject(R.id.tv_friend_focus_user_name)
	TextView tv_name;
	@ViewInject(R.id.tv_friend_focus_share_date)
	TextView tv_date;
	@ViewInject(R.id.tv_friend_focus_share_content)
	TextView tv_content;
	@ViewInject(R.id.tv_friend_focus_music_name)
	TextView tv_share_name;
	@ViewInject(R.id.tv_friend_focus_star_name)
	TextView tv_share_userName;

	// listview
	@ViewInject(R.id.lv_focus_detail)
	PullToRefreshListView lv_comment_detail;

	/**
	 * Created on first use and shared by comment, praise and shareToEveryone; requestDataFromNet
	 * builds its own instance instead.
	 */
	private HttpUtils httpUtils;
	private boolean netIsAvailable;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private DisplayImageOptions musicOptions;
	private FocusDetailAdapter adapter;
	private Dialog dialog;
	// 分享信息
	private ShareFriendFocus shareInfo;
	/**
	 * Rows the adapter reads. The adapter constructor points this field at whatever list it is
	 * given, so after each load it holds the displayed rows, which praise and onItemClick index by
	 * position.
	 */
	private List<DynamicCommentInfo> commentList;
	/**
	 * Also written by the adapter's getView for each row it binds, so comment and onItemClick
	 * assign it afresh before reading it.
	 */
	private DynamicCommentInfo comment;
	private JSONArray commentArray;
	private String url;
	private String id;
	/**
	 * Number of comments asked for in one request. It starts at 5, grows by 10 per load-more and
	 * is set to 10 after a posted comment. Each request fetches from the start up to this size.
	 */
	private int pagesize = 5;
	private InputMethodManager imm;
	/**
	 * True while the input box targets the row at currentPosition. It is set by onItemClick and
	 * cleared only after a reply is posted successfully.
	 */
	private boolean isReply = false;
	private int currentPosition;
	/**
	 * True until the first successful load, which hides the loading indicator.
	 */
	private boolean isFirst = true;
	/**
	 * Comments with replies joined to their parents. It is built only when a response carries
	 * replies, and once it is non-null it decides which list is sorted and shown.
	 */
	private List<DynamicCommentInfo> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_detail);
		// Must run before tv_title and setTitleSkin use the views, as those fields stay null until
		// injected.
		ViewUtils.inject(this);
		// 获取跳转信息
		shareInfo = getIntent().getParcelableExtra("focusDetail");
		tv_title.setText("关注详情");
		// 获取UserId
		id = CommonUtils.getUserStringData(this, "id", "");
		setTitleSkin();
		// Loader and options must exist before initView, whose setHeaderView displays the avatar
		// and cover through them.
		initImageLoader();
		initView();
	}

	private void initImageLoader() {
		// Avatar options show the default head image while loading, on an empty URI and on
		// failure, and round the corners with radius 100. RGB_565 uses two bytes per pixel with no
		// alpha channel. The music options use another placeholder and also cache in memory and on
		// disc.
		loader = ImageLoader.getInstance();
		// 用户头像
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon)
				.showImageOnFail(R.drawable.user_head_icon)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 歌曲和歌单
		musicOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.skin_xingkong)
				.showImageForEmptyUri(R.drawable.skin_xingkong)
				.showImageOnFail(R.drawable.skin_xingkong).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		// The header layout is inflated separately and injected so iv_icon, tv_name and the other
		// header fields point into it. This must come before setHeaderView.
		View view = UIUtils.inflate(R.layout.focus_detail_pager_listview_header);
		ViewUtils.inject(this, view);
		// 设置headerview
		lv_comment_detail.addCustomHeaderView(view);
		// 开启加载更多
		lv_comment_detail.setEnableLoadingMore(true);
		// Load-more from the list calls onLoadingMore, which enlarges pagesize and reloads.
		lv_comment_detail.setOnRefreshListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 初始化按钮点击事件
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		rl_praise.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		// 初始化headerview
		setHeaderView();
		// No adapter is set until the first response, so only the header and the loading indicator
		// show.
		lv_comment_detail.setAdapter(null);
		// 请求评论数据
		initDate();
		lv_comment_detail.setOnItemClickListener(this);
	}

	private void setHeaderView() {
		// Leaves the header untouched when no extra was passed.
		if (shareInfo != null) {
			loader.displayImage("http://www.app-host.example" + shareInfo.getPhoto(),
					iv_icon, options);
			tv_name.setText(shareInfo.getNickname());
			// sdate is parsed as a long and multiplied by 1000 before formatting, so "1500"
			// becomes 1500000. A non-numeric value makes parseLong throw.
			tv_date.setText(CommonUtils.longToString(Long.parseLong(shareInfo
					.getSdate()) * 1000));
			boolean isV = CommonUtils.isV(shareInfo.getIsv());
			if (isV) {
				iv_v.setVisibility(View.VISIBLE);
			} else {
				iv_v.setVisibility(View.INVISIBLE);
			}

			// The literal text "null" counts as missing, the same as empty text; the later checks
			// follow the same rule.
			if (TextUtils.isEmpty(shareInfo.getContent())
					|| "null".equals(shareInfo.getContent())) {
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setText(shareInfo.getContent());
			}

			// An empty or "null" song_id means a playlist share: the playlist name, owner and
			// cover are shown and iv_song is hidden. Otherwise the song's name, singer and cover
			// are used and iv_share is hidden.
			if (TextUtils.isEmpty(shareInfo.getSong_id())
					|| "null".equals(shareInfo.getSong_id())) {
				tv_share_name.setText(shareInfo.getPlaylistname());
				tv_share_userName.setText(shareInfo.getMember_name());
				loader.displayImage(
						"http://www.app-host.example" + shareInfo.getPlaylistphoto(),
						iv_share, musicOptions);
				iv_song.setVisibility(View.INVISIBLE);
			} else {
				tv_share_name.setText(shareInfo.getSongname());
				tv_share_userName.setText(shareInfo.getSinger_name());
				loader.displayImage(
						"http://www.app-host.example" + shareInfo.getSong_photo(),
						iv_share, musicOptions);
				iv_share.setVisibility(View.INVISIBLE);
			}

			tv_praise.setText(shareInfo.getLove() + "");
			tv_share.setText(shareInfo.getTran() + "");
			// A praise value of 0 enables iv_praise. onClick treats the same 0 as already praised,
			// and a successful praise of the post sets it to 0.
			if (shareInfo.getPraise() == 0) {
				iv_praise.setEnabled(true);
			} else {
				iv_praise.setEnabled(false);
			}
		}
	}

	private void initDate() {
		requestDataFromNet();
	}

	public void requestDataFromNet() {
		// A fresh HttpUtils with cache expiry 0, so a reload with an unchanged URL, such as after
		// posting at pagesize 10, is not answered from an earlier cached response.
		HttpUtils httpUtils = new HttpUtils();
		// 设置当前请求的缓存时间
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"http://www.app-host.example/api/listComment?id=" + id
						+ "&dynamic_id=" + shareInfo.getId() + "&pagesize="
						+ pagesize, new RequestCallBack<String>() {
					// Ids the user has praised, taken from the response's "result" array. It
					// belongs to this one callback, so it stays null when that response has none.
					private List<String> praiseList;

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A new list for each response, so rows from an earlier, smaller page are
						// not kept; the whole range is parsed again.
						commentList = new ArrayList<DynamicCommentInfo>();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// 设置评论总数
							int count = jsonObject.getInt("count");
							tv_comment_count.setText("评论: " + count);
							// 判断是否有评论
							if (count != 0) {
								// 评论数不足一页时关闭加载更多
								if (count < pagesize) {
									// count is the server total, so fewer than pagesize means
									// everything is loaded. With pagesize 5, a count of 3 turns
									// load-more off and a count of 12 keeps it on.
									lv_comment_detail.setEnableLoadingMore(false);
								} else {
									lv_comment_detail.setEnableLoadingMore(true);
								}
								// 解析并将请求到的数据存入集合
								commentArray = jsonObject.getJSONArray("pinlun");
								if (commentArray != null) {
									for (int i = 0; i < commentArray.length(); i++) {
										JSONObject commentObj = commentArray
												.getJSONObject(i);
										// Top-level comments carry a null parentid, which the join
										// below and the adapter use to tell them from replies.
										commentList
												.add(new DynamicCommentInfo(
														commentObj
																.getString("commentid"),
														commentObj
																.getString("form_userid"),
														commentObj.getString("isv"),
														commentObj.getString("love"),
														commentObj.getString("nickname"),
														null,
														commentObj.getString("photo"),
														commentObj.getString("plconn"),
														commentObj.getString("pldate"),
														commentObj.getString("id"),
														null, null));
									}
								}
								// 解析并将回复数据存入集合
								String huifu = jsonObject.getString("huifu");
								// getString throws JSONException when "huifu" is absent and gives
								// "null" for a JSON null, so only a real value is parsed as an
								// array.
								if (!TextUtils.isEmpty(huifu)
										&& !"null".equals(huifu)) {
									JSONArray replyArray = jsonObject
											.getJSONArray("huifu");
									if (replyArray != null) {
										for (int i = 0; i < replyArray.length(); i++) {
											JSONObject replyObj = replyArray
													.getJSONObject(i);
											// Replies are appended after all comments in the same
											// list, with parentid set and the last three arguments
											// null.
											commentList
													.add(new DynamicCommentInfo(
															replyObj.getString("commentid"),
															replyObj.getString("form_userid"),
															replyObj.getString("isv"),
															replyObj.getString("love"),
															replyObj.getString("nickname"),
															replyObj.getString("parentid"),
															replyObj.getString("photo"),
															replyObj.getString("plconn"),
															replyObj.getString("pldate"),
															null, null, null));
										}
									}
									// 解析回复
									list = new ArrayList<DynamicCommentInfo>();
									// Each reply's parentid is matched against commentList, and
									// the first entry with that commentid gives its nickname and
									// text as the last two arguments of a copy. A reply with no
									// matching entry among the loaded rows is not added to list.
									// Entries without a parentid are added unchanged.
									for (int i = 0; i < commentList.size(); i++) {
										DynamicCommentInfo dcInfo = commentList.get(i);
										String parentid = dcInfo.getParentid();
										if (parentid != null) {
											for (int j = 0; j < commentList.size(); j++) {
												DynamicCommentInfo dyncInfo = commentList.get(j);
												if (dyncInfo.getCommentid().equals(parentid)) {
													list.add(new DynamicCommentInfo(
															dcInfo.getCommentid(),
															dcInfo.getForm_userid(),
															dcInfo.getIsv(),
															dcInfo.getLove(),
															dcInfo.getNickname(),
															dcInfo.getParentid(),
															dcInfo.getPhoto(),
															dcInfo.getPlconn(),
															dcInfo.getPldate(),null,
															dyncInfo.getNickname(), dyncInfo.getPlconn()));
													// Stops at the first match, so each reply is added
													// at most once even if several entries share that
													// commentid.
													break;
												}
											}
										}else{
											list.add(dcInfo);
										}
									}
								}
							}
							// 判断是否点过赞
							String praise = jsonObject.getString("result");
							// Same empty and "null" check as for the replies. A missing "result"
							// key throws and ends in the catch block.
							if (!TextUtils.isEmpty(praise)
									&& !"null".equals(praise)) {
								praiseList = new ArrayList<String>();
								JSONArray praiseArray = jsonObject
										.getJSONArray("result");
								for (int i = 0; i < praiseArray.length(); i++) {
									praiseList.add(praiseArray.getJSONObject(i)
											.getString("id"));
								}
							}
							
							// While list has never been built, rows are shown in response order;
							// otherwise list is sorted by pldate, larger first.
							if (list == null) {
								praise(commentList);
								adapter = new FocusDetailAdapter(FocusDetailUI.this,
										commentList);
							} else {
								Collections.sort(list,
										new Comparator<DynamicCommentInfo>() {
											@Override
											public int compare(DynamicCommentInfo lhs,
													DynamicCommentInfo rhs) {
												// Returns 1 when rhs has the larger pldate, placing
												// lhs after it, so with pldate 100 and 200 the 200
												// row comes first. A non-numeric pldate throws
												// NumberFormatException out of the comparator.
												long date0 = Long.parseLong(lhs
														.getPldate());
												long date1 = Long.parseLong(rhs
														.getPldate());
												return date1 > date0 ? 1
														: (date1 == date0 ? 0 : -1);
											}
										});
								// Praise flags are set on the list handed to the adapter, which
								// the adapter constructor also makes the new commentList.
								praise(list);
								adapter = new FocusDetailAdapter(FocusDetailUI.this,
										list);
							}
							
							
							// A new adapter is set on every load, which rebinds rows from the top;
							// only the first load also hides the loading indicator.
							if (isFirst) {
								lv_comment_detail.setAdapter(adapter);
								pb_loading.setVisibility(View.INVISIBLE);
								isFirst = false;
							} else {
								lv_comment_detail.setAdapter(adapter);
							}

							// Only load-more takes pagesize past 10, since it starts at 5 and a
							// posted comment resets it to 10. Selecting pagesize - 10 keeps the
							// view near where the user was: at pagesize 15 it selects row 5, at 25
							// row 15. On success, load-more is only marked finished here.
							if (pagesize > 10) {
								lv_comment_detail.setSelection(pagesize - 10);
								lv_comment_detail.onRefreshFinish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// commentList was already replaced by an empty list above, which the
							// shown adapter reads.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Ends a pending load-more so the list leaves its loading state even
							// though parsing failed.
							lv_comment_detail.onRefreshFinish();
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
						}

					}

					// Sets each row's praise flag from praiseList, and with no praiseList every
					// row is marked not praised. For example, a praiseList of ["7"] marks the row
					// with commentid "7" praised and all others not.
					public void praise(List<DynamicCommentInfo> list) {
						// 判断是否点过赞
						for (int i = 0; i < list.size(); i++) {
							String commentid = list.get(i).getCommentid();
							if (praiseList != null) {
								if (praiseList.contains(commentid)) {
									list.get(i).setPraise(true);
								} else {
									list.get(i).setPraise(false);
								}
							} else {
								list.get(i).setPraise(false);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	public void OnPullDownRefresh() {
	}

	@Override
	public void onLoadingMore() {
		// Requests are not offset: the whole range is fetched again, one step larger each time,
		// going 5, then 15, then 25.
		pagesize += 10;
		requestDataFromNet();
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
		case R.id.rl_focus_detail_share:
			share();
			break;
		case R.id.rl_focus_detail_praise:
			// 0 means the post is already praised, so only a non-zero value sends a praise, with
			// type -1 for the post itself.
			if (shareInfo.getPraise() == 0) {
				Toast.makeText(this, "您已经点过赞了", Toast.LENGTH_SHORT).show();
			} else {
				praise(-1, null);
			}
			break;
		case R.id.bt_focus_detail_send_comment:
			// Input that is only whitespace counts as empty, and the empty-input message names
			// reply or comment according to isReply.
			String content = et_comment.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				if (isReply) {
					Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Connectivity is checked before sending, and the keyboard is hidden only when the
				// text will actually be sent.
				netIsAvailable = CommonUtils.getNetIsAvailable(this);
				if (netIsAvailable) {
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					comment(content);
				} else {
					Toast.makeText(this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	public void share() {
		// Builds a dialog from its own layout, whose views are looked up directly rather than
		// injected. The local bt_send and tv_share shadow the activity fields of the same names.
		View diaglogView = UIUtils.inflate(R.layout.friend_focus_share_diaglog);
		Button bt_close = (Button) diaglogView
				.findViewById(R.id.bt_diaglog_friend_focus_close);
		Button bt_send = (Button) diaglogView
				.findViewById(R.id.bt_diaglog_friend_focus_send);
		ImageView iv_icon = (ImageView) diaglogView
				.findViewById(R.id.iv_diaglog_friend_focus_user_icon);
		TextView tv_name = (TextView) diaglogView
				.findViewById(R.id.tv_diaglog_friend_focus_user_name);
		TextView tv_share = (TextView) diaglogView
				.findViewById(R.id.tv_diaglog_friend_focus_share_music);
		final EditText et_share_content = (EditText) diaglogView
				.findViewById(R.id.et_diaglog_friend_focus_share_content);
		String url = "http://www.app-host.example" + shareInfo.getPhoto();
		loader.displayImage(url, iv_icon, options);
		tv_name.setText(shareInfo.getNickname());
		// An empty or "null" songname labels the share as a playlist.
		if (TextUtils.isEmpty(shareInfo.getSongname())
				|| "null".equals(shareInfo.getSongname())) {
			tv_share.setText("分享了歌单:" + shareInfo.getPlaylistname());
		} else {
			tv_share.setText("分享了歌曲:" + shareInfo.getSongname());
		}

		// Kept in a field so the close button and a successful shareToEveryone can dismiss it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(diaglogView);
		dialog.show();

		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked on each send tap, and the dialog stays open until a
				// share succeeds or close is tapped.
				netIsAvailable = CommonUtils
						.getNetIsAvailable(getApplicationContext());
				if (netIsAvailable) {
					String content = et_share_content.getText().toString()
							.trim();
					shareToEveryone(content);
				} else {
					Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 评论回复 */
	private void comment(String content) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// Every comment carries the user id, the trimmed text and the post id. A reply adds the
		// target row's commentid as parentid and its form_userid.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("plconn", content);
		params.addBodyParameter("dynamic_id", shareInfo.getId());

		if (isReply) {
			// Takes the row at currentPosition from list once it is built, else from commentList.
			// Because the adapter makes commentList refer to the displayed list, both name the
			// rows the user tapped.
			if (list == null) {
				comment = commentList.get(currentPosition);
			} else {
				comment = list.get(currentPosition);
			}
			params.addBodyParameter("parentid", comment.getCommentid());
			params.addBodyParameter("form_userid", comment.getForm_userid());
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app-host.example/api/comment",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						MessageInfo info = gson.fromJson(responseInfo.result,
								MessageInfo.class);
						// A response code of 1000 takes the success path. Any other code shows the
						// failure message and keeps both the input text and reply mode.
						if (info.code == 1000) {
							if (isReply) {
								Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT)
										.show();
								// Restores the comment-mode hint and button text that onItemClick
								// replaced.
								et_comment.setHint("发表评论");
								bt_send.setText("评论");
								isReply = false;
							} else {
								Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT)
										.show();
							}
							// Resets to 10 before reloading. This also makes the pagesize > 10
							// check after that load false, so no row is selected.
							pagesize = 10;
							requestDataFromNet();
							et_comment.setText("");
						} else {
							if (isReply) {
								Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** 点赞 */
	private void praise(final int type, final ViewHolder holder) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// type is -1 for the post, sent by its shareid, or a row index into commentList whose
		// commentid is sent. The request URL is kept in the url field.
		if (type == -1) {
			url = "http://www.app-host.example/api/love?dynamic_id="
					+ shareInfo.getShareid() + "&id=" + id;
		} else {
			url = "http://www.app-host.example/api/love?commentid="
					+ commentList.get(type).getCommentid() + "&id=" + id;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				MessageInfo mInfo = gson.fromJson(responseInfo.result,
						MessageInfo.class);
				// On code 1000 the local count goes up by one. For the post, tv_praise and
				// shareInfo love are updated; for a row, love is parsed and incremented ("4"
				// becomes "5"), the row is marked praised and the adapter is refreshed. The server
				// message is shown whatever the code.
				if (mInfo.code == 1000) {
					if (type == -1) {
						iv_praise.setEnabled(true);
						tv_praise.setText(shareInfo.getLove() + 1 + "");
						shareInfo.setLove(shareInfo.getLove() + 1);
						shareInfo.setPraise(0);
					} else {
						// holder is the ViewHolder captured when the row was bound;
						// notifyDataSetChanged then rebinds every visible row from commentList.
						holder.iv_praise.setEnabled(true);
						DynamicCommentInfo info = commentList.get(type);
						info.setLove(Integer.parseInt(info.getLove()) + 1 + "");
						info.setPraise(true);
						holder.tv_praise.setText(info.getLove());
						commentList.set(type, info);
						adapter.notifyDataSetChanged();
					}
				}
				Toast.makeText(getApplicationContext(), mInfo.message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param content
	 */
	private void shareToEveryone(final String content) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// Sends the user id, the poster's user_id as transpond_id and the post id as parentid. It
		// adds either playlistid or songid depending on songname, and adds content only when it is
		// not empty.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("transpond_id", shareInfo.getUser_id());
		params.addBodyParameter("parentid", shareInfo.getId());
		if (TextUtils.isEmpty(shareInfo.getSongname())
				|| "null".equals(shareInfo.getSongname())) {
			params.addBodyParameter("playlistid", shareInfo.getPlaylist_id());
		} else {
			params.addBodyParameter("songid", shareInfo.getSong_id());
		}
		if (!TextUtils.isEmpty(content)) {
			params.addBodyParameter("content", content);
		}

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app-host.example/api//share", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// code is read as a string and compared with "1000". A JSONException
							// is only printed, which leaves the dialog open.
							String code = JsonUtils.getInstance().JSON(result)
									.getString("code");
							JsonUtils.getInstance()
									.JSON(result).getString("message");
							if (code.equals("1000")) {
								dialog.dismiss();
								// The share count is raised locally on success rather than
								// reloaded.
								tv_share.setText((shareInfo.getTran() + 1) + "");
								shareInfo.setTran(shareInfo.getTran() + 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void setTitleSkin() {
		// The theme index is stored under "currentStytle" and defaults to 0, and each theme's
		// images are read from a folder named by its index. Theme 0 uses title_back_top for the
		// back button, while other themes use title_menu.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
					"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
					+ currentTheme + "/title_play.png"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while there are no comments, when the only row is the placeholder.
		if (commentList != null && commentList.size() != 0) {
			// Subtracts one for the header row added in initView, so the first comment, shown at
			// position 1, maps to index 0.
			currentPosition = position - 1;
			isReply = true;
			comment = commentList.get(currentPosition);
			et_comment.setHint("回复" + comment.getNickname() + ":");
			bt_send.setText("回复");
			// Toggles and then forces the soft keyboard, and moves focus to the input so the reply
			// can be typed at once.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			et_comment.setFocusable(true);
			et_comment.setFocusableInTouchMode(true);
			et_comment.requestFocus();
			et_comment.findFocus();
		}
	}

	/**
	 * Adapter over the activity's commentList. Constructing it repoints that field to the given
	 * list, so the adapter and the activity methods share one list.
	 */
	public class FocusDetailAdapter extends BaseAdapter {

		Context mContext;

		public FocusDetailAdapter(Context context,
				List<DynamicCommentInfo> commentList) {
			mContext = context;
			FocusDetailUI.this.commentList = commentList;
		}

		@Override
		public int getCount() {
			// With no rows it reports one item, so a single full-size placeholder row is shown.
			return (commentList != null && commentList.size() != 0) ? commentList
					.size() : 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (commentList != null && commentList.size() != 0) {
				ViewHolder vHolder;
				// Row views are reused through a ViewHolder stored as the tag, so only newly
				// inflated rows look up their child views.
				if (convertView == null) {
					convertView = UIUtils
							.inflate(R.layout.focus_detail_listview_item);
					vHolder = new ViewHolder();
					vHolder.iv_icon = (ImageView) convertView
							.findViewById(R.id.iv_focus_detail_user_icon);
					vHolder.iv_v = (ImageView) convertView
							.findViewById(R.id.iv_focus_detail_user_icon_v);
					vHolder.iv_praise = (ImageView) convertView
							.findViewById(R.id.iv_focus_detail_comment_praise);
					vHolder.tv_praise = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_comment_praise);
					vHolder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_comment_user);
					vHolder.tv_date = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_comment_date);
					vHolder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_comment_content);
					vHolder.rl_reply = (RelativeLayout) convertView
							.findViewById(R.id.rl_focus_detail_reply);
					vHolder.tv_rlplyName = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_reply_user);
					vHolder.rl_reply_from = (RelativeLayout) convertView
							.findViewById(R.id.rl_focus_detail_from);
					vHolder.rl_praise = (RelativeLayout) convertView
							.findViewById(R.id.rl_focus_detail_praise);
					vHolder.tv_reply_fromName = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_from_userName);
					vHolder.tv_reply_fromContent = (TextView) convertView
							.findViewById(R.id.tv_focus_detail_from_content);
					convertView.setTag(vHolder);
				} else {
					vHolder = (ViewHolder) convertView.getTag();
				}
				// Writes the activity's comment field for each bound row.
				comment = commentList.get(position);
				String parentid = comment.getParentid();
				loader.displayImage("http://www.app-host.example"
						+ comment.getPhoto(), vHolder.iv_icon, options);
				vHolder.tv_name.setText(comment.getNickname());
				vHolder.tv_date.setText(CommonUtils.longToString(Long
						.parseLong(comment.getPldate()) * 1000));
				vHolder.tv_content.setText(comment.getPlconn());
				vHolder.tv_praise.setText(comment.getLove());
				boolean v = CommonUtils.isV(comment.getIsv());
				if (v) {
					vHolder.iv_v.setVisibility(View.VISIBLE);
				} else {
					vHolder.iv_v.setVisibility(View.INVISIBLE);
				}

				// Rows with a parentid show both reply sections, filled with the parent's nickname
				// and text; other rows hide them.
				if (parentid == null) {
					vHolder.rl_reply.setVisibility(View.GONE);
					vHolder.rl_reply_from.setVisibility(View.GONE);
				} else {
					vHolder.rl_reply.setVisibility(View.VISIBLE);
					vHolder.rl_reply_from.setVisibility(View.VISIBLE);
					vHolder.tv_rlplyName.setText(comment.getFromNickName());
					vHolder.tv_reply_fromName.setText(comment.getFromNickName());
					vHolder.tv_reply_fromContent
							.setText(comment.getFromContent());
				}

				// An enabled iv_praise marks a praised row, the same sense as the header's
				// iv_praise.
				if (comment.isPraise()) {
					vHolder.iv_praise.setEnabled(true);
				} else {
					vHolder.iv_praise.setEnabled(false);
				}
				// A new listener on each bind captures this row's holder and position, so a reused
				// view reports the row it now shows.
				vHolder.rl_praise.setOnClickListener(new PraiseClickListener(
						vHolder, position));
			} else {
				// The placeholder row is inflated fresh each time and stretched to the list's
				// size, and load-more is switched off while it shows.
				convertView = UIUtils.inflate(R.layout.only_testview);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				lv_comment_detail.setEnableLoadingMore(false);
			}
			return convertView;
		}

		/**
		 * Passes its stored position and holder to the activity's praise method.
		 */
		private class PraiseClickListener implements View.OnClickListener {
			private ViewHolder holder;
			private int clickPosition;

			public PraiseClickListener(ViewHolder vHolder, int position) {
				holder = vHolder;
				clickPosition = position;
			}

			@Override
			public void onClick(View v) {
				praise(clickPosition, holder);
			}
		}
	}

	/**
	 * Child views of one comment row, looked up once per inflated view.
	 */
	private class ViewHolder {
		ImageView iv_icon;
		ImageView iv_v;
		ImageView iv_praise;
		TextView tv_praise;
		TextView tv_name;
		TextView tv_date;
		TextView tv_content;
		RelativeLayout rl_praise;
		RelativeLayout rl_reply;
		RelativeLayout rl_reply_from;
		TextView tv_rlplyName;
		TextView tv_reply_fromName;
		TextView tv_reply_fromContent;
	}
}
