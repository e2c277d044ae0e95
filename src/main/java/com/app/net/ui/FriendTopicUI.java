/*
 * Shows the signed-in user's topics in a pull-to-refresh list and lets the user praise a topic,
 * open its detail, view its picture, or add a new topic. Every fetch asks the server's listTopic
 * API for the first pagesize topics of type 2. The callback parses the response into topicList and
 * rebuilds topicpraise, and topicpraise is the list the adapter draws. Rows read topicpraise for
 * display, but the click handlers and love() read topicList at the same position, so both lists
 * are filled in the same order. The back button and the Back key both finish with the same exit
 * animation.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendTopicUI extends Activity implements OnClickListener, OnLongClickListener,OnRefreshListener {

	 @ViewInject(R.id.lv_mine_topic)
	 PullToRefreshListView lv_share;	
	  @ViewInject(R.id.ib_back)
	 ImageButton ib_back;
	  @ViewInject(R.id.ib_play)
	 ImageButton ib_play;
	  @ViewInject(R.id.tv_title)
	  TextView tv_title;
	  @ViewInject(R.id.rl_content_title)
	  RelativeLayout rl_title;
	  @ViewInject(R.id.pb_mine_topic_loading)
	  ProgressBar pb_loading;
	private HttpUtils utils;
	private List<TopicInfo> topicList;
	/**
	 * Starts at 10 and grows by 10 on each load-more. Pull-down refresh does not reset it, so a
	 * refresh re-fetches everything loaded so far.
	 */
	private int pagesize=10;
	private TopicAdapter topicAdapter;
	/**
	 * Rebuilt from topicList after each successful fetch. Entries matched in the response's
	 * "result" are copies whose praise is "0".
	 */
	private List<TopicInfo> topicpraise=new ArrayList<TopicInfo>();
	/**
	 * Stored user id read in initView. Refresh, load-more and love() put it into their URLs.
	 */
	private String id;
	private ImageLoader loader;
	/**
	 * Avatar options: rounded, cached on disk but not in memory, with the head icon shown while
	 * loading and for an empty or failed URI.
	 */
	private DisplayImageOptions options;
	private SimpleDateFormat dateFormat;
	/**
	 * Topic picture options: the same caching as the avatar, with no rounding and no placeholder.
	 */
	private DisplayImageOptions options2;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_topic);
		// Must follow setContentView so the @ViewInject fields find their views; initView uses
		// them right away.
		ViewUtils.inject(this);
		initView();
		// Runs after initView because the adapter's getView needs loader, options and dateFormat
		// set.
		initDate();
	}


	private void initView() {
		tv_title.setText("话题");
		initImageLoader();

		id = CommonUtils.getUserStringData(this, "id", null);
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		ib_play.setOnLongClickListener(this);
		setTitleSkin();
	}

	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon)
				.showImageOnFail(R.drawable.user_head_icon)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Config.ARGB_8888).build();
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		options2 = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Config.ARGB_8888).build();
	}


	/**
	 * The first fetch is sent only when a user id is stored. The adapter is attached either way,
	 * so the list starts empty and fills when the response arrives.
	 */
	private void initDate() {
		lv_share.setEnableLoadingMore(true);
		lv_share.setEnablePullDownRefresh(true);
		lv_share.setOnRefreshListener(this);
		lv_share.setVerticalScrollBarEnabled(true);

		topicAdapter = new TopicAdapter();
		String id = CommonUtils.getUserStringData(this, "id", null);
		userName = CommonUtils.getUserStringData(this, "username", null);
		if(id!=null){
			getNewsDataFromNet("http://www.app-server.example/api/listTopic?id="+id+"&&pagesize="+pagesize+"&&type=2");
		}
		lv_share.setAdapter(topicAdapter);
	}

	@Override
	public void OnPullDownRefresh() {
		getNewsDataFromNet("http://www.app-server.example/api/listTopic?id="+id+"&&pagesize="+pagesize+"&&type=2");
	}

	@Override
	public void onLoadingMore() {
		// Load-more re-fetches rather than appends. For example, after two load-mores the request
		// asks for 30 topics, and the whole list is replaced.
		pagesize+=10;
		getNewsDataFromNet("http://www.app-server.example/api/listTopic?id="+id+"&&pagesize="+pagesize+"&&type=2");
	}


	/**
	 * Creates the shared HttpUtils on first use and sends a GET. On failure the callback only ends
	 * the refresh animation, so the progress bar stays visible and the old rows stay.
	 */
	private void getNewsDataFromNet(String url) {
		if(utils==null){
			utils = new HttpUtils();
		}
		utils.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
			// Set when topic i matched an entry in "result", and reset after each outer iteration
			// so the next topic starts unmatched.
			private boolean isPraise=false;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Clearing first means a JSONException thrown below leaves topicList empty,
					// which the catch block relies on.
					if(topicList!=null){
						topicList.clear();
					}
					// getString throws JSONException if the response lacks "list" or "result",
					// which sends control to the catch block.
					String list = JsonUtils.getInstance().JSON(responseInfo.result).getString("list");
					String result = JsonUtils.getInstance().JSON(responseInfo.result).getString("result");
					Gson gson = new Gson();
					Type type = new TypeToken<List<TopicInfo>>() {
					}.getType();
					topicList= gson.fromJson(list, type);
					List<TopicInfo> praise = gson.fromJson(result, type);
					LogUtils.i("parise=="+praise);
					if(topicpraise!=null){
						topicpraise.clear();
					}
					// A null "list" counts as no topics, so the cleared list is still shown and
					// the refresh finishes.
					if(topicList==null){
						topicList=new ArrayList<TopicInfo>();
					}
					if(praise!=null){
						//判断话题,对已经点过赞的话题,将praise设为0,
						for(int i=0;i<topicList.size();i++){
							for(int j=0;j<praise.size();j++){
								if(topicList.get(i).getTopic_id().equals(praise.get(j).getTopic_id())){
									// Copies the topic instead of changing it, so topicList keeps
									// the server's praise value while the drawn entry gets "0".
									TopicInfo topicInfo=new TopicInfo();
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
									isPraise=true;
								}
							}
							if(!isPraise){
								// An unmatched topic is added as the same object held in
								// topicList.
								topicpraise.add(topicList.get(i));
							}
							isPraise=false;
						}
					}else{


						// Without a "result" array every topic is drawn as fetched.
						topicpraise.addAll(topicList);
					}

					// The rows are redrawn first, then the pull-down header is reset and the
					// first-load spinner hidden.
					topicAdapter.notifyDataSetChanged();
					lv_share.onRefreshFinish();
					pb_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					// topicList was cleared above, so the rows that index it go too.
					topicpraise.clear();
					topicAdapter.notifyDataSetChanged();
					lv_share.onRefreshFinish();
					pb_loading.setVisibility(View.GONE);
					Toast.makeText(FriendTopicUI.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}



			@Override
			public void onFailure(HttpException error, String msg) {
				lv_share.onRefreshFinish();

			}
		});
	}	



	private class TopicAdapter extends BaseAdapter{
		/**
		 * Overwritten on every getView call, so it always holds the most recently bound row.
		 */
		private TopicInfo topicInfo;



		@Override
		public int getCount() {
			return topicpraise!=null&&topicpraise.size()!=0?topicpraise.size():0;
		}	

		@Override
		public Object getItem(int position) {
			// Returns the position boxed, not the TopicInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			ViewHolder vHolder;
			if(convertView==null){
				convertView=UIUtils.inflate(R.layout.friend_topic_fragment_list_item);
				vHolder=new ViewHolder();
				vHolder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_friend_topic_user_icon);
				vHolder.iv_isv=(ImageView) convertView.findViewById(R.id.iv_isv);
				vHolder.tv_user_name=(TextView) convertView.findViewById(R.id.tv_friend_topic_user_name);
				vHolder.tv_share_content=(TextView) convertView.findViewById(R.id.tv_friend_topic_share_content);
				vHolder.rl_praise=(RelativeLayout) convertView.findViewById(R.id.rl_friend_topic_praise);
				vHolder.tv_praise=(TextView) convertView.findViewById(R.id.tv_friend_topic_praise);
				vHolder.ll_topic_detail=(LinearLayout) convertView.findViewById(R.id.ll_topic_detail);
				vHolder.tv_share_date=(TextView) convertView.findViewById(R.id.tv_friend_topic_share_date);
				vHolder.iv_topic_share_pic=(ImageView) convertView.findViewById(R.id.iv_topic_share_pic);
				vHolder.iv_activity=(ImageView)convertView.findViewById(R.id.iv_activity);
				convertView.setTag(vHolder);
			}else{
				vHolder=(ViewHolder) convertView.getTag();
			}
			topicInfo = topicpraise.get(position);

			// Only a praise of exactly "0" enables iv_activity; null or any other value disables
			// it.
			if("0".equals(topicInfo.getPraise())){
				vHolder.iv_activity.setEnabled(true);
			}else{
				vHolder.iv_activity.setEnabled(false);
			}
			vHolder.tv_user_name.setText(topicInfo.getNickname());
			// A null content is not equal to "", so it still takes the visible branch.
			if(!"".equals(topicInfo.getContent())){ 
				LogUtils.i("topicInfo.getContent()="+topicInfo.getContent());
				vHolder.tv_share_content.setVisibility(View.VISIBLE);
				vHolder.tv_share_content.setText(topicInfo.getContent());
			}else{
				vHolder.tv_share_content.setVisibility(View.GONE);
			}
			vHolder.tv_praise.setText(""+topicInfo.getLove());

			loader.displayImage("http://www.app-server.example"+topicInfo.getPhoto(), vHolder.iv_icon,options);

			if("0".equals(topicInfo.getIsv())){
				vHolder.iv_isv.setVisibility(View.GONE);
			}else{
				vHolder.iv_isv.setVisibility(View.VISIBLE);    
			}
			// sendtime is in seconds and is scaled to milliseconds. The long literal keeps the
			// product in long arithmetic; for example, 60 becomes 60000 ms, formatted in the
			// device time zone.
			vHolder.tv_share_date.setText(dateFormat.format(topicInfo.getSendtime()*1000l));

			// Recycled rows carry the previous row's visibility, so both branches set it.
			if(topicInfo.getImages()!=null){
				vHolder.iv_topic_share_pic.setVisibility(View.VISIBLE);
				loader.displayImage("http://www.app-server.example"+topicInfo.getImages(), vHolder.iv_topic_share_pic,options2);
			}else{
				vHolder.iv_topic_share_pic.setVisibility(View.GONE);
			}
			loader.displayImage("http://www.app-server.example"+topicInfo.getPhoto(), vHolder.iv_icon,options);

			// A final copy lets the anonymous listener capture the holder.
			final ViewHolder holder=vHolder;
			// Listeners are set again on every bind so they capture this row's position, not that
			// of the row the view last showed.
			vHolder.rl_praise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					love(position, holder);
				}
			});

			vHolder.ll_topic_detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendTopicUI.this,TopicDetailUI.class);
					Bundle bundle = new Bundle();
					// Passes the topicList entry, which keeps the server's praise value, not the
					// copy drawn in the row.
					bundle.putSerializable("topic", topicList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);	
				}
			});

			vHolder.iv_topic_share_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network is checked before the viewer opens. The viewer gets the image
					// path without the host prefix.
					boolean netIsAvailable = CommonUtils.getNetIsAvailable(FriendTopicUI.this);
					if(netIsAvailable){
						Intent intent = new Intent(FriendTopicUI.this,ImageViewUI.class);
						intent.putExtra("imageview", topicList.get(position).getImages());
						startActivity(intent);	
					}else{
						Toast.makeText(FriendTopicUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}

				}
			});

			return convertView;
		}

		/**
		 * Sends the praise request for the topic at position. On code "1000" the shown entry keeps
		 * the new count and its praised state, and the rows are drawn again, since vHolder may show
		 * another row by now.
		 */
		protected void love(final int position, final ViewHolder vHolder) {
			if(utils==null){
				utils = new HttpUtils();
			}
			// The topic id comes from topicList, which shares positions with the drawn rows.
			utils.send(HttpMethod.GET, "http://www.app-server.example" 
					+"/api/love?id="+id+"&&topic_id="+topicList.get(position).getTopic_id(),

					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code;
							LogUtils.i("结果="+responseInfo.result);
							try {
								code = JsonUtils.getInstance().JSON(responseInfo.result).getString("code");
								String message = JsonUtils.getInstance().JSON(responseInfo.result).getString("message");
								// The server's message is shown whatever the code is.
								Toast.makeText(FriendTopicUI.this, message, Toast.LENGTH_SHORT).show();	

								if(code.equals("1000")){
									vHolder.iv_activity.setEnabled(true);
									// The count is taken from topicList, which this callback never
									// changes, so repeated successes all show the fetched count
									// plus one.
									vHolder.tv_praise.setText(""+(topicList.get(position).getLove()+1));
									topicpraise.get(position).setPraise("0");
									topicpraise.get(position).setLove(topicList.get(position).getLove()+1);
									notifyDataSetChanged();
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

	/**
	 * Static holder cached in each row view's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		TextView tv_share_date;
		ImageView iv_icon;
		ImageView iv_isv;
		TextView tv_user_name;
		TextView tv_share_content;
		ImageView iv_topic_share_pic;
		TextView tv_praise;
		RelativeLayout rl_praise;
		LinearLayout ll_topic_detail;
		ImageView iv_activity;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_play:
			Intent intent = new Intent(this, AddTopicPicUI.class);
			startActivity(intent);
			break;

		case R.id.ib_back:
			finish();
			// 0 gives the next screen no enter animation; pre_exit animates the screen that is
			// closing.
			overridePendingTransition(0, R.anim.pre_exit);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			overridePendingTransition(0, R.anim.pre_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
		case R.id.ib_play:

			Intent intent = new Intent(this, AddTopicUI.class);
			startActivity(intent);
			break;
		}
		// Returning true consumes the long press, so the plain click handler does not also open
		// AddTopicPicUI.
		return true;
	}

	private void setTitleSkin() {
		// Theme index saved under "currentStytle", defaulting to 0. It selects the asset folder
		// SkinTheme/<index>.
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		// Theme 0 uses title_back_top and tipic images; any other theme uses title_menu and
		// title_play.
		if(currentTheme==0){
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_back_top.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/tipic.png"));
		}else {
			rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/"+currentTheme+"/title_bg.png"));
			ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_menu.png"));
			ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"+currentTheme+"/title_play.png"));
		}
	}
}
