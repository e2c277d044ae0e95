/*
 * Shows logged-in users a pull-to-refresh list of other users near the device, or a login prompt
 * when no login is stored. Once logged in, a location client gets one position fix. The listener
 * turns that fix into a GET request and filters the returned JSON array into sideInfos, which a
 * fresh FocusAdapter then renders. Row taps open a user's profile or start playback of the song
 * that user last shared, and the login button opens the login screen. A shared-preferences
 * listener registered in the constructor repaints the login button whenever the stored theme
 * changes.
 */
package com.app.net.ui.base.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.FriendSideInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.ui.LoginUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.UserInfoUI;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：发现页面-朋友页面
 */
public class FriendSidePager extends BasePager implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    @ViewInject(R.id.lv_friend_focus)
    PullToRefreshListView lv_side_user;
    /**
     * Built anew on every successful non-empty response rather than notified, and it reads the
     * sideInfos field directly.
     */
    private FocusAdapter adapter;

    /**
     * Null until the first non-empty response, which getCount turns into zero rows; each later
     * non-empty response replaces it with a new list.
     */
    private List<FriendSideInfo> sideInfos;// 附近的人集合
    private LocationClient mLocationClient;
    private DisplayImageOptions options;
    private ImageLoader loader;
    /**
     * lng and lat hold the latest fix; they go into the request URL and are the own position
     * passed to the distance calculation.
     */
    private double lng;
    private double lat;
    @ViewInject(R.id.bt_friend_login)
    Button bt_login;
    @ViewInject(R.id.ll_friend_login)
    LinearLayout ll_login;
    @ViewInject(R.id.pb_friend_focus_loading)
    ProgressBar pb_loading;
    private JSONArray jsonArray;
    /**
     * Read once in initView; the row panels' click handlers use this cached value, while
     * onItemClick checks the network again on each tap.
     */
    private boolean netIsAvailable;
    private int pagesize = 10;
    /**
     * Lets only the first non-empty response hide the loading spinner; later refreshes leave it
     * alone.
     */
    private boolean isFirst = true;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

    public FriendSidePager(Context context) {
        super(context);
        // 注册接口用于实现实时刷新
        CommonUtils.getSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View initView() {
        View view = UIUtils.inflate(R.layout.friend_focus_pager);
        ViewUtils.inject(this, view);// 通过xUtils注入控件
        mLocationClient = new LocationClient(UIUtils.getContext());
        netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
        // Must run after ViewUtils.inject, because changeSkin uses bt_login, which the injection
        // fills.
        changeSkin();// 改变皮肤颜色
        return view;
    }

    @Override
    public void initDate() {
        bt_login.setOnClickListener(this);
        // A missing "isLogin" value counts as logged out, so the login panel is shown and nothing
        // is loaded.
        boolean loginState = CommonUtils.getUserBooleanData(mContext, "isLogin", false);
        if (!loginState) {
            ll_login.setVisibility(View.VISIBLE);
            lv_side_user.setVisibility(View.GONE);
            pb_loading.setVisibility(View.GONE);
        } else {
            lv_side_user.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
            // The image loader and location client are set up only in this branch; getView uses
            // loader, and rows exist only after a load that this branch started.
            initImageLoader();
            InitLocation();// 定位初始化
            // Loading more is off, which is why onLoadingMore is empty; pull-down reruns the
            // location step.
            lv_side_user.setEnableLoadingMore(false);
            lv_side_user.setEnablePullDownRefresh(true);
            lv_side_user.setOnRefreshListener(this);
            lv_side_user.setOnItemClickListener(this);
        }
    }

    /**
     * @description ：图片加载配置
     */
    private void initImageLoader() {
        loader = ImageLoader.getInstance();
        // The same default head icon covers loading, empty URI and failure; RGB_565 uses 2 bytes
        // per pixel instead of ARGB_8888's 4.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_head_icon)
                .showImageForEmptyUri(R.drawable.user_head_icon).showImageOnFail(R.drawable.user_head_icon).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * @description ：百度定位初始化
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType("gcj02");// 设置坐标类型
        // A 1000 ms span asks for a fix every second, but the listener stops the client after its
        // first non-null fix, so each start leads to one request.
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(locationListener); // 注册监听函数
        mLocationClient.start();// 开启定位
    }

    /**
     * @description ：定位结果回调，重写onReceiveLocation方法
     */
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is skipped without stopping the client, so the next scan tries again.
            if (location == null) {
                return;
            }
            lng = location.getLongitude();// 获取经度
            lat = location.getLatitude();// 获取纬度
            mLocationClient.stop();// 取消定位
            HttpUtils utils = new HttpUtils();
            // Longitude goes in x and latitude in y; with lng 116.4 and lat 39.9 the query ends
            // "x=116.4&y=39.9&pagesize=10".
            String url = "http://www.musicshare.example/api/findAccessory?" + "x=" + lng + "&y=" + lat + "&pagesize=" + pagesize;
            LogUtils.i("url=" + url);
            utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The body must be a JSON array; any other body throws JSONException and
                        // shows the failure toast.
                        jsonArray = new JSONArray(responseInfo.result);
                        // An empty array leaves the previous list and adapter in place, and on the
                        // first load the spinner stays visible.
                        if (jsonArray != null && jsonArray.length() != 0) {
                            sideInfos = new ArrayList<FriendSideInfo>();
                            // The stored id defaults to an empty string; with an empty id no entry
                            // passes the filter below, so the list comes out empty.
                            String userId = CommonUtils.getUserStringData(mContext, "id", "");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // 只添加与当前登录用户id不同的用户,当前登录用户自己不添加到集合中
                                if(!TextUtils.isEmpty(userId) && !userId.equals(jsonObject.getString("memberid"))){
                                    // The own position goes first as latitude then longitude, and
                                    // the entry's y and x follow in the same order; the result is
                                    // appended raw, so 1.5 becomes "1.5km".
                                    double distance = CommonUtils.getDistance(lat, lng, jsonObject.getDouble("y"),jsonObject.getDouble("x"));
                                    // A missing key in any entry throws JSONException, which
                                    // aborts the whole list rather than skipping that entry.
                                    sideInfos.add(new FriendSideInfo(jsonObject.getString("memberid"), jsonObject.getString("nickname"),
                                                    jsonObject.getString("photo"), jsonObject.getString("isv"), jsonObject.getString("song_id"),
                                                    jsonObject.getString("song_name"), jsonObject.getString("singer_name"),
                                                    jsonObject.getString("album_pic"), jsonObject.getLong("add_time"),
                                                    jsonObject.getString("music_url"), distance + "km"));
                                }
                            }
                            adapter = new FocusAdapter();
                            lv_side_user.setAdapter(adapter);
                            if (isFirst) {
                                isFirst = false;
                                pb_loading.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Any HTTP failure shows the network toast and leaves the current list
                    // unchanged.
                    Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                }
            });

        }
    };

    /**
     * @description ：附近用户适配器
     */
    private class FocusAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sideInfos != null ? sideInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sideInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Inflates a row only when there is no recycled view; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.friend_side_fragment_list_item);
                vHolder = new ViewHolder();
                vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_friend_side_user_icon);
                vHolder.iv_icon_v = (ImageView) convertView.findViewById(R.id.iv_friend_side_user_icon_v);
                vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_friend_side_user_name);
                vHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_friend_side_distance);
                vHolder.tv_recently_song_name = (TextView) convertView.findViewById(R.id.tv_recently_song_name);
                vHolder.tv_recently_singer_name = (TextView) convertView.findViewById(R.id.tv_recently_singer_name);
                vHolder.tv_recently_date = (TextView) convertView.findViewById(R.id.tv_recently_date);
                vHolder.rl_user_info = (RelativeLayout) convertView.findViewById(R.id.rl_user_info);
                vHolder.rl_listen = (RelativeLayout) convertView.findViewById(R.id.rl_listen);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            FriendSideInfo friendSideInfo = sideInfos.get(position);

            // A photo field holding the text "null" shows the default icon without a request;
            // otherwise the relative path is appended to the host.
            if ("null".equals(friendSideInfo.getPhoto())) {
                vHolder.iv_icon.setImageResource(R.drawable.user_head_icon);
            } else {
                String url = "http://www.musicshare.example" + friendSideInfo.getPhoto();
                vHolder.iv_icon.setTag(url);
                loader.displayImage(url, vHolder.iv_icon, options);
            }
            vHolder.tv_recently_song_name.setText(friendSideInfo.getSong_name());// 设置当前播放歌曲名
            vHolder.tv_recently_singer_name.setText(friendSideInfo.getSinger_name());// 设置当前播放歌曲的歌手
            // add_time is in seconds and is multiplied by 1000L into milliseconds, so 60 becomes
            // 60000 before formatting.
            vHolder.tv_recently_date.setText(dateFormat.format(friendSideInfo.getAdd_time() * 1000L));// 设置播放时间
            vHolder.tv_name.setText(friendSideInfo.getNickname());// 设置昵称
            vHolder.tv_distance.setText(friendSideInfo.getDistance()); // 设置两个人的距离
            vHolder.rl_user_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (netIsAvailable) {
                        Intent intent = new Intent(mContext, UserInfoUI.class);
                        // The captured position is looked up at click time, so after a reload it
                        // selects whatever entry now sits at that index.
                        intent.putExtra("jumpContent", sideInfos.get(position).getMemberid());
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            vHolder.rl_listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a one-song playlist from this row's entry; the music URL is relative
                    // and gets the host prepended.
                    MusicListInfo musicInfo = new MusicListInfo();
                    musicInfo.setSingername(sideInfos.get(position).getSinger_name());
                    musicInfo.setSongname(sideInfos.get(position).getSong_name());
                    musicInfo.setSongid(sideInfos.get(position).getSong_id());
                    musicInfo.setMusic_url("http://www.musicshare.example"+sideInfos.get(position).getMusic_url());
                    musicInfo.setAlbum_pic(sideInfos.get(position).getAlbum_pic());// 设置图片地址
                    // The shared Music list is emptied first, so the playlist holds only this song
                    // and clickPosition 0 points at it.
                    Music.clear();
                    Music.add(musicInfo);
                    Intent intent = new Intent(mContext,PlayMusicLrcUI.class);
                    // The cast holds because Music is created as an ArrayList.
                    intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<? extends Parcelable>) Music);
                    intent.putExtra("clickPosition", 0);//将点击的歌曲位置存放进意图对象
                    mContext.startActivity(intent);        
                }
            });
            return convertView;
        }

    }

    /**
     * @description ：ViewHolder
     */
    private class ViewHolder {
        ImageView iv_icon;
        ImageView iv_icon_v; // 用户认证标识
        TextView tv_name; // 用户昵称
        TextView tv_distance; // 两个人的距离
        TextView tv_recently_song_name; // 最近正在播放的歌曲名称
        TextView tv_recently_singer_name; // 歌曲的歌手名称（在正在播放的情况下）
        TextView tv_recently_date; // 用户最近一次分享的时间日期
        RelativeLayout rl_user_info; // 用户信息展示面板
        RelativeLayout rl_listen; // 用户听歌面板
    }

    List<MusicListInfo> Music = new ArrayList<MusicListInfo>();
    // 时间显示格式
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public void OnPullDownRefresh() {// 刷新数据
        // Restarts location, whose request finishes asynchronously; the refresh indicator is
        // closed at once, before new data arrives.
        InitLocation();
        lv_side_user.onRefreshFinish();
    }

    @Override
    public void onLoadingMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local reads the current network state instead of the field cached in initView.
        boolean netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
        if (netIsAvailable) {
            Intent intent = new Intent(mContext, UserInfoUI.class);
            // The list position is shifted down by one before indexing, so list position 1 maps to
            // sideInfos index 0.
            intent.putExtra("jumpContent", sideInfos.get(position - 1).getMemberid());
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, LoginUI.class);
        mContext.startActivity(intent);

    }

    /**
     * @description ：更换皮肤
     */
    protected void changeSkin() {

        // The theme index stored under "currentStytle" defaults to 0, giving the path
        // "SkinTheme/0/login_button_bg.png".
        int currentTheme = CommonUtils.getIntData(mContext, "currentStytle", 0);

        bt_login.setBackgroundDrawable(CommonUtils.getDrawable(mContext, "SkinTheme/" + currentTheme + "/" + "login_button_bg.png"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other preference key are ignored.
        if (key.equals("currentStytle")) {// 刷新皮肤
            changeSkin();
        }
    }

}
