/*
 * Shows a pull-to-refresh list of shared items for the logged-in user, or a login prompt when no
 * user id is stored. The BasePager constructor inflates and injects the layout and applies the
 * skin, and then initDate wires the list listeners and sends the first request. Each response
 * merges four JSON arrays into the static shareList and marks the items whose share id appears in
 * its result array. The list is then sorted newest first and shown through a fresh adapter. Skin
 * changes arrive through the SharedPreferences listener registered in the constructor.
 */
package com.app.net.ui.base.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.adapter.UserShareAdapter;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.inter.OnRefreshListener;
import com.app.net.ui.LoginUI;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFocusPager extends BasePager implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, OnRefreshListener{

	@ViewInject(R.id.lv_friend_focus)
	PullToRefreshListView lv_share;
	
	@ViewInject(R.id.ll_friend_login)
	LinearLayout ll_login;
	
	@ViewInject(R.id.bt_friend_login)
	Button bt_login;

	@ViewInject(R.id.pb_friend_focus_loading)
	ProgressBar pb_loading;
	/**
	 * Number of items requested; each load-more adds 10, so every request asks for all items up to
	 * this count rather than for one page.
	 */
	private int pagesize = 10;
	/**
	 * Set by the refresh callbacks so onSuccess knows whether to end the pull-down refresh or to
	 * scroll to the newly loaded rows.
	 */
	private boolean isPullRefresh = false;
	private HttpUtils utils;
	private String id;
	/**
	 * Lets only the first successful response hide the loading bar.
	 */
	private boolean isFirst = true;
	/**
	 * Share ids from the response's result array; static, so all instances share it, and it keeps
	 * its contents until a response carries a non-null result.
	 */
	private static List<String> praise=null;
	/**
	 * Rebuilt from scratch on each successful response and handed to a new adapter.
	 */
	private static List<ShareFriendFocus> shareList;
	public FriendFocusPager(Context context) {
		super(context);
		// Registered after super returns, so later theme changes reapply the login button
		// background.
		CommonUtils.getSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
	}

	
	@Override
	public View initView() {
		View view = UIUtils.inflate(R.layout.friend_focus_pager);
		// initView runs inside the BasePager constructor, before this class's field initializers;
		// the injected view fields have no initializers, so their values survive.
		ViewUtils.inject(this, view);
		//根据sharedpreference存储的主题的值来加载背景图
		changeSkin();
		return view;
	}

	@Override
	public void initDate() {
		lv_share.setEnableLoadingMore(true);
		lv_share.setEnablePullDownRefresh(true);
		lv_share.setOnRefreshListener(this);
		
		bt_login.setOnClickListener(this);
		id = CommonUtils.getUserStringData(mContext, "id", null);
		// A null id means no stored login: the prompt is shown and nothing is requested.
		if(id==null){
			ll_login.setVisibility(View.VISIBLE);
			lv_share.setVisibility(View.GONE);
			pb_loading.setVisibility(View.GONE);
		}else{
			pb_loading.setVisibility(View.VISIBLE);
			getNewsDataFromNet("http://www.music.example/api/listDynamic?id="+id+"&pagesize="+pagesize);
		}
	}
	/**下拉刷新*/
	@Override
	public void OnPullDownRefresh() {
		isPullRefresh =true;
		// Starts again from the first page, as initDate does.
		pagesize = 10;
		lv_share.setEnableLoadingMore(true);
		getNewsDataFromNet("http://www.music.example/api/listDynamic?id="+id+"&pagesize=10");
	}
	/**加载更多*/
	@Override
	public void onLoadingMore() {
		isPullRefresh = false;
		pagesize +=10;
		// The request is asynchronous, so the footer is finished here while the data is still
		// loading.
		getNewsDataFromNet("http://www.music.example/api/listDynamic?id="+id+"&&pagesize="+pagesize);
		lv_share.onRefreshFinish();
	}
	
	private void getNewsDataFromNet(String url) {
		if(utils==null){
			utils = new HttpUtils();
		}
		// A zero expiry keeps a repeated URL, such as a pull-down refresh, from being answered
		// from the HTTP cache.
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {

			private JSONArray arrayList;

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					
					// If any of these five keys is missing, getString throws and control jumps to
					// the catch, so no list is rebuilt and the previous shareList is shown again.
					String floowSharList = jsonObject.getString("floowSharList");
					String mySharList = jsonObject.getString("mySharList");
					String myTranList = jsonObject.getString("myTranList");
					String myfloowTranList = jsonObject.getString("myfloowTranList");
					String result = jsonObject.getString("result");
					shareList = new ArrayList<ShareFriendFocus>();
					// A JSON null comes back from getString as the text "null"; in that case
					// praise keeps its previous contents.
					if(result==null||result.equals("null")){
						
					}else{
						JSONArray arrayList = jsonObject.getJSONArray("result");
						if(arrayList!=null){
							praise = new ArrayList<String>();
							for(int i=0;i<arrayList.length();i++){
								JSONObject praiseObj = arrayList.getJSONObject(i);
								praise.add(praiseObj.getString("dynamic_id"));
							}
						}
					}
					// The four arrays are appended to shareList one after another; their order is
					// lost once the list is sorted below.
					if(!TextUtils.isEmpty(floowSharList)&&!"null".equals(floowSharList)){
						arrayList = jsonObject.getJSONArray("floowSharList");
						if(arrayList!=null){
							encapsulateData(arrayList);
						}
						
					}
					if(!TextUtils.isEmpty(mySharList)&&!"null".equals(mySharList)){
						arrayList = jsonObject.getJSONArray("mySharList");
						if(arrayList!=null){
							encapsulateData(arrayList);
						}
					}
					if(!TextUtils.isEmpty(myTranList)&&!"null".equals(myTranList)){
						arrayList = jsonObject.getJSONArray("myTranList");
						if(arrayList!=null){
							encapsulateData(arrayList);
						}
					}
					if(!TextUtils.isEmpty(myfloowTranList)&&!"null".equals(myfloowTranList)){
						arrayList = jsonObject.getJSONArray("myfloowTranList");
						if(arrayList!=null){
							encapsulateData(arrayList);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(shareList!=null){
					//对list集合中的数据按时间进行排序
					if(shareList.size()>=2){
						sortList();
					}
					lv_share.setAdapter(new UserShareAdapter(shareList, mContext));
					
					// Fewer items than requested means the end was reached: with pagesize 20 and
					// 14 items, load-more is turned off.
					if(shareList.size()<pagesize){
						lv_share.setEnableLoadingMore(false);
					}
					if(!isPullRefresh){
						if(pagesize>10){
							// After a load-more this selects the first new row: pagesize 30
							// selects position 20.
							lv_share.setSelection(pagesize-10);
						}
					}else{
						lv_share.onRefreshFinish();
					}
				}
				if(isFirst){
					isFirst= false;
					pb_loading.setVisibility(View.GONE);
				}
				
			}
			
			
			/**
			 * 对list集合中的数据按时间进行排序
			 *
			 */
			public void sortList() {
				Collections.sort(shareList, new Comparator<ShareFriendFocus>() {
					@Override
					public int compare(ShareFriendFocus lhs, ShareFriendFocus rhs) {
						// Each sdate must parse as a long; sortList runs outside the JSONException
						// catch.
						long date0 = Long.parseLong(lhs.getSdate());
						long date1 = Long.parseLong(rhs.getSdate());
						// Descending order: with lhs sdate 200 and rhs 100 this returns -1, so
						// newer items come first.
						return date1>date0?1:(date1==date0?0:-1);
					}
				});
			}

			public void encapsulateData(JSONArray arrayList) {
				
				try {
					for(int i=0;i<arrayList.length();i++){
						JSONObject object = arrayList.getJSONObject(i);
						int isPraise;
						if(praise!=null){
							// isPraise is 0 when the share id is in praise, and 1 otherwise,
							// including when praise was never filled.
							if(praise.contains(object.getString("shareid"))){
								isPraise = 0;
							}else{
								isPraise = 1;
							}
						}else{
							isPraise = 1;
						}
						
						// A missing key or a non-numeric love, comments or tran throws and stops
						// this array at that item; items added earlier stay in shareList.
						shareList.add(new ShareFriendFocus(object.getString("content"), object.getString("id"), object.getString("isv"),
								object.getString("nickname"), object.getString("parentid"),
								object.getString("photo"), object.getString("member_name"),
								object.getString("playlist_id"), object.getString("playlistname"),
								object.getString("playlistphoto"), null, object.getString("sdate"),
								object.getString("shareid"), object.getString("user_id"),object.getString("song_id"),
								object.getString("songname"), null,
								object.getString("singer_name"), object.getString("music_url"),
								object.getInt("love"),object.getInt("comments"),object.getInt("tran"),isPraise));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Closes any pending refresh header or footer; shareList and the adapter are left
				// as they were.
				lv_share.onRefreshFinish();
				Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		// The login button is the only view given this listener, so any click opens LoginUI.
		mContext.startActivity(new Intent(mContext, LoginUI.class));
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the theme key triggers a reskin, which rebuilds the path from the stored theme
		// number, e.g. 2 gives SkinTheme/2/login_button_bg.png.
		if(key.equals("currentStytle")){
			changeSkin();
		}
		
	}
	
	/**
	 * 更换背景
	 */
	 protected void changeSkin() {
		// 获取sharedpreference根据主题id存储主题的值的key的值，该值作为背景的输入流的路径中的一部分
		 int currentTheme = CommonUtils.getIntData(mContext, "currentStytle", 0);
		// 根据输入流路径生成对应的背景drawable，并设置给对应的区域
		 bt_login.setBackgroundDrawable(CommonUtils.getDrawable(mContext, "SkinTheme/" + currentTheme + "/login_button_bg.png"));
	 }
}
