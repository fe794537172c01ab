/*
 * Schedules JPush local notifications for a given hour of the day using Hzw's static context.
 * addLocalNotification fires today at that hour if it is still ahead, otherwise tomorrow;
 * setLocalNotification first removes the notification with that id and always schedules tomorrow.
 */
package com.dallatro.gse;

import android.text.format.Time;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

public class ServiceUtils {

	public static void addLocalNotification(int id,String content,String title, int hour) {		
		
		Time time = new Time();
    	time.setToNow();
    	Time time2 = new Time();
    	// Builds today's date at hour:00:00.
    	time2.set(0, 0, hour, time.monthDay, time.month, time.year);
    	// Example for hour 20: at 21:30 that time has passed, so it moves 24 hours ahead to
    	// tomorrow at 20:00; at 08:00 it stays today at 20:00.
    	if(time.toMillis(true) > time2.toMillis(true)){
    		time.set(time2.toMillis(true)+24*60*60*1000);
    	} else time.set(time2.toMillis(true));
    	
		JPushLocalNotification ln = new JPushLocalNotification();

		ln.setBuilderId(1);

		ln.setContent(content);
		ln.setTitle(title);

		ln.setNotificationId(id);

		ln.setBroadcastTime(time.toMillis(true));
		System.out.println("1 time:"+time.toMillis(true)+":"+time.toMillis(false)+":"+time.format("%Y-%m-%d %H:%M:%S"));
		JPushInterface.addLocalNotification(Hzw.getContext(), ln);
	}
	
	public static void setLocalNotification(int id,String content,String title, int hour) {
		
    	// Removing first lets a repeated id replace the earlier notification instead of adding a
    	// second one.
    	JPushInterface.removeLocalNotification(Hzw.getContext(), id);
    	Time time = new Time();
    	time.setToNow();

    	time.set(0, 0, hour, time.monthDay, time.month, time.year);
    	// Always adds 24 hours, so even an hour still ahead today is scheduled for tomorrow.
    	time.set(time.toMillis(true)+24*60*60*1000);
		System.out.println("2 time:"+time.toMillis(true)+":"+time.toMillis(false)+":"+time.format("%Y-%m-%d %H:%M:%S"));
		JPushLocalNotification ln = new JPushLocalNotification();

		ln.setBuilderId(1);

		ln.setContent(content);
		ln.setTitle(title);

		ln.setNotificationId(id);

		ln.setBroadcastTime(time.toMillis(true));

		JPushInterface.addLocalNotification(Hzw.getContext(), ln);
	}
}
