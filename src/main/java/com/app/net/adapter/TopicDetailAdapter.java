/*
 * Binds a list of CommentInfo items to topic_detail_item rows, each showing an avatar, nickname,
 * time, text and a verified mark. Tapping a row opens UserInfoUI for that comment's author.
 * getView recycles rows through ViewHolder tags and rebinds all fields and the click listener
 * every time. Network availability is read once in the constructor, and every tap uses that stored
 * value rather than the state at tap time.
 */
package com.app.net.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.CommentInfo;
import com.app.net.ui.UserInfoUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CommentInfo> deliverList;
	/**
	 * One formatter with the pattern "MM-dd HH:mm" serves every row's date.
	 */
	private SimpleDateFormat dateFormat;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Snapshot of network availability taken in the constructor. Nothing in this class refreshes
	 * it.
	 */
	private boolean netIsAvailable;

	public TopicDetailAdapter(Context context, List<CommentInfo> deliverList) {
		this.context = context;
		this.deliverList = deliverList;
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		loader = ImageLoader.getInstance();
		// user_head_icon is shown while loading, for an empty uri and on failure. The avatar is
		// rounded with radius 100, and no cache flags are set, so the library's defaults apply.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_head_icon).showImageForEmptyUri(R.drawable.user_head_icon).showImageOnFail(R.drawable.user_head_icon)
				.displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		netIsAvailable = CommonUtils.getNetIsAvailable(context);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return deliverList == null || deliverList.size() == 0 ? 0 : deliverList.size();
	}

	@Override
	public Object getItem(int postion) {
		// The position itself is returned as the item, not the CommentInfo.
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int postion, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in. Otherwise the ViewHolder
		// stored as its tag is reused.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = UIUtils.inflate(R.layout.topic_detail_item);
			holder.iv_topic_detail_icon = (ImageView) contentView.findViewById(R.id.iv_topic_detail_icon);// 用户头像
			holder.iv_isv = (ImageView) contentView.findViewById(R.id.iv_isv);
			holder.tv_topic_detail_nickname = (TextView) contentView.findViewById(R.id.tv_topic_detail_nickname);// 用户名称
			holder.tv_topic_detail_date = (TextView) contentView.findViewById(R.id.tv_topic_detail_date);// 发表时间
			holder.rl_tipic_item = (RelativeLayout) contentView.findViewById(R.id.rl_tipic_item);// 整个布局
			holder.tv_topic_detail_content = (TextView) contentView.findViewById(R.id.tv_topic_detail_content);// 发表内容
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Captured as final so the click listener set below opens the profile of the comment bound
		// in this call.
		final CommentInfo deliver = deliverList.get(postion);
		holder.tv_topic_detail_nickname.setText(deliver.getNickname());// 设置用户名称
		loader.displayImage("http://www.host.example" + deliver.getPhoto(), holder.iv_topic_detail_icon, options);// 设置用户头像
		// Seconds are turned into milliseconds. The boxed Long is formatted as an epoch time, so
		// "1500000000" becomes 1500000000000 ms. A null or non-numeric pldate throws
		// NumberFormatException.
		holder.tv_topic_detail_date.setText(dateFormat.format(Long.parseLong(deliver.getPldate()) * 1000));// 设置评论时间
		holder.tv_topic_detail_content.setText(deliver.getPlconn());// 评论内容
		// Only the exact string "0" hides the mark, and any other value shows it. A null isv
		// throws NullPointerException.
		if (deliver.getIsv().equals("0")) {// 是否显示加v
			holder.iv_isv.setVisibility(View.GONE);
		} else {
			holder.iv_isv.setVisibility(View.VISIBLE);
		}

		holder.rl_tipic_item.setOnClickListener(new View.OnClickListener() {// 跳转到个人信息界面
			@Override
			public void onClick(View arg0) {
				// Uses the network snapshot from the constructor. When it is false, only a toast
				// is shown and no activity starts.
				if (netIsAvailable) {
					LogUtils.i("paomeiyopu");
					Intent intent = new Intent(context, UserInfoUI.class);
					// The author's id is passed under the key "jumpContent" for UserInfoUI to
					// read.
					intent.putExtra("jumpContent", deliver.getId());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return contentView;
	}

	class ViewHolder {
		private ImageView iv_topic_detail_icon;// 用户头像
		private TextView tv_topic_detail_nickname;// 用户名称
		private TextView tv_topic_detail_date;// 发表时间
		private TextView tv_topic_detail_content;// 发表内容
		private RelativeLayout rl_tipic_item;// 整个布局
		private ImageView iv_isv;// 是否显示加v
	}
}
