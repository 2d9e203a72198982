/*
 * Converts a long to its eight bytes in big-endian order; -1L gives eight 0xff bytes.
 */
package app.ui.util

object ByteUtil {
    /**
     * The 8 bytes of value, most significant first, e.g. 1500L gives 00 00 00 00 00 00 05 dc.
     */
    fun longToBytes(value: Long): ByteArray {
        return ByteArray(8) { i -> (value shr (56 - 8 * i)).toByte() }
    }
}
