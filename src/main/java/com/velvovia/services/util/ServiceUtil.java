/*
 * Reports whether a service with a given class name appears in the system's list of running
 * services, reaching ActivityManager through this Activity's own getSystemService.
 */
package com.velvovia.services.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil extends Activity {

		
		public boolean isServiceRunning(String serviceClassName){
		    final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    // Integer.MAX_VALUE as the limit asks for every running service, so a match is not cut
		    // off by a cap.
		    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		    boolean isServiceFound = false;
		    // The loop does not stop at the first hit; the result is true if any entry's class
		    // name equals the argument exactly.
		    for (int i = 0; i < services.size(); i++) {
		        if (serviceClassName.equals(services.get(i).service.getClassName())){
		            isServiceFound = true;
		        }
		    }

		    return isServiceFound;
		}
		

}
