package ums.service;

/**
 * Static state shared across the whole process; ready starts false and token starts empty.
 */
public class UmsState {
	public static boolean ready = false;

    public static final Object LOCK=new Object();
    public static String token="";
	
}
