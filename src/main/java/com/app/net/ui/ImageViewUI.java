/*
 * Shows one full-screen image whose source depends on the "MinecCollectPictureUI" extra. When that
 * extra is empty, the image is loaded from a network host with the "imageview" path appended. For
 * the two known extra values, the path is decoded as a local file. A tap on the image closes the
 * screen. The action button opens a bottom popup whose first entry either saves the loaded network
 * bitmap as a JPEG under Chao/Image, or deletes the local file and closes. The bitmap field is set
 * only in the loader's completion callback, which is also when the button appears for network
 * images.
 */
package com.app.net.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.net.R;
import com.app.net.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

public class ImageViewUI extends Activity implements View.OnClickListener{
	@ViewInject (R.id.pb_imageview)
	private ProgressBar pb;
	@ViewInject (R.id.iv_imageview)
	private ImageView iv;
	/**
	 * For network loads this holds a path relative to the host; in the local modes it holds an
	 * absolute file path.
	 */
	private String url;
	private String parameter;
	private PopupWindow popWindow;
	@ViewInject (R.id.ib_imageview)
	ImageButton ib_view;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		ViewUtils.inject(this);
		url = getIntent().getStringExtra("imageview");//获取图片的URl
		parameter = getIntent().getStringExtra("MinecCollectPictureUI");
		System.out.println("parameter:"+parameter);
		// An extra value other than the two names checked below matches no branch, so nothing is
		// decoded and the progress bar stays visible.
		if(TextUtils.isEmpty(parameter)){//如果parameter为空，则是网络加载
			ib_view.setVisibility(View.GONE);//隐藏收藏按钮
			setNetImageView();	
		}else if("MinecCollectPictureUI".equals(parameter)){
			pb.setVisibility(View.GONE);
			Bitmap bm = BitmapFactory.decodeFile(url);
			iv.setImageBitmap(bm);
		}else if("MinePhotoAlbumUI".equals(parameter)){
			pb.setVisibility(View.GONE);
			ib_view.setVisibility(View.GONE);//我的相册隐藏收藏和删除按钮。
			Bitmap bm = BitmapFactory.decodeFile(url);
			iv.setImageBitmap(bm);
		}
	}
	
	@OnClick(R.id.iv_imageview)
	public void close(View v){
		finish();
	}
	
	@OnClick(R.id.ib_imageview)
	public void collect(View v){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View manageView = inflater.inflate(R.layout.manage_collect_picture_popup_window, null);
		// Measuring with unspecified specs gives getMeasuredHeight a value before the popup is
		// built; the width is fixed at 600 pixels.
		manageView.measure(0, 0);
		TextView tv_manager=(TextView) manageView.findViewById(R.id.tv_manager_collect_picture);
		// The label follows the same test as onClick: network mode saves the image, while the
		// local modes delete it.
		if(TextUtils.isEmpty(parameter)){
			tv_manager.setText("收藏");
		}else{
			tv_manager.setText("删除");
		}
		tv_manager.setOnClickListener(this);
		TextView tv_cancle=(TextView) manageView.findViewById(R.id.tv_collect_picture_cancel);
		tv_cancle.setOnClickListener(this);
		// A background drawable, outside touch and focus together let a touch outside the popup
		// dismiss it.
		popWindow = new PopupWindow(manageView, 600, manageView.getMeasuredHeight());
		// 支持外部点击事件
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.showAtLocation(manageView, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * The image address is the host prefix followed by url, so a url of "/img/a.jpg" is appended
	 * directly after the host.
	 */
	public void setNetImageView(){
		// 调用这个方法可以进行网络图片的加载和设置
		ImageLoader loader = ImageLoader.getInstance();
		// 调用默认的配置对象加载图片
		loader.displayImage("http://www.music-host.example" + url, iv,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// This runs only on success; after a failed load the progress bar stays,
						// the button stays hidden and bitmap stays null.
						pb.setVisibility(View.GONE);
						ib_view.setVisibility(View.VISIBLE);//当加载完成，才显示收藏图标。
						bitmap = loadedImage;//获取图片文件
					}

			// 当取消图片的加载操作时回调此方法,比如退出程序
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_manager_collect_picture:
			// In network mode the popup closes before saving, and the toast reports the result of
			// cacheImage. Otherwise the file at url is deleted and the viewer closes.
			if(TextUtils.isEmpty(parameter)){
			popWindow.dismiss();
			if(cacheImage(bitmap)){
				Toast.makeText(ImageViewUI.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ImageViewUI.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
			}else{
				CommonUtils.deleteFolderFile(url, true);
				finish();
			}
			break;

		case R.id.tv_collect_picture_cancel:
				popWindow.dismiss();
			break;

		}

	}
	/**
	 * 缓存图片，返回是否存好
	 */
	public boolean cacheImage(Bitmap bm) {
		// Any exception thrown inside the try, including a null bitmap reaching compress, ends up
		// returning false, which shows the failure toast.
		try {
			// 获取文件夹的绝对路径，把从网络加载得到的图片进行缓存（根据URL去截取图片的名称）
			String imageName = url.substring(url.lastIndexOf("/") + 1);
			File cacheDir = new File(Environment.getExternalStorageDirectory()+"/Chao/Image/");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File cacheFile = new File(cacheDir, imageName);
			FileOutputStream fos = new FileOutputStream(cacheFile);
			// The image is always written as JPEG at quality 100, whatever the source format; a
			// write that fails (a full storage) makes compress answer false.
			boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			// 写完之后关闭输出流
			fos.close();
			// The answer is whatever compress reported, and is decided only after the stream is
			// flushed and closed.
			return saved;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	

}
