/*
 * Shows album search results for a keyword in a pull-to-refresh list, fetched as a JSON array from
 * the music search API. requestAlbumData sends the request. Its callback replaces jsonArray and
 * either attaches the adapter or, during a load-more, refreshes it in place. The adapter reads
 * jsonArray on every draw. onLoadingMore enlarges pagesize and asks again, so each response
 * carries the whole list so far, not just the next page. When a search yields nothing, one
 * full-height message row stands in for the results.
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.inter.OnRefreshListener;
import com.app.net.ui.AlbumDetailUI;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlbumFragment extends Fragment implements AdapterView.OnItemClickListener, OnRefreshListener{
	@ViewInject(R.id.lv_search_music_pager)
    PullToRefreshListView lv_album;
    @ViewInject(R.id.pb_search_music)
    ProgressBar pb_search;
    private AlbumAdapter albumAdapter;
    /**
     * The last parsed response. It is null after a failed request or a parse error, and the
     * adapter and the click handler both treat null as "no results".
     */
    private JSONArray jsonArray;
    private String url;
    private HttpUtils utils;
    /**
     * This is the total number of rows requested, not the size of one page. It starts at 10 and
     * grows by 20 with each load-more: 10, 30, 50, and so on.
     */
    private int pagesize = 10;
    /**
     * The keyword last searched. It is compared against the next search to detect a new query, and
     * it is echoed in the no-results message.
     */
    private String album;
    /**
     * Picks which success path runs. True means update the attached adapter and scroll; false
     * means attach the adapter.
     */
    private boolean isLoadingMore = false;

	private ImageLoader loader;
    private int height;
    public AlbumFragment() {
		 loader = ImageLoader.getInstance();
	}
    /**
     * The height is used only for the placeholder row shown when a search finds nothing. It is kept
     * in the arguments, so the fragment the system recreates has it too.
     */
    public AlbumFragment(int height) {
		this();
		Bundle args = new Bundle();
		args.putInt("height", height);
		setArguments(args);
	}
    public void setAlbum(String album) {

		this.album = album;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments set by the height constructor.
        height = getArguments().getInt("height");
        View albumView = inflater.inflate(R.layout.search_music_listview, null);
        ViewUtils.inject(this,albumView);
        return albumView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here but only attached once the first response or failure
        // arrives, so the list stays empty until then.
        albumAdapter = new AlbumAdapter();
        lv_album.setEnableLoadingMore(true);
        lv_album.setOnRefreshListener(this);
        lv_album.setOnItemClickListener(this);
    }
    
    public void requestAlbumData(String search){
        // A different keyword starts again from the first 10 rows. Repeating the same keyword, as
        // load-more does, keeps the enlarged pagesize.
        if (!TextUtils.equals(search, album)) {
            pagesize = 10;
            lv_album.setEnableLoadingMore(true);
        }
        album = search;
        if (utils == null) {
            utils = new HttpUtils();
        }
        // 关键字需编码后再拼接到查询参数中
        String keyword = search;
        if (search != null) {
            try {
                keyword = URLEncoder.encode(search, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The same pagesize goes into the query, so a load-more with pagesize 30 re-fetches rows 1
        // to 30.
        url = "http://www.music.example"+"/api/search?keyword="+keyword+"&pagesize="+pagesize+"&type=3";
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonArray = new JSONArray(responseInfo.result);
                    if (isLoadingMore) {
						// Scrolls to where the previous batch ended. With pagesize 30, this is
						// position 10, the old total.
						lv_album.setSelection(pagesize - 20);
						albumAdapter.notifyDataSetChanged();
						lv_album.onRefreshFinish();
						isLoadingMore = false;
					} else {
						lv_album.setAdapter(albumAdapter);
					}
                    pb_search.setVisibility(View.INVISIBLE);
                    // A short reply means the server has no more rows. For example, 25 results for
                    // a pagesize of 30 turns load-more off.
                    if (jsonArray.length() < pagesize) {
						lv_album.setEnableLoadingMore(false);
					}

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing the array makes the adapter show the no-results row instead of
                    // stale data.
                    jsonArray = null;
                    lv_album.setAdapter(albumAdapter);
                    pb_search.setVisibility(View.INVISIBLE);
                    lv_album.setEnableLoadingMore(false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (isLoadingMore) {
                    // A failed load-more keeps the rows already shown, and the next one asks for
                    // the same rows again.
                    isLoadingMore = false;
                    pagesize -= 20;
                    lv_album.onRefreshFinish();
                    Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                jsonArray = null;
                lv_album.setAdapter(albumAdapter);
                pb_search.setVisibility(View.INVISIBLE);
                lv_album.setEnableLoadingMore(false);
            }
        });

    }
    private class AlbumAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // An empty or missing array still reports one row, the message row. The selector is
            // made transparent so that row shows no press highlight.
            int jsonLength;
            if (jsonArray == null || jsonArray.length() == 0) {
            	lv_album.setSelector(new ColorDrawable(Color.TRANSPARENT));
                   jsonLength = 1;
			} else {
			    jsonLength = jsonArray.length();
			}
            return jsonLength;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
              // The message row is inflated fresh on every call and sized to the height from the
              // arguments, so it fills the list.
              if (jsonArray == null || jsonArray.length() == 0) {
				convertView = UIUtils.inflate(R.layout.only_testview);
				TextView tv_content = (TextView) convertView.findViewById(R.id.tv_listview_no_data_content);
				convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(
				        AbsListView.LayoutParams.MATCH_PARENT, height));
				//获取搜索栏内容
				tv_content.setText("未找到与”"+album+"“相关的内容");
			}  else {
                // Album rows reuse convertView and keep their child views in a ViewHolder in the
                // tag, which avoids repeated findViewById calls.
                ViewHolder vHolder;
                if (convertView == null) {
                    convertView = UIUtils.inflate(R.layout.search_music_album_listview_item);
                    vHolder = new ViewHolder();
                    vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_search_album_icon);
                    vHolder.tv_album = (TextView) convertView.findViewById(R.id.tv_search_album_name);
                    vHolder.tv_singer = (TextView) convertView.findViewById(R.id.tv_search_album_singerName);
                    convertView.setTag(vHolder);
                }else{
                    vHolder = (ViewHolder) convertView.getTag();
                }
                  try {
                	  // album_pic is a path that is appended to the site root to make the image
                	  // URL.
                	  loader.displayImage("http://www.music.example"+jsonArray.getJSONObject(position).getString("album_pic"), vHolder.iv_icon);
                      vHolder.tv_album.setText(jsonArray.getJSONObject(position).getString("albumname"));
                      vHolder.tv_singer.setText(jsonArray.getJSONObject(position).getString("singername"));
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
			}
            return convertView;

        }
    }
    /**
     * Holds the three child views of one album row.
     */
    private static class ViewHolder{
        ImageView iv_icon;
        TextView tv_album;
        TextView tv_singer;
    }
	/**
	 * Pull-down does nothing, so the results change only through a new search or a load-more.
	 */
	@Override
	public void OnPullDownRefresh() {
		
	}
	@Override
	public void onLoadingMore() {
        // Sets the flag before the request so the callback takes the in-place update path. The
        // request reuses the current keyword with 20 more rows.
        isLoadingMore = true;
        pagesize += 20;
        requestAlbumData(album);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 无数据时显示的提示条目不可点击
		if (jsonArray == null) {
			return;
		}
		String albumid;
		try {
			// The list position is shifted down by one before indexing, so position 1 opens the
			// first album. An empty array throws here, the exception is caught below, and nothing
			// opens.
			albumid = jsonArray.getJSONObject(position - 1).getString("albumid");
			   Intent albumIntent = new Intent(getActivity(), AlbumDetailUI.class);
	           albumIntent.putExtra("albumid",albumid);
	           startActivity(albumIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
     
	}
}
