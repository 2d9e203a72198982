/*
 * Reads and caches device identifiers in static fields shared across the process. The telephony
 * reads need READ_PHONE_STATE.
 */
package ums.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	public static String[] tokens;


	public static String deviceId;
	public static String subscriberId;
	
	/**
	 * Built once, on the first call. Index 0 is DeviceUtils' device id, and index 1 is the
	 * lowercase MD5 hex of that id from Md5Util. Later calls return the same array.
	 */
	public static String[] getToken(Context context) {
		if (tokens == null) {
			tokens = new String[2];
			tokens[0] = DeviceUtils.getDeviceId(context);
			tokens[1] = Md5Util.md5(DeviceUtils.getDeviceId(context));
		}
		return tokens;
	}
	
	
	public static String  readDeviceId(Context con){
		// A null or empty cached value is read again. Once a non-empty id is cached, the system is
		// not asked again.
		if (deviceId == null||"".equals(deviceId)) {
			// Without the permission, nothing is read and the current value, null or empty, is
			// returned.
			if (ContextCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {

				try{
					TelephonyManager telephonyManager = (TelephonyManager) con
							.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = telephonyManager.getDeviceId();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return deviceId;
	}
	
	public static String readSubscriberId(Context con){
		// Same caching and permission rules as readDeviceId, applied to the subscriber id.
		if (subscriberId == null||"".equals(subscriberId)) {
			if (ContextCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {

				try{			
					TelephonyManager telephonyManager = (TelephonyManager) con
							.getSystemService(Context.TELEPHONY_SERVICE);				
							
					subscriberId = telephonyManager.getSubscriberId();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return subscriberId;
	}
}
