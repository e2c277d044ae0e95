/*
 * Binds a list of CommentInfo items to comment_child_item rows and lets the user praise a comment.
 * Each row shows an avatar, nickname, comment text and timestamp, plus a reply block when the item
 * has reply content. getView reuses rows through ViewHolder tags and wires each row's praise
 * button to commentPraise. commentPraise sends a GET request with the comment id and the user id
 * read at construction. On a "1000" response it records the comment id in map and redraws the
 * list, so getView keeps that comment's button disabled for the rest of this adapter's life.
 */
package com.app.net.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.CommentInfo;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CommentOnAdapter extends BaseAdapter {
	/**
	 * Comment ids praised with success during this adapter's life. The value stored is the
	 * response code, but only the keys are ever read, in getView.
	 */
	Map<String, String> map = new HashMap<String, String>();

	private LayoutInflater inflater;
	private List<CommentInfo> list;
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private int pad = 2;
	/**
	 * User id read once from stored user data when the adapter is built, with null as the default.
	 * It is sent with every praise request.
	 */
	private String id;

	public CommentOnAdapter(Context context, List<CommentInfo> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		loader = ImageLoader.getInstance();
		// The launcher icon is used while loading, for an empty uri and on failure. Images are
		// cached on disk only, not in memory, and drawn rounded with radius 100.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(false).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		id = CommonUtils.getUserStringData(context, "id", null);

	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned as the item, boxed as an Integer, not the CommentInfo at
		// that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		// A row is inflated only when no recycled view is passed in. Otherwise the holder stored
		// as the view's tag is reused, so each row looks up its child views only once.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_child_item, null);
			vHolder.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);// 用户头像
			vHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);// 用户名称
			vHolder.tv_comment_nickname1 = (TextView) convertView.findViewById(R.id.tv_comment_nickname1);// 被回复用户名称1
			vHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);// 评论时间
			vHolder.tv_plconn = (TextView) convertView.findViewById(R.id.tv_plconn);// 评论内容
			vHolder.tv_comment_nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);// 回复用户名称
			vHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);// 被回复用户评论内容
			vHolder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);// 回复

			vHolder.tv_comment_content = (LinearLayout) convertView.findViewById(R.id.tv_comment_content);// 回复层
			vHolder.iv_comment_praise = (ImageView) convertView.findViewById(R.id.iv_comment_praise);// 点赞
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Null reply content hides the reply label, the replied-to nickname, the reply text and
		// the reply layer. Any non-null value, even an empty string, shows them. Both branches set
		// visibility because a recycled row may still carry the other state.
		if (list.get(position).getContent() == null) {
			vHolder.tv_reply.setVisibility(View.GONE);
			vHolder.tv_comment_nickname.setVisibility(View.GONE);
			vHolder.tv_content.setVisibility(View.GONE);
			vHolder.tv_comment_content.setVisibility(View.GONE);
		} else {
			vHolder.tv_reply.setVisibility(View.VISIBLE);
			vHolder.tv_comment_nickname.setVisibility(View.VISIBLE);
			vHolder.tv_content.setVisibility(View.VISIBLE);
			vHolder.tv_comment_content.setVisibility(View.VISIBLE);
		}

		vHolder.tv_nickname.setText(list.get(position).getNickname());
		vHolder.tv_plconn.setText((list.get(position).getPlconn()));
		vHolder.tv_comment_nickname.setText(list.get(position).getCommentNickname());
		// pldate holds seconds as a decimal string, and multiplying by 1000 gives milliseconds for
		// longToString. For example, "1500000000" becomes 1500000000000. A null or non-numeric
		// string throws NumberFormatException here.
		vHolder.tv_date.setText(longToString(Long.parseLong(list.get(position).getPldate()) * 1000));
		vHolder.tv_content.setText((list.get(position).getContent()));
		// The photo path is appended to a fixed host prefix to form the image URL.
		loader.displayImage("http://www.host.example" + list.get(position).getPhoto(), vHolder.iv_user_icon, options);

		// A recycled row may carry a button disabled by an earlier successful praise. It is
		// enabled here unless this row's comment was praised (kept in map by comment id).
		vHolder.iv_comment_praise.setEnabled(!map.containsKey(list.get(position).getCommentid()));// 设置全局可被点击
		vHolder.iv_comment_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click reads the list at the captured position and passes this holder's
				// button, so the request and any later disabling apply to the comment bound when
				// the listener was set.
				commentPraise(list.get(position).getCommentid(), vHolder.iv_comment_praise);

			}
		});
		return convertView;
	}

	// 点赞请求
	protected void commentPraise(final String commentid, final ImageView iv_comment_praise) {
		HttpUtils httpUtils = new HttpUtils();
		// Both ids are concatenated into the query string exactly as they are. The callback runs
		// on the UI thread, which lets it show toasts and change views.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.host.example/api/love?" + "commentid=" + commentid + "&&id=" + id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("点赞情况=" + responseInfo.result);
				try {
					// The response body is parsed once for each key. A missing key makes getString
					// throw JSONException, which is caught below before any toast is shown.
					String code = JsonUtils.getInstance().JSON(responseInfo.result).getString("code");
					String message = JsonUtils.getInstance().JSON(responseInfo.result).getString("message");
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					// Only code "1000" disables the button. Any other code leaves it clickable
					// after the toast. The praise is kept by comment id, and the rows are drawn
					// again, since the view may show another comment by now.
					if (code.equals("1000")) {
						iv_comment_praise.setEnabled(false);
						map.put(commentid, code);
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

	/**
	 * Formats a millisecond epoch time as month-day hour:minute in the device's default time zone
	 * and locale, dropping the year and seconds. A new formatter is built on every call.
	 */
	public String longToString(long date) {// 参数为毫秒时间戳
		// 实例化SimpleDateFormat并使用指定的模式
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		Date dt = new Date(date);
		String sDateTime = sdf.format(dt);// 将给定时间格式化为指定格式
		return sDateTime;
	}

	/**
	 * Caches one row's child views. It is stored as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView iv_user_icon;// 用户头像
		TextView tv_nickname;// 用户名称
		TextView tv_comment_nickname1;// 被回复用户名称1
		TextView tv_date;// 评论时间
		TextView tv_plconn;// 评论内容
		TextView tv_comment_nickname;// 回复用户名称
		TextView tv_content;// 被回复用户评论内容
		TextView tv_reply;// 回复

		LinearLayout tv_comment_content;// 回复层
		ImageView iv_comment_praise;// 点赞

	}
}
