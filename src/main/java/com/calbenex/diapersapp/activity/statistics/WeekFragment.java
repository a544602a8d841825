/*
 * Shows one week of diaper statistics as a bar chart with day labels, together with comfort
 * figures and a peak-time label, and lets the user step between weeks. Clicks run changeWeek, then
 * updatePreButton and loadWeek, all sharing the year, week, currentYear and currentWeek fields.
 * loadWeek fills the mLabelsOne and mValuesOne arrays, which setupChart hands to the chart. Week
 * statistics are cached in weekMap under a year-plus-week key, and several refresh events clear
 * that cache. Comfort values come from a request answered in onMessage, fall back to values saved
 * in preferences, and may be replaced by a weighted average of stored entries.
 */
package com.calbenex.diapersapp.activity.statistics;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.StackBarChartView;
import com.db.chart.view.a.a_2;
import com.mob.tools.utils.h;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.dao2.ComfortAvgDao;
import com.calbenex.diapersapp.db.helper.PeakTimeCounter;
import com.calbenex.diapersapp.db.helper.StatsCalculator;
import com.calbenex.diapersapp.db.helper.StatsState;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.ComfortAvgEntity;
import com.calbenex.diapersapp.entity.ComfortableEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.WeekStatiscsEntity;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.service.SynchService;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.activity.BaseFragment;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.task.TrackedAsyncTask;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.DensityUtils;
import com.calbenex.lib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekFragment extends BaseFragment implements Handler.Callback {

    private DisplayMetrics dm;
    private Calendar calendar;
    /**
     * First weekday used for every week-number and week-year calculation; the constructor may
     * change it.
     */
    private int firstDayIndex = Calendar.MONDAY;

    /**
     * Day labels for the chart's x axis, overwritten in place by updateLabels with "MM.dd" dates
     * of the shown week.
     */
    private String[] mLabelsOne = {"0", "1", "2", "3", "4", "5", "6"};
    /**
     * Only row 0 is written (by loadWeek) and passed to the chart as its data set; each slot is
     * one day's total capacity.
     */
    private final float[][] mValuesOne = {{0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}};
    private int week = 0;            // 当前周数
    /**
     * Upper bound for forward navigation in the shown year; while browsing a past year changeWeek
     * sets it to that year's last week.
     */
    private int currentWeek = 0;   // 显示的最新周【当前周】
    private int year = 0;
    private int currentYear = 0;

    /**
     * Cleared by onClick before it changes weeks and set again at the end of loadWeek, so a click
     * arriving in between only shows a toast.
     */
    private boolean isCanClick = true;

    @ViewInject(id = R.id.swiperefreshlayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(id = R.id.week_bt_pre, click = true)
    private ImageButton mBtPre;
    @ViewInject(id = R.id.week_bt_next, click = true)
    private ImageButton mBtNext;
    @ViewInject(id = R.id.stackedchart1)
    private StackBarChartView mChart;
    @ViewInject(id = R.id.state_one)
    private TextView mLegendOneRed;
    @ViewInject(id = R.id.state_two)
    private TextView mLegendOneGreen;
    @ViewInject(id = R.id.week_tv_time)
    private TextView mTvTime;
    @ViewInject(id = R.id.week_tv_date)
    private TextView mTvDate;
    @ViewInject(id = R.id.week_tv_love)
    private TextView mTvLove;
    @ViewInject(id = R.id.week_tv_water)
    private TextView mTvWater;
    @ViewInject(id = R.id.week_tv_ventilation)
    private TextView mTvVertilation;

    private ComfortAvgDao mComfortableDao = MainApplication.getInstance().getComfortAvgDao();
    private StatsCalculator statisHelper = new StatsCalculator();
    /**
     * Cache of week statistics keyed by year followed by week, e.g. year 2024 week 7 gives
     * "20247".
     */
    private Map<String, WeekStatiscsEntity> weekMap = new HashMap<>();
    private StatsState mComfortHelper = new StatsState();
    private PeakTimeCounter mOftenTimeHelper = new PeakTimeCounter();
    /**
     * Read once when the fragment is built; USER_SWITCH and UPDATE_BABY_INFO events replace it.
     */
    private BabyEntity babyInfo = MainApplication.getInstance().getBaby(PrefsUtils.getInt(getAppContext(), "baby_id", 0));
    private Handler mHandler = new Handler();
    /**
     * Run by the chart animation when it ends; it schedules a second runnable 500 ms later that
     * only writes a debug log.
     */
    private Runnable endAction = new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogUtils.debug(TAG, "the end of Animation should do something");
                }
            }, 500);
        }
    };

    public WeekFragment() {
        // For non-domestic configurations weeks start on day value 1, which equals
        // Calendar.SUNDAY; otherwise Monday is kept.
        if (!AppConfig.isDomestic()) {
            firstDayIndex = 1;
        }
    }

    /**
     * Formats as month.day with two digits each, so March 5 becomes "03.05"; a new formatter is
     * built per call.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        return format.format(date);
    }

    /**
     * 加载一周数据
     */
    private synchronized void loadWeek(int year, int week, boolean refresh) {
        // Same key format as weekMap, built by plain concatenation of year and week.
        StringBuilder key = new StringBuilder();
        key.append(year).append(week);
        mChart.b((a_2) null);
        WeekStatiscsEntity statisEntity = null;
        // With refresh the statistics are recomputed and stored first, so the lookup below finds
        // the fresh entry and skips a second computation.
        if (refresh) {
            statisEntity = statisHelper.getWeekStatistics(year, week);
            weekMap.put(key.toString(), statisEntity);
        }

        if (weekMap.containsKey(key.toString())) {
            statisEntity = weekMap.get(key.toString());
        } else {
            statisEntity = statisHelper.getWeekStatistics(year, week);
            weekMap.put(key.toString(), statisEntity);
        }

        // Copies exactly seven daily totals from the entity into chart row 0, Monday-first or
        // Sunday-first according to firstDayIndex.
        for (int i = 0; i < 7; i++) {
            mValuesOne[0][i] = (float) statisEntity.getTotalCapacity()[i];
        }

        // Labels must be rebuilt before setupChart, because the data set is created from the
        // current label array.
        updateLabels();
        setupChart(true);
        isCanClick = true;
    }

    /**
     * Both setupChart and replayAnimation reach the chart animation through this method, handing
     * it endAction.
     */
    private void animateChart(ChartView chartView, Runnable action) {
        a_2 anim = new a_2().a(0.5f, new int[]{0, 1, 2,
                3, 4, 5, 6}).a(action);
        chartView.a(anim);
    }

    private void showComfort(ComfortableEntity entity) {
        // Shows the server values first and saves them to preferences, so loadComfortCache can
        // show them later when a request fails.
        mTvLove.setText(entity.getComfortable());
        mTvVertilation.setText(entity.getAirPermeability());
        mTvWater.setText(entity.getWaterAbsorption());
        PrefsUtils.putString(getAppContext(), "waterAbsorption", entity.getWaterAbsorption());
        PrefsUtils.putString(getAppContext(), "airPermeability", entity.getAirPermeability());
        PrefsUtils.putString(getAppContext(), "comfortable", entity.getComfortable());
        // Averages replace the shown values only when air permeability is not the "--" placeholder
        // and AppConfig.sensitivity is exactly 3.
        if (!entity.getAirPermeability().equals("--")) {
            if (AppConfig.sensitivity == 3) {
                showAverages();
            }
        }
    }

    private void setupChart(boolean immediate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On entry click the legend matching the set index pulses: scales to 1.1 over 100 ms,
            // then back to 1 over 100 ms.
            mChart.setOnEntryClickListener(new com.db.chart.a.a() {
                @SuppressLint("NewApi")
                @Override
                public void a(int setIndex, int entryIndex, Rect rect) {
                    if (setIndex == 0) {
                        mLegendOneRed.animate().scaleY(1.1f).scaleX(1.1f).setDuration(100)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLegendOneRed.animate().scaleY(1f).scaleX(1f).setDuration(100);
                                    }
                                });
                    } else {
                        mLegendOneGreen.animate().scaleY(1.1f).scaleX(1.1f).setDuration(100)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLegendOneGreen.animate().scaleY(1f).scaleX(1f).setDuration(100);
                                    }
                                });
                    }
                }
            });
        }

        // Dashed grey grid paint (10 px on, 20 px off); it is built here but not passed to the
        // chart below.
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#dad8d6"));
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(com.db.chart.a_2.a(.75f));

        // A new data set is built from the shared arrays on every call, so values written by
        // loadWeek show up the next time the chart is set up.
        com.db.chart.b.b dataSet = new com.db.chart.b.b(mLabelsOne, mValuesOne[0]);
        dataSet.a(getResources().getColor(R.color.week_urine));
        mChart.a(dataSet);
        mChart.setBarSpacing(com.db.chart.a_2.a(20));
        mChart.setRoundCorners(com.db.chart.a_2.a(1));
        mChart.a(true)
                .b(getResources().getColor(R.color.text_content))
                .a(new DecimalFormat("###'ml'")).c(500).b(
                AxisController.LabelPosition.OUTSIDE).b(true).a(
                AxisController.LabelPosition.OUTSIDE);

        // immediate true runs the animation and then endAction; false calls the chart's a()
        // instead.
        if (immediate) {
            animateChart(mChart, endAction);
        } else {
            mChart.a();
        }
    }

    /**
     * 切换 周
     *
     * @param isNext
     */
    private void changeWeek(boolean isNext) {
        // At the newest week of the current year, forward does not move the week; it shows a toast
        // and hides the next button.
        if (isNext) {
            if (year == currentYear && week + 1 > currentWeek) {
                ToastUtils.show(getActivity(), getString(R.string.date_up));
                mBtNext.setVisibility(View.INVISIBLE);
            } else {
                week = week + 1;
            }
        } else {
            // Any step back makes a newer week reachable, so the next button is shown again.
            mBtNext.setVisibility(View.VISIBLE);
            week = week - 1;
        }

        try {
            // Stepping forward past the last week of a past year rolls to week 1 of the next year,
            // and the bound becomes today's week if that year is current, otherwise that year's
            // last week.
            if (week > currentWeek && year < currentYear) {
                year = year + 1;
                week = 1;
                if (year == currentYear) {
                    currentWeek = DateUtils.getWeekOfYear(System.currentTimeMillis(),
                            firstDayIndex);
                } else {
                    currentWeek = DateUtils.getLastWeekOfYear(year);
                }
            }

            // Going back before week 1 moves to the previous year. The week and the bound are both
            // set from that year's getLastWeekOfYear.
            if (week <= 0) {
                week = DateUtils.getLastWeekOfYear(year - 1);
                year--;
                currentWeek = week;

                Date date = DateUtils.getDateOfWeek(year, week);
                mTvDate.setText(Html.fromHtml(getString(R.string.week_date, formatDate(date), formatDate(DateUtils.getWeekEnd(date)))));
            } else if (week > currentWeek) {
                ToastUtils.show(getActivity(), getString(R.string.date_down));
                return;
            } else {
                Date date = DateUtils.getDateOfWeek(year, week);
                // At the newest week of the current year the next button is hidden; both branches
                // set the same date text.
                if (year == currentYear && week == currentWeek) {
                    mTvDate.setText(Html.fromHtml(getString(R.string.week_date, formatDate(date), formatDate(DateUtils.getWeekEnd(date)))));
                    mBtNext.setVisibility(View.INVISIBLE);
                } else {
                    mTvDate.setText(Html.fromHtml(getString(R.string.week_date, formatDate(date), formatDate(DateUtils.getWeekEnd(date)))));
                }
            }
        } catch (CommException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否显示左箭头
     */
    private void updatePreButton() {
        // Hidden by default, so no baby record means no back arrow.
        int visibility = View.INVISIBLE;
        if (babyInfo != null) {
            long createdTime = babyInfo.getCreatedTime();
            Calendar babyCalendar = Calendar.getInstance();
            babyCalendar.setTimeInMillis(createdTime);
            // The baby's creation time is converted to a week-year and week with the same first
            // weekday as the display, so the two can be compared directly.
            int wi = DateUtils.getWeekYear(babyCalendar.getTimeInMillis(), firstDayIndex);
            int ww = DateUtils.getWeekOfYear(babyCalendar.getTimeInMillis(), firstDayIndex);
            // Back stays visible while the shown week is later than the creation week or lies in
            // another week-year; e.g. created in week 10 of the shown year and showing week 10
            // hides it.
            if (wi != this.year || ww < this.week) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
        }
        mBtPre.setVisibility(visibility);
    }

    private void updateLabels() {
        try {
            // Each label is start date plus i days: a week starting 03.04 gives 03.04, 03.05 up to
            // 03.10.
            Date startDate = DateUtils.getDateOfWeek(year, week);
            DateUtils.getWeekEnd(startDate);
            Calendar tempCalendar = Calendar.getInstance();
            for (int i = 0; i < 7; i++) {
                tempCalendar.setTime(startDate);
                tempCalendar.add(Calendar.DATE, i);
                mLabelsOne[i] = formatDate(tempCalendar.getTime());
            }
        } catch (CommException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback for comfort values: the last ones saved by showComfort, or "--" for any missing
     * key.
     */
    private void loadComfortCache() {
        final String excTxt = "--";
        mTvLove.setText(PrefsUtils.getString(getAppContext(), "comfortable", excTxt));
        mTvVertilation.setText(PrefsUtils.getString(getAppContext(), "airPermeability", excTxt));
        mTvWater.setText(PrefsUtils.getString(getAppContext(), "waterAbsorption", excTxt));
        if (AppConfig.sensitivity == 3) {
            showAverages();
        }
    }

    /**
     * Replaces the three comfort texts with averages over at most 10 entries from findNewest, or
     * "--" for each when none are returned.
     */
    private void showAverages() {
        List<ComfortAvgEntity> entities = mComfortableDao.findNewest(10);
        if (!ListUtil.isEmpty(entities)) {
            double total_wa = 0.0;
            double total_pa = 0.0;
            double total_ca = 0.0;
            double total_weight = 0.0;
            int size = entities.size();
            // A single entry is shown as is, with no weighting.
            if (size == 1) {
                ComfortAvgEntity comAvg = entities.get(0);
                total_wa = comAvg.getWaterAvg();
                total_pa = comAvg.getAirAvg();
                total_ca = comAvg.getComfortableAvg();
            } else {
                // weighted average, newer entries weigh more
                double ratio = 0.85;
                // Weight is 0.85 raised to the distance from the end of the list. For three
                // entries with water values 60, 70, 80 the weights are 0.7225, 0.85 and 1, summing
                // to 2.5725, so (43.35 + 59.5 + 80) / 2.5725 = 71.08.
                for (int i = 0; i < size; i++) {
                    double weight = Math.pow(ratio, size - i - 1);
                    total_weight += weight;
                    ComfortAvgEntity comAvg = entities.get(i);
                    total_wa += weight * comAvg.getWaterAvg();
                    total_pa += weight * comAvg.getAirAvg();
                    total_ca += weight * comAvg.getComfortableAvg();
                }
                total_wa = total_wa / total_weight;
                total_pa = total_pa / total_weight;
                total_ca = total_ca / total_weight;
            }
            // Casting to int truncates, so 71.08 shows as "71%".
            mTvLove.setText((int) total_ca + "%");
            mTvVertilation.setText((int) total_pa + "%");
            mTvWater.setText((int) total_wa + "%");
        } else {
            mTvLove.setText("--");
            mTvVertilation.setText("--");
            mTvWater.setText("--");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        dm = new DisplayMetrics();
        // Screen metrics are read into dm before the layout is inflated.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return inflater.inflate(R.layout.fragment_week, null);
    }

    @Override
    public void initData() {
        // Resets the display to the current week and year and reloads everything for them; several
        // refresh events call this again.
        calendar = Calendar.getInstance();
        mBtNext.setVisibility(View.INVISIBLE);
        // The shown week and the forward bound both start at today's week.
        currentWeek = week = DateUtils.getWeekOfYear(System.currentTimeMillis(),
                firstDayIndex);
        currentYear = year = DateUtils.getWeekYear(System.currentTimeMillis(),
                firstDayIndex);
        try {
            Date startDate = DateUtils.getDateOfWeek(year, week);
            Date endDate = DateUtils.getWeekEnd(startDate);
            mTvDate.setText(Html.fromHtml(getString(R.string.week_date, formatDate(startDate), formatDate(endDate))));
        } catch (CommException e) {
            e.printStackTrace();
        }
        updatePreButton();
        loadWeek(year, week, false);
        // Peak-time loading runs on the thread pool, off the main thread; the comfort request
        // answers through onMessage.
        new OftenTimeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                , new Integer[0]);
        RequestHelper.getComfortData(this);
    }

    @Override
    protected void initView(View view) {
        mLegendOneGreen.setVisibility(View.INVISIBLE);
        // Chart width is screen width minus 40 dp, and height is 23/40 of screen width, e.g. 1080
        // px wide gives 621 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mChart.getLayoutParams();
        int sw = DensityUtils.getScreenWidth(getActivity());
        params.width = sw - DensityUtils.dip2px(getAppContext(), 40);
        params.height = sw * 23 / 40;
        mChart.setLayoutParams(params);
    }

    @Override
    public void onMessage(TaskMessage msg, Object... objArrs) {
        // A result code other than 1000 counts as failure: task 26 falls back to cached comfort
        // values and task 23 stops the refresh spinner.
        if (msg.resultCode != 1000) {
            if (msg.taskId == 26) {
                loadComfortCache();
            } else if (msg.taskId == 23) {
                swipeLayout.setRefreshing(false);
            }
            return;
        }
        switch (msg.taskId) {
            case 23:
                swipeLayout.setRefreshing(false);
                SimpleResultEntity entity = (SimpleResultEntity) msg.result;
                if (entity != null && entity.isResultOk()) {
                    LogUtils.debug(TAG, "entity: " + entity);
                    // The message is parsed as a record count; a non-number makes parseInt throw
                    // here.
                    int count = Integer.parseInt(entity.getMessage());
                    if (count > 0) {
                        // The request parameters carry the range as strings; a positive count
                        // starts a download from startTime to time.
                        long time = Long.parseLong(msg.params.getString("time"));
                        long startTime = Long.parseLong(msg.params.getString("startTime"));
                        LogUtils.debug(TAG, "is exist day before time:" + com.calbenex.diapersapp.util.DateUtils.formatTime(time) + " count:" + count);
                        SynchService.startDownload(getAppContext(), startTime, time, false);
                    }
                }
                break;
            case 25:
                // nothing to do
                break;
            case 26:
                // A null comfort result is treated like a failure and shows the cached values.
                ComfortableEntity comforEntity = (ComfortableEntity) msg.result;
                if (comforEntity != null) {
                    showComfort(comforEntity);
                } else {
                    loadComfortCache();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replays the chart animation when the chart and end action both exist.
     */
    public void replayAnimation() {
        if (null != mChart && null != endAction) {
            animateChart(mChart, endAction);
        }
    }

    @Override
    public void initListeners() {
        // Setup refresh listener which triggers new data loading
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // synch diaper Info
                    SynchService.startAction(getAppContext(), "upload");
                    // synch week compute data
                    Date startDate = DateUtils.getDateOfWeek(year, week);
                    Date endDate = DateUtils.getWeekEnd(startDate);
                    SynchService.startDownload(getAppContext(), startDate.getTime(), endDate.getTime(), true);
                    h.a(0, 2000, WeekFragment.this);
                } catch (CommException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message what 0 ends the refresh spinner; returning false leaves other handling open.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                swipeLayout.setRefreshing(false);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (!isCanClick) {
            ToastUtils.show(getActivity(), R.string.click_notice);
            return;
        }
        isCanClick = false;
        switch (v.getId()) {
            case R.id.week_bt_next:
                mBtPre.setVisibility(View.VISIBLE);
                changeWeek(true);
                break;
            case R.id.week_bt_pre:
                changeWeek(false);
                break;
            default:
                break;
        }

        // Runs after either button, and also when forward was refused at the newest week, so the
        // chart is always redrawn and isCanClick restored.
        updatePreButton();
        loadWeek(year, week, false);
        try {
            Date startDate = DateUtils.getDateOfWeek(year, week);
            Date endDate = DateUtils.getWeekEnd(startDate);
            // DB Data
            if (statisHelper.countDayRecords(year, week) == 0) {
                // Http Data
                RequestHelper.getRecordCount(this, startDate.getTime(), endDate.getTime());
            }
        } catch (CommException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case REFRESH_STAT_DATA:
                // A count other than 1 clears the cache and reloads the shown week; a count of 1
                // jumps back to the current week through initData.
                if (event.count != 1) {
                    weekMap.clear();
                    loadWeek(year, week, true);
                } else {
                    initData();
                }
                break;
            case REFRESH_STAT_DATA_RESUME:
                initData();
                break;
            // Switching user reloads the baby, clears cached weeks, rebinds the calculator and
            // resets the peak-time counter, then shows an empty comfort entity before initData.
            case USER_SWITCH:
                babyInfo = MainApplication.getInstance().getBaby(PrefsUtils.getInt(getAppContext(), "baby_id", 0));
                weekMap.clear();
                statisHelper.rebindDaos();
                mOftenTimeHelper.reset();
                ComfortableEntity entity = new ComfortableEntity();
                showComfort(entity);
                initData();
                break;
            case UPDATE_BABY_INFO:
                BabyEntity baby = (BabyEntity) event.data;
                // A baby with a positive id either updates an existing one, when birthdays compare
                // unequal, or, if none was held, triggers a full reset and a download of the shown
                // week.
                if (baby != null && baby.getId() > 0) {
                    if (babyInfo != null) {
                        if (baby.getBirthday() != babyInfo.getBirthday()) {
                            babyInfo = baby;
                            updatePreButton();
                        }
                    } else {
                        babyInfo = baby;
                        updatePreButton();
                        weekMap.clear();
                        statisHelper.rebindDaos();
                        mOftenTimeHelper.reset();
                        ComfortableEntity entityBaby = new ComfortableEntity();
                        showComfort(entityBaby);
                        initData();
                        try {
                            Date startDate = DateUtils.getDateOfWeek(year, week);
                            Date endDate = DateUtils.getWeekEnd(startDate);
                            SynchService.startDownload(getAppContext(), startDate.getTime(), endDate.getTime(), true);
                        } catch (CommException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null baby or one with an id of zero or less clears the held baby and
                    // resets all statistics state.
                    babyInfo = null;
                    weekMap.clear();
                    statisHelper.rebindDaos();
                    mOftenTimeHelper.reset();
                    ComfortableEntity entityBaby = new ComfortableEntity();
                    showComfort(entityBaby);
                    initData();
                }
                break;
            case UPDATE_SYNC:
                // Only a count of 1 reloads the shown week from freshly computed statistics.
                if (event.count != 1) {
                    return;
                }
                weekMap.clear();
                loadWeek(year, week, true);
                break;
            case COMFORT_UPDATE:
                RequestHelper.getComfortData(this);
                break;
            case COMFORT_ADD:
                loadComfortCache();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    /**
     * Loads the peak-time counter on a background thread and writes its label on the main thread;
     * the counter is the shared mOftenTimeHelper, which event handlers reset.
     */
    protected class OftenTimeTask extends TrackedAsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            return loadOftenTime(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showOftenTime(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The return value carries nothing; the loaded state stays inside mOftenTimeHelper.
         */
        protected Integer loadOftenTime(Integer... params) {
            mOftenTimeHelper.load();
            return null;
        }

        /**
         * Called from onPostExecute, so the text view is updated on the main thread.
         */
        protected void showOftenTime(Integer result) {
            super.onPostExecute(result);
            mTvTime.setText(mOftenTimeHelper.peakLabel());
        }
    }
}
