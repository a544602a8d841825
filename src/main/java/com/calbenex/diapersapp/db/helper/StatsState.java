/*
 * Holds private pending counters, a pending list, and the times and diaper-record DAOs fetched
 * from the application at construction; it declares no methods.
 */
package com.calbenex.diapersapp.db.helper;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.db.dao2.DataTimesDao;

import java.util.ArrayList;
import java.util.List;

public class StatsState {

	private int pendingCount=0;
	private int pendingTotal=0;
	private List<Object> pendingList=new ArrayList<Object>();
	
	private DataTimesDao  timesQueryDao = MainApplication.getInstance().getDataTimesDao() ;
	private DataDao  timesRecordDao = MainApplication.getInstance().getDiaperRecordDao() ;
}
