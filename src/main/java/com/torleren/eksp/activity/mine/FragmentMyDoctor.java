/*
 * Runs a chat screen between the stored user and one doctor picked from a list the server returns.
 * loadDoctors sends an async request whose reply reaches dataHandler as message 1. That handler
 * rebuilds doctors, defaults selectedDoctor, fills the header through showSelectedDoctor and
 * restarts a ten-second timer. Each timer tick goes through timerHandler to refreshMessages, which
 * refetches the whole conversation into the shared messages list that chatAdapter draws. Typed
 * text and picked images are appended locally first and then posted. The timer is stopped in
 * onPause and when the fragment is hidden, and started again in onResume or by the next
 * doctor-list reply.
 */
package com.torleren.eksp.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.ChatMessageAdapter;
import com.torleren.eksp.adapter.DoctorAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.ChatMessage;
import com.torleren.eksp.entity.DoctorInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.KJChatKeyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FragmentMyDoctor extends Fragment {

    private ListView chatListView;
    private KJChatKeyboard chatKeyboard;
    private ChatMessageAdapter chatAdapter;
    private Context context;
    private EkspDao medicineDao;

    private ImageView rightButton;
    private TextView hospitalText;
    private TextView titleText;
    private TextView positionText;
    private ListView doctorListView;
    LogUtil logger = LogUtil.getInstance();
    /**
     * Set to true in onCreateView; it chooses which branch of message 1 in dataHandler handles the
     * doctor-list reply.
     */
    private Boolean isDoctorListMode;
    private PopupWindow doctorPopup = null;
    private DoctorAdapter doctorAdapter;
    /**
     * Doctor the chat is addressed to; it is set by a popup click or defaulted from the first list
     * that arrives, and sendTextMessage and uploadImage read its id directly.
     */
    private DoctorInfo_Entity selectedDoctor;
    private int selectedIndex;
    /**
     * Shared with chatAdapter: loadMessages clears and refills it, while onSend and
     * onActivityResult append to it before the server confirms.
     */
    List<ChatMessage> messages = new ArrayList<ChatMessage>();
    List<ChatMessage> messageCache = new ArrayList<ChatMessage>();
    private List<DoctorInfo_Entity> doctors = new ArrayList<>();
    private Integer listState = 0;
    UserInfo userInfo;
    /**
     * Offsets saved when scrolling stops and reapplied by refreshMessages after each reload.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * refreshTimer and refreshTask are both null when no refresh is scheduled; onResume starts a
     * timer only in that state.
     */
    private Timer refreshTimer;
    TimerTask refreshTask;
    /**
     * Set in onCreateView and not cleared in this class, so every successful list reply redraws
     * the header and reloads the chat.
     */
    private boolean needRefresh;

    /**
     * 滑动停止时，记录滑动位置
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Saving only on idle keeps the last position the user settled on, not intermediate
            // fling positions.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (messages != null) {
                    scrollX = chatListView.getScrollX();
                    scrollY = chatListView.getScrollY();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * Handler() with no looper binds to the thread that builds the fragment, so HttpClientUtil
     * replies run UI code there; what 1 matches the request id passed in loadDoctors, and the
     * HttpClientUtil error codes each map to a toast.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    try {
                        String result = msg.obj.toString();
                        logger.debug("医生列表" + result);
                        // List mode replaces doctors with the reply; any failure to parse the
                        // reply, such as a missing status or info key, falls to the catch block
                        // below.
                        if (isDoctorListMode) {
                            listState = 1;
                            JSONObject objRes = new JSONObject(result);
                            String status = objRes.getString("status");
                            if ("1".equals(status)) {
                                JSONArray infoJSONArray = objRes.getJSONArray("info");

                                doctors.clear();
                                for (int i = 0; i < infoJSONArray.length(); i++) {
                                    DoctorInfo_Entity doctor = new DoctorInfo_Entity();
                                    Gson gson = new Gson();
                                    doctor = gson.fromJson(infoJSONArray.getJSONObject(i).toString(), DoctorInfo_Entity.class);
                                    doctors.add(doctor);

                                    // Only when no doctor is chosen yet, the last array element
                                    // becomes the default; with three doctors, i == 2 picks the
                                    // third. An earlier choice survives reloads because
                                    // selectedDoctor is not reset here.
                                    if (selectedDoctor == null && i == infoJSONArray.length() - 1) {
                                        selectedDoctor = doctor;
                                    }
                                }
                                chatKeyboard.setVisibility(View.VISIBLE);
                                if (needRefresh) {
                                    showSelectedDoctor();
                                }

                                // Each visible-hint call triggers another list reply, so the old
                                // task and timer are cancelled first; otherwise several timers
                                // would each fire every ten seconds.
                                if (refreshTask != null) {
                                    refreshTask.cancel();
                                    refreshTask = null;
                                }
                                if (refreshTimer != null) {
                                    refreshTimer.cancel();
                                    refreshTimer = null;
                                }
                                startRefreshTimer();

                                // The popup list in showDoctorPopup uses this adapter over the
                                // same doctors list; before the first successful reply
                                // doctorAdapter is still null.
                                doctorAdapter = new DoctorAdapter(doctors, context);
                                doctorAdapter.notifyDataSetChanged();
                            } else {
                                TextView textView = new TextView(context);
                                textView.setLayoutParams(new LayoutParams(
                                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                                textView.setText("没有找到医生");
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                ToastHelper.getInstance(context).show("没有找到医生");
                            }
                        } else {
                            // Outside list mode, doctors ends up holding exactly the reply's
                            // entries in reply order.
                            JSONObject objRes = new JSONObject(result);
                            String status = objRes.getString("status");
                            if ("1".equals(status)) {
                                JSONArray infoJSONArray = objRes.getJSONArray("info");

                                List<DoctorInfo_Entity> tempDoctors = new ArrayList<>();
                                doctors.clear();
                                for (int i = 0; i < infoJSONArray.length(); i++) {
                                    DoctorInfo_Entity doctor = new DoctorInfo_Entity();
                                    Gson gson = new Gson();
                                    doctor = gson.fromJson(infoJSONArray.getJSONObject(i).toString(), DoctorInfo_Entity.class);
                                    tempDoctors.add(doctor);
                                }
                                doctors.removeAll(tempDoctors);
                                doctors.addAll(tempDoctors);
                            } else {
                                // A failed status empties the list, so a later popup shows no
                                // doctors.
                                doctors.clear();
                                ToastHelper.getInstance(context).show("未找到医生");
                            }
                        }
                    } catch (Exception e) {
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        textView.setText("加载出错，点击重新加载");
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        textView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadDoctors();
                            }
                        });

                        // Logs the failure; the handler then returns without touching doctors or
                        // the timer.
                        logger.error(e);
                    }
                    break;
                // Reply carrying isok: "0" shows the server's errmsg. Any other value sets every
                // doctor's isGz to "0" and gives the one at selectedIndex the flipped value.
                case 3:
                    try {
                        String result = msg.obj.toString();
                        JSONObject resultJSON = new JSONObject(result);

                        String isok = resultJSON.getString("isok");
                        if ("0".equals(isok) || "0" == isok) {
                            String errorMsg = resultJSON.getString("errmsg");
                            ToastHelper.getInstance(context).show(errorMsg);
                        } else {
                            String isGz = doctors.get(selectedIndex).getIsGz();
                            // For example, isGz "1" becomes "0"; "0", null or any other value
                            // becomes "1".
                            String status = "1".equals(isGz) ? "0" : "1";
                            for (int i = 0; i < doctors.size(); i++) {
                                doctors.get(i).setIsGz("0");
                            }

                            doctors.get(selectedIndex).setIsGz(status);
                            doctors.clear();
                            ToastHelper.getInstance(context).show("操作成功");
                        }
                    } catch (Exception ex) {

                    }
                    break;
                // Transport failures from HttpClientUtil arrive with these what codes and only
                // produce a toast.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the views must be bound, and the context and adapter ready, before
        // loadDoctors, because its reply touches chatKeyboard and the header views.
        View rootView = inflater.inflate(
                R.layout.eksp_fragment_mydoctor, container, false);

        bindViews(rootView);
        context = getActivity();
        isDoctorListMode = true;
        medicineDao = new EkspDao(context);

        // chatClickListener is passed in so taps on chat items open the image viewer.
        chatAdapter = new ChatMessageAdapter(context, messages, chatClickListener);
        chatListView.setAdapter(chatAdapter);

        // Ensures the first list reply shows the default doctor and loads the conversation.
        needRefresh = true;
        loadDoctors();

        setupKeyboard();

        chatListView.setOnScrollListener(scrollListener);
        return rootView;
    }

    /**
     * 绑定页面组件
     */
    private void bindViews(View aView) {
        // Header views are later filled from selectedDoctor by showSelectedDoctor.
        titleText = ((TextView) aView.findViewById(R.id.head_txt));
        hospitalText = ((TextView) aView.findViewById(R.id.head_txt_hospital));
        positionText = ((TextView) aView.findViewById(R.id.head_txt_position));
        chatKeyboard = (KJChatKeyboard) aView.findViewById(R.id.chat_msg_input_box);
        chatListView = (ListView) aView.findViewById(R.id.chat_listview);
        rightButton = ((ImageView) aView.findViewById(R.id.head_right_btn));
        // The right header button opens the doctor-picking popup.
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDoctorPopup();
            }
        });
    }

    /**
     * Reads the stored user each call and sends its id as pid, or "0" when none is stored; the
     * reply is posted to dataHandler with what 1.
     */
    private void loadDoctors() {
        Map<String, String> params = new HashMap<String, String>();

        // Also refreshes the userInfo field, which sendTextMessage and uploadImage read later.
        userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        params.put("pid", userInfo != null ? userInfo.getId() : "0");
        HttpClientUtil.getInstance().asyncRequest(1, "http://service.example//app/CheckDocByLogin.ashx", params, HttpClientUtil.HttpMethod.GET, dataHandler);
    }

    private void setupKeyboard() {
        chatKeyboard.setOnOperationListener(new KJChatKeyboard.OnOperationListener() {
            @Override
            public void onSend(String text) {
                // Whitespace-only input is dropped; for example "  " trims to empty and sends
                // nothing.
                if (!text.trim().isEmpty()) {
                    // Type 3 marks a text message here and in loadMessages, and the true flag
                    // marks it as the user's own; the placeholder names are passed unchanged.
                    ChatMessage message = new ChatMessage(3, 1, "Tom", "avatar", "Jerry", "avatar", text, true, true, new Date());

                    // The message is shown before the server answers; a failed send only shows a
                    // toast, and the entry stays until the next refresh replaces the list.
                    messages.add(message);
                    sendTextMessage(message);
                    chatAdapter.refresh(messages);
                }
            }

            // Posts the user id as ansfrom, the selected doctor's id as ansto and the text as
            // content. It needs userInfo and selectedDoctor to be set.
            protected void sendTextMessage(final ChatMessage chatMessage) {
                RequestParams params = new RequestParams("http://service.example//app/UserAnsDoc.ashx");

                // 设置请求参数
                params.addQueryStringParameter("ansfrom", userInfo.getId());
                params.addQueryStringParameter("ansto", selectedDoctor.getId());
                params.addQueryStringParameter("content", chatMessage.getContent());

                // xUtils使用Post发送请求
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        logger.debug("result:" + result);
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(result);
                            String succeedFlag = jsonObj.getString("isok");
                            // isok "1" is success and needs no UI change, since the message is
                            // already listed; any other value or unparsable JSON shows a
                            // send-failed toast.
                            if ("1".equals(succeedFlag)) {
                            } else {
                                ToastHelper.getInstance(context).show("发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.getInstance(context).show("发送失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // 请求失败时执行
                        ToastHelper.getInstance(context).show("发送失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // 取消时执行
                    }

                    @Override
                    public void onFinished() {
                        // 完成时执行
                    }
                });
            }

            @Override
            public void onFunctionSelected(int id) {
                switch (id) {
                    case KJChatKeyboard.FUNCTION_IMAGE:
                        pickImage();
                        break;
                }
            }
        });

    }

    private void pickImage() {
        // Below KitKat, a GET_CONTENT chooser is used; from KitKat on, images are picked from
        // external MediaStore. Both use request code 1, which onActivityResult checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
        } else {
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
        }
    }

    /**
     * The message content is a local file path, as set in onActivityResult.
     */
    private void uploadImage(ChatMessage message) {
        RequestParams params = new RequestParams("http://service.example//app/UserAnsDoc.ashx");

        // 设置请求参数
        params.addQueryStringParameter("ansfrom", userInfo.getId());
        params.addQueryStringParameter("ansto", selectedDoctor.getId());
        params.addQueryStringParameter("suffix", "jpeg");
        // Sends the file as the multipart part img, with the ids and a jpeg suffix as query
        // parameters; success is judged by isok as in sendTextMessage.
        params.addBodyParameter("img", new File(message.getContent()), null); // 加入文件
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                logger.debug("result:" + result);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    String succeedFlag = jsonObj.getString("isok");
                    if ("1".equals(succeedFlag)) {
                    } else {
                        ToastHelper.getInstance(context).show("发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance(context).show("发送失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 请求失败时执行
                ToastHelper.getInstance(context).show("发送失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // 取消时执行
            }

            @Override
            public void onFinished() {
                // 完成时执行
            }
        });

    }

    /**
     * Resolves a content URI to a filesystem path by reading the _data column of the first row.
     */
    public static String getImagePath(Context context, Uri imageUri) {
        String[] projection = new String[1];
        projection[0] = "_data";
        Cursor cursor = context.getContentResolver().query(imageUri,
                projection, null, null, null);
        // Expects the query to return a cursor with at least one row; getColumnIndexOrThrow throws
        // IllegalArgumentException when the _data column is absent.
        cursor.moveToFirst();
        String path = cursor.getString(cursor
                .getColumnIndexOrThrow(projection[0]));
        cursor.close();
        return path;
    }

    /**
     * Fetches the whole conversation between the user and the selected doctor, sending "0" for
     * either id that is unset, and rebuilds messages from it.
     */
    private void loadMessages() {
        RequestParams params = new RequestParams("http://service.example//app/GetUserAnsDoc.ashx");

        // 设置请求参数
        params.addQueryStringParameter("ansfrom", userInfo != null ? userInfo.getId() : "0");
        params.addQueryStringParameter("ansto", selectedDoctor != null ? selectedDoctor.getId() : "0");

        // xUtils使用Post发送请求
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                logger.debug("result:" + result);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    // info is read before status, so a reply without info throws here and leaves
                    // messages as they were.
                    JSONArray infoJSONArray = jsonObj.getJSONArray("info");
                    String status = jsonObj.getString("status");

                    // Cleared before the status check, so a non-"1" status shows an empty chat.
                    messages.clear();
                    if ("1".equals(status)) {
                        for (int i = 0; i < infoJSONArray.length(); i++) {
                            JSONObject json = infoJSONArray.getJSONObject(i);

                            String from = json.getString("ansfrom");
                            String content = json.getString("context");
                            String imgUrl = json.getString("imgurl");

                            // For example, with user id "12", an entry whose ansfrom is "12" is
                            // drawn as the user's own and one from "7" as the doctor's.
                            boolean isSelfMessage = userInfo != null && from.equals(userInfo.getId());
                            ChatMessage msg;
                            // An empty imgurl gives a text message (type 3) holding context;
                            // otherwise an image message (type 1) holding the URL. The time is
                            // always the load time.
                            if (imgUrl.isEmpty()) {
                                msg = new ChatMessage(3, 1, "Tom", "avatar", "Jerry", "avatar", content, isSelfMessage, true, new Date());
                            } else {
                                msg = new ChatMessage(1, 1, "Tom", "avatar", "Jerry", "avatar", imgUrl, isSelfMessage, true, new Date());

                            }
                            messages.add(msg);
                        }
                        chatAdapter.refresh(messages);
                    } else {
                        chatAdapter.refresh(messages);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 请求失败时执行
                ToastHelper.getInstance(context).show("网络不通");
                // A network error also empties the chat rather than keeping stale messages.
                messages.clear();
                chatAdapter.refresh(messages);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // 取消时执行
            }

            @Override
            public void onFinished() {
                // 完成时执行
            }
        });
    }

    /**
     * loadMessages is asynchronous, so scrollTo runs right away with the saved offsets, before the
     * new data arrives.
     */
    private void refreshMessages() {
        loadMessages();
        chatListView.scrollTo(scrollX, scrollY);
    }

    /**
     * Needs a non-null selectedDoctor. It starts a message reload, then fills the header with that
     * doctor's hospital, position and name.
     */
    private void showSelectedDoctor() {
        refreshMessages();

        hospitalText.setText(selectedDoctor.getHospital());
        positionText.setText(selectedDoctor.getPosition());
        titleText.setText(selectedDoctor.getName());
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.eksp_doctor);
        // Rereads the stored user so later sends use the current account.
        userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
    }

    /**
     * 图片选择后，返回处理结果
     */
    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Only handles images picked through pickImage (request code 1) that returned OK; a null
        // data URI is skipped.
        if (aResultCode == Activity.RESULT_OK && aRequestCode == 1) {
            Uri imageUri = aData.getData();
            if (imageUri != null) {
                String path = getImagePath(context,
                        imageUri);
                File file = new File(path);
                // Image messages hold the local absolute path; uploadImage reads the file from it.
                ChatMessage message = new ChatMessage(1, 1, "Tom", "avatar", "Jerry", "avatar", file.getAbsolutePath(), true, true, new Date());
                messages.add(message);
                uploadImage(message);
                chatAdapter.refresh(messages);
            }
        }
    }

    /**
     * 点击按钮，弹出医生列表菜单
     */
    private void showDoctorPopup() {
        // Builds a fresh popup over the doctor list, dismissing any earlier one so they do not
        // stack.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.eksp_list_dir, null);


        if (doctorPopup != null) {
            doctorPopup.dismiss();
        }
        doctorPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        doctorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        // Dims the activity window to 40% opacity while the popup is open; the dismiss listener
        // restores it to 1.0.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        doctorListView = (ListView) contentView
                .findViewById(R.id.id_list_dir);
        // The list reads doctors through doctorAdapter, built in dataHandler.
        doctorListView.setAdapter(doctorAdapter);
        doctorListView.setFocusableInTouchMode(true);
        doctorListView.setOnItemClickListener(doctorClickListener);

        doctorPopup.showAtLocation(titleText, Gravity.CENTER, 0, 0);
        doctorPopup.setTouchable(true);
        doctorPopup.setOutsideTouchable(true);

        // Returning false leaves touch events to PopupWindow's normal handling, so outside taps
        // still dismiss it.
        doctorPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        doctorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * 医生列表点击事件,取选中医生ID,为其提问
     */
    AdapterView.OnItemClickListener doctorClickListener = new AdapterView.OnItemClickListener() {
        // position indexes doctors directly, since the adapter is built over that list.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selectedDoctor = doctors.get(position);
            // Clearing first means the old doctor's chat is not shown while the new one loads.
            messages.clear();
            showSelectedDoctor();

            // Dismissing runs the dismiss listener, which restores the window opacity.
            doctorPopup.dismiss();
        }

    };

    private ChatMessageAdapter.ChatItemClickListener chatClickListener = new ChatMessageAdapter.ChatItemClickListener() {
        // Passes the tapped message's content as url to the viewer; for image messages that is the
        // image URL or local path.
        @Override
        public void onItemClick(int position, View view) {
            String imgUrl = messages.get(position).getContent();

            Intent intent = new Intent();
            intent.putExtra("url", imgUrl);
            intent.setClass(context, LiucActivity2.class);
            startActivity(intent);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        logger.debug("isVisibleToUser" + isVisibleToUser);

        if (isVisibleToUser) {
            this.loadDoctors();
        } else {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    /**
     * First tick after 10000 ms, then every 10000 ms. A cancelled Timer cannot be rescheduled, so
     * a new one is built on each start.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so UI work is handed to timerHandler
                // instead of being done here.
                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        };
        refreshTimer.schedule(refreshTask, 10000, 10000);
    }

    /**
     * Runs refreshMessages on the thread that built the fragment, for each tick posted as what 1.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshMessages();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops refreshing while paused; nulling both fields lets onResume start a new timer.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a timer only if none is running, so a timer already started by a doctor-list
        // reply is not doubled.
        if (refreshTimer == null && refreshTask == null) {
            startRefreshTimer();
        }
    }
}
