/*
 * Drives a pill-box home screen: it loads the current user's medicine plan from EkspDao, marks up
 * to eight pill slots from each entry's position, and shows today's taken count, a progress ring
 * and a countdown to the next dose time. refreshData is the central entry point, reached from
 * initPills, onResume and the updateui broadcast; it refills the shared medicines list, which
 * resetSlots and updateProgress then read. Three java.util.Timers share the fragment's state: a
 * one-second countdown, a ten-second slot reset that goes through messageHandler, and a
 * four-second banner index step. A banner list is fetched asynchronously and delivered to the same
 * handler.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.LoopImageAdapter;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.bannerview.CircleFlowIndicator;
import com.torleren.eksp.bannerview.ViewFlow;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.circleprogresslibrary.CircleProgress;
import com.torleren.eksp.circleprogresslibrary.util.DpUtil;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.guideview.GuideBuilder;
import com.torleren.eksp.guideview.GuideItem;
import com.torleren.eksp.guideview.GuideView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View references are bound once in bindViews; the timers, tasks, secondsToDose and the medicines
 * list are shared between UI callbacks and Timer tasks, which post their work back to the UI
 * thread or to messageHandler.
 */
public class FragmentMain2 extends Fragment {

    private Context context;
    private View rootView;

    private TextView nameText;
    private ImageView leftButton;
    private TextView headText;
    private TextView rightText;
    private Button findButton;
    private Button planButton;
    private TextView takenCountText;
    private TextView standardText;
    private CircleProgress progressView;
    private TextView percentageText;
    private TextView hoursLeftText;
    private TextView minutesLeftText;
    private LinearLayout infoLayout;
    private LinearLayout medicineInfoLayout;
    private TextView medicineNameText;
    private TextView medicineDoseText;
    private TextView medicineTimeText;
    private TextView overviewText;
    private ImageView slot1Image;
    private TextView slot1Text;
    private ImageView slot2Image;
    /**
     * pill1 through pill8 and their open variants are loaded in initPills and copied, in slot
     * order, into pillDrawables and openPillDrawables.
     */
    Drawable pill1;
    private TextView slot2Text;
    private ImageView slot3Image;
    private TextView slot3Text;
    private ImageView slot4Image;
    private TextView slot4Text;
    private ImageView slot5Image;
    private TextView slot5Text;
    private ImageView slot6Image;
    private TextView slot6Text;
    private ImageView slot7Image;
    private TextView slot7Text;
    private ImageView slot8Image;
    private TextView slot8Text;
    private ImageView showImage;

    private LinearLayout bannerLayout;
    private ViewFlow viewFlow;
    private CircleFlowIndicator flowIndicator;
    private ArrayList<String> bannerImageUrls = new ArrayList<>();
    /**
     * Moved forward by advanceBanner every 4 s and wrapped by wrapBannerIndex against the size of
     * bannerLinkTargets.
     */
    private int bannerIndex;

    GuideView guideView;
    /**
     * This timer and slotResetTask are created together in startSlotResetTimer and cancelled
     * together; while they run, the slot highlight is cleared every 10 s.
     */
    private Timer slotResetTimer;
    private TimerTask slotResetTask;
    private EkspDao medicineDao;
    /**
     * Seconds until the next dose, set by scheduleNextDose and decremented once per tick by the
     * countdown task on the UI thread.
     */
    private int secondsToDose;

    /**
     * Filled in initPills; resetSlots and highlightSlot index these lists by slot number minus
     * one.
     */
    List<ImageView> slotViews = new ArrayList<>();
    List<Drawable> pillDrawables = new ArrayList<>();
    List<Drawable> openPillDrawables = new ArrayList<>();
    Drawable pill1Open;
    Drawable pill2;
    Drawable pill2Open;
    Drawable pill3;
    Drawable pill3Open;
    Drawable pill4;
    Drawable pill4Open;
    Drawable pill5;
    Drawable pill5Open;
    Drawable pill6;
    Drawable pill6Open;
    Drawable pill7;
    Drawable pill7Open;
    Drawable pill8;
    Drawable pill8Open;
    Drawable emptyPill;

    ArrayList<String> bannerLinkUrls = new ArrayList<>();
    ArrayList<String> bannerLinkTargets = new ArrayList<>();
    LogUtil logger = LogUtil.getInstance();
    /**
     * Current plan entries for the user, replaced as a whole by refreshData and read by
     * resetSlots, updateProgress, scheduleNextDose and selectSlot.
     */
    List<MedicinesInfo_Entity> medicines = new ArrayList<>();
    /**
     * Once these two exist, startCountdown does nothing more, so a later scheduleNextDose only
     * changes secondsToDose and the running task picks up the new value.
     */
    TimerTask countdownTask;
    Timer countdownTimer;
    /**
     * Replaced on each startBannerTimer call and cancelled in onDestroy.
     */
    private Timer bannerFlipTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // medicineDao and context must be set before initPills, because refreshData queries the
        // DAO and resetSlots converts dp sizes with context.
        rootView = inflater.inflate(R.layout.eksp_fragment_main2, container, false);
        bindViews(rootView);
        context = getActivity();
        medicineDao = new EkspDao(context);

        // Registered here and unregistered in onDestroy, so each updateui broadcast reruns
        // refreshData while the fragment exists.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("updateui");
        context.registerReceiver(refreshReceiver, iFilter);
        // The banner reply arrives later on messageHandler, so initPills does not wait for it.
        requestBanners();
        initPills();
        return rootView;
    }

    private void bindViews(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        leftButton = (ImageView) rootView.findViewById(R.id.head_left_btn);
        headText = (TextView) rootView.findViewById(R.id.head_text);
        rightText = (TextView) rootView.findViewById(R.id.head_right_text);
        findButton = (Button) rootView.findViewById(R.id.btn_find);
        planButton = (Button) rootView.findViewById(R.id.btn_fwjh);
        takenCountText = (TextView) rootView.findViewById(R.id.tv_atm);
        standardText = (TextView) rootView.findViewById(R.id.tv_standard);
        progressView = (CircleProgress) rootView.findViewById(R.id.myCircleProgress);
        percentageText = (TextView) rootView.findViewById(R.id.tv_percentage);
        hoursLeftText = (TextView) rootView.findViewById(R.id.tv_lasthour);
        minutesLeftText = (TextView) rootView.findViewById(R.id.tv_lastminute);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info);
        medicineInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_medicineinfo);
        medicineNameText = (TextView) rootView.findViewById(R.id.tv_medicineinfo_name);
        medicineDoseText = (TextView) rootView.findViewById(R.id.tv_medicineinfo_dose);
        medicineTimeText = (TextView) rootView.findViewById(R.id.tv_medicineinfo_time);
        overviewText = (TextView) rootView.findViewById(R.id.tv_overview);
        slot1Image = (ImageView) rootView.findViewById(R.id.iv_m1);
        slot1Text = (TextView) rootView.findViewById(R.id.text_m1);
        slot2Image = (ImageView) rootView.findViewById(R.id.iv_m2);
        slot2Text = (TextView) rootView.findViewById(R.id.text_m2);
        slot3Image = (ImageView) rootView.findViewById(R.id.iv_m3);
        slot3Text = (TextView) rootView.findViewById(R.id.text_m3);
        slot4Image = (ImageView) rootView.findViewById(R.id.iv_m4);
        slot4Text = (TextView) rootView.findViewById(R.id.text_m4);
        slot5Image = (ImageView) rootView.findViewById(R.id.iv_m5);
        slot5Text = (TextView) rootView.findViewById(R.id.text_m5);
        slot6Image = (ImageView) rootView.findViewById(R.id.iv_m6);
        slot6Text = (TextView) rootView.findViewById(R.id.text_m6);
        slot7Image = (ImageView) rootView.findViewById(R.id.iv_m7);
        slot7Text = (TextView) rootView.findViewById(R.id.text_m7);
        slot8Image = (ImageView) rootView.findViewById(R.id.iv_m8);
        slot8Text = (TextView) rootView.findViewById(R.id.text_m8);
        showImage = (ImageView) rootView.findViewById(R.id.iv_showImage);

        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner);
        viewFlow = (ViewFlow) rootView.findViewById(R.id.viewflow);
        flowIndicator = (CircleFlowIndicator) rootView.findViewById(R.id.viewflowindic);

        // resetSlots sets each slot's tag to "0" or "1"; PillClickListener reads that tag to tell
        // an occupied slot from an empty one.
        slot1Image.setOnClickListener(new PillClickListener());
        slot2Image.setOnClickListener(new PillClickListener());
        slot3Image.setOnClickListener(new PillClickListener());
        slot4Image.setOnClickListener(new PillClickListener());
        slot5Image.setOnClickListener(new PillClickListener());
        slot6Image.setOnClickListener(new PillClickListener());
        slot7Image.setOnClickListener(new PillClickListener());
        slot8Image.setOnClickListener(new PillClickListener());

        // showImage shares PillClickListener, which handles it by view id and opens
        // OperationActivity.
        showImage.setOnClickListener(new PillClickListener());
        // These five views go through NavClickListener, which checks for a logged-in user before
        // acting on the id.
        overviewText.setOnClickListener(new NavClickListener());
        findButton.setOnClickListener(new NavClickListener());
        planButton.setOnClickListener(new NavClickListener());

        leftButton.setOnClickListener(new NavClickListener());
        rightText.setOnClickListener(new NavClickListener());
    }

    // 收到 updateui 广播时刷新数据
    protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each task and timer is cancelled, which stops its thread, and its field is nulled so
        // that startCountdown and startSlotResetTimer would build fresh ones.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (slotResetTask != null) {
            slotResetTask.cancel();
            slotResetTask = null;
        }

        if (slotResetTimer != null) {
            slotResetTimer.cancel();
            slotResetTimer = null;
        }

        if (bannerFlipTimer != null) {
            bannerFlipTimer.cancel();
            bannerFlipTimer = null;
        }

        try {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // logged instead of escaping onDestroy.
            context.unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * The three lists are index-aligned: entry i belongs to slot i + 1. The lists are cleared and
     * refilled, so they hold exactly eight entries each time this runs.
     * refreshData runs last because resetSlots needs both the views and the drawables.
     */
    private void initPills() {
        // Header setup: title, back icon, and the member-switch text that NavClickListener
        // handles.
        headText.setText("e药盒");
        leftButton.setImageResource(R.drawable.eksp_go_back);
        rightText.setText("切换成员");
        rightText.setVisibility(View.VISIBLE);
        // Starts with the summary panel shown and the medicine-detail panel hidden; selectSlot and
        // messageHandler swap between the two.
        medicineInfoLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        slotViews.clear();
        pillDrawables.clear();
        openPillDrawables.clear();
        slotViews.add(slot1Image);
        slotViews.add(slot2Image);
        slotViews.add(slot3Image);
        slotViews.add(slot4Image);
        slotViews.add(slot5Image);
        slotViews.add(slot6Image);
        slotViews.add(slot7Image);
        slotViews.add(slot8Image);
        pill1 = getResources().getDrawable(R.drawable.eksp_pill_1);
        pill2 = getResources().getDrawable(R.drawable.eksp_pill_2);
        pill3 = getResources().getDrawable(R.drawable.eksp_pill_3);
        pill4 = getResources().getDrawable(R.drawable.eksp_pill_4);
        pill5 = getResources().getDrawable(R.drawable.eksp_pill_5);
        pill6 = getResources().getDrawable(R.drawable.eksp_pill_6);
        pill7 = getResources().getDrawable(R.drawable.eksp_pill_7);
        pill8 = getResources().getDrawable(R.drawable.eksp_pill_8);
        pill1Open = getResources().getDrawable(R.drawable.eksp_pill_1_open);
        pill2Open = getResources().getDrawable(R.drawable.eksp_pill_2_open);
        pill3Open = getResources().getDrawable(R.drawable.eksp_pill_3_open);
        pill4Open = getResources().getDrawable(R.drawable.eksp_pill_4_open);
        pill5Open = getResources().getDrawable(R.drawable.eksp_pill_5_open);
        pill6Open = getResources().getDrawable(R.drawable.eksp_pill_6_open);
        pill7Open = getResources().getDrawable(R.drawable.eksp_pill_7_open);
        pill8Open = getResources().getDrawable(R.drawable.eksp_pill_8_open);
        // emptyPill is the image resetSlots puts in every slot before it draws the occupied ones.
        emptyPill = getResources().getDrawable(R.drawable.eksp_pill_9);
        pillDrawables.add(pill1);
        pillDrawables.add(pill2);
        pillDrawables.add(pill3);
        pillDrawables.add(pill4);
        pillDrawables.add(pill5);
        pillDrawables.add(pill6);
        pillDrawables.add(pill7);
        pillDrawables.add(pill8);
        openPillDrawables.add(pill1Open);
        openPillDrawables.add(pill2Open);
        openPillDrawables.add(pill3Open);
        openPillDrawables.add(pill4Open);
        openPillDrawables.add(pill5Open);
        openPillDrawables.add(pill6Open);
        openPillDrawables.add(pill7Open);
        openPillDrawables.add(pill8Open);
        refreshData();
    }

    private void refreshData() {
        // Without a stored user the plan is looked up under id "0" and the name label keeps its
        // previous text.
        UserInfo sUserInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        String userid = "0";

        if (sUserInfo != null) {
            userid = sUserInfo.getId();
            nameText.setText(sUserInfo.getNickname());
        }

        List<MedicinesInfo_Entity> list = medicineDao.getMedicinesPlanSync(userid);

        // Both branches clear medicines; only a non-empty result is copied in, so an empty plan
        // leaves every slot empty.
        if (list.size() == 0) {
            medicines.clear();
        } else {
            medicines.clear();
            medicines.addAll(list);
        }
        // resetSlots must follow the refill because it draws slots from medicines; updateProgress
        // then recomputes counts and the countdown from the same list.
        resetSlots();
        updateProgress();
    }

    private void updateProgress() {
        // standardpercentage stays 0 unless the try block completes its ratio step, so the ring
        // shows 0 with no plan or after an early failure.
        int standardpercentage = 0;
        double actualpercentage = 1;
        int sum = 0;

        // sum is the number of dose times per day across all entries: each eksp_time lists times
        // separated by " / ", so "08:00 / 12:00 / 18:00" adds 3.
        for (int i = 0; i < medicines.size(); i++) {
            String time = medicines.get(i).getEksp_time();
            sum = sum + time.split(" / ").length;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, passed to the DAO to count today's dosed records.
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));

        UserInfo sUserInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        String userid;

        if (sUserInfo != null) {
            userid = sUserInfo.getId();
        } else {
            userid = "0";
        }

        // The taken count is for the latest plan uuid and today only, and it is shown even when
        // sum is 0.
        String uuid = medicineDao.getLatestPlanUuid(userid);
        Integer takeCount = medicineDao.countDosedRecordsByPlan(currentDate, userid, uuid);
        takenCountText.setText(takeCount + "");

        // No dose times: all figures are zeroed and the countdown is stopped so it no longer
        // writes to the hour and minute labels.
        if (sum == 0) {
            percentageText.setText("0");
            hoursLeftText.setText("00");
            minutesLeftText.setText("00");
            standardText.setText("0");

            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } else {
            try {
                // The ratio is formatted to two decimals with US symbols so the separator is a dot
                // that Double.valueOf parses; 2 taken of 3 gives 0.666…, formatted ".67", parsed
                // 0.67.
                actualpercentage = Double.valueOf(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(((double) takeCount.intValue()) / ((double) sum)));
                logger.debug(actualpercentage);

                // Clamped so doses beyond the plan still read as 100 percent.
                if (actualpercentage >= 1) actualpercentage = 1;

                // The label shows the percentage as a double string: 0.67 becomes 67.00 after
                // formatting and prints as "67.0".
                percentageText.setText(Double.valueOf(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(actualpercentage * 100)) + "");
                // The ring takes the percentage rounded up to a whole number.
                standardpercentage = (int) Math.ceil(actualpercentage * 100);
                List<MedicinesInfo_Entity> syncedPlan = medicineDao.getMedicinesPlanSync(userid);
                logger.debug(syncedPlan);
                // The first plan entry's uuid and the daily dose count sum are passed to the DAO,
                // whose string result fills the standard label.
                String syncedPlanUuid = syncedPlan.get(0).getUuid();
                String thresholdTimes = medicineDao.countDaysReachingThreshold(syncedPlanUuid, sum + "");
                standardText.setText(thresholdTimes);
                // Reached only when the plan has dose times; it recomputes secondsToDose and
                // starts the countdown if none is running.
                scheduleNextDose();
            } catch (Exception e) {
                logger.error(e);
                // Any exception in this block also removes the cached plan stored under
                // PLAN_CACHE.
                if (Share.getObject(ShareKeys.PLAN_CACHE) != null) {
                    Share.remove(ShareKeys.PLAN_CACHE);
                }
            }
        }
        // Runs after both branches, so the ring drops to 0 when there is no plan.
        progressView.setProgress(standardpercentage);
    }

    private void scheduleNextDose() {
        // The slot-reset timer and task are stopped first; selectSlot starts a fresh pair on its
        // next call.
        if (slotResetTimer != null) {
            slotResetTimer.cancel();
            slotResetTimer = null;
        }

        if (slotResetTask != null) {
            slotResetTask.cancel();
            slotResetTask = null;
        }

        try {
            Calendar calendar = Calendar.getInstance();
            // Now as seconds since midnight, e.g. 14:05:30 gives (14*60+5)*60+30 = 50730.
            int nowMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            int nowSeconds = (nowMinutes * 60) + calendar.get(Calendar.SECOND);
            List<Integer> eksp_times = new ArrayList<>();

            for (int i = 0; i < medicines.size(); i++) {
                String eksp_time = medicines.get(i).getEksp_time();
                // Each token must be "H:MM" with optional spaces; a token without a colon or with
                // non-digits throws, and the catch then ends the method without starting a
                // countdown.
                String[] times = eksp_time.split(" / ");

                for (int x = 0; x < times.length; x++) {
                    String time = times[x];
                    logger.debug("22222222222222222222222222222" + time);
                    String[] hourMinute = time.split(":");
                    logger.debug("zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz" + hourMinute[0]);
                    int hour = Integer.valueOf(hourMinute[0].trim());
                    int min = Integer.valueOf(hourMinute[1].trim());
                    // Stored as seconds since midnight, e.g. "08:30" gives (8*60+30)*60 = 30600.
                    eksp_times.add((hour * 60 + min) * 60);
                }
            }

            // Sorting lets the loop below take the earliest time still ahead of now.
            Collections.sort(eksp_times);

            for (int j = 0; j < eksp_times.size(); j++) {
                logger.debug("下次服药时间" + eksp_times.get(j));
                logger.debug("" + nowSeconds);

                // Only a strictly later time counts, so a dose at the current second is treated as
                // passed; with now 50730 and times 30600 and 64800, the result is 64800 - 50730 =
                // 14070 s.
                if (nowSeconds < eksp_times.get(j)) {
                    logger.debug(eksp_times.get(j) + "" + "  " + nowSeconds + "");
                    secondsToDose = eksp_times.get(j) - nowSeconds;
                    startCountdown();
                    return;
                } else if (j == eksp_times.size() - 1) {
                    // 今天的服药时间已过，倒计时到次日第一次服药
                    secondsToDose = (86400 - nowSeconds) + eksp_times.get(0);
                    // The value wraps past midnight: at 22:00 (79200) with first time 30600, it is
                    // 86400 - 79200 + 30600 = 37800 s.
                    startCountdown();
                    return;
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Only the first call creates and schedules the timer; later calls leave the running task
     * alone, and it keeps reading the updated secondsToDose.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();

            if (countdownTask == null) {
                countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // At exactly 0 the next dose is recomputed, and the decrement
                                // below then applies to the new value.
                                if (secondsToDose != 0) {
                                    // The whole time left is rounded up to minutes, then split: 3570 s
                                    // gives 60 minutes, shown as "01" and "00".
                                    int min = (int) Math.ceil(secondsToDose / 60.0);
                                    hoursLeftText.setText(String.format("%02d", min / 60));
                                    minutesLeftText.setText(String.format("%02d", min % 60));
                                } else if (secondsToDose == 0) {
                                    scheduleNextDose();
                                }

                                secondsToDose--;
                            }
                        });
                    }
                };
            }

            // The first tick runs at once, then every 1000 ms; the task posts to the UI thread, so
            // secondsToDose changes only there.
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    /**
     * tag is 1 for an occupied slot and 0 for an empty one, as set by resetSlots; resetSlots
     * clears any earlier highlight before this slot is opened.
     */
    private void selectSlot(int tag, int slotIndex) {
        resetSlots();
        highlightSlot(slotIndex, tag);

        // Every click restarts the 10 s window, so the highlight and detail panel stay up to 10 s
        // after the last click.
        if (slotResetTimer == null) {
            startSlotResetTimer();
        } else {
            slotResetTimer.cancel();
            slotResetTimer = null;
            // slotResetTask is never null here, because startSlotResetTimer creates both together
            // and every cancel path clears both together.
            slotResetTask.cancel();
            slotResetTask = null;
            startSlotResetTimer();
        }

        // Only an occupied slot with a non-empty plan shows the detail panel; any other click
        // returns to the summary panel.
        if (tag == 1) {
            if (medicines.size() != 0) {
                infoLayout.setVisibility(View.GONE);
                medicineInfoLayout.setVisibility(View.VISIBLE);

                // Every entry whose numeric position equals slotIndex is written to the panel, so
                // if two entries share a slot the later one's text stays.
                for (int i = 0; i < medicines.size(); i++) {
                    if (medicines.get(i).getPosition() != null && !"".equals(medicines.get(i).getPosition()) && Integer.valueOf(medicines.get(i).getPosition()) == slotIndex) {
                        medicineNameText.setText(medicines.get(i).getEksp_name_zh());
                        // Dose text is 每次, then dose, then unit, e.g. dose 2 and unit 片 give
                        // "每次2片".
                        medicineDoseText.setText("每次" + medicines.get(i).getDose() + medicines.get(i).getUnit());
                        medicineTimeText.setText(medicines.get(i).getEksp_time());
                    }
                }
            } else {
                medicineInfoLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            medicineInfoLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fires first after 10 s and then every 10 s until cancelled; the task runs on the Timer
     * thread, so it sends message 0 to messageHandler instead of touching views.
     */
    private void startSlotResetTimer() {
        if (slotResetTimer == null) {
            slotResetTimer = new Timer();

            if (slotResetTask == null) {
                slotResetTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    }
                };
            }

            slotResetTimer.schedule(slotResetTask, 10000, 10000);
        }
    }

    /**
     * Only occupied slots (tag 1) are opened: the view grows to 40×30 dp and takes the open
     * drawable at slotIndex - 1, e.g. slot 3 uses openPillDrawables index 2.
     */
    private void highlightSlot(int slotIndex, int tag) {
        if (tag == 1) {
            ImageView pill = slotViews.get(slotIndex - 1);
            ViewGroup.LayoutParams layoutParams = pill.getLayoutParams();
            layoutParams.width = DpUtil.dip2px(context, 40);
            layoutParams.height = DpUtil.dip2px(context, 30);
            pill.setImageDrawable(openPillDrawables.get(slotIndex - 1));
            pill.setLayoutParams(layoutParams);
        }
    }

    private void resetSlots() {
        // First pass: every slot becomes the 30×30 dp empty image with tag "0".
        for (int i = 0; i < slotViews.size(); i++) {
            ImageView pill = slotViews.get(i);
            ViewGroup.LayoutParams layoutParams = pill.getLayoutParams();
            layoutParams.width = DpUtil.dip2px(context, 30);
            layoutParams.height = DpUtil.dip2px(context, 30);
            pill.setImageDrawable(emptyPill);
            pill.setLayoutParams(layoutParams);
            pill.setTag("0");
        }

        logger.debug(medicines);

        // Second pass: an entry with a non-empty position other than "0" marks that slot occupied
        // with tag "1", 40×30 dp and its closed drawable; the position must be 1 to 8 for the list
        // lookup.
        for (int j = 0; j < medicines.size(); j++) {
            String slot = medicines.get(j).getPosition();
            logger.debug(slot);

            if (slot != null && slot != "" && !"".equals(slot) && slot != "0" && !"0".equals(slot)) {
                ImageView pill = slotViews.get(Integer.valueOf(slot) - 1);
                pill.setTag("1");
                ViewGroup.LayoutParams layoutParams = pill.getLayoutParams();
                layoutParams.width = DpUtil.dip2px(context, 40);
                layoutParams.height = DpUtil.dip2px(context, 30);
                pill.setImageDrawable(pillDrawables.get(Integer.valueOf(slot) - 1));
                pill.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * This Handler binds to the looper of the thread that constructs the fragment. what 0 comes
     * from the slot-reset timer. what 1 carries the response of the banner request made with code 1
     * in requestBanners.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Message 0 clears highlights and returns to the summary panel.
                    resetSlots();

                    if (medicines.size() == 0) {
                        medicineInfoLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    } else {
                        medicineInfoLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1:
                    String json = msg.obj.toString();
                    logger.debug(json);

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The reply body's status must be "1" for the banner to show; any parse
                        // error is logged and leaves the banner as it was.
                        String returnCode = jsonObject.getString("status");

                        if (returnCode == "1" || "1".equals(returnCode)) {
                            bannerLayout.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject.getJSONArray("info");

                            // Each info item appends one image URL and one link URL at matching
                            // indexes to the existing lists.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                bannerImageUrls.add(object.getString("imgurl"));
                                bannerLinkUrls.add(object.getString("link_url"));
                            }

                            setupBanner(bannerImageUrls);
                            // Each call replaces the previous Timer with a new one that advances
                            // bannerIndex every 4 s on the UI thread.
                            startBannerTimer();
                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }
                    break;
            }
        }
    };

    private void requestBanners() {
        logger.debug("");
        // Sends a GET without parameters, and messageHandler receives the reply.
        HttpClientUtil.getInstance().asyncRequest(1, "http://pillbox.example//app/HomeTopPicSelect.ashx", null,
                HttpClientUtil.HttpMethod.GET, messageHandler);
    }

    private void startBannerTimer() {
        // The new task is built first; cancelling the old Timer drops its pending task, and the
        // new Timer starts at once with a 4000 ms period.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        advanceBanner();
                    }
                });
            }
        };

        if (bannerFlipTimer != null) {
            bannerFlipTimer.cancel();
        }

        bannerFlipTimer = new Timer();
        bannerFlipTimer.schedule(task, 0, 4000);
    }

    private void advanceBanner() {
        // Moves bannerIndex one step forward; wrapBannerIndex sends an index past the end back to
        // 0.
        wrapBannerIndex(bannerIndex, bannerIndex + 1);
    }

    private void wrapBannerIndex(int oldPos, int newPos) {
        // Forward steps past the last index become 0 and backward steps below 0 become the last
        // index; others pass through, e.g. with 3 targets a step from 2 to 3 becomes 0.
        if (oldPos < newPos && newPos > bannerLinkTargets.size() - 1) {
            newPos = 0;
        } else if (oldPos > newPos && newPos < 0) {
            newPos = bannerLinkTargets.size() - 1;
        }

        bannerIndex = newPos;
    }

    private void setupBanner(ArrayList<String> models) {
        // The looping adapter gets the image URLs plus both link lists; auto flow runs every 4500
        // ms, and the start selection is size × 1000, e.g. 3000 for three images.
        viewFlow.setAdapter(new LoopImageAdapter(context, models, bannerLinkUrls,
                bannerLinkTargets).setLooping(true));
        viewFlow.setSideBuffer(models.size()); // 实际图片张数
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(models.size() * 1000); // 设置初始位置
        viewFlow.startAutoFlow();
    }

    /**
     * Without a stored user every button only prompts to log in; with one, the view id picks a
     * broadcast or an activity.
     */
    private class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Share.getObject(ShareKeys.USER_INFO) == null) {
                ToastHelper.getInstance(context).show("请先登录");
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
            } else {
                int id = v.getId();

                if (id == R.id.head_left_btn) {
                    Intent intent = new Intent();
                    // The back button sends the finishEMBOX broadcast instead of finishing the
                    // activity here; btn_find likewise only broadcasts findbox.
                    intent.setAction("finishEMBOX");
                    context.sendBroadcast(intent);
                } else if (id == R.id.head_right_text) {
                    UserInfo sUserInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

                    if (sUserInfo == null) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        startActivity(new Intent(context, SwitchUserActivity.class));
                    }
                } else if (id == R.id.tv_overview) {
                    UserInfo sUserInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

                    if (sUserInfo == null) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        startActivity(new Intent(context, MedicinesListOverviewActivity.class));
                    }
                } else if (id == R.id.btn_find) {
                    Intent intent = new Intent();
                    intent.setAction("findbox");
                    context.sendBroadcast(intent);
                } else if (id == R.id.btn_fwjh) {
                    Intent intent = new Intent();
                    intent.setClass(context, MedicationPlanActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Slot clicks pass the slot number 1 to 8 with the view's tag; with no stored user the click
     * opens login and no slot changes.
     */
    private class PillClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int tag = Integer.valueOf(v.getTag().toString());
            logger.debug(tag + "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
            int id = v.getId();

            if (Share.getObject(ShareKeys.USER_INFO) == null) {
                ToastHelper.getInstance(context).show("请先登录");
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
                return;
            }

            if (id == R.id.iv_m1) {
                selectSlot(tag, 1);
            } else if (id == R.id.iv_m2) {
                selectSlot(tag, 2);
            } else if (id == R.id.iv_m3) {
                selectSlot(tag, 3);
            } else if (id == R.id.iv_m4) {
                selectSlot(tag, 4);
            } else if (id == R.id.iv_m5) {
                selectSlot(tag, 5);
            } else if (id == R.id.iv_m6) {
                selectSlot(tag, 6);
            } else if (id == R.id.iv_m7) {
                selectSlot(tag, 7);
            } else if (id == R.id.iv_m8) {
                selectSlot(tag, 8);
            } else if (id == R.id.iv_showImage) {
                Intent intent = new Intent();
                intent.setClass(context, OperationActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so slots, counts and the countdown are read again each
        // time the fragment comes back.
        refreshData();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener removes itself on its first global layout, so the check runs once per view
        // creation; below API 16 the older removeGlobalOnLayoutListener name is used.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // SHOW_MAIN_GUIDE defaults to true, so the guide shows on first run and the flag
                // is then stored as false.
                Boolean firstRun = Share.getBoolean(ShareKeys.SHOW_MAIN_GUIDE, true);
                logger.debug(firstRun);

                if (firstRun) {
                    showGuide();
                    Share.putBoolean(ShareKeys.SHOW_MAIN_GUIDE, false);
                }
            }
        });
    }

    /**
     * Highlights planButton with alpha 150, padding 20 and radius 3, without an arrow or
     * auto-dismiss, and adds one hint item pointing at the plan button.
     */
    public void showGuide() {
        GuideBuilder builder = new GuideBuilder();

        builder.setTargetView(planButton).setAlpha(150).setHighTargetPadding(20)
                .setRadius(3).setAutoDismiss(false).setShowArrow(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangeListener() {

            @Override
            public void onShown() {
            }

            @Override
            public void onDismissed() {
            }
        });

        builder.addComponent(new GuideItem("点击“服药计划”按钮\n制定您的服药计划", R.drawable.eksp_hl_up_right));
        guideView = builder.build();
        guideView.setDismissable(false);
        guideView.show(getActivity());
    }
}
