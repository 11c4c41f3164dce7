/*
 * Shows medicine plans as an expandable list with one group per plan, with every group expanded.
 * onCreateView binds the list and creates the DAO, then refreshList builds the groups from the
 * database and installs a new adapter. onResume runs refreshList again, so the list is rebuilt on
 * every resume, including the first one right after creation. buildPlanList reads the stored user
 * and fetches that user's plan uuids. For each uuid it makes a group titled with the plan's latest
 * create time and holding the plan's medicines.
 */
package com.torleren.eksp.activity.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MedicineExpandableAdapter;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.entity.MedicineGroup;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentHistoryPlan extends Fragment {

    LogUtil logger = LogUtil.getInstance();

    private Context context;
    private EkspDao recordDao;
    private MedicineExpandableAdapter adapter;

    private ExpandableListView expandableListView;
    private List<MedicineGroup> plans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eksp_fragment_record_historyplan,
                container, false);
        bindViews(view);
        context = this.getActivity();
        recordDao = new EkspDao(context);
        refreshList();
        return view;

    }

    private void bindViews(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
    }

    private void refreshList() {
        plans = buildPlanList();
        // A new adapter is built on every refresh around the freshly built list, so no stale
        // groups carry over between resumes.
        adapter = new MedicineExpandableAdapter(context,
                plans);
        expandableListView.setAdapter(adapter);
        // A null indicator removes the default expand arrows from the group headers.
        expandableListView.setGroupIndicator(null);
        expandableListView.setSelection(0);
        // The count is read once, before anything is expanded, while every group is still
        // collapsed, so it equals the number of groups. For example, three plans give indices 0, 1
        // and 2. Reading it inside the loop would include the children that appear as groups open.
        int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    private List<MedicineGroup> buildPlanList() {
        List<MedicineGroup> plans = new ArrayList<MedicineGroup>();
        UserInfo user = (UserInfo) Share.getObject(Constants.USER_INFO_KEY);
        // Without a stored user, plans are looked up with an empty user id.
        String userId = user != null ? user.getId() : "";
        List<String> planUuids = recordDao.getPlanUuids(userId);

        // Groups keep the order in which the DAO returns the uuids. An empty uuid list gives an
        // empty list view.
        for (int i = 0; i < planUuids.size(); i++) {
            String createTime = recordDao.getLatestCreateTimeByUuid(planUuids.get(i));
            logger.debug("zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
            logger.debug(createTime);
            MedicineGroup g = new MedicineGroup(createTime);
            g.setMedicines(recordDao.getMedicinesPlanSyncByUuid(planUuids.get(i)));
            plans.add(g);
        }
        return plans;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }


}
