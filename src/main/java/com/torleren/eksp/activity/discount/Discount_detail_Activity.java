/*
 * Shows one discount. It reads the id extra, requests the coupon details asynchronously, and fills
 * the image, title and remarks once the handler gets the reply. The handler reads a message with
 * what equal to 1 as a reply body in obj. It reads any other message as a server failure.
 */
package com.torleren.eksp.activity.discount;

import android.content.Context;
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
import com.torleren.eksp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

/**
 * 优惠详情：优惠列表中的一条，按 id 查询
 */
public class Discount_detail_Activity extends BaseActivity {

    private Context context;
    private ImageView imageView;
    private TextView titleText;
    private TextView remarksText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_activity_discount_detail);
        context = this;
        ((TextView) findViewById(R.id.head_text)).setText("优惠详情");
        ImageView backButton = (ImageView) findViewById(R.id.head_left_btn);
        backButton.setImageResource(R.drawable.eksp_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView = (ImageView) findViewById(R.id.iv_discount_detail);
        titleText = (TextView) findViewById(R.id.tv_discount_detail_title);
        remarksText = (TextView) findViewById(R.id.tv_discount_detail_remarks);

        Map<String, String> params = new HashMap<String, String>();
        // A missing id extra puts null into the map, which HashMap accepts.
        params.put("id", getIntent().getStringExtra("id"));
        HttpClientUtil.getInstance().asyncRequest(1, "http://shop.example//app/getCouponInfo.ashx", params,
                HttpClientUtil.HttpMethod.GET, handler);
    }

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the looper of
     * the thread constructing the activity, the main thread, and the view updates below run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) {
                ToastHelper.getInstance(context).show("服务器异常");
                return;
            }
            try {
                JSONObject object = new JSONObject(msg.obj.toString());
                if ("1".equals(object.getString("status"))) {
                    // Only the first element of info is used; an empty array makes
                    // getJSONObject(0) throw, which ends in the parse-failure toast.
                    Discount_Entity discount = new Gson().fromJson(object.getJSONArray("info").getJSONObject(0).toString(), Discount_Entity.class);
                    // Loads the head image into the view asynchronously.
                    x.image().bind(imageView, discount.getHeadimg());
                    titleText.setText(discount.getTitle());
                    remarksText.setText(CommonUtil.stripHtml(discount.getRemarks()));
                } else {
                    ToastHelper.getInstance(context).show("没有找到相关信息");
                }
            } catch (Exception e) {
                // Every exception here ends in the same toast, including a missing status key or a
                // null msg.obj.
                ToastHelper.getInstance(context).show("解析数据失败");
            }
        }
    };
}
