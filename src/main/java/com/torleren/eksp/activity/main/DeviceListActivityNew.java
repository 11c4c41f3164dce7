/*
 * Scans for Bluetooth LE devices and lists what it finds. onCreate wires a DeviceListAdapter into
 * the list and starts a scan at once. The shared client from BluetoothHolder reports back through
 * searchResponse, which fills foundResults and pushes it to the adapter. The single button works
 * as a toggle by reading its own label: showing the scan label, it clears the list and scans
 * again; otherwise it closes the screen. The scan is stopped in onPause.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.DeviceListAdapter;
import com.torleren.eksp.utils.BluetoothHolder;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivityNew extends Activity {
    LogUtil log = LogUtil.getDefault();
    private ListView deviceList;
    private DeviceListAdapter deviceAdapter;
    /**
     * Results in discovery order, kept free of duplicates by contains, so SearchResult equality
     * decides what counts as a duplicate; the same list instance is handed to the adapter on every
     * update.
     */
    private List<SearchResult> foundResults;
    private TextView emptyText;
    private Button scanButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_device_list);

        foundResults = new ArrayList<SearchResult>();
        deviceList = (ListView) findViewById(R.id.new_devices);
        deviceAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setEmptyView(emptyText);
        emptyText = (TextView) findViewById(R.id.empty);
        scanButton = (Button) findViewById(R.id.btn_cancel);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("正在查找周围蓝牙设备");
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String btnText = scanButton.getText().toString();
                // The label is the mode flag. The callbacks set it to the scan label when a search
                // stops or is canceled and to the cancel label when one starts. A tap during a
                // search therefore finishes the screen, and the scan then ends in onPause.
                if("扫描" == btnText || "扫描".equals(btnText)){
                    foundResults.clear(); // 先清空列表，再进行搜索
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("正在查找周围蓝牙设备");
                    deviceAdapter.setResults(foundResults);
                    scanButton.setText("取消");
                    startSearch();
                }else {
                    finish();
                }

            }
        });
        startSearch();
    }

    /**
     * Builds a request for three BLE scan rounds of 4000 ms each and hands searchResponse to the
     * shared client.
     */
    private void startSearch() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(4000, 3).build(); // 先扫BLE设备3次，每次4s
        BluetoothHolder.getBluetoothClient().search(request, searchResponse);
    }

    /**
     * Callbacks for one scan: onSearchStarted resets the list and the labels, onDeviceFounded
     * fires per result, and the scan ends with onSearchStopped or onSearchCanceled, which restore
     * the scan label.
     */
    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            log.debug("MainActivity.onSearchStarted");
            foundResults.clear(); // 先清空列表，再进行搜索
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("正在查找周围蓝牙设备");
            scanButton.setText("取消");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            log.debug("MainActivity.onDeviceFounded " + device.device.getAddress());
            log.debug(device);
            // A device can be reported again during the three rounds; this check keeps it to one
            // row.
            if (!foundResults.contains(device)){
                foundResults.add(device);
                deviceAdapter.setResults(foundResults);
                // The beacon is parsed from the scan record only so it can be logged.
                Beacon beacon = new Beacon(device.scanRecord);
                log.debug(String.format("beacon for %s\n%s", device.getAddress(), beacon.toString()));
            }
        }

        @Override
        public void onSearchStopped() {
            log.debug("MainActivity.onSearchStopped");
            // The message is hidden first, then shown again with the not-found text only when no
            // device was found.
            emptyText.setVisibility(View.GONE);
            if (foundResults.size()==0){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("没有找到药盒，请断开药盒后重试");
            }
            scanButton.setText("扫描");
        }

        @Override
        public void onSearchCanceled() {
            log.debug("MainActivity.onSearchCanceled");
            emptyText.setVisibility(View.GONE);
            scanButton.setText("扫描");
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // Ends any running scan whenever the screen leaves the foreground, including after the
        // button calls finish.
        BluetoothHolder.getBluetoothClient().stopSearch();
    }
}
