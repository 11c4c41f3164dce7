/*
 * Lets the user edit the medication plan as a list. The plan is loaded from the local DAO, copied
 * into backupMedicines and shown through an adapter whose name, time, dose and delete callbacks
 * open picker activities. Their results return through onActivityResult, keyed by request code,
 * and replace or append entries. Network replies arrive on messageHandler keyed by the what code
 * passed to asyncRequest: 1 for the plan check, 4 for the code lookup and 5 for the remote plan.
 * Saving compares the list with the backup and asks for confirmation before overwriting the stored
 * plan.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MedicineRecordAdapter;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ActionSheet;
import com.torleren.eksp.view.ConfirmDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class MedicationPlanFragmentRight extends Fragment {

    LogUtil logger = LogUtil.getInstance();


    private Button saveButton;

    private MedicineRecordAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Working list shown by the adapter; the delete listener, updateList and onActivityResult
     * change it in place.
     */
    List<MedicinesInfo_Entity> medicines;
    List<MedicinesInfo_Entity> backupMedicines = new ArrayList<>(); // 备份从本地查询到的数据，用来判断是否用户改变了数据
    private EkspDao medicineDao;
    /**
     * Shared by the code lookup and the remote plan download; messageHandler dismisses whichever
     * dialog is current when any reply arrives.
     */
    private Dialog progressDialog;
    private LinearLayout bottomLayout;

    private TextView addServiceView; // 添加服药计划
    private ImageView deleteView; // 删除提示

    /**
     * Banner shown when the server's plan ids differ from the locally stored ones; hidden after a
     * download or by tapping its delete icon.
     */
    private RelativeLayout hintLayout;

    private Context context;

    /**
     * Records the row whose name, time or dose picker is open, so onActivityResult codes 2, 3 and
     * 6 know which entry to replace.
     */
    private MedicinesInfo_Entity selectedMedicine;
    private Integer selectedPosition = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.eksp_medicationplan_fragment_right, container, false);
        this.initViews(view);
        context = this.getActivity();

        // 新建dao
        medicineDao = new EkspDao(context);

        // 已登录时请求服务器上的服药计划
        if (Share.getObject(ShareKeys.USER_INFO) != null) {
            // The request is asynchronous, so the local plan below is loaded and shown before the
            // reply is compared against stored data.
            requestPlanFromServer();
        }

        // 加载数据
        loadLocalMedicines();

        return view;
    }

    // 初始化界面
    private void initViews(View view) {

        hintLayout = (RelativeLayout) view.findViewById(R.id.info_hint);
        addServiceView = (TextView) view.findViewById(R.id.tv_addSer);
        deleteView = (ImageView) view.findViewById(R.id.imageview_delete);

        listView = (ListView) view.findViewById(R.id.mpListView);
        emptyView = (TextView) view.findViewById(R.id.empty);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_bottom);


        saveButton = (Button) view.findViewById(R.id.button_save);

        // 按钮监听
        deleteView.setOnClickListener(new ButtonClickListener());

        // All three views share one listener type that dispatches on view id.
        saveButton.setOnClickListener(new ButtonClickListener());

        addServiceView.setOnClickListener(new ButtonClickListener());



    }
    // 按钮点击监听
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imageview_delete) { // 删除提示框，即拿掉头部的红色提示
                hintLayout.setVisibility(View.GONE);
            } else if (id == R.id.button_save) { // 保存
                saveMedicines();
            } else if (id == R.id.tv_addSer) { // 添加服药计划
                requestRemotePlan();
            }
        }
    }

    /**
     * Every entry must have a take time and then a dose; the first missing value shows a toast
     * naming that medicine and aborts before anything is saved or opened.
     */
    private void saveMedicines() {
        for (int i = 0; i < medicines.size(); i++) {
            MedicinesInfo_Entity medicine = this.medicines.get(i);
            if (medicine.getEksp_time() == null || medicine.getEksp_time().equals("") || medicine.getEksp_time() == "" || medicine.getEksp_time().length() == 0) {
                ToastHelper.getInstance(context).show("您的" + medicine.getEksp_name_zh() + "没有添加服药时间哦~");
                return;
            }
        }

        // Doses are checked only after all times pass, so a missing time is reported before a
        // missing dose.
        for (int i = 0; i < medicines.size(); i++) {
            MedicinesInfo_Entity medicine = this.medicines.get(i);
            if (medicine.getDose() == null || medicine.getDose().equals("") || medicine.getDose() == "" || medicine.getDose().length() == 0) {
                ToastHelper.getInstance(context).show("您的" + medicine.getEksp_name_zh() + "没有添加服药剂量哦~");
                return;
            }
        }

        // 两个List互相包含对方的所有元素时，认为数据未改变
        if (this.medicines.containsAll(this.backupMedicines) && this.backupMedicines.containsAll(this.medicines)) {
            // Unchanged, so the next screen opens without writing the database. containsAll relies
            // on the entity's equals and ignores order, so [A, B] against [B, A] counts as
            // unchanged.
            Intent intent = new Intent();

            Bundle bundle = new Bundle();

            // The whole list travels as one Serializable extra under "medList".
            bundle.putSerializable("medList", (Serializable) medicines);
            intent.putExtras(bundle);
            intent.setClass(context, AddToBoxActivityNew.class);

            startActivity(intent);
        } else {
            // Changed, so the user must confirm before the stored plan is overwritten; cancelling
            // leaves both the list and the database as they are.
            final ConfirmDialog confirmDialog = new ConfirmDialog(this.context);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setCancelable(true);
            confirmDialog.setTitleText("提示");
            confirmDialog.setConfirmText("确定");
            confirmDialog.setCancelText("再想想");
            confirmDialog.setMessageText("您的操作会覆盖掉原有计划，是否确定?");
            confirmDialog.show();
            //保存修改
            confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // The plan is written first, then the same screen as in the unchanged case is
                    // opened.
                    savePlan(medicines);
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();

                    bundle.putSerializable("medList", (Serializable) medicines);
                    intent.putExtras(bundle);
                    intent.setClass(context, AddToBoxActivityNew.class);

                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            });



        }

    }

    // 从服务器请求远程计划
    private void requestRemotePlan() {
        // Starts request 5; the dialog is closed in messageHandler when the reply arrives.
        progressDialog = CommonUtil.createLoadingDialog(context, "加载远程服药计划……");
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        // The user id comes from stored user info, so a logged-in user is required here.
        params.put("uid", info.getId());
        HttpClientUtil.getInstance().asyncRequest(5, "http://medplan.example//app/PlanSelect.ashx",
                params, HttpClientUtil.HttpMethod.POST, messageHandler);
    }

    // 加载本地数据
    private void loadLocalMedicines() {
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        String uid = null;
        if (userInfo != null) {
            uid = userInfo.getId();
        } else {
            uid = "0";
        }
        // The uid falls back to "0" when nobody is logged in, matching the id savePlan writes
        // under.
        medicines = medicineDao.getMedicinesPlan(uid);

        setupAdapter();
    }

    private void setupAdapter() {

        // A null result from the DAO becomes an empty list, so later size checks and adds work.
        if (medicines == null) {
            medicines = new ArrayList<MedicinesInfo_Entity>();

        }

        // The backup holds the same entity references as medicines; entries that are replaced,
        // added or removed later make the two lists differ.
        for (int i = 0; i < medicines.size(); i++) {
            this.backupMedicines.add(medicines.get(i));
        }

        logger.debug("基础数据" + this.medicines);
        logger.debug("基础数据备份" + this.backupMedicines);

        listView.setEmptyView(emptyView);
        // The adapter reports row taps through these four callbacks, each keyed by row position.
        adapter = new MedicineRecordAdapter(medicines, context, this.onNameListener, this.onTimeListener, this.onDeleteListener, this.onDoseListener);
        listView.setAdapter(adapter);

        updateSaveButton();
    }

    // 更改保存按钮的显示状态
    private void updateSaveButton() {
        // Saving is offered only when the list has at least one entry.
        if (this.medicines.size() == 0) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    // 从服务器获取服药计划
    private void requestPlanFromServer() {
        // Request 1 shows no loading dialog; its reply only toggles the hint banner.
        Map<String, String> params = new HashMap<String, String>();
        UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        params.put("uid", info.getId());
        HttpClientUtil.getInstance().asyncRequest(1, "http://medplan.example//app/PlanSelect.ashx",
                params, HttpClientUtil.HttpMethod.POST, messageHandler);
    }

    // 消息处理loop
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 只要有结果返回，根据什么请求结果，就关闭什么加载进度框
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            super.handleMessage(msg);

            switch (msg.what) {
                case 1:// 请求服药计划
                    // msg.obj carries the response body as text.
                    String result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);


                        String status = object.getString("status");
                        // Status "1" compares the server's medicine_id values with the local
                        // entries' ids, ignoring order. For example, server [7, 9] against local
                        // [9, 7] counts as equal and hides the banner, while any difference shows
                        // it.
                        if ("1".equals(status)) {
                            JSONArray infos = object.getJSONArray("info");

                            String[] newIds = new String[infos.length()];
                            for (int i = 0; i < infos.length(); i++) {
                                JSONObject jsObj = infos.getJSONObject(i);
                                newIds[i] = jsObj.getString("medicine_id");
                            }

                            UserInfo userInfo = (UserInfo) Share
                                    .getObject(ShareKeys.USER_INFO);

                            // Reads the stored plan rather than the in-memory list, so unsaved
                            // edits take no part in the comparison.
                            List<MedicinesInfo_Entity> oldList = medicineDao
                                    .getMedicinesPlan(userInfo.getId());

                            String[] mIds = null;
                            if (oldList != null) {
                                mIds = new String[oldList.size()];
                                for (int i = 0; i < oldList.size(); i++) {
                                    mIds[i] = oldList.get(i).getId();
                                }

                                if (mIds == null) {
                                    hintLayout.setVisibility(View.VISIBLE);
                                    return;
                                }

                                boolean isEql = CommonUtil.arraysEqualIgnoreOrder(
                                        newIds, mIds);
                                if (isEql) {
                                    hintLayout.setVisibility(View.GONE);
                                } else {
                                    hintLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // Any status other than "1" hides the banner; parse errors are only
                            // logged.
                            hintLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        logger.error(e);
                    }

                    break;

                case 4:// 根据二维码从服务器获取药物信息
                    String medicineInfo = msg.obj.toString();
                    logger.debug(medicineInfo);

                    try {
                        JSONObject object = new JSONObject(medicineInfo);

                        String status = object.getString("status");
                        int i = 0;
                        // A code lookup that matches a medicine already listed by Chinese name is
                        // rejected. Otherwise a new entity carrying only the id and name starts
                        // the dose screen with request 0, which then chains to the time screen.
                        if ("1".equals(status)) {
                            String id = object.getString("id");
                            String name_zh = object.getString("medname");

                            for (; i < medicines.size(); i++) {
                                String eksp_name = medicines.get(i)
                                        .getEksp_name_zh();
                                if (name_zh == eksp_name
                                        || name_zh.equals(eksp_name)) {
                                    ToastHelper.getInstance(context).show(
                                            "该药物已存在");
                                    return;
                                }
                            }

                            MedicinesInfo_Entity medicinesInfo = new MedicinesInfo_Entity();
                            medicinesInfo.setId(id);
                            medicinesInfo.setEksp_name_zh(name_zh);

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("medicinesInfo",
                                    medicinesInfo);
                            intent.putExtras(bundle);
                            intent.setClass(context, SetDUActivity.class);

                            MedicationPlanFragmentRight.this.startActivityForResult(intent, 0);

                        } else {
                            ToastHelper.getInstance(context).show("加载失败，请重试");
                        }
                    } catch (Exception e) {
                        logger.error(e);
                        ToastHelper.getInstance(context).show("加载失败，请重试");
                    }
                    break;
                case 5:// 请求远程关联计划
                    // Downloaded plan: every item of the info array becomes an entity.
                    String remoteObj = msg.obj.toString();
                    logger.debug(remoteObj);
                    try {
                        JSONObject object = new JSONObject(remoteObj);
                        String rstatus = object.getString("status");
                        if ("1".equals(rstatus)) {
                            List<MedicinesInfo_Entity> resultMedicines = new ArrayList<>();

                            JSONArray infoArray = object.getJSONArray("info");
                            for (int i = 0; i < infoArray.length(); i++) {
                                JSONObject infoObj = infoArray.getJSONObject(i);
                                MedicinesInfo_Entity medicinesInfo = new MedicinesInfo_Entity();
                                medicinesInfo.setId(infoObj.getString("id"));
                                medicinesInfo.setEksp_mid(infoObj
                                        .getString("medicine_id"));
                                medicinesInfo.setEksp_name_zh(infoObj
                                        .getString("medicinename"));
                                // Comma-separated take times are shown with slashes, so
                                // "08:00,20:00" becomes "08:00 / 20:00".
                                medicinesInfo.setEksp_time((infoObj
                                        .getString("take_time")).replace(",", " / "));
                                medicinesInfo.setUid(infoObj.getString("uid"));
                                medicinesInfo.setCreate_time(infoObj
                                        .getString("createtime"));

                                medicinesInfo.setDose(infoObj.getString("usedqty"));
                                medicinesInfo.setUnit(infoObj.getString("unit"));


                                resultMedicines.add(medicinesInfo);
                            }

                            // Replaces the whole list. backupMedicines is left as it was, so a
                            // later save compares the download with the plan loaded at start.
                            updateList(resultMedicines);
                            if (resultMedicines.size() == 0) {
                                saveButton.setVisibility(View.GONE);
                            } else {
                                saveButton.setVisibility(View.VISIBLE);
                            }

                            // 操作一次就不需要再显示红色提示栏
                            hintLayout.setVisibility(View.GONE);

                        } else {
                            // A status other than "1" leaves the current list untouched.
                            ToastHelper.getInstance(context).show("没有找最新的服药计划");
                        }
                    } catch (Exception e) {
                        logger.error(e);
                        ToastHelper.getInstance(context).show("解析错误");
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Remembers the row, then opens the medicine picker with request 2 so the chosen medicine
     * replaces that row.
     */
    private MedicineRecordAdapter.NameClickListener onNameListener = new MedicineRecordAdapter.NameClickListener() {
        @Override
        public void onPositionClick(int position, View view) {
            selectedMedicine = medicines.get(position);
            selectedPosition = position;
            Intent intent = new Intent();
            intent.setClass(context, MedicinesListActivity.class);
            startActivityForResult(intent, 2);
        }
    };


    /**
     * Opens the time screen with the row's current entity; request 3 replaces the row with the
     * returned entity.
     */
    private MedicineRecordAdapter.TimeClickListener onTimeListener = new MedicineRecordAdapter.TimeClickListener() {
        @Override
        public void onPositionClick(int position, View view) {
            selectedMedicine = medicines.get(position);
            selectedPosition = position;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("medicinesInfo", selectedMedicine);
            intent.putExtras(bundle);
            intent.setClass(context, SetTimeActivity.class);
            startActivityForResult(intent, 3);
        }
    };


    /**
     * Removes the row in place and refreshes the adapter; deleting the last row hides the save
     * button.
     */
    private MedicineRecordAdapter.DeleteClickListener onDeleteListener = new MedicineRecordAdapter.DeleteClickListener() {
        @Override
        public void onPositionClick(int position, View view) {
            medicines.remove(position);
            adapter.notifyDataSetChanged();
            updateSaveButton();
        }
    };


    //服药剂量监听器
    private MedicineRecordAdapter.DoseClickListener onDoseListener = new MedicineRecordAdapter.DoseClickListener() {
        @Override
        public void onPositionClick(int position, View view) {
            selectedMedicine = medicines.get(position);
            selectedPosition = position;

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("medicinesInfo", selectedMedicine);
            intent.putExtras(bundle);
            intent.setClass(context, SetDUActivity.class);

            MedicationPlanFragmentRight.this.startActivityForResult(intent, 6);
        }
    };




    /**
     * Puts a downloaded plan into the list and creates the adapter only if none exists yet.
     */
    private void updateList(List<MedicinesInfo_Entity> resultMedicines) {
        if (medicines == null) {
            medicines = new ArrayList<MedicinesInfo_Entity>();
        } else {
            // The adapter was constructed with this list object, so it is refilled in place before
            // notifyDataSetChanged.
            medicines.clear();
            medicines.addAll(resultMedicines);

        }

        if (adapter == null) {
            adapter = new MedicineRecordAdapter(medicines, context, this.onNameListener,
                    this.onTimeListener, this.onDeleteListener, this.onDoseListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only RESULT_OK results are handled. Each case reads the "medicinesInfo" extra except code 4,
     * which reads "result". Adding by hand runs 5, then 0, then 1; scanning runs 4, then the
     * network lookup, then 0 and 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("f___" + resultCode);
        logger.debug("z___" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            MedicinesInfo_Entity medicinesInfo = (MedicinesInfo_Entity) data
                    .getSerializableExtra("medicinesInfo");
            logger.debug(medicinesInfo);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            switch (requestCode) {
                case 0:// 设置剂量后，继续设置服药时间
                    bundle.putSerializable("medicinesInfo", medicinesInfo);
                    intent.putExtras(bundle);
                    intent.setClass(context, SetTimeActivity.class);
                    MedicationPlanFragmentRight.this.startActivityForResult(
                            intent, 1);

                    break;
                case 1:
                    // 设置服药时间后，加入列表
                    medicinesInfo.setCreate_time(new SimpleDateFormat(
                            "yyyy-MM-dd").format(new Date(System
                            .currentTimeMillis())));

                    medicinesInfo.setTime(System.currentTimeMillis() + "");

                    // Only here does a new entry join the list, after both the dose and time
                    // screens have returned.
                    medicines.add(medicinesInfo);

                    adapter.notifyDataSetChanged();
                    updateSaveButton();

                    break;
                case 2:
                    // 重新选择药物
                    for (int i = 0; i < medicines.size(); i++) {
                        String eksp_name = medicines.get(i).getEksp_name_zh();
                        if (medicinesInfo.getEksp_name_zh() == eksp_name
                                || medicinesInfo.getEksp_name_zh().equals(
                                eksp_name)) {
                            ToastHelper.getInstance(context).show("该药物已存在");
                            return;
                        }
                    }

                    // The replaced row's creation time, take times and timestamp are carried over;
                    // the other fields come from the picked medicine.
                    medicinesInfo.setCreate_time(selectedMedicine
                            .getCreate_time());
                    medicinesInfo
                            .setEksp_time(selectedMedicine.getEksp_time());

                    medicinesInfo.setTime(selectedMedicine.getTime());

                    medicines.set(selectedPosition, medicinesInfo);

                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // 来自选择服药时间
                    medicines.set(selectedPosition, medicinesInfo);

                    adapter.notifyDataSetChanged();

                    break;
                case 4:
                    // 扫描二维码返回，根据得到的结果到服务器获取药物相关信息
                    requestMedicineInfo(data.getExtras().getString("result"));
                    break;
                case 5:
                    //从手动添加跳转到的选择药物界面
                    for (int i = 0; i < medicines.size(); i++) {
                        String eksp_name = medicines.get(i).getEksp_name_zh();
                        if (medicinesInfo.getEksp_name_zh() == eksp_name
                                || medicinesInfo.getEksp_name_zh().equals(
                                eksp_name)) {
                            ToastHelper.getInstance(context).show("该药物已存在");
                            return;
                        }
                    }

                    bundle.putSerializable("medicinesInfo", medicinesInfo);
                    intent.putExtras(bundle);
                    intent.setClass(context, SetDUActivity.class);

                    MedicationPlanFragmentRight.this.startActivityForResult(intent, 0);


                    break;

                case 6:
                    //设置服药剂量

                    medicines.set(selectedPosition, medicinesInfo);

                    adapter.notifyDataSetChanged();
                    break;


                default:
                    break;
            }

        }

    }

    // 根据二维码从服务器请求药物信息
    private void requestMedicineInfo(String code) {
        // Starts request 4 with the code as "medcode"; the reply is handled under case 4 of
        // messageHandler.
        logger.debug(code);
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = CommonUtil.createLoadingDialog(context, "获取药物信息……");
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("medcode", code);

        HttpClientUtil.getInstance().asyncRequest(4,
                "http://medplan.example//app/GetInfoByCode.ashx", params, HttpClientUtil.HttpMethod.POST,
                messageHandler);
    }

    // 显示加号操作菜单
    public void showAddMenu() {
        ActionSheet actionSheet = new ActionSheet(context);
        actionSheet.setCancelText("取消");
        actionSheet.addItems("手动添加药品", "扫描得到药品", "下载远程服药计划");
        actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {

            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 2:// 从服务器下载远程服药计划
                        onDownloadPlan();
                        break;
                    case 1:// 打开摄像头扫描药品
                        openScanner();
                        break;
                    case 0:

                        Intent intent = new Intent();
                        intent.setClass(context, MedicinesListActivity.class);
                        startActivityForResult(intent, 5);

                        break;
                    default:
                        break;
                }
            }
        });

        actionSheet.setCanceledOnTouchOutside(true);
        actionSheet.show();
    }

    private void openScanner() {
        // 打开摄像头，然后接收结果，返回的activity requestCode is 4
        Intent intent = new Intent();
        intent.putExtra("from", "");

        intent.setClass(context, MipcaActivityCapture.class);
        // The scan result comes back under request code 4.
        startActivityForResult(intent, 4);
    }

    private void onDownloadPlan() {
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        // A download needs a logged-in user; without one the login screen opens instead.
        if (user == null) {
            // 若没有登录，则跳转到登录页面
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            startActivity(intent);
        } else {
            requestRemotePlan();
        }
    }

    // 将服药计划保存到本地数据库，列表为空时删除计划
    private void savePlan(List<MedicinesInfo_Entity> medicines) {
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        String uid = null;
        if (userInfo != null) {
            uid = userInfo.getId();
        } else {
            uid = "0";
        }

        // A non-empty list is saved under the uid and an empty list deletes the plan; both DAO
        // calls pass "0" as the third argument.
        if (medicines.size() != 0) {
            medicineDao.saveMedicinesPlan(uid,
                    medicines, "0");
        } else {
            medicineDao.deleteMedicinesPlan(uid, "0");
        }

    }

    // 判断内容是否改变，如果有改变则本地自动保存
    public void saveIfChanged() {
        if (!this.medicines.containsAll(this.backupMedicines)
                || !this.backupMedicines.containsAll(this.medicines)) {
            savePlan(medicines);
        }
    }



}
