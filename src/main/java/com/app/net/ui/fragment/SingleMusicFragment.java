/*
 * A search-results screen for single tracks: it fetches a JSON array of songs for a keyword, shows
 * one row per song, and lets each row open a player, save to a local favourites table, download,
 * share, or open the singer or album screen. requestSingleData is the entry point that fills the
 * list. Paging re-requests the whole list with a page size that grows by 20, rather than fetching
 * only the next rows. The adapter, the click handlers and the share popup all read the same shared
 * state: jsonArray, currentPosition (the row whose action panel is open) and singleObj (the song
 * the latest action applies to).
 */
package com.app.net.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.app.net.R;
import com.app.net.bean.MusicListInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.manager.DownloadManager;
import com.app.net.service.DownloadService;
import com.app.net.ui.AlbumDetailUI;
import com.app.net.ui.LoginUI;
import com.app.net.ui.PlayMusicLrcUI;
import com.app.net.ui.ShareToEveryoneUI;
import com.app.net.ui.SingerDetailUI;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.Constants;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMusicFragment extends Fragment implements OnClickListener, OnItemClickListener, OnRefreshListener {

    @ViewInject(R.id.lv_search_music_pager)
    PullToRefreshListView lv_single;

    @ViewInject(R.id.pb_search_music)
    ProgressBar pb_search;

    /**
     * The latest response in full, replaced on every successful response; null after a failed
     * fresh search or unparsable body. The adapter reads it directly, so any change here only
     * shows after setAdapter or notifyDataSetChanged.
     */
    private JSONArray jsonArray;
    private HttpUtils utils;
    private String url, single;
    private SingleMusicAdapter singleAdapter;
    /**
     * True only between onLoadingMore and the end of its request. It picks the success branch that
     * keeps the scroll position instead of resetting the adapter.
     */
    private boolean isLoadingMore = false;
    /**
     * Total number of rows requested, not the size of a page; it starts at 20 and moves in steps
     * of 20.
     */
    private int pagesize = 20;
    /**
     * Index into jsonArray of the row whose action panel is expanded, or -1 when none is open.
     */
    private int currentPosition = -1;
    private PopupWindow sharepopupWindow;
    private DbUtils db;
    /**
     * The song the current action works on. ItemClickListener sets it before opening the share
     * popup, and onClick and showShare then read it, so the popup must never open before a row
     * action has set it.
     */
    JSONObject singleObj = null;
    /**
     * Holds exactly one song at a time; it is cleared and refilled on each row click before being
     * passed to the player.
     */
    List<MusicListInfo> shareMusic = new ArrayList<MusicListInfo>();
    /**
     * Row height for the empty-result placeholder, read back from the arguments in onCreateView.
     */
    private int height;

    /**
     * The system needs a public no-argument constructor to recreate the fragment; the height then
     * comes from the saved arguments.
     */
    public SingleMusicFragment() {
    }

    /**
     * The height is kept in the arguments, so the fragment the system recreates has it too.
     */
    public SingleMusicFragment(int height) {
        Bundle args = new Bundle();
        args.putInt("height", height);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are set only by the height constructor, so that is how the fragment has to
        // be built.
        height = getArguments().getInt("height");
        View singleView = inflater.inflate(R.layout.search_music_listview, null);
        // Fills the @ViewInject fields from this view, so lv_single and pb_search are null until
        // this line runs.
        ViewUtils.inject(this, singleView);
        lv_single.setEnableLoadingMore(true);
        lv_single.setOnRefreshListener(this);
        return singleView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is only built here; it is attached on the first response, so the list stays
        // empty until a search returns.
        singleAdapter = new SingleMusicAdapter();
        lv_single.setOnItemClickListener(this);
    }

    /*
     * 获取单曲数据
     */
    public void requestSingleData(String search) {
        // The centre spinner is shown only for fresh searches; load-more uses the list's own
        // footer progress, ended by onRefreshFinish.
        if (!isLoadingMore) pb_search.setVisibility(View.VISIBLE);
        // A new keyword restarts paging at 20 rows and re-enables load-more, which the previous
        // keyword may have turned off. Repeating the same keyword keeps the current pagesize.
        if (!TextUtils.equals(search, single)) {
            pagesize = 20;
            lv_single.setEnableLoadingMore(true);
        }
        single = search;
        if (utils == null) {
            utils = new HttpUtils();
        }
        // Uri.encode escapes the keyword for the query string; pagesize asks for all rows from the
        // first one, so each response replaces the whole list.
        url = "http://www.music.example/api/search?keyword=" + Uri.encode(search) + "&pagesize=" + pagesize + "&type=1";
        utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any open action panel is closed because the row indices may now point to
                    // different songs.
                    currentPosition = -1;
                    jsonArray = new JSONArray(responseInfo.result);
                    if (isLoadingMore) {
                        // Scrolls to the first newly added row: after the first load-more pagesize
                        // is 40, so the selection is row 20.
                        lv_single.setSelection(pagesize - 20);
                        singleAdapter.notifyDataSetChanged();
                        lv_single.onRefreshFinish();
                        isLoadingMore = false;
                    } else {
                        // Setting the adapter again makes the list rebuild from the top, which is
                        // what a fresh search needs.
                        lv_single.setAdapter(singleAdapter);
                    }
                    pb_search.setVisibility(View.INVISIBLE);
                    // A short reply means the server has no more rows: asking for 40 and getting
                    // 35 turns load-more off until a new keyword is searched.
                    if (jsonArray.length() < pagesize)
                        lv_single.setEnableLoadingMore(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON array is treated like an empty result, so the
                    // placeholder row is shown.
                    jsonArray = null;
                    lv_single.setAdapter(singleAdapter);
                    pb_search.setVisibility(View.INVISIBLE);
                    lv_single.setEnableLoadingMore(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (isLoadingMore) {
                    // A failed load-more keeps the rows already shown, and the next one asks for
                    // the same rows again.
                    isLoadingMore = false;
                    pagesize -= 20;
                    lv_single.onRefreshFinish();
                    Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A failed fresh search shows the same "nothing found" placeholder as an empty
                // result, and paging is switched off.
                jsonArray = null;
                lv_single.setAdapter(singleAdapter);
                pb_search.setVisibility(View.INVISIBLE);
                lv_single.setEnableLoadingMore(false);
            }
        });
    }

    @Override
    public void OnPullDownRefresh() {

    }

    @Override
    public void onLoadingMore() {
        // The flag must be set before the request so the callback takes the load-more branch;
        // pagesize grows by one page of 20.
        isLoadingMore = true;
        pagesize += 20;
        requestSingleData(single);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (jsonArray == null || jsonArray.length() == 0)
            return;
        try {
            // The array element is read at position - 1. A JSONException from the index or from a
            // missing key is printed, and no player is started.
            singleObj = jsonArray.getJSONObject(position - 1);
            MusicListInfo musicInfo = new MusicListInfo();
            musicInfo.setSingername(singleObj.getString("singername"));
            musicInfo.setSongname(singleObj.getString("songname"));
            musicInfo.setSongid(singleObj.getString("songid"));
            // The stream URL gets the host prefix only when the song has a non-blank path; the
            // album picture is always prefixed.
            if (!TextUtils.isEmpty(singleObj.getString("music_url").trim()))
                musicInfo.setMusic_url("http://www.music.example" + singleObj.getString("music_url"));
            musicInfo.setAlbum_pic("http://www.music.example" + singleObj.getString("album_pic"));
            shareMusic.clear();
            shareMusic.add(musicInfo);
            Intent intent = new Intent(getActivity(), PlayMusicLrcUI.class);
            // The player receives a one-song list, and a "currentPager" tag made from the song id.
            intent.putParcelableArrayListExtra("currentMusicList", (ArrayList<? extends Parcelable>) shareMusic);
            intent.putExtra("currentPager", "sharePager" + singleObj.getString("songid"));
            startActivity(intent);
            // Closes any open action panel, although the adapter is not refreshed here.
            currentPosition = -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 分享的window
    private void creatSharePopupWIndow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.share_popup_window, null);
        // 设置按钮的点击事件
        TextView share_to_everyone = (TextView) contentView.findViewById(R.id.tv_share_to_everyone);
        TextView share_the_platform = (TextView) contentView.findViewById(R.id.tv_share_the_platform);
        TextView tv_share_cancel = (TextView) contentView.findViewById(R.id.tv_share_cancel);
        share_to_everyone.setOnClickListener(this);
        tv_share_cancel.setOnClickListener(this);
        share_the_platform.setOnClickListener(this);
        // A full-screen popup whose three buttons call this fragment's onClick. The background
        // drawable, together with setOutsideTouchable and setFocusable, lets a touch outside the
        // content or the back key dismiss it.
        sharepopupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sharepopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharepopupWindow.setOutsideTouchable(true);
        sharepopupWindow.setFocusable(true);
        sharepopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /*
     * 下载
     */
    private void downloadMusic(JSONObject singleObj) {
        DownloadManager downloadManager = DownloadService
                .getDownloadManager(getActivity());
        // Without an SD card nothing is queued, and only a toast is shown.
        if (CommonUtils.isSdcardExist()) {
            try {
                String folder = Constants.CACHE_MUSIC;
                String target = folder
                        + singleObj.getString("songname") + ".mp3";
                // The file name comes from the server's song name; a name that resolves outside
                // the cache folder, such as one containing "../", ends the download silently.
                if (!isInsideFolder(folder, target)) {
                    return;
                }
                String url = "http://www.music.example" + singleObj.getString("music_url");
                downloadManager.addNewDownload(url,
                        singleObj.getString("songid"),
                        singleObj.getString("songname"),
                        singleObj.getString("singername"),
                        singleObj.getString("albumname"), target, true, false,
                        null);
                Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getActivity(), "没有找到存储卡,无法下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
     * the prefix check. A failure to resolve a path throws IOException, which downloadMusic
     * catches.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        // The trailing separator stops a sibling folder from matching: with base "/music/" the
        // path "/music2/a.mp3" is rejected, while "/music/a.mp3" passes.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /*
     * 收藏歌曲到数据库
     */
    public void collectMusic(JSONObject singleObj) {
        // The database handle is opened lazily on first use and kept for the life of the fragment.
        if (db == null) {
            db = DbUtils.create(getActivity(), "CHAO");
        }
        try {
            String songid = singleObj.getString("songid");
            // Songs are deduplicated by songid: if any stored row has the same id, nothing is
            // saved and the "already collected" toast is shown.
            MusicListInfo queryInfo = db.findFirst(Selector.from(
                    MusicListInfo.class).where("songid", "=", songid));
            if (queryInfo == null) {
                MusicListInfo musicListInfo = new MusicListInfo();
                musicListInfo.setAlbum_pic(singleObj.getString("album_pic"));
                musicListInfo.setAlbumid(singleObj.getString("albumid"));
                musicListInfo.setAlbumname(singleObj.getString("albumname"));
                // Unlike onItemClick, the URLs are stored exactly as the server sent them, without
                // the host prefix.
                musicListInfo.setMusic_url(singleObj.getString("music_url"));
                musicListInfo.setSingerid(singleObj.getString("singerid"));
                musicListInfo.setSingername(singleObj.getString("singername"));
                musicListInfo.setSongid(singleObj.getString("songid"));
                musicListInfo.setSongname(singleObj.getString("songname"));
                db.save(musicListInfo);
                Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
            }

        } catch (DbException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView tv_music_name, tv_artist;
        LinearLayout ll_collect, ll_down, ll_share, ll_singer, ll_album, ll_more;
        ImageView iv_more;
    }

    private class SingleMusicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int size;
            // An empty or missing result still reports one row, so the list has a place to draw
            // the "nothing found" message.
            if (jsonArray == null || jsonArray.length() == 0) {
                size = 1;
                // A transparent selector keeps the placeholder row from showing a press highlight;
                // it is set again on each call to getCount.
                lv_single.setSelector(new ColorDrawable(Color.TRANSPARENT));
            } else {
                size = jsonArray.length();
            }
            return size;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The placeholder is inflated fresh on every call, not recycled, and given the
            // fragment's height. Its text repeats the last keyword.
            if (jsonArray == null || jsonArray.length()==0){
                convertView = UIUtils.inflate(R.layout.only_testview);
                TextView tv_content = (TextView) convertView.findViewById(R.id.tv_listview_no_data_content);
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,height));
                tv_content.setText("未找到与”"+single+"“相关的内容");
            }else{
                ViewHolder vHolder;
                // convertView is reused without a type check; the placeholder and song rows are
                // told apart only by whether jsonArray holds songs.
                if(convertView ==null){
                    convertView = UIUtils.inflate(R.layout.search_single_listview_item);
                    vHolder =new ViewHolder();
                    vHolder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_search_single_name);
                    vHolder.tv_artist = (TextView) convertView.findViewById(R.id.tv_search_single_album);
                    vHolder.iv_more =(ImageView) convertView.findViewById(R.id.iv_single_more);
                    vHolder.ll_collect =(LinearLayout) convertView.findViewById(R.id.ll_single_collect);
                    vHolder.ll_down= (LinearLayout) convertView.findViewById(R.id.ll_single_down);
                    vHolder.ll_share= (LinearLayout) convertView.findViewById(R.id.ll_single_share);
                    vHolder.ll_singer  = (LinearLayout) convertView.findViewById(R.id.ll_single_singer);
                    vHolder.ll_album = (LinearLayout) convertView.findViewById(R.id.ll_single_album);
                    vHolder.ll_more =(LinearLayout) convertView.findViewById(R.id.ll_single_music_more);
                    convertView.setTag(vHolder);
                }else{
                    vHolder = (ViewHolder) convertView.getTag();
                }
                try {
                    vHolder.tv_music_name.setText(jsonArray.getJSONObject(position).getString("songname"));
                    vHolder.tv_artist.setText(jsonArray.getJSONObject(position).getString("singername")+" - "+jsonArray.getJSONObject(position).getString("albumname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tapping the arrow toggles this row's panel. Because there is a single
                // currentPosition, opening one row closes any other, and the refresh redraws both.
                vHolder.iv_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(currentPosition == position){
                            currentPosition = -1;
                        }else{
                            currentPosition = position;
                        }
                        singleAdapter.notifyDataSetChanged();
                    }
                });
                // Visibility is set on every bind, because a recycled view may still show the
                // panel of the row it last displayed.
                if(currentPosition == position){
                    vHolder.ll_more.setVisibility(View.VISIBLE);
                }else{
                    vHolder.ll_more.setVisibility(View.GONE);
                }
                // Each bind attaches new listeners. They act on the row at currentPosition, not on
                // the row whose view was tapped.
                vHolder.ll_collect.setOnClickListener(new ItemClickListener());
                vHolder.ll_down.setOnClickListener(new ItemClickListener());
                vHolder.ll_share.setOnClickListener(new ItemClickListener());
                vHolder.ll_singer.setOnClickListener(new ItemClickListener());
                vHolder.ll_album.setOnClickListener(new ItemClickListener());
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_to_everyone://分享到
                // The popup is dismissed before singleObj is read; if reading a field throws, the
                // share screen is not opened.
                sharepopupWindow.dismiss();
                try {
                    Intent shearIntent = new Intent(getActivity(),
                            ShareToEveryoneUI.class);
                    shearIntent.putExtra("songid", singleObj.getString("songid"));
                    shearIntent.putExtra("song_photo", singleObj.getString("album_pic"));
                    shearIntent.putExtra("song_name", singleObj.getString("songname"));
                    shearIntent.putExtra("song_author", singleObj.getString("singername"));
                    startActivity(shearIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_share_the_platform:
                // The share dialog is built from singleObj before the popup closes.
                showShare();
                sharepopupWindow.dismiss();
                break;

            case R.id.tv_share_cancel://取消按钮
                sharepopupWindow.dismiss();
                break;
        }
    }

    private void showShare() {
        try {
            ShareSDK.initSDK(getActivity());
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            // 分享时Notification的图标和文字
            oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
            // title标题
            oks.setTitle(singleObj.getString("singername"));
            // text是分享文本
            oks.setText(singleObj.getString("songname"));
            // Only the image gets the host prefix; the page, music and site URLs use music_url as
            // the server sent it.
            oks.setImageUrl("http://www.music.example" + singleObj.getString("album_pic"));
            oks.setUrl(singleObj.getString("music_url"));
            oks.setMusicUrl(singleObj.getString("music_url"));
            // site是分享此内容的网站名称
            oks.setSite(getString(R.string.app_name));
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl(singleObj.getString("music_url"));
            oks.setShareUI(singleObj.getString("music_url"), singleObj.getString("songname"));
            // 启动分享GUI
            oks.show(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the five action buttons in an expanded row. Each one picks its song through
     * currentPosition and closes the panel afterwards.
     */
    private class ItemClickListener implements OnClickListener{
        private boolean netIsAvailable;

        @Override
        public void onClick(View v) {
            try {
                // If this lookup fails, singleObj keeps whatever song it held before, and the
                // action below runs on that song.
                singleObj = jsonArray.getJSONObject(currentPosition);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            switch (v.getId()) {
                case R.id.ll_single_collect://喜欢
                    collectMusic(singleObj);
                    break;
                case R.id.ll_single_down://下载
                    boolean isOnlyNetWiFi = CommonUtils.getBooleanData(
                            getActivity(), "isOpenOnlyWiFI", true);
                    int hasNetWorkInfo = CommonUtils
                            .hasNetWorkInfo(getActivity());
                    // When the "isOpenOnlyWiFI" preference is on (the default is true), the
                    // download goes ahead only when hasNetWorkInfo returns 2. When it is off, the
                    // download is refused only when hasNetWorkInfo returns 0.
                    if (isOnlyNetWiFi) {
                        if (hasNetWorkInfo == 2) {
                            downloadMusic(singleObj);
                        } else {
                            Toast.makeText(getActivity(), "已开启仅WiFi下联网", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (hasNetWorkInfo == 0) {
                            Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                        } else {
                            downloadMusic(singleObj);
                        }
                    }
                    break;
                case R.id.ll_single_share://分享
                    boolean loginState = CommonUtils.getUserBooleanData(getActivity(), "isLogin", false);
                    if (loginState) {
                        creatSharePopupWIndow();
                    } else {
                        Intent intent = new Intent(getActivity(), LoginUI.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_single_singer://歌手
                    netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
                    // Returning here skips the reset below, so the action panel stays open after
                    // the network toast.
                    if (!netIsAvailable) {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent singerIntent = new Intent(getActivity(), SingerDetailUI.class);
                    try {
                        singerIntent.putExtra("singerid", singleObj.getString("singerid"));
                        singerIntent.putExtra("singername", singleObj.getString("singername"));
                        startActivity(singerIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.ll_single_album://专辑
                    netIsAvailable = CommonUtils.getNetIsAvailable(getActivity());
                    if (!netIsAvailable) {
                        Toast.makeText(getActivity(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        Intent albumIntent = new Intent(getActivity(), AlbumDetailUI.class);
                        albumIntent.putExtra("albumid", singleObj.getString("albumid"));
                        startActivity(albumIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Every path except the two early returns collapses the panel and redraws the list.
            currentPosition = -1;
            singleAdapter.notifyDataSetChanged();
        }
    }

}
