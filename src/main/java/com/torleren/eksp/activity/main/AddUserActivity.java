/*
 * Collects a new related person's details and posts them, with an optional avatar, to the server.
 * Each row opens its own editor, and the editor writes its result into that row's TextView: input
 * dialogs for text, action sheets for gender and avatar source, and a date picker for birthday. An
 * avatar comes from the gallery (request 2) or UseCameraActivity (request 1). Either way it goes
 * through the system crop activity (request 3), whose returned bitmap is saved to a file and shown
 * in headImage. submitUser reads the TextViews back, validates the nickname and phone, and sends a
 * multipart POST. It then finishes with an OK result whose "result" extra is 1 on success, while
 * the back button sends 0.
 */
package com.torleren.eksp.activity.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.UseCameraActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.BitmapFiles;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ActionSheet;
import com.torleren.eksp.view.InputDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 添加用户
 *
 */
public class AddUserActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eksp_adduser);

        // context is set after bindViews; that works because the listeners only read it when
        // clicked.
        this.bindViews();
        this.context = this;

        // A 90dp square with a 45dp radius, half the side, draws the avatar as a circle; the
        // default head image shows while loading and on failure.
        this.imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(90), DensityUtil.dip2px(90)).setRadius(DensityUtil.dip2px(45)).setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default).build();

        this.setupBackButton();
    }

    private void bindViews() {
        this.backButton = (ImageView) this.findViewById(R.id.head_left_btn);
        this.headImage = (ImageView) this.findViewById(R.id.ci_headimg);
        this.truenameLayout = (RelativeLayout) this.findViewById(R.id.rl_truename);
        this.sexLayout = (RelativeLayout) this.findViewById(R.id.rl_sex);
        this.ageLayout = (RelativeLayout) this.findViewById(R.id.rl_age);
        this.telLayout = (RelativeLayout) this.findViewById(R.id.rl_tel);
        this.submitLayout = (RelativeLayout) this.findViewById(R.id.ll_add);
        this.addressLayout = (RelativeLayout) this.findViewById(R.id.rl_address);
        this.diagnosisLayout = (RelativeLayout) this.findViewById(R.id.rl_diagnosis);
        this.truenameText = (TextView) this.findViewById(R.id.tv_truename);
        this.sexText = (TextView) this.findViewById(R.id.tv_sex);
        this.ageText = (TextView) this.findViewById(R.id.tv_age);
        this.telText = (TextView) this.findViewById(R.id.tv_tel);
        this.addressText = (TextView) this.findViewById(R.id.tv_address);
        this.diagnosisText = (TextView) this.findViewById(R.id.tv_diagnosis);

        // 绑定事件
        this.backButton.setOnClickListener(new AddUserClickHandler());
        // Every row gets its own listener instance, and each instance dispatches by view id.
        this.headImage.setOnClickListener(new AddUserClickHandler());
        this.truenameLayout.setOnClickListener(new AddUserClickHandler());
        this.sexLayout.setOnClickListener(new AddUserClickHandler());
        this.ageLayout.setOnClickListener(new AddUserClickHandler());
        this.telLayout.setOnClickListener(new AddUserClickHandler());
        this.submitLayout.setOnClickListener(new AddUserClickHandler());
        this.addressLayout.setOnClickListener(new AddUserClickHandler());
        this.diagnosisLayout.setOnClickListener(new AddUserClickHandler());
    }

    /**
     * 设置返回按钮
     */
    private void setupBackButton() {
        this.backButton.setImageResource(R.drawable.eksp_go_back);
    }// end method setupBackButton

    /**
     * 打开性别选择窗口
     */
    private void showGenderDialog() {
        ActionSheet actionSheet = new ActionSheet(this.context);
        actionSheet.setCancelText("取消");
        actionSheet.addItems("男", "女");

        actionSheet.setOnItemClickListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(int result) {
                // Index 0 sets male and 1 sets female; any other index leaves the gender text as
                // it is.
                switch (result) {
                    case 0:
                        AddUserActivity.this.sexText.setText("男");
                        break;
                    case 1:
                        AddUserActivity.this.sexText.setText("女");
                        break;
                }// end switch
            }
        });
        actionSheet.setCancelableOnTouchOutside(true);
        actionSheet.showMenu();
    }

    /**
     * 生日
     **/
    String birthday = "";

    /**
     * 打开生日选择
     */
    private void showBirthdayDialog() {
        // The picker always opens at this fixed date, not at a birthday picked earlier.
        String date = "1980-06-15";
        date = DateUtil.toCompactDate(date);

        // The substring offsets assume toCompactDate yields eight characters: year, then month,
        // then day.
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);

        // 日期选择器
        int sy = Integer.valueOf(year);
        // Months here are 1-based but DatePickerDialog expects 0-based ones, so sm - 1 is passed.
        // For example, "06" opens the picker at month index 5, and onDateSet adds the 1 back.
        int sm = Integer.valueOf(month);
        int sd = Integer.valueOf(day);

        // 显示日期选择器
        DatePickerDialog d = new DatePickerDialog(this.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // 设置时间
                String date = DateUtil.buildDate(String.valueOf(year), String.valueOf(month + 1), String.valueOf(dayOfMonth));
                // The full date is kept for submitUser, while the row shows only the age that
                // calculateAge derives from it.
                AddUserActivity.this.birthday = date;
                String age = CommonUtil.calculateAge(date);
                AddUserActivity.this.ageText.setText(age);
            }
        }, sy, sm - 1, sd);
        d.show();
    }// END METHOD showBirthdayDialog

    /**
     * 选择头像
     */
    private void showAvatarDialog() {
        ActionSheet actionSheet = new ActionSheet(this.context);
        actionSheet.setCancelText("取消");
        actionSheet.addItems("本地相册", "手机拍照");

        actionSheet.setOnItemClickListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(int result) {
                switch (result) {
                    case 0:
                        // Gallery and camera both end in cropImage through onActivityResult, so
                        // the avatar is always a cropped square.
                        AddUserActivity.this.openGallery();
                        break;
                    case 1:
                        AddUserActivity.this.openCamera();
                        break;
                }// end switch
            }
        });
        actionSheet.setCancelableOnTouchOutside(true);
        actionSheet.showMenu();
    }// end fun showAvatarDialog

    /**
     * 拍照
     */
    private void openCamera() {
        // 检查是否有存储卡
        boolean hasCard = CommonUtil.isExternalStorageMounted();
        // Needs a logged-in UserInfo, because its id is used in the file name; when no card is
        // mounted nothing happens and no toast is shown.
        if (hasCard) {
            UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
            // 启动相机
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            // The name is the user id, an underscore, the yyyyMMddHHmmss timestamp, a random code
            // and ".jpg".
            this.cameraFileName = user.getId() + "_" + str + CommonUtil.generateRandomCode() + ".jpg";
            Intent intent = new Intent(this.context, UseCameraActivity.class);
            this.startActivityForResult(intent, 1);
        }
    }

    private void openGallery() {
        // 检查是否有存储卡
        boolean hasCard = CommonUtil.isExternalStorageMounted();
        if (hasCard) {
            // 启动选择图片
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 2 routes the picked image to the gallery branch of onActivityResult.
            this.startActivityForResult(intent, 2);
        } else {
            ToastHelper.getInstance(this.context).show(" SD卡无效");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful returns are handled, so a cancelled camera, picker or crop leaves the
        // current avatar unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照返回
                case 1:
                    boolean hasCard = CommonUtil.isExternalStorageMounted();
                    if (hasCard) {
                        // UseCameraActivity reports the photo through the "image_path" extra, and
                        // that file is passed on to cropping.
                        String path = data.getStringExtra("image_path");
                        this.cameraFile = new File(path);
                        this.cropImage(Uri.fromFile(this.cameraFile));
                    } else {
                        ToastHelper.getInstance(this.context).show("未找到存储卡，无法存储照片！");
                    }
                    break;
                // 本地相册
                case 2:
                    if (data != null) {
                        // The gallery returns the chosen image's Uri through getData.
                        this.cropImage(data.getData());
                    }
                    break;
                // 裁剪完成
                case 3:
                    try {
                        // The crop activity returns the bitmap in the "data" extra because
                        // cropImage asked for return-data. The bitmap is saved under a
                        // userId_timestamp+random name, and any failure along the way shows a
                        // toast.
                        this.pickedBitmap = data.getParcelableExtra("data");

                        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                        String filename = userInfo.getId() + "_" + str + CommonUtil.generateRandomCode();
                        this.avatarFile = BitmapFiles.saveBitmap(this.pickedBitmap, filename);

                        // avatarFile is what submitUser uploads, so this preview shows exactly the
                        // image that will be sent.
                        x.image().bind(this.headImage, this.avatarFile.getPath(), this.imageOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.getInstance(this.context).show("头像设置失败，请重试");
                    }

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        // Asks for a 1:1 crop scaled to 189x189 JPEG with face detection off; the result comes
        // back under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 189);
        intent.putExtra("outputY", 189);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        this.startActivityForResult(intent, 3);
    }

    private void showNicknameDialog() {
        // The listener is attached after show(); it only fires when the user saves, so the order
        // does not matter.
        final InputDialog inputDialog = new InputDialog(this.context);
        inputDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        inputDialog.setCancelable(true);
        inputDialog.setTitleText("添加昵称");
        inputDialog.show();
        // 点击保存 事件
        inputDialog.setOnSaveListener(new InputDialog.InputListener() {
            @Override
            public void onSave(String text) {
                // Any text is accepted here, including an empty string, which submitUser later
                // rejects.
                AddUserActivity.this.truenameText.setText(text);
                inputDialog.dismiss();
            }
        }); // 点击保存 事件
    }

    private void showTelDialog() {
        final InputDialog inputDialog = new InputDialog(this.context);
        inputDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        inputDialog.setCancelable(true);
        inputDialog.setTitleText("添加联系电话");
        inputDialog.show();
        // 点击保存 事件
        inputDialog.setOnSaveListener(new InputDialog.InputListener() {
            @Override
            public void onSave(String text) {
                // The dialog stays open until a non-empty, valid phone number is saved; otherwise
                // it shows a toast and keeps the input.
                if (text != null && text != "" && !text.equals("")) {
                    if (CommonUtil.isValidPhoneNumber(text)) {
                        AddUserActivity.this.telText.setText(text);
                        inputDialog.dismiss();
                    } else {
                        ToastHelper.getInstance(AddUserActivity.this.context).show("手机号码格式不正确");
                    }
                } else {
                    ToastHelper.getInstance(AddUserActivity.this.context).show("手机号码不能为空");
                }
            }
        }); // 点击保存 事件
    }

    private void showAddressDialog() {
        final InputDialog inputDialog = new InputDialog(this.context);
        inputDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        inputDialog.setCancelable(true);
        inputDialog.setTitleText("添加联系地址");
        inputDialog.show();
        // 点击保存 事件
        inputDialog.setOnSaveListener(new InputDialog.InputListener() {
            @Override
            public void onSave(String text) {
                AddUserActivity.this.addressText.setText(text);
                inputDialog.dismiss();
            }
        }); // 点击保存 事件
    }

    private void showDiagnosisDialog() {
        final InputDialog inputDialog = new InputDialog(this.context);
        inputDialog.setCanceledOnTouchOutside(true); // 外部点击取消
        inputDialog.setCancelable(true);
        inputDialog.setTitleText("添加诊断结果");
        inputDialog.show();
        // 点击保存 事件
        inputDialog.setOnSaveListener(new InputDialog.InputListener() {
            @Override
            public void onSave(String text) {
                AddUserActivity.this.diagnosisText.setText(text);
                inputDialog.dismiss();
            }
        }); // 点击保存 事件
    }

    private void submitUser() {
        // imgPath is used only for logging; the upload checks avatarFile directly.
        String imgPath = this.avatarFile != null ? this.avatarFile.getPath() : "";
        String nickName = this.truenameText.getText().toString();
        String sex = this.sexText.getText().toString();
        String tel = this.telText.getText().toString();
        String address = this.addressText.getText().toString();
        String diagno = this.diagnosisText.getText().toString();
        this.logger.log("头像：" + imgPath);
        this.logger.log("昵称：" + nickName);
        this.logger.log("性别：" + sex);
        this.logger.log("年龄：" + this.birthday);
        this.logger.log("电话：" + tel);

        // Checks run in order: nickname present, then phone non-empty, then phone format, and only
        // the first failure is reported.
        if (nickName.length() == 0) {
            ToastHelper.getInstance(this.context).show("请填写昵称作为区分");
        } else if (tel != null && tel != "" && !tel.equals("")) {
            if (CommonUtil.isValidPhoneNumber(tel)) {
                // 显示加载层
                final Dialog dialog = CommonUtil.createLoadingDialog(this.context, "上传中……");
                dialog.show();
                // 提交数据
                UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                RequestParams param = new RequestParams("http://api.example//app/User_Relation_Add.ashx");
                // 通用参数
                param.addQueryStringParameter("pid", user.getId());

                // The image part and its suffix are sent only when an avatar was chosen and saved.
                if (this.avatarFile != null) {
                    param.addQueryStringParameter("suffix", "jpeg");
                    param.addBodyParameter("img", this.avatarFile, null);
                }

                param.setMultipart(true);
                // 表单数据
                param.addQueryStringParameter("nick_name", nickName);
                param.addQueryStringParameter("sex", sex);
                param.addQueryStringParameter("birthday", this.birthday);
                param.addQueryStringParameter("tel", tel);
                param.addQueryStringParameter("address", address);
                param.addQueryStringParameter("diagnostion", diagno);

                x.http().post(param, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // isok "1" means added and "2" means the phone number already exists;
                            // any other value, or unparsable JSON, counts as a failure.
                            String status = json.getString("isok");
                            if ("1".equals(status) || "1" == status) {
                                ToastHelper.getInstance(AddUserActivity.this.context).show("添加成功");

                                // 返回成功结果
                                Intent intent = new Intent();
                                // The caller reads "result" to tell an added user (1) apart from
                                // backing out (0), since both return RESULT_OK.
                                intent.putExtra("result", 1);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if ("2".equals(status) || "2" == status) {
                                ToastHelper.getInstance(AddUserActivity.this.context).show("添加的电话号码重复");
                            } else {
                                ToastHelper.getInstance(AddUserActivity.this.context).show("添加失败，请重试");
                            }
                        } catch (Exception ex) {
                            ToastHelper.getInstance(AddUserActivity.this.context).show("添加失败，请重试");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport failures show a toast and keep the form open so it can be
                        // resent.
                        ToastHelper.getInstance(AddUserActivity.this.context).show("提交失败，请重新提交");
                    }

                    @Override
                    public void onFinished() {
                        dialog.dismiss();
                    }
                });
            } else {
                ToastHelper.getInstance(AddUserActivity.this.context).show("手机号码格式不正确");
            }
        } else {
            ToastHelper.getInstance(AddUserActivity.this.context).show("手机号码不能为空");
        }
    }// end submit

    // 日志
    LogUtil logger = LogUtil.getDefault();
    private Context context;
    private File cameraFile;// 拍照临时图片
    /**
     * Set only after a crop is saved successfully; submitUser sends it when it is non-null.
     */
    private File avatarFile;// 头像文件
    private String cameraFileName;// 拍照使用的文件名
    /**
     * Holds the cropped bitmap returned by the crop activity before it is written to avatarFile.
     */
    private Bitmap pickedBitmap;
    private ImageOptions imageOptions;

    private ImageView backButton;
    private ImageView headImage;
    private RelativeLayout truenameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout telLayout;
    private RelativeLayout submitLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout diagnosisLayout;
    private TextView truenameText;
    private TextView sexText;
    private TextView ageText;
    private TextView telText;
    private TextView addressText;
    private TextView diagnosisText;

    /**
     * Routes each row's click to its editor, the avatar to the source sheet, the submit row to
     * submitUser and the back button to finishing with result 0.
     */
    private class AddUserClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.head_left_btn) {
                // 返回 0
                Intent intent = new Intent();
                // Back uses RESULT_OK too, so the 0 in the extra is what marks the form as
                // abandoned.
                intent.putExtra("result", 0);
                setResult(RESULT_OK, intent);
                finish();
            } else if (id == R.id.ci_headimg) {
                AddUserActivity.this.showAvatarDialog();
            } else if (id == R.id.rl_truename) {
                AddUserActivity.this.showNicknameDialog();
            } else if (id == R.id.rl_sex) {
                AddUserActivity.this.showGenderDialog();
            } else if (id == R.id.rl_age) {
                AddUserActivity.this.showBirthdayDialog();
            } else if (id == R.id.rl_tel) {
                AddUserActivity.this.showTelDialog();
            } else if (id == R.id.ll_add) {
                AddUserActivity.this.submitUser();
            } else if (id == R.id.rl_address) {
                // 联系地址
                AddUserActivity.this.showAddressDialog();
            } else if (id == R.id.rl_diagnosis) {
                // 诊断结果
                AddUserActivity.this.showDiagnosisDialog();
            }
        }
    }
}
