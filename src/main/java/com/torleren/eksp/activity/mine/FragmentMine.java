/*
 * The "mine" tab: it shows either the logged-in panel (nickname and round avatar) or the login
 * prompt, depending only on whether a user object is cached in Share. It also shows the cached
 * doctor name, the medicine box name and MAC, and three switches saved in Share. refreshUserState
 * rebuilds all of this on create, on every onResume and after a profile change. Picture results
 * with request code 1 or 2 go to cropImage, and the crop returns under code 3. That bitmap is
 * saved to a file and uploaded, and on success the new avatar URL is written into the cached user
 * before a refresh. Clicks open other screens, and some of them first require login.
 */
package com.torleren.eksp.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.BitmapFiles;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.view.ToggleButton;
import com.torleren.eksp.view.InputDialog;
import com.torleren.eksp.view.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的页面
 */
public class FragmentMine extends Fragment {

	LogUtil logger = LogUtil.getInstance();
	private TitleBar titleBar = null;
	private RelativeLayout loggedInLayout, loggedOutLayout, favoritesLayout,
			circleLayout, doctorLayout;
	private ImageView headImage, nicknameIcon, cameraIcon;
	private TextView nicknameText, boxNameText, boxMacText,// 盒子信息
			doctorNameText;
	private ImageOptions headOptions;
	private ToggleButton soundToggle, shockToggle, lostToggle;// 盒子开关信息
	/**
	 * Set by refreshUserState from whether USER_INFO is cached.
	 */
	private Boolean loggedIn;
	private Button loginButton, removeButton;
	/**
	 * Dismissed by messageHandler, if non-null, before any message is handled.
	 */
	private Dialog progressDialog;
	/**
	 * Closed by messageHandler only after a successful nickname change.
	 */
	private InputDialog nicknameDialog;
	private Context context;
	/**
	 * Holds the cropped bitmap taken from the request-3 result.
	 */
	private Bitmap headBitmap;
	/**
	 * Set from the camera result path. The crop branch declares a local variable with the same
	 * name, which shadows this field there.
	 */
	private File imageFile;
	/**
	 * Written into the cached user when messageHandler reports success.
	 */
	private String newNickname;

	/**
	 * 加载页面布局时触发的方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.eksp_fragment_mine, container,
				false);
		bindViews(myView);
		// context is assigned after bindViews. The listeners read it only when clicked, so this
		// order works.
		context = getActivity();
		// 加载顶部标题
		initTitleBar(myView);
		// An 80dp square with a 40dp radius (half the side) draws the avatar as a circle. The
		// default head drawable is used while loading and on failure. These options must exist
		// before refreshUserState binds the avatar with them.
		headOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
				.setRadius(DensityUtil.dip2px(40))// 设置图片的角半径
				.setLoadingDrawableId(R.drawable.eksp_head_default)
				.setFailureDrawableId(R.drawable.eksp_head_default).build();

		// 加载用户信息
		refreshUserState();
		return myView;
	}

	/**
	 * 设置页面控件监听事件
	 *
	 * @param view
	 */
	private void bindViews(View view) {
		// Each clickable view gets its own MineClickListener instance. That class dispatches by
		// view id, so one class serves them all.
		loggedInLayout = (RelativeLayout) view.findViewById(R.id.loginLayout);
		headImage = (ImageView) view.findViewById(R.id.image_head);
		nicknameText = (TextView) view.findViewById(R.id.text_nickname);
		nicknameIcon = (ImageView) view.findViewById(R.id.image_nickname);
		cameraIcon = (ImageView) view.findViewById(R.id.image_camera);
		loggedOutLayout = (RelativeLayout) view.findViewById(R.id.nologinLayout);
		loginButton = (Button) view.findViewById(R.id.button_login);
		favoritesLayout = (RelativeLayout) view.findViewById(R.id.layout_myf);
		circleLayout = (RelativeLayout) view.findViewById(R.id.layout_mym);
		boxNameText = (TextView) view.findViewById(R.id.text_boxName);
		soundToggle = (ToggleButton) view.findViewById(R.id.tb_sound);
		shockToggle = (ToggleButton) view.findViewById(R.id.tb_shock);
		lostToggle = (ToggleButton) view.findViewById(R.id.tb_lost);
		removeButton = (Button) view.findViewById(R.id.button_remove);
		doctorLayout = (RelativeLayout) view.findViewById(R.id.layout_mydoc);
		doctorNameText = (TextView) view.findViewById(R.id.text_docname);
		boxMacText = (TextView) view.findViewById(R.id.text_boxMac);// Mac地址

		loginButton.setOnClickListener(new MineClickListener());
		nicknameText.setOnClickListener(new MineClickListener());
		nicknameIcon.setOnClickListener(new MineClickListener());
		headImage.setOnClickListener(new MineClickListener());
		cameraIcon.setOnClickListener(new MineClickListener());
		circleLayout.setOnClickListener(new MineClickListener());
		removeButton.setOnClickListener(new MineClickListener());
		favoritesLayout.setOnClickListener(new MineClickListener());
		doctorLayout.setOnClickListener(new MineClickListener());
	}

	/**
	 * 初始化头部标题信息
	 *
	 * @param view
	 */
	private void initTitleBar(View view) {
		// The TitleBar is created only once and reused if the view is inflated again. setView
		// rebinds it to the new layout.
		if (titleBar == null)
			titleBar = new TitleBar();
		titleBar.setView(view);
		titleBar.setTitle("我的");
		titleBar.setRightIcon(R.drawable.eksp_setting);
		titleBar.setRightClickListener(titleRightClickListener);

	}

	/**
	 * 右侧设置图标的点击事件
	 */
	private View.OnClickListener titleRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the right header button is handled; any other id does nothing.
			switch (view.getId()) {
				case R.id.head_right_btn:// 设置
					Intent intent = new Intent();
					intent.setClass(context, SettingActivity.class);
					startActivity(intent);
					break;
			}
		};
	};

	/**
	 * 刷新登录状态、医生、药盒和开关信息
	 */
	public void refreshUserState() {
		/* 验证是否登陆 */
		if (Share.getObject(ShareKeys.USER_INFO) != null) {
			// Logged-in state is decided solely by the presence of the cached USER_INFO object.
			loggedIn = true;
			loggedInLayout.setVisibility(View.VISIBLE);
			loggedOutLayout.setVisibility(View.GONE);
			/* 更新用户信息的界面 */
			UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
			logger.log(userInfo.toString());
			logger.log(userInfo.getHeadimg());
			nicknameText.setText(userInfo.getNickname());

			// xUtils loads the avatar asynchronously into headImage, using the circular options.
			x.image().bind(headImage, userInfo.getHeadimg(), headOptions);

			// The request is asynchronous. The cached doctor name set below shows at once, and the
			// server result replaces it when the response arrives.
			loadDoctorInfo();

		} else {
			// When logged out, the cached doctor keys are removed, so the doctor row below falls
			// back to "未绑定" (unbound).
			loggedIn = false;
			loggedInLayout.setVisibility(View.GONE);
			loggedOutLayout.setVisibility(View.VISIBLE);
			// 清空用户信息
			if (Share.getObject("doctorname") != null)
				Share.remove("doctorname");
			if (Share.getObject("doctorid") != null)
				Share.remove("doctorid");
		}

		/* 更新医生信息的界面 */
		if (Share.getString("doctorname") != null)
			doctorNameText.setText(Share.getString("doctorname"));
		else
			doctorNameText.setText("未绑定");
		/*  更新盒子信息的界面 */
		MedBoxInfo_Entity medBoxInfo = (MedBoxInfo_Entity) Share
				.getObject(ShareKeys.MED_BOX_INFO);
		// With no cached box, both texts are cleared so an earlier box does not stay on screen.
		if (medBoxInfo != null) {
			boxNameText.setText(medBoxInfo.getName());
			// Colons are stripped for display, e.g. "AA:BB:CC" becomes "AABBCC".
			boxMacText.setText(medBoxInfo.getMac().replaceAll(":", "")); // 去掉Mac中的冒号
		} else { // 清除残留数据
			boxNameText.setText("");
			boxMacText.setText("");
		}
		/* 声音震动和锁的信息 */
		if (Share.getBoolean(ShareKeys.SOUND_ENABLED, true)) {
			// The default is true, so all three switches show on when nothing has been stored yet.
			soundToggle.setOn();
		}
		if (Share.getBoolean(ShareKeys.SHOCK_ENABLED, true)) {
			shockToggle.setOn();
		}
		if (Share.getBoolean(ShareKeys.LOST_ENABLED, true)) {
			lostToggle.setOn();
		}
		// Listeners are attached again on each refresh. Each one writes the new state straight
		// under its key, and refreshUserState reads that key back on the next resume.
		soundToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {

			@Override
			public void onToggleChanged(boolean on) {
				if (on) {
					Share.putBoolean(ShareKeys.SOUND_ENABLED, true);
				} else {
					Share.putBoolean(ShareKeys.SOUND_ENABLED, false);
				}
			}
		});
		shockToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {

			@Override
			public void onToggleChanged(boolean on) {
				if (on)
					Share.putBoolean(ShareKeys.SHOCK_ENABLED, true);
				else
					Share.putBoolean(ShareKeys.SHOCK_ENABLED, false);

			}
		});
		lostToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {

			@Override
			public void onToggleChanged(boolean on) {
				if (on)
					Share.putBoolean(ShareKeys.LOST_ENABLED, true);
				else
					Share.putBoolean(ShareKeys.LOST_ENABLED, false);

			}
		});

	}

	/**
	 * 用户医生绑定信息来获取医生信息
	 */
	private void loadDoctorInfo() {
		// uid stays "0" if no user is cached, although this method is called only on the logged-in
		// path.
		String uid = "0";
		UserInfo userInfo = null;
		userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		if (userInfo != null)
			uid = userInfo.getId();

		RequestParams params = new RequestParams("http://medbox.example//app/CheckDocByLogin.ashx");
		params.addQueryStringParameter("pid", uid);

		// Errors and cancellation are ignored, so after a failure the doctor row keeps the cached
		// name.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					logger.log(result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// status is handled as a string; "1" means a doctor is bound.
					if ("1".equals(status) || "1" == status) {
						JSONArray jsonArray = jsonObject.getJSONArray("info");
						// Only the first element of "info" is used. An empty array throws a
						// JSONException, which is logged and leaves the text unchanged.
						JSONObject info = jsonArray.getJSONObject(0);
						String docid = info.getString("id");
						String docname = info.getString("truename");
						// These plain-string keys are read by refreshUserState and by the
						// doctor-row click.
						Share.putString("doctorname", docname);
						Share.putString("doctorid", docid);
						doctorNameText.setText(docname);
					} else {
						// 清除残留的缓存数据
						if (Share.getObject("doctorname") != null)
							Share.remove("doctorname");
						if (Share.getObject("doctorid") != null)
							Share.remove("doctorid");
						doctorNameText.setText("未绑定");
					}
				} catch (Exception e) {
					logger.error(e);
				}

			}
		});

	}

	/**
	 * 监听事件
	 * 
	 */
	private class MineClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Dispatch is by view id. The nickname text, its icon, the avatar and the camera icon
			// all open UserInfoActivity.
			if (id == R.id.button_login) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			} else if (id == R.id.text_nickname) {
				startActivity(new Intent(context, UserInfoActivity.class));
			} else if (id == R.id.image_nickname) {
				startActivity(new Intent(context, UserInfoActivity.class));
			} else if (id == R.id.image_head) {
				startActivity(new Intent(context, UserInfoActivity.class));
			} else if (id == R.id.image_camera) {
				startActivity(new Intent(context, UserInfoActivity.class));
			} else if (id == R.id.layout_mym) {
				// The circle and favorites screens require a cached user; otherwise a "请先登录" (log
				// in first) toast is shown.
				if (Share.getObject(ShareKeys.USER_INFO) != null) {
					Intent intent = new Intent();
					intent.setClass(context, FragmentMineCircle.class);
					startActivity(intent);
				} else {
					ToastHelper.getInstance(context).show("请先登录");
				}
			} else if (id == R.id.button_remove) {
				// No box data is changed here; the fragment only broadcasts the action
				// "removebox".
				Intent intent = new Intent();
				intent.setAction("removebox");
				context.sendBroadcast(intent);
			} else if (id == R.id.layout_myf) {
				if (Share.getObject(ShareKeys.USER_INFO) != null) {
					Intent intent = new Intent();
					intent.setClass(context, MineKnowCollectionActivity.class);
					startActivity(intent);
				} else {
					ToastHelper.getInstance(context).show("请先登录");
				}

			} else if (id == R.id.layout_mydoc) {
				// Without a cached user this opens login. With one it opens DoctorInfoActivity,
				// adding an extra only when a doctor name is cached.
				Intent intent = new Intent();
				UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
				if (userInfo == null) {
					intent.setClass(context, LoginActivity.class);
				} else if (Share.getString("doctorname") != null) {
					intent.putExtra("doctorid", "doctorid");
					intent.setClass(context, DoctorInfoActivity.class);
				} else {
					intent.setClass(context, DoctorInfoActivity.class);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUserState();
	}

	/**
	 * Runs on the thread that created it. what == 1 carries a nickname-change response. The
	 * HttpClientUtil codes map to network error toasts.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					try {
						String response = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.getString("isok");
						// "isok" equal to "0" means failure; any other value counts as success.
						if (result == "0" || result.equals("0")) {
							ToastHelper.getInstance(context).show("修改失败，请重试");
						} else {
							ToastHelper.getInstance(context).show("修改成功");
							// 修改缓存中的用户信息
							UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
							// A missing cached user throws inside the try and ends in the "服务器异常"
							// (server error) toast.
							userInfo.setNickname(newNickname);
							Share.putObject(ShareKeys.USER_INFO, userInfo);
							// 刷新我的界面
							refreshUserState();
							nicknameDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastHelper.getInstance(context).show("服务器异常");
					}
					break;
				case HttpClientUtil.APP_HTTP_ERRO:
					ToastHelper.getInstance(context).show("服务器异常");
					break;
				case HttpClientUtil.APP_HTTP_NET:
					ToastHelper.getInstance(context).show("网络不稳定,请重试");
					break;
				case HttpClientUtil.APP_HTTP_TIMEOUT:
					ToastHelper.getInstance(context).show("访问服务器超时,请重试");
					break;
				case HttpClientUtil.APP_HTTP_NO_ADDRESS:
					ToastHelper.getInstance(context).show("域名地址有误");
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled pickers and crops fall through.
		if (resultCode == Activity.RESULT_OK) {
			// 结果码不等于取消时候
			switch (requestCode) {
				case 2:// 相册
					// Gallery result: the picked URI goes to cropImage, and a null intent is
					// skipped.
					if (data != null) {
						Uri uri = data.getData();
						cropImage(uri);
					}
					break;
				case 1:// 相机
					if (CommonUtil.isExternalStorageMounted()) {
						// The camera result carries the saved photo's path in the "image_path"
						// extra.
						String imagePath = data.getStringExtra("image_path");
						imageFile = new File(imagePath);
						cropImage(Uri.fromFile(imageFile));
					} else {
						ToastHelper.getInstance(context).show("未找到存储卡，无法存储照片！");
					}
					break;
				case 3:// 裁剪
					// The crop returns its bitmap in the "data" extra, because cropImage set
					// return-data.
					try {
						headBitmap = data.getParcelableExtra("data");
						UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String dateTime = sdf.format(new Date(System
								.currentTimeMillis()));
						// The name is the user id, "_", a yyyyMMddHHmmss timestamp and a random
						// code, e.g. "42_" plus 14 digits plus that code.
						final String fileName = userInfo.getId() + "_" + dateTime
								+ CommonUtil.generateRandomCode();
						final File imageFile = BitmapFiles.saveBitmap(headBitmap, fileName);
						// saveBitmap returning null ends in the "头像保存失败" (avatar save failed)
						// toast, and nothing is uploaded.
						if (imageFile != null) {
							final Dialog dialog = CommonUtil.createLoadingDialog(context, "上传中……");
							dialog.show();
							// Multipart upload: uid and suffix "jpeg" are query parameters, and
							// the file is the "img" body part.
							RequestParams params = new RequestParams("http://medbox.example//app/UserHeadImage.ashx");
							params.addQueryStringParameter("uid", userInfo.getId());
							params.addQueryStringParameter("suffix", "jpeg");
							params.addBodyParameter("img", imageFile, null);
							params.setMultipart(true);

							x.http().post(params, new Callback.CommonCallback<String>() {

								@Override
								public void onSuccess(String response) {
									logger.log(response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										String result = jsonObject.getString("isok");
										// On "1", the response's relative "url" is prefixed with
										// the server base and cached as the new avatar. The
										// refresh then shows it.
										if ("1".equals(result)) {
											ToastHelper.getInstance(context).show("头像上传成功");
											UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
											userInfo.setHeadimg("http://medbox.example//"
													+ jsonObject.getString("url"));
											logger.log(userInfo);
											Share.putObject(ShareKeys.USER_INFO, userInfo);
											refreshUserState();
										} else {
											ToastHelper.getInstance(context).show("头像上传失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinished() {
									// xUtils calls onFinished after whichever outcome callback
									// ran, so the dialog always closes and the temporary file is
									// always deleted by name.
									dialog.dismiss();
									BitmapFiles.delete(fileName);
								}

								@Override
								public void onError(Throwable throwable, boolean isOnCallback) {
									ToastHelper.getInstance(context).show("保存失败");
								}

								@Override
								public void onCancelled(Callback.CancelledException cancelledException) {
									ToastHelper.getInstance(context).show("已取消上传");
								}
							});

						} else {
							ToastHelper.getInstance(context).show("头像保存失败");
						}
					} catch (Exception e) {
						logger.error(e);
						e.printStackTrace();
					}
					break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImage(Uri uri) {//进行裁剪
		// Request code 3 matches the crop branch in onActivityResult.
		final int RETURN_DATA = 3;//跳转到的裁剪outPut数据使用的是Intent
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 设置裁剪区域的宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪区域的宽度和高度
		intent.putExtra("outputX", 189);
		intent.putExtra("outputY", 189);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 设置不需要人脸识别。
		intent.putExtra("noFaceDetection", true);
		// 由于没有保存到sd卡上，所以需要标记，才能返回数据到intent
		intent.putExtra("return-data", true);
		// The result comes back to onActivityResult, where case 3 reads the bitmap.
		startActivityForResult(intent, RETURN_DATA);
	}
}
