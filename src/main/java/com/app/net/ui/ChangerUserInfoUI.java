/*
 * Lets the user edit a profile (avatar, background, nickname, sex and signature) that arrives as a
 * UserInfo extra and is kept in the shared userInfo field. Every edit changes that field and then
 * calls cacheUserInfo, which posts the whole record to the edit endpoint and reports back through
 * mHandler: on success it broadcasts the updated record, otherwise it shows a toast. Image edits
 * take a longer path: changeIcon records whether the avatar or the background is being changed,
 * then the gallery (101) or camera (102) result goes to the crop activity (2), and the cropped
 * bitmap is compressed, written to head.jpg, uploaded, and its returned path is saved through
 * cacheUserInfo. changeIcon must be set before changeIcon() runs, because the crop and upload
 * steps read it again after the external activities return.
 */
package com.app.net.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.bean.MessageInfo;
import com.app.net.bean.UploadPictureInfo;
import com.app.net.bean.UserInfo;
import com.app.net.utils.BitmapUtils;
import com.app.net.utils.CommonUtils;
import com.app.net.utils.JsonUtils;
import com.app.net.utils.UIUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * 
 * @Description:修改用户资料界面
 */
public class ChangerUserInfoUI extends Activity implements OnClickListener {

	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.ib_play)
	ImageButton ib_play;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.rl_content_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.rl_change_userIcon)// 头像
	RelativeLayout rl_icon;
	@ViewInject(R.id.rl_change_user_nickName)// 昵称
	RelativeLayout rl_nickName;
	@ViewInject(R.id.rl_changer_usersex)// 性别
	RelativeLayout rl_userSex;
	@ViewInject(R.id.rl_change_user_introduce)// 个性签名
	RelativeLayout rl_introduce;
	@ViewInject(R.id.iv_change_userIcon)// 头像
	ImageView iv_icon;
	@ViewInject(R.id.rl_change_user_bg)// 背景
	RelativeLayout rl_bg;
	@ViewInject(R.id.iv_change_user_bg)
	ImageView iv_bg;
	@ViewInject(R.id.tv_change_user_nickName)
	TextView tv_nickName;
	@ViewInject(R.id.tv_change_user_sex)
	TextView tv_sex;
	@ViewInject(R.id.tv_change_user_introduce)
	TextView tv_introduce;
	/**
	 * Picture-source dialog built by changeIcon(). The cancel row and the 101/102 results dismiss
	 * it, so it must already be assigned when they run. The nickname and signature dialogs use
	 * locals that shadow this field.
	 */
	private AlertDialog dialog;
	/**
	 * 0 means avatar and 1 means background. It picks the dialog title, the crop size and which
	 * field and view the upload result updates, and it keeps its value across the gallery, camera
	 * and crop round trips.
	 */
	private int changeIcon;
	/**
	 * The one mutable record that every edit changes before the whole of it is posted. It is null
	 * when the launching intent has no extra, and the edit handlers assume it is non-null.
	 */
	private UserInfo userInfo;
	/**
	 * Created lazily by whichever request method runs first, then reused by all later requests.
	 */
	private HttpUtils httpUtils;
	/**
	 * Holds the last cropped bitmap after compression.
	 */
	private Bitmap bitmap;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Network callbacks post only a what code here: 0 broadcasts the saved record, 1 reports a
	 * rejected or unparsable reply, and 2 reports a network failure. It is created while the
	 * activity is constructed, so handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The broadcast carries the whole userInfo under "ChangeUserInfo", whose case
				// differs from the incoming extra key "changeUserInfo".
				Intent intent = new Intent();
				intent.setAction("com.app.net.changeUserIcon");
				Bundle bundle = new Bundle();
				bundle.putParcelable("ChangeUserInfo", userInfo);
				intent.putExtras(bundle);
				System.out.println("userInfo:"+userInfo.toString());
				sendBroadcast(intent);
				break;
			case 1:
				Toast.makeText(ChangerUserInfoUI.this.getApplicationContext(),
						"修改用户信息失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ChangerUserInfoUI.this.getApplicationContext(),
						"当前网络不可用,请检查你的网络设置", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_userinfo);
		// Injection resolves the @ViewInject ids against the content view, so it must follow
		// setContentView. Every later step uses the injected fields.
		ViewUtils.inject(this);
		tv_title.setText("编辑资料");
		setTitleSkin();//设置头部背景图片皮肤
		// Must run before initDate, which uses loader and options to display the images.
		initImageLoader();//初始化图片加载器
		initDate();//初始化数据
		setOnClick();//设置点击事件
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// When the extra is missing, the views keep their layout defaults and userInfo stays null.
		userInfo = getIntent().getParcelableExtra("changeUserInfo");
		// 设置用户信息
		if (userInfo != null) {
		
			// 设置头像
			if (!TextUtils.isEmpty(userInfo.getPhoto())) {
				// Stored photo paths are relative, so the server base is prepended. The avatar
				// uses the rounded options.
				loader.displayImage(
						"http://www.musicapp.example" + userInfo.getPhoto(),
						iv_icon, options);
			}
			// 设置背景
			if (!TextUtils.isEmpty(userInfo.getBackdrop())) {
				// The background is loaded without options, so it is not rounded and uses the
				// loader's defaults.
				loader.displayImage(
						"http://www.musicapp.example" + userInfo.getBackdrop(),
						iv_bg);
			}
			// 设置昵称
			tv_nickName.setText(userInfo.getNickname());
			// 设置性别
			setUserSex(userInfo.getSex());
			// 设置个性签鸣
			if (!TextUtils.isEmpty(userInfo.getIntro())) {
				// An empty signature leaves the layout's placeholder text in place.
				tv_introduce.setText(userInfo.getIntro());
			}
		}
	}

	/**
	 * 初始化图片加载器的一些数据
	 */
	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// Memory and disk caching are off, so the images are fetched again each time the screen
		// opens. RoundedBitmapDisplayer(100) rounds the corners with radius 100.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * 根据用户信息中的性别字段设置性别
	 * 
	 * @param sex
	 *            0 为女，1 为男
	 */
	private void setUserSex(int sex) {
		// A value other than 0 or 1, such as 2, leaves the sex text unchanged.
		if (sex == 0) {
			tv_sex.setText("女");
		} else if (1 == sex) {
			tv_sex.setText("男");
		}
	}

	/**
	 * 设置点击事件
	 */
	private void setOnClick() {
		ib_back.setOnClickListener(this);
		ib_play.setOnClickListener(this);
		rl_icon.setOnClickListener(this);
		rl_bg.setOnClickListener(this);
		rl_nickName.setOnClickListener(this);
		rl_userSex.setOnClickListener(this);
		rl_introduce.setOnClickListener(this);
	}

	/**
	 * 设置头部皮肤背景图片
	 */
	private void setTitleSkin() {
		// The theme index is stored under "currentStytle" and defaults to 0. It selects the asset
		// folder, for example theme 3 reads "SkinTheme/3/title_bg.png".
		int currentTheme = CommonUtils.getIntData(this, "currentStytle", 0);
		// Both branches load the same background and play icon. Only theme 0 shows title_back_top
		// on the back button, while other themes show title_menu.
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

	@Override
	public void onClick(View v) {
		// One listener serves the title bar, the edit rows and the rows inside the picture-source
		// dialog, because changeIcon() registers this activity on those rows too.
		switch (v.getId()) {
		case R.id.rl_change_userIcon:
			// 更改头像
			changeIcon = 0;
			changeIcon();
			break;
		case R.id.rl_change_user_bg:
			// 更改背景
			changeIcon = 1;
			changeIcon();
			break;
		case R.id.rl_change_user_nickName:
			// 更改昵称
			changeUserNickName();
			break;
		case R.id.rl_changer_usersex:
			// 更改性别
			changeUserSex();
			break;
		case R.id.rl_change_user_introduce:
			// 个性签名
			changeUserIntroduce();
			break;
		case R.id.ib_back:
			// 关闭当前界面
			finish();
			break;
		// Row from the picture-source dialog. Its gallery pick comes back as request 101.
		case R.id.tv_mine_center_select_photos:
			// 本地相册选取
			Intent intentFromGallery = new Intent();
			// 设置文件类型
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			// 打开相册
			startActivityForResult(intentFromGallery, 101);

			break;
		case R.id.tv_mine_center_take_picture:
			// 拍照获取图片
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (CommonUtils.isSdcardExist()) {
				// With storage present, the camera writes the full image to head.jpg, which the
				// 102 branch reads back. Without storage, the 102 branch only shows a toast.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"/DCIM/Camera/head.jpg")));
			}
			startActivityForResult(intentFromCapture, 102);

			break;
		case R.id.tv_mine_center_picture_cancel:
			// 取消
			dialog.dismiss();
			break;
		case R.id.ib_play:
			// 播放音乐界面
			startActivity(new Intent(this, PlayMusicLrcUI.class));
			break;
		}
	}

	/**
	 * 设置个性签名
	 */
	private void changeUserIntroduce() {
		View changeNicknameView = UIUtils
				.inflate(R.layout.change_user_info_introduce_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A local dialog, separate from the picture-source dialog field.
		final AlertDialog dialog = builder.create();
		dialog.setView(changeNicknameView, 0, 0, 0, 0);
		final EditText et_introduce = (EditText) changeNicknameView
				.findViewById(R.id.et_change_introduce);
		// 设置确定和取消按钮
		Button bt_ok = (Button) changeNicknameView
				.findViewById(R.id.bt_change_introduce_ok);
		Button bt_cancel = (Button) changeNicknameView
				.findViewById(R.id.bt_change_introduce_cancel);
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and is rejected.
				String introduce = et_introduce.getText().toString().trim();
				if (TextUtils.isEmpty(introduce)) {
					Toast.makeText(ChangerUserInfoUI.this.getApplicationContext(),
							"签名不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The local record and the label change before the server answers. A failed
					// save only shows a toast and does not roll them back.
					userInfo.setIntro(introduce);
					//缓存用户信息
					cacheUserInfo(userInfo);
					tv_introduce.setText(introduce);
					dialog.dismiss();
				}
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 更改昵称
	 */
	private void changeUserNickName() {
		// Reuses the add-music-list dialog layout, retitled and given a new hint for nicknames.
		View changeNicknameView = UIUtils
				.inflate(R.layout.mine_center_add_music_list_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(changeNicknameView, 0, 0, 0, 0);
		TextView tv_title = (TextView) changeNicknameView
				.findViewById(R.id.tv_add_info);
		tv_title.setText("修改昵称");
		final EditText et_nickNmae = (EditText) changeNicknameView
				.findViewById(R.id.et_add_music_list_name);
		et_nickNmae.setHint("请输入昵称");
		// 设置确定和取消按钮
		Button bt_ok = (Button) changeNicknameView.findViewById(R.id.bt_ok);
		Button bt_cancel = (Button) changeNicknameView
				.findViewById(R.id.bt_cancel);
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saving waits for the server check in isEnabledNickName, and the dialog stays
				// open until it passes.
				final String nickName = et_nickNmae.getText().toString().trim();
				if (TextUtils.isEmpty(nickName)) {
					Toast.makeText(ChangerUserInfoUI.this.getApplicationContext(),
							"昵称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 验证昵称是否可用
					isEnabledNickName(nickName, dialog);
				}
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 验证当前昵称是否可用
	 * 
	 * @param nickName
	 *            要验证的昵称
	 * @param dialog
	 *            修改昵称的对话框
	 */
	protected void isEnabledNickName(final String nickName,
			final AlertDialog dialog) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// 昵称作为查询参数需要编码
		String encodedNickName;
		try {
			// Encodes for the query string, for example "a b" becomes "a+b". UTF-8 is a charset
			// every JVM must support, so the fallback is not expected to run.
			encodedNickName = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedNickName = nickName;
		}
		httpUtils.send(
				HttpMethod.GET,
				"http://www.musicapp.example/api/checkNickName?nickname="
						+ encodedNickName, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The body is parsed twice, once for each field, and code is compared
							// as a string.
							String code = JsonUtils.getInstance()
									.JSON(responseInfo.result)
									.getString("code");
							String message = JsonUtils.getInstance()
									.JSON(responseInfo.result)
									.getString("message");
							// Only "1000" accepts the name and closes the dialog. Any other code
							// shows the server's message and leaves the dialog open for another
							// try.
							if (code.equals("1000")) {// 昵称可用
								// 更新用户信息中的昵称
								userInfo.setNickname(nickName);
								// 缓存新的用户信息到服务器
								cacheUserInfo(userInfo);
								// 设置新的昵称到界面上
								tv_nickName.setText(nickName);
								dialog.dismiss();

							} else {

								Toast.makeText(ChangerUserInfoUI.this,
										message, Toast.LENGTH_SHORT).show();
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
	 * 更改性别
	 */
	private void changeUserSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		String[] sexs = { "女", "男" };
		// The checked row is the stored sex used as an index, so the array order 女 = 0, 男 = 1 must
		// match setUserSex.
		builder.setSingleChoiceItems(sexs, userInfo.getSex(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 设置用户信息到服务器端
						userInfo.setSex(which);
						//缓存用户信息
						cacheUserInfo(userInfo);
						// 更改显示的性别
						setUserSex(which);
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 跟新图标的显示页面
	 */
	public void changeIcon() {
		View iconView = UIUtils
				.inflate(R.layout.mine_center_change_user_icon_dialog);
		TextView tv_icon_title = (TextView) iconView
				.findViewById(R.id.tv_mine_center_change_icon);
		if (changeIcon == 0) {
			tv_icon_title.setText("更改头像");
		} else if (changeIcon == 1) {
			tv_icon_title.setText("更改背景");
		}
		TextView tv_select_photos = (TextView) iconView
				.findViewById(R.id.tv_mine_center_select_photos);
		TextView tv_take_picture = (TextView) iconView
				.findViewById(R.id.tv_mine_center_take_picture);
		TextView tv_cancel = (TextView) iconView
				.findViewById(R.id.tv_mine_center_picture_cancel);
		tv_select_photos.setOnClickListener(this);
		tv_take_picture.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Assigned to the field so onClick and onActivityResult can dismiss this dialog later.
		dialog = builder.create();
		dialog.setView(iconView, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the gallery pick. data is null when the user backs out, and then nothing is
		// cropped.
		if (requestCode == 101) {
			dialog.dismiss();
			if (data != null) {
				Uri uri = data.getData();
				// 裁剪图片
				startPhotoZoom(uri);
			}
		} else if (requestCode == 102) {
			dialog.dismiss();

			// Reads the same head.jpg path the camera was told to write to, so the two paths must
			// stay identical.
			if (CommonUtils.isSdcardExist()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/DCIM/Camera/head.jpg");
				Uri uri = Uri.fromFile(tempFile);
				startPhotoZoom(uri);

			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
						.show();
			}
		} else if (requestCode == 2) {
			// 2 is the crop result, which carries the bitmap in its extras.
			if (data != null) {
				getImageToView(data);
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 *            要裁剪的图片
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// 裁剪宽高比例
			if (changeIcon == 1) {
				// 不是头像设置时的设置
				// 裁剪宽高比例
				intent.putExtra("aspectX", 2);
				intent.putExtra("aspectY", 1);
				// 裁剪后输出图片的尺寸大小
				intent.putExtra("outputX", 400);
				intent.putExtra("outputY", 200);
			} else {
				// 头像设置时的设置
				// 裁剪宽高比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// 裁剪后输出图片的尺寸大小
				intent.putExtra("outputX", 320);
				intent.putExtra("outputY", 320);
			}

			// return-data makes the crop activity return the bitmap in the "data" extra, which
			// getImageToView reads.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);

		}
	}

	/**
	 * 取出裁剪后的图片，压缩后上传
	 *
	 * @param data
	 *            裁剪返回的数据
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Cropped images of 400×200 or 320×320 are normally far under the 2 MB limit, so
			// compressImage usually returns them unchanged.
			bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				bitmap = compressImage(bitmap);
				// 上传到服务器
				uploadUserIcon(bitmap);
			}
		}
	}

	/**
	 * 压缩图片到2M
	 * 
	 * @param bitmap2
	 *            要压缩的图片
	 */
	private Bitmap compressImage(Bitmap bitmap2) {
		if (bitmap2 != null) {
			// The threshold is 2048 × 1024 = 2,097,152 bytes. A bitmap at or below it is returned
			// as is.
			int bitmapSize = BitmapUtils.getBitmapSize(bitmap2);
			ByteArrayOutputStream baos;
			int options = 100;
			try {
				if (bitmapSize > 2048 * 1024) {
					baos = new ByteArrayOutputStream();
					// A first JPEG pass at quality 50 is tried. If that is already at most 2048 KB
					// the loop is skipped, otherwise the loop retries at quality 100, 90, 80 and
					// so on until the output fits.
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					while (baos.toByteArray().length / 1024 > 2048) {
						baos.reset(); // 重置baos即清空baos
						bitmap2.compress(Bitmap.CompressFormat.JPEG, options,
								baos); // 这里压缩options%，把压缩后的数据存放到baos中
						options -= 10;// 每次都减少10
					}
					ByteArrayInputStream isBm = new ByteArrayInputStream(
							baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
					// Decoding the JPEG bytes produces a new bitmap that replaces the argument.
					bitmap2 = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns the input unchanged when it is null or small enough.
		return bitmap2;
	}

	/**
	 * 上传用户头像到服务器
	 * 
	 * @param bitmap
	 *            要上传的图片
	 */
	private void uploadUserIcon(final Bitmap bitmap) {
		try {
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			RequestParams params = new RequestParams();
			// Overwrites head.jpg, the same file the camera used, at quality 100. It is flushed
			// and closed before being attached, because the upload reads the file from disk.
			FileOutputStream out = new FileOutputStream(new File(
					Environment.getExternalStorageDirectory()
							+ "/DCIM/Camera/head.jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// 参数
			params.addBodyParameter(
					"file",
					new File(Environment.getExternalStorageDirectory()
							+ "/DCIM/Camera/head.jpg"));
			httpUtils.send(HttpMethod.POST,
					"http://www.musicapp.example/api/uploadPicture", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							System.out.println("result:" + result);
							Gson gson = new Gson();
							try {
								// The reply is nested: "info" is itself a JSON string whose "file"
								// member Gson maps to UploadPictureInfo.
								String info = JsonUtils.getInstance()
										.JSON(result).getString("info");
								String file = JsonUtils.getInstance()
										.JSON(info).getString("file");
								UploadPictureInfo loadInfo = gson.fromJson(
										file, UploadPictureInfo.class);
								if (loadInfo == null) {
									mHandler.sendEmptyMessage(1);
								} else {
									// 设置新的图标到应用当中
									if (changeIcon == 0) {
										// 更改的是头像
										userInfo.setPhoto(loadInfo.path);
										// The avatar view gets a rounded copy, while the
										// background shows the bitmap as is.
										iv_icon.setImageBitmap(BitmapUtils
												.toRoundBitmap(bitmap));
									} else if (changeIcon == 1) {
										// 更改的是背景
										userInfo.setBackdrop(loadInfo.path);
										iv_bg.setImageBitmap(bitmap);
									}
									// 设置用户信息缓存
									cacheUserInfo(userInfo);
								}

							} catch (JSONException e) {
								mHandler.sendEmptyMessage(1);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mHandler.sendEmptyMessage(2);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存用户信息
	 * 
	 * @param userInfo
	 *            要提交到服务器的用户信息
	 */
	public void cacheUserInfo(final UserInfo userInfo) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// A null record sends nothing.
		if (userInfo != null) {
			RequestParams params = new RequestParams();
			// Every field is posted on each save, so one edit resends the whole profile. Sex is
			// sent as text, for example 1 as "1".
			params.addBodyParameter("id", userInfo.getId());
			params.addBodyParameter("photo", userInfo.getPhoto());
			params.addBodyParameter("backdrop", userInfo.getBackdrop());
			params.addBodyParameter("nickname", userInfo.getNickname());
			params.addBodyParameter("sex", userInfo.getSex() + "");
			params.addBodyParameter("intro", userInfo.getIntro());
			httpUtils.send(HttpMethod.POST,
					"http://www.musicapp.example/api/editUserInfo", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Gson gson = new Gson();
							// A code of 1000 means the edit was saved and leads to the broadcast.
							// Any other code, or a null parse, leads to the failure toast.
							MessageInfo info = gson.fromJson(
									responseInfo.result, MessageInfo.class);
							if (info != null) {
								if (info.code == 1000) {// 编辑成功
									mHandler.sendEmptyMessage(0);
								} else {// 编辑失败
									mHandler.sendEmptyMessage(1);
								}
							} else {

								mHandler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mHandler.sendEmptyMessage(2);
						}
					});
		}
	}
}
