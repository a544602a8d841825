/*
 * Finds the two busiest half-hour slots of the day from stored time ranges. load maps each range
 * to one of 48 slots through halfHourSlot and counts the hits, then findPeaks picks the top two.
 * peakLabel formats both slots as clock ranges. Counts accumulate across load calls, so reset must
 * run before reloading; reset also fetches the DAO again.
 */
package com.calbenex.diapersapp.db.helper;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.db.dao2.DataTimesDao;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 高峰时段统计
 * 
 * 
 */
public class PeakTimeCounter {
    // 访问时间数据库
    private DataTimesDao timesQueryDao = MainApplication.getInstance().getDataTimesDao() ;

    // 峰值时段
    private int peakSlot = 0, secondSlot = 0;
    
    // 日历，用于时间的计算
    private Calendar calendar = Calendar.getInstance();

    // 30分钟间隔时间分割
    private int[] slotCounts = new int[48];
    
    public PeakTimeCounter() {
        Arrays.fill(slotCounts, 0);
    }
    
    /**
     * Uses local clock fields. Within one hour the second half wins when the range leans past :30:
     * 10:20 to 10:45 gives (30-20)=10 <= (45-30)=15, so slot 21. Across hours only the start
     * counts, and a start at :50 or later rolls into the next hour, so 9:55 gives slot 20.
     */
    private int halfHourSlot(long start, long end) {
        // 取得时间点
        calendar.setTimeInMillis(start);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        
        calendar.setTimeInMillis(end);
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        int endMinute = calendar.get(Calendar.MINUTE);

        int slot;
        if (startHour == endHour) {
            if ((startMinute > 30 || endMinute > 30)
                    && ((startMinute >= 30 && endMinute > 30)
                            || (30 - startMinute) <= (endMinute - 30))) {
                slot = startHour * 2 + 1;
            } else {
                slot = startHour * 2;
            }
        } else {
            if (startMinute < 50) {
                if (startMinute < 30) {
                    slot = startHour * 2;
                } else {
                    slot = startHour * 2 + 1;
                }
            } else {
                slot = (startHour + 1) * 2;
            }
        }

        // A start at 23:50 or later computes slot 48, which is clamped to the last slot.
        return (slot < 48 ? slot : 47);
    }
    
    /**
     * Even slots are the first half of an hour and odd slots the second, so 21 gives 10:30~11:00
     * and 20 gives 10:00~10:30.
     */
    private String slotLabel(int slot) {
        StringBuilder builder = new StringBuilder();
        if (slot % 2 == 0) {
            int hour = slot / 2;
            builder.append(hour).append(":00~").append(hour).append(":30");
        } else {
            int hour = slot / 2;
            builder.append(hour).append(":30~").append(hour + 1).append(":00");
        }

        return builder.toString();
    }
    
    /**
     * Both indexes start at slot 0 and only strictly larger counts move them, so ties keep the
     * earlier slot and a beaten peak becomes the second.
     */
    private void findPeaks() {
        peakSlot = 0;
        secondSlot = 0;
        for (int i = 0; i < slotCounts.length; i++) {
            if (slotCounts[i] > slotCounts[peakSlot]) {
                secondSlot = peakSlot;
                peakSlot = i;
            } else if (slotCounts[i] > slotCounts[secondSlot]) {
                secondSlot = i;
            }
        }
    }
    // end-find peaks
    
    public void reset() {
        timesQueryDao = MainApplication.getInstance().getDataTimesDao() ;
        Arrays.fill(slotCounts, 0);
        peakSlot = 0;
        secondSlot = 0;
    }
    
    // load
    public void load() {
        List<long[]> times = timesQueryDao.findTimeRanges(20);
        if (times == null || times.size() <= 0) {
            return;
        }
        int size = times.size();
        int slot;
        for (int i = 0; i < size; i++) {
            long[] startAndEnd = times.get(i);
            
            if (startAndEnd == null || startAndEnd.length != 2)
                continue;
            
            slot = halfHourSlot(startAndEnd[0], startAndEnd[1]);
            slotCounts[slot] += 1;
        }
        findPeaks();
    }
    
    
    // to string
    public String peakLabel() {
        // Slot 0 in either position gives a placeholder instead of labels. findPeaks also leaves 0
        // there when no count beats slot 0.
        if (peakSlot == 0 || secondSlot == 0) {
            return "----";
        }
        
        StringBuilder builder = new StringBuilder();
        // The two labels are printed in time order, earlier slot first.
        if(peakSlot > secondSlot) {
            builder.append(slotLabel(secondSlot)).append("  ").append(slotLabel(peakSlot));
        }else{
        builder.append(slotLabel(peakSlot)).append("  ").append(slotLabel(secondSlot));
    
        }
        return builder.toString();
    }
}
