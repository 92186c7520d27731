/*
 * Holds fixed byte sequences as public constants: three two-byte frame headers and three four-byte
 * values named for switching on, switching off and a zero mask.
 */
package com.pelralia.kangtai.util;

public final class ByteConstants {
    
    public static final byte[] FRAME_HEADER_A = {(byte)0xFD, 0x66};
    public static final byte[] FRAME_HEADER_B = {(byte)0x92, (byte)0xDA};
    public static final byte[] FRAME_HEADER_C = {(byte)0xD2, 0x6A};
    
    public static final byte[] SWITCH_ON = {0, 0, (byte)0xFF, (byte)0xFF};
    public static final byte[] SWITCH_OFF = {0, 0, 0, (byte)0xFF};
    public static final byte[] MASK_ZERO = {0, 0, 0, 0};
    
}
