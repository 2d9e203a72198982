/*
 * Two stateless byte helpers used to assemble packets.
 */
package speech.recognize.util;

/**
 * 数据包字节拼接工具
 */
public class PacketEncoder {

    /**
     * 按顺序拼接字节数组，null 项跳过
     *
     * @param parts 字节数组
     * @return 拼接后的新数组，全部为 null 时为空数组
     */
    public static byte[] concat(byte[]... parts) {
        // The first pass sums the lengths, so the result is allocated once at its exact size;
        // called with no arguments, it returns an empty array.
        int length = 0;
        for (byte[] part : parts) {
            if (part != null) {
                length += part.length;
            }
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return result;
    }

    /**
     * int 转为 4 字节，高位在前
     */
    public static byte[] toBytes(int value) {
        // The casts keep the low 8 bits of each shift: 258 gives 0, 0, 1, 2, and -1 gives four
        // bytes of 0xFF.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }
}
