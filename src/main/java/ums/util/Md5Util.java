package ums.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * One digest is shared by all callers, one at a time (md5Hex is synchronized). If MD5 is
	 * unavailable it stays null, and md5Hex then throws NullPointerException.
	 */
	public static MessageDigest digest = null;
	public static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsae) {
			System.err.println(Md5Util.class.getName()+"初始化失败，MessageDigest不支持MD5Util。");
			nsae.printStackTrace();
		}
	}


	public static void appendHexByte(byte value, StringBuffer buffer) {
		// Masking with 0xf0 before shifting keeps the index in 0..15 for negative bytes, e.g.
		// (byte)0xA5 gives "a5".
		char h1=HEX_DIGITS[(value & 0xf0) >> 4]; 
		char h2=HEX_DIGITS[value & 0xf];
		buffer.append(h1);
		buffer.append(h2);
	}
	
	
	public static String md5(String data){
		// getBytes uses the platform default charset.
		return md5Hex(data.getBytes());
	}
	public static String toHex(byte bytes[], int pos, int len) {
		StringBuffer buffer = new StringBuffer(len * 2);
		int end = pos + len;
		while (pos < end) {
			appendHexByte(bytes[pos], buffer);
			pos++;
		}
		return buffer.toString();
	}
	public static String toHexString(byte bytes[]) {
		return toHex(bytes, 0, bytes.length);
	}
	
	public static synchronized String md5Hex(byte bytes[]) {
		// digest() also resets the digest, so each call starts from a clean state.
		digest.update(bytes);
		return toHexString(digest.digest());
	}
}
