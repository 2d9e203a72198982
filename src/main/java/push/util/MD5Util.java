package push.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers returning lowercase hex, two characters per byte.
 */
public class MD5Util {
    /** 用来将字节转换成 16 进制表示的字符 */
    public static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * A single instance is shared by all callers, one at a time (md5Digest is synchronized). It
     * stays null if the platform has no MD5.
     */
    public static MessageDigest digest = null;

    /**
     * 初始化 MD5 摘要实例
     */
    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            System.err.println(MD5Util.class.getName()
                    + "初始化失败，MessageDigest不支持MD5Util。");
            ex.printStackTrace();
        }
    }

    public static void appendHexPair(byte value, StringBuffer buffer) {
        // High nibble first: byte 0x3C gives '3' then 'c'.
        char c0 = hexDigits[((value & 0xF0) >> 4)];
        char c1 = hexDigits[(value & 0xF)];
        buffer.append(c0);
        buffer.append(c1);
    }

    /**
     * 对字符串求md5摘要
     */
    public static String md5Hex(String text) {
        // Uses the platform default charset to turn the text into bytes.
        return md5Digest(text.getBytes());
    }

    /**
     * 字节数组转换为16进制表示
     *
     * @param pos 起始位置
     * @param len 长度
     */
    public static String toHexString(byte[] bytes, int pos, int len) {
        // Reads bytes[pos] through bytes[pos+len-1]; the caller keeps that range in bounds.
        StringBuffer buffer = new StringBuffer(len * 2);
        int end = pos + len;
        while (pos < end) {
            appendHexPair(bytes[pos], buffer);
            pos++;
        }
        return buffer.toString();
    }

    /**
     * 将字节数组装换为16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        return toHexString(bytes, 0, bytes.length);
    }

    /**
     * 获取字节数组的MD5校验字符串
     */
    public static synchronized String md5Digest(byte[] bytes) {
        // digest() also resets the shared instance for the next call.
        digest.update(bytes);
        return bytesToHex(digest.digest());
    }
}
