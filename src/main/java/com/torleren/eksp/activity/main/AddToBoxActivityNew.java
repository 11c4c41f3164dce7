/*
 * Runs the screen where the user assigns each medicine in a list to one of eight box compartments
 * and then pushes that plan to a Bluetooth LE medicine box. Tapping a medicine opens
 * BoxShowActivity; its result records the compartment, and the eight radio buttons mirror the
 * assignments. Sync connects to the box whose MAC is kept in shared storage and subscribes to its
 * notify characteristic. It then builds a FIFO of light and plan commands and writes the head
 * command in 20-byte chunks. Replies arrive as notification chunks, are joined into a frame, and
 * decide when the head is dropped and the next command sent. An empty queue triggers local saving,
 * alarm scheduling, two broadcasts and finish; BLE callbacks reach the UI through the Handler's
 * message codes.
 */
package com.torleren.eksp.activity.main;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MedicinesAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.MainActivityNew;
import com.torleren.eksp.alarmclock.Alarm;
import com.torleren.eksp.alarmclock.Alarms;
import com.torleren.eksp.bluetooth.BoxCommands;
import com.torleren.eksp.bluetooth.BoxProtocol;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.BluetoothHolder;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddToBoxActivityNew extends BaseActivity {
	private Context context;
	private EkspDao medicineDao;
	private RelativeLayout rootLayout;
	private ImageView leftButton;
	private TextView titleText;
	private Button rightButton;
	private RadioButton radioMed1,radioMed2,radioMed3,radioMed4,radioMed5,radioMed6,radioMed7,radioMed8;
	private RelativeLayout popLayout;
	private TextView guidInfoText;
	private ImageView guidBackImage;
	private ListView listView;
	private MedicinesAdapter adapter;
	private String boxUuid;
	private BluetoothDevice remoteDevice;
	private boolean connected;
	private UUID serviceUuid, notifyCharUuid, writeCharUuid;
	/**
	 * Compartment index taken from the light command last sent; handleResponse compares a 0x02
	 * reply's index against it.
	 */
	private Integer lastIndex;
	/**
	 * Sequence number (bytes 1 and 2) of the plan command last sent; only a 0x03 reply carrying
	 * the same number moves the queue on.
	 */
	private int expectedSeq;
	private Dialog waitDialog;
	List<MedicinesInfo_Entity> medicines;
	List<MedicinesInfo_Entity> selectedMedicines;
	List<MedicinesInfo_Entity> medicinesBackup;
	List<MedicinesInfo_Entity> planMedicines;
	/**
	 * Element 0 is the command in flight; it is removed only when a matching reply arrives, so
	 * commands go out strictly one after another.
	 */
	public List<byte[]> commandQueue;
	ConfirmDialog boxDialog;
	LogUtil logger=LogUtil.getInstance();
	List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * Running sequence number handed to each command builder, starting at 1. It is reset to 1 only
	 * on disconnect or when the popup is closed, so a second prepareCommands otherwise continues
	 * the count.
	 */
	int packetIndex = 1;
	/**
	 * Frame reassembly state: remainingBytes of 0 means the next notification chunk starts a new
	 * frame, and receiveBuffer holds the bytes gathered so far.
	 */
	int remainingBytes;
	byte[] receiveBuffer = null;
	View guideView;
	RelativeLayout guideHeadLayout;
	ImageView guideImage1,guideImage2;
	TextView guideText1,guideText2;
	LinearLayout guideLayout2;
	/**
	 * Passes the whole medicine list and the tapped position to BoxShowActivity under request code
	 * 0; the chosen compartment comes back in onActivityResult case 0.
	 */
	private MedicinesAdapter.ItemClickListener itemClickListener = new MedicinesAdapter.ItemClickListener() {
		public void onItemClick(int position, View v) {
			logger.debug("第几个药物点击事件"+position);
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("list",(Serializable)medicines);
			data.putInt("position", position);
			intent.putExtras(data);
			intent.setClass(context,BoxShowActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Created on the main thread, so BLE callbacks post here to touch views. Codes: 0 unsupported
	 * dialog, 1 light hint with a medicine name, 2 loading dialog, 3 queue finished, 11 free-text
	 * hint.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showBluetoothUnsupported();
				break;
			case 1:
				String name = msg.getData().getString("medicinesName");
				showConnectingHint(name);
				break;
			case 2:
				popLayout.setVisibility(View.GONE);
				// The loading dialog is built once, so repeated code-2 messages for later plan
				// commands do nothing; only code 3 dismisses it.
				if(waitDialog==null){
					waitDialog = CommonUtil.createLoadingDialog(context, "同步服药计划中……");
					waitDialog.setCancelable(false);
					waitDialog.show();
				}
				break;
			case 3:
				if(waitDialog!=null){
					waitDialog.dismiss();
				}
				// Finish order: save the plan to the database, rebuild the alarms, clear the
				// pending-sync flag, stop notifications, broadcast "startsend", then broadcast
				// "addBoxOk" and finish.
				saveMedicines(planMedicines);
				setAlarms(planMedicines);
				ToastHelper.getInstance(context).show("");
				if(Share.getObject(ShareKeys.PENDING_SYNC)!=null){
					Share.remove(ShareKeys.PENDING_SYNC);
				}
				// Setting this true makes bondStateListener ignore later bond events, since it
				// acts only while the flag is false.
				MainActivityNew.reconnectOnBond=true;
				notifyStartSend();
				sendAddBoxOk();
				break;
			case 11:
				String hint = msg.getData().getString("medicinesName");
				showHint(hint);
				break;
			}
		}
	};
	/**
	 * Back finishes the screen and the header button starts the sync. Closing the popup resets
	 * packetIndex and unsubscribes, using an empty MAC when no box is stored.
	 */
	private class ClickHandler implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.head_left_btn){
				finish();
			}else if(id == R.id.head_right_text){
					onSyncClick();
			}else if(id == R.id.guidBack){
				packetIndex=1;
				popLayout.setVisibility(View.GONE);
				MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
			    String mac="";
			    if(m!=null){
			    	mac=m.getMac();
			    }
				BluetoothHolder.getBluetoothClient().unnotify(mac, serviceUuid, notifyCharUuid, new BleUnnotifyResponse() {
					@Override
					public void onResponse(int code) {
					}
				});
			}
		}
	}
	private final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
		@Override
		public void onBluetoothStateChanged(boolean openOrClosed) {
			logger.info(String.format("AddToBoxActivityNew onBluetoothStateChanged: %s", openOrClosed ? "open" : "close"));
		}
	};
    /**
     * On a disconnect the sequence counter is reset and the popup is hidden. When connected is
     * true, checkConnected does not call connectGatt.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
        	logger.info(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s",
                    status, Thread.currentThread().getName()));
            // 16 means connected
            connected = (status == 16);
            if(connected){
            	checkConnected();
            }else{
            	packetIndex=1;
        		popLayout.setVisibility(View.GONE);
				ToastHelper.getInstance(context).show("");
            }
        }
    };
    /**
     * A second way into sending: once the device reports bonded while startSync's flag is still
     * false, the queue is rebuilt and its first command written.
     */
    private final BluetoothBondListener bondStateListener = new BluetoothBondListener() {
        @Override
        public void onBondStateChanged(String mac, int bondState) {
        	logger.debug(""+bondState);
        	if(bondState==BluetoothDevice.BOND_BONDED&&!MainActivityNew.reconnectOnBond){
        		prepareCommands();
				sendNextCommand();
        	}
        }
    };

	/**
	 * Frames may span several notifications; the first byte of a frame's first chunk gives the
	 * total frame length, and that length byte is kept in the buffer.
	 */
	private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
		@Override
		public void onNotify(UUID service, UUID character, byte[] value) {
			if (service.equals(serviceUuid) && character.equals(notifyCharUuid)) {
				if (value == null || value.length == 0) {
					return;
				}
				logger.debug(String.format("", BoxProtocol.toHexString(value)));
				// Example: a first chunk of 20 bytes whose byte 0 is 25 allocates 25 bytes, copies
				// to offset 0 and leaves 5. A following 5-byte chunk lands at offset 20, leaves 0,
				// and the frame goes to handleResponse.
				if (remainingBytes == 0) {
					int total = BoxProtocol.toUnsignedInt(value[0]);
					// toUnsignedInt gives 0 to 255, so only a zero length byte is dropped here.
					if (total <= 0) {
						receiveBuffer = null;
						return;
					}
					remainingBytes = total;
					receiveBuffer = new byte[total];
				}
				// A chunk longer than what the frame still needs drops the partial frame; the next
				// chunk is then read as the start of a new frame.
				if (receiveBuffer == null || value.length > remainingBytes
						|| remainingBytes > receiveBuffer.length) {
					remainingBytes = 0;
					receiveBuffer = null;
					return;
				}
				System.arraycopy(value, 0, receiveBuffer, receiveBuffer.length - remainingBytes, value.length);
				remainingBytes -= value.length;
				if (remainingBytes == 0) {
					logger.debug("" + BoxProtocol.toHexString(receiveBuffer));
					handleResponse(receiveBuffer);
				}
			}
		}
		// Code 0 means the subscription succeeded; the command queue is built and the first
		// command sent only after that, so replies can be received.
		@Override
		public void onResponse(int code) {
			if (code == 0) {
				logger.debug("abcdefg");
				prepareCommands();
				sendNextCommand();
			}
		}
	};

	/**
	 * Only logs the write result; the queue advances on notification replies, never on write
	 * completion.
	 */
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_addtobox);
		bindViews();
		context=this;
		// Service, notify and write characteristics as 16-bit UUIDs on the Bluetooth base UUID;
		// every later notify, unnotify and write uses these three.
		serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
		notifyCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
		writeCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
		// List order matters: refreshChecks checks entry p-1 for compartment p, so radioMed1
		// stands for compartment 1.
		radioButtons.add(radioMed1);
		radioButtons.add(radioMed2);
		radioButtons.add(radioMed3);
		radioButtons.add(radioMed4);
		radioButtons.add(radioMed5);
		radioButtons.add(radioMed6);
		radioButtons.add(radioMed7);
		radioButtons.add(radioMed8);
		medicineDao = new EkspDao(context);
        initHeader();
        if(getIntent()!=null){
        	// The caller must supply "medList"; every position is cleared so each medicine starts
        	// unassigned.
        	medicines=(List<MedicinesInfo_Entity>)getIntent().getSerializableExtra("medList");
        	for(int i=0;i<medicines.size();i++){
        		medicines.get(i).setPosition("");
        	}
        	if(adapter==null){
        		adapter=new MedicinesAdapter(medicines, context,itemClickListener);
            	listView.setAdapter(adapter);
        	}else{
        		adapter.notifyDataSetChanged();
        	}
        	
        }
        // Posted so the guide overlay is added after the layout is in place; the preference
        // defaults to true and is cleared after the first showing.
        rightButton.post(new Runnable() {
			@Override
			public void run() {
				Boolean isFirstUse =  Boolean.valueOf(Share.getBoolean(ShareKeys.FIRST_GUIDE, true));
				if(isFirstUse){
					showGuide();
					Share.putBoolean(ShareKeys.FIRST_GUIDE, false);
				}
			}
		});
		
	}
	/** find views */
	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.addtobox);
		leftButton = (ImageView) findViewById(R.id.head_left_btn);
		titleText = (TextView) findViewById(R.id.head_text);
		rightButton = (Button) findViewById(R.id.head_right_text);
		radioMed1 = (RadioButton) findViewById(R.id.rb_m1);
		radioMed2 = (RadioButton) findViewById(R.id.rb_m2);
		radioMed3 = (RadioButton) findViewById(R.id.rb_m3);
		radioMed4 = (RadioButton) findViewById(R.id.rb_m4);
		radioMed5 = (RadioButton) findViewById(R.id.rb_m5);
		radioMed6 = (RadioButton) findViewById(R.id.rb_m6);
		radioMed7 = (RadioButton) findViewById(R.id.rb_m7);
		radioMed8 = (RadioButton) findViewById(R.id.rb_m8);
		popLayout = (RelativeLayout) findViewById(R.id.rl_pop);
		guidInfoText = (TextView) findViewById(R.id.guidInfo);
		guidBackImage = (ImageView) findViewById(R.id.guidBack);
		listView=(ListView)findViewById(R.id.listview);
		ClickHandler clickHandler = new ClickHandler();
		leftButton.setOnClickListener(clickHandler);
		rightButton.setOnClickListener(clickHandler);
		guidBackImage.setOnClickListener(clickHandler);
		
	}
	/** initialize header */
	private void initHeader() {
		leftButton.setImageResource(R.drawable.eksp_go_back);
		titleText.setText("");
		rightButton.setText("");
		rightButton.setVisibility(View.VISIBLE);
	}
	/** sync btn click event */
	private void onSyncClick() {
		// A medicine counts as assigned when its position is not null, "", "0" or "-1";
		// prepareCommands and refreshChecks use the same test.
		int selectCount = 0;
		for(int i=0;i<medicines.size();i++){
			String p=medicines.get(i).getPosition();
			if(p!=null&&p!=""&&!"".equals(p)&&p!="0"&&!"0".equals(p)&&p!="-1"&&!"-1".equals(p)){
				selectCount++;
			}
		}
		if(selectCount==0){
			ToastHelper.getInstance(context).show("");
		}else{
			int unassignedCount=medicines.size()-selectCount;
			// Example: 5 medicines with 3 assigned gives 2; the dialog message starts with that
			// count and only confirming starts the sync.
			if(unassignedCount>0){
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
				dialog.setTitleText("");
				String hint="";
				hint = unassignedCount+"个药物没有选择药仓 \r\n 您确定要同步到药盒吗?";
				dialog.setMessageText(hint);
				dialog.show();
				dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
					@Override
					public void onConfirm() {
						startSync();
					}
					@Override
					public void onCancel() {
					}
				});
			}else{
				 startSync();
			}
		}
		
	}
	/** to start synchronizing */
	private void startSync() {
		// Cleared so the bond listener may start sending during this sync; the finish step in the
		// handler sets it back.
		MainActivityNew.reconnectOnBond = false;
		connectBox();
	}
	/**
	 * Needs a box MAC in shared storage; without one it asks the user to pick a device instead of
	 * connecting.
	 */
	private void connectBox() {
		if (!BluetoothHolder.getBluetoothClient().isBleSupported()) {
    		Message m=new Message();
    		m.what=0;
    		handler.sendMessage(m);
        }
        else {
            if (!BluetoothHolder.getBluetoothClient().isBluetoothOpened()) {
            	BluetoothHolder.getBluetoothClient().openBluetooth();
            }
            MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
            String mac="";
            if(m!=null){
            	mac=m.getMac();
            }
            logger.debug(""+mac);
            if(""==mac||"".equals(mac)){
            	showConnectTip();
            }else{
            	// Old listeners and the old subscription are removed first so the registrations
            	// below are not doubled across repeated syncs.
            	BluetoothHolder.getBluetoothClient().unregisterBluetoothBondListener(bondStateListener);
            	BluetoothHolder.getBluetoothClient().unnotify(mac, serviceUuid, notifyCharUuid, new BleUnnotifyResponse() {
					@Override
					public void onResponse(int code) {
						if (code == 0) {
							logger.debug("断开数据接收成功");
						} 
					}
				});
            	BluetoothHolder.getBluetoothClient().unregisterConnectStatusListener(mac, connectStatusListener);
            	Message message=new Message();
            	message.what=11;
        		Bundle bundle=new Bundle();
    			bundle.putString("medicinesName", "正在连接药盒……");
    			message.setData(bundle);
    			handler.sendMessage(message);
            	// With a connect status of 2 it subscribes at once and listens for status changes;
            	// any other status goes through connectDevice.
            	if(BluetoothHolder.getBluetoothClient().getConnectStatus(mac)==2){
            		logger.debug("开启数据接收");
            		enableNotify();
            		BluetoothHolder.getBluetoothClient().registerConnectStatusListener(mac, connectStatusListener);
            	}else{
            		logger.debug("");
            		connectDevice();
            	}
            }
        }
		
	}
	/**
	 * Builds the command queue from the assigned medicines, sorted by compartment number so the
	 * box is filled in order; for example positions "3", "1", "5" become 1, 3, 5.
	 */
	private void prepareCommands() {
		selectedMedicines=new ArrayList<MedicinesInfo_Entity>();
		for(int i=0;i<medicines.size();i++){
			String p=medicines.get(i).getPosition();
			if(p!=null&&p!=""&&!"".equals(p)&&p!="0"&&!"0".equals(p)&&p!="-1"&&!"-1".equals(p)){
				selectedMedicines.add(medicines.get(i));
			}
		}
		Collections.sort(selectedMedicines, new Comparator<MedicinesInfo_Entity>() {
			public int compare(MedicinesInfo_Entity arg0,
					MedicinesInfo_Entity arg1) {
				int n1 = Integer.valueOf(arg0.getPosition());
				int n2 = Integer.valueOf(arg1.getPosition());
				int result;
				if (n2 < n1) {
					result = 1;
				} else if (n2 == n1) {
					result = 0;
				} else {
					result = -1;
				}
				return result;
			}
		});
		// planMedicines and medicinesBackup are new lists holding the same medicine objects as
		// selectedMedicines, so a setUuid on one is seen through all three.
		planMedicines=new ArrayList<MedicinesInfo_Entity>();
		medicinesBackup=new ArrayList<MedicinesInfo_Entity>();
		planMedicines.addAll(selectedMedicines);
		medicinesBackup.addAll(selectedMedicines);
		commandQueue = new ArrayList<byte[]>();
		//灯指令
		for(int i=0;i<selectedMedicines.size();i++){
			byte[] cmdBytes = BoxCommands.lightCommand(Integer.valueOf(selectedMedicines.get(i).getPosition()),packetIndex);
			commandQueue.add(cmdBytes);
			packetIndex++;
		}
		// One random UUID is generated per sync and shared by every plan command and every
		// medicine, including unassigned ones; its hex form is kept in boxUuid.
		byte[] uuidBytes=BoxProtocol.uuidToBytes(UUID.randomUUID());
		boxUuid=BoxProtocol.toHexString(uuidBytes);
		//同步计划
		for(int i=0;i<selectedMedicines.size();i++){
			MedicinesInfo_Entity m=selectedMedicines.get(i);
	        selectedMedicines.get(i).setUuid(BoxProtocol.toHexString(uuidBytes));
	        planMedicines.get(i).setUuid(BoxProtocol.toHexString(uuidBytes));
	        byte[] cmdBytes = BoxCommands.planCommand(m,packetIndex,uuidBytes);
	        commandQueue.add(cmdBytes);
	        packetIndex++;
		}
		for(int i=0;i<medicines.size();i++){
    		medicines.get(i).setUuid(boxUuid);
    	}
	}
	/** send next command */
	private void sendNextCommand() {
		logger.debug("开始给药盒发送指令:"+Thread.currentThread().getName());
		// Empty queue means every command was acknowledged, so the handler's finish step runs.
		if (commandQueue.size() == 0) {
			Message m=new Message();
    		m.what=3;
    		handler.sendMessage(m);
		} else {
			byte[] cmdData = commandQueue.get(0);
			switch (BoxProtocol.toUnsignedInt(cmdData[3])) {
			case 0x02:
				try {
					String content="";
					// Bytes 5 and 4, in that order, are turned into a base-2 string by
					// BoxProtocol.toNumberString. One less than its length becomes the index
					// stored in lastIndex and matched against compartment numbers to find the
					// medicine name; with no match the name stays empty.
					byte[] reverse=new byte[]{cmdData[5],cmdData[4]};
					String smallBytes=BoxProtocol.toNumberString(reverse, 2);
					String lastHigh= smallBytes.substring(smallBytes.length()-1, smallBytes.length());
					Integer index=smallBytes.length()-1;
					logger.debug(""+index);
					logger.debug(""+lastHigh);
					lastIndex=index;
					for(int i=0;i<selectedMedicines.size();i++){
						MedicinesInfo_Entity m=selectedMedicines.get(i);
						if(index==Integer.valueOf(m.getPosition())){
							content=m.getEksp_name_zh();
						}
					}
					Message message=new Message();
					message.what=1;
					Bundle bundle=new Bundle();
					bundle.putString("medicinesName", content);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					logger.error(e);
				}
				break;
			case 0x03:
				Message m=new Message();
				m.what=2;
				handler.sendMessage(m);
				// Plan commands switch the UI to the loading dialog and record their sequence so
				// only the matching 0x03 reply advances.
				expectedSeq = BoxProtocol.toShort(new byte[] {cmdData[1], cmdData[2]});
				break;
			default:
				break;
			}
			// Every command type, including ones not handled by the switch, is written.
			sendPackets(cmdData);
		}
	}
	/** stop notifications and broadcast that sending starts */
	protected void notifyStartSend() {
		MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
        String mac="";
        if(m!=null){
        	mac=m.getMac();
        }
        BluetoothHolder.getBluetoothClient().unnotify(mac, serviceUuid, notifyCharUuid, new BleUnnotifyResponse() {
			@Override
			public void onResponse(int code) {
			}
		});
		Intent intent = new Intent();
        intent.setAction("startsend");
        sendBroadcast(intent);
	}
	/** complete binding */
	protected void sendAddBoxOk() {
		Intent intent = new Intent();
        intent.setAction("addBoxOk");
        sendBroadcast(intent);
        finish();
	}
	/** popup message */
	private void showConnectingHint(String name) {
		if(popLayout.getVisibility()==View.GONE){
			popLayout.setVisibility(View.VISIBLE);
		}
		guidInfoText.setText(""+name+"放入正在闪烁的药仓内");
	}
	private void showHint(String s) {
		if(popLayout.getVisibility()==View.GONE){
			popLayout.setVisibility(View.VISIBLE);
		}
		guidInfoText.setText(s);
	}

	/** establish connection to Bluetooth connector */
	private void connectDevice() {
		logger.debug("");
		remoteDevice= BluetoothUtils.getRemoteDevice(((MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO)).getMac());
		BluetoothHolder.getBluetoothClient().registerConnectStatusListener(remoteDevice.getAddress(), connectStatusListener);
		BluetoothHolder.getBluetoothClient().registerBluetoothBondListener(bondStateListener);
		checkConnected();
    }
	private void checkConnected() {
		logger.debug(connected);
		if (!connected) {
			connectGatt();
		}
	}
	/** connect Gatt */
	private void connectGatt() {
		BleConnectOptions options = new BleConnectOptions.Builder()
				.setConnectRetry(3)
				.setConnectTimeout(30000)
				.setServiceDiscoverRetry(3)
				.setServiceDiscoverTimeout(20000)
				.build();
		BluetoothHolder.getBluetoothClient().connect(remoteDevice.getAddress(), new BleConnectResponse() {
			@Override
			public void onResponse(int code, BleGattProfile data) {
				logger.debug(String.format("onResponse code = %d", code));
				if (code == 0) {
					enableNotify();
				}
			}
		});
	}
	/** enable notifications from the box */
	private void enableNotify() {
		logger.debug(""+Thread.currentThread().getName());
		MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
		BluetoothHolder.getBluetoothClient().notify(m.getMac(), serviceUuid, notifyCharUuid, notifyResponse);
	}
	/** command is sent to the Bluetooth connector in packets of 20 bytes */
	private void sendPackets(byte[] data) {
		MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
		if (data == null) {
			logger.debug("send null");
		}else {
			for (int i = 0; i < data.length / 20 + 1; i++) {
				final byte[] subPacket;
				Log.e("",""+Calendar.getInstance().getTimeInMillis());
				if (i < data.length / 20) {
					subPacket = new byte[20];
					System.arraycopy(data, i * 20, subPacket, 0, 20);
				} else {
					subPacket = new byte[data.length - i * 20];
					System.arraycopy(data, i * 20, subPacket, 0, data.length - i * 20);
				}
				try {
					Thread.sleep(100);
					Log.e("",BoxProtocol.toHexString(subPacket));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BluetoothHolder.getBluetoothClient().write(m.getMac(), serviceUuid, writeCharUuid, subPacket, writeResponse);
			}
		}
	}
	/**
	 * Stores the chosen box's MAC and name, and when a user is stored sends both to the server in
	 * one comma-joined "value" query parameter. The reply is only logged, and any exception is
	 * caught and logged.
	 */
	private void saveBoxInfo(String mac,String name){
		try {
			logger.debug(""+mac+"___"+name);
			MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
			if(m==null){
				m=new MedBoxInfo_Entity();
			}
			m.setMac(mac);
			m.setName(name);
			Share.putObject(ShareKeys.MED_BOX_INFO, m);
			UserInfo u=(UserInfo)Share.getObject(ShareKeys.USER_INFO);
			if(u!=null){
				RequestParams params=new RequestParams("http://medbox.example//app/UserFixUserInfo.ashx");
				params.addQueryStringParameter("id", u.getId());
				params.addQueryStringParameter("para", "medicine,macaddress");
				params.addQueryStringParameter("value", name+","+mac);
				x.http().get(params,new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						logger.debug("");
						logger.debug(result);
					}
					
					@Override
					public void onFinished() {
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}
	/**
	 * Shown through handler code 0 when the phone has no BLE support; confirm just closes it.
	 */
	private void showBluetoothUnsupported() {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setTitleText("");
		dialog.setMessageText("当前设备不支持蓝牙功能，部分功能无法使用。");
		dialog.show();
		dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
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
     * The dialog is built on first use and only re-shown later. Confirm opens the device list
     * under request code 9, and cancel shows a hint toast.
     */
    public void showConnectTip() {
		if (boxDialog == null) {
			boxDialog = new ConfirmDialog(context);
			boxDialog.setCanceledOnTouchOutside(true);
			boxDialog.setCancelable(true);
			boxDialog.setTitleText("");
			boxDialog.setMessageText("手机需要通过蓝牙连接药盒。");
			boxDialog.setConfirmText("");
			boxDialog.show();
			boxDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
				@Override
				public void onConfirm() {
					Intent intent=new Intent(context,DeviceListActivityNew.class);
	            	startActivityForResult(intent, 9);
				}
				@Override
				public void onCancel() {
					ToastHelper.getInstance(context).show("在首页左上角点击找药盒可以重新连接药盒哦！");
				}
			});
		} else if (!boxDialog.isShowing()) {
			boxDialog.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 9:
            	try {
            		// The device list returns the address and name under the BluetoothDevice extra
            		// keys; both are stored before connecting.
            		String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
    				String deviceName=data.getStringExtra(BluetoothDevice.EXTRA_NAME);
    				logger.debug("选择的药盒："+deviceName+":"+address);
    				if(boxDialog!=null){
    					boxDialog.dismiss();
    				}
    				MedBoxInfo_Entity m=(MedBoxInfo_Entity)Share.getObject(ShareKeys.MED_BOX_INFO);
					if(m==null){
						m=new MedBoxInfo_Entity();
					}
    				m.setMac(address);
    				m.setName(deviceName);
    				Share.putObject(ShareKeys.MED_BOX_INFO, m);
						saveBoxInfo(address,deviceName);
						
						Message message=new Message();
        				message.what=11;
        				Bundle bundle=new Bundle();
            			bundle.putString("medicinesName", "正在连接药盒……");
            			message.setData(bundle);
            			handler.sendMessage(message);
            			int status=BluetoothHolder.getBluetoothClient().getConnectStatus(address);
            			logger.debug(""+status);
            			logger.debug("");
            			logger.debug("");
            			logger.debug("");
            			logger.debug("");
            			logger.debug("");
            			// Same branch as in connectBox: status 2 subscribes directly, anything
            			// else registers the listeners and connects.
            			if(status==2){
            				enableNotify();
                    	}else{
            				connectDevice();
            			}
				} catch (Exception e) {
					logger.error(e);
				}
    			
            	break;
            // Result from BoxShowActivity: "position" indexes medicines and "boxposition" is the
            // chosen compartment. Any other medicine holding that compartment is cleared first, so
            // each compartment holds at most one medicine.
            case 0:
				int position=data.getIntExtra("position", 0);
				int boxPosition=data.getIntExtra("boxposition", 0);
				logger.debug(""+position);
				logger.debug(""+boxPosition);
				for(int i=0;i<medicines.size();i++){
					if("-1".equals(medicines.get(i).getPosition())
							||medicines.get(i).getPosition()== "-1"
							||"".equals(medicines.get(i).getPosition())
							||medicines.get(i).getPosition()== ""){
					}else{
						int p=Integer.valueOf(medicines.get(i).getPosition());
						if(p==boxPosition){
							medicines.get(i).setPosition("");
						}
					}
				}
				// Example: medicine 0 held "3" and the user picks compartment 3 for medicine 2;
				// medicine 0 becomes "" and medicine 2 becomes "3".
				medicines.get(position).setPosition(""+boxPosition);
				logger.debug(medicines);
				adapter.notifyDataSetChanged();
				refreshChecks();
            	break;
            default:;
            }
		}
	}
	/**刷新药仓选择*/
	private void refreshChecks() {
		for(int i=0;i<radioButtons.size();i++){
			radioButtons.get(i).setChecked(false);
		}
		for(int i=0;i<medicines.size();i++){
			String p=medicines.get(i).getPosition();
			if(p!=null&&p!=""&&!"".equals(p)&&p!="0"&&!"0".equals(p)&&p!="-1"&&!"-1".equals(p)){
				radioButtons.get(Integer.valueOf(p)-1).setChecked(true);
			}
		}
	}
	/**处理返回的数据*/
	private void handleResponse(byte[] data) {
		boolean isDataCorrect = BoxProtocol.isValidFrame(data);
		logger.debug(isDataCorrect);
        if (isDataCorrect) {
			int responseType = BoxProtocol.toUnsignedInt(data[3]);
			logger.debug(""+responseType);
			switch (responseType) {
			// Light reply: the index is computed as in sendNextCommand and compared with
			// lastIndex, but this case only logs and never advances the queue.
			case 0x02:
				byte[] reverse=new byte[]{data[1],data[2]};
				logger.debug(""+packetIndex);
				logger.debug(""+(int) BoxProtocol.toShort(reverse));
				
				byte[] source=new byte[]{data[5],data[4]};
				String smallBytes=BoxProtocol.toNumberString(source, 2);
				String lastHigh= smallBytes.substring(smallBytes.length()-1, smallBytes.length());
				Integer index=smallBytes.length()-1;
				logger.debug(""+index);
				logger.debug(""+lastHigh);
				if(index==lastIndex){
					logger.debug("灯指令匹配上");
					if(!lastHigh.equals("1")&&lastHigh=="1"){
					}
				}
				break;
			case 0x03:
				try {
					byte[] seqBytes =new byte[]{data[1],data[2]};
					logger.debug(""+expectedSeq);
					logger.debug(""+(int) BoxProtocol.toShort(seqBytes));
					// The head is dropped and the next command sent only when the sequence matches
					// and result byte 4 is 0. Any other reply leaves the head in place and nothing
					// is re-sent.
					if (expectedSeq == BoxProtocol.toShort(seqBytes)) {
						int result= BoxProtocol.toUnsignedInt(data[4]);
						if(result==0){
							commandQueue.remove(0);
							sendNextCommand();
						}
					}
				} catch (Exception e) {
					logger.error(e);
				}
				break;
			// A 0x08 reply whose base-2 string from bytes 5 and 4 is longer than 12 characters
			// removes the head after 500 ms and moves on; light commands get past the queue head
			// this way.
			case 0x08:
				try {
					byte[] eventBytes=new byte[]{data[5],data[4]};
					String eventBits=BoxProtocol.toNumberString(eventBytes, 2);
					logger.debug(eventBits);
					if(eventBits.length()>12){
						Thread.sleep(500);
						logger.debug(commandQueue);
						commandQueue.remove(0);
						sendNextCommand();
					}
				} catch (Exception e2) {
					logger.error(e2);
				}
				break;
			default:
				break;
			}
		}
	}
	/**保存同步到药盒的药物计划*/
	private void saveMedicines(List<MedicinesInfo_Entity> plan) {
		UserInfo u=(UserInfo)Share.getObject(ShareKeys.USER_INFO);
		medicineDao.saveMedicinesPlanSync(u.getId(), plan,"0");
	}

    /**设置药物计划的闹钟*/
	private void setAlarms(List<MedicinesInfo_Entity> plan) {
		Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());
		cursor.moveToFirst();
		// remove all existing alarms first
		while (!cursor.isAfterLast() && cursor.getString(1) != null) {
			String t = cursor.getInt(0)+"";
			logger.debug("" + t);
			Alarms.deleteAlarm(context, Integer.parseInt(t));
			cursor.moveToNext();
		}
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
		for(int i=0;i<plan.size();i++){
			String times=plan.get(i).getEksp_time();
			// Dose times are joined by " / " and each is "H:mm"; for example "08:00 / 20:30" adds
			// alarms at 8:00 and 20:30.
			String[] doseTimes=times.split(" / ");
			for(int j=0;j<doseTimes.length;j++){
				String timeStr=doseTimes[j];
				logger.debug("添加闹钟时间"+timeStr);
				String[]hourMinute=timeStr.split(":");
				int hour=Integer.valueOf(hourMinute[0].trim());
				int minute=Integer.valueOf(hourMinute[1].trim());
				Alarm newAlarm = new Alarm();
				// An id of -1 is given before Alarms.addAlarm, and newAlarm.id is logged after it.
				newAlarm.id = -1;
				newAlarm.enabled = true;
				newAlarm.hour = hour;
				newAlarm.minutes = minute;
				newAlarm.daysOfWeek = new Alarm.DaysOfWeek(127);
				newAlarm.vibrate = true;
				newAlarm.label = "";
				newAlarm.alert = uri;
				Alarms.addAlarm(context, newAlarm);
				int id=newAlarm.id;
				logger.debug("添加完成后的"+id);
				Alarms.scheduleAlarm(context, newAlarm);
			}
		}
	}
	
	
	
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/** show the first-use guide */
	int guideStep=0;
	int guideClicks=0;
	/**
	 * The overlay first shows its first page with the head and second-page views hidden. The first
	 * tap swaps to the second page and changes the button image, and the second tap removes the
	 * overlay.
	 */
	private void showGuide(){
		if(guideStep==0){
			guideStep=guideStep+1;
			guideView = LayoutInflater.from(context).inflate(R.layout.eksp_layer_guideview2, null,false);
			rootLayout.addView(guideView);
			guideHeadLayout=(RelativeLayout) guideView.findViewById(R.id.head_layou);
			guideImage1=(ImageView) guideView.findViewById(R.id.iv_guid1);
			guideText1=(TextView) guideView.findViewById(R.id.textView1);
			guideLayout2=(LinearLayout) guideView.findViewById(R.id.linearLayout2);
			guideImage2=(ImageView) guideView.findViewById(R.id.iv_guid2);
			guideText2=(TextView) guideView.findViewById(R.id.textView2);
			final ImageView knowButton=(ImageView) guideView.findViewById(R.id.iv_knownext);
			if(guideClicks==0){
				guideHeadLayout.setVisibility(View.INVISIBLE);
				guideImage2.setVisibility(View.INVISIBLE);
				guideText2.setVisibility(View.INVISIBLE);
				knowButton.setImageResource(R.drawable.eksp_guide_next);
			}
			guideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					guideClicks=guideClicks+1;
					if(guideClicks==0){
					}else if(guideClicks==1){
						guideHeadLayout.setVisibility(View.VISIBLE);
						guideImage2.setVisibility(View.VISIBLE);
						guideText2.setVisibility(View.VISIBLE);
						knowButton.setImageResource(R.drawable.eksp_guide_know);
						guideLayout2.setVisibility(View.INVISIBLE);
						guideImage1.setVisibility(View.INVISIBLE);
						guideText1.setVisibility(View.INVISIBLE);
					}else{
						rootLayout.removeView(guideView);
					}
				}
			});
		}
		
	}
}
