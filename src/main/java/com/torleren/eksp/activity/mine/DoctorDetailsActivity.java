/*
 * Shows the profile of the doctor passed in the launching Intent under "docinfo" and lets the user
 * follow or unfollow that doctor. onCreate looks up the views, reads the Doctor_entity, builds
 * round-avatar image options, and bindData then fills the screen. Tapping the header's right text
 * sends a GET request carrying the doctor id, the stored user's id and the current follow flag.
 * The reply comes back to the handler under request code 3, which flips the follow flag and label
 * on success. The doctor field is shared by binding, the click, the request and the reply.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DoctorDetailsActivity extends BaseActivity {
    private Context context;
    private TextView headText, nameHeaderText, nameText, sexText,
            doctorTitleText, officeText, hospitalText, remarksText,followText;
    private CircularImage headImage;
    private ImageView backButton,followIcon;
    private boolean loaded = false;
    private Dialog progressDialog;
    LogUtil logger = LogUtil.getInstance();
    private ImageOptions imageOptions;
    Doctor_entity doctor;
    /**
     * Bound to the looper of the thread that builds the activity, so messages passed to it by the
     * async request are handled there and can update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The first four cases turn HttpClientUtil failure codes into toasts; case 3 matches
            // the request code passed in followDoctor.
            switch (msg.what) {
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
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
                case 3:
                    try{
                        // The reply is JSON with an "isok" field, and "0" means the server
                        // refused, with the text to show in "errmsg". A missing key or bad JSON
                        // falls into the catch below and shows the generic server error.
                        String result =msg.obj.toString();

                        JSONObject jo=new JSONObject(result);
                        String isok =jo.getString("isok");
                        if("0"==isok||"0".equals(isok)){
                            String errmsg=jo.getString("errmsg");
                            ToastHelper.getInstance(context).show(errmsg);
                        }
                        else{
                            // On success the local flag is flipped instead of reloaded: isgz "0"
                            // becomes "1" and the label switches to the unfollow text, so the next
                            // tap sends "1".
                            if(doctor.getIsgz().equals("0")){
                                doctor.setIsgz("1");
                                followText.setText("取消关注");
                                ToastHelper.getInstance(context).show("关注成功");
                            }
                            else{
                                followText.setText("关注");
                                doctor.setIsgz("0");
                                ToastHelper.getInstance(context).show("已取消关注");
                            }
                        }
                    }catch(Exception e){
                        ToastHelper.getInstance(context).show("服务器异常");
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_doctorinfo);
        initViews();
        // Only the handler reads context, and it runs after onCreate, so assigning it after
        // initViews still works.
        context = this;

        if (getIntent() != null) {
            // Callers must supply a Doctor_entity under "docinfo", because bindData and the follow
            // click use it without a null check.
            doctor = (Doctor_entity) getIntent().getSerializableExtra("docinfo");
        }

        // An 80dp square with a 40dp radius (half the side) draws as a circle; the default head
        // drawable shows while loading and if loading fails.
        imageOptions=new ImageOptions.Builder().setSize(DensityUtil.dip2px(80),
                DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(40))
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default).build();
        // Must come after initViews and after imageOptions is built, since it uses both.
        bindData();
    }

    private void initViews() {
        headText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        followText =(TextView) findViewById(R.id.head_right_text);
        nameHeaderText = (TextView) findViewById(R.id.doctor_name);
        nameText = (TextView) findViewById(R.id.docinfo_name);
        sexText = (TextView) findViewById(R.id.docinfo_sex);
        doctorTitleText = (TextView) findViewById(R.id.docinfo_title);
        officeText = (TextView) findViewById(R.id.docinfo_office);
        hospitalText = (TextView) findViewById(R.id.docinfo_hospital);
        remarksText = (TextView) findViewById(R.id.docinfo_remarks);
        followIcon =(ImageView) findViewById(R.id.iv_isgz);
        headImage = (CircularImage)findViewById(R.id.doc_headimg);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        followText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the current follow flag unchanged; the handler flips it only after a
                // successful reply.
                followDoctor(doctor.getId(),doctor.getIsgz());
            }
        });
    }

    private void bindData() {
        x.image().bind(headImage,doctor.getHeadimg(),imageOptions);
        backButton.setImageResource(R.drawable.eksp_go_back);
        // Any isgz value other than "0" is shown as already followed.
        if(doctor.getIsgz().equals("0")){
            followText.setText("关注");
        }else{
            followText.setText("取消关注");
        }
        followText.setVisibility(View.VISIBLE);
        nameHeaderText.setText(doctor.getTruename());
        nameText.setText(doctor.getTruename());
        sexText.setText(doctor.getSex());
        doctorTitleText.setText(doctor.getDoctortitle());
        officeText.setText(doctor.getDeptname());
        hospitalText.setText(doctor.getHospitalname());
        remarksText.setText(doctor.getRemarks());

    }

    private void followDoctor(String did,String isgz){
        // The signed-in user must be stored under USER_INFO, since getId is called on the result
        // directly.
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        Map<String, String> params = new HashMap<String, String>();
        params.put("did", did);
        params.put("pid", user.getId());
        params.put("status", isgz);

        // Request code 3 is what the handler's case 3 matches, and both results and failures are
        // delivered to that handler.
        HttpClientUtil.getInstance().asyncRequest(3,
                "http://api.example//app/DoctorOperate.ashx",
                params, HttpClientUtil.HttpMethod.GET, handler);
    }



}
