/*
 * Shows the signed-in user's profile from the object stored in Share under the user-info key, and
 * lets the user change it. Sex and birthday are edited in place: the new value is shown or stored
 * at once and posted through HttpClientUtil. responseHandler then keeps the change or rolls it
 * back, using previousSex and the stored birthday. The avatar goes from the camera or gallery to
 * the system crop screen and then to a multipart upload, and the returned URL is stored. Other
 * fields open separate edit screens, and a successful return re-reads the store; logout clears
 * stored data, broadcasts an action and closes.
 */
package com.torleren.eksp.activity.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.BitmapFiles;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ActionSheet;
import com.torleren.eksp.view.CircularImage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人设置
 */
public class UserInfoActivity extends BaseActivity {

  private ImageView headLeftButton;
  private CircularImage headImage;
  private ImageView cameraIcon;
  private TextView nicknameText;
  
  private RelativeLayout trueNameLayout;
  private TextView trueNameText;
  private RelativeLayout sexLayout;
  private TextView sexText;
  private RelativeLayout birthdayLayout;
  private TextView birthdayText;
  private RelativeLayout telLayout;
  private TextView telText;
  private RelativeLayout addressLayout;
  private TextView addressText;
  private RelativeLayout emailLayout;
  private TextView emailText;
  private Button logoutButton;
  
  /**
   * Set to this activity in onCreate; dialogs, toasts and the network callbacks that run later use
   * it.
   */
  private Context context;
  private File imageFile;
  /**
   * Built in openCamera from the user id, an underscore, a 14-digit timestamp and a random code,
   * plus ".jpg"; for id 42 it starts "42_".
   */
  private String pendingImageName;
  /**
   * Bitmap that the crop screen returns in the "data" extra; it is written to a file before
   * upload.
   */
  private Bitmap croppedBitmap;
  private ImageOptions imageOptions;
  
  /**
   * Shared by the sex and birthday requests; it is created when a request starts and dismissed by
   * responseHandler.
   */
  private Dialog progressDialog;
  /**
   * Sex value from before an optimistic change. It is non-null only while a sex request is
   * pending, and both responseHandler and restoreUnsavedChanges reset it to null.
   */
  private String previousSex;
  
  LogUtil logger = LogUtil.getInstance();
  /**
   * Receives replies to asyncRequest calls made with what code 1 (sex) or 2 (birthday), plus
   * HttpClientUtil's error codes.
   */
  Handler responseHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The dialog exists only once a request has started, so it may still be null here.
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      switch (msg.what) {
        // Sex reply. updateSex has already written the new sex to the store, so this branch only
        // has to keep it or reverse it.
        case 1: {
          try {
            String result = msg.obj.toString();
            JSONObject json = new JSONObject(result);
            String state = json.getString("isok");
            // isok "0" means the server refused the change, so the stored sex is switched to the
            // other of the two choices that updateSex can write.
            if (state == "0" || state.equals("0")) {
              ToastHelper.getInstance(context).show("修改失败！");
              UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
              String sex = userInfo.getSex();
              if ("男" == sex || "男".equals(sex)) {
                userInfo.setSex("女");
              } else {
                userInfo.setSex("男");
              }
              Share.putObject(ShareKeys.USER_INFO, userInfo);
            } else if (state == "1" || state.equals("1")) {
              ToastHelper.getInstance(context).show("修改成功！");
            }
            // Runs for every isok value, including one that is neither "0" nor "1". Clearing
            // previousSex records that no rollback is pending.
            refreshUserInfo();
            previousSex = null;
          } catch (Exception e) {
            // A missing or non-JSON reply lands here, and the optimistic change is undone.
            logger.logException(e);
            ToastHelper.getInstance(context).show("错误异常");
            restoreUnsavedChanges();
          }
          break;
        }
        // Birthday reply. The picker put the new date in birthdayText but not in the store, so
        // failure copies the stored date back to the view and success copies the view into the
        // store.
        case 2: {
          try {
            String result = msg.obj.toString();
            UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
            JSONObject json = new JSONObject(result);
            String state = json.getString("isok");
            if (state == "0" || state.equals("0")) {
              ToastHelper.getInstance(context).show("修改失败！");
              birthdayText.setText(userInfo.getBirthday());
            } else if (state == "1" || state.equals("1")) {
              ToastHelper.getInstance(context).show("修改成功！");
              userInfo.setBirthday(birthdayText.getText().toString());
              Share.putObject(ShareKeys.USER_INFO, userInfo);
            }
            logger.log(userInfo);
          } catch (Exception e) {
            logger.logException(e);
            ToastHelper.getInstance(context).show("错误异常");
          }
          // Sits outside the try so the view is re-synced with the store even after a parse error.
          refreshUserInfo();
          break;
        }
        // The server never confirmed the change, so a pending sex change and the displayed
        // birthday are put back.
        case HttpClientUtil.APP_HTTP_ERRO: {
          ToastHelper.getInstance(context).show("服务器异常");
          restoreUnsavedChanges();
          break;
        }
        case HttpClientUtil.APP_HTTP_NET:
          ToastHelper.getInstance(context).show("网络不稳定,请重试");
          restoreUnsavedChanges();
          break;
        case HttpClientUtil.APP_HTTP_TIMEOUT:
          ToastHelper.getInstance(context).show("访问服务器超时,请重试");
          restoreUnsavedChanges();
          break;
        case HttpClientUtil.APP_HTTP_NO_ADDRESS:
          ToastHelper.getInstance(context).show("您输入的域名地址有误");
          restoreUnsavedChanges();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.eksp_userinfo);
    // The views must be bound first, because refreshUserInfo below writes into them.
    this.initViews();
    this.context = this;
    // A 90dp square with a 45dp radius, half the side, so the head image is drawn as a circle; the
    // default head drawable covers loading and failure. It is built before refreshUserInfo, which
    // binds the image with these options.
    this.imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(90), DensityUtil.dip2px(90))
        .setRadius(DensityUtil.dip2px(45)).setLoadingDrawableId(R.drawable.eksp_head_default)
        .setFailureDrawableId(R.drawable.eksp_head_default).build();
    this.setBackIcon();
    this.refreshUserInfo();
  }

  private void initViews() {
    this.headLeftButton = (ImageView) findViewById(R.id.head_left_btn);
    this.headImage = (CircularImage) findViewById(R.id.ci_headimg);
    this.cameraIcon = (ImageView) findViewById(R.id.iv_camera);
    this.nicknameText = (TextView) findViewById(R.id.tv_nickname);
    this.trueNameLayout = (RelativeLayout) findViewById(R.id.rl_truename);
    this.trueNameText = (TextView) findViewById(R.id.tv_truename);
    this.sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
    this.sexText = (TextView) findViewById(R.id.tv_sex);
    this.birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
    this.birthdayText = (TextView) findViewById(R.id.tv_birthday);
    this.telLayout = (RelativeLayout) findViewById(R.id.rl_tel);
    this.telText = (TextView) findViewById(R.id.tv_tel);
    this.addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
    this.addressText = (TextView) findViewById(R.id.tv_address);
    this.emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
    this.emailText = (TextView) findViewById(R.id.tv_email);
    this.logoutButton = (Button) findViewById(R.id.button_loginout);

    // The listener keeps no state and switches on the view id, so each view can have its own
    // instance.
    this.headLeftButton.setOnClickListener(new ClickListener());
    this.cameraIcon.setOnClickListener(new ClickListener());
    this.headImage.setOnClickListener(new ClickListener());
    this.nicknameText.setOnClickListener(new ClickListener());
    this.trueNameLayout.setOnClickListener(new ClickListener());
    this.sexLayout.setOnClickListener(new ClickListener());
    this.birthdayLayout.setOnClickListener(new ClickListener());
    this.emailLayout.setOnClickListener(new ClickListener());
    this.addressLayout.setOnClickListener(new ClickListener());
    this.telLayout.setOnClickListener(new ClickListener());
    this.logoutButton.setOnClickListener(new ClickListener());
  }

  private void setBackIcon() {
    headLeftButton.setImageResource(R.drawable.eksp_go_back);
  }

  /**
   * Undoes optimistic edits after a failed request: the stored sex comes back from previousSex,
   * and the view's birthday comes back from the store.
   */
  private void restoreUnsavedChanges() {
    UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
    // A failed birthday request leaves the stored sex alone, because previousSex is set only by
    // updateSex.
    if (previousSex != null) {
      userInfo.setSex(previousSex);
      Share.putObject(ShareKeys.USER_INFO, userInfo);
      previousSex = null;
    }
    birthdayText.setText(userInfo.getBirthday());
    refreshUserInfo();
  }

  /**
   * Rebuilds every field of the screen from the stored user object, so after any edit the store is
   * the single source of truth.
   */
  private void refreshUserInfo() {
    UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
    String birthday = userInfo.getBirthday();
    this.logger.log(userInfo);
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    x.image().bind(headImage, userInfo.getHeadimg(), imageOptions);
    this.nicknameText.setText(userInfo.getNickname());
    this.trueNameText.setText(userInfo.getTruename());
    this.sexText.setText(userInfo.getSex());
    this.telText.setText(userInfo.getPhone());
    try {
      // An empty birthday leaves birthdayText as it is. Parsing and then formatting with
      // yyyy-MM-dd normalises the value, and because parse reads only the leading date, a trailing
      // time part is dropped.
      if(birthday.length() != 0){
        this.birthdayText.setText(dateformat.format(dateformat.parse(birthday)));
      }
    } catch (ParseException e) {
      // On a parse failure the previous text stays.
      this.logger.logException(e);
    }
    this.emailText.setText(userInfo.getEmail());
    this.addressText.setText(userInfo.getDetailaddress());
  }

  /**
   * Opens a date picker at the shown birthday, or at a fixed default when the text is empty. A
   * picked date is posted as request 2.
   */
  private void showBirthdayPicker() {
    String date = this.birthdayText.getText().toString().trim();
    if (date.isEmpty()) {
      date = "1980-06-15";
    }
    // yyyyMMdd form, split into year, month and day below
    date = DateUtil.stripDateSeparators(date);
    // Needs at least eight digits after stripping. Shorter text makes substring throw, and
    // non-digits make Integer.valueOf throw.
    String syear = date.substring(0, 4);
    String smonth = date.substring(4, 6);
    String sday = date.substring(6, 8);
    int year = Integer.valueOf(syear);
    int month = Integer.valueOf(smonth);
    int day = Integer.valueOf(sday);
    // The dialog's month is zero-based, hence month - 1 below: a text month of 06 opens the picker
    // at index 5.
    new DatePickerDialog(this.context, new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear comes back zero-based, so index 5 becomes 6 again before DateUtil.buildDate
        // assembles the string.
        String bd = DateUtil.buildDate(String.valueOf(year), String.valueOf((monthOfYear + 1)), String.valueOf(dayOfMonth));
        // Shown before the server answers; case 2 of responseHandler later saves it or overwrites
        // it.
        birthdayText.setText(bd);
        progressDialog = CommonUtil.createLoadingDialog(context, "提交...");
        progressDialog.show();
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", userInfo.getId());
        data.put("para", "birthday");
        data.put("value", bd);
        // what code 2 sends the reply to the birthday branch of responseHandler.
        HttpClientUtil.getInstance().asyncRequest(2, "http://app-server.example//app/UserFixUserInfo.ashx", data,
            HttpClientUtil.HttpMethod.POST, responseHandler);
      }
    }, year, month - 1, day).show();
  }

  /**
   * Item order matches updateSex: index 0 gives the first value and index 1 the second. Any other
   * index is ignored.
   */
  private void showSexDialog() {
    ActionSheet actionSheet = new ActionSheet(context);
    actionSheet.setCancelText("取消");
    actionSheet.addItems("男", "女");
    actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
      @Override
      public void onItemClick(int index) {
        logger.log(index);
        switch (index) {
          case 0:
            updateSex(0);
            break;
          case 1:
            updateSex(1);
            break;
        }
      }
    });
    actionSheet.setCancelable(true);
    actionSheet.show();
  }

  /**
   * Writes the chosen sex to the store right away, then posts it. The reply to what code 1
   * confirms the change or undoes it.
   */
  private void updateSex(Integer sex) {
    progressDialog = CommonUtil.createLoadingDialog(context, "提交...");
    progressDialog.show();
    UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
    Map<String, String> data = new HashMap<String, String>();
    data.put("id", userInfo.getId());
    data.put("para", "sex");
    // Saved before overwriting, so restoreUnsavedChanges can put it back if the request fails.
    previousSex = userInfo.getSex();
    if (sex == 0) {
      data.put("value", "男");
      userInfo.setSex("男");
    } else {
      data.put("value", "女");
      userInfo.setSex("女");
    }
    // Stored before the request so that refreshUserInfo already shows the new value while the
    // reply is pending.
    Share.putObject(ShareKeys.USER_INFO, userInfo);
    HttpClientUtil.getInstance().asyncRequest(1, "http://app-server.example//app/UserFixUserInfo.ashx", data,
        HttpClientUtil.HttpMethod.POST, responseHandler);
  }

  /**
   * Index 0 picks from the gallery and index 1 takes a photo; both paths end in cropImage.
   */
  private void showAvatarDialog() {
    ActionSheet actionSheet = new ActionSheet(context);
    actionSheet.setCancelText("取消");
    actionSheet.addItems("本地相册", "手机拍照");
    actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
      @Override
      public void onItemClick(int index) {
        logger.log(index);
        switch (index) {
          case 0:
            openGallery();
            break;
          case 1:
            openCamera();
            break;
        }
      }
    });
    actionSheet.setCancelable(true);
    actionSheet.show();
  }

  /**
   * Does nothing when external storage isn't mounted; unlike openGallery, it shows no message. The
   * photo comes back as request 1.
   */
  private void openCamera() {
    if (CommonUtil.isExternalStorageMounted()) {
      UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      String timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
      this.pendingImageName = userInfo.getId() + "_" + timestamp + CommonUtil.generateRandomCode() + ".jpg";
      Intent intent = new Intent(this.context, UseCameraActivity.class);
      startActivityForResult(intent, 1);
    }
  }

  /**
   * A picked image comes back as request 2 with its URI in the result data.
   */
  private void openGallery() {
    if (CommonUtil.isExternalStorageMounted()) {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      startActivityForResult(intent, 2);
    } else {
      ToastHelper.getInstance(this.context).show(" SD卡无效");
    }
  }

  /**
   * Request codes: 1 camera, 2 gallery, 3 crop, 4 to 8 edit screens. These are separate from
   * responseHandler's what codes.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results are dropped for every request.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1: {
          if (CommonUtil.isExternalStorageMounted()) {
            // UseCameraActivity returns the captured file's path in the "image_path" extra.
            String imagePath = data.getStringExtra("image_path");
            imageFile = new File(imagePath);
            this.cropImage(Uri.fromFile(imageFile));
          } else {
            ToastHelper.getInstance(this.context).show("未找到存储卡，无法存储照片！");
          }
          break;
        }
        case 2: {
          // The gallery returns a URI, which goes straight to the crop screen.
          if (data != null)
            this.cropImage(data.getData());
          break;
        }
        case 3: {
          
          try {
            // cropImage asks for return-data, so the bitmap comes back in the "data" extra and not
            // as a file.
            this.croppedBitmap = data.getParcelableExtra("data");
            UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Temporary file name without an extension; onFinished reuses it to delete the file.
            final String bufferName = userInfo.getId()+"_"+ dateformat.format(new Date(System.currentTimeMillis()))+ CommonUtil.generateRandomCode();
            logger.log("ssssssssssssssssssssssssssssssssssssssssssssssssssss");
            logger.log(bufferName);
            logger.log(croppedBitmap);
            File head = BitmapFiles.saveBitmap(croppedBitmap, bufferName);
            // A null result means the bitmap could not be written, so nothing is uploaded.
            if(null!=head){
              final Dialog pd = CommonUtil.createLoadingDialog(this.context, "上传中……");
              pd.show();
              // Multipart POST: the user id and suffix go in the query string and the file goes in
              // the body part "img".
              RequestParams params = new RequestParams("http://app-server.example//app/UserHeadImage.ashx");
              params.addQueryStringParameter("uid", userInfo.getId());
              params.addQueryStringParameter("suffix", "jpeg");
              params.addBodyParameter("img", head, null);
              params.setMultipart(true);
              x.http().post(params, new Callback.CommonCallback<String>() {
  
                @Override
                public void onSuccess(String result) {
                  logger.log(result);
                  try {
                    JSONObject json = new JSONObject(result);
                    // Only isok "1" counts as success. The returned url is appended to the server
                    // base before it is stored as the head image.
                    if("1".equals(json.getString("isok"))){
                      ToastHelper.getInstance(context).show("头像上传成功");
                      UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                      userInfo.setHeadimg("http://app-server.example//"+json.getString("url"));
                      Share.putObject(ShareKeys.USER_INFO, userInfo);
                      refreshUserInfo();
                    }
                    
                    else{
                      ToastHelper.getInstance(context).show("头像上传失败");
                    }
                    
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
  
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                  ToastHelper.getInstance(context).show("保存失败");
                }
  
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                  ToastHelper.getInstance(context).show("已取消上传");
                }
  
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed and the temporary file deleted in every case.
                @Override
                public void onFinished() {
                  pd.dismiss();
                  BitmapFiles.deleteBitmapFile(bufferName);
                }
                
              });
            }else{
              ToastHelper.getInstance(context).show("头像保存失败");
            }
            
          } catch (Exception  e) {
           // Failures while saving or starting the upload, such as a null data intent, are only
           // logged.
           logger.logException(e);
           e.printStackTrace();
          } 
          break;
        }
        // Results from the edit screens; the view is rebuilt from the store so that values saved
        // there show up.
        case 4: {
          this.refreshUserInfo();
          break;
        }
        case 5: {
          this.refreshUserInfo();
          break;
        }
        case 6: {
          this.refreshUserInfo();
          break;
        }
        case 7: {
          this.refreshUserInfo();
          break;
        }
        case 8: {
          this.refreshUserInfo();
          break;
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Launches the system crop action as request 3. It asks for a 1:1 crop scaled to 189 by 189
   * pixels and returned inline as a bitmap.
   */
  private void cropImage(Uri uri) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    // outputX,outputY 是剪裁图片的宽高
    intent.putExtra("outputX", 189);
    intent.putExtra("outputY", 189);
    intent.putExtra("outputFormat", "JPEG");
    intent.putExtra("noFaceDetection", true); // no face detection
    intent.putExtra("return-data", true);
    startActivityForResult(intent, 3);
  }
  
  /**
   * Dispatches taps by view id. The camera icon and the head image both open the avatar choice.
   */
  private class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      final int id = v.getId();
      switch (id) {
        case R.id.head_left_btn:
          finish();
          break;
        case R.id.iv_camera:
        {
          showAvatarDialog();
        }
          break;
        case R.id.ci_headimg:
          showAvatarDialog();
          break;
        case R.id.tv_nickname:
          Intent nicknameIntent = new Intent();
          // Four fields open the same edit screen, told apart by the "message" extra. The extra
          // equals the request code: 4 nickname, 5 true name, 6 email, 7 address.
          nicknameIntent.putExtra("message", 4);
          nicknameIntent.setClass(UserInfoActivity.this, UserInfoUpdateActivity.class);
          startActivityForResult(nicknameIntent, 4);
          break;
        case R.id.rl_truename:
          Intent truenameIntent = new Intent();
          truenameIntent.putExtra("message", 5);
          truenameIntent.setClass(UserInfoActivity.this, UserInfoUpdateActivity.class);
          startActivityForResult(truenameIntent, 5);
          break;
        case R.id.rl_sex:
          showSexDialog();
          break;
        case R.id.rl_birthday:
          showBirthdayPicker();
          break;
        case R.id.rl_email:
          Intent emailIntent = new Intent();
          emailIntent.putExtra("message", 6);
          emailIntent.setClass(UserInfoActivity.this, UserInfoUpdateActivity.class);
          startActivityForResult(emailIntent, 6);
          break;
        case R.id.rl_address:
          Intent addressIntent = new Intent();
          addressIntent.putExtra("message", 7);
          addressIntent.setClass(UserInfoActivity.this, UserInfoUpdateActivity.class);
          startActivityForResult(addressIntent, 7);
          break;
        case R.id.rl_tel:
          // The phone field has its own screen, with request code 8 and no extra.
          startActivityForResult(new Intent(UserInfoActivity.this, UserInfoUpdateTelBeforActivity.class), 8);
          break;
        // Removes the stored user and login data, each only if present, then broadcasts the
        // "finishEMBOX" action and closes this screen.
        case R.id.button_loginout:
          if (Share.getObject(ShareKeys.USER_INFO) != null) {
            Share.remove(ShareKeys.USER_INFO);
          }
          if (Share.getObject(ShareKeys.LOGIN_DATA) != null) {
            Share.remove(ShareKeys.LOGIN_DATA);
          }
          Intent broadcast = new Intent();
          broadcast.setAction("finishEMBOX"); 
          context.sendBroadcast(broadcast);
          
          finish();
          break;
      }
    }

  }
}
