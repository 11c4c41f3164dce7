/*
 * Runs a background upload of unsynced local health data each time the service is started. Its
 * worker thread reads the logged-in user from Share, then calls nine upload methods in turn: each
 * queries unuploaded rows through the shared EkspDao, builds a JSON body and posts it
 * asynchronously with xUtils. When a server response carries "isok" equal to "1", that method's
 * callback marks the matching rows uploaded for the user, so unmarked rows are sent again on a
 * later start. After starting the thread, onStartCommand arms a one-shot wake-up alarm that
 * broadcasts to AlarmReceiver two minutes later.
 */
package com.torleren.eksp.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.torleren.eksp.activity.MyApplication;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.BMI_Entity;
import com.torleren.eksp.entity.BloodLipid;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传服务,将数据库中未上传的数据上传到服务器,上传完毕改变上传状态
 */

public class ServiceLocationUpload extends Service {

    LogUtil logger = LogUtil.getInstance();

    /**
     * Data access object shared by every upload method and every response callback. It stays null
     * until the worker thread in onStartCommand creates it, so the upload methods are only called
     * after that check has run.
     */
    EkspDao dataDao;

    public ServiceLocationUpload() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only does work when started
        // through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so this message is not logged again when a
        // running service is started again; only onStartCommand repeats.
        logger.debug("ServiceLocationUpload 广播创建");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //从数据库中读取没有同步的数据，然后拼接json字符串，发送，当服务器反馈成功后，本地更改字段的状态
        new Thread(new Runnable() {
            // The queries and JSON building run on a new thread because onStartCommand itself is
            // called on the main thread. Each start creates its own thread, and the upload calls
            // inside it run in sequence, but each call only queues an asynchronous post, so the
            // requests can overlap and their responses can arrive in any order.
            @Override
            public void run() {
                // The DAO is created on the first start and reused by later starts for as long as
                // this service instance lives.
                if (dataDao == null) {
                    dataDao = new EkspDao(MyApplication.getContext());
                }
                logger.debug("ServiceLocationUpload 开始上传同步数据");
                // With no saved user, nothing is uploaded on this start. The alarm below is still
                // armed, because it is scheduled outside this thread.
                UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
                if (userInfo == null) {
                    return;
                }

                //服药方案
                uploadMedicationPlan();

                //服药记录
                uploadMedicationRecords();

                //上传BMI数据
                uploadBmiRecords();

                //上传血脂数据
                uploadBloodLipidRecords();

                //上传肾功能数据
                uploadRenalFunctionRecords();

                //上传高血压数据
                uploadHypertensionRecords();

                //上传盐摄入量数据
                uploadSaltIntakeRecords();

                //上传心脏数据
                uploadCardiovascularRecords();

                //上传药物管理
                uploadMedicationManagement();
            }
        }).start();

        logger.debug("发送广播内容");
        //开启下一次发广播
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 2 * 60 * 1000 = 120000 ms, two minutes after now on the elapsed-realtime clock. That
        // clock keeps counting while the device sleeps, and ELAPSED_REALTIME_WAKEUP wakes the
        // device to deliver the broadcast.
        long triggerAtTime = SystemClock.elapsedRealtime() + 2 * 60 * 1000;
        Intent i = new Intent(this, AlarmReceiver.class);
        // Request code 0 with the same target intent yields a matching PendingIntent on every
        // start. AlarmManager.set then replaces any pending alarm for it instead of adding
        // another, so frequent starts still leave only one alarm queued.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);

        // Returns the default start mode of the Service base class.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上传服药方案
     */
    private void uploadMedicationPlan() {
        // Sends the user's medication plan rows that are not yet uploaded. The body has the user
        // id under "uid" and the items under "list". Each item maps the entity's id, create time,
        // Chinese name, time, dose, unit, position, uuid and delete flag. Any exception in the
        // query or while building the body goes to the catch at the end, and then nothing is
        // posted.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询服药方案
            List<MedicinesInfo_Entity> entities = dataDao.getUnuploadedMedicinesPlanSync(userInfo.getId());
            logger.debug(entities);
            // An empty result sends no request at all.
            if (entities.size() > 0) {
                JSONObject json = new JSONObject();
                json.put("uid", userInfo.getId());
                JSONArray array = new JSONArray();
                // The time is read once before the loop, so every item in one batch carries the
                // same millisecond stamp, turned into a decimal string by t + "".
                long t = System.currentTimeMillis();
                for (int i = 0; i < entities.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("local_id", entities.get(i).getId());
                    item.put("createtime", entities.get(i).getCreate_time());
                    item.put("med_name", entities.get(i).getEksp_name_zh());
                    item.put("take_time", entities.get(i).getEksp_time());
                    item.put("usedqty", entities.get(i).getDose());
                    item.put("unit", entities.get(i).getUnit());
                    item.put("stamp", t + "");
                    item.put("med_position", entities.get(i).getPosition());
                    item.put("med_id", entities.get(i).getUuid());
                    item.put("statues", entities.get(i).getIsdelete());
                    // With one row, "list" is a single object. With several rows, accumulate
                    // stores the first item as a plain value and turns "list" into an array on the
                    // second call, appending after that. For three rows that gives item1, then
                    // [item1, item2], then [item1, item2, item3]. Because accumulate on an absent
                    // key stores the plain value, a single row yields the same shape through
                    // either branch.
                    if (entities.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                logger.debug(json);
                RequestParams params = new RequestParams("http://sync.example//app/MedicationPlanAddSync.ashx");
                // The body is sent as JSON content. It is the serialized text of the object built
                // above.
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        logger.debug(result);
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            // Only the string "1" under "isok" marks rows uploaded. Any other
                            // value leaves them unmarked. A missing key makes getString throw,
                            // which is caught below, so the same rows are queried and sent again
                            // on the next start. The marking is done by user id, not by the ids
                            // that were posted.
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markMedicinesPlanSyncUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failed or cancelled requests do nothing, so the rows keep their unuploaded
                    // state and are picked up by the next start.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            // Catching here keeps one failing upload, such as a null user after the earlier check
            // or a JSON error, from stopping the uploads that follow it in run().
            logger.error(e);
        }
    }

    /**
     * 上传服药记录
     */
    private void uploadMedicationRecords() {
        // Sends unuploaded medication records. The user id is at the top level of the body, as in
        // the plan upload. Each item carries the medicine name, the taken flag, the record's own
        // time as "stamp" and the uuid. If the response is accepted, rows are marked by user id.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询服药记录
            List<Medicine_Record_Entity> list = dataDao.getUnuploadedRecords(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                json.put("uid", userInfo.getId());
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("med_name", list.get(i).getMed_name());
                    item.put("istake", list.get(i).getMed_isdose());
                    // Unlike the plan upload, the stamp is the record's own time, not the send
                    // time.
                    item.put("stamp", list.get(i).getMed_time());
                    item.put("med_id", list.get(i).getUuid());
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                logger.debug(json);
                RequestParams params = new RequestParams("http://sync.example//app/MedicationRecordAdd.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            logger.debug(result);
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markRecordsUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 上传BMI记录数据
     */
    private void uploadBmiRecords() {
        // Sends unuploaded BMI rows. This body has no top-level "uid". Instead, each item carries
        // the uid stored in the entity itself, together with height, weight and time.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询BMI记录
            List<BMI_Entity> list = dataDao.getUnuploadedBmi(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("uid", list.get(i).getEksp_uid());
                    item.put("pheight", list.get(i).getEksp_height());
                    item.put("pweight", list.get(i).getEksp_weight());
                    item.put("createtime", list.get(i).getEksp_time());
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                RequestParams params = new RequestParams("http://sync.example//app/UserBMI.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            logger.debug(result);
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markBmiUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 上传血脂记录数据
     */
    private void uploadBloodLipidRecords() {
        // Sends unuploaded blood lipid rows. Each item pairs four measured values with their unit
        // fields and the record time. The uid comes from the logged-in user, not from the row.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询血脂记录
            List<BloodLipid> list = dataDao.getUnuploadedBloodLipids(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("uid", userInfo.getId());
                    item.put("tc", list.get(i).getTc());
                    item.put("tcunit", list.get(i).getTc_unit());
                    item.put("hdlc", list.get(i).getHdl());
                    item.put("hdlcunit", list.get(i).getHdl_unit());
                    item.put("ldlc", list.get(i).getLdl());
                    item.put("ldlcunit", list.get(i).getLdl_unit());
                    item.put("tg", list.get(i).getTg());
                    item.put("tgunit", list.get(i).getTg_unit());
                    item.put("createtime", list.get(i).getTime());
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                RequestParams params = new RequestParams("http://sync.example//app/UserBloodFat.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markBloodLipidUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * 上传肾功能记录数据
     */
    private void uploadRenalFunctionRecords() {
        // Rows arrive as string arrays read by position. Index 0 is uid, 1 age, 2 sex, 3 and 4 the
        // xjg value and its unit field, 5 assessment and 6 create time. A row with fewer than
        // seven entries throws while the body is being built. That exception is caught at the end,
        // and no request is sent for this batch.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询肾功能记录
            List<String[]> list = dataDao.getUnuploadedEgrfTests(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("uid", list.get(i)[0]);
                    item.put("age", list.get(i)[1]);
                    item.put("sex", list.get(i)[2]);
                    item.put("xjg", list.get(i)[3]);
                    item.put("xjgdw", list.get(i)[4]);
                    item.put("assessment", list.get(i)[5]);
                    item.put("createtime", list.get(i)[6]);
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                logger.debug(json);
                RequestParams params = new RequestParams("http://sync.example//app/UserRenalFunc.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markEgrfUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 上传高血压记录数据
     */
    private void uploadHypertensionRecords() {
        // Reads positions 0 through 5 of each string array, uid, tz, ssy, szy, stratification and
        // create time, so every row needs at least six entries. A shorter row ends the batch in
        // the catch below without a post.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询高血压数据
            List<String[]> list = dataDao.getUnuploadedHdangerTests(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("uid", list.get(i)[0]);
                    item.put("tz", list.get(i)[1]);
                    item.put("ssy", list.get(i)[2]);
                    item.put("szy", list.get(i)[3]);
                    item.put("stratification", list.get(i)[4]);
                    item.put("createtime", list.get(i)[5]);
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                logger.debug(json);
                RequestParams params = new RequestParams("http://sync.example//app/UserHypertension.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markHdangerUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 上传盐摄入量数据
     */
    private void uploadSaltIntakeRecords() {
        // Each row is read at positions 1 (intake) and 2 (create time); position 0 is not read.
        // The uid instead comes from the logged-in user, so every row needs at least three
        // entries.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询盐摄入量数据
            List<String[]> list = dataDao.getUnuploadedSaltTests(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("uid", userInfo.getId());
                    item.put("intake", list.get(i)[1]);
                    item.put("createtime", list.get(i)[2]);
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                RequestParams params = new RequestParams("http://sync.example//app/UserSaltIntake.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markSaltUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * 上传心脏记录数据
     */
    private void uploadCardiovascularRecords() {
        // Reads positions 0 through 7, uid, tz, ssy, szy, xt, its unit field, assessment and
        // create time, so each row needs at least eight entries. Successful responses mark rows by
        // user id.
        try {
            final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
            //查询心脏数据
            List<String[]> list = dataDao.getUnuploadedIcvdTests(userInfo.getId());
            if (list.size() > 0) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("uid", list.get(i)[0]);
                    item.put("tz", list.get(i)[1]);
                    item.put("ssy", list.get(i)[2]);
                    item.put("szy", list.get(i)[3]);
                    item.put("xt", list.get(i)[4]);
                    item.put("xtdw", list.get(i)[5]);
                    item.put("assessment", list.get(i)[6]);
                    item.put("createtime", list.get(i)[7]);
                    if (list.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                logger.debug(json);
                RequestParams params = new RequestParams("http://sync.example//app/UserCardiovascular.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markIcvdUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * 上传药物管理数据
     */
    private void uploadMedicationManagement() {
        // The query here sits outside the try block, so an exception from it or from the logging
        // is not caught by this method. The list it returns only decides whether anything is sent.
        List<MedicineDetail_Entity> list = dataDao.queryMedicineDetails(4);
        logger.debug(list);
        if (!list.isEmpty()) {
            // The items actually posted come from a second query with a different argument. If the
            // first list is non-empty but this one is empty, the loop adds nothing and the body is
            // just {"uid": ...} with no "list" key.
            List<MedicineDetail_Entity> details = dataDao.queryMedicineDetails(1);
            try {
                JSONObject json = new JSONObject();
                final UserInfo userInfo = (UserInfo) Share.getObject(Constants.userInfoKey);
                json.put("uid", userInfo.getId());
                JSONArray array = new JSONArray();
                for (int i = 0;i<details.size();i++){
                    JSONObject item = new JSONObject();
                    item.put("med_name",details.get(i).getMedicineName());
                    item.put("pro_time",details.get(i).getProductTime());
                    item.put("validity_time",details.get(i).getValidateTime());
                    item.put("manufacturer",details.get(i).getManufacturer());
                    item.put("remindtime",details.get(i).getRemindDay());
                    item.put("med_type",details.get(i).getDragCategory());
                    item.put("med_id",details.get(i).getId());
                    item.put("stamp",details.get(i).getTimestamps());
                    // The same single-object or accumulated-array shape for "list" as in the other
                    // uploads applies. The stamp here comes from each detail's stored timestamps.
                    if (details.size() == 1) {
                        json.put("list", item);
                    } else {
                        json.accumulate("list", item);
                    }
                }
                RequestParams params = new RequestParams("http://sync.example//app/MedicationMan.ashx");
                params.setAsJsonContent(true);
                params.setBodyContent(json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject job = new JSONObject(result);
                            String isok = job.getString("isok");
                            // Uses the same "isok" equal to "1" rule as the other uploads.
                            // Acceptance marks the medicine details for the user id.
                            if ("1".equals(isok) || "1" == isok) {
                                //更改状态
                                dataDao.markMedicineDetailsUploaded(userInfo.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
                // Catches errors from reading the user and building the body only, not from the
                // query at the top of this method.
                logger.error(e);
            }
        }

    }


}
