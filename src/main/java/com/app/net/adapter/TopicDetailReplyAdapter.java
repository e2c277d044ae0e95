/*
 * Binds a list of CommentInfo items into topic_detail_item rows with the same fields,
 * verified-mark rule and profile tap as TopicDetailAdapter. It differs in its image options, which
 * set no placeholder drawables. getView recycles rows through ViewHolder tags and rebinds every
 * field and listener on each call. Network availability is read once when the adapter is built and
 * reused for every tap.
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

public class TopicDetailReplyAdapter extends BaseAdapter {
	private Context context;
	private List<CommentInfo> friendList;
	/**
	 * Shared formatter with the pattern "MM-dd HH:mm", used for every row's date.
	 */
	private SimpleDateFormat dateFormat;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Snapshot of network availability taken at construction. Nothing in this class updates it
	 * later.
	 */
	private boolean netIsAvailable;

	public TopicDetailReplyAdapter(Context context, List<CommentInfo> friendList) {
		this.context = context;
		this.friendList = friendList;
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		loader = ImageLoader.getInstance();
		// Only rounding with radius 100 and ARGB_8888 are set. No stub, empty-uri or failure image
		// is given, unlike the other adapters.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		netIsAvailable = CommonUtils.getNetIsAvailable(context);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return friendList == null || friendList.size() == 0 ? 0 : friendList.size();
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
			holder.iv_isv = (ImageView) contentView.findViewById(R.id.iv_isv);// 是否认证
			holder.tv_topic_detail_nickname = (TextView) contentView.findViewById(R.id.tv_topic_detail_nickname);// 用户昵称
			holder.tv_topic_detail_date = (TextView) contentView.findViewById(R.id.tv_topic_detail_date);// 评论时间
			holder.rl_tipic_item = (RelativeLayout) contentView.findViewById(R.id.rl_tipic_item);// 跳转到个人中心
			holder.tv_topic_detail_content = (TextView) contentView.findViewById(R.id.tv_topic_detail_content);// 评论内容
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Captured as final so the tap listener set below opens the profile of the comment bound
		// in this call.
		final CommentInfo friend = friendList.get(postion);
		holder.tv_topic_detail_nickname.setText(friend.getNickname());// 设置用户昵称
		loader.displayImage("http://www.host.example" + friend.getPhoto(), holder.iv_topic_detail_icon, options);// 设置用户头像

		// Seconds are turned into milliseconds before formatting. For example, "1500000000"
		// becomes 1500000000000 ms. A null or non-numeric pldate throws NumberFormatException.
		holder.tv_topic_detail_date.setText(dateFormat.format(Long.parseLong(friend.getPldate()) * 1000));
		holder.tv_topic_detail_content.setText(friend.getPlconn());// 评论内容
		// A null isv throws NullPointerException, because equals is called on it.
		if (friend.getIsv().equals("0")) {// isv为"0"时不显示加v
			holder.iv_isv.setVisibility(View.GONE);
		} else {
			holder.iv_isv.setVisibility(View.VISIBLE);
		}

		holder.rl_tipic_item.setOnClickListener(new View.OnClickListener() {// 进入个人中心
			@Override
			public void onClick(View arg0) {
				// Uses the stored snapshot, so a network change after construction is not seen
				// here.
				if (netIsAvailable) {
					LogUtils.i("paomeiyopu");
					Intent intent = new Intent(context, UserInfoUI.class);
					// The author's id is passed under the key "jumpContent", the same key
					// TopicDetailAdapter uses.
					intent.putExtra("jumpContent", friend.getId());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return contentView;
	}

	/**
	 * Caches one row's child views. It is stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		private ImageView iv_topic_detail_icon;
		private TextView tv_topic_detail_nickname;
		private TextView tv_topic_detail_date;
		private TextView tv_topic_detail_content;
		private RelativeLayout rl_tipic_item;
		private ImageView iv_isv;

	}
}
