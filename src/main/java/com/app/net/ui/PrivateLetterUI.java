/*
 * Shows a private-message conversation between the logged-in user and one other user, and lets the
 * user send new messages to that person. onCreate reads the other user's id and nickname from the
 * Intent, styles the title bar, then starts getData, which fetches both directions of the
 * conversation over HTTP. The response fills letterInfos, which is sorted by send time, and
 * dateMap, which marks where each new day starts; both feed PrivateLetterAdapter. A successful
 * send calls getData again so the list reloads from the server.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.MessagePrivateLetterInfo;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetterUI extends Activity {

    @ViewInject(R.id.ib_back)
    ImageButton ib_back;
    @ViewInject(R.id.ib_play)
    ImageButton ib_play;
    @ViewInject(R.id.rl_content_title)
    RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    TextView tv_title;

    /**
     * Taken from the "id" Intent extra; sent as receiverid when loading and sending, and as sendid
     * in the read-flag request.
     */
    private String receiverid;// 接收私信的人的id
    private String nickName;// 接收私信的人的昵称
    private String id;// 登录用户的id
    /**
     * Sent as the pagesize query parameter on every load; nothing in this class changes it.
     */
    private int pagesize = 10;// 加载10条私信
    /**
     * Comes from the "read" Intent extra and defaults to false; when true, initData also sends the
     * read-flag request.
     */
    private boolean read;// 是否是从未读私信进来的

    @ViewInject(R.id.lv_focus_detail)
    PullToRefreshListView lv_letter;
    @ViewInject(R.id.pb_focus_detail_loading)
    ProgressBar pb_loading;
    @ViewInject(R.id.et_focus_detail_comment_content)
    EditText et_content;
    @ViewInject(R.id.bt_focus_detail_send_comment)
    Button bt_send;
    private HttpUtils httpUtils;
    private boolean sendEmail = false;

    private PrivateLetterAdapter letterAdapter;
    private DisplayImageOptions options;
    private ImageLoader loader;

    /**
     * Formats a day as "yyyy-MM-dd" for the date headers; format below gives "HH:mm" for each
     * message's own time.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat format;
    /**
     * Maps a list position to the day text shown above that row; only the first position of each
     * distinct day gets an entry.
     */
    private HashMap<Integer, String> dateMap = new HashMap<Integer, String>();
    /**
     * Shared by the HTTP callback, which rebuilds it, and the adapter, which reads it; kept in
     * ascending send-time order.
     */
    private List<MessagePrivateLetterInfo> letterInfos = new ArrayList<MessagePrivateLetterInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_focus_detail);
        // Fills the @ViewInject fields and binds the @OnClick methods; every later step uses those
        // views, so it has to run first.
        ViewUtils.inject(this);
        // 获取接收私信人的id
        receiverid = getIntent().getStringExtra("id");
        // 获取接收私信人的昵称
        nickName = getIntent().getStringExtra("nickname");
        // 判断是否是未读私信查看更多进来的
        read = getIntent().getBooleanExtra("read", false);
        // 获取本人的id
        id = CommonUtils.getUserStringData(PrivateLetterUI.this, "id",
                "");

        tv_title.setText(nickName);

        // options must exist before any row is drawn, because getView passes them to the loader.
        initImageLoader();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        format = new SimpleDateFormat("HH:mm");

        // initView runs before initData so that hints, button text and skin are set before data
        // starts loading.
        initView();
        initData();
    }

    /**
     *创建图片显示组件
     */
    @SuppressWarnings("deprecation")
    private void initImageLoader() {
        loader = ImageLoader.getInstance();
        // Every stub, empty-URI and failure case falls back to the same default head icon, and
        // avatars are drawn with rounded corners.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_head_icon)
                .showImageForEmptyUri(R.drawable.user_head_icon)
                .showImageOnFail(R.drawable.user_head_icon)
                .displayer(new RoundedBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * 获取私信数据
     */
    private void getData() {
        // A new HttpUtils is made for every load, separate from the instance kept for sending.
        HttpUtils utils = new HttpUtils();
        String url = "http://www.chatapp.example/api/sendMessage?receiverid="
                + receiverid + "&id=" + id + "&pagesize=" + pagesize;
        // A cache expiry of 0 makes each reload, including the one after a send, go to the server
        // rather than return a cached reply.
        utils.configCurrentHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Both collections are cleared first, so each reload replaces the list instead
                    // of adding to it.
                    letterInfos.clear();
                    dateMap.clear();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException if the key is absent, which ends the whole
                    // callback in the catch block and leaves the spinner visible.
                    String letter = jsonObject.getString("receiver");
                    // A JSON null read through getString comes back as the text "null", so that
                    // text is skipped along with an empty value.
                    if (!TextUtils.isEmpty(letter) && !"null".equals(letter)) {
                        JSONArray array = jsonObject.getJSONArray("receiver");
                        parserArray(array);
                    }
                    letter = jsonObject.getString("send");
                    if (!TextUtils.isEmpty(letter) && !"null".equals(letter)) {
                        JSONArray array = jsonObject.getJSONArray("send");
                        parserArray(array);
                    }

                    // Messages from both arrays are merged into a single list and then ordered by
                    // time.
                    if (letterInfos.size() >= 2) {
                        Collections.sort(letterInfos,
                                new Comparator<MessagePrivateLetterInfo>() {

                                    @Override
                                    public int compare(
                                            MessagePrivateLetterInfo lhs,
                                            MessagePrivateLetterInfo rhs) {
                                        long date0 = Long.parseLong(lhs
                                                .getSendtime());
                                        long date1 = Long.parseLong(rhs
                                                .getSendtime());
                                        // Sorts in ascending sendtime order; for example, lhs 100
                                        // and rhs 200 return -1, so the older message comes first
                                        // and the newest ends up last.
                                        return date1 > date0 ? -1
                                                : (date1 == date0 ? 0 : 1);
                                    }

                                });
                    }

                    if (letterInfos.size() > 0) {
                        for (int i = 0; i < letterInfos.size(); i++) {
                            String sendtime = letterInfos.get(i).getSendtime();
                            // sendtime is in seconds, so it is multiplied by 1000 to get the
                            // milliseconds SimpleDateFormat expects; for example, 86400 becomes
                            // 86400000.
                            sendtime = dateFormat.format(Long
                                    .parseLong(sendtime) * 1000);
                            // Only the first index of each day is stored: days A, A, B at
                            // positions 0, 1, 2 give {0: A, 2: B}, so a header appears above rows
                            // 0 and 2.
                            if (!dateMap.containsValue(sendtime)) {
                                dateMap.put(i, sendtime);
                            }
                        }
                        // The adapter is set again on each load rather than notified, which
                        // rebuilds the list from the refreshed data.
                        lv_letter.setAdapter(letterAdapter);
                        // Scrolls to the last row, which after the sort is the most recent
                        // message.
                        lv_letter.setSelection(letterInfos.size() - 1);
                    }
                    // The spinner is hidden only when parsing succeeds; an empty result still
                    // hides it but leaves the list unchanged.
                    pb_loading.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Appends one MessagePrivateLetterInfo per array element to letterInfos; a missing
            // field in any element throws and stops the rest of the parse.
            public void parserArray(JSONArray jsonArray)
                    throws JSONException {
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject letterInfo = jsonArray.getJSONObject(i);
                        letterInfos.add(new MessagePrivateLetterInfo(letterInfo
                                .getString("content"), letterInfo
                                .getString("isv"), letterInfo
                                .getString("nickname"), letterInfo
                                .getString("photo"), letterInfo
                                .getString("sendid"), letterInfo
                                .getString("sendtime")));
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the list stays as it was and only a short toast is shown.
                pb_loading.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        et_content.setHint("写消息");
        bt_send.setText("发送");
        setTitleSkin();
        lv_letter.setDividerHeight(0);
    }

    /**
     * The adapter is created before getData starts, so it already exists when the async callback
     * attaches it.
     */
    private void initData() {
        letterAdapter = new PrivateLetterAdapter();
        // 獲取数据
        getData();
        // 如果是从未读消息进来的
        if (read) {
            // 发送已读消息的消息
            sendReadLetter();
        }
    }

    /**
     * 发送已读私信信息
     */
    private void sendReadLetter() {
        // The server's reply is ignored, and neither success nor failure changes the screen.
        HttpUtils utils = new HttpUtils();
        String url = "http://www.chatapp.example/api/readflag?id=" + id
                + "&sendid=" + receiverid + "&type=2";
        utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 发送信息
     * 
     * @param v
     */
    @OnClick(R.id.bt_focus_detail_send_comment)
    public void sendEmail(View v) {
        // Surrounding whitespace is trimmed, so a message of only spaces is treated as empty and
        // never sent.
        String content = et_content.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            // The sending HttpUtils is created lazily on the first send and then reused.
            if (httpUtils == null) {
                httpUtils = new HttpUtils();
            }
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", id);
            params.addBodyParameter("receiverid", receiverid);
            params.addBodyParameter("content", content);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://www.chatapp.example/api/addMessage", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Gson gson = new Gson();
                            MessageInfo info = gson.fromJson(
                                    responseInfo.result, MessageInfo.class);
                            // A code of 1000 reloads the conversation and clears the input box;
                            // any other code leaves the text in place and shows the server's
                            // message.
                            if (info.code == 1000) {
                                getData();
                                et_content.setText("");
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        info.message, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(getApplicationContext(), "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }

    /**
     * 返回
     * 
     * @param v
     */
    @OnClick(R.id.ib_back)
    public void back(View v) {
        finish();
    }

    /**
     * 播放界面icon
     * 
     * @param v
     */
    @OnClick(R.id.ib_play)
    public void play(View v) {
        startActivity(new Intent(this, PlayMusicLrcUI.class));
    }

    /**
     * 适配皮肤
     */
    private void setTitleSkin() {
        // The saved theme index picks the folder under SkinTheme; theme 0 uses title_back_top.png
        // for the back button, and all other themes use title_menu.png.
        int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);

        if (currentTheme == 0) {
            rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
                    "SkinTheme/" + currentTheme
                            + "/title_bg.png"));
            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme
                    + "/title_back_top.png"));
            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme
                    + "/title_play.png"));
        } else {
            rl_title.setBackgroundDrawable(CommonUtils.getDrawable(this,
                    "SkinTheme/" + currentTheme
                            + "/title_bg.png"));
            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme
                    + "/title_menu.png"));
            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/"
                    + currentTheme
                    + "/title_play.png"));
        }
    }

    /**
     * Each row holds both a received and a sent layout, and getView shows one of them depending on
     * whose message it is.
     */
    private class PrivateLetterAdapter extends BaseAdapter {

        private MessagePrivateLetterInfo letterInfo;

        @Override
        public int getCount() {
            return letterInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; getView reads letterInfos directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivateLetterHolder letterHolder = null;
            // Holder pattern: the view lookups run only when a new row is inflated, and recycled
            // rows reuse the holder kept in the tag.
            if (convertView == null) {
                letterHolder = new PrivateLetterHolder();
                convertView = UIUtils
                        .inflate(R.layout.private_letter_lisetview_item);
                letterHolder.tv_date = (TextView) convertView
                        .findViewById(R.id.tv_private_letter_date);

                letterHolder.iv_receiver_icon = (ImageView) convertView
                        .findViewById(R.id.iv_private_letter_receiver_icon);
                letterHolder.iv_receiver_v = (ImageView) convertView
                        .findViewById(R.id.iv_message_private_letter_receiver_icon_v);
                letterHolder.tv_receiver_content = (TextView) convertView
                        .findViewById(R.id.tv_private_letter_receive);
                letterHolder.tv_receiver_date = (TextView) convertView
                        .findViewById(R.id.tv_private_letter_receive_date);
                letterHolder.rl_receiver = (RelativeLayout) convertView
                        .findViewById(R.id.rl_private_letter_receiver);

                letterHolder.rl_send = (RelativeLayout) convertView
                        .findViewById(R.id.rl_private_letter_send);
                letterHolder.tv_send_content = (TextView) convertView
                        .findViewById(R.id.tv_private_letter_send);
                letterHolder.tv_send_date = (TextView) convertView
                        .findViewById(R.id.tv_private_letter_send_date);
                letterHolder.iv_send_icon = (ImageView) convertView
                        .findViewById(R.id.iv_private_letter_send_icon);
                letterHolder.iv_send_v = (ImageView) convertView
                        .findViewById(R.id.iv_message_private_letter_send_icon_v);

                convertView.setTag(letterHolder);
            } else {
                letterHolder = (PrivateLetterHolder) convertView.getTag();
            }
            // Visibility is set in both branches, so a recycled row that had a header does not
            // keep it by mistake.
            if (dateMap.containsKey(position)) {
                letterHolder.tv_date.setVisibility(View.VISIBLE);
                letterHolder.tv_date.setText(dateMap.get(position));
            } else {
                letterHolder.tv_date.setVisibility(View.GONE);
            }
            // Kept in a field shared across calls, but it is overwritten at the start of each row
            // before it is used.
            letterInfo = letterInfos.get(position);

            // When the message's receiver id equals the logged-in user's id, the row uses the
            // send-side layout; otherwise it uses the receive side. The unused side is set
            // INVISIBLE, not GONE, so it still takes space.
            if (id.equals(letterInfo.getReceiverid())) {
                loader.displayImage("http://www.chatapp.example" + letterInfo.getPhoto(), letterHolder.iv_send_icon, options);
                // An isv of "0" hides the badge; any other value, including null, shows it.
                if ("0".equals(letterInfo.getIsv())) {
                    letterHolder.iv_send_v.setVisibility(View.INVISIBLE);
                } else {
                    letterHolder.iv_send_v.setVisibility(View.VISIBLE);
                }
                letterHolder.rl_receiver.setVisibility(View.INVISIBLE);
                letterHolder.rl_send.setVisibility(View.VISIBLE);
                letterHolder.tv_send_content.setText(letterInfo.getContent());
                // Shows only the hour and minute here; the day comes from the header row above.
                letterHolder.tv_send_date.setText(format.format(Long
                        .parseLong(letterInfo.getSendtime()) * 1000));
            } else {
                loader.displayImage("http://www.chatapp.example" + letterInfo.getPhoto(), letterHolder.iv_receiver_icon, options);
                if ("0".equals(letterInfo.getIsv())) {
                    letterHolder.iv_receiver_v.setVisibility(View.INVISIBLE);
                } else {
                    letterHolder.iv_receiver_v.setVisibility(View.VISIBLE);
                }
                
                letterHolder.rl_receiver.setVisibility(View.VISIBLE);
                letterHolder.rl_send.setVisibility(View.INVISIBLE);
                letterHolder.tv_receiver_content
                        .setText(letterInfo.getContent());
                letterHolder.tv_receiver_date.setText(format.format(Long
                        .parseLong(letterInfo.getSendtime()) * 1000));
            }
            return convertView;
        }
    }


    /**
     * Keeps the views of one row so a recycled view can be filled without calling findViewById
     * again.
     */
    public class PrivateLetterHolder {
        TextView tv_date;

        RelativeLayout rl_receiver;
        ImageView iv_receiver_icon;
        ImageView iv_receiver_v;
        TextView tv_receiver_content;
        TextView tv_receiver_date;

        RelativeLayout rl_send;
        ImageView iv_send_icon;
        ImageView iv_send_v;
        TextView tv_send_content;
        TextView tv_send_date;
    }
}
