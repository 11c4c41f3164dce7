/*
 * Runs a five-tab bottom bar of fragments and also keeps a BLE link to one saved medicine box,
 * whose address is read from Share under MED_BOX_INFO. onCreate builds the tabs, registers six
 * broadcast receivers, asks the server for a newer APK and then starts Bluetooth. A successful
 * connect enables notifications, and a successful subscription sends a set-time command. Replies
 * are reassembled in notifyResponse, matched by sequence number in handleResponse, and parsed into
 * dose records by parseRecords, which stores them through EkspDao. commandSequence and
 * pendingCommands are shared by all the senders, and ready decides whether a refresh broadcast may
 * poll the box.
 */
package com.torleren.eksp.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.discount.FragmentDiscount;
import com.torleren.eksp.activity.discount.ShoppingActivity2;
import com.torleren.eksp.activity.help.FragmentHelp;
import com.torleren.eksp.activity.main.DeviceListActivityNew;
import com.torleren.eksp.activity.main.FragmentMain2;
import com.torleren.eksp.activity.mine.FragmentMineNew;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.activity.mine.SettingActivity;
import com.torleren.eksp.activity.record.FragmentRecord;
import com.torleren.eksp.bluetooth.BoxCommands;
import com.torleren.eksp.bluetooth.BoxProtocol;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.entity.Version_Entity;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.BluetoothHolder;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Owns both the tab UI and the box link. The Bluetooth methods read the box address from Share
 * each time they run instead of keeping it in a field, so removing or replacing the saved box
 * takes effect on the next call.
 */
public class MainActivityNew extends BaseFragment {

    LogUtil logger = LogUtil.getInstance();

    /**
     * Read by bondListener: while false, a completed bond does not start the set-time exchange. It
     * is public and static, so code outside this class can switch it for every instance.
     */
    public static boolean reconnectOnBond = true;

    // 不同tab的颜色
    private static final int colorNormal = Color.rgb(122, 122, 122);
    /**
     * selectTab gives the chosen tab's label colorSelected and the other four labels colorNormal.
     */
    private static final int colorSelected = Color.rgb(79, 233, 221);

    // 滑动切换的Fragment管理器
    private FragmentManager fragmentManager = getSupportFragmentManager();
    // 所有的Fragment
    public List<Fragment> fragments = new ArrayList<Fragment>();

    // 当前的tab索引号，默认为0
    private int currentTab;

    // 五个按钮
    private LinearLayout helpTab;
    private LinearLayout shopTab;
    private LinearLayout mainTab;
    private LinearLayout recordTab;
    private LinearLayout mineTab;

    // 五个图标
    private ImageView helpIcon;
    private ImageView shopIcon;
    private ImageView mainIcon;
    private ImageView recordIcon;
    private ImageView mineIcon;

    // 五个标题
    private TextView helpLabel;
    private TextView shopLabel;
    private TextView mainLabel;
    private TextView recordLabel;
    private TextView mineLabel;

    /**
     * Set to this activity in onCreate. Dialogs, toasts, the login intent and sendBroadcast all
     * use it.
     */
    private Context context;

    /**
     * Created in downloadApk, updated from the download thread as bytes arrive, and cancelled on
     * the handler's thread once the download ends.
     */
    private ProgressDialog downloadDialog;

    /**
     * Filled in by checkVersion's success callback. isUpdateAvailable and showUpdateDialog
     * dereference it, so they run only after that parse has succeeded.
     */
    private Version_Entity versionInfo;
    /**
     * Built in onCreate. Supplies the latest plan uuid and the medicine plan for a user id, and
     * checks and stores dose records.
     */
    private EkspDao medicineRepository;

    private View rootView;
    /**
     * Used once in onCreate to add only the main fragment (index 2). The other tabs are added the
     * first time they are selected.
     */
    private FragmentTransaction initialTransaction;

    // 五个切换的图片
    Drawable helpFocusedIcon;
    /**
     * Focused and normal icons are loaded in pairs by initViews and swapped into the tab
     * ImageViews by selectTab.
     */
    Drawable helpNormalIcon;

    Drawable discountFocusedIcon;
    Drawable discountNormalIcon;

    Drawable mainFocusedIcon;
    Drawable mainNormalIcon;

    Drawable recordFocusedIcon;
    Drawable recordNormalIcon;

    Drawable mineFocusedIcon;
    Drawable mineNormalIcon;

    // Fragment页面
    FragmentHelp helpFragment;
    FragmentDiscount discountFragment;
    FragmentMain2 mainFragment;
    FragmentRecord recordFragment;
    FragmentMineNew mineFragment;
    ShoppingActivity2 shoppingFragment;


    // 用于询问重新连接蓝牙的dialog
    ConfirmDialog connectDialog;

    // UUID的相关声明
    private UUID serviceUuid;
    /**
     * Assigned in onCreate. Notify, unnotify and the notification filter use serviceUuid with
     * notifyUuid, and writes use serviceUuid with writeUuid.
     */
    private UUID notifyUuid;
    private UUID writeUuid;

    // 分包接收时还未收到的字节数
    int remainingBytes;
    /**
     * Holds the frame being reassembled from notification chunks. Its length is the total frame
     * length taken from the first chunk.
     */
    byte[] receiveBuffer = null;
    /**
     * Incremented before every command is built, so the first command after launch carries 1.
     * removeBox resets it to 1, so the next command after a removal carries 2.
     */
    int commandSequence = 0;
    /**
     * Written only by connectStatusListener, and forced to false by onActivityResult and
     * reconnectAfterDisconnect. ensureConnected and refreshBoxData branch on it.
     */
    private boolean connected;
    /**
     * Maps each sent sequence number to the command type its reply must carry. Entries are never
     * removed one at a time; the map is emptied only by removeBox and reconnectAfterDisconnect.
     */
    private Map<Integer, Integer> pendingCommands = new HashMap<Integer, Integer>();
    /**
     * Cleared when a set-time or read-records exchange starts and set again when that exchange
     * ends or an unmatched reply arrives. refreshBoxData polls only while it is true.
     */
    private boolean ready = true;
    /**
     * Set by registerConnectListener and cleared by the first matched set-time reply or by
     * reconnectAfterDisconnect.
     */
    private boolean reading = false;

    /**
     * Registered for the saved box's MAC in registerConnectListener and unregistered for that MAC
     * in onDestroy.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            logger.debug(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s",
                    status, Thread.currentThread().getName()));
            logger.debug(status);

            // 16 表示已连接
            connected = (status == 16);

            logger.debug("mConnected:" + connected);
        }
    };

    // 写数据的回调
    private final BleWriteResponse writeResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            if (code == 0) {
                logger.debug("success");
            } else {
                logger.debug("failed");
            }
        }
    };

    /**
     * Rebuilds whole frames from notification chunks and hands each finished frame to
     * handleResponse. Example: a 20-byte chunk with first byte 30 creates a 30-byte buffer, is
     * copied at offset 0 and leaves 10 bytes to come; a following 10-byte chunk is copied at 30 -
     * 10 = 20 and brings the count to 0, which dispatches the frame.
     */
    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {

            // Drops notifications from any other service or characteristic, so that only the box's
            // notify channel feeds the buffer.
            if (!service.equals(serviceUuid) || !character.equals(notifyUuid))
                return;

            logger.debug(String.format("", BoxProtocol.toHexString(value)));

            // A continuation chunk goes at length minus remaining, which is directly after the
            // bytes already stored.
            if (remainingBytes != 0) {
                System.arraycopy(value, 0, receiveBuffer, receiveBuffer.length - remainingBytes, value.length);
            } else {
                // The first byte of a new frame gives the total length. That count includes the
                // length byte itself, because the whole chunk, first byte included, is copied at
                // offset 0.
                remainingBytes = BoxProtocol.toUnsignedInt(value[0]);
                receiveBuffer = new byte[BoxProtocol.toUnsignedInt(value[0])];
                System.arraycopy(value, 0, receiveBuffer, receiveBuffer.length - remainingBytes, value.length);
            }
            remainingBytes -= value.length;
            // A count of zero means the frame is complete. The next chunk that arrives then starts
            // a new frame.
            if (remainingBytes == 0) {
                logger.debug("" + BoxProtocol.toHexString(receiveBuffer));

                handleResponse(receiveBuffer);
            }
        }

        @Override
        public void onResponse(int code) {
            if (code == 0) {
                logger.debug("abcdefg");
                sendTimedCommand();
            }
        }
    };
    /**
     * Only logs adapter on/off changes. Nothing here reconnects when the adapter comes back on.
     */
    private final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            logger.debug(String.format("MainActivity onBluetoothStateChanged: %s",
                    openOrClosed ? "open" : "close"));
        }
    };
    /**
     * Registered in initBluetooth and unregistered by stopSendReceiver and onDestroy. A completed
     * bond starts the set-time exchange only when reconnectOnBond is set and a box is saved.
     */
    private final BluetoothBondListener bondListener = new BluetoothBondListener() {

        @Override
        public void onBondStateChanged(String mac, int bondState) {
            logger.debug("" + bondState);
            if (bondState == BluetoothDevice.BOND_BONDED && reconnectOnBond
                    && Share.getObject(ShareKeys.MED_BOX_INFO) != null) {
                sendTimedCommand();
            }
        }
    };

    /**
     * Created during activity construction, so it runs on the main thread's looper. what 0 comes
     * from initBluetooth and shows the unsupported-Bluetooth dialog; what 2 comes from
     * parseRecords and broadcasts updateui. The download callbacks also post Runnables here to get
     * back to the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showBluetoothUnsupported();
                    break;
                case 2:
                    sendUiUpdateBroadcast();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the five tab containers to positions 0 to 4. The record tab switches only when a
     * USER_INFO object is stored; otherwise it shows a toast and opens LoginActivity, leaving the
     * current tab as it is.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_circle:
                    selectTab(0);
                    break;
                case R.id.line_knowledge:
                    selectTab(1);
                    break;
                case R.id.line_main:
                    selectTab(2);
                    break;
                case R.id.line_record:
                    if (Share.getObject(ShareKeys.USER_INFO) != null) {
                        selectTab(3);
                    } else {
                        ToastHelper.getInstance(context).show("");
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.line_mine:
                    selectTab(4);
                    break;
            }
        }
    };

    /**
     * 接收找药盒广播
     */
    protected BroadcastReceiver findBoxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBoxData();
        }
    };

    /**
     * A finishEMBOX broadcast closes the activity. The Bluetooth and receiver cleanup then happens
     * in onDestroy.
     */
    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();

        }
    };

    /**
     * A removebox broadcast forgets the saved box locally and on the server.
     */
    protected BroadcastReceiver removeBoxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeBox();
        }
    };

    /**
     * Stops notifications and bond handling without disconnecting. With no saved box it passes an
     * empty MAC, and the unnotify result is ignored. Because the bond listener is removed, bonds
     * do not start the set-time exchange again until initBluetooth registers it once more.
     */
    protected BroadcastReceiver stopSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);

            String mac = "";
            if (boxInfo != null) {
                mac = boxInfo.getMac();
            }
            BluetoothHolder.getBluetoothClient().unnotify(mac, serviceUuid, notifyUuid, new BleUnnotifyResponse() {
                @Override
                public void onResponse(int code) {
                }
            });
            BluetoothHolder.getBluetoothClient().unregisterBluetoothBondListener(bondListener);
        }
    };


    /**
     * Subscribes to notifications again. If that succeeds, notifyResponse.onResponse sends a fresh
     * set-time command.
     */
    protected BroadcastReceiver startSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            enableNotify();
        }
    };

    /**
     * A disconnect broadcast resets the link state and tries to connect again.
     */
    protected BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reconnectAfterDisconnect();
        }
    };

    /**
     * The order matters: the UUIDs are assigned before initBluetooth, because the connect path
     * goes on to notify and write with them, and the views are bound before any tab can be
     * selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        // The DAO is built with this activity as its context. Every record lookup and insert below
        // goes through this one instance.
        medicineRepository = new EkspDao(context);

        rootView = LayoutInflater.from(context).inflate(
                R.layout.eksp_activity_main, null);
        setContentView(rootView);
        helpFragment = new FragmentHelp();
        discountFragment = new FragmentDiscount();
        mainFragment = new FragmentMain2();
        recordFragment = new FragmentRecord();
        mineFragment = new FragmentMineNew();
        shoppingFragment = new ShoppingActivity2();

        // The position in this list is the tab index used by selectTab and currentTab: help 0,
        // shopping 1, main 2, record 3, mine 4.
        fragments.add(helpFragment);
        fragments.add(shoppingFragment);
        fragments.add(mainFragment);
        fragments.add(recordFragment);
        fragments.add(mineFragment);

        initialTransaction = fragmentManager.beginTransaction();
        // Only the main fragment is attached at startup. selectTab attaches the others when they
        // are first chosen.
        initialTransaction.add(R.id.content, fragments.get(2));
        initialTransaction.commit();

        // Fixed identifiers for the box's GATT service, notify characteristic and write
        // characteristic.
        serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        notifyUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");


        //接收找药盒广播消息
        IntentFilter findBoxIntentFilter = new IntentFilter();
        // Three action strings are routed to the same receiver, so any of them triggers
        // refreshBoxData.
        findBoxIntentFilter.addAction("findbox");
        findBoxIntentFilter.addAction("connectbox");
        findBoxIntentFilter.addAction("connebox");
        registerReceiver(findBoxReceiver, findBoxIntentFilter);

        //接收关闭本activity广播消息
        IntentFilter finishActivityIntentFilter = new IntentFilter();
        finishActivityIntentFilter.addAction("finishEMBOX");
        registerReceiver(finishReceiver, finishActivityIntentFilter);

        //接收删除蓝牙广播消息
        IntentFilter removeBoxIntentFilter = new IntentFilter();
        removeBoxIntentFilter.addAction("removebox");
        registerReceiver(removeBoxReceiver, removeBoxIntentFilter);

        //接收开始发送广播消息
        IntentFilter startSendIntentFilter = new IntentFilter();
        startSendIntentFilter.addAction("startsend");
        registerReceiver(startSendReceiver, startSendIntentFilter);

        //接收停止发送广播消息
        IntentFilter stopSendIntentFilter = new IntentFilter();
        stopSendIntentFilter.addAction("stopsend");
        registerReceiver(stopSendReceiver, stopSendIntentFilter);

        IntentFilter disconnectIntentFilter = new IntentFilter();
        disconnectIntentFilter.addAction("disconnect");
        registerReceiver(disconnectReceiver, disconnectIntentFilter);

        initViews();

        checkVersion();

        initBluetooth();

    }

    /**
     * Without BLE support it only shows a dialog. Otherwise it turns the adapter on if needed,
     * registers the state and bond listeners, and continues to connectIfBoxSaved. removeBox calls
     * it again after a box is forgotten.
     */
    private void initBluetooth() {
        if (!BluetoothHolder.getBluetoothClient().isBleSupported()) {
            // The dialog is requested through the handler as message 0 instead of being built here
            // directly.
            android.os.Message msg = new android.os.Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            if (!BluetoothHolder.getBluetoothClient().isBluetoothOpened()) {
                BluetoothHolder.getBluetoothClient().openBluetooth();
            }

            BluetoothHolder.getBluetoothClient().registerBluetoothStateListener(bluetoothStateListener);
            BluetoothHolder.getBluetoothClient().registerBluetoothBondListener(bondListener);

            connectIfBoxSaved();
        }
    }

    /**
     * An empty MAC, which is what results when no box is stored, asks the user to pick one.
     * Otherwise it starts connecting to the saved box.
     */
    private void connectIfBoxSaved() {
        MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);


        String mac = "";

        if (boxInfo != null) {
            mac = boxInfo.getMac();
        }

        logger.debug("" + mac);
        if ("".equals(mac) || "" == mac) {
            showConnectDialog();
        } else {
            registerConnectListener();
        }
    }

    /**
     * Precondition: a MED_BOX_INFO object is stored, because getMac is called on it without a null
     * check. Callers are connectIfBoxSaved, after it found a non-empty MAC, and onActivityResult,
     * right after saving a box.
     */
    private void registerConnectListener() {
        logger.debug("");

        reading = true;
        MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);
        if (boxInfo.getMac().length() != 0) {
            BluetoothHolder.getBluetoothClient().registerConnectStatusListener(boxInfo.getMac(), connectStatusListener);
            ensureConnected();
        }
    }

    /**
     * Skips connecting when the status listener already reports the box as connected.
     */
    private void ensureConnected() {
        logger.debug(connected + "");

        if (!connected) {
            logger.debug("开始连接蓝牙");
            connectDevice();
        }
    }

    private void connectDevice() {
        final BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)   // 连接如果失败重试3次
                .setConnectTimeout(30000)   // 连接超时30s
                .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                .setServiceDiscoverTimeout(20000)  // 发现服务超时20s
                .build();
        MedBoxInfo_Entity info = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);
        if (info.getMac().length() != 0) {

            BluetoothHolder.getBluetoothClient().connect(info.getMac(), new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {

                    // The connect callback goes to handleConnectResult below, which checks the
                    // result code.
                    handleConnectResult(code, data);
                }

                public void handleConnectResult(int code, BleGattProfile profile) {
                    logger.debug(String.format("onResponse code = %d", code));
                    // Only code 0 continues to enableNotify. Other codes are logged, and nothing
                    // here retries.
                    if (code == 0) {
                        enableNotify();
                    }
                }

            });
        }
    }

    /**
     * Subscribes to the box's notify characteristic. The result comes back in
     * notifyResponse.onResponse, which then sends the set-time command. A saved box must exist.
     */
    private void enableNotify() {
        logger.debug(Thread.currentThread().getName() + "");

        MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);

        BluetoothHolder.getBluetoothClient().notify(boxInfo.getMac(), serviceUuid, notifyUuid, notifyResponse);

    }

    /**
     * Fire-and-forget write to the saved box. The reply, if any, comes back through notifyResponse
     * and is matched by the sequence number inside the command.
     */
    private void writeCommand(final byte[] order) {

        MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);

        BluetoothHolder.getBluetoothClient().write(boxInfo.getMac(), serviceUuid, writeUuid, order, writeResponse);

    }

    /**
     * Starts an exchange: it marks the box busy, takes the next sequence number and expects a
     * reply of type 1. Example: 1234567890123 ms divided by 1000 gives a timestamp of 1234567890
     * seconds.
     */
    private void sendTimedCommand() {
        ready = false;
        commandSequence++;

        logger.debug(commandSequence + "，当前线程：" + Thread.currentThread().getName());

        long timestamp = System.currentTimeMillis() / 1000L;

        byte[] command = BoxCommands.buildSetTimeCommand(commandSequence, timestamp);
        pendingCommands.put(commandSequence, 1);

        writeCommand(command);
    }

    /**
     * 发送读取记录命令
     */
    private void sendReadRecords() {
        // Marks the box busy and expects a reply of type 4 for the new sequence number.
        // handleResponse sends that reply to parseRecords.
        ready = false;
        commandSequence++;

        logger.debug(commandSequence + "" + Thread.currentThread().getName());
        byte[] command = BoxCommands.buildReadRecordsCommand(commandSequence);
        pendingCommands.put(commandSequence, 4);

        writeCommand(command);
    }

    /**
     * Expects a reply of type 7 but leaves ready unchanged. handleResponse has no case for 7, so a
     * matched reply of that type is received but not acted on.
     */
    private void sendStatusQuery() {
        commandSequence++;

        logger.debug(commandSequence + "" + Thread.currentThread().getName());
        byte[] command = BoxCommands.buildQueryStatusCommand(commandSequence);
        pendingCommands.put(commandSequence, 7);

        logger.debug(BoxProtocol.toHexString(command));

        writeCommand(command);
    }

    /**
     * No entry is added to pendingCommands, so the poll's reply always takes handleResponse's
     * unmatched branch: ready becomes true, and a reply of type 255 restarts the set-time
     * exchange.
     */
    private void sendPollCommand() {
        commandSequence++;

        logger.debug(commandSequence + "" + Thread.currentThread().getName());
        byte[] command = BoxCommands.buildPollCommand(commandSequence);

        writeCommand(command);
    }

    /**
     * The first call builds and shows the dialog, and later calls only show it again if it is
     * hidden. Confirm opens the device list with request code 9, which onActivityResult handles.
     */
    public void showConnectDialog() {
        if (connectDialog == null) {
            connectDialog = new ConfirmDialog(context);
            connectDialog.setCanceledOnTouchOutside(true);
            connectDialog.setCancelable(true);
            connectDialog.setTitleText("");
            connectDialog.setMessageText("手机需要通过蓝牙连接药盒。");
            connectDialog.setButtonText("");
            connectDialog.show();

            connectDialog
                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(context,
                                    DeviceListActivityNew.class);
                            startActivityForResult(intent, 9);
                        }

                        @Override
                        public void onCancel() {
                            ToastHelper.getInstance(context).show("在首页左上角点击找药盒可以重新连接药盒哦！");
                        }
                    });
        } else {
            if (!connectDialog.isShowing())
                connectDialog.show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any Bluetooth scan while the activity is not in the foreground.
        BluetoothHolder.getBluetoothClient().stopSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * super is not called, so the framework saves no view or fragment state for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Disconnects the saved box and removes its status listener before the bond listener and the
     * six receivers are dropped. super.onDestroy is called last.
     */
    @Override
    protected void onDestroy() {
        MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);

        if (boxInfo != null && boxInfo.getMac().length() != 0) {
            BluetoothHolder.getBluetoothClient().disconnect(boxInfo.getMac());
            BluetoothHolder.getBluetoothClient().unregisterConnectStatusListener(boxInfo.getMac(), connectStatusListener);
        }

        BluetoothHolder.getBluetoothClient().unregisterBluetoothBondListener(bondListener);
        // The unregister calls share one try, so an exception is logged instead of leaving
        // onDestroy.
        try {
            unregisterReceiver(findBoxReceiver);
            unregisterReceiver(finishReceiver);
            unregisterReceiver(removeBoxReceiver);
            unregisterReceiver(startSendReceiver);
            unregisterReceiver(stopSendReceiver);
            unregisterReceiver(disconnectReceiver);
        } catch (Exception e) {
            logger.error(e);
        }
        super.onDestroy();

    }

    /**
     * A new dialog is built on every call; confirming only dismisses it.
     */
    private void showBluetoothUnsupported() {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setTitleText("");
        dialog.setMessageText("当前设备不支持蓝牙功能，部分功能无法使用。");
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 初始化资源
        helpLabel = (TextView) rootView.findViewById(R.id.bottom_circle);
        shopLabel = (TextView) rootView.findViewById(R.id.bottom_knowledge);
        mainLabel = (TextView) rootView.findViewById(R.id.bottom_main);
        recordLabel = (TextView) rootView.findViewById(R.id.bottom_record);
        mineLabel = (TextView) rootView.findViewById(R.id.bottom_mine);

        helpIcon = (ImageView) rootView.findViewById(R.id.imageview_circle);
        shopIcon = (ImageView) rootView.findViewById(R.id.imageview_knowledge);
        mainIcon = (ImageView) rootView.findViewById(R.id.imageview_main);
        recordIcon = (ImageView) rootView.findViewById(R.id.imageview_record);
        mineIcon = (ImageView) rootView.findViewById(R.id.imageview_mine);

        helpTab = (LinearLayout) rootView.findViewById(R.id.line_circle);
        shopTab = (LinearLayout) rootView.findViewById(R.id.line_knowledge);
        mainTab = (LinearLayout) rootView.findViewById(R.id.line_main);
        recordTab = (LinearLayout) rootView.findViewById(R.id.line_record);
        mineTab = (LinearLayout) rootView.findViewById(R.id.line_mine);

        // 注册点击事件
        helpTab.setOnClickListener(tabClickListener);
        shopTab.setOnClickListener(tabClickListener);
        mainTab.setOnClickListener(tabClickListener);
        recordTab.setOnClickListener(tabClickListener);
        mineTab.setOnClickListener(tabClickListener);

        helpFocusedIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_help_focus);
        helpNormalIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_help_normal);

        discountFocusedIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_discount_focus);
        discountNormalIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_discount_normal);

        mainFocusedIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_main_focus);
        mainNormalIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_main_normal);

        recordFocusedIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_record_focus);
        recordNormalIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_record_normal);

        mineFocusedIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_setting_focus);
        mineNormalIcon = getResources().getDrawable(R.drawable.eksp_main_tab_item_setting_normal);
    }

    /**
     * 选中tabbar
     *
     * @param position
     */
    private void selectTab(int position) {
        // 不同tab选中状态颜色的切换
        switch (position) {
            case 0:
                helpLabel.setTextColor(colorSelected);
                helpIcon.setImageDrawable(helpFocusedIcon);

                shopLabel.setTextColor(colorNormal);
                shopIcon.setImageDrawable(discountNormalIcon);

                mainLabel.setTextColor(colorNormal);
                mainIcon.setImageDrawable(mainNormalIcon);

                recordLabel.setTextColor(colorNormal);
                recordIcon.setImageDrawable(recordNormalIcon);

                mineLabel.setTextColor(colorNormal);
                mineIcon.setImageDrawable(mineNormalIcon);
                break;
            case 1:
                helpLabel.setTextColor(colorNormal);
                helpIcon.setImageDrawable(helpNormalIcon);

                shopLabel.setTextColor(colorSelected);
                shopIcon.setImageDrawable(discountFocusedIcon);

                mainLabel.setTextColor(colorNormal);
                mainIcon.setImageDrawable(mainNormalIcon);

                recordLabel.setTextColor(colorNormal);
                recordIcon.setImageDrawable(recordNormalIcon);

                mineLabel.setTextColor(colorNormal);
                mineIcon.setImageDrawable(mineNormalIcon);
                break;
            case 2:
                helpLabel.setTextColor(colorNormal);
                helpIcon.setImageDrawable(helpNormalIcon);

                shopLabel.setTextColor(colorNormal);
                shopIcon.setImageDrawable(discountNormalIcon);

                mainLabel.setTextColor(colorSelected);
                mainIcon.setImageDrawable(mainFocusedIcon);

                recordLabel.setTextColor(colorNormal);
                recordIcon.setImageDrawable(recordNormalIcon);

                mineLabel.setTextColor(colorNormal);
                mineIcon.setImageDrawable(mineNormalIcon);
                break;
            case 3:
                helpLabel.setTextColor(colorNormal);
                helpIcon.setImageDrawable(helpNormalIcon);

                shopLabel.setTextColor(colorNormal);
                shopIcon.setImageDrawable(discountNormalIcon);

                mainLabel.setTextColor(colorNormal);
                mainIcon.setImageDrawable(mainNormalIcon);

                recordLabel.setTextColor(colorSelected);
                recordIcon.setImageDrawable(recordFocusedIcon);

                mineLabel.setTextColor(colorNormal);
                mineIcon.setImageDrawable(mineNormalIcon);
                break;
            case 4:
                helpLabel.setTextColor(colorNormal);
                helpIcon.setImageDrawable(helpNormalIcon);

                shopLabel.setTextColor(colorNormal);
                shopIcon.setImageDrawable(discountNormalIcon);

                mainLabel.setTextColor(colorNormal);
                mainIcon.setImageDrawable(mainNormalIcon);

                recordLabel.setTextColor(colorNormal);
                recordIcon.setImageDrawable(recordNormalIcon);

                mineLabel.setTextColor(colorSelected);
                mineIcon.setImageDrawable(mineFocusedIcon);
                break;
        }
        // 获取选中的fragment
        Fragment fragment = fragments.get(position);

        FragmentTransaction ft = beginTabTransaction(position);

        // Hiding and showing a fragment does not change its lifecycle state, so the outgoing and
        // incoming fragments get onPause and onResume calls directly.
        getCurrentFragment().onPause();

        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            // A fragment not yet attached is added in this transaction, which is committed only
            // after showTab has queued its own transactions.
            ft.add(R.id.content, fragment);
        }
        showTab(position);

        ft.commit();
    }

    /**
     * 获取FragmentTransaction对象，以及设置动画
     *
     * @param position
     * @return
     */
    private FragmentTransaction beginTabTransaction(int position) {
        // The slide direction follows the index change. Example: moving from tab 2 to tab 4 uses
        // the left-slide animations, and moving from 2 to 0, or reselecting 2, uses the
        // right-slide ones.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (position > currentTab) {
            ft.setCustomAnimations(R.anim.eksp_slide_left_in, R.anim.eksp_slide_left_out);
        } else {
            ft.setCustomAnimations(R.anim.eksp_slide_right_in, R.anim.eksp_slide_right_out);
        }
        return ft;
    }

    /**
     * 获取当前的Fragment
     *
     * @return
     */
    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    /**
     * 显示指定的tab
     *
     * @param position
     */
    private void showTab(int position) {
        // Commits one transaction per fragment, so five commits per switch. Only the chosen index
        // is shown and all the others are hidden; currentTab is updated at the end.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = beginTabTransaction(position);
            if (position == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentTab = position;
    }

    /**
     * 检查版本信息
     */
    private void checkVersion() {
        // Posts the version request with a type parameter. A status other than "0" is read as
        // carrying data: the first element of infos becomes versionInfo and may lead to the update
        // dialog. Parse failures are printed, and network errors, cancels and finish are ignored.
        String url = "http://medbox.example//app/Version.ashx";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("type", "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    logger.debug(result);

                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");

                    if (status != "0" && !status.equals("0")) {
                        JSONObject object = obj.getJSONArray("infos")
                                .getJSONObject(0);
                        Gson gson = new Gson();

                        versionInfo = gson.fromJson(object.toString(),
                                Version_Entity.class);

                        if (isUpdateAvailable()) {

                            showUpdateDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The server version must be strictly greater than the installed versionCode. Example: server
     * 12 against installed 11 gives true, while 12 against 12 shows no dialog.
     */
    private boolean isUpdateAvailable() {

        boolean result = false;

        if (versionInfo.getVersion() > this.getVersionCode()) {
            result = true;
        }
        return result;
    }

    /**
     * 获取versionCode
     *
     * @return
     */
    private int getVersionCode() {

        int versionCode = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 展示升级弹窗
     */
    private void showUpdateDialog() {
        UpdateDialog updateDialog = new UpdateDialog(context);
        updateDialog.setCanceledOnTouchOutside(true);
        updateDialog.setCancelable(true);
        updateDialog.setTitleText("");
        updateDialog.setMessageText(versionInfo.getContent());
        updateDialog.show();

        updateDialog.setUpdateListener(new UpdateDialog.UpdateDialogListener() {

            @Override
            public void onUpdate() {
                // 判断SD卡是否存在
                boolean status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                if (status) {
                    downloadApk(versionInfo.getUrl());
                } else {
                    ToastHelper.getInstance(context).show("");
                }
            }

        });
    }

    /**
     * 下载新的版本
     *
     * @param url
     */
    void downloadApk(final String url) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setTitle("");
        downloadDialog.setMessage("");
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        downloadDialog.setProgressNumberFormat("");
        downloadDialog.setProgress(0);
        downloadDialog.show();

        new Thread() {
            @Override
            public void run() {
                // The route planner takes the JVM's default ProxySelector, so requests follow the
                // proxy that selector returns.
                HttpClient client = new DefaultHttpClient();
                ((DefaultHttpClient) client).setRoutePlanner(new ProxySelectorRoutePlanner(
                        client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The bar's maximum is the declared Content-Length in bytes, cast to int. Each
                    // read adds its byte count to the progress; for example, three full 1024-byte
                    // reads give 3072.
                    int length = (int) entity.getContentLength();
                    downloadDialog.setMax(length);
                    is = entity.getContent();
                    if (is != null) {
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "EKSP.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            downloadDialog.setProgress(process);
                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    onDownloadFinished();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    onDownloadFailed();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Streams are closed and the connection manager is shut down whether the
                    // download succeeded or failed.
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Posted through the handler so that the dialog and toast are handled on its thread, not on
     * the download thread.
     */
    void onDownloadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadDialog.cancel();
                ToastHelper.getInstance(context).show("网络不稳定,请重试");
            }
        });
    }

    /**
     * 下载完成的处理
     */
    void onDownloadFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadDialog.cancel();
                File apk = new File(Environment.getExternalStorageDirectory(), "EKSP.apk");
                if (!SettingActivity.isSignedLikeThisApp(context, apk)) {
                    apk.delete();
                    ToastHelper.getInstance(context).show("安装包校验失败");
                    return;
                }
                installApk();
            }
        });
    }

    /**
     * 安装
     */
    void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "EKSP.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * 处理选择药盒后的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9:
                // 绑定蓝牙盒子
                try {
                    MedBoxInfo_Entity info = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);

                    // The old box is disconnected while its MAC is still stored, before the new
                    // address overwrites it.
                    if (connected) {
                        logger.debug("");
                        BluetoothHolder.getBluetoothClient().disconnect(info.getMac());
                        connected = false;
                    }

                    // The picker must put the address and name as strings under these two
                    // BluetoothDevice extra keys.
                    String mDeviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);

                    String name = data.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    logger.debug("选择的药盒：" + name + ":" + mDeviceAddress);

                    if (connectDialog != null)
                        connectDialog.dismiss();

                    //第一次连接，需要保存mac地址
                    MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);
                    if (boxInfo == null) {
                        boxInfo = new MedBoxInfo_Entity();
                    }

                    boxInfo.setMac(mDeviceAddress);
                    boxInfo.setName(name);

                    Share.putObject(ShareKeys.MED_BOX_INFO, boxInfo);
                    saveBox(mDeviceAddress, name);
                    // Comes after the save because registerConnectListener and the connect path
                    // read the MAC back from Share.
                    registerConnectListener();

                } catch (Exception e) {
                    logger.error(e);
                }

                return;
        }
    }

    /**
     * Stores the MAC and name locally, then, for a logged-in user, pushes them to the server as a
     * pair. para lists the two fields and value holds them in the same order, joined by a comma;
     * for example, name Box and MAC AA:BB give Box,AA:BB. The reply is only logged.
     */
    private void saveBox(String mDeviceAddress, String name) {

        try {
            logger.debug(mDeviceAddress + "___" + name);

            MedBoxInfo_Entity boxInfo = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);
            if (boxInfo == null) {
                boxInfo = new MedBoxInfo_Entity();
            }

            boxInfo.setMac(mDeviceAddress);
            boxInfo.setName(name);

            Share.putObject(ShareKeys.MED_BOX_INFO, boxInfo);

            UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

            //更新服务器信息
            if (info != null) {
                String urlUpdate = "http://medbox.example//app/UserFixUserInfo.ashx";

                RequestParams requestParams = new RequestParams(urlUpdate);

                requestParams.addQueryStringParameter("id", info.getId());
                requestParams.addQueryStringParameter("para", "medicine,macaddress");
                requestParams.addQueryStringParameter("value", name + "," + mDeviceAddress);

                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String arg0) {
                        logger.debug("");
                        logger.debug(arg0);
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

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
     * Byte 1 and byte 2 form the sequence number, and byte 3 is the command type. A reply is
     * handled only when its type matches the type stored for its sequence. Example: set-time sent
     * with sequence 5 stores {5: 1}, and a reply carrying 5 and type 1 takes case 1.
     */
    private void handleResponse(byte[] response) {
        if (response.length == 0)
            return;
        if (!BoxProtocol.isValidFrame(response)) {
            return;
        }
        byte[] sequenceBytes = new byte[]{response[1], response[2]};
        int sequence = BoxProtocol.toShort(sequenceBytes);
        int commandType = BoxProtocol.toUnsignedInt(response[3]);

        logger.debug("发送的命令序号" + commandSequence);
        logger.debug("接受的命令序号" + sequence);
        logger.debug("接受的指令编码:" + commandType);

        Integer pendingCommandType = pendingCommands.get(sequence);

        if (pendingCommandType != null && pendingCommandType == commandType) {
            logger.debug("" + commandType);
            switch (commandType) {
                case 1: {
                    logger.debug("");
                    // 判断服药计划的内容是否相同
                    byte[] planUuidBytes = new byte[8];

                    // Bytes 20 to 27 hold the box's plan identifier. It is compared as a hex
                    // string with the latest local plan uuid for the user, or for an empty id when
                    // nobody is logged in.
                    System.arraycopy(response, 20, planUuidBytes, 0, 8);
                    String boxPlanUuid = BoxProtocol.toHexString(planUuidBytes);


                    UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                    String id = "";
                    if (info != null) {
                        id = info.getId();
                    }
                    String localPlanUuid = medicineRepository.getLatestPlanUuid(id);
                    logger.debug("本地服药计划：" + localPlanUuid);
                    logger.debug("" + boxPlanUuid);

                    if (reading) {
                        reading = false;
                    }

                    // Records are read only when the box's plan matches the local one. The
                    // remaining-record count is in bytes 28 and 29: a non-zero count waits 100 ms
                    // and sends read-records, while zero ends the exchange. A plan mismatch also
                    // ends it without reading.
                    if (boxPlanUuid == localPlanUuid || boxPlanUuid.equals(localPlanUuid)) {
                        int recordCount = BoxProtocol.toShort(new byte[]{response[28], response[29]});

                        logger.debug("药盒中的剩余记录条数:" + recordCount);
                        if (recordCount != 0) {
                            // 如果有要保存的记录，则读取记录
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                logger.error(e);
                            }

                            sendReadRecords();
                        } else {
                            ready = true;
                        }
                    } else {
                        ready = true;
                    }
                }
                break;

                case 4:
                    parseRecords(response);
                    break;
                default:
                    break;
            }
        } else {
            // Covers poll replies and any reply whose sequence or type has no match. It always
            // frees the box, and type 255 starts a new set-time exchange after a 100 ms pause.
            ready = true;
            switch (commandType) {
                default:
                    // 什么也不做
                    break;
                case 255:
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        logger.error(e);
                    }
                    sendTimedCommand();
                    break;
            }
        }
    }

    /**
     * Frame layout used here: byte 4 is the number of entries in this frame, bytes 5 and 6 are the
     * records still left in the box, and 6-byte entries start at byte 7. Each entry has a 4-byte
     * seconds timestamp and then a 2-byte event. Example: entry 1 takes its timestamp from bytes
     * 13 to 16 and its event from bytes 18 and 17, in that order.
     */
    private void parseRecords(byte[] response) {

        logger.debug(BoxProtocol.toHexString(response));

        UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        // A logged-out user is stored under id "0" here, while handleResponse looks up the plan
        // uuid with an empty id.
        String id = "0";
        if (info != null) {
            id = info.getId();
        }

        //服药计划中的药品
        List<MedicinesInfo_Entity> listMedicinesInfo = medicineRepository.getMedicinesPlanSync(id);

        //uuid，唯一标识
        String uuid = medicineRepository.getLatestPlanUuid(id);


        // Without a medicine plan nothing is parsed, no further command is sent and the box is
        // marked free.
        if (listMedicinesInfo != null) {
            short recordCount = BoxProtocol.toShort(new byte[]{response[5], response[6]});
            logger.debug("盒子里面的剩余条数" + recordCount);
            int count = BoxProtocol.toUnsignedInt(response[4]);

            for (int i = 0; i < count; ++i) {
                byte[] timeStamp = {response[i * 6 + 7], response[i * 6 + 8], response[i * 6 + 9], response[i * 6 + 10]};
                byte[] dataBuffer = new byte[]{response[i * 6 + 12], response[i * 6 + 11]};
                int second = BoxProtocol.toInt(timeStamp, 0);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                String date = dateFormat.format(new Date(second * 1000l));
                String timeOfDay = timeFormat.format(new Date(second * 1000l));

                // The event bytes are turned into a decimal string, then into binary without
                // leading zeros. Fewer than 10 binary digits is treated as a compartment open or
                // close and not stored.
                String eventBits = Integer.toBinaryString(Integer.parseInt(BoxProtocol.toNumberString(dataBuffer, 10)));
                logger.debug(eventBits);
                if (eventBits.length() < 10) {
                    logger.debug("药仓打开关闭");
                    String result = eventBits.substring(eventBits.length() - 1, eventBits.length());

                    if ("1".equals(result)) {
                    }
                } else {

                    try {
                        //是否服用
                        logger.debug("");
                        StringBuffer sb = new StringBuffer(eventBits);

                        // The second binary digit is stored as the taken flag. Example: 1100000100
                        // gives "1".
                        String isNormal = sb.substring(1, 2);

                        // The last digit is dropped and the rest reversed, so the first 1 gives
                        // the zero-based compartment. Example: 1100000100 becomes 110000010,
                        // reversed 010000011, first 1 at index 1, giving slot 2. If no 1 remains,
                        // slot becomes 0.
                        sb.delete(sb.length() - 1, sb.length());

                        sb.reverse();

                        // 药仓位置
                        int slot = sb.indexOf("1");
                        slot += 1;

                        logger.debug(slot + "");
                        Medicine_Record_Entity medicineRecord = new Medicine_Record_Entity();

                        String name = "";

                        String datetime = date + " " + timeOfDay;
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // Formatting to minutes and parsing back drops the seconds, so the stored
                        // time is the start of the minute: 10:15:42 is saved as 10:15:00.
                        Date d = dateTimeFormat.parse(datetime);

                        // There is no break, so when several plan medicines share the slot, the
                        // last one in the list gives the name. If none matches, the name stays
                        // empty.
                        for (int j = 0; j < listMedicinesInfo.size(); j++) {
                            MedicinesInfo_Entity item = listMedicinesInfo.get(j);
                            if (item.getPosition() != null && !"".equals(item.getPosition()) && Integer.valueOf(item.getPosition()) == slot) {
                                name = item.getEksp_name_zh();
                            }
                        }

                        medicineRecord.setMed_name(name);
                        medicineRecord.setMed_time(d.getTime() + "");
                        medicineRecord.setMed_isdose(isNormal);
                        medicineRecord.setMed_position(slot + "");
                        medicineRecord.setUuid(uuid);

                        // Slots above 8 are discarded. The other records are inserted only when
                        // hasRecord returns 0, so reading the same entry again does not duplicate
                        // it.
                        if (slot <= 8) {
                            Integer matchCount = medicineRepository.hasRecord(medicineRecord, id);
                            logger.debug("记录是否存在:" + matchCount);
                            if (matchCount == 0) {
                                medicineRepository.insertRecord(medicineRecord, id);
                            }
                        }


                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }

            // If the box reports records left, the box stays busy and another read-records command
            // with a new sequence number follows after 100 ms. Otherwise the box is freed and a
            // status query is sent.
            if (recordCount != 0) {
                ready = false;

                // 如果还有记录则继续读取
                try {
                    Thread.sleep(100L);

                    sendReadRecords();

                } catch (InterruptedException e) {
                    logger.error(e);
                }
            } else {
                ready = true;

                try {
                    Thread.sleep(100L);

                    // 如果记录命令返回没有记录的话，查询药仓状态
                    sendStatusQuery();
                } catch (Exception e) {
                    logger.error(e);
                }

            }

            // Sent after every parsed batch. The handler turns message 2 into the updateui
            // broadcast.
            android.os.Message msg = new android.os.Message();
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            ready = true;
        }

    }


    /**
     * Any receiver registered for the updateui action is told that new records may have been
     * stored.
     */
    private void sendUiUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("updateui");
        context.sendBroadcast(intent);
    }

    /**
     * With no link it tries to connect first. When the link is idle it polls after 100 ms; while
     * an exchange is running it only asks the user to wait.
     */
    private void refreshBoxData() {
        if (!connected) {
            connectIfBoxSaved();
        } else if (ready) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                logger.error(e);
            }
            sendPollCommand();
        } else {
            ToastHelper.getInstance(context).show("正在获取药盒服药记录，请稍后尝试");
        }
    }

    /**
     * 移除绑定的蓝牙设备
     */
    private void removeBox() {
        MedBoxInfo_Entity info = (MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO);

        if (info == null) {
            ToastHelper.getInstance(context).show("");
        } else {
            if (info.getMac().length() != 0) {
                BluetoothHolder.getBluetoothClient().disconnect(info.getMac());
            }

            if (Share.getObject(ShareKeys.MED_BOX_INFO) != null) {
                Share.remove(ShareKeys.MED_BOX_INFO);
            }
            ToastHelper.getInstance(context).show("药盒移除成功");

            commandSequence = 0x01;
            pendingCommands.clear();

            UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

            if (user != null) {
                String urlUpdate = "http://medbox.example//app/UserFixUserInfo.ashx";

                RequestParams params = new RequestParams(urlUpdate);

                params.addQueryStringParameter("id", user.getId());
                params.addQueryStringParameter("para", "medicine,macaddress");
                params.addQueryStringParameter("value", ",");


                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String arg0) {
                        logger.debug("");
                        logger.debug(arg0);
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }


            if (mineFragment != null)
                mineFragment.refreshUi();

            // Runs the Bluetooth start-up again. With the box gone, connectIfBoxSaved now finds an
            // empty MAC and shows the connect dialog.
            initBluetooth();
        }
    }


    /**
     * Resets the link flags and forgets every pending sequence, so replies to commands sent before
     * the disconnect take the unmatched branch. It pauses the calling thread for one second before
     * trying the saved box again.
     */
    private void reconnectAfterDisconnect() {
        reading = false;
        logger.debug(Thread.currentThread().getName() + "");

        connected = false;
        pendingCommands.clear();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.error(e);
        }
        connectIfBoxSaved();
    }

}
