/*
 * Shows a playlist's description and cover, both passed to the two-argument constructor. A missing
 * description, or the literal string "null", shows a placeholder text. The cover loads only when a
 * photo path is present, and that path is appended to the site root.
 */
package com.app.net.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.net.R;
import com.app.net.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 歌单介绍：封面和描述
 */
public class IntroduceFragment extends Fragment {

	private String describe;// 歌单描述
	private String playlistphoto;// 歌单封面

	public IntroduceFragment() {
	}

	public IntroduceFragment(String describe, String playlistphoto) {
		this.describe = describe;
		this.playlistphoto = playlistphoto;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = UIUtils.inflate(R.layout.fragment_introduce);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_introduce_photo);
		TextView tv_describe = (TextView) view.findViewById(R.id.tv_introduce_describe);
		// The string "null" is treated the same as an empty value.
		if (TextUtils.isEmpty(describe) || "null".equals(describe)) {
			tv_describe.setText("暂无介绍");
		} else {
			tv_describe.setText(describe);
		}
		// With no photo, the image view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(playlistphoto) && !"null".equals(playlistphoto)) {
			// The list background drawable stands in for an empty URI or a failed load. The bitmap
			// is cached in memory and decoded as RGB_565, which uses two bytes per pixel, half of
			// ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.play_music_list_bg)
					.showImageOnFail(R.drawable.play_music_list_bg)
					.cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage("http://www.musicapp.example" + playlistphoto, iv_photo, options);
		}
		return view;
	}
}
