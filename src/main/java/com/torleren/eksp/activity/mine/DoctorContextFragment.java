/*
 * Supplies the header, content and footer views for a doctor profile page built on
 * DoctorHeaderFragment. The header shows the doctor's photo, name, hospital and department, and
 * title, and the content shows the remarks; both read the doctor field. On attach it sets a
 * parallax mode and a scroll listener, then starts DoctorInfoLoadTask. The task hides the scroll
 * view and shows the footer spinner, waits in the background, then hides the spinner, and onDetach
 * cancels it.
 */
package com.torleren.eksp.activity.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.CircularImage;

import java.lang.ref.WeakReference;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * DoctorContextFragment
 * 从DoctorHeaderFragment继承，展示医生信息
 */
public class DoctorContextFragment extends DoctorHeaderFragment {
    // Views
    private FrameLayout loadingLayout;
    private ScrollView scrollView;
    // Tasks
	private DoctorInfoLoadTask loadTask;

    // State
    private boolean contentHidden;
    LogUtil logger = LogUtil.getInstance();
    /**
     * createHeaderView and createContentView both dereference this, so it must be set before the
     * base class asks for those views.
     */
    private Doctor_entity doctor;

    // Fragment methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setParallaxMode(1);

        setScrollListener(new DoctorHeaderFragment.OnHeaderScrollListener() {
            @Override
            public void onHeaderScrolled(float ratio, int headerHeight,
                                         int scrollY) {

                // Measures scroll progress against the header height minus the action bar height,
                // capped at 1. With a header of 400, an action bar of 100 and scrollY of 150, the
                // ratio is 0.5.
                float adjRatio = (float) scrollY
                        / (headerHeight - DoctorContextFragment.this.getActivity().getActionBar().getHeight());
                if (adjRatio > 1) {
                    adjRatio = 1;
                }
                // Cosine easing maps 0 to 0, 0.5 to 0.5 and 1 to 1, and moves slowly near both
                // ends.
                float easingFactor =
                        1.0f - ((float) Math.cos(adjRatio * Math.PI) + 1) / 2.0f;

            }
        });

      // Cancelling any earlier task first keeps a second attach from leaving two loads running.
      cancelTask(loadTask);
       loadTask = new DoctorInfoLoadTask(this);
       loadTask.execute();
    }

    @Override
    public void onDetach() {
         // Cancelling before detach stops onPostExecute from running, because a cancelled
         // AsyncTask calls onCancelled instead.
         cancelTask(loadTask);

        super.onDetach();
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.eksp_doctorinfo_fragment_header, container,
                false);
        logger.debug("asdfsfsdf"+doctor.toString());
        x.view().inject(view);

        CircularImage imageView = (CircularImage) view.findViewById(R.id.iv_headimg);
        TextView tvname = (TextView) view.findViewById(R.id.tv_name);
        TextView tvinfo = (TextView) view.findViewById(R.id.tv_info);
        TextView tvjob = (TextView) view.findViewById(R.id.tv_job);
        ImageOptions options = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(40))
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default)
                .build();
        // Loads the photo at 80 dp square with a 40 dp radius, and shows the default head image
        // while loading or on failure.
        x.image().bind(imageView,doctor.getHeadimg(),options);
        tvname.setText(doctor.getTruename());

        // If the hospital or the department is empty, the two are joined with no separator, so
        // hospital "A" with an empty department shows "A". Otherwise they are joined with " · ".
        if("".equals(doctor.getHospitalname())||doctor.getHospitalname()==""||"".equals(doctor.getDeptname())||doctor.getDeptname()==""){
            tvinfo.setText(doctor.getHospitalname()+doctor.getDeptname());
        }else {
            tvinfo.setText(doctor.getHospitalname() + " · "+doctor.getDeptname());
        }
        tvjob.setText(doctor.getDoctortitle());
        return view;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.eksp_doctorinfo_fragment_content, container, false);
        TextView tvsimpleinfo = (TextView)view.findViewById(R.id.tv_bi);
        tvsimpleinfo.setText(doctor.getRemarks());

        return view;
    }

    @Override
    public View createFooterView(LayoutInflater inflater, ViewGroup container) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        // loadingLayout only exists after this runs, which is why the task null-checks it.
        loadingLayout = new FrameLayout(getActivity());
        loadingLayout.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // contentHidden starts false, so by default the spinner is shown.
        if (contentHidden) {
            loadingLayout.setVisibility(View.GONE);
        }

        return loadingLayout;
    }

    // Task info loading
    private void cancelTask(AsyncTask task) {
        if (task != null) {
            // Passing false lets a running doInBackground finish its sleep instead of being
            // interrupted.
            task.cancel(false);
        }
    }

    private static class DoctorInfoLoadTask extends AsyncTask<Void, Void, String[]> {

        /**
         * The weak reference keeps the pending task from holding a detached fragment in memory.
         */
        final WeakReference<DoctorContextFragment> fragmentRef;

        public DoctorInfoLoadTask(final DoctorContextFragment fragment) {
            super();

            this.fragmentRef = new WeakReference<DoctorContextFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // There is no null check here because onPreExecute runs inside execute(), which
            // onAttach calls while the fragment is still referenced.
            DoctorContextFragment fragment = this.fragmentRef.get();

            if (fragment.scrollView != null) {
                fragment.scrollView.setVisibility(View.INVISIBLE);
            }

            if (fragment.loadingLayout != null) {
                fragment.loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String[] doInBackground(Void... args) {
            try {
                // The background step waits two seconds before returning.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return new String[]{"Placeholder", "Placeholder", "Placeholder", "Placeholder",
                    "Placeholder", "Placeholder", "Placeholder", "Placeholder", "Placeholder",
                    "Placeholder", "Placeholder", "Placeholder", "Placeholder", "Placeholder",
                    "Placeholder", "Placeholder", "Placeholder", "Placeholder", "Placeholder",
                    "Placeholder", "Placeholder", "Placeholder", "Placeholder", "Placeholder"};
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            DoctorContextFragment fragment = this.fragmentRef.get();

            // The fragment may have been garbage-collected by now, so the reference is checked
            // before use.
            if (fragment != null) {

                if (fragment.loadingLayout != null) {
                    fragment.loadingLayout.setVisibility(View.GONE);
                }
            }
        }

    }
}
