/*
 * Frames a string as a 4-byte length header followed by its UTF-8 bytes, and turns up to 4 bytes
 * back into an int. intToBytes puts the lowest byte first, so getInt with littleEndian true reads
 * such a header back.
 */
package com.lorvenor.socket.utils;

import java.io.UnsupportedEncodingException;

public class DataUtils {

    /**
     * 编码：4字节长度 + UTF-8数据
     * @param str 传入json
     * @return byte[]，空字符串返回null
     */
    public static byte[] dataEncoder(String str) {
        // An empty string returns null, and a null str throws NullPointerException from isEmpty.
        if (str.isEmpty()) {
            return null;
        }
        byte[] newData = null;
        try {
            byte[] data = str.getBytes("UTF-8");
            // The length counts encoded bytes, not characters; a character outside ASCII adds more
            // than one.
            int length = data.length;
            //数组长度
            byte[] lengthB = intToBytes(length);
            newData = new byte[length + 4];
            //将长度值拷贝到最前的四位
            System.arraycopy(lengthB, 0, newData, 0, 4);
            //将数据拷贝到长度之后的位置
            System.arraycopy(data, 0, newData, 4, length);
        } catch (UnsupportedEncodingException e) {
            // After this exception newData is still null, so the method returns null.
            e.printStackTrace();
        }
        return newData;
    }

    /**
     * 将int转为字节数组
     * @param value int数据
     * @return byte[]
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        // 由低位到高位
        for (int i = 0; i < 4; i++) {
            // Offset goes 0, 8, 16, 24 for i = 0 to 3, so src[0] holds the lowest byte; 0x01020304
            // gives {04, 03, 02, 01}.
            int offset = 24 - (src.length - 1 - i) * 8;
            // 往右位移
            src[i] = (byte) (value >>> offset);
        }
        return src;
    }

    /**
     * byte to int
     *
     * @param buf   : byte array
     * @param littleEndian : true 时末字节为最高位，false 时首字节为最高位
     * @return int
     */
    public static final int getInt(byte[] buf, boolean littleEndian) {
        // param check
        if (buf == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        // Arrays shorter than 4 are accepted; an empty array gives 0.
        if (buf.length > 4) {
            throw new IllegalArgumentException("byte array size > 4 !");
        }
        int r = 0;
        if (littleEndian) {
            // Reading from the last byte down makes buf[0] the lowest byte; {04, 03, 02, 01} gives
            // 0x01020304.
            for (int i = (buf.length - 1); i >= 0; i--) {
                r <<= 8;
                r |= (buf[i] & 0x000000ff);
            }
        } else {
            for (int i = 0; i < buf.length; i++) {
                r <<= 8;
                r |= (buf[i] & 0x000000ff);
            }
        }
        return r;
    }

    /**
     * 解码（未实现）
     * @return null
     */
    public static String dataDecoder() {
        return null;
    }
}
