/*
 * Builds the "me" screen: the user header, order badges, medicine-box details with three setting
 * toggles, and rows that open other activities. onCreateView binds the views, sets up the title
 * bar and image options, registers two broadcast receivers and then calls refreshUi. onResume
 * calls it again, so changes made in other screens show up. refreshUi reads the stored user and
 * box from Share; a logged-in user triggers a coupon request whose reply couponHandler turns into
 * badge labels. The box bound and unbound broadcasts swap the connect and remove buttons. Most
 * rows open the login screen when no user is stored, and onDestroy unregisters the receivers.
 */
package com.torleren.eksp.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.main.OperationActivity;
import com.torleren.eksp.activity.order.MyOrderActivity;
import com.torleren.eksp.config.OrderLabels;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.CircularImage;
import com.torleren.eksp.view.ToggleButton;
import com.torleren.eksp.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/*
 *我
 * */
public class FragmentMineNew extends Fragment {
    /**
     * Created in onCreateView before refreshUi runs, because refreshUi reads the latest plan time
     * through it.
     */
    private EkspDao dataHelper;

    /**
     * payOrderNumView and payOrderNum3View are the badges that refreshUi hides and couponHandler
     * shows or hides.
     */
    private TextView payOrderNumView, payOrderNum2View, payOrderNum3View;
    private TextView nicknameText;

    private RelativeLayout noLoginLayout;
    private Button loginButton;
    /**
     * Built in onCreateView before the first refreshUi, which binds the head image with it.
     */
    private ImageOptions imageOptions;
    private CircularImage headImage;
    private RelativeLayout docLayout, orderLayout1, orderLayout2, orderLayout3;
    private RelativeLayout purseLayout, diagnosisLayout, allMedLayout, medTimeLayout, explainLayout;
    private TextView medTimeText;
    private RelativeLayout consumptionLayout;

    private TextView boxNameText, boxMacText;
    private ToggleButton soundToggle, shockToggle, lostToggle;
    private Button removeButton, connectButton;
    private Context context;
    private Boolean loggedIn;
    /**
     * Fires on the "updateui" action and switches the buttons so that remove is showing.
     */
    protected BroadcastReceiver boxBoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showRemoveButton();
        }
    };
    /**
     * Fires on the "removebox" action, which this fragment's own remove button also sends, and
     * switches the buttons back to connect.
     */
    protected BroadcastReceiver boxUnboundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConnectButton();
        }
    };
    LogUtil logger = LogUtil.getInstance();
    private TitleBar titleBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews runs before context is assigned; its listeners read context only when a view
        // is clicked.
        View view = inflater.inflate(R.layout.eksp_fragment_mine2, container, false);
        bindViews(view);
        context = getActivity();
        initTitleBar(view);
        dataHelper = new EkspDao(context);

        // An 80dp square with a radius of half its side draws the head as a circle. The default
        // head image is shown while loading and if loading fails.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(40))
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default)
                .build();
        IntentFilter filter = null;
        filter = new IntentFilter();
        filter.addAction("removebox");
        // Both receivers are registered on the activity context, so onDestroy must unregister them
        // there.
        context.registerReceiver(boxUnboundReceiver, filter);
        IntentFilter filter2 = null;
        filter2 = new IntentFilter();
        filter2.addAction("updateui");
        context.registerReceiver(boxBoundReceiver, filter2);
        // onResume runs refreshUi again once the fragment resumes. On first display it therefore
        // runs twice, and a logged-in user sends two coupon requests.
        refreshUi();
        return view;
    }

    private void bindViews(View view) {
        nicknameText = (TextView) view.findViewById(R.id.text_nickname);
        noLoginLayout = (RelativeLayout) view.findViewById(R.id.nologinLayout);
        loginButton = (Button) view.findViewById(R.id.button_login);
        headImage = (CircularImage) view.findViewById(R.id.ci_headimg);
        docLayout = (RelativeLayout) view.findViewById(R.id.rl_mydoc);
        orderLayout1 = (RelativeLayout) view.findViewById(R.id.ll_1);
        orderLayout2 = (RelativeLayout) view.findViewById(R.id.ll_2);
        orderLayout3 = (RelativeLayout) view.findViewById(R.id.ll_3);
        purseLayout = (RelativeLayout) view.findViewById(R.id.rl_mypurse);
        diagnosisLayout = (RelativeLayout) view.findViewById(R.id.rl_diagnosis);
        allMedLayout = (RelativeLayout) view.findViewById(R.id.rl_allmed);
        medTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_medtime);
        explainLayout = (RelativeLayout) view.findViewById(R.id.rl_explain);
        medTimeText = (TextView) view.findViewById(R.id.tv_medtime);
        consumptionLayout = (RelativeLayout) view.findViewById(R.id.rl_consumption);
        boxNameText = (TextView) view.findViewById(R.id.tv_boxname);
        boxMacText = (TextView) view.findViewById(R.id.tv_boxmac);
        soundToggle = (ToggleButton) view.findViewById(R.id.tb_boxsound);
        shockToggle = (ToggleButton) view.findViewById(R.id.tb_boxshock);
        lostToggle = (ToggleButton) view.findViewById(R.id.tb_boxlost);
        removeButton = (Button) view.findViewById(R.id.button_remove);
        connectButton = (Button) view.findViewById(R.id.button_connect);
        payOrderNumView = (TextView) view.findViewById(R.id.pay_order_num);
        payOrderNum2View = (TextView) view.findViewById(R.id.pay_order_num2);
        payOrderNum3View = (TextView) view.findViewById(R.id.pay_order_num3);
        // Each view gets its own listener instance; every instance routes the click by the view's
        // id.
        removeButton.setOnClickListener(new ViewClickListener());
        connectButton.setOnClickListener(new ViewClickListener());
        diagnosisLayout.setOnClickListener(new ViewClickListener());
        loginButton.setOnClickListener(new ViewClickListener());
        headImage.setOnClickListener(new ViewClickListener());
        docLayout.setOnClickListener(new ViewClickListener());
        allMedLayout.setOnClickListener(new ViewClickListener());
        consumptionLayout.setOnClickListener(new ViewClickListener());
        orderLayout1.setOnClickListener(new ViewClickListener());
        orderLayout2.setOnClickListener(new ViewClickListener());
        orderLayout3.setOnClickListener(new ViewClickListener());
        purseLayout.setOnClickListener(new ViewClickListener());
        explainLayout.setOnClickListener(new ViewClickListener());
    }

    public void refreshUi() {
        // Stays empty when no user is stored, which clears the medication time text.
        String medTime = "";
        UserInfo userInfo = (UserInfo) Share
                .getObject(ShareKeys.USER_INFO);
        if (userInfo != null) {
            loggedIn = true;
            noLoginLayout.setVisibility(View.GONE);
            nicknameText.setText(userInfo.getNickname());
            x.image().bind(headImage, userInfo.getHeadimg(), imageOptions);
            medTime = dataHelper.getLatestPlanCreateTime(userInfo.getId());
            // Only called on this branch: loadCoupons reads the stored user again and needs it to
            // be present.
            loadCoupons();
        } else {
            loggedIn = false;
            noLoginLayout.setVisibility(View.VISIBLE);
            // Logged out, both badges are hidden and no coupon request is sent.
            payOrderNumView.setVisibility(View.GONE);
            payOrderNum3View.setVisibility(View.GONE);
        }
        medTimeText.setText(medTime);

        MedBoxInfo_Entity medboxInfo = (MedBoxInfo_Entity) Share
                .getObject(ShareKeys.MEDBOX_INFO);

        if (medboxInfo != null) {
            String boxName = "";
            // A name that is empty or the literal text "null" is shown as blank; any other name is
            // shown as it is.
            if (medboxInfo.getName() != ""
                    && !"".equals((medboxInfo.getName()))
                    && !("null".equals((medboxInfo.getName())))
                    && "null" != (medboxInfo.getName())) {
                boxName = medboxInfo.getName();
            }
            boxNameText.setText(boxName);
            // The MAC is shown with its colons removed, so "AA:BB:CC" becomes "AABBCC".
            boxMacText.setText(medboxInfo.getMac().replaceAll(":", ""));
        } else {
            boxNameText.setText("");
            boxMacText.setText("");
        }
        // Each setting defaults to true when nothing is stored. These checks only switch toggles
        // on; a stored false leaves the toggle in whatever state it already has.
        if (Share.getBoolean(
                ShareKeys.BOX_SOUND, true)) {
            soundToggle.setOn();
        }
        if (Share.getBoolean(
                ShareKeys.BOX_SHOCK, true)) {
            shockToggle.setOn();
        }
        if (Share.getBoolean(
                ShareKeys.BOX_LOST, true)) {
            lostToggle.setOn();
        }
        // Each toggle writes its new state under the same key that the checks above read, so the
        // next refreshUi shows it.
        soundToggle
                .setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
                    @Override
                    public void onToggleChanged(boolean on) {
                        if (on) {
                            Share.putBoolean(ShareKeys.BOX_SOUND, true);
                        } else {// 关
                            Share.putBoolean(
                                    ShareKeys.BOX_SOUND, false
                            );
                        }
                    }
                });
        shockToggle
                .setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
                    @Override
                    public void onToggleChanged(boolean on) {
                        if (on) {
                            Share.putBoolean(ShareKeys.BOX_SHOCK, true);
                        } else {
                            Share.putBoolean(ShareKeys.BOX_SHOCK, false);
                        }
                    }
                });
        lostToggle
                .setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
                    @Override
                    public void onToggleChanged(boolean on) {
                        if (on) {
                            Share.putBoolean(ShareKeys.BOX_LOST, true);
                        } else {
                            Share.putBoolean(ShareKeys.BOX_LOST,
                                    false);
                        }
                    }
                });
    }

    private void initTitleBar(View view) {
        // The title bar object is kept across view creations, and init attaches it to the newly
        // inflated view.
        if (titleBar == null) {
            titleBar = new TitleBar();
        }
        titleBar.init(view);
        titleBar.setTitle("我");
        titleBar.setRightImage(R.drawable.eksp_setting);
        titleBar.setRightVisibility(View.VISIBLE);
        titleBar.setLeftImage(R.drawable.eksp_go_back);
        titleBar.setOnClickListener(titleClickListener);
    }

    //按钮点击事件
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The right button opens settings. The left button does not close anything here; it
            // broadcasts "finishEMBOX" for whatever receiver handles it.
            if (id == R.id.head_right_btn) {
                Intent intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                startActivity(intent);
            } else if (id == R.id.head_left_btn) {
                Intent intent = new Intent();
                intent.setAction("finishEMBOX");
                context.sendBroadcast(intent);
            }
        }
    };

    private void showConnectButton() {
        connectButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.GONE);
    }

    private void showRemoveButton() {
        connectButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both calls share one try. If the first throws, the second is not attempted, and the
            // exception is only logged.
            context.unregisterReceiver(boxUnboundReceiver);
            context.unregisterReceiver(boxBoundReceiver);
        } catch (Exception e) {
            logger.logException(e);
        }
    }

    private class ViewClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The user is read fresh on every click, so a login done elsewhere counts even before
            // refreshUi runs.
            UserInfo userInfo = (UserInfo) Share
                    .getObject(ShareKeys.USER_INFO);
            int id = v.getId();
            if (id == R.id.button_login) {// 登录
                Intent i = new Intent();
                i.setClass(context, LoginActivity.class);
                startActivity(i);
            } else if (id == R.id.ci_headimg) {
                startActivity(new Intent(context,
                        UserInfoActivity.class));
            } else if (id == R.id.rl_mydoc) {// 我的医生
                Intent intent = new Intent();
                if (userInfo == null) {
                    intent.setClass(context, LoginActivity.class);
                } else {
                    // Both branches open DoctorInfoActivity. Only when a doctor name is stored
                    // does the intent carry the "doctorid" extra, set to the literal text
                    // "doctorid".
                    if (Share.getString("doctorname") != null) {
                        intent.putExtra("doctorid", "doctorid");
                        intent.setClass(
                                context, DoctorInfoActivity.class
                        );
                    } else {
                        intent.setClass(
                                context, DoctorInfoActivity.class
                        );
                    }
                }
                startActivity(intent);
            } else if (id == R.id.rl_allmed) {// 我的用药
                Intent intent = new Intent();
                if (userInfo == null) {
                    intent.setClass(context,
                            LoginActivity.class);
                } else {
                    intent.setClass(context,
                            AllMedInfoActivity.class);
                }
                startActivity(intent);
            } else if (id == R.id.rl_consumption) {// 我的购买记录
                Intent intent = new Intent();
                if (userInfo == null) {
                    intent.setClass(context,
                            LoginActivity.class);
                } else {
                    intent.setClass(context,
                            ConsumeRecordActivity.class);
                }
                startActivity(intent);
            } else if (id == R.id.rl_diagnosis) {// 诊断结果
                Intent intent = new Intent();
                if (userInfo == null) {
                    intent.setClass(context,
                            LoginActivity.class);
                } else {
                    intent.setClass(context,
                            DiagnosticResultsActivity.class);
                }
                startActivity(intent);
            } else if (id == R.id.button_remove) {// 删除按钮
                Intent intent = new Intent();
                intent.setAction("removebox");
                context.sendBroadcast(intent);
            } else if (id == R.id.button_connect) {// 连接按钮
                Intent intent = new Intent();
                intent.setAction("connectbox");
                context.sendBroadcast(intent);
            } else if (id == R.id.ll_1) {
                if (userInfo == null) {
                    startActivity(new Intent(context,
                            LoginActivity.class));
                } else {
                    Intent intent = new Intent(
                            context,
                            MyOrderActivity.class
                    );
                    intent.putExtra("from", "1");
                    startActivity(intent);
                }

            } else if (id == R.id.ll_2) {
                if (userInfo == null) {
                    startActivity(new Intent(context,
                            LoginActivity.class));
                } else {
                    Intent intent = new Intent(
                            context,
                            MyOrderActivity.class
                    );
                    intent.putExtra("from", "2");
                    startActivity(intent);
                }

            } else if (id == R.id.ll_3) {
                if (userInfo == null) {
                    startActivity(new Intent(context,
                            LoginActivity.class));
                } else {
                    Intent intent = new Intent(
                            context,
                            MyOrderActivity.class
                    );
                    intent.putExtra("from", "3");
                    startActivity(intent);
                }

            } else if (id == R.id.rl_mypurse) {
                if (userInfo == null) {
                    startActivity(new Intent(context,
                            LoginActivity.class));
                } else {
                    Intent intent = new Intent(
                            context,
                            MyPurseActivtiy.class
                    );
                    // The purse screen gets the same "from" value as the third order row.
                    intent.putExtra("from", "3");
                    startActivity(intent);
                }
            } else if (id == R.id.rl_explain) {// 使用说明
                // Usage instructions open with no login check.
                Intent intent = new Intent();
                intent.setClass(context,
                        OperationActivity.class);
                startActivity(intent);

            }
        }
    }

    /**
     * A status of "1" turns the length of info into a label on two badges. A reply without entries
     * hides the badges.
     */
    Handler couponHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = msg.obj.toString();
                    try {
                        JSONObject jObj = new JSONObject(result);
                        String status = jObj.getString("status");
                        // Both badges are hidden first, so a count from an earlier reply does not
                        // stay on screen. A status other than "1" leaves them hidden.
                        payOrderNumView.setVisibility(View.GONE);
                        payOrderNum3View.setVisibility(View.GONE);
                        if ("1".equals(status)) {
                            JSONArray jsonArray = jObj
                                    .getJSONArray("info");
                            int payOrderNum = jsonArray.length();
                            if (payOrderNum > 0) {
                                payOrderNumView.setVisibility(View.VISIBLE);
                                payOrderNum3View.setVisibility(View.VISIBLE);
                                // A count of n picks COUNT_LABELS[n - 1], so 3 entries use index
                                // 2. Both badges get the same label.
                                payOrderNumView
                                        .setText(OrderLabels.COUNT_LABELS[payOrderNum - 1]);
                                payOrderNum3View
                                        .setText(OrderLabels.COUNT_LABELS[payOrderNum - 1]);
                            }
                        }

                    } catch (Exception e) {
                        // A parse failure after the hide above leaves both badges hidden.
                        ToastHelper.getInstance(context).show("解析数据失败");
                        e.printStackTrace();
                    }
                    break;
                // Transport errors only show a toast. The badges keep their previous state,
                // because hiding happens only in case 1.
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
            }
        }
    };

    /**
     * Precondition: a user must be stored in Share, since its id is read without a null check.
     * Request code 1 matches the success case in couponHandler.
     */
    private void loadCoupons() {// 参数设置
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("uid", ((UserInfo) Share
                .getObject(ShareKeys.USER_INFO)).getId());
        HttpClientUtil
                .getInstance()
                .asyncRequest(
                        1,
                        "http://medbox.example//app/getMyCoupon.ashx",
                        paramMap, HttpClientUtil.HttpMethod.GET, couponHandler);
    }
}
