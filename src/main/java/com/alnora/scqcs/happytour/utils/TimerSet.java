/*
 * Throttles an action: isValid returns true only when more than iTimerGap milliseconds have passed
 * since the last accepted call or since construction. With a gap of 1000, a call after 500 ms is
 * refused and one after 1200 ms is accepted and starts the interval again.
 */
package com.alnora.scqcs.happytour.utils;

import java.util.Date;

public class TimerSet {

	Date lastDate = null;
	int iTimerGap = 0;

	public TimerSet(int iTimerGap) {
		this.iTimerGap = iTimerGap;
		lastDate = new Date();	
	} 

	public boolean isValid() {
		boolean valid = true;

		Date date = new Date(); 
		if (lastDate == null) {  
			lastDate = date;      
		} else { 
			long lTimeDiff = date.getTime() - lastDate.getTime();
			if (lTimeDiff > iTimerGap) {
				lastDate = date;
			} else {
				valid = false;
			}
		}

		return valid;
	}

}
