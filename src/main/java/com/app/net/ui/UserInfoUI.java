/*
 * Shows one member's profile: header details plus a load-more list of that member's shared posts,
 * with follow, unfollow and private-letter actions. The member comes from the "jumpContent" intent
 * extra and the viewer's own id from stored user data, and both go into every request. getUserDate
 * fetches the profile and the posts in one call and owns the shared state dynamicInfo,
 * dynamicInfos and pagesize; onLoadingMore grows pagesize and onActivityResult resets it. The
 * follow control reads dynamicInfo.isfollow and calls removeFocus or restoreFollow, which may fall
 * back to focus, and each success updates the control and that flag.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.adapter.UserShareAdapter;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.PraiseInfo;
import com.app.net.bean.ShareFriendFocus;
import com.app.net.bean.UserDynamicInfo;
import com.app.net.bean.UserInfo;
import com.app.net.inter.OnRefreshListener;
import com.app.net.manager.BaseApplication;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.UIUtils;
import com.app.net.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks and the list's refresh callbacks; only onLoadingMore does work, while
 * OnPullDownRefresh is empty.
 */
public class UserInfoUI extends Activity implements View.OnClickListener, OnRefreshListener {
    @ViewInject(R.id.ib_back)
    ImageButton ib_back;
    @ViewInject(R.id.ib_play)
    ImageButton ib_play;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.rl_content_title)
    RelativeLayout rl_title;
    @ViewInject(R.id.pb_user_loading)
    ProgressBar pb_loading;
    @ViewInject(R.id.user_info_user_icon)
    ImageView iv_icon;
    @ViewInject(R.id.user_info_user_icon_v)
    ImageView iv_icon_v;
    @ViewInject(R.id.tv_user_info_name)
    TextView tv_name;
    @ViewInject(R.id.iv_user_sex)
    ImageView iv_user_sex;
    @ViewInject(R.id.ll_user_info_follow)
    LinearLayout ll_follow;
    @ViewInject(R.id.tv_user_info_follow)
    TextView tv_follow;
    @ViewInject(R.id.ll_user_info_fans)
    LinearLayout ll_fans;
    @ViewInject(R.id.tv_user_info_fans)
    TextView tv_fans;
    @ViewInject(R.id.ll_user_info_focus)
    LinearLayout ll_focus;
    @ViewInject(R.id.tv_user_info_focus)
    TextView tv_focus;
    @ViewInject(R.id.tv_user_info_dynamic)
    TextView tv_dynamic;
    @ViewInject(R.id.iv_user_info_focus)
    ImageView iv_focus;
    @ViewInject(R.id.tv_user_introduce)
    TextView tv_introduce;
    @ViewInject(R.id.iv_send_private_letter)
    ImageView iv_letter;
    @ViewInject(R.id.lv_focus_detail)
    PullToRefreshListView lv_user_info;
    @ViewInject(R.id.iv_user_info_icon)
    ImageView iv_bg;
    /**
     * Post list given to the adapter; null until the first successful reply, then replaced by each
     * reply's shar list.
     */
    private List<ShareFriendFocus> dynamicInfos;
    private UserShareAdapter shareAdapter;
    /**
     * Logged-in viewer's id, null when none is stored; an empty or null value sends focus and
     * letter taps to LoginUI.
     */
    private String id;
    private String memberid;
    /**
     * Each request asks for the first pagesize posts and the list is rebuilt from the reply; it
     * starts at 5 and grows by 5 per load-more, e.g. 5, 10, 15.
     */
    private int pagesize = 5;
    /**
     * Shared client, created on first use by getUserDate, restoreFollow or focus; removeFocus
     * builds its own.
     */
    private HttpUtils utils;
    /**
     * Latest parsed profile reply; null until the first success, and click handlers check it
     * before reading userinfo.
     */
    private UserDynamicInfo dynamicInfo;
    private MessageInfo msgInfo;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private boolean netIsAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_users);
        ViewUtils.inject(this);
        BaseApplication.getInstance().removeActivity(this);
        BaseApplication.getInstance().addActivity(this);
        memberid = getIntent().getStringExtra("jumpContent");
        // Views from the header layout are bound by this second inject, so it must run before
        // setFocusVisible and setUserInfo touch them.
        View viewHeader = UIUtils.inflate(R.layout.user_info_listview_header);
        ViewUtils.inject(this, viewHeader);
        lv_user_info.addCustomHeaderView(viewHeader);
        setFocusVisible();
        setTitleSkin();
        initImageLoader();
        // A null default here and the "" default in setFocusVisible both count as logged out,
        // because every check uses TextUtils.isEmpty or equals against a real id.
        id = CommonUtils.getUserStringData(this, "id", null);
        initDate();
    }

    /**
     * Hides the follow control and private-letter icon when the viewer opens their own profile;
     * INVISIBLE keeps their layout space.
     */
    public void setFocusVisible() {
        String id = CommonUtils.getUserStringData(this, "id", "");
        if (TextUtils.equals(memberid, id)) {
            ll_focus.setVisibility(View.INVISIBLE);
            iv_letter.setVisibility(View.INVISIBLE);
        } else {
            ll_focus.setVisibility(View.VISIBLE);
            iv_letter.setVisibility(View.VISIBLE);
        }
    }

    private void initImageLoader() {
        loader = ImageLoader.getInstance();
        // The stub, empty-URI and failure cases all show the default head icon, rounded with
        // radius 100; RGB_565 drops alpha to use less memory. Only the avatar uses these options,
        // the backdrop loads with defaults.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_head_icon).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.user_head_icon)
                .showImageOnFail(R.drawable.user_head_icon).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any child screen returning RESULT_OK with a
        // "jumpContent" extra retargets this screen to that member, resetting pagesize to 5 and
        // reloading everything.
        switch (resultCode) {
            case RESULT_OK:
                pb_loading.setVisibility(View.VISIBLE);
                pagesize = 5;
                memberid = data.getStringExtra("jumpContent");
                setFocusVisible();
                initDate();
                break;
        }
    }

    /**
     * Runs on create and on every retarget, so it re-enables loading more in case the previous
     * member's list had disabled it; without memberid it only shows a toast but still wires the
     * listeners.
     */
    private void initDate() {
        lv_user_info.setEnableLoadingMore(true);
        lv_user_info.setOnRefreshListener(this);
        if (!TextUtils.isEmpty(memberid)) {
            getUserDate(this);
        } else {
            Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
        }
        ib_back.setOnClickListener(this);
        ib_play.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        ll_focus.setOnClickListener(this);
        iv_letter.setOnClickListener(this);
    }

    /**
     * One GET returns the profile, the follow flag, the total post count, up to pagesize posts and
     * the viewer's praised post ids.
     */
    private void getUserDate(final Context context) {
        if (utils == null) {
            utils = new HttpUtils();
        }
        String url = "http://www.musicapp.example/api/findMembers?id=" + id
                + "&members_id=" + memberid + "&pagesize=" + pagesize;
        // Expiry 0 makes every call reach the server, so load-more and retargets never show a
        // cached reply.
        utils.configCurrentHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                dynamicInfo = gson.fromJson(responseInfo.result, UserDynamicInfo.class);
                if (dynamicInfo != null) {
                    // Collects the dynamic ids the viewer has praised; setpraiseState matches them
                    // against each post's shareid.
                    List<String> praise = new ArrayList<String>();
                    List<PraiseInfo> result = dynamicInfo.result;
                    if (result != null) {
                        for (int i = 0; i < result.size(); i++) {
                            praise.add(result.get(i).getDynamic_id());
                        }
                    }
                    // A non-null list means an earlier reply was shown; the old list is cleared,
                    // replaced and given a new adapter, and setSelection(pagesize - 5) scrolls to
                    // the first newly added post, e.g. pagesize 10 gives position 5.
                    if (dynamicInfos != null) {
                        setUserInfo(dynamicInfo.userinfo);
                        dynamicInfos.clear();
                        dynamicInfos = dynamicInfo.shar;
                        setpraiseState(praise);
                        shareAdapter = new UserShareAdapter(dynamicInfos, context);
                        lv_user_info.setAdapter(shareAdapter);
                        lv_user_info.setSelection(pagesize - 5);
                    } else {
                        setUserInfo(dynamicInfo.userinfo);
                        dynamicInfos = dynamicInfo.shar;
                        if (dynamicInfos != null) {
                            setpraiseState(praise);
                        }
                        shareAdapter = new UserShareAdapter(dynamicInfos, context);
                        lv_user_info.setAdapter(shareAdapter);
                    }
                    // Stops load-more once the requested size covers the total, e.g. sharCount 12:
                    // pagesize 5, then 10, then 15, and 15 >= 12 disables it.
                    if (pagesize >= dynamicInfo.sharCount) {
                        lv_user_info.setEnableLoadingMore(false);
                        lv_user_info.onRefreshFinish();
                    }
                }
                // The progress bar is hidden only here, so after onFailure it stays visible.
                pb_loading.setVisibility(View.INVISIBLE);
            }

            // Sets praise 0 on posts whose shareid is in the viewer's praised ids and 1 on all
            // others; set(i, ...) writes the same object back.
            public void setpraiseState(List<String> praise) {
                for (int i = 0; i < dynamicInfos.size(); i++) {
                    ShareFriendFocus shareFriendFocus = dynamicInfos.get(i);
                    if (praise != null) {
                        if (praise.contains(shareFriendFocus.getShareid())) {
                            shareFriendFocus.setPraise(0);
                            dynamicInfos.set(i, shareFriendFocus);
                        } else {
                            shareFriendFocus.setPraise(1);
                            dynamicInfos.set(i, shareFriendFocus);
                        }
                    } else {
                        shareFriendFocus.setPraise(1);
                        dynamicInfos.set(i, shareFriendFocus);
                    }
                }
            }

            // Only shows a toast; pagesize and the shown list stay as they were.
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), "获取用户信息失败,请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Photo and backdrop paths are server-relative and get the host prefixed; empty paths fall
     * back to bundled drawables. Reads isfollow and sharCount from the dynamicInfo field, so it
     * must run after that field is assigned.
     */
    private void setUserInfo(UserInfo userinfo) {
        if (!TextUtils.isEmpty(userinfo.getPhoto())) {
            loader.displayImage("http://www.musicapp.example" + userinfo.getPhoto(), iv_icon, options);
        } else {
            iv_icon.setImageResource(R.drawable.user_head_icon);
        }
        if (!TextUtils.isEmpty(userinfo.getBackdrop())) {
            loader.displayImage("http://www.musicapp.example" + userinfo.getBackdrop(), iv_bg);
        } else {
            iv_bg.setImageResource(R.drawable.dong_tai_user_bg);
        }
        // isv 0 hides the verified badge; sex 0 shows the women icon and any other value the man
        // icon.
        if (userinfo.getIsv() == 0) {
            iv_icon_v.setVisibility(View.INVISIBLE);
        } else {
            iv_icon_v.setVisibility(View.VISIBLE);
        }
        if (userinfo.getSex() == 0) {
            iv_user_sex.setImageResource(R.drawable.women);
        } else {
            iv_user_sex.setImageResource(R.drawable.man);
        }
        if (1 == dynamicInfo.isfollow) {
            tv_focus.setText("已关注");
            iv_focus.setImageResource(R.drawable.app_user_had_focus);
        } else {
            tv_focus.setText("关注");
            iv_focus.setImageResource(R.drawable.app_user_add_focus);
        }
        tv_name.setText(userinfo.getNickname());
        // Follow and fans counts are strings shown as received; onClick compares them with "0".
        tv_follow.setText(userinfo.getFollow());
        tv_fans.setText(userinfo.getFans());
        tv_title.setText(userinfo.getNickname());
        if (!TextUtils.isEmpty(userinfo.getIntro())) {
            tv_introduce.setText(userinfo.getIntro());
        } else {
            tv_introduce.setText("这个人很懒，什么都没留下");
        }
        // Builds the post-count label from sharCount, e.g. 12 gives the label ending in "(12)".
        tv_dynamic.setText("动态(" + dynamicInfo.sharCount + ")");
    }

    @Override
    public void onClick(View v) {
        // Follow and fans taps do nothing until a reply is loaded, show a toast when the count is
        // "0", and otherwise open the list for memberid if the network is up; request code 0
        // returns through onActivityResult.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_user_info_follow:
                if (dynamicInfo == null) {
                    break;
                }
                if ("0".equals(dynamicInfo.userinfo.getFollow())) {
                    Toast.makeText(this, "您还没有关注用户", Toast.LENGTH_SHORT).show();
                } else {
                    netIsAvailable = CommonUtils.getNetIsAvailable(this);
                    if (netIsAvailable) {
                        Intent intent = new Intent(this, UserFollowUI.class);
                        intent.putExtra("jumpParameter", memberid);
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(this, "当前网络不可用,请检查你的网络设置",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ll_user_info_fans:
                if (dynamicInfo == null) {
                    break;
                }
                if ("0".equals(dynamicInfo.userinfo.getFans())) {
                    Toast.makeText(this, "您还没有粉丝", Toast.LENGTH_SHORT).show();
                } else {
                    netIsAvailable = CommonUtils.getNetIsAvailable(this);
                    if (netIsAvailable) {
                        Intent intent = new Intent(this, UserFansUI.class);
                        intent.putExtra("jumpParameter", memberid);
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(this, "当前网络不可用,请检查你的网络设置",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // No stored id opens login; otherwise isfollow 1 unfollows and any other value
            // follows.
            case R.id.ll_user_info_focus:
                if (TextUtils.isEmpty(id)) {
                    startActivity(new Intent(this, LoginUI.class));
                } else if (dynamicInfo != null) {
                    netIsAvailable = CommonUtils.getNetIsAvailable(this);
                    if (netIsAvailable) {
                        if (1 == dynamicInfo.isfollow) {
                            removeFocus();
                        } else {
                            restoreFollow();
                        }
                    } else {
                        Toast.makeText(this, "当前网络不可用,请检查你的网络设置",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_send_private_letter:
                if (TextUtils.isEmpty(id)) {
                    startActivity(new Intent(this, LoginUI.class));
                } else if (dynamicInfo != null) {
                    Intent intent = new Intent(getApplicationContext(),
                            PrivateLetterUI.class);
                    // The letter goes to the id from the reply's userinfo, not to memberid.
                    intent.putExtra("id", dynamicInfo.userinfo.getId());
                    intent.putExtra("nickname", dynamicInfo.userinfo.getNickname());
                    startActivity(intent);
                }
                break;
            case R.id.ib_play:
                startActivity(new Intent(this, PlayMusicLrcUI.class));
                break;
            default:
                break;
        }
    }

    /**
     * Sends status=0 on its own client; only an unparsable reply or code 1001 counts as failure,
     * any other code flips the control to not-followed and sets isfollow 0 so the next tap
     * follows. Network failure is silent.
     */
    private void removeFocus() {
        HttpUtils utils = new HttpUtils();
        String url = "http://www.musicapp.example/api/cancelFollow?id=" + id
                + "&memberid=" + memberid + "&status=0";
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                MessageInfo msgInfo = gson.fromJson(responseInfo.result, MessageInfo.class);
                if (msgInfo == null || 1001 == msgInfo.code) {
                    Toast.makeText(getApplicationContext(),
                            "取消关注失败", Toast.LENGTH_SHORT).show();
                } else {
                    tv_focus.setText("关注");
                    iv_focus.setImageResource(R.drawable.app_user_add_focus);
                    dynamicInfo.setIsfollow(0);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Same endpoint with status=1; code 1000 marks the member followed, and any other code falls
     * through to focus, which posts addFollow. Network failure is silent.
     */
    private void restoreFollow() {
        if (utils == null) {
            utils = new HttpUtils();
        }
        String url = "http://www.musicapp.example/api/cancelFollow?id=" + id
                + "&memberid=" + memberid + "&status=1";
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                msgInfo = gson.fromJson(responseInfo.result, MessageInfo.class);
                if (1000 == msgInfo.code) {
                    tv_focus.setText("已关注");
                    iv_focus.setImageResource(R.drawable.app_user_had_focus);
                    dynamicInfo.setIsfollow(1);
                } else {
                    focus();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Posts the viewer id and memberid as body parameters; code 1000 marks the member followed,
     * and any other code or a network failure shows a toast.
     */
    private void focus() {
        if (utils == null) {
            utils = new HttpUtils();
        }
        String url = "http://www.musicapp.example/api/addFollow";
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("memberid", memberid);
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                MessageInfo msgInfo = gson.fromJson(responseInfo.result,
                        MessageInfo.class);
                if (1000 == msgInfo.code) {
                    tv_focus.setText("已关注");
                    iv_focus.setImageResource(R.drawable.app_user_had_focus);
                    dynamicInfo.setIsfollow(1);
                } else {
                    Toast.makeText(getApplicationContext(), "关注失败",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), "关注失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void OnPullDownRefresh() {

    }

    /**
     * Only grows pagesize while it is below the total; onRefreshFinish runs right after sending,
     * before the reply arrives.
     */
    @Override
    public void onLoadingMore() {
        if (dynamicInfo != null && pagesize < dynamicInfo.sharCount) {
            pagesize += 5;
            getUserDate(this);
            lv_user_info.onRefreshFinish();
        }
    }

    /**
     * Theme index comes from stored "currentStytle", default 0, and picks assets under
     * SkinTheme/<index>/; theme 0 uses title_back_top for the back button and other themes
     * title_menu.
     */
    private void setTitleSkin() {
        int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
        if (currentTheme == 0) {
            rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
                    "SkinTheme/" + currentTheme + "/title_bg.png"));
            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme + "/title_back_top.png"));
            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme + "/title_play.png"));
        } else {
            rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
                    "SkinTheme/" + currentTheme + "/title_bg.png"));
            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme + "/title_menu.png"));
            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme + "/title_play.png"));
        }
    }
}
