/*
 * Static helpers that decode packed integers: a data version into a dotted string, and four
 * big-endian bytes into an int.
 */
package com.obnofen.internal.services.rtic;

/**
 * 字节与版本号工具
 */
public class ByteHelper {

    /**
     * 把打包的数据版本转成"主版本.次版本"：每个16位半字内交换字节，高半字是主版本，低半字是次版本。
     * 例如0x01000200为"1.2"。
     */
    public static String getVersionByInt(int version) {
        int minorVer = (version & 0xff) << 8 | (version & 0xff00) >> 8;
        int majorVer = (version & 0xff0000) >> 8 | (version & ~0xffffff) >> 24;
        return majorVer + "." + minorVer;
    }

    /**
     * 从offset处读出4字节整数（高位在前）
     */
    public static int byteArray2Int(byte[] b, int offset) {
        // Each byte is masked with 0xFF before shifting, so sign extension cannot spill ones into
        // the higher bits; b[offset] through b[offset+3] must exist.
        return (b[offset + 3] & 0xFF) | (b[offset + 2] & 0xFF) << 8 | (b[offset + 1] & 0xFF) << 16
                | (b[offset] & 0xFF) << 24;
    }
}
