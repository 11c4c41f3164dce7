/*
 * On each start command, reads the logged-in user from shared storage and sends up to three
 * independent asynchronous POSTs. Medication records and medicine-management details are requested
 * with the newest local timestamp as stamp. The medication plan is requested only when no plan
 * rows are stored locally. Each response passes through Down, which hands over the info array only
 * when status is "1". Each anonymous subclass maps the items to entities tagged with the user's id
 * and inserts them in one batch. The requests share only the DAO and may complete in any order.
 */
package com.torleren.eksp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torleren.eksp.activity.MyApplication;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载服务,登录后把服务器上该用户的服药记录、服药方案和药品管理数据下载到本地数据库(已上传状态)
 */
public class DownRecordSync extends Service {

    LogUtil logger = LogUtil.getInstance();

    /**
     * Created on the first start that finds a user, then reused by later starts and by every
     * response callback.
     */
    EkspDao dataDao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
        // Without a stored user there is nothing to sync, so no request is sent and the DAO is not
        // created.
        if (userInfo == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (dataDao == null) {
            dataDao = new EkspDao(MyApplication.getContext());
        }
        // Final so the anonymous callbacks can capture it; every downloaded row is tagged with
        // this id rather than with anything from the response.
        final String uid = userInfo.getId();

        //服药记录:本地最新一条之后的
        RequestParams records = new RequestParams("http://sync.example//app/MedicationRecordSelect.ashx");
        records.addBodyParameter("uid", uid);
        // The stamp is read from the DAO when the request is built, so it reflects the rows stored
        // before this start.
        records.addBodyParameter("stamp", dataDao.getLatestRecordTime(uid));
        x.http().post(records, new Down() {
            @Override
            void onInfo(JSONArray info) throws Exception {
                List<Medicine_Record_Entity> list = new ArrayList<>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject item = info.getJSONObject(i);
                    Medicine_Record_Entity record = new Medicine_Record_Entity();
                    record.setPid(uid);
                    // optString returns an empty string for a missing key, so an item lacking a
                    // field still becomes a record instead of aborting the batch.
                    record.setMed_name(item.optString("med_name"));
                    record.setMed_isdose(item.optString("istake"));
                    record.setMed_time(item.optString("stamp"));
                    record.setUuid(item.optString("med_id"));
                    list.add(record);
                }
                // An empty info array leads to no DAO call at all.
                if (!list.isEmpty()) {
                    dataDao.insertRecords(list);
                }
            }
        });

        //服药方案:本地没有时下载
        if (dataDao.countMedicinesPlanSync(uid) == 0) {
            RequestParams plan = new RequestParams("http://medplan.example//app/PlanSelect.ashx");
            plan.addBodyParameter("uid", uid);
            x.http().post(plan, new Down() {
                @Override
                void onInfo(JSONArray info) throws Exception {
                    List<MedicinesInfo_Entity> list = new ArrayList<>();
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject item = info.getJSONObject(i);
                        MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();
                        medicine.setUid(uid);
                        medicine.setId(item.optString("medicine_id"));
                        medicine.setEksp_name_zh(item.optString("medicinename"));
                        // take_time arrives comma-separated and is stored with " / " between the
                        // times; for example, "08:00,20:00" becomes "08:00 / 20:00".
                        medicine.setEksp_time(item.optString("take_time").replace(",", " / "));
                        medicine.setDose(item.optString("usedqty"));
                        medicine.setUnit(item.optString("unit"));
                        medicine.setCreate_time(item.optString("createtime"));
                        medicine.setPosition(item.optString("med_position"));
                        medicine.setUuid(item.optString("med_id"));
                        list.add(medicine);
                    }
                    if (!list.isEmpty()) {
                        dataDao.insertMedicinesPlanSync(list);
                    }
                }
            });
        }

        //药品管理:本地最新一条之后的
        RequestParams medicines = new RequestParams("http://sync.example//app/MedicationManSelect.ashx");
        medicines.addBodyParameter("uid", uid);
        // As with the records request, the stamp is the newest locally stored detail time for this
        // user.
        medicines.addBodyParameter("stamp", dataDao.getLatestMedicineDetailTime(uid));
        x.http().post(medicines, new Down() {
            @Override
            void onInfo(JSONArray info) throws Exception {
                List<MedicineDetail_Entity> list = new ArrayList<>();
                for (int i = 0; i < info.length(); i++) {
                    JSONObject item = info.getJSONObject(i);
                    MedicineDetail_Entity detail = new MedicineDetail_Entity();
                    detail.setUid(uid);
                    detail.setMedicineName(item.optString("med_name"));
                    detail.setProductTime(item.optString("pro_time"));
                    detail.setValidateTime(item.optString("validity_time"));
                    detail.setManufacturer(item.optString("manufacturer"));
                    detail.setRemindDay(item.optString("remindtime"));
                    detail.setDragCategory(item.optString("med_type"));
                    detail.setTimestamps(item.optString("stamp"));
                    list.add(detail);
                }
                if (!list.isEmpty()) {
                    dataDao.insertMedicineDetails(list);
                }
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * status 为 1 时把 info 交给 onInfo
     */
    abstract class Down implements Callback.CommonCallback<String> {

        /**
         * Called only for a status of "1"; anything it throws, including a missing info key in
         * getJSONArray or a DAO failure, is caught and logged by onSuccess.
         */
        abstract void onInfo(JSONArray info) throws Exception;

        @Override
        public void onSuccess(String result) {
            logger.debug(result);
            try {
                JSONObject job = new JSONObject(result);
                // Any other status is dropped without logging beyond the raw response, and parse
                // errors are only logged; nothing is retried until the service is started again.
                if ("1".equals(job.optString("status"))) {
                    onInfo(job.getJSONArray("info"));
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Network failures are only logged; this service does not retry them.
            logger.error(ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
