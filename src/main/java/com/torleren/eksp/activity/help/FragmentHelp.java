/*
 * Shows the help menu of health tools and opens the matching activity when a row is tapped.
 * onCreateView inflates the layout, binds each row to a MenuClickListener that dispatches on the
 * tapped view's id, and sets up the title bar. The title bar's left button sends a broadcast with
 * the action "finishEMBOX" rather than finishing anything itself. Medicine management is the only
 * entry gated on a stored user under ShareKeys.USER_INFO; without one it shows a toast and opens
 * the login screen.
 */
package com.torleren.eksp.activity.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.TitleBar;

public class FragmentHelp extends Fragment{
    LogUtil logger = LogUtil.getInstance();
    RelativeLayout bmiLayout;
    RelativeLayout bloodLipidLayout;
    RelativeLayout egfrLayout;
    RelativeLayout hdangerLayout;
    RelativeLayout saltLayout;
    RelativeLayout icvdLayout;
    RelativeLayout medicineManageLayout;
    RelativeLayout warnLayout;


    private Context context;
    private boolean isPrepared = false;
    private TitleBar helpTitleBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, so the framework adds the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.eksp_fragment_help, container, false);
        bindViews(rootView);
        // context is assigned after the listeners are attached, which works because it is only
        // read inside click handlers that run after onCreateView returns.
        context = getActivity();
        isPrepared = true;
        setupTitleBar(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        bmiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_1);
        bloodLipidLayout = (RelativeLayout) rootView.findViewById(R.id.rl_2);
        egfrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_3);
        hdangerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_4);
        saltLayout = (RelativeLayout) rootView.findViewById(R.id.rl_5);

        icvdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_6);
        medicineManageLayout = (RelativeLayout) rootView.findViewById(R.id.ll_help);
        warnLayout = (RelativeLayout) rootView.findViewById(R.id.ll_warn);

        // Each row gets its own listener instance; they behave alike because the listener keeps no
        // state and switches on view.getId().
        bmiLayout.setOnClickListener(new MenuClickListener());
        bloodLipidLayout.setOnClickListener(new MenuClickListener());
        egfrLayout.setOnClickListener(new MenuClickListener());
        hdangerLayout.setOnClickListener(new MenuClickListener());
        hdangerLayout.setOnClickListener(new MenuClickListener());
        saltLayout.setOnClickListener(new MenuClickListener());
        icvdLayout.setOnClickListener(new MenuClickListener());
        medicineManageLayout.setOnClickListener(new MenuClickListener());
        warnLayout.setOnClickListener(new MenuClickListener());
    }

    private void setupTitleBar(View rootView) {
        // An existing TitleBar is kept, so a recreated view has the same object attached again and
        // given its title, icon and listener once more.
        if(helpTitleBar ==null) {
            helpTitleBar = new TitleBar();
        }
        helpTitleBar.attachTo(rootView);
        helpTitleBar.setTitle("帮帮");
        helpTitleBar.setLeftIcon(R.drawable.eksp_go_back);
        helpTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id check makes the listener act only for clicks on the head_left_btn view.
                if (view.getId() == R.id.head_left_btn) {
                    Intent intent = new Intent();
                    intent.setAction("finishEMBOX");
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Maps row ids to screens: rl_1 to rl_6 open the six tool activities, ll_help opens medicine
     * management for a logged-in user, and ll_warn opens medicine warnings with no login check.
     */
    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.rl_1) {
                Intent intent = new Intent(context, BMITool_activity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_2) {
                Intent intent = new Intent(context, BloodLipidTool_activity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_3) {
                Intent intent = new Intent(context, EGRFTool_activity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_4) {
                Intent intent = new Intent(context, HDanger2_activity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_5) {
                Intent intent = new Intent(context, SaltTool_activity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_6) {
                Intent intent = new Intent(context, ICVDTool_activity.class);
                startActivity(intent);
            } else if (viewId == R.id.ll_help) {//添加用药
                // Only the presence of a stored object is tested; its contents are not examined.
                if(Share.getObject(ShareKeys.USER_INFO)!=null) {
                    Intent intent = new Intent(context, MedicineManageActivity.class);
                    startActivity(intent);
                }else{
                    ToastHelper.getInstance(context).show("请先登录");
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
            } else if (viewId == R.id.ll_warn) {
                Intent intent = new Intent(context, MedicineWarnActivity.class);
                startActivity(intent);
            }
        }
    }
}
