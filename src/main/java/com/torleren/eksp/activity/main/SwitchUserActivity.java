/*
 * Shows the users linked to the logged-in user and switches the app's stored login to one of them.
 * onCreate binds a UserAdapter to the users list and calls loadUsers, which posts the current
 * user's id and refills that list. Tapping a row whose id differs from the stored user calls
 * switchUser. switchUser logs in with that user's phone and password, disconnects Bluetooth from
 * the old box, stores the new user and box through Share, and broadcasts "disconnect". The add row
 * opens AddUserActivity with request code 1. A result extra of 1 reloads the list.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.UserAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.BluetoothHolder;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SwitchUserActivity extends BaseActivity {

    private Context context;

    private ImageView leftButton;
    private TextView titleText;
    private TextView rightText;
    private ListViewForScrollView userList;
    private RelativeLayout addUserLayout;
    private UserAdapter adapter;
    LogUtil logger = LogUtil.getDefault();
    /**
     * The adapter holds this same instance. loadUsers clears and refills it in place, and
     * notifyDataSetChanged shows the change.
     */
    private List<UserInfo> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_switchuser);
        initViews();
        context = this;
        adapter = new UserAdapter(users, context);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                UserInfo user = users.get(position);
                // The current user is read from Share on every tap, so it reflects any earlier
                // switch made on this screen.
                UserInfo currentUser = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                String newId = user.getId();
                String currId = currentUser.getId();
                // Tapping the user who is already logged in does nothing. Only a different id
                // triggers a login request.
                if (newId != currId && !newId.equals(currId)) {
                    switchUser(user);
                }
            }
        });
        setupHeader();
        loadUsers();
    }

    private void initViews() {
        leftButton = (ImageView) this.findViewById(R.id.head_left_btn);
        titleText = (TextView) this.findViewById(R.id.head_text);
        rightText = (TextView) this.findViewById(R.id.head_right_text);
        userList = (ListViewForScrollView) this.findViewById(R.id.lv_content);
        addUserLayout = (RelativeLayout) this.findViewById(R.id.ll_add);
        leftButton.setOnClickListener(new UserClickListener());
        rightText.setOnClickListener(new UserClickListener());
        addUserLayout.setOnClickListener(new UserClickListener());
    }

    private void setupHeader() {
        titleText.setText("切换用户");
        leftButton.setImageResource(R.drawable.eksp_go_back);
        rightText.setText("确定");
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * The loading dialog is shown before the request and dismissed in onFinished, so it closes
     * after both success and error.
     */
    private void loadUsers() {

        final Dialog dialog = CommonUtil.createLoadingDialog(context, "获取用户数据中……");
        dialog.show();

        // The stored current user's id is the only request parameter. The server returns the users
        // related to that id.
        UserInfo currentUser = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        RequestParams params = new RequestParams("http://medbox.example//app/Get_User_Relation.ashx");
        params.addQueryStringParameter("id", currentUser.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                ToastHelper.getInstance(context).show("加载失败，请重新尝试");
            }
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(String arg0) {
                try {
                    JSONObject json = new JSONObject(arg0);
                    String status = json.getString("status");
                    // The list is cleared before the status is checked, so a status other than "1"
                    // leaves it empty. If parsing throws partway, the users added so far stay in
                    // the list.
                    users.clear();
                    if ("1".equals(status) || "1" == status) {
                        JSONArray info = json.getJSONArray("info");
                        for (int i=0; i<info.length(); i++) {
                            JSONObject jsonObject = info.getJSONObject(i);
                            // Each element of info is mapped onto UserInfo by Gson, matching JSON
                            // field names.
                            UserInfo user = new Gson().fromJson(jsonObject.toString(), UserInfo.class);
                            users.add(user);
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                    ToastHelper.getInstance(context).show("加载失败，请重新尝试");
                }
                // Runs after both the success and failure paths, so the rows always match the
                // current contents of users.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The login request sends the selected user's stored phone and password. No password is typed
     * on this screen.
     */
    private void switchUser(final UserInfo user) {
        final Dialog dialog = CommonUtil.createLoadingDialog(context, "切換用戶中……");
        dialog.show();
        RequestParams params = new RequestParams("http://medbox.example//app/UserLogin.ashx");
        params.addQueryStringParameter("tel", user.getPhone());
        params.addQueryStringParameter("password", user.getPassword());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                ToastHelper.getInstance(context).show("切换失败");
            }
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(String arg0) {
                try {
                    JSONObject json = new JSONObject(arg0);
                    String status = json.getString("status");
                    // Only status "0" counts as a refused login. Any other value takes the success
                    // branch.
                    if (status == "0" || status.equals("0")) {
                        ToastHelper.getInstance(context).show("切换用户失败！");
                    } else {
                        // Read before anything is overwritten, so its MAC is still the previous
                        // user's box when the disconnect below runs.
                        MedBoxInfo_Entity medBoxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);
                        // Drop the connection to the previous user's medicine box
                        if (medBoxInfo != null) {
                            BluetoothHolder.getBluetoothClient().disconnect(medBoxInfo.getMac());
                        }
                        JSONArray info = json.getJSONArray("info");
                        // Only the first element of info is used as the new user.
                        JSONObject jsonObject = info.getJSONObject(0);
                        UserInfo user = new Gson().fromJson(jsonObject.toString(), UserInfo.class);
                        // An existing box entity is reused, or a new one is created. Either way
                        // its MAC and name come from the new user's macaddress and medicine
                        // fields.
                        if (medBoxInfo != null) {
                            medBoxInfo.setMac(user.getMacaddress());
                            medBoxInfo.setName(user.getMedicine());
                        } else {
                            medBoxInfo = new MedBoxInfo_Entity();
                            medBoxInfo.setMac(user.getMacaddress());
                            medBoxInfo.setName(user.getMedicine());
                        }
                        // Writing USER_INFO makes later row taps and reloads use the new user's
                        // id.
                        Share.putObject(ShareKeys.MED_BOX_INFO, medBoxInfo);
                        Share.putObject(ShareKeys.USER_INFO, user);
                        // The users list is not reloaded here, so the same rows are redrawn.
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        // The broadcast carries only the "disconnect" action and no extras.
                        intent.setAction("disconnect");
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.getInstance(context).show("服务器异常，切换失败");
                }
            }
        });
    }

    /**
     * Back and confirm both just finish without setting a result. Add starts AddUserActivity with
     * request code 1, which onActivityResult checks.
     */
    private class UserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.head_left_btn) {
                finish();
            } else if (id == R.id.head_right_text) {
                finish();
            } else if (id == R.id.ll_add) {
                Intent intent = new Intent(context, AddUserActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with request code 1 is handled. The "result" extra defaults to 0,
        // and only a value of 1 triggers loadUsers.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    int isReload = data.getIntExtra("result", 0);
                    if (isReload == 1) {
                        loadUsers();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
