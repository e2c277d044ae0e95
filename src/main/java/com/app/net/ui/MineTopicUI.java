/*
 * Shows the signed-in user's own topics in a pull-to-refresh list, with a skinned title bar and
 * links to a topic's detail, its large image and the music screen. onCreate injects the views,
 * builds image options, skins the title and then calls initViewDate, which reads the stored user
 * id and requests the first page. getNewsDataFromNet parses two JSON arrays, the topics and the
 * ones the user has praised, and merges them into topicpraise, the list the adapter draws. Every
 * refresh or load-more refetches the whole list from the start, and a load-more asks for a larger
 * pagesize. love sends a praise request and then updates both the row and topicpraise.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.TopicInfo;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**我的话题*/
public class MineTopicUI extends Activity implements OnRefreshListener {

	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.lv_mine_topic)
	PullToRefreshListView lv_topic;
	@ViewInject(R.id.pb_mine_topic_loading)
	ProgressBar pb_loading;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;// 标题栏
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	/**
	 * The current list request. onLoadingMore rebuilds it with the new pagesize, and pull-down
	 * refresh reuses it as it stands.
	 */
	private String url;
	/**
	 * Created lazily by whichever of getNewsDataFromNet or love runs first, then shared by both.
	 */
	private HttpUtils utils;
	private String id;
	/**
	 * The raw topics from the last successful response. It is replaced on each success, and love
	 * indexes into it by row position.
	 */
	private List<TopicInfo> topicList;
	/**
	 * Number of topics requested. It starts at 10 and grows by 10 on each load-more, so the second
	 * load asks for 20 topics from the start, not for the next page.
	 */
	private int pagesize = 10;
	private TopicAdapter topicAdapter;
	/**
	 * The merged list the adapter shows. It is initialised here and only ever cleared and
	 * refilled, so the adapter never sees it null.
	 */
	private List<TopicInfo> topicpraise = new ArrayList<TopicInfo>();
	/**
	 * Used for avatars: rounded, cached on disc, with the default head icon shown while loading,
	 * on an empty URI and on failure.
	 */
	private DisplayImageOptions options;
	/**
	 * Used for shared pictures. It sets only the bitmap config.
	 */
	private DisplayImageOptions options2;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_topic);
		// The adapter formats every row's time with this, so it must exist before initViewDate
		// attaches the adapter.
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		// Must run before the next lines, because tv_title, setTitleSkin and initViewDate all use
		// injected views, which are null until then.
		ViewUtils.inject(this);
		tv_title.setText("我的话题");
		initImageLoader();
		setTitleSkin();
		initViewDate();
	}

	/**初始化图片加载器*/
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon)
				.showImageOnFail(R.drawable.user_head_icon)
				.displayer(new RoundedBitmapDisplayer(100))// 圆角
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		options2 = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	private void initViewDate() {

		lv_topic.setEnableLoadingMore(true);
		lv_topic.setEnablePullDownRefresh(true);
		lv_topic.setOnRefreshListener(this);
		lv_topic.setVerticalScrollBarEnabled(true);
		topicAdapter = new TopicAdapter();

		// With no stored id no request is sent. The list stays empty and the loading bar stays
		// visible, since only a successful parse hides it.
		id = CommonUtils.getUserStringData(this, "id", null);
		CommonUtils.getUserStringData(this, "username", null);
		if (id != null) {
			// For example, id 7 gives ...listTopic?id=7&&pagesize=10&&type=1.
			url = "http://www.topicapp.example/api/listTopic?id=" + id + "&&pagesize=" + pagesize + "&&type=1";
			getNewsDataFromNet(url);
		}
		// The adapter reads topicpraise, which stays empty until the first successful response
		// fills it.
		lv_topic.setAdapter(topicAdapter);
	}

	/**联网请求话题数据，并解析*/
	private void getNewsDataFromNet(String url) {

		if (utils == null) {
			utils = new HttpUtils();
		}

		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					// Marks whether the current topic matched a praised one. It is reset after
					// each outer iteration, so the next topic starts unmarked.
					private boolean isPraise;

					@Override
					public void onFailure(HttpException error, String msg) {
						// The old rows stay as they are; only the refresh indicator is stopped.
						lv_topic.onRefreshFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtils.i("话题最新数据=" + info.result);
						// Both lists are emptied before parsing, so a response that fails to parse
						// leaves an empty list rather than stale rows. topicList is still null
						// before the first success.
						if (topicpraise!=null) {
							topicpraise.clear();
						}
						if (topicList!=null) {
							
							topicList.clear();
						}
						
						try {
							// Both "list" and "result" must hold JSON arrays of TopicInfo. A
							// missing key throws JSONException, which is caught below with the
							// lists already empty.
							String list = JsonUtils.getInstance()
									.JSON(info.result).getString("list");
							String result = JsonUtils.getInstance()
									.JSON(info.result).getString("result");

							Gson gson = new Gson();
							Type type = new TypeToken<List<TopicInfo>>() {}.getType();
							topicList = gson.fromJson(list, type);
							List<TopicInfo> praise = gson.fromJson(result, type);
							LogUtils.i("parise==" + praise);
							
							if (topicList!=null) {
								//判断是否点过赞
								if (praise!=null) {
									// Each topic is compared with every praised topic. For
									// example, with topics A, B, C and praise B, topicpraise
									// becomes A, a copy of B with praise "0", C. A topic whose id
									// appears twice in praise is added twice.
									for (int i = 0; i < topicList.size(); i++) {
										for (int j = 0; j < praise.size(); j++) {
	
											if (topicList.get(i).getTopic_id().equals(praise.get(j).getTopic_id())) {
	
												// A fresh object is built so the matching entry in
												// topicList keeps its own praise value.
												TopicInfo topicInfo = new TopicInfo();
												topicInfo.setContent(topicList.get(i).getContent());
												topicInfo.setImages(topicList.get(i).getImages());
												topicInfo.setIsv(topicList.get(i).getIsv());
												topicInfo.setNickname(topicList.get(i).getNickname());
												topicInfo.setLove(topicList.get(i).getLove());
												topicInfo.setPhoto(topicList.get(i).getPhoto());
												topicInfo.setPraise("0");
												topicInfo.setSendtime(topicList.get(i).getSendtime());
												topicInfo.setTopic_id(topicList.get(i).getTopic_id());
												topicInfo.setUser_id(topicList.get(i).getUser_id());
												topicpraise.add(topicInfo);
												isPraise = true;
	
											}
	
										}
	
										if (!isPraise) {
											topicpraise.add(topicList.get(i));
										}
	
										isPraise = false;
									}
								}else {
									// With no praise array, every topic is shown with the praise
									// value the server sent.
									topicpraise.addAll(topicList);
								}
								
								// The only place the loading bar is hidden. It stays visible when
								// the topic list is null or parsing fails.
								pb_loading.setVisibility(View.GONE);
								lv_topic.onRefreshFinish();
								topicAdapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 数据读不出或没有话题时列表也已清空，同样要通知列表并结束刷新
						topicAdapter.notifyDataSetChanged();
						lv_topic.onRefreshFinish();
					}

				});
	}

	private SimpleDateFormat dateFormat;

	private class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for an empty list.
			return topicpraise != null && topicpraise.size() != 0 ? topicpraise.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a TopicInfo. Code that needs the topic indexes topicpraise
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Overwritten on every getView call. The click listeners therefore re-read
		 * topicpraise.get(position) instead of using this field.
		 */
		private TopicInfo topicInfo;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder = null;
			// Row views are looked up only once, when the row is inflated. Recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.friend_topic_fragment_list_item);
				vHolder = new ViewHolder();
				vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_friend_topic_user_icon);
				vHolder.iv_isv = (ImageView) convertView.findViewById(R.id.iv_isv);
				vHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_friend_topic_user_name);
				vHolder.tv_share_content = (TextView) convertView.findViewById(R.id.tv_friend_topic_share_content);
				vHolder.rl_praise = (RelativeLayout) convertView.findViewById(R.id.rl_friend_topic_praise);
				vHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_friend_topic_praise);
				vHolder.ll_topic_detail = (LinearLayout) convertView.findViewById(R.id.ll_topic_detail);
				vHolder.tv_share_date = (TextView) convertView.findViewById(R.id.tv_friend_topic_share_date);
				vHolder.iv_topic_share_pic = (ImageView) convertView.findViewById(R.id.iv_topic_share_pic);
				vHolder.iv_activity = (ImageView) convertView.findViewById(R.id.iv_activity);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			topicInfo = topicpraise.get(position);
			vHolder.tv_user_name.setText(topicInfo.getNickname());
			if (topicInfo.getContent()!=null) {
				// Visibility is set both ways because a recycled row may have been hidden for an
				// earlier topic.
				vHolder.tv_share_content.setVisibility(View.VISIBLE);
				vHolder.tv_share_content.setText(topicInfo.getContent());
			}else {
				vHolder.tv_share_content.setVisibility(View.GONE);
			}
			
			// Prefixing "" makes the count a String. setText with a plain int would treat it as a
			// resource id.
			vHolder.tv_praise.setText(""+ topicInfo.getLove());
			loader.displayImage("http://www.topicapp.example" + topicInfo.getPhoto(),
					vHolder.iv_icon, options);
            LogUtils.i("是否+V"+topicInfo.getIsv());
            // "0" hides the verified badge; any other value shows it.
            if (topicInfo.getIsv().equals("0")) {
            	vHolder.iv_isv.setVisibility(View.GONE);
			}else {
				vHolder.iv_isv.setVisibility(View.VISIBLE);
			}
			
			// sendtime is treated as seconds and multiplied by 1000L, a long, to get milliseconds.
			// For example, 1,000,000,000 becomes 1,000,000,000,000 without int overflow.
			vHolder.tv_share_date.setText(dateFormat.format(topicInfo.getSendtime()*1000L));
			// praise "0" is set on topics the user has praised, by the merge or by love. Only
			// those rows have iv_activity enabled.
			if ("0".equals(topicInfo.getPraise())) {
				vHolder.iv_activity.setEnabled(true);
			}else {
				vHolder.iv_activity.setEnabled(false);
			}
			
			// Image paths are relative, so the host is prefixed. A null path hides the picture
			// view.
			if (topicInfo.getImages() != null) {
				vHolder.iv_topic_share_pic.setVisibility(View.VISIBLE);
				loader.displayImage("http://www.topicapp.example" + topicInfo.getImages(),
						vHolder.iv_topic_share_pic, options2);
			} else {
				vHolder.iv_topic_share_pic.setVisibility(View.GONE);
			}
			
			loader.displayImage("http://www.topicapp.example" + topicInfo.getPhoto(),
					vHolder.iv_icon, options);
			
			// A final copy of the holder is needed for the anonymous listener below.
			final ViewHolder holder = vHolder;
			//点赞
			vHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind, so a recycled row sends the position
					// it currently shows.
					love(position,holder);
				}
			});
			
			//查看大图
			vHolder.iv_topic_share_pic
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The viewer opens only when the network is available. The relative image path
					// goes in the "imageview" extra.
					boolean netIsAvailable = CommonUtils
							.getNetIsAvailable(MineTopicUI.this);
					if (netIsAvailable) {
						Intent intent = new Intent(
								MineTopicUI.this,
								ImageViewUI.class);
						intent.putExtra("imageview",
								topicpraise.get(position).getImages());
						startActivity(intent);
					} else {
						Toast.makeText(
								MineTopicUI.this,
								"当前网络不可用,请检查你的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			//跳到详情页面
            vHolder.ll_topic_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MineTopicUI.this,TopicDetailUI.class);
					Bundle bundle = new Bundle();
					TopicInfo topicInfo = topicpraise.get(position);
					// The whole topic is passed as a Serializable under the key "topic".
					bundle.putSerializable("topic", topicInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**点赞*/
		protected void love(final int position,final ViewHolder vHolder) {
			if (utils == null) {
				utils = new HttpUtils();
			}
			// The topic id is read from topicList, so this relies on topicList and topicpraise
			// having the same order at this position.
			String url = "http://www.topicapp.example/api/love?id=" + id + "&&topic_id=" + topicList.get(position).getTopic_id();
			utils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							LogUtils.i("结果=" + info.result);

							try {
								// The server's message is toasted whatever the code is. Only code
								// "1000" updates the row.
								String code = JsonUtils.getInstance().JSON(info.result).getString("code");
								String message = JsonUtils.getInstance().JSON(info.result).getString("message");
								Toast.makeText(MineTopicUI.this, message, Toast.LENGTH_SHORT).show();
								if (code.equals("1000")) {
									// The new count is topicList's love plus one, so a topic with
									// 4 shows 5. topicList itself is left unchanged.
									vHolder.tv_praise.setText(""+ (topicList.get(position).getLove() + 1));
									vHolder.iv_activity.setEnabled(true);
									// 记下点赞，vHolder此时可能已显示别的话题，重画各行
									topicpraise.get(position).setPraise("0");
									topicpraise.get(position).setLove(topicList.get(position).getLove() + 1);
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}

		
	}

	/**
	 * Caches one row's child views, and is stored as the row's tag.
	 */
	private static class ViewHolder {
		ImageView iv_icon;
		ImageView iv_isv;
		TextView tv_user_name;
		TextView tv_share_content;
		RelativeLayout rl_praise;
		TextView tv_praise;
		TextView tv_share_date;
		ImageView iv_topic_share_pic;
		ImageView iv_activity;
		LinearLayout ll_topic_detail;// 跳到详情页面
	}

	/**设置标题皮肤*/
	private void setTitleSkin() {
		// 获取当前皮肤
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		// Skin 0 uses title_back_top for the back button and every other skin uses title_menu. The
		// background and play icon follow the same path in both branches.
		if (currentTheme == 0) {
			rl_title.setBackgroundDrawable(CommonUtils
					.getDrawable(this,"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/" + currentTheme + "/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/" + currentTheme + "/title_play.png"));
		} else {
			rl_title.setBackgroundDrawable(CommonUtils
					.getDrawable(this,"SkinTheme/" + currentTheme + "/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"
							+ currentTheme + "/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this,"SkinTheme/"
							+ currentTheme + "/title_play.png"));
		}
	}

	/**返回上一个Activity*/
	@OnClick(R.id.ib_back)
	public void backPreviousActivity(View v) {
		finish();
	}

	/**音乐播放*/
	@OnClick(R.id.ib_play)
	public void play(View v) {
		startActivity(new Intent(this, PlayMusicLrcUI.class));
	}

	@Override
	public void OnPullDownRefresh() {
		// Reuses the current url, so after a load-more a refresh keeps the larger page size.
		getNewsDataFromNet(url);
	}

	@Override
	public void onLoadingMore() {
		// For example, 10 becomes 20, and the request then replaces the whole list with up to 20
		// topics instead of appending.
		pagesize += 10;
		if (id != null) {
			url = "http://www.topicapp.example/api/listTopic?id=" + id + "&&pagesize=" + pagesize + "&&type=1";
		}
		getNewsDataFromNet(url);
	}
}
