/*
 * Lets the user pick a weekday and a time slot for the music pager. The week list comes from a
 * string array resource and the slot list from the findLowAll service. weekCurrent and timeCurrent
 * hold the choice and start from the cached "week" and "time" values. Tapping a week only changes
 * weekCurrent, while tapping a slot caches both values and resets the NowMusicViewPager so that
 * the music pager's initDate reads them. Each list disables the row of the current choice.
 */
package com.app.net.ui.base.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.ui.base.BasePager;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.NowMusicViewPager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowMusicSelectPager extends BasePager implements AdapterView.OnItemClickListener{
	private String[] weekNames;
	/**
	 * Week index from 0 to 6, the same index that is cached as "week" and read by the music
	 * pager's getCacheTime.
	 */
	private int weekCurrent;
	/**
	 * A lowid, not a row position. The slot list marks it at row timeCurrent-2.
	 */
	private int timeCurrent;
	private WeekAdapter weekAdapter;
	@ViewInject(R.id.lv_now_music_week)
	ListView lv_week;
	@ViewInject(R.id.lv_now_music_time)
	ListView lv_time;
	@ViewInject(R.id.pb_now_music_select_loading)
	ProgressBar pb_loading;
	private NowMusicViewPager vp;
	private JSONArray jsonArray;
	private TimeAdapter timeAdapter;
	public NowMusicSelectPager(Context context,NowMusicViewPager vp) {
		super(context);
		this.vp = vp;
	}

	@Override
	public View initView() {
		View view = UIUtils.inflate(R.layout.now_music_select_time_pager);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initDate() {
		// Defaults to 0 when nothing is cached. No slot row matches that, since it would need row
		// -2.
		weekCurrent = CommonUtils.getIntData(mContext, "week",0);
		timeCurrent = CommonUtils.getIntData(mContext, "time",0);
		weekNames = UIUtils.getStringArray(R.array.now_music_week_names);
		weekAdapter = new WeekAdapter();
		lv_week.setAdapter(weekAdapter);
		getTimeDate();
		lv_week.setOnItemClickListener(this);
		lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Keeps the row's lowid, not its position. The week and time chosen are cached
					// for the music pager, and setting the adapter again rebuilds both pages and
					// shows page 0 with that slot.
					timeCurrent = jsonArray.getJSONObject(position).getInt("lowid");
					timeAdapter.notifyDataSetChanged();
					CommonUtils.cacheIntData(mContext, "week", weekCurrent);
					CommonUtils.cacheIntData(mContext, "time", timeCurrent);
					vp.setAdapter(vp.getAdapter());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 
		获取时刻数据
	 */
	private void getTimeDate() {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET,"http://www.musicapp.example/api/findLowAll",new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					jsonArray = new JSONArray(responseInfo.result);
					if(jsonArray != null){
						timeAdapter = new TimeAdapter();
					}
					// The slot adapter is attached and the week list is made visible only after
					// the slots arrive. On failure only a toast shows and the progress bar stays.
					lv_time.setAdapter(timeAdapter);
					lv_week.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "请求数据失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is stored directly as the week index, and nothing is cached until a
		// slot is tapped.
		weekCurrent = position;
		weekAdapter.notifyDataSetChanged();
	}
	/**
	 * Builds a fresh TextView for each row without reusing convertView. getCount reads jsonArray
	 * directly, which is set before this adapter is created.
	 */
	private class TimeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null ;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(mContext);
			tv.setBackgroundResource(R.drawable.now_music_listview_item_selector);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			try {
				tv.setText(jsonArray.getJSONObject(position).getString("lowname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Matches by lowid minus 2, so the current row is found only when rows are ordered
			// with lowid equal to position plus 2. For example, lowid 5 disables row 3.
			if(timeCurrent-2 == position){
				tv.setEnabled(false);
			}else{
				tv.setEnabled(true);
			}
			return tv;
		}
	}
	private class WeekAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return weekNames == null ? 0 : weekNames.length;
		}

		@Override
		public Object getItem(int position) {
			return weekNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(mContext);
			tv.setBackgroundResource(R.drawable.now_music_listview_item_selector);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			tv.setText(weekNames[position]);
			// The disabled row marks the current week, and notifyDataSetChanged in onItemClick
			// redraws it after each tap.
			if(weekCurrent == position){
				tv.setEnabled(false);
			}else{
				tv.setEnabled(true);
			}
			return tv;
		}
	}
}
