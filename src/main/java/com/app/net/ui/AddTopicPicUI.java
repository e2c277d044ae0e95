/*
 * Lets a signed-in user write a topic, optionally attach one picture, and post it. Tapping the
 * image opens a source dialog for gallery or camera. The result comes back through
 * onActivityResult, is decoded, shrunk by compressImage, shown in the preview and uploaded at once
 * by uploadUserIcon. The server path returned by the upload reaches the path field through
 * mHandler, and topicLaunching sends it as the photo parameter only if it has arrived by the time
 * submit is tapped. Skin colors and assets loaded in setTitleSkin style both the screen and the
 * picture dialog.
 */
package com.app.net.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.UploadPictureInfo;
import com.app.net.utils.BitmapUtils;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.LogUtils;
import com.app.net.utils.UIUtils;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class AddTopicPicUI extends Activity implements View.OnClickListener
{
    /**
     * Last source-picker dialog built by AddPic. The picker's click cases dismiss it, so they rely
     * on AddPic having run first, and a recreated activity starts with it null.
     */
    private AlertDialog dialog;

    @ViewInject(R.id.ib_back)
    ImageButton ib_back;

    @ViewInject(R.id.ib_play)
    ImageButton ib_play;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.et_add_topic_content)
    EditText et_add_topic_content;

    @ViewInject(R.id.iv_add_topic_pic)
    ImageView iv_add_topic_pic;

    @ViewInject(R.id.btn_topic_sumbit)
    Button btn_topic_sumbit;

    @ViewInject(R.id.rl_content_title)
    RelativeLayout rl_title;

    private HttpUtils httpUtils;

    private String content;

    private String id;

    private Bitmap bitmap;

    /**
     * Skin index read in setTitleSkin. AddPic uses it to build the dialog title's asset path, so 3
     * gives SkinTheme/3/title_bg.png.
     */
    private int currentTheme;

    /**
     * Text color for the dialog options, chosen per skin in setTitleSkin; it stays 0 for skin
     * values outside 0 to 15.
     */
    private int cs;

    private ImageLoader loader;

    private DisplayImageOptions options2;

    /**
     * Server path of the last uploaded picture, written only through mHandler. It is null until an
     * upload succeeds, and a later upload replaces it.
     */
    private String path;

    /**
     * Created with the activity, so upload results are applied on the thread that owns it. A
     * message with what 0 carries the path string; other values are ignored.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case 0:
                path = (String) msg.obj;
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, which fills the @ViewInject fields from
        // it; initView then needs those fields to attach listeners and apply the skin.
        setContentView(R.layout.activity_add_topicpic);
        ViewUtils.inject(this);
        tv_title.setText("新建话题");
        ib_play.setVisibility(View.GONE);
        initView();
    }

    private void initView()
    {
        loader = ImageLoader.getInstance();
        options2 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        iv_add_topic_pic.setOnClickListener(this);
        btn_topic_sumbit.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        // The stored user id is read once, so a login made while this screen is open is not seen
        // here. setTitleSkin runs last because it needs the injected views.
        id = CommonUtils.getUserStringData(this, "id", null);
        setTitleSkin();
    }

    /**
     * Builds a fresh dialog on every tap of the preview image and stores it in dialog. Its three
     * options route back through onClick by view id, and its title image and text colors come from
     * currentTheme and cs, so setTitleSkin must already have run.
     */
    public void AddPic()
    {
        // 选择图片来源的对话框布局
        View iconView = UIUtils.inflate(R.layout.mine_center_change_user_icon_dialog);
        TextView tv_icon_title = (TextView) iconView.findViewById(R.id.tv_mine_center_change_icon);
        TextView tv_select_photos = (TextView) iconView.findViewById(R.id.tv_mine_center_select_photos);
        TextView tv_take_picture = (TextView) iconView.findViewById(R.id.tv_mine_center_take_picture);
        TextView tv_cancel = (TextView) iconView.findViewById(R.id.tv_mine_center_picture_cancel);
        tv_icon_title.setBackgroundDrawable(CommonUtils
                .getDrawable(this, "SkinTheme/" + currentTheme + "/title_bg.png"));
        tv_select_photos.setTextColor(cs);
        tv_take_picture.setTextColor(cs);
        tv_cancel.setTextColor(cs);

        tv_select_photos.setOnClickListener(this);
        tv_take_picture.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.setView(iconView, 0, 0, 0, 0);
        dialog.show();
    }

    @Override
    public void onClick(View v)
    {
        // Handles both the screen's own views and the dialog options, since AddPic also registers
        // this activity as their listener.
        switch (v.getId())
        {
        case R.id.btn_topic_sumbit:
            sumbit();
            break;
        case R.id.iv_add_topic_pic:
            AddPic();
            break;
        case R.id.ib_back:
            finish();
            break;
        case R.id.tv_mine_center_select_photos:
            dialog.dismiss();
            Intent intentFromGallery = new Intent();
            intentFromGallery.setType("image/*"); // 设置文件类型
            intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 101 marks a gallery pick in onActivityResult.
                startActivityForResult(intentFromGallery, 101);
                break;
            case R.id.tv_mine_center_take_picture:
                dialog.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without storage no output file is given to the camera, and onActivityResult then
                // shows the no-storage toast instead of reading a file.
                if (CommonUtils.isSdcardExist()) // 判断存储卡是否可以用，可用进行存储
                {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "/DCIM/Camera/backgroud.jpg")));
                }
                // Request code 102 marks a camera capture; its photo is read back from the same
                // fixed file rather than from the result intent.
                startActivityForResult(intentFromCapture, 102);
                break;
            case R.id.tv_mine_center_picture_cancel:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result is handled whenever an intent comes back, whatever resultCode says,
        // while a camera result needs RESULT_OK. Both paths hand a Uri to getImageToView, which
        // loads, shrinks, previews and uploads the picture.
        if (requestCode == 101)
        {
            if (dialog != null) // 界面重建后没有对话框
            {
                dialog.dismiss();
            }
            if (data != null)
            {
                Uri uri = data.getData();
                getImageToView(data, uri);
            }
        }
        else if (requestCode == 102 && resultCode == RESULT_OK) // 取消拍照时不读旧照片
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }
            if (CommonUtils.isSdcardExist()) // 判断存储卡是否可以用，可用进行存储
            {
                // Rebuilt from the same path that onClick passed as EXTRA_OUTPUT. The intent
                // itself is passed on only as a fallback source in getImageToView.
                File tempFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/backgroud.jpg");
                // 同理从相机中获取
                Uri uri = Uri.fromFile(tempFile);
                getImageToView(data, uri);
            }
            else
            {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 读取所选图片，压缩后上传
     */
    private void getImageToView(Intent data, Uri uri)
    {
        // A null uri loads nothing. The full image is read through the content resolver, and only
        // if that yields null does the method fall back to the "data" extra of the result intent.
        // Any failure is printed, and the screen keeps its previous picture and path.
        ContentResolver resolver = getContentResolver();
        if (uri != null)
        {
            try
            {
                bitmap = MediaStore.Images.Media.getBitmap(resolver, uri); // 这个方法是根据Uri获取Bitmap图片的静态方法
                
                if (bitmap == null)
                {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        bitmap = extras.getParcelable("data");
                    }

                }
                if (bitmap != null)
                {
                    // Compression also sets the preview image, so the upload below sends the
                    // bitmap the user sees.
                    bitmap = compressImage(bitmap);
                    uploadUserIcon(bitmap);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将图片压缩为2M以下
     */
    private Bitmap compressImage(Bitmap bitmap)
    {
        // A bitmap whose BitmapUtils.getBitmapSize is at most 2 * 1024 * 1024 = 2,097,152 is shown
        // and returned unchanged.
        if (bitmap != null)
        {
            int bitmapSize = BitmapUtils.getBitmapSize(bitmap);
            try
            {
                if (bitmapSize > 2 * 1024 * 1024)// 当图片大于2M
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // First JPEG pass at quality 50. The loop runs only if that output is still
                    // over 2048 KB, and it then re-encodes from quality 100, lowering by 10 on
                    // each pass.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    int options = 100;
                    // 判断如果图片大于2M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
                    while ((baos.toByteArray().length / 1024) > 2048)
                    { // 循环判断如果压缩后图片是否大于2M,大于继续压缩
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                    }
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // inSampleSize 4 keeps every fourth pixel in each direction, so a 4000 x 3000
                    // image decodes as 1000 x 750, one sixteenth of the pixels.
                    bitmapOptions.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),
                            null, bitmapOptions);// 把压缩后的数据baos存放到bitmap中
                    baos.close();
                }
                // Runs for both the shrunk and the unchanged bitmap, so the preview always shows
                // the returned image.
                iv_add_topic_pic.setImageBitmap(bitmap);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 上传图片
     */
    private void uploadUserIcon(Bitmap bitmap)
    {
        // The bitmap is written as a quality-100 JPEG over the same fixed file the camera uses,
        // then sent as the multipart field "file". One HttpUtils instance serves all uploads and
        // is created on first use.
        try
        {
            if (httpUtils == null)
            {
                httpUtils = new HttpUtils();
            }
            RequestParams params = new RequestParams();
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera/backgroud.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            params.addBodyParameter("file", new File(Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera/backgroud.jpg"));
            // Disabled just before sending and re-enabled in both callbacks, so a topic cannot be
            // submitted while the picture's path is still pending.
            btn_topic_sumbit.setEnabled(false); // 图片上传完再提交话题
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.topics.example/api/uploadPicture", params,
                    new RequestCallBack<String>()
            {

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    btn_topic_sumbit.setEnabled(true);
                    Toast.makeText(AddTopicPicUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    btn_topic_sumbit.setEnabled(true);
                    String result = responseInfo.result;
                    System.out.println("result:" + result);
                    Gson gson = new Gson();
                    try
                    {
                        // The reply nests JSON inside strings. The top-level "info" value is
                        // parsed again for its "file" value, which Gson maps to UploadPictureInfo.
                        // Its path is then posted to mHandler rather than written here.
                        String info = JsonUtils.getInstance().JSON(result).getString("info");
                        String file = JsonUtils.getInstance().JSON(info).getString("file");
                        UploadPictureInfo loadInfo = gson.fromJson(file, UploadPictureInfo.class);
                        if (loadInfo != null)
                        {
                            String path = loadInfo.path;
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = path;
                            mHandler.sendMessage(msg);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A malformed reply is reported with the same network message as a failed
                        // request, and path keeps its earlier value.
                        Toast.makeText(AddTopicPicUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 判断是否登陆，提交话题
     */
    private void sumbit()
    {
        // Trimming makes whitespace-only text count as empty. Both checks must pass before
        // anything is sent, and an empty topic reports the empty-content message even when signed
        // out.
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
        // A new HttpUtils is made for each submit, separate from the upload instance. The photo
        // parameter is left out when no upload has succeeded, so a topic can be sent as text only.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("content", content);
        if (path != null)
        {
            params.addBodyParameter("photo", path);
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.topics.example/api/sendtopic", params,
                new RequestCallBack<String>()
        {

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Toast.makeText(AddTopicPicUI.this, "当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                LogUtils.i("提交话题:" + responseInfo.result);
                try
                {
                    // The server message is shown for every parsed reply. Only code "1000" closes
                    // the screen; other codes leave the text in place for another try.
                    String code = JsonUtils.getInstance().JSON(responseInfo.result).getString("code");
                    String message = JsonUtils.getInstance().JSON(responseInfo.result).getString("message");
                    Toast.makeText(AddTopicPicUI.this, message, Toast.LENGTH_SHORT).show();
                    if (code.equals("1000"))
                    {
                        AddTopicPicUI.this.finish();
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
        // The stored skin index defaults to 0. Skins 0 and 1 share the blue text color.
        currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
        switch (currentTheme)
        {
        case 0:
            cs = getResources().getColor(R.color.blue);
            break;
        case 1:
            cs = getResources().getColor(R.color.blue);
            break;
        case 2:
            cs = getResources().getColor(R.color.theme_chinese_ink2);
            break;
        case 3:
            cs = getResources().getColor(R.color.theme_lotus3);
            break;
        case 4:
            cs = getResources().getColor(R.color.theme_tea4);
            break;
        case 5:
            cs = getResources().getColor(R.color.theme_winter_sun5);
            break;
        case 6:
            cs = getResources().getColor(R.color.theme_valentine6);
            break;
        case 7:
            cs = getResources().getColor(R.color.theme_newyear7);
            break;
        case 8:
            cs = getResources().getColor(R.color.theme_watercolour8);
            break;
        case 9:
            cs = getResources().getColor(R.color.theme_antumn_leaves9);
            break;
        case 10:
            cs = getResources().getColor(R.color.theme_castle10);
            break;
        case 11:
            cs = getResources().getColor(R.color.theme_dandelion11);
            break;
        case 12:
            cs = getResources().getColor(R.color.theme_dirty_night12);
            break;
        case 13:
            cs = getResources().getColor(R.color.theme_rose13);
            break;
        case 14:
            cs = getResources().getColor(R.color.theme_spring14);
            break;
        case 15:
            cs = getResources().getColor(R.color.theme_foodie15);
            break;
        default:
            break;
        }
        // Both branches load the button, title and play assets of the chosen skin. They differ
        // only in the back-button image: title_back_top.png for skin 0 and title_menu.png for
        // every other skin.
        if (currentTheme == 0)
        {
            btn_topic_sumbit.setBackgroundDrawable(CommonUtils.getDrawable(this,
                    "SkinTheme/" + currentTheme + "/login_button_bg.png"));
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
