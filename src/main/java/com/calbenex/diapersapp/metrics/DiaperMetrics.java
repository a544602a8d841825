/*
 * Turns raw diaper readings into scores and display text. It produces a 0 to 5 comfort score from
 * temperature and absorbed amount, and a suggested wear time from the baby's age in days and the
 * time of day. It also builds humidity, battery and urine-amount labels from string resources. The
 * power and urine labels change with the build type read through AppConfig.
 */
package com.calbenex.diapersapp.metrics;

import android.content.Context;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AppType;

import java.util.Calendar;

public class DiaperMetrics {

	/**
	 * 舒适度计算
	 * @param temp 当前温度
	 * @param cap 吸湿量
	 * @return
	 */
	public static double calculateComfort(double temp, double cap) {
		double comfort = 0;// 舒适度
		temp = temp < 5 ? 5 : temp;
		cap = cap < 0 ? 0 : cap;
		// Each term is 2 - 2/(1+e^-k), which is 1 at the clamped minimum and falls toward 0, so x
		// reaches its top of 100 at temp 5 or below with cap 0.
		try {
			// 温度和吸湿量依权重55%、45%的压缩函数
			double x = (2 - (double)2 / (1 + Math.exp((temp - 5) * -1 / 45))) * 55
					+ (2 - (double)2 / (1 + Math.exp(cap * (-1) / 7))) * 45;
			// 分数小于30则为0
			comfort = x < 30 ? 0 : (int) ((x - 30) / 14 + 0.8);
			comfort = comfort > 5 ? 5 : comfort;
		} catch (Exception e) {
		}
		return comfort;
	}

	/**
	 * 根据宝宝月龄计算佩戴时间
	 * 
	 * @param days
	 * @return 分钟为单位
	 */
	public static int calculateWearTime(int days) {
		
		// Days are clamped to 1..2190, so maxTime runs from just over 1 up to 4.
		if(days > 6 * 365) {days = 6 * 365;}
		if(days<1) {days = 1;}
		double maxTime = 1 + (double)days/(730); 
		double x = 0;
		final double basicValue  = 60;
		Calendar c = Calendar.getInstance();
		int t = c.get(Calendar.HOUR_OF_DAY);
		double s = c.get(Calendar.MINUTE);
		double time = t + s/60;
		// 当前时间距凌晨1点的小时数换算为弧度
		x = time - 1;
		// x becomes the hours between now and 01:00 around the clock, from 0 to 12. At 23:00 it is
		// 24-22 = 2; at 00:30 it is 1-0.5 = 0.5.
		if(x > 12) {
			x = 24 - x;
		}else{
			if(time < 1) {
				x = 1 - time;
			}
		}
		x = x * 3.1415926 / 12;
		// In hours, the bounds are 1.8 and 10.2 from 01:00. Between them y slides along the sine
		// from 2 down to 1; outside them the multiplier is 2. At 07:00 with days 365, maxTime is
		// 1.5, x is pi/2 and y is 1.5, giving 135 minutes.
		if (x < 0.4712388900000001) {
			x = maxTime * basicValue * 2;
		} else if (!(x > 2.67035371)) {
			double y = (Math.sin((1.5707963 - x) * 1.4285714285714286) + 1) * 0.5 + 1;
			x = maxTime * basicValue * y;
		} else {
			x = maxTime * basicValue * 2;
		}
		return (int) x;
	}
	/**
	 * 湿度判断
	 * @param context
	 * @param b
	 * @return
	 */
	public static String getHumidityLabel(Context context, double b) {
		// 湿度1 ≤40; 湿度2 40~65; 湿度3 65~80; 湿度4 >80
		String defaultValue = context.getString(R.string.humidity_2);
		// A NaN value fails every comparison and gets humidity_4.
		defaultValue = b <= 40 ? context.getString(R.string.humidity_1)
				: (b <= 65 && b > 40 ? context.getString(R.string.humidity_2)
						: b <= 80 && b > 65 ? context
								.getString(R.string.humidity_3) : context
								.getString(R.string.humidity_4));
		return defaultValue;
	}
	/**
	 * 电量显示
	 * @param context
	 * @param power
	 * @return
	 */
	public static String getPowerLabel(Context context, int power) {
		String defaultValue = context.getString(R.string.unknown);

		if(AppConfig.isDomestic()){

			// Every negative value other than -1 gets power_1. Values 1 to 2, 3 to 6, 7 to 11, and
			// 12 or more get power_2 to power_5.
			defaultValue = power == -1 ? context.getString(R.string.unknown)
					: power < 1 ? context.getString(R.string.power_1) : (power >= 1 && power < 3 ? 
					context.getString(R.string.power_2) : power >= 3 && power < 7 ? 
							context.getString(R.string.power_3) :
								power >= 7 && power < 12?
								context.getString(R.string.power_4) :
									context.getString(R.string.power_5));
		}else{
			// Overseas builds show power as a share of 15: power 9 gives (int)(9/15*100) = 60,
			// shown as 60%.
			defaultValue = power == -1 ? context.getString(R.string.unknown)
			: ( (int) ((float)power/15*100) )+"%";
		}
		return defaultValue;
	}

	/**
	 * 尿量判断
	 * @param context
	 * @param cap
	 * @return
	 */
	public static String getCapacityLabel(Context context, int cap) {
		String defaultValue = context.getString(R.string.capacity_5);

		// Larger amounts get lower resource numbers: 200 or more is capacity_1, and below 50,
		// negatives included, is capacity_5.
		defaultValue = cap >= 200 ? context.getString(R.string.capacity_1)
				: cap >= 150 && cap < 200 ? context
						.getString(R.string.capacity_2)
						: cap >= 100 && cap < 150 ? context
								.getString(R.string.capacity_3)
								: cap >= 50 && cap < 100 ? context
										.getString(R.string.capacity_4)
										: context
												.getString(R.string.capacity_5);

		return defaultValue;
	}
	
	/**
	 * 尿量，具体化
	 * @param context
	 * @param value
	 * @return string[0] 显示数据，上面
	 * string[1] 显示数据，下面
	 */
	public static String[] getUrineCapacityLabels(Context context, int value){
		String[] label = new String[]{"0", "ml"};
		// HENGAN uses 60 ml bands and other types use 50 ml bands, and value 0 keeps the 0 and ml
		// pair. Outside HENGAN, a value of 170 shows the fourth label with >150ml.
		if (AppConfig.getCurrentType() == AppType.HENGAN) {
			if(value == 0){
				label[0] = "0";label[1] = "ml";
			}else if(value > 0 && value <= 60){
				label[0] = context.getString(R.string.urine_capacity_1);
				label[1] = "0~60ml";
			}else if(value > 60 && value <= 120){
				label[0] = context.getString(R.string.urine_capacity_2);
				label[1] = "60~120ml";
			}else if(value > 120 && value <= 180){
				label[0] = context.getString(R.string.urine_capacity_3);
				label[1] = "120~180ml";
			}else{
				label[0] = context.getString(R.string.urine_capacity_4);
				label[1] = ">180ml";
			}
		}else {
			if(value == 0){
				label[0] = "0";label[1] = "ml";
			}else if(value > 0 && value <= 50){
				label[0] = context.getString(R.string.urine_capacity_1);
				label[1] = "0~50ml";
			}else if(value > 50 && value <= 100){
				label[0] = context.getString(R.string.urine_capacity_2);
				label[1] = "50~100ml";
			}else if(value > 100 && value <= 150){
				label[0] = context.getString(R.string.urine_capacity_3);
				label[1] = "100~150ml";
			}else{
				label[0] = context.getString(R.string.urine_capacity_4);
				label[1] = ">150ml";
			}
		}
		return label;
	}
}
