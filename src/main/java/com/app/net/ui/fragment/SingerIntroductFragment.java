/*
 * Shows a singer's introduction. The two-argument constructor stores the singer JSON as a string
 * in the arguments, and onActivityCreated parses it back and reads "introduce". An empty
 * introduction hides the WebView and leaves the text view showing. Otherwise the text view is
 * hidden and the HTML is loaded into the WebView.
 */
package com.app.net.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.net.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerIntroductFragment extends Fragment {

	@ViewInject(R.id.wv_singer_introduce)
	WebView wv;
	@ViewInject(R.id.tv_singer_detail_introduct)
	TextView tv_introduct;
	JSONObject singerIntroduct;
	
	public SingerIntroductFragment() {
	}
	
	/**
	 * The singer is kept in the arguments, so the fragment the system recreates has it too.
	 */
	public SingerIntroductFragment(String singerid, JSONObject findSinger) {
		Bundle args = new Bundle();
		args.putString("findSinger", findSinger.toString());
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View introductView = inflater.inflate(R.layout.singer_detail_introduct, null);
		ViewUtils.inject(this, introductView);
		return introductView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//网页将服务器返回的数据进行加载
		try {
			// Needs the arguments from the two-argument constructor. A missing "introduce" key
			// throws, is logged, and leaves both views visible.
			singerIntroduct = new JSONObject(getArguments().getString("findSinger"));
			String html = singerIntroduct.getString("introduce");
			if (TextUtils.isEmpty(html)) {
				wv.setVisibility(View.INVISIBLE);
			}else {
				tv_introduct.setVisibility(View.INVISIBLE);
				// The HTML string is loaded as UTF-8 with no base URL.
				wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
