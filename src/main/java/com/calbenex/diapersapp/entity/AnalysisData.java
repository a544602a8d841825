/*
 * Holds one result of the diaper analysis algorithm and turns it into app state. saveData parses
 * the algorithm's JSON into another AnalysisData through the @ParseField keys. copyData then moves
 * the values into this object, deriving status, the stink flag and millisecond timings. Finally,
 * calculationNumbers reconciles urine and fart counts with values kept in preferences and raises
 * notifications. Keeping one instance across calls matters, because lastIsFart is carried only in
 * this object and drives fart counting.
 */
package com.calbenex.diapersapp.entity;

import android.content.Context;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.lib.parser.EntityParser;
import com.calbenex.lib.annotation.ParseField;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import java.io.Serializable;
import java.util.Calendar;

import static com.calbenex.diapersapp.entity.ActivityStatus.BLUETOOTH_OFF;
import static com.calbenex.diapersapp.entity.ActivityStatus.CHANGE_DIAPER;
import static com.calbenex.diapersapp.entity.ActivityStatus.NORMAL_DAY;
import static com.calbenex.diapersapp.entity.ActivityStatus.NORMAL_NIGHT;
import static com.calbenex.diapersapp.entity.ActivityStatus.NOT_INSTALL;
import static com.calbenex.diapersapp.entity.ActivityStatus.SHIT;
import static com.calbenex.diapersapp.entity.ActivityStatus.URINE_LESS;
import static com.calbenex.diapersapp.entity.ActivityStatus.URINE_MORE;

public class AnalysisData implements Serializable {
    @ParseField(key = "UrineCap")
    public double urineCapacity = 0 ;						// 当前尿量容量
    /**
     * Raw algorithm state code; copyData maps it to status via getLuaState, and code 3 also sets
     * isStinkState.
     */
    @ParseField(key = "State")
    private int luaState;							// 当前算法状态
    /**
     * Not parsed: copyData derives it from luaState, urineCapacity and the hour of day.
     */
    public ActivityStatus status = BLUETOOTH_OFF ;                       // 尿片处在的状态
    @ParseField(key = "IsUrine")
    public boolean isUrine = false ;								// 是否尿液
    @ParseField(key = "IsFart")
    public boolean isFart = false;                     //放屁
    public int fartNums = 0;                //放屁次数
    @ParseField(key = "IsNotNormal")
    public boolean isNotNormal = false ;                    // 是否有异常
    /**
     * copyData always resets this to 0, whatever the parsed result holds.
     */
    public double bacteria = 0 ;                                    // 当前细菌度
    @ParseField(key = "DiaperQualityArrayCap")
	public double waterAvg = 0 ;								// 湿度的平均值
    @ParseField(key = "DiaperQualityArrayAir")
	public double airAvg = 0 ;									// 透气性平均值
    @ParseField(key = "DiaperQualityArrayCom")
    public double comfortableAvg = 0 ;                          // 舒适平均值
    @ParseField(key = "RedAssP")
	public double redAssProbability = 0 ;                   	// 红屁屁概率
    @ParseField(key = "CAPTH")
	public double lastCap = 0 ;									// 最后的Cap值
    @ParseField(key = "TEMPTH")
	public double lastTemp = 0 ;	                // 最后一次的温度
    @ParseField(key = "VOCTH")
	public double tempRS = 0 ;				//修正后的RS
    @ParseField(key = "RHTH")
    public double humidityMeanThreshold = 0;
    @ParseField(key = "UrineTimes")
    public int urineNums = 0 ;                   					// 尿次数
    /**
     * Parsed in seconds, then stored in milliseconds by copyData.
     */
    @ParseField(key = "NotNormalStartTime")
    public long startNotNormalTime = 0 ;                                    // 非正常状态开始时间(s)
    public long notNormalTimeLen = 0 ;                                      // 非正常状态维持时间(ms)
    public boolean isStinkState = false;     // 是否臭了
    public boolean isOffLineData = false;    // 是否是离线数据
    @ParseField(key = "IsDataError")
    public boolean isDataError = false;      // 是否是异常数据（因某种原因导致判断错误）
    @ParseField(key = "IsLowPower")
    public boolean isNoPower = false;        // 是否电量不足
    @ParseField(key = "IsWaterInside")
    public boolean isWater = false;
    @ParseField(key = "bFastHeat")
    public boolean writeFastHeat = false;
    public boolean maybelost = false;

    /**
     * Holds the isFart of the previous calculationNumbers call, so a fart is counted only on a
     * false-to-true change; init does not reset it.
     */
    private boolean lastIsFart = false;//上一次放屁的情况

    public AnalysisData(){
        this.init() ;
    }

    /* 初始化 */
    public void init(){
        // Resets parsed and derived fields to defaults; luaState and lastIsFart keep their values.
        urineCapacity = 0 ;						// 当前尿量容量
        bacteria = 0 ;                                    // 当前细菌度
        status = BLUETOOTH_OFF ;                       // 尿片处在的状态
        isUrine = false ;								// 是否尿液
        isNotNormal = false ;                    // 是否有异常
        redAssProbability = 0 ;                   	// 红屁屁概率
        waterAvg = 0 ;								// 湿度的平均值
        airAvg = 0 ;									// 透气性平均值
        comfortableAvg = 0 ;                          // 舒适平均值
        urineNums = 0 ;                   					// 尿次数
        notNormalTimeLen = 0 ;                                      // 非正常状态维持时间(ms)
        lastCap = 0 ;									// 最后的Cap值
        lastTemp = 0 ;	                // 最后一次的温度
        tempRS = 0 ;				//修正后的RS
        humidityMeanThreshold = 0;
        startNotNormalTime = 0 ;                                    // 非正常状态开始时间(s)
        isFart = false;
        fartNums = 0;
        isStinkState = false;
        isOffLineData = false;
        isDataError = false;
        isNoPower = false;
        isWater = false;
        writeFastHeat = false;
        maybelost = false;
    }

    /* 尿片是否便便了 */
    public boolean isShit(){
        return ActivityStatus.isShit(status) ;
    }

    /* 尿片是否处于尿湿状态 */
    public boolean isUrine(){
        // Checks the derived status, whereas the isUrine field holds the algorithm's raw flag;
        // they can differ, e.g. luaState 0 with the flag true still gives NORMAL_DAY or
        // NORMAL_NIGHT.
        if(status == URINE_LESS || status == URINE_MORE)
            return true ;
        else
            return false ;
    }

    /* 生成舒适度平均值实体 */
    public ComfortAvgEntity getComfortEntity(Context context) {
        ComfortAvgEntity entity = new ComfortAvgEntity();
        // User and baby ids come from preferences and default to 0 when missing; the date is the
        // time of this call.
        entity.setUserId(PrefsUtils.getInt(context, "id", 0));
        entity.setAirAvg(this.airAvg);
        entity.setBabyId(PrefsUtils.getInt(context, "baby_id", 0));
        entity.setComfortableAvg(this.comfortableAvg);
        entity.setDate(System.currentTimeMillis());
        entity.setWaterAvg(this.waterAvg);
        return entity;
    }

    /* 更新数据 */
	public void saveData(Context context, String resultJson) {
        // An empty result leaves every field unchanged.
        if (!StringUtils.isEmpty(resultJson)) {
            try {
                // copyData must run before calculationNumbers, which reads the urineNums, isFart
                // and isWater just copied.
                AnalysisData data = (AnalysisData) EntityParser.parse(AnalysisData.class, resultJson);//这个是算法库返回的数据
                copyData(context, data);
                calculationNumbers(context);
            } catch (Exception e) {
                // Any exception from parsing, copying or counting is only logged; fields copied
                // before the failure keep their new values.
                e.printStackTrace();
                LogUtils.error("AlgorithmAdapter", "Fail to parser result data!");
            }
        }

	}

    /**
     * 算法输出数据保存到成员变量
     * @param context
     * @param data
     */
    private void copyData(Context context, AnalysisData data) {
        this.isNotNormal = data.isNotNormal;
        this.urineCapacity = data.urineCapacity;
        this.isFart = data.isFart;
        this.airAvg = data.airAvg;
        this.waterAvg = data.waterAvg;
        this.comfortableAvg = data.comfortableAvg;
        this.bacteria = 0;
        this.redAssProbability = data.redAssProbability;
        this.lastCap = data.lastCap;
        this.lastTemp = data.lastTemp;
        this.tempRS = data.tempRS;
        this.urineNums = data.urineNums;
        this.humidityMeanThreshold = data.humidityMeanThreshold;
        this.luaState = data.luaState;
        // Must be set before getLuaState below, which reads this.isUrine for state 3.
        this.isUrine = data.isUrine;
        this.status = getLuaState(context, data.luaState, data.urineCapacity);
        this.isWater = data.isWater;
        this.isStinkState = data.luaState == 3;
        // Example: 1000 s from the algorithm becomes 1,000,000 ms here.
        this.startNotNormalTime = data.startNotNormalTime * 1000;

        // A zero or negative start means no abnormal period, so the duration is 0 rather than the
        // time since the epoch.
        if (data.startNotNormalTime > 0) {
            this.notNormalTimeLen = System.currentTimeMillis() - data.startNotNormalTime * 1000;
        } else {
            this.notNormalTimeLen = 0;
        }
        this.isDataError = data.isDataError;
        this.isNoPower = data.isNoPower;
        this.writeFastHeat = data.writeFastHeat;
        this.maybelost = data.maybelost;
    }

    /**
     * 统计放屁和尿次数
     */
    private void calculationNumbers(Context context) {
        // Stored counts outlive this object, so each new result is compared with them rather than
        // with this object's previous values.
        int spUrineNum = PrefsUtils.getInt(context, "urine_num", 0);
        int spFartNum = PrefsUtils.getInt(context, "fart_num", 0);
        long fartTime = PrefsUtils.getLong(context, "fart_time", 0L);

        // Equivalent to urineNums <= spUrineNum. A count that has not risen changes nothing,
        // except that a count of 0 resets the stored value, e.g. stored 4 and result 0 stores 0.
        if (spUrineNum == urineNums || urineNums <= spUrineNum) {
            if (urineNums == 0) {
                PrefsUtils.putInt(context, "urine_num", 0);
            }
        } else {
            LogUtils.debug("AlgorithmAdapter", "Urine add one times " + urineNums);
            // A rise is stored, but the first urination gets no notification. E.g. stored 0 and
            // result 1 stores 1 silently, while stored 2 and result 3 stores 3 and notifies with
            // the count 3.
            PrefsUtils.putInt(context, "urine_num", urineNums);
            if (urineNums > 1) {
                NoticeHelper.getInstance().showNotificationWithSound(
                                    context.getString(R.string.bluetooth_notice_content5, String.valueOf(urineNums)),
                                    12, false);
            }
        }
        // If the last stored fart fell on an earlier day, the stored count is reset to 0 before
        // counting this result.
        if (fartTime > 0 && !DateUtils.isSameDay(fartTime, System.currentTimeMillis())) {
            LogUtils.debug("AlgorithmAdapter", "Clear fart time = 0" );
            // The local copy is cleared too, so the increment below starts again from 0.
            spFartNum = 0;
            PrefsUtils.putInt(context, "fart_num", 0);
        }

        // Counts only a rising edge: results with isFart true, true, false, true add two in total.
        if (isFart == true && lastIsFart != isFart) {
            spFartNum = spFartNum + 1;
            LogUtils.debug("AlgorithmAdapter", "Fart add one times " + spFartNum);
            fartNums = spFartNum;
            PrefsUtils.putInt(context, "fart_num", spFartNum);
            // The time is stored so the day check above can reset the count on a later day.
            PrefsUtils.putLong(context, "fart_time", System.currentTimeMillis());
            NoticeHelper.getInstance().showNotificationWithSound(
                                    context.getString(R.string.home_baby_fart),
                                    15, false);
        } else {
            // Without a new fart, fartNums still mirrors the stored, possibly just-reset, day
            // count.
            fartNums = spFartNum;
        }

        // Unlike the fart notice, this repeats on every result where isWater is true.
        if (isWater) {
            NoticeHelper.getInstance().showNotificationWithSound(context.getString(R.string.home_device_water), 16, false);
        }

        // Updated last so the next call compares against this result.
        lastIsFart = isFart;
    }

    /**
	 * 获取状态
	 */
    private ActivityStatus getLuaState(Context context, int luaState, double cap) {
        ActivityStatus activityStatus = BLUETOOTH_OFF;
        Calendar mCalendar = Calendar.getInstance();
        // Day runs from 08:00 through 21:59 by HOUR_OF_DAY in the default time zone; hours 22 to 7
        // give NORMAL_NIGHT.
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

        // Codes outside 0..5 leave BLUETOOTH_OFF.
        switch (luaState) {
            case 0:
                if (hour >= 8 && hour <= 21) {
                    activityStatus = NORMAL_DAY;
                } else {
                    activityStatus = NORMAL_NIGHT;
                }
                break;
            case 1:
                if (isUrineMore(context, cap)) {
                    activityStatus = URINE_MORE;
                } else {
                    activityStatus = URINE_LESS;
                }

                break;
            case 2:
                activityStatus = SHIT;
                break;
            case 3:
                // State 3, the stink state, is wet or normal depending on the isUrine flag copied
                // just before this call.
                if (isUrine) {
                    if (isUrineMore(context, cap)) {
                        activityStatus = URINE_MORE;
                    } else {
                        activityStatus = URINE_LESS;
                    }
                } else if (hour >= 8 && hour <= 21) {
                    activityStatus = NORMAL_DAY;
                } else {
                    activityStatus = NORMAL_NIGHT;
                }
                break;
            case 4:
                activityStatus = CHANGE_DIAPER;
                break;
            case 5:
                activityStatus = NOT_INSTALL;
                break;
        }

        return activityStatus;
    }

    /**
     * 尿多尿少
     * @param cap
     * @return
     */
    private boolean isUrineMore(Context context, double cap) {
        boolean isMore = false;
        // The threshold comes from the "progress" preference, default 0.
        int progress = PrefsUtils.getInt(context,"progress", 0);
        // At or below 60 a fixed limit of 60 applies and is strict: cap 60 is less, 61 is more.
        // Above 60 the preference itself is the limit and is inclusive: with progress 80, cap 79
        // is less and cap 80 is more.
        if (progress <= 60) {//半格一下默认是60的阈值
            if (cap > 60) {
                isMore = true;
            } else {

                isMore = false;
            }

        } else if (cap >= progress) {
            isMore = true;
        } else {
            isMore = false;
        }
        return isMore;
    }

    public void setLuaState(int luaState) {
        this.luaState = luaState;
    }

    @Override
    public String toString() {
        // notNormalTimeLen is shown in whole minutes, e.g. 150000 ms prints 2.
        return "AnalysisData{" +
                "isNotNormal=" + isNotNormal +
                ", urineCapacity=" + urineCapacity +
                ", luaState=" + luaState +
                ", status=" + status +
                ", isUrine=" + isUrine +
                ", isFart=" + isFart  +
                ", bacteria=" + bacteria +
                ", waterAvg=" + waterAvg +
                ", airAvg=" + airAvg +
                ", comfortableAvg=" + comfortableAvg +
                ", redAssProbability=" + redAssProbability +
                ", lastCap=" + lastCap +
                ", lastTemp=" + lastTemp +
                ", tempRS=" + tempRS +
                ", humidityMeanThreshold=" + humidityMeanThreshold +
                ", urineNums=" + urineNums +
                ", notNormalTimeLen=" + notNormalTimeLen / 60000 +
                ", fartNums=" + fartNums + 
                ", isStinkState=" + isStinkState +
                ", isOffLineData=" + isOffLineData +
                ", startNotNormalTime=" + DateUtils.formatTime(this.startNotNormalTime) +
                ", isDataError=" + isDataError +
                ", isNoPower=" + isNoPower +
                ", isWater=" + isWater +
                ", writeFastHeat=" + writeFastHeat +
                ", maybelost=" + maybelost +
                '}';
    }

}
