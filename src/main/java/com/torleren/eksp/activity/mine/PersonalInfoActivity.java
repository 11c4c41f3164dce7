/*
 * Collects a user's name, sex, birthday, optional ID-card number, address and diagnosis text,
 * validates them and posts them to a server. It also lets the user pick up to nine photos, shows
 * them in a grid and uploads each one. Every click goes through ViewClickHandler, which dispatches
 * by view id. The picker returns through onActivityResult with request code 1 and replaces
 * selectedImages, which the grid, the next picker launch and the upload all share. Submission
 * replies arrive on resultHandler, which on success stores the new values in the cached UserInfo
 * and closes the screen.
 */
package com.torleren.eksp.activity.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.PhotoGridAdapter;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.DateUtil;
import com.torleren.eksp.utils.DisplayUtil;
import com.torleren.eksp.utils.EmailValidator;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.ImageLoader2;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.constant.ShareKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 完善个人信息
 */
public class PersonalInfoActivity extends BaseActivity {


    /**
     * All input and header views are looked up once in initViews, and every later method assumes
     * they are non-null.
     */
    private EditText trueNameInput,idNumberInput, detailAddressInput,resultInput;
    private TextView leftText, rightText,birthdayText, titleText;
    private ImageView leftButton;
    private Button pickerButton,uploadButton;
    private CheckBox maleCheckBox,femaleCheckBox;
    /**
     * Loading dialog for the profile submission; resultHandler dismisses it whenever any reply
     * message arrives.
     */
    private Dialog progressDialog;

    private GridView imageGrid;
    private ImageAdapter imageAdapter;
    private PhotoGridAdapter photoAdapter;
    /**
     * Edge length in pixels of each square grid cell. It is computed in initImageGrid and applied
     * in ImageAdapter.getView.
     */
    private int imageSize;

    Intent intent;
    /**
     * Caller tag from the launching intent. The value "login" makes the left header action read as
     * skip instead of exit.
     */
    String from;
//准备提交的数据
    String trueName;
    String sex;
    String birthday;
    String detailAddress;


    /**
     * Paths returned by the photo picker. The same list is sent back to the picker as its initial
     * selection and is also used as the upload list.
     */
    private ArrayList<String> selectedImages =new ArrayList<String>();
    /**
     * Holds only the "camera_default" placeholder added in initImageGrid, and is handed to
     * PhotoGridAdapter.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private Context context = null;
    LogUtil logUtil  = LogUtil.getInstance();
    /**
     * Views must be bound before initHeader, which sets their text and visibility. The context
     * field is assigned after initViews, which works because the listeners read it only when a
     * click happens.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_activity_personal_info);
        initViews();
        context = this;
        if (intent == null)
            intent = getIntent();
        from = intent.getStringExtra("from");
        initHeader();

        // Computes imageSize before any photo can be shown, since the grid adapter is only created
        // after the picker returns.
        initImageGrid();
        initData();

    }

    private void initViews(){
        imageGrid = (GridView) findViewById(R.id.grdv_addimg);

        // initialise the views
        leftText = (TextView)findViewById(R.id.head_left_text);
        leftButton = (ImageView)findViewById(R.id.head_left_btn);
        titleText = (TextView)findViewById(R.id.head_text);
        rightText= (TextView)findViewById(R.id.head_right_text);
        // 各个输入框
        trueNameInput = (EditText)findViewById(R.id.edittext_truename);
        birthdayText = (TextView) findViewById(R.id.edittext_birthday);
        idNumberInput = (EditText)findViewById(R.id.edittext_idNumber);
        detailAddressInput = (EditText) findViewById(R.id.edittext_detailAddress);
        resultInput = (EditText) findViewById(R.id.edittext_result);
        maleCheckBox = (CheckBox)findViewById(R.id.p_i_Checked1);
        femaleCheckBox = (CheckBox)findViewById(R.id.p_i_Checked2);
        pickerButton = (Button) findViewById(R.id.picker_btn);
        uploadButton = (Button) findViewById(R.id.upload_btn);
        // bind listener
        maleCheckBox.setOnClickListener(new ViewClickHandler());
        femaleCheckBox.setOnClickListener(new ViewClickHandler());
        rightText.setOnClickListener(new ViewClickHandler());
        birthdayText.setOnClickListener(new ViewClickHandler());
        pickerButton.setOnClickListener(new ViewClickHandler());
        leftText.setOnClickListener(new ViewClickHandler());
        uploadButton.setOnClickListener(new ViewClickHandler());


    }

    private void initData(){

    }

    // 选择图片 展示图片
    private void initImageGrid(){
        // adapter for grid
        imagePaths.add("camera_default"); // camera placeholder entry
        photoAdapter = new PhotoGridAdapter(this, imagePaths);
        // four columns across the screen width
        imageSize = (DisplayUtil.getScreenWidth(getApplicationContext())
                - DisplayUtil.dip2px(getApplicationContext(), 4)) / 4;
    }

    /**
     * One instance is created per bound view, and all of them share this dispatch. Each click
     * first parses the birthday so the date picker can open on it.
     */
    private class ViewClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The date is parsed on every click, whichever view was tapped. An empty field falls
            // back to "1980-06-15". The substrings read the converted text as a four-digit year, a
            // two-digit month and a two-digit day, so it must be at least eight characters long.
            String date = birthdayText.getText().toString().trim();
            if(date.isEmpty()) date="1980-06-15";
            date = DateUtil.toCompactDate(date);
            final String year = date.substring(0,4);
            final String month = date.substring(4,6);
            final String day= date.substring(6,8);

            // If the conversion yields 19800615, then y is 1980, m is 6 and d is 15.
            int y = Integer.valueOf(year);
            int m = Integer.valueOf(month);
            int d = Integer.valueOf(day);


            switch (view.getId()) {
                // The male and female boxes act as a pair: tapping either one checks it and clears
                // the other.
                case  R.id.p_i_Checked1: {
                    maleCheckBox.setChecked(true);
                    femaleCheckBox.setChecked(false);
                    break;
                }
                case  R.id.p_i_Checked2: {
                    maleCheckBox.setChecked(false);
                    femaleCheckBox.setChecked(true);
                    break;
                }
                case R.id.edittext_birthday:{//选择生日
                    //弹出日期选择框
                    DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year , int monthOfYear,int dayOfMonth) {
                            // 注意:月份下标从0开始,所以取值时需要+1
                            String time = DateUtil.formatDate(String.valueOf(year),String.valueOf(monthOfYear + 1),String.valueOf(dayOfMonth));
                            birthdayText.setText(time);
                        }
                    },y,--m,d);
                    dp.show();
                    break;
                }

                case R.id.picker_btn:{

                    // Request code 1 here is the code that onActivityResult checks before it reads
                    // "picker_result".
                    Intent intent = new Intent(PersonalInfoActivity.this,PhotoPickerActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("is_show_camera", true);
                    // 选择模式
                    intent.putExtra("select_mode", 1);
                    // 最大可选择图片数量
                    intent.putExtra("max_num", 9);
                    // 配置直接预览的已选图片地址
                    intent.putStringArrayListExtra(
                            "selector_initial_selected_list",
                            selectedImages);
                    startActivityForResult(intent, 1);
                    break;
                }
                case R.id.head_right_text: {
                    submitInfo();
                    break;
                }
                // The skip label and the exit label both end in exitApp.
                case R.id.head_left_text: {
                    exitApp();
                    break;
                }

                // Uploads whatever is currently in selectedImages; uploadImages returns at once
                // when that list is empty.
                case R.id.upload_btn: {
                    uploadImages(selectedImages);
                    break;
                }
                default:
                    break;
            }

        }


    }

    /**
     * Reads every field, then checks them in order: name, birthday, the ID-card number (only when
     * it is non-empty), then the diagnosis text. Only the first failing check shows a toast, and
     * in that case nothing is sent.
     */
    private void submitInfo(){
        trueName = trueNameInput.getText().toString().trim();
        // With neither box checked, the female value is sent.
        sex = maleCheckBox.isChecked() ? "男":"女";
        birthday = this.birthdayText.getText().toString().trim();
        String cardid = idNumberInput.getText().toString().trim();
        detailAddress =detailAddressInput.getText().toString().trim();
        String result = resultInput.getText().toString().trim();
        if(trueName.isEmpty()){
            ToastHelper.getInstance(context).show("姓名不能为空");
        }else if(birthday.isEmpty()){
            ToastHelper.getInstance(context).show("出生年月不能为空");
        }else if(!cardid.isEmpty() && !EmailValidator.isIdCard(cardid) ){
            ToastHelper.getInstance(context).show("请输入正确的身份证号");
        }else if(result.isEmpty()){
            ToastHelper.getInstance(context).show("诊断结果不能为空");
        }
        else{
            progressDialog= CommonUtil.createLoadingDialog(context, "提交……");
            progressDialog.show();
            // The cached user must already exist in Share under USER_INFO_KEY; its id identifies
            // the record being updated.
            UserInfo userInfo = (UserInfo)Share.getObject(ShareKeys.USER_INFO_KEY);
            String uid = userInfo.getId();
            Map<String, String> params =  new HashMap<String, String>();
            params.put("id", uid);
            params.put("name",trueName);
            params.put("sex",sex);
            params.put("birthday",birthday);
            params.put("cardid",cardid);
            params.put("address",detailAddress);
            params.put("remarks",result);
            // The first argument, 1, is the message code that resultHandler's first case treats as
            // a server reply.
            HttpClientUtil.getInstance().asyncRequest(1, "https://service.example//app/UserFinishedInfo.ashx", params,
                    HttpClientUtil.HttpMethod.POST, resultHandler);
        }
    }


    /**
     * Created as a field while the activity is constructed, so it uses that thread's looper, and
     * replies are handled where toasts and views can be touched.
     */
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The dialog is closed for every message code, including error codes and unknown ones.
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:{
                    try{
                        String jsonStr = msg.obj.toString();
                        logUtil.debug("结果"+jsonStr);
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Any "isok" value other than "0" counts as success. A missing key or a
                        // body that is not JSON raises an exception, which is caught below and
                        // shows the server-error toast.
                        String result_code = jsonObject.getString("isok");
                        if(result_code == "0" || result_code.equals("0")){
                            ToastHelper.getInstance(context).show("修改失败，请重试");
                        }else{
                            ToastHelper.getInstance(context).show("修改成功");
                            // Records the completion flag, then finishes the screen. Calling
                            // finish does not end this method, so the cached UserInfo is still
                            // updated afterwards with the submitted values.
                            Share.putBoolean(ShareKeys.USER_FINISHED_KEY, true);
                            exitApp();
                            UserInfo userInfo = (UserInfo)Share.getObject(ShareKeys.USER_INFO_KEY);
                            userInfo.setSex(sex);
                            userInfo.setTruename(trueName);
                            userInfo.setBirthday(birthday);
                            userInfo.setDetailaddress(detailAddress);
                            // The diagnosis text is read again from its field, because it was not
                            // stored in a field at submit time. The ID-card number is sent to the
                            // server but not cached.
                            userInfo.setRemarks(resultInput.getText().toString().trim());
                            Share.putObject(ShareKeys.USER_INFO_KEY,userInfo);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        ToastHelper.getInstance(context).show("服务器异常");
                    }
                    break;
                }
                // Each HttpClientUtil error code maps to its own toast; the default case ignores
                // any other code.
                case HttpClientUtil.APP_HTTP_ERRO: {
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                }
                case HttpClientUtil.APP_HTTP_NET: {
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                }
                case HttpClientUtil.APP_HTTP_TIMEOUT: {
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;
                }
                case HttpClientUtil.APP_HTTP_NO_ADDRESS: {
                    ToastHelper.getInstance(context).show("域名地址有误");
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Must run after initViews and after from is read, because it dereferences both.
     */
    private void initHeader(){
        leftButton.setVisibility(View.GONE);
        if(from.equals("login")){
            leftText.setText("跳过");
        }else {
            leftText.setText("退出");
        }
        leftText.setVisibility(View.VISIBLE);
        titleText.setText("完善个人信息");
        rightText.setText("提交");
        rightText.setVisibility(View.VISIBLE);
    }
    /**
     * 接收图片选择页返回的图片地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logUtil.debug("requestCode="+requestCode+"\n resultCode="+resultCode+"\n data"+data);
        // A cancelled pick leaves selectedImages unchanged.
        if(resultCode==RESULT_OK && requestCode == 1 ){
                // If the result lacks this extra, selectedImages becomes null, and refreshImages
                // then replaces it with an empty list.
                selectedImages = data.getStringArrayListExtra("picker_result");
                refreshImages(selectedImages);
        }
    }


    /**
     * Works on the selectedImages field. The first call creates the adapter and attaches it to the
     * grid; later calls swap in the new list and tell the grid to redraw.
     */
    private void refreshImages(ArrayList<String> imagePaths){
        if (selectedImages == null) {
            selectedImages = new ArrayList<String>();
        }

        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(selectedImages);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.setItems(selectedImages);
            imageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sends an "ExitApp" broadcast, then finishes this activity.
     */
    protected void exitApp() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        super.finish();
    }
    /**
     * Shows each selected path as a square cell of imageSize pixels. Recycled views are reused
     * through the ImageView stored in the view's tag.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Holds a reference to the caller's list, so setItems followed by notifyDataSetChanged is
         * how new data reaches the grid.
         */
        private List<String> items;

        public ImageAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ImageView imageView;
            // A new row is inflated only when no recycled view is offered, and the tag saves a
            // findViewById call when a view is reused.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.eksp_item_image, null);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(imageView);

                // set image height and width by calculated imageSize
                imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            } else {
                imageView = (ImageView) view.getTag();
            }

            // Loads the path at exactly the cell size, so the bitmap matches the layout params set
            // above.
            ImageLoader2.getInstance().displayImage(getItemAt(position), imageView,
                    imageSize, imageSize);
            return view;
        }
    }

    /**
     * Sends one multipart POST per selected path. The user id and a fixed "png" suffix go as query
     * parameters, and the file goes as "img". Each reply shows its own toast.
     */
    private void uploadImages( ArrayList<String> imagepath){

        if (imagepath.isEmpty()) return;
        // One loading dialog is shared by every request in the loop, and the onFinished of each
        // request dismisses it.
        final Dialog progressDialog = CommonUtil.createLoadingDialog(context, "上传中……");
        // The cached UserInfo must exist, because its id is sent as the uid parameter.
        final UserInfo userInfo = (UserInfo)Share.getObject(ShareKeys.USER_INFO_KEY);

        progressDialog.show();
        for(int i  = 0; i <imagepath.size();i++){
            String content = imagepath.get(i);
            logUtil.debug("path:"+content);

            RequestParams params = new RequestParams("https://service.example//app/ClientCaseAndroid.ashx");
            params.addQueryStringParameter("uid", userInfo.getId());
            // 后缀
            params.addQueryStringParameter("suffix", "png");
            // 图片
            params.addBodyParameter("img", new File(imagepath.get(i)), null);
            params.setMultipart(true);// 有上传文件时使用多部分表单
            logUtil.debug("网址："+params.toString());

            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    logUtil.debug("result:"+result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Only a status of "1" counts as success. A body without "status", or one
                        // that is not valid JSON, only logs the exception and shows no toast.
                        if("1".equals(status))
                        ToastHelper.getInstance(context).show("上传成功");
                        else
                            ToastHelper.getInstance(context).show("上传失败");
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

                // Runs after success, error or cancel alike, so the dialog is dismissed on every
                // outcome of this request.
                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        }

    }

}
