/*
 * Shows a filterable, pageable list of doctors that the user can follow or unfollow, backed by
 * three HTTP endpoints. A drop-down menu with a region cascade, a hospital list and a department
 * list writes the shared filter fields `province`, `city`, `hospital` and `department`. Every
 * change to those fields calls `loadDoctors`, and a region change also calls `loadHospitals`. All
 * replies come back through the single `handler`, which uses the request code to choose how to
 * parse the reply: 1 is hospitals, 2 is a first page, 4 is the next page, and 3 is a follow
 * toggle. The `isRefresh` flag and the `doctors` list are shared between callers and the handler,
 * so set `isRefresh` before each `loadDoctors` call.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.DoctorListAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.MedicineDao;
import com.torleren.eksp.dropdownmenu.CascadingMenuView;
import com.torleren.eksp.dropdownmenu.CitySelectListener;
import com.torleren.eksp.dropdownmenu.DropDownMenu;
import com.torleren.eksp.dropdownmenu.DropdownItem;
import com.torleren.eksp.dropdownmenu.OptionAdapter;
import com.torleren.eksp.dropdownmenu.ProvinceSelectListener;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDoctorList extends Fragment {
    DropDownMenu dropDownMenu;
    LogUtil errorLogger = LogUtil.getInstance();

    /**
     * Default captions for the three tabs, used again to reset a tab when its first,
     * filter-clearing option is picked; `menuViews` is filled in the same order.
     */
    private String[] tabTitles = {"地区", "医院", "科室"};
    private List<View> menuViews = new ArrayList<View>();
    private OptionAdapter hospitalAdapter;
    private OptionAdapter departmentAdapter;
    /**
     * Option 0 of this array and of `departmentNames` always clears its filter; the handlers turn
     * position 0 into an empty string rather than sending the label.
     */
    private String[] hospitalNames = {"不限医院"};
    private String[] departmentNames = {"不限科室", "内科", "外科", "妇产科", "男科", "儿科", "五官科", "肿瘤科",
            "皮肤性病科", "中医科", "传染科", "精神心理科", "营养科"};
    private MedicineDao dataProvider;

    ArrayList<DropdownItem> provinces;
    ListView hospitalListView;
    ListView departmentListView;

    View doctorListLayout;
    private PullToRefreshListView pullListView;
    private DoctorListAdapter adapter;

    /**
     * Filter values sent with every doctor request; an empty string means the filter is not
     * applied.
     */
    private int pageNo = 0;
    public String province = "";
    public String city = "";
    public String hospital = "";
    public String department = "";
    /**
     * The same list instance is handed to `DoctorListAdapter`, so clearing or appending here
     * changes what the adapter shows once it is notified or re-set.
     */
    private List<Doctor_entity> doctors = new ArrayList<>();
    /**
     * On a next-page request, holds the `ordernumber` of the last loaded doctor.
     */
    private Integer minId = 0;
    private Context context;
    private Dialog loadingDialog;
    /**
     * True means the next `loadDoctors` call asks for a first page (request code 2) and replaces
     * `doctors`; false means it appends the next page (request code 4).
     */
    private Boolean isRefresh;


    /**
     * Row whose follow request is in flight; the code-3 reply flips the follow state of whatever
     * row this points to when the reply arrives.
     */
    private int selectedPosition;


    private ImageView backButton;
    private TextView titleView;
    private TextView findButton;

    /**
     * FindDoctorActivity sends "desdoclist" after a follow from its results: the first page is
     * loaded again.
     */
    BroadcastReceiver followChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets first-page mode so the reload replaces the list instead of appending to it.
            isRefresh = true;
            loadDoctors();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eksp_doctornamelist, container, false);
        // `initViews` runs before `context` is set, which is fine because the click listener it
        // installs reads `context` only when the button is clicked.
        initViews(view);

        context = getActivity();
        isRefresh = true;
        // Paired with `unregisterReceiver` in `onDestroyView`, so each created view registers the
        // receiver exactly once.
        context.registerReceiver(followChangedReceiver, new IntentFilter("desdoclist"));

        // The handler dismisses this dialog on the first reply of any kind, so it covers only the
        // initial load.
        loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
        loadingDialog.show();
        titleView.setText("选择我的医生");
        backButton.setImageResource(R.drawable.eksp_go_back);



        // The list views and the pull list must exist before `initFilterMenu`, which puts them
        // into `menuViews` and passes `pullListView` as the drop-down content.
        dataProvider = new MedicineDao(context);
        provinces = dataProvider.getProvincesWithAll();
        hospitalListView = new ListView(context);
        departmentListView = new ListView(context);



        doctorListLayout = View.inflate(context, R.layout.eksp_doctorlistcontext, null);
        pullListView = (PullToRefreshListView) doctorListLayout.findViewById(R.id.doc_listview);

        // In BOTH mode, a pull down refreshes the first page and a pull up appends the next page;
        // the labels below set the footer `(false, true)` and the header `(true, false)`
        // separately.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载...");
        pullListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        pullListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多...");
        pullListView.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉刷新...");
        pullListView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在加载...");
        pullListView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开加载更多...");
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = CommonUtil.getCurrentDateTime();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isRefresh = true;
                loadDoctors();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = CommonUtil.getCurrentDateTime();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isRefresh = false;
                loadDoctors();

            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(context, DoctorDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The click position is one ahead of the `doctors` index, so position 1 opens
                // `doctors[0]`. Request code 2 here is the one `onActivityResult` checks to reload
                // the list on return.
                bundle.putSerializable("docinfo", doctors.get(position - 1));
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });

        // `loadDoctors` starts with `isRefresh` set to true, so the first reply replaces the empty
        // list.
        initFilterMenu();
        loadDoctors();
        return view;
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.head_left_btn);
        titleView = (TextView) view.findViewById(R.id.head_text);
        findButton = (TextView) view.findViewById(R.id.found);
        dropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FindDoctorActivity.class));
            }
        });
    }

    /**
     * Builds the hospital and department option lists, wires their click handlers, and hands all
     * three menu views with the doctor list to `dropDownMenu`; the views in `menuViews` must match
     * `tabTitles` position for position.
     */
    private void initFilterMenu() {


        hospitalListView.setDividerHeight(0);
        hospitalAdapter = new OptionAdapter(context, Arrays.asList(hospitalNames));
        hospitalListView.setAdapter(hospitalAdapter);

        departmentListView.setDividerHeight(0);
        departmentAdapter = new OptionAdapter(context, Arrays.asList(departmentNames));
        departmentListView.setAdapter(departmentAdapter);
        menuViews.add(createCascadingMenu());
        menuViews.add(hospitalListView);
        menuViews.add(departmentListView);




        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hospitalAdapter.setSelectedPosition(position);
                // Tab index 2 is the one the hospital caption uses throughout this class, as the
                // city and province handlers also show.
                dropDownMenu.setTabText(position == 0 ? tabTitles[1] : hospitalNames[position], 2);
                dropDownMenu.closeMenu();
                // Position 0 clears the hospital filter. Any other position sends the displayed
                // name, such as `hospitalNames[3]` for the fourth row.
                hospital = (position == 0) ? "" : hospitalNames[position];
                isRefresh = true;
                loadDoctors();
            }
        });

        departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                departmentAdapter.setSelectedPosition(position);
                // The department caption is written at tab index 4, alongside the hospital caption
                // at 2 and the region caption at 0.
                dropDownMenu.setTabText(position == 0 ? tabTitles[2] : departmentNames[position], 4);
                dropDownMenu.closeMenu();
                department = (position == 0) ? "" : departmentNames[position];
                isRefresh = true;
                loadDoctors();
            }
        });


        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), menuViews, pullListView);

    }


    /**
     * Handles a city pick in the region cascade. The filter-clearing city entry and the four
     * municipality names (Beijing, Tianjin, Chongqing, Shanghai) are treated alike: the tab shows
     * the province and `city` is cleared, so those municipalities are filtered by province alone.
     */
    class CitySelectHandler implements CitySelectListener {

        @Override
        public void onCitySelected(DropdownItem data) {
            if (data.getName() == "不限城市" || data.getName().equals("不限城市")) {
                dropDownMenu.setTabText(province, 0);
                city = "";
            } else if (data.getName() == "北京市" || "北京市".equals(data.getName()) || "北京市" == data.getName()) {
                dropDownMenu.setTabText(province, 0);
                city = "";
            } else if (data.getName() == "天津市" || "天津市".equals(data.getName()) || "天津市" == data.getName()) {
                dropDownMenu.setTabText(province, 0);
                city = "";
            } else if (data.getName() == "重庆市" || "重庆市".equals(data.getName()) || "重庆市" == data.getName()) {
                dropDownMenu.setTabText(province, 0);
                city = "";
            } else if (data.getName() == "上海市" || "上海市".equals(data.getName()) || "上海市" == data.getName()) {
                dropDownMenu.setTabText(province, 0);
                city = "";
            } else {
                dropDownMenu.setTabText(data.getName(), 0);
                city = data.getName();
            }

            // Any city change drops the chosen hospital and resets the hospital menu to its single
            // clearing option until `loadHospitals` returns the new list.
            hospital = "";
            hospitalNames = new String[]{"不限医院"};
            dropDownMenu.setTabText("医院", 2);
            hospitalAdapter = new OptionAdapter(context, Arrays.asList(hospitalNames));
            hospitalListView.setAdapter(hospitalAdapter);
            dropDownMenu.updateMenuView(hospitalListView);
            dropDownMenu.closeMenu();
            // `loadHospitals` also reloads the first page of doctors, so no separate `loadDoctors`
            // call is needed here.
            loadHospitals();


        }
    }

    /**
     * Handles a province pick by clearing the city and hospital filters first, then setting
     * `province` and reloading hospitals (which reloads doctors too).
     */
    class ProvinceSelectHandler implements ProvinceSelectListener {

        @Override
        public void onProvinceSelected(DropdownItem data) {
            city = "";
            hospital = "";
            hospitalNames = new String[]{"不限医院"};
            dropDownMenu.setTabText("医院", 2);
            hospitalAdapter = new OptionAdapter(context, Arrays.asList(hospitalNames));
            hospitalListView.setAdapter(hospitalAdapter);
            dropDownMenu.updateMenuView(hospitalListView);

            // For the clearing entry, the municipalities, Taiwan, Hong Kong and Macau, the tab
            // caption is set and the menu closes at once. In the final `else`, the tab and the
            // menu are left as they are.
            if (data.getName() == "不限省份" || data.getName().equals("不限省份")) {
                dropDownMenu.setTabText(data.getName(), 0);
                dropDownMenu.closeMenu();
                province = "";
                loadHospitals();
            } else if (data.getName() == "北京市" || data.getName().equals("北京市")) {
                dropDownMenu.setTabText(data.getName(), 0);
                dropDownMenu.closeMenu();
                province = data.getName();
                loadHospitals();
            } else if (data.getName() == "天津市" || data.getName().equals("天津市")) {
                dropDownMenu.setTabText(data.getName(), 0);
                dropDownMenu.closeMenu();
                province = data.getName();
                loadHospitals();
            } else if (data.getName() == "上海市" || data.getName().equals("上海市")) {
                dropDownMenu.setTabText(data.getName(), 0);
                dropDownMenu.closeMenu();
                province = data.getName();
                loadHospitals();
            } else if (data.getName() == "重庆市" || data.getName().equals("重庆市")) {
                dropDownMenu.setTabText(data.getName(), 0);
                dropDownMenu.closeMenu();
                province = data.getName();
                loadHospitals();
            } else if (data.getName() == "台湾省" || data.getName().equals("台湾省")) {
                dropDownMenu.setTabText(data.getName(), 0);
                dropDownMenu.closeMenu();
                province = data.getName();
                loadHospitals();
            } else if (data.getName() == "香港特别行政区" || data.getName().equals("香港特别行政区")) {

                // Both the tab caption and the `province` parameter use the short name, not the
                // full name from the menu item.
                dropDownMenu.setTabText("香港", 0);
                dropDownMenu.closeMenu();
                province = "香港";
                loadHospitals();

            } else if (data.getName() == "澳门特别行政区" || data.getName().equals("澳门特别行政区")) {
                dropDownMenu.setTabText("澳门", 0);
                dropDownMenu.closeMenu();
                province = "澳门";
                loadHospitals();
            } else {
                province = data.getName();
                loadHospitals();
            }
        }
    }

    /**
     * Connects the province and city listeners to the cascade built from the `provinces` list read
     * in `onCreateView`.
     */
    private View createCascadingMenu() {
        final CascadingMenuView cascadingMenuView = new CascadingMenuView(context, provinces);
        cascadingMenuView.setOnCitySelectListener(new CitySelectHandler());
        cascadingMenuView.setOnProvinceSelectListener(new ProvinceSelectHandler());
        return cascadingMenuView;
    }


    /**
     * Requests the hospitals for the current province and city under request code 1, then
     * immediately requests a first page of doctors under the new region filter. The two replies
     * can arrive in either order.
     */
    public void loadHospitals() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("pname", province);
        params.put("cname", city);

        HttpClientUtil.getInstance()
                .asyncRequest(1, "http://api.example//app/HospitalSelect.ashx",
                        params, HttpClientUtil.HttpMethod.GET, handler);
        isRefresh = true;
        loadDoctors();

    }

    /**
     * Sends the four filters plus the logged-in user's id from `Share`. In append mode with a
     * non-empty list, it also sends `minid`: if the last loaded doctor has `ordernumber` "37",
     * then `minid=37`. The request code (2 or 4) tells the handler whether to replace or append.
     */
    public void loadDoctors() {

        Map<String, String> params = new HashMap<String, String>();
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        params.put("hospital", hospital);
        params.put("deptname", department);
        params.put("province", province);
        params.put("city", city);
        params.put("pid", userInfo.getId());
        // Loading more: continue after the last loaded doctor
        if (!isRefresh && doctors.size() != 0) {
            minId = Integer.valueOf(doctors.get(doctors.size() - 1).getOrdernumber());
            params.put("minid", minId + "");
        }

        HttpClientUtil.getInstance()
                .asyncRequest(isRefresh ? 2 : 4, "http://api.example//app/DoctorUserSelect.ashx",
                        params, HttpClientUtil.HttpMethod.GET, handler);
    }


    /**
     * Single reply sink for all four requests. Every message, including HTTP error codes,
     * dismisses the loading dialog and ends any pull-refresh animation at the bottom.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 1:

                    try {
                        String result = msg.obj.toString();
                        JSONObject resultObject = new JSONObject(result);
                        String status = resultObject.getString("status");
                        if ("1".equals(status)) {
                            JSONArray infoArray = resultObject.getJSONArray("info");
                            // One slot more than the reply holds, so slot 0 keeps the clearing
                            // option. With 3 hospitals in `info`, the array has length 4 and
                            // `hospitalNames[i]` takes `info[i - 1]`.
                            hospitalNames = new String[infoArray.length() + 1];
                            hospitalNames[0] = "不限医院";
                            for (int i = 1; i <= infoArray.length(); i++) {
                                JSONObject itemObject = infoArray.getJSONObject(i - 1);
                                hospitalNames[i] = itemObject.getString("hospitalname");
                            }
                            hospitalAdapter = new OptionAdapter(context, Arrays.asList(hospitalNames));
                            hospitalListView.setAdapter(hospitalAdapter);
                            dropDownMenu.updateMenuView(hospitalListView);
                        } else {
                            ToastHelper.getInstance(context).show("没有找到医院信息");
                        }
                    } catch (Exception ex) {
                        ToastHelper.getInstance(context).show("解析医院数据失败");
                    }
                    break;
                case 2:
                case 4:
                    try {
                        errorLogger.logValue(isRefresh);
                        String result = msg.obj.toString();
                        boolean refreshReply = msg.what == 2;
                        // The reply kind is taken from the request code rather than from
                        // `isRefresh`, so a reply is handled as the kind of request it answers,
                        // even if the flag has changed since the request was sent.
                        if (refreshReply) {
                            minId = 1;
                            JSONObject resultObject = new JSONObject(result);
                            String status = resultObject.getString("status");
                            if ("1".equals(status)) {
                                JSONArray infoArray = resultObject.getJSONArray("info");
                                // The list is cleared only after the status check passes, so an
                                // empty result leaves the previous doctors in memory while the
                                // content view is swapped for the message below.
                                doctors.clear();

                                for (int i = 0; i < infoArray.length(); i++) {
                                    Doctor_entity doc = new Doctor_entity();
                                    doc = new Gson().fromJson(infoArray.getJSONObject(i).toString(), Doctor_entity.class);
                                    doctors.add(doc);
                                }

                                // The adapter is created once and then re-set on each refresh;
                                // re-setting it is what shows the cleared and refilled `doctors`
                                // list.
                                if (adapter == null) {
                                    adapter = new DoctorListAdapter(doctors, context);
                                    adapter.setListener(followListener);
                                }
                                pullListView.getRefreshableView().setAdapter(adapter);
                                // Puts the list back as the drop-down content, in case an earlier
                                // empty or error reply replaced it with a `TextView`.
                                dropDownMenu.setContentView(pullListView);
                            } else {
                                // A status other than "1" on a first page is shown as a full-size,
                                // centred 18sp message in place of the list.
                                TextView tv = new TextView(context);
                                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                tv.setText("没有找到医生");
                                tv.setGravity(Gravity.CENTER);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                dropDownMenu.setContentView(tv);
                            }
                        } else {
                            JSONObject resultObject = new JSONObject(result);
                            String status = resultObject.getString("status");
                            if ("1".equals(status)) {
                                JSONArray infoArray = resultObject.getJSONArray("info");
                                List<Doctor_entity> tempList = new ArrayList<>();
                                for (int i = 0; i < infoArray.length(); i++) {
                                    Doctor_entity doc = new Doctor_entity();
                                    doc = new Gson().fromJson(infoArray.getJSONObject(i).toString(), Doctor_entity.class);
                                    tempList.add(doc);
                                }
                                // Removes any loaded doctors that are `equals` to incoming ones
                                // before appending, so a repeated doctor moves to the end instead
                                // of appearing twice.
                                doctors.removeAll(tempList);
                                doctors.addAll(tempList);
                                if (adapter == null) {
                                    adapter = new DoctorListAdapter(doctors, context);
                                    adapter.setListener(followListener);
                                    pullListView.getRefreshableView().setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastHelper.getInstance(context).show("加载失败");
                            }
                        }
                    } catch (Exception ex) {
                        // Any parse or display failure in either doctor branch replaces the
                        // content with a tappable message. A tap retries `loadDoctors` with the
                        // current value of `isRefresh`.
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        tv.setText("加载出错，点击重新加载");
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDoctors();
                            }
                        });
                        dropDownMenu.setContentView(tv);
                        errorLogger.logError(ex);
                    }
                    break;
                case 3:
                    try {
                        String result = msg.obj.toString();
                        JSONObject resultObject = new JSONObject(result);
                        String isok = resultObject.getString("isok");
                        // An `isok` of "0" means the server refused: its `errmsg` is shown and the
                        // adapter is notified, so the row is redrawn from the unchanged `isgz`.
                        if ("0".equals(isok) || "0" == isok) {
                            ToastHelper.getInstance(context).show(resultObject.getString("errmsg"));
                            adapter.notifyDataSetChanged();
                        } else {
                            String followonline = "";
                            // On success, `isgz` is flipped locally instead of reloading: "1"
                            // becomes "0", and any other value becomes "1".
                            if ("1".equals(doctors.get(selectedPosition).getIsgz())) {
                                followonline = "0";
                            } else {
                                followonline = "1";
                            }
                            doctors.get(selectedPosition).setIsgz(followonline);
                            adapter.notifyDataSetChanged();
                            ToastHelper.getInstance(context).show("操作成功");
                        }
                    } catch (Exception e) {
                        errorLogger.logError(e);
                        ToastHelper.getInstance(context).show("操作失败");
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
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
            pullListView.onRefreshComplete();
        }
    };
    /**
     * Called by the adapter when a row's follow control is used. It records the row in
     * `selectedPosition` before sending, because the code-3 reply has no other way to know which
     * row to update.
     */
    DoctorListAdapter.OnFollowChangedListener followListener = new DoctorListAdapter.OnFollowChangedListener() {
        @Override
        public void onFollowChanged(int position, String status) {
            Doctor_entity doctor_entity = doctors.get(position);
            selectedPosition = position;
            followDoctor(doctor_entity.getId(), status, position);
        }
    };

    /**
     * Sends the doctor id, the logged-in user's id and the requested status under request code 3.
     * The `position` argument is not read here, because `selectedPosition` carries the row
     * instead.
     */
    private void followDoctor(String did, String status, final int position) {
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", did);
        params.put("pid", userInfo.getId());
        params.put("status", status);
        HttpClientUtil.getInstance()
                .asyncRequest(3, "http://api.example//app/DoctorOperate.ashx", params, HttpClientUtil.HttpMethod.GET, handler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(followChangedReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the detail screen opened with request code 2 always reloads the first
        // page, whatever the result code, so follow changes made there show up in the list.
        switch (requestCode) {
            case 2:
                isRefresh = true;
                loadDoctors();
                break;
            default:
                break;
        }
    }
}
