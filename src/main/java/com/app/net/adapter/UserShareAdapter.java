/*
 * Binds a list of friends' song and playlist shares to list rows, and handles likes, comments,
 * reposts and playback from each row. getView fills a recycled row through a ViewHolder and
 * attaches a fresh ItemClickList to each tappable area, fixed to that row's position and holder.
 * The listener either opens another screen or sends a request through a single lazily created
 * HttpUtils. On success, the callbacks change the ShareFriendFocus object held in shareList,
 * update the captured holder, then call notifyDataSetChanged so later rebinds show the new counts.
 * The logged-in user's id is read once in the constructor and sent with the like and repost
 * requests.
 */
package com.app.net.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.MusicListInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.ui.FocusDetailUI;
import com.app.net.ui.PlayMusicListUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserShareAdapter extends BaseAdapter {
	/**
	 * Backing data, used by reference: the like and repost callbacks change these same
	 * ShareFriendFocus objects in place.
	 */
	private List<ShareFriendFocus> shareList;
	private Context mContext ;
	private ImageLoader loader;
	private DisplayImageOptions headerOptions;
	private DisplayImageOptions options;
	/**
	 * Created on first use by shareToEveryone, praise or getShareMusic, then shared by all three.
	 */
	private HttpUtils httpUtils;
	private String id;
	/**
	 * Holds whichever holder getView bound last; each listener keeps its own copy, so only getView
	 * relies on this field.
	 */
	ViewHolder vHolder = null;
	/**
	 * Reused for every song tapped: getShareMusic clears it and then adds exactly one entry before
	 * starting playback.
	 */
	List<MusicListInfo> shareMusic = new ArrayList<MusicListInfo>();
	private Intent intent ;

	/**
	 * Leaves shareList, mContext and the image loader unset, so getView would fail on null fields
	 * if an adapter built this way were shown.
	 */
	public UserShareAdapter (){
		
	};
	public UserShareAdapter(List<ShareFriendFocus> shareList, Context context) {
		super();
		this.shareList = shareList;
		mContext = context;
		// Read once, so a later login change is not seen by this adapter instance.
		id = CommonUtils.getUserStringData(mContext, "id", "");
		initImageLoader();
	}
	/**
	 * Two option sets: headerOptions shows avatars with rounded corners (radius 100) and a user
	 * placeholder; options shows cover art with a generic placeholder. Both cache in memory and on
	 * disc and decode as RGB_565, which uses half the memory of ARGB_8888.
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		headerOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon)
				.showImageOnFail(R.drawable.user_head_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return shareList != null && shareList.size() != 0 ? shareList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShareFriendFocus; callers must index shareList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = UIUtils.inflate(R.layout.friend_focus_fragment_list_item);
			vHolder = new ViewHolder();
			vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_friend_focus_user_icon);
			vHolder.iv_v = (ImageView) convertView.findViewById(R.id.iv_friend_focus_user_icon_v);
			vHolder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_friend_focus_praise);
			vHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_friend_focus_user_name);
			vHolder.tv_share_type = (TextView) convertView.findViewById(R.id.tv_friend_focus_share_type);
			vHolder.tv_share_date = (TextView) convertView.findViewById(R.id.tv_friend_focus_share_date);
			vHolder.tv_share_content = (TextView) convertView.findViewById(R.id.tv_friend_focus_share_content);
			vHolder.iv_star_icon = (ImageView) convertView.findViewById(R.id.iv_friend_focus_star_icon);
			vHolder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_friend_focus_music_name);
			vHolder.tv_star_name = (TextView) convertView.findViewById(R.id.tv_friend_focus_star_name);
			vHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_friend_focus_praise);
			vHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_friend_focus_comment);
			vHolder.tv_share = (TextView)convertView.findViewById(R.id.tv_friend_focus_share);
			vHolder.rl_praise =  (RelativeLayout) convertView.findViewById(R.id.rl_friend_focus_praise);
			vHolder.rl_comment =  (RelativeLayout) convertView.findViewById(R.id.rl_friend_focus_comment);
			vHolder.rl_share =  (RelativeLayout) convertView.findViewById(R.id.rl_friend_focus_share);
			vHolder.ll_share_content = (LinearLayout)convertView.findViewById(R.id.ll_friend_focus_share_content);
			vHolder.ll_share_music = (LinearLayout)convertView.findViewById(R.id.ll_friend_focus_share_music);
			vHolder.iv_share_song = (ImageView)convertView.findViewById(R.id.iv_share_song);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		ShareFriendFocus share = shareList.get(position);
		vHolder.tv_user_name.setText(share.getNickname());
		// The content may arrive as the literal text "null", so that is treated the same as empty
		// and the text view is hidden.
		if (!"null".equals(share.getContent()) && !TextUtils.isEmpty(share.getContent())) {
			vHolder.tv_share_content.setVisibility(View.VISIBLE);
			vHolder.tv_share_content.setText(share.getContent());
		}else{
			vHolder.tv_share_content.setVisibility(View.GONE);
		}
		// sdate is a count of seconds in a numeric string: "1500000000" becomes 1500000000000 ms
		// before formatting. A non-numeric value throws NumberFormatException from parseLong.
		vHolder.tv_share_date.setText(CommonUtils.longToString(Long.parseLong(share.getSdate()) * 1000));
		loader.displayImage("http://www.app.example" + share.getPhoto(), vHolder.iv_icon, headerOptions);
		
		boolean isV = CommonUtils.isV(share.getIsv());
		if (isV) {
			vHolder.iv_v.setVisibility(View.VISIBLE);
		}else{
			vHolder.iv_v.setVisibility(View.INVISIBLE);
		}
		
		// Sets the praise icon's enabled state from the praise flag on every bind, so a recycled
		// row never keeps the previous item's state.
		if (share.getPraise() == 0) {
			vHolder.iv_praise.setEnabled(true);
		}else{
			vHolder.iv_praise.setEnabled(false);
		}
		// An empty or "null" song id marks a playlist share: the playlist name, member name and
		// playlist cover are shown and the song marker is hidden. Otherwise the song name, singer
		// and song cover are shown.
		if (TextUtils.isEmpty(share.getSong_id()) || "null".equals(share.getSong_id())) {
			vHolder.tv_share_type.setText("分享了歌单：");
			vHolder.iv_share_song.setVisibility(View.GONE);
			vHolder.tv_music_name.setText(share.getPlaylistname());
			vHolder.tv_star_name.setText(share.getMember_name());
			// Set here because the playlist branch always makes the cover visible; the song branch
			// reuses iv_star_icon without touching its visibility.
			vHolder.iv_star_icon.setVisibility(View.VISIBLE);
			loader.displayImage("http://www.app.example" + share.getPlaylistphoto(), vHolder.iv_star_icon, options);
		}else{
			vHolder.iv_share_song.setVisibility(View.VISIBLE);
			vHolder.tv_music_name.setText(share.getSongname());
			vHolder.tv_star_name.setText(share.getSinger_name());
			vHolder.tv_share_type.setText("分享了歌曲");
			loader.displayImage("http://www.app.example" + share.getSong_photo(), vHolder.iv_star_icon, options);
		}
		vHolder.tv_praise.setText(share.getLove()+"");
		vHolder.tv_comment.setText(share.getComments()+"");
		vHolder.tv_share.setText(share.getTran()+"");
		// New listeners are made on every bind, replacing the ones a recycled row had for its
		// earlier position.
		vHolder.rl_praise.setOnClickListener(new ItemClickList(position, vHolder));
		vHolder.rl_comment.setOnClickListener(new ItemClickList(position,vHolder));
		vHolder.rl_share.setOnClickListener(new ItemClickList(position,vHolder));
		vHolder.ll_share_content.setOnClickListener(new ItemClickList(position,vHolder));
		vHolder.ll_share_music.setOnClickListener(new ItemClickList(position,vHolder));
		return convertView;
	}
	private class ViewHolder{
		ImageView iv_icon;
		ImageView iv_v;
		ImageView iv_star_icon;
		ImageView iv_share_song;
		TextView tv_user_name;
		TextView tv_share_date;
		TextView tv_share_type;
		TextView tv_share_content;
		TextView tv_music_name;
		TextView tv_star_name;
		TextView tv_praise;
		TextView tv_comment;
		TextView tv_share;
		ImageView iv_praise;
		RelativeLayout rl_praise;
		RelativeLayout rl_comment;
		RelativeLayout rl_share;
		LinearLayout ll_share_content;
		LinearLayout ll_share_music;
	}
	/**
	 * One instance per tappable view per bind. It holds a reference to the item at bind time, so
	 * the item's changes made by its callbacks land in the shared list object.
	 */
	private class ItemClickList implements View.OnClickListener{
		private int currentPosition;
		/**
		 * Set only by the share branch; shareToEveryone's success path dismisses it, so a repost
		 * can only succeed after the dialog has been shown.
		 */
		private Dialog dialog;
		private boolean netIsAvailable ;
		ShareFriendFocus shareInfo ;
		ViewHolder holder;
		public ItemClickList(int position,ViewHolder vHolder) {
			currentPosition = position;
			// Reads the item when the listener is made, so shareList must still have an entry at
			// this position while getView runs.
			shareInfo = shareList.get(currentPosition);
			holder = vHolder;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_friend_focus_praise :
					// praise == 0 means the current user has already liked this share
					if (shareInfo.getPraise() == 0) {
						Toast.makeText(mContext, "您已经点过赞了", Toast.LENGTH_SHORT).show();
					}else{
						// Network availability is checked again on each tap, not cached, because
						// it can change between taps.
						netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
						if (netIsAvailable) {
							praise(shareInfo,holder);
						}else{
							Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
						}
						
					}
					break;
				case R.id.rl_friend_focus_comment : 
					netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
					if (netIsAvailable) {
						// Comment taps and content taps both open the same detail screen with the
						// same parcelable extra.
						intent = new Intent(mContext,FocusDetailUI.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("focusDetail", shareInfo);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else{
						Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.rl_friend_focus_share : 
					// Builds a repost dialog that shows the original sharer's avatar, name and the
					// song or playlist name; the playlist label is used when songname is empty or
					// "null".
					View diaglogView = UIUtils.inflate(R.layout.friend_focus_share_diaglog);
					Button bt_close = (Button)diaglogView.findViewById(R.id.bt_diaglog_friend_focus_close);
					Button bt_send = (Button)diaglogView.findViewById(R.id.bt_diaglog_friend_focus_send);
					ImageView iv_icon = (ImageView)diaglogView.findViewById(R.id.iv_diaglog_friend_focus_user_icon);
					TextView tv_name = (TextView)diaglogView.findViewById(R.id.tv_diaglog_friend_focus_user_name);
					TextView tv_share = (TextView)diaglogView.findViewById(R.id.tv_diaglog_friend_focus_share_music);
					final EditText et_content = (EditText)diaglogView.findViewById(R.id.et_diaglog_friend_focus_share_content);
					String url =  "http://www.app.example" + shareInfo.getPhoto();
					loader.displayImage(url, iv_icon, headerOptions);
					tv_name.setText(shareInfo.getNickname());
					if (TextUtils.isEmpty(shareInfo.getSongname()) || "null".equals(shareInfo.getSongname())) {
						tv_share.setText("分享了歌单:"+shareInfo.getPlaylistname());
					}else{
						tv_share.setText("分享了歌曲:"+shareInfo.getSongname());
					}
					dialog = new Dialog(mContext, R.style.dialog);
					dialog.setContentView(diaglogView);
					dialog.show();
					bt_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Send reads the trimmed text when tapped; an empty result means no content
					// parameter is sent (see shareToEveryone).
					bt_send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
							if (netIsAvailable) {
								String content = et_content.getText().toString().trim();
								shareToEveryone(content,holder);
							}else{
								Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				case R.id.ll_friend_focus_share_content:
					netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
					if (netIsAvailable) {
						intent = new Intent(mContext,FocusDetailUI.class);
						Bundle mBundle = new Bundle();
						mBundle.putParcelable("focusDetail", shareInfo);
						intent.putExtras(mBundle);
						mContext.startActivity(intent);
					}else{
						Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.ll_friend_focus_share_music:
					netIsAvailable = CommonUtils.getNetIsAvailable(mContext);
					if (netIsAvailable) {
						// Playlist shares open the playlist screen directly with the scenario id,
						// playlist id and type 2. Song shares first fetch song details, and
						// getShareMusic opens playback only when that fetch succeeds.
						if (TextUtils.isEmpty(shareList.get(currentPosition).getSong_id())|| "null".equals(shareList.get(currentPosition).getSong_id())) {
							Intent intent = new Intent(mContext,PlayMusicListUI.class);
							intent.putExtra("scenarioId", shareList.get(currentPosition).getScenarioid());
							intent.putExtra("playid",shareList.get(currentPosition).getPlaylist_id());
							intent.putExtra("type",2);
							mContext.startActivity(intent);
						}else{
							getShareMusic(shareList.get(currentPosition).getSong_id());
						}
					}else{
						Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
					}
					break;
			}
			
		}
		
		/**
		 * Reposts the share as the current user. transpond_id and parentid point at the original
		 * sharer and share. Only one of playlistid or songid is sent, chosen by the same
		 * empty-or-"null" songname check the dialog uses.
		 */
		private void shareToEveryone(String content, final ViewHolder holder) {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			params.addBodyParameter("transpond_id", shareInfo.getUser_id());
			params.addBodyParameter("parentid", shareInfo.getId());
			if (TextUtils.isEmpty(shareInfo.getSongname()) || "null".equals(shareInfo.getSongname())) {
				params.addBodyParameter("playlistid", shareInfo.getPlaylist_id());
			}else{
				params.addBodyParameter("songid", shareInfo.getSong_id());
			}
			if( !TextUtils.isEmpty(content)){
				params.addBodyParameter("content", content);
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app.example/api//share", params, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					String code;
					try {
						// The JSON is parsed twice; the message lookup's value is discarded, but
						// it still throws JSONException if the key is absent, and that sends
						// control to the failure toast.
						code = JsonUtils.getInstance().JSON(result).getString("code");
						JsonUtils.getInstance().JSON(result).getString("message");
						if (code.equals("1000")) {
							dialog.dismiss();
							// The repost count goes up by one on the shared item and on the held
							// row, so the row updates at once and later rebinds keep the new
							// value.
							shareInfo.setTran(shareInfo.getTran()+1);
							holder.tv_share.setText(shareInfo.getTran()+"");
							notifyDataSetChanged();
						}else{
							Toast.makeText(mContext, "转发失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(mContext, "转发失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();			
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(mContext, "转发失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Sends a GET with the share's shareid as dynamic_id and the current user's id; the
		 * response is parsed with Gson into MessageInfo.
		 */
		private void praise(final ShareFriendFocus shareInfo,final ViewHolder holder) {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			String url = "http://www.app.example/api//love?dynamic_id="+shareInfo.getShareid()+"&id="+id;
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Gson gson = new Gson();
					MessageInfo mInfo = gson.fromJson(responseInfo.result, MessageInfo.class);
					// On code 1000, praise becomes 0, which the click handler treats as already
					// liked, so another tap shows the toast and sends no request. love goes up by
					// one, e.g. 4 becomes 5.
					if (mInfo.code == 1000) {
						Toast.makeText(mContext, mInfo.message, Toast.LENGTH_SHORT).show();
						shareInfo.setPraise(0);
						shareInfo.setLove(shareInfo.getLove()+1);
						// shareInfo is already the object in the list, so this set keeps the same
						// reference at currentPosition.
						shareList.set(currentPosition, shareInfo);
						holder.iv_praise.setEnabled(true);
						holder.tv_praise.setText(shareInfo.getLove()+"");
						notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, mInfo.message, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(mContext, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}
	/**
	 * Fetches one song by id and opens the lyrics player with a one-entry playlist. Nothing opens
	 * if the response has no usable list or parsing fails; the failure callback only logs.
	 */
	private void getShareMusic(final String songid) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		String url = "http://www.app.example/api/playSongs?songid="+songid;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MusicListInfo info;
				try {
					LogUtils.i("分享歌曲="+responseInfo.result);
					String js = JsonUtils.getInstance().JSON(responseInfo.result).getString("list");
					Gson gson = new Gson();
					// The server sends the literal string "false" in place of the list object when
					// there is no song, so that case shows an error toast and returns before
					// starting the player.
					if (!"false".equals(js)) {
						info = gson.fromJson(js, MusicListInfo.class);
						MusicListInfo musicInfo = new MusicListInfo();
						musicInfo.setSingername(info.getSinger_name());
						musicInfo.setSongname(info.getSongname());
						musicInfo.setSongid(info.getSongid());
						// The relative music path is made absolute only when it is not blank;
						// calling trim means a null music_url would throw here.
						if (!TextUtils.isEmpty(info.getMusic_url().trim())) {
							musicInfo.setMusic_url("http://www.app.example"+info.getMusic_url());
						}
						musicInfo.setAlbum_pic(info.getAlbum_pic());
						shareMusic.clear();
						shareMusic.add(musicInfo);
					}else{
						Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(mContext,PlayMusicLrcUI.class);
					// The cast holds because shareMusic is always the ArrayList created at its
					// declaration.
					intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<MusicListInfo>)shareMusic);
					mContext.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("获取网络失败");
			}
		});
	}
}
