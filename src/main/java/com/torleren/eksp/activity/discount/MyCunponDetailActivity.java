/*
 * Shows the details of one coupon whose id arrives in the "id" intent extra. onCreate reads that
 * id, shows a loading dialog and starts an asynchronous GET through HttpClientUtil. A Handler
 * receives the result on the main thread, dismisses the dialog and branches on the message code.
 * Success parses every info entry into discounts and fills the views from the first one; each
 * error code maps to its own toast. readIntent must run before requestCouponInfo, because the
 * request reads couponid.
 */
package com.torleren.eksp.activity.discount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.entity.Discount_Entity;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyCunponDetailActivity extends BaseActivity {

    private TextView headText;
    private ImageView headBackBtn;

    private TextView tvCunponTitle;
    private TextView tvCunponId;
    private TextView tvRemarke;
    private TextView tvShowRange;
    private ImageView ivCunponBgImg;



    Discount_Entity discount;
    Intent intent;

    /**
     * Uses LogUtil.getLogger, while MedicineInfoActivity uses getInstance.
     */
    LogUtil logger = LogUtil.getLogger();

    private Dialog progressDialog;


    private ImageOptions options;
    private Context context;

    /**
     * Gathers every coupon parsed from the reply; only index 0 is shown.
     */
    private List<Discount_Entity> discounts = new ArrayList<Discount_Entity>();


    /**
     * Filled by readIntent; null if the extra is absent, and then sent as-is in the "id"
     * parameter.
     */
    String couponid;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.eksp_activity_mycunpon_detail);

        initViews();
        context = this;
        // The field starts null, so this always takes the launching intent.
        if(intent==null){
            intent = getIntent();
        }
        setHeadView();
        readIntent();

        progressDialog = CommonUtil.createLoadingDialog(context,"加载中……");
        // Dismissed in the Handler for every message code, success or failure.
        progressDialog.show();
        requestCouponInfo();



    }

    /**
     * 初始化控件
     **/
    private void initViews() {

        headText = (TextView) findViewById(R.id.head_text);
        tvCunponTitle = (TextView) findViewById(R.id.tv_cunpon_detail);
        tvCunponId = (TextView) findViewById(R.id.tv_detail_cunpon);
        tvRemarke = (TextView) findViewById(R.id.tv_discount_detail_instruction);
        tvShowRange = (TextView) findViewById(R.id.tv_discount_detail_range);
        headBackBtn = (ImageView) findViewById(R.id.head_left_btn);
        ivCunponBgImg = (ImageView)findViewById(R.id.discount_cunpon_bg);

    }


    /**
     *  通过优惠券id查询优惠券的详细信息
     ***/

    private void requestCouponInfo(){

        Map<String, String> params = new HashMap<String, String>();
        // The only query parameter; the request uses HttpMethod.GET.
        params.put("id",couponid);

        Handler couponHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissing first means no branch below, including default, leaves the dialog
                // showing.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                switch (msg.what) {

                    // Code 1 matches the request code passed as the first argument of asyncRequest
                    // below.
                    case 1:
                        String returnmessage= msg.obj.toString();
                        logger.log(returnmessage);
                        try {
                            JSONObject object=new JSONObject(returnmessage);
                            String status =object.getString("status");
                            // Any status other than "1" does nothing: no views are filled and no
                            // toast appears.
                            if("1".equals(status)) {
                                JSONArray infoArray = object.getJSONArray("info");
                                for (int k = 0; k < infoArray.length(); k++) {
                                    JSONObject couponJson =infoArray.getJSONObject(k);
                                    Gson gson = new Gson();
                                    Discount_Entity item = gson.fromJson(couponJson.toString(),Discount_Entity.class);
                                    discounts.add(item);
                                }
                                // An empty info array makes get(0) throw, which the catch turns
                                // into the "解析数据失败" toast.
                                discount = discounts.get(0);

                                // 加载图片
                                x.image().bind(ivCunponBgImg,discount.getHeadimg(),options);

                                tvCunponTitle.setText(discount.getTitle());

                                tvCunponId.setText(discount.getId());
                                logger.log("1234" + CommonUtil.leadingThreeByteChars(discount.getTitle()));
                                // The range line joins the leading characters of the title, as cut
                                // by leadingThreeByteChars, with a fixed suffix that names all
                                // stores.
                                tvShowRange.setText(CommonUtil.leadingThreeByteChars(discount.getTitle())+"旗下所有门店,");

                                // The remarks are shown with HTML tags stripped.
                                tvRemarke.setText(CommonUtil.stripHtml(discount.getRemarks()));

                            }

                        } catch (Exception e) {
                            ToastHelper.getInstance(context).show("解析数据失败");
                            e.printStackTrace();
                        }

                        break;
                    // These HttpClientUtil codes each map to a fixed toast; any other code falls
                    // to default and is ignored.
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

                    default:
                        break;

                }
            }

        };

        HttpClientUtil.getInstance().asyncRequest(1,
                "http://shop.example//app/getCouponInfo.ashx", params, HttpClientUtil.HttpMethod.GET,
                couponHandler);

    }






    /**
     *  从意图读出优惠券id
     **/
    private void readIntent() {
        // Reads the coupon id as a String extra; an id put as a number would not be found here.
        couponid = intent.getStringExtra("id");
    }

    /**
     *   标题设置
     ***/
    private void setHeadView() {
        headText.setText("优惠券详情");
        headBackBtn.setVisibility(View.VISIBLE);
        headBackBtn.setImageResource(R.drawable.eksp_go_back);
    }


}
