/*
 * A text-only topic composer. It reads the stored user id, checks that the trimmed text is
 * non-empty and that the user is signed in, then posts id and content and closes on the success
 * code "1000". The skin applied in setTitleSkin styles the title bar and, for non-default skins,
 * the submit button.
 */
package com.app.net.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;

public class AddTopicUI extends Activity implements View.OnClickListener
{

    @ViewInject(R.id.et_add_topic_content)
    EditText et_add_topic_content;

    @ViewInject(R.id.btn_topic_sumbit)
    Button btn_topic_sumbit;

    @ViewInject(R.id.rl_content_title)
    RelativeLayout rl_title;

    @ViewInject(R.id.ib_back)
    ImageButton ib_back;

    @ViewInject(R.id.ib_play)
    ImageButton ib_play;

    private String content;

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        ViewUtils.inject(this);
        // Runs after ViewUtils.inject because both the listener setup and setTitleSkin need the
        // injected views.
        init();
    }

    private void init()
    {
        //获得本地账户ID
        id = CommonUtils.getUserStringData(this, "id", null);
        btn_topic_sumbit.setOnClickListener(this);
        //导航栏皮肤
        setTitleSkin();
    }

    @Override
    public void onClick(View v)
    {
        // In init, only the submit button is registered with this listener, so the back and play
        // buttons get no click handling here.
        switch (v.getId())
        {
        case R.id.btn_topic_sumbit:
            sumbit();
            break;
        default:
            break;
        }
    }

    /**
     * 判断是否登陆，提交话题
     */
    private void sumbit()
    {
        // Whitespace-only text is treated as empty. The login check comes second, so an empty
        // topic reports the empty-content message even when signed out.
        content = et_add_topic_content.getText().toString().trim();
        if (!TextUtils.isEmpty(content))
        {
            if (id == null)
            {
                Toast.makeText(this, "您还未登陆", Toast.LENGTH_SHORT).show();
            }
            else
            {
                topicLaunching();
            }
        }
        else
        {
            Toast.makeText(this, "话题内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传话题
     */
    private void topicLaunching()
    {
        // A new HttpUtils is made per submit. Unlike the picture screen, no photo parameter is
        // ever added.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("content", content);

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.topics.example/api/sendtopic", params,
                new RequestCallBack<String>()
        {

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Toast.makeText(AddTopicUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                LogUtils.i("提交话题:" + responseInfo.result);
                try
                {
                    // The message is shown for every parsed reply, and code "1000" closes the
                    // screen; parse errors are only printed, leaving the screen open.
                    String code = JsonUtils.getInstance().JSON(responseInfo.result).getString("code");
                    String message = JsonUtils.getInstance().JSON(responseInfo.result).getString("message");
                    Toast.makeText(AddTopicUI.this, message, Toast.LENGTH_SHORT).show();
                    if (code.equals("1000"))
                    {
                        AddTopicUI.this.finish();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 自定义的皮肤
     */
    private void setTitleSkin()
    {
        // Defaults to skin 0. That skin keeps the submit button's layout background and uses
        // title_back_top.png for the back button, while other skins load their own button
        // background and title_menu.png.
        int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
        if (currentTheme == 0)
        {
            rl_title.setBackgroundDrawable(CommonUtils
                    .getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme
                    + "/title_back_top.png"));
            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
        }
        else
        {
            btn_topic_sumbit.setBackgroundDrawable(CommonUtils.getDrawable(this,
                    "SkinTheme/" + currentTheme + "/login_button_bg.png"));
            rl_title.setBackgroundDrawable(CommonUtils
                    .getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
            ib_back.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_menu.png"));
            ib_play.setImageBitmap(CommonUtils.getBitmap(this, "SkinTheme/" + currentTheme + "/title_play.png"));
        }
    }
}
