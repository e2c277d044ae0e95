/*
 * Shows one topic passed in through the intent's "topic" extra, loads its comments from the
 * server, and lets the user post a new comment. onCreate injects the views, builds the image
 * options, fills a header view from the topic, starts the asynchronous comment request and then
 * attaches the two adapters. Each response clears and refills two lists shared with those
 * adapters: comments whose sender id equals the topic poster's id go to lv_my_talk under the topic
 * header, and all other comments go to lv_topic. Posting a comment and loading more both end by
 * calling initData again, so the whole comment list is re-fetched.
 */
package com.app.net.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.adapter.TopicDetailAdapter;
import com.app.net.adapter.TopicDetailReplyAdapter;
import com.app.net.bean.CommentInfo;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 话题详情界面（跳转页面==============好友----话题）
 */
public class TopicDetailUI extends Activity  implements View.OnClickListener,OnRefreshListener{

	 /**
	  * Fields marked with ViewInject stay null until ViewUtils.inject(this) runs in onCreate,
	  * which happens after setContentView, so no method below may touch them earlier.
	  */
	 @ViewInject(R.id.ib_back)
	 ImageButton ib_back;//返回键
	    
	    @ViewInject(R.id.tv_title)
	    TextView tv_title;//标题
	    //下拉刷新lV
	    @ViewInject(R.id.lv_topic)
	    PullToRefreshListView lv_topic;
	    /**
	     * Holds the topic header plus the poster's own comments (deliverList); lv_topic holds
	     * everyone else's comments (friendList).
	     */
	    @ViewInject(R.id.lv_my_talk)
	    PullToRefreshListView lv_my_talk;
	    //评论话题布局
	    @ViewInject(R.id.ll_topic_foot)
	    LinearLayout ll_foot;
	    //评论按钮
	    @ViewInject(R.id.tv_comment_on)
	    TextView tv_comment_on;
	    //评论内容
	    @ViewInject(R.id.et_comment_on)
	    EditText et_comment_on;
	    //图片加载对象
	    private ImageLoader loader;
	    /**
	     * options draws avatars with rounded corners (radius 100) and the user_head_icon
	     * placeholder while loading, on an empty URI or on failure; options2 draws the topic
	     * picture unrounded. Both cache on disk only.
	     */
	    private DisplayImageOptions options,options2;
	    private ImageView iv_user_icon,iv_topic_share_pic;//用户头像，话题图片
	    private TextView tv_user_name,tv_share_date,tv_share_content;//用户姓名，说说时间，分享内容
	    
	    @ViewInject(R.id.pb_topic_detail_loading)
	    ProgressBar pb_loading;//加载进度条
	    //点击切换控件（展示和回复）
	    @ViewInject(R.id.ll_show_all)
	    LinearLayout ll_show_all;
	    //显示全部，切换图片和文字
	    @ViewInject(R.id.iv_show_all) 
	    ImageView iv_show_all;
	    @ViewInject(R.id.v_show_all)
	    TextView tv_show_all;
	    
	    /**
	     * The logged-in user's id from local storage, sent as the "id" field when posting a
	     * comment; unlike userid, it is not the topic poster's id.
	     */
	    private String id;//用户id
		private SimpleDateFormat dateFormat,format;//时间格式化
		/**
		 * Natural height of the header view, measured in initView; showAll shrinks lv_my_talk back
		 * to this height.
		 */
		private int height;//lv的高
		//话题评论adapter
		 private TopicDetailAdapter adapter;
		//好友回复adapter
		 private TopicDetailReplyAdapter replyAdapter;
		 //话题id
		 private String topic_id;
		 /**
		  * Starts at 10 and grows by 10 on each load-more, so the second page request asks for 20
		  * rows and re-fetches the first 10 with them.
		  */
		 private int pagesize = 10;//每次请求的条数，加载更多时递增
		 private List<CommentInfo> commentList;//评论信息集合
		 /** 话题发起人的评论列表*/
		    private List<CommentInfo> deliverList = new ArrayList<CommentInfo>();
		    /** 其他用户的评论列表*/
		    private List<CommentInfo>  friendList = new ArrayList<CommentInfo>();
		    boolean setAdapter = true;
		    /**
		     * The topic poster's id; initData compares each comment's sender id with it to choose
		     * the list the comment goes into.
		     */
		    private String userid;//接收到话题发起用户的id
		    //Httputils，其内部采用异步请求的方式
		    private HttpUtils httpUtils;
		    /** 用户评论内容*/
		    private String commentContent;//用户评论内容
		    private String images;//话题图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//切换界面
		setContentView(R.layout.activity_topic_detail);
		 //注入工具框架
        ViewUtils.inject(this);
        //初始化时间格式器
     	dateFormat=new SimpleDateFormat("MM-dd HH:mm");
     	format=new SimpleDateFormat("HH:mm");
     	//读取本地持久化数据
     	id = CommonUtils.getUserStringData(this, "id", null);
		//初始化图片加载对象
	 	initImageLoader();
		//初始化界面和数据
        initView();
        // initImageLoader must run before initView, because initView already uses loader and both
        // option sets. The adapters must exist before a response callback calls
        // notifyDataSetChanged; here they are created right after the request is started.
        initData();
        adapter = new TopicDetailAdapter(this, deliverList);
        replyAdapter = new TopicDetailReplyAdapter(this, friendList);
        lv_my_talk.setAdapter(adapter);
        lv_topic.setAdapter(replyAdapter);
        //设置皮肤（用户主题）
      setTitleSkin();
	}
    //初始化图片加载
 	private void initImageLoader(){
 		loader=ImageLoader.getInstance();
 		// With cacheInMemory off, images are only cached on disk, so redisplaying an avatar reads
 		// it back from disk.
 		options=new DisplayImageOptions.Builder()
 		.cacheInMemory(false)
 		.cacheOnDisc(true)
 		.showStubImage(R.drawable.user_head_icon)// 设置图片加载期间显示的图片
 		.showImageForEmptyUri(R.drawable.user_head_icon)// 设置图片Uri为空或是错误的时候显示的图片 
        .showImageOnFail(R.drawable.user_head_icon)//设置图片加载/解码过程中错误时候显示的图片
        .displayer(new RoundedBitmapDisplayer(100))
 		.bitmapConfig(Bitmap.Config.ARGB_8888)
 		.build();
 		
 		options2=new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
 	}

    /**
     * 初始化界面
     */
    private void initView() {
        //设置标题
    	 tv_title.setText("话题详情");
    	 
    	// ib_play is already injected at this point because onCreate ran ViewUtils.inject before
    	// initView.
    	ib_play.setVisibility(View.GONE);
         // The topic is shown as a list header reusing the friend topic list item layout, so it
         // scrolls together with the poster's comments in lv_my_talk.
         View HeadView = UIUtils.inflate(R.layout.friend_topic_fragment_list_item);
        //注入
         ViewUtils.inject(HeadView);
        //获取item可用对象
          iv_user_icon = (ImageView) HeadView.findViewById(R.id.iv_friend_topic_user_icon);
          tv_user_name = (TextView) HeadView.findViewById(R.id.tv_friend_topic_user_name);
          tv_share_date = (TextView) HeadView.findViewById(R.id.tv_friend_topic_share_date);
          tv_share_content = (TextView) HeadView.findViewById(R.id.tv_friend_topic_share_content);
        //传入的话题信息
         TopicInfo topicInfo=(TopicInfo)getIntent().getSerializableExtra("topic");
        //用户说说带的图片
         iv_topic_share_pic=(ImageView) HeadView.findViewById(R.id.iv_topic_share_pic);
         //头像
         loader.displayImage("http://www.topicapp.example"+topicInfo.getPhoto(), iv_user_icon, options);
         //显示用户昵称
         tv_user_name.setText(topicInfo.getNickname());
         //查看话题列表时也需要话题id
         topic_id=topicInfo.getTopic_id();
         // topic_id goes into the comment list request and the comment post; userid drives the
         // split of comments between the two lists.
         userid=topicInfo.getUser_id();
         images=topicInfo.getImages();
         // Photo and image paths are relative and get the server host prepended; a null image path
         // hides the picture view instead of loading it.
         if(images!=null){
         loader.displayImage("http://www.topicapp.example"+images,iv_topic_share_pic,options2);
         }else{
        	 iv_topic_share_pic.setVisibility(View.GONE);	 
         }
         //显示数据
         tv_share_date.setText(dateFormat.format(topicInfo.getSendtime()*1000L));
         
         
         // A null content leaves the content view's visibility as the layout defines it.
         if(topicInfo.getContent()!=null){
        	 tv_share_content.setText(topicInfo.getContent());
         tv_share_content.setVisibility(View.VISIBLE);
         }
         
     	// The comment list, the show-all toggle and the comment bar stay hidden until the first
     	// response or failure from initData makes them visible.
     	lv_my_talk.addHeaderView(HeadView);
     	lv_my_talk.setVisibility(View.GONE);
     	ll_show_all.setVisibility(View.GONE);
     	ll_foot.setVisibility(View.GONE);
        //设置监听
     	ll_show_all.setOnClickListener(this);
     	tv_comment_on.setOnClickListener(this);
     	ib_back.setOnClickListener(this);
     	lv_my_talk.setOnRefreshListener(this);
     	lv_my_talk.setEnableLoadingMore(true);
     	lv_topic.setOnRefreshListener(this);
     	lv_topic.setEnableLoadingMore(true);
       //测量头部高度
        HeadView.measure(0,0);
        // measure(0,0) passes an unspecified measure spec, so the header reports the height it
        // wants regardless of the screen.
        height = HeadView.getMeasuredHeight();
        
    }
    
    /**
     * 初始化数据，从服务器获取数据
     */
    private void initData() {
    	// One HttpUtils is created lazily and shared with submit. GET responses may be cached for
    	// 2000 ms, so an identical request inside that window can reuse the cached body; load-more
    	// changes pagesize in the URL, so it does not repeat the same request.
    	if(httpUtils==null){
    		httpUtils=new HttpUtils();
    	}
    	//设置缓存过期时间
  		httpUtils.configCurrentHttpCacheExpiry(2000);
       //评论列表
    		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.topicapp.example/api/listComment?dynamic_id="+topic_id+"&&pagesize="+pagesize,
    		 new RequestCallBack<String>() {
 	            @Override
 	            public void onSuccess(ResponseInfo<String> responseInfo) {
 	            	LogUtils.i("获得的话题详情"+responseInfo.result);
 	            	//避免数据重复加载
 	            	 if (commentList != null) {
 	                     commentList.clear();
 	                 }
 	                 if (deliverList != null) {
                         deliverList.clear();
                     }
	                 if (friendList != null) {
                         friendList.clear();
                     }
	            	try {
	            		// The "pinlun" value is a JSON array text that Gson turns into CommentInfo
	            		// objects through a TypeToken, because a generic List type cannot be
	            		// passed as a plain class.
	            		String pinlun = JsonUtils.getInstance().JSON(responseInfo.result).getString("pinlun");
						JsonUtils.getInstance().JSON(responseInfo.result).getString("huifu");
						  Gson gson = new Gson();
	                      Type type = new TypeToken<List<CommentInfo>>() { }.getType();
	                       commentList  = gson.fromJson(pinlun, type);
	                      if(commentList!=null){
	                      for(int i=0;i<commentList.size();i++){
	                    // Sender id equal to the poster's id sends the comment to deliverList; any
	                    // other id, including another user replying, goes to friendList.
	                    if(commentList.get(i).getForm_userid().equals(userid)){
	                    	//话题发起人的评论
                      deliverList.add(commentList.get(i));
	                    }else{
	                  //其他用户的评论
	                    friendList.add(commentList.get(i));  
	                    }
	                      }
	                      }
	                      // Both branches make the same views visible and hide the progress bar,
	                      // so the screen ends the same however the comments are split.
	                      if (deliverList != null) {
	                          //刷新适配器
	                          adapter.notifyDataSetChanged();
	                          lv_my_talk.setVisibility(View.VISIBLE);
	                          ll_show_all.setVisibility(View.VISIBLE);
	                          ll_foot.setVisibility(View.VISIBLE);
	                          pb_loading.setVisibility(View.GONE);
	                      }
	                      if(friendList != null){
	                    	//刷新适配器
	                          replyAdapter.notifyDataSetChanged();
	                          lv_my_talk.setVisibility(View.VISIBLE);
	                          ll_show_all.setVisibility(View.VISIBLE);
	                          ll_foot.setVisibility(View.VISIBLE);
	                          pb_loading.setVisibility(View.GONE);
	                      }
	                      // Both lists end their refresh or load-more state, whichever of them
	                      // started the request.
	                      lv_my_talk.onRefreshFinish();
	                      lv_topic.onRefreshFinish();
	                      
	                      
						}catch (JSONException e) {
							// The lists were already cleared above, so on this path they stay
							// empty; the adapters are told, the topic and its comment bar show,
							// the refresh ends and the user is told.
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							replyAdapter.notifyDataSetChanged();
							lv_my_talk.setVisibility(View.VISIBLE);
							ll_show_all.setVisibility(View.VISIBLE);
							ll_foot.setVisibility(View.VISIBLE);
							lv_my_talk.onRefreshFinish();
							lv_topic.onRefreshFinish();
							pb_loading.setVisibility(View.GONE);
							Toast.makeText(TopicDetailUI.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
 	            }
 	            @Override
 	            public void onFailure(HttpException error, String msg) {
 	            	// On failure the lists keep their old rows; the topic and its comment bar
 	            	// show, the refresh ends and the user is told.
 	            	lv_my_talk.setVisibility(View.VISIBLE);
 	            	ll_show_all.setVisibility(View.VISIBLE);
 	            	ll_foot.setVisibility(View.VISIBLE);
 	            	pb_loading.setVisibility(View.GONE);
 	            	lv_my_talk.onRefreshFinish();
 	                lv_topic.onRefreshFinish();
 	                Toast.makeText(TopicDetailUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
 	            }
 	        });
    	
    }
    /**
     * Posts the comment text already trimmed and stored by sumbit, along with the topic id and the
     * user id, as form body fields.
     */
    private void submit() {
    	//提交评论
		if(httpUtils==null){
    		httpUtils=new HttpUtils();
    	}
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("dynamic_id", topic_id);
    	params.addBodyParameter("id", id);
    	params.addBodyParameter("plconn", commentContent);
    	httpUtils.send(HttpRequest.HttpMethod.POST,"http://www.topicapp.example/api/comment" ,params, new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	String result = responseInfo.result;
		    	LogUtils.i("话题详情提交="+result);
		    	try {
					String code = JsonUtils.getInstance().JSON(result).getString("code");
					String message = JsonUtils.getInstance().JSON(result).getString("message");
					Toast.makeText(TopicDetailUI.this, message, Toast.LENGTH_SHORT).show();
					// The server's message is shown whether or not the post succeeded; only code
					// "1000" clears the input and reloads.
					if(code.equals("1000")){
						//清除edit焦点，提交之后清除原数据
						et_comment_on.setText("");
						et_comment_on.clearFocus();
						// The reload is asynchronous, so the notifyDataSetChanged calls below
						// still see the old rows; the new rows arrive when initData's callback
						// refreshes the adapters.
						initData();
						//刷新适配器
						adapter.notifyDataSetChanged();
						//刷新适配器
						replyAdapter.notifyDataSetChanged();
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
		    	Toast.makeText(TopicDetailUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
		    }
		});
	}

	@Override
	public void onClick(View v) {
		// Both the comment text view and the title's ib_play id lead to sumbit, so every post
		// passes the empty-text check first.
		switch (v.getId()) {
		//评论
		case R.id.tv_comment_on:
			sumbit();
			break;
		//返回
		case R.id.ib_back:
			finish();
			break;
		//展示方式切换
		case R.id.ll_show_all:
			showAll();
			break;
		//评论
		case R.id.ib_play:
			sumbit();
			break;
		default:
			break;
		}
	}

    /**
     * 切换不同的显示方式
     */
    private void showAll() {
        // The toggle's state is read from its own label. At "显示全部" the poster's list is stretched
        // to fill its parent and the label becomes "显示回复"; at "显示回复" it shrinks back to the header
        // height. Any other text does nothing.
        if (tv_show_all.getText().toString().equals("显示全部")) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lv_my_talk.getLayoutParams();
            // 取控件当前的布局参数
            linearParams.height = LinearLayout.LayoutParams.FILL_PARENT;// 控件的高强制设成-1
            lv_my_talk.setLayoutParams(linearParams);// 使设置好的布局参数应用到控件上
            iv_show_all.setImageResource(R.drawable.to_display_all);
            tv_show_all.setText("显示回复");
        } else if (tv_show_all.getText().toString().equals("显示回复")) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lv_my_talk.getLayoutParams();
            // 取控件当前的布局参数
            linearParams.height = height;// 控件的高设成头部的高
            lv_my_talk.setLayoutParams(linearParams);// 使设置好的布局参数应用到控件上
            iv_show_all.setImageResource(R.drawable.display_all_down);
            tv_show_all.setText("显示全部");
        }
    }
    /**
     * 提交评论之前验证，是否为空
     */
    private void sumbit() {
    	// Input is trimmed first, so text of only spaces counts as empty. The warning toast builds
    	// its wording from the comment button's current label.
    	commentContent=et_comment_on.getText().toString().trim();
    	String comment=tv_comment_on.getText().toString();
    	 if (TextUtils.isEmpty(commentContent)) {
             Toast.makeText(this, "你的" + comment+ "不能为空", Toast.LENGTH_SHORT).show();
         } else {
            submit();
         }
	}

    /**
     * 下拉刷新（不做处理）
     */
	@Override
	public void OnPullDownRefresh() {
	}

	/**
	 * 加载更多：增大pagesize后重新请求
	 */
	@Override
	public void onLoadingMore() {
		 // Paging reloads everything with a larger page size rather than requesting an offset, so
		 // every load-more re-downloads the earlier rows.
		 pagesize += 10;
	        initData();
	}

	    @ViewInject(R.id.rl_content_title)
	    RelativeLayout rl_title;
	    @ViewInject(R.id.ib_play)
	    ImageButton ib_play;//标题右边按钮
	    
	    /**
	     * Loads title images from theme folders named by the stored "currentStytle" value, which
	     * defaults to 0.
	     */
	    private void setTitleSkin() {
            // 获取当前主题id
			 int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
	        // Theme 0 uses title_back_top for the back button, and any other theme uses
	        // title_menu. The background and play icon come from the same file names in every
	        // theme.
	        if (currentTheme == 0) {
	            rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
	            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_back_top.png"));
	            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
	        } else {
	            rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
	            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
	            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
	        }
	    }

}
