package com.pelralia.droid.net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads frames laid out as [HEAD][BODY][TAIL], where HEAD holds a length field and the body length
 * is that field plus lengthAdjustment.
 */
public class LengthFieldFrameDecoder {
	
	private final ByteOrder byteOrder;
    private final int maxFrameLength;
    private final int lengthFieldOffset;
    private final int lengthFieldLength;
    private final int lengthFieldEndOffset;
    private final int lengthAdjustment;
    private final int prefixLength;
    private final int suffixLength;

    private final int checkFieldOffset;
    private final int checkFieldLength;
    private boolean decoded;
    private int bodyLength;
    private long frameLength;
    private final ByteBuffer buffer;
    
/**
     * Creates a new decoder with the specified parameters.
     *
     * @param byteOrder the {@link ByteOrder} of the length field
     * @param maxFrameLength the maximum length of the frame.
     * @param lengthFieldOffset the offset of the length field
     * @param lengthFieldLength the length of the length field
     * @param lengthAdjustment the values to add to or subtract from the length field
     *                         to get the length of the remaining part of the frame
     */
    public LengthFieldFrameDecoder(
            ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
            int lengthFieldLength, int lengthAdjustment) {
        this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength,
                lengthAdjustment, lengthFieldOffset + lengthFieldLength, 0, 0, 0);
    }

    /**
     * Creates a new decoder with the specified parameters.
     *
     * @param byteOrder the {@link ByteOrder} of the length field
     * @param maxFrameLength the maximum length of the frame.
     * @param lengthFieldOffset the offset of the length field
     * @param lengthFieldLength the length of the length field
     * @param lengthAdjustment the values to add to or subtract from the length field
     *                         to get the length of the remaining part of the frame
     * @param prefixLength the length of HEAD
     * @param suffixLength the length of TAIL

     * @param checkFieldOffset the offset of the check field
     * @param checkFieldLength the length of the check field
     */
    public LengthFieldFrameDecoder(
            ByteOrder byteOrder, int maxFrameLength, final int lengthFieldOffset, final int lengthFieldLength,
            int lengthAdjustment, int prefixLength, int suffixLength, int checkFieldOffset, int checkFieldLength) {
        if (byteOrder == null) {
            throw new NullPointerException("byteOrder");
        }

        if (maxFrameLength <= 0) {
            throw new IllegalArgumentException(
                    "maxFrameLength must be a positive integer: " +
                    maxFrameLength);
        }

        if (lengthFieldOffset < 0) {
            throw new IllegalArgumentException(
                    "lengthFieldOffset must be a non-negative integer: " +
                    lengthFieldOffset);
        }

        if (prefixLength < 0) {
            throw new IllegalArgumentException(
                    "prefixLength must be a non-negative integer: " +
                    prefixLength);
        }

        if (suffixLength < 0) {
            throw new IllegalArgumentException(
                    "suffixLength must be a non-negative integer: " +
                    suffixLength);
        }

        if (checkFieldOffset < 0) {
            throw new IllegalArgumentException(
                    "checkFieldOffset must be a non-negative integer: " +
                    checkFieldOffset);
        }

        if (checkFieldLength < 0) {
            throw new IllegalArgumentException(
                    "checkFieldLength must be a non-negative integer: " +
                    checkFieldLength);
        }

        // The length field must lie wholly inside HEAD, for example offset 2 with length 2 needs
        // prefixLength of at least 4.
        if (lengthFieldOffset > prefixLength - lengthFieldLength) {
            throw new IllegalArgumentException(
                    "prefixLength (" + prefixLength + ") " +
                    "must be equal to or greater than " +
                    "lengthFieldOffset (" + lengthFieldOffset + ") " +
                    "+ lengthFieldLength (" + lengthFieldLength + ").");
        }

        if (checkFieldOffset > suffixLength - checkFieldLength) {
            throw new IllegalArgumentException(
                    "suffixLength (" + suffixLength + ") " +
                    "must be equal to or greater than " +
                    "checkFieldOffset (" + checkFieldOffset + ") " +
                    "+ checkFieldLength (" + checkFieldLength + ").");
        }

        // The buffer is sized to maxFrameLength, so HEAD and TAIL alone must fit in it.
        if (maxFrameLength < prefixLength + suffixLength) {
            throw new IllegalArgumentException(
                    "maxFrameLength (" + maxFrameLength + ") " +
                    "must be equal to or greater than " +
                    "prefixLength (" + prefixLength + ") + " +
                    "suffixLength (" + suffixLength + ").");
        }
        this.byteOrder = byteOrder;
        this.maxFrameLength = maxFrameLength;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.lengthAdjustment = lengthAdjustment;
        lengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        this.prefixLength = prefixLength;
        this.suffixLength = suffixLength;

        this.checkFieldOffset = checkFieldOffset;
        this.checkFieldLength = checkFieldLength;

        buffer = ByteBuffer.allocate(maxFrameLength);
        buffer.order(byteOrder);
    }

    /**
     * With throwOnEnd false, end of stream ends the read early, and the count read so far is
     * returned.
     */
    private int readFully(InputStream in, boolean throwOnEnd, byte[] b, int off, int len)
            throws IOException {
        int read = 0;
        while (read < len) {
            int n = in.read(b, off + read, len - read);
            if (n < 0) {
                if (throwOnEnd) {
                    throw new IOException("End of stream");
                }
                break;
            }
            read += n;
        }
        return read;
    }

    private long readLength(ByteBuffer buf) {
        long length;

        switch (lengthFieldLength) {
        case 1:
            length = buf.get() & 0xff;
            break;
        case 2:
            length = buf.getShort() & 0xffff;
            break;
        case 3:
            // A 3-byte field is read as one byte plus one short; the high byte comes first in
            // big-endian and last in little-endian.
            if (byteOrder == ByteOrder.BIG_ENDIAN) {
                length = (buf.get() & 0xff) << 16 | (buf.getShort() & 0xffff);
            } else {
                length = (buf.getShort() & 0xffff) | (buf.get() & 0xff) << 16;
            }
            break;
        case 4:
            // The mask keeps 4-byte lengths unsigned, so 0xFFFFFFFF reads as 4294967295 rather
            // than -1.
            length = buf.getInt() & 0xffffffffL;
            break;
        case 8:
            // An 8-byte field is taken as signed; a value with the top bit set becomes negative
            // and is rejected by the length check.
            length = buf.getLong();
            break;
        default:
            throw new IllegalArgumentException(
                    "unsupported lengthFieldLength: " + lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }
        return length;
    }
    
    private void copyFromBuffer(byte[] dst, int dstOffset, int srcOffset, int length) {
        if (!decoded) {
            throw new IllegalStateException("Decoder has not decoded successfully yet");
        }
        if (dstOffset + length > dst.length) {
            throw new IllegalArgumentException("There is no enough remaining capacity for requirement, require=" + length);
        }
        // Copies always count from frame start, whatever position earlier reads left.
        buffer.rewind();
        buffer.position(srcOffset);
        buffer.get(dst, dstOffset, length);
    }
    
    /**
     * A helper method to copy the bytes of the frame in front of the length field to the specified
     * begin offset of the array.
     * If the decoder has not decoded successfully, or there is no enough remaining space in the array
     * starting from dstOffset, an IllegalStateException/IllegalArgumentException will be thrown.
     * 
     * @param dst the destination array.
     * @param dstOffset start offset of the destination array.
     * @return the number of copied bytes, which is the length field offset
     */
    public int copyHeader(byte[] dst, int dstOffset) {
        int length = lengthFieldOffset;
        copyFromBuffer(dst, dstOffset, 0, length);
        return length;
    }
    
    public void decode(InputStream is) throws IOException {
        decode(is, true);
    }
    
    /**
     * Reads HEAD, BODY and TAIL in stream order into the buffer; decoded stays false unless every
     * step finishes.
     */
    public synchronized void decode(InputStream is, boolean throwOnEnd) throws IOException {
        decoded = false;
        buffer.clear();
        byte[] cache = new byte[maxFrameLength];
        int len = readFully(is, throwOnEnd, cache, 0, lengthFieldOffset);
        buffer.put(cache, 0, len);
        len = readFully(is, throwOnEnd, cache, 0, lengthFieldLength);
        if (len < lengthFieldLength) {
            return;
        }
        // Mark and reset let readLength parse the length bytes just written, and the later puts
        // then overwrite nothing because readLength moves the position past them.
        buffer.mark();
        buffer.put(cache, 0, len);
        buffer.reset();
        long length = readLength(buffer) + lengthAdjustment;
        // Body length must leave room for HEAD and TAIL, for example maxFrameLength 64 with 4-byte
        // HEAD and 2-byte TAIL allows at most 58.
        if (length < 0 || length > maxFrameLength - prefixLength - suffixLength) {
            throw new IOException("Invalid body length: " + length + ", maxFrameLength=" + maxFrameLength);
        }
        bodyLength = (int) length;
        // The rest of HEAD after the length field.
        len = readFully(is, throwOnEnd, cache, 0, prefixLength - lengthFieldEndOffset);
        buffer.put(cache, 0, len);
        len = readFully(is, throwOnEnd, cache, 0, bodyLength);
        buffer.put(cache, 0, len);
        len = readFully(is, throwOnEnd, cache, 0, suffixLength);
        buffer.put(cache, 0, len);
        buffer.flip();
        frameLength = prefixLength + bodyLength + suffixLength;
        // A stream that ended early leaves the frame short, and so not decoded.
        decoded = buffer.limit() == frameLength;
    }
    
    /**
     * Decodes the specified frame. It splits the frame into three parts (HEAD, BODY and TAIL),
     * if failed, IllegalArgumentException will be thrown; otherwise, the position and limit of
     * the inner buffer will be refreshed. You may need to invoke methods 'copyHeader', 'copyBody'
     * to copy the parts of the frame.
     * 
     * @param frame the frame
     */
    public void decode(byte[] frame) {
        decode(frame, 0, frame.length);
    }
    
    /**
     * Decodes the specified frame. It splits the frame into three parts (HEAD, BODY and TAIL),
     * if failed, IllegalArgumentException will be thrown; otherwise, the position and limit of
     * the inner buffer will be refreshed. You may need to invoke methods 'copyHeader', 'copyBody'
     * to copy the parts of the frame.
     * 
     * @param frame the frame
     */
    public synchronized void decode(byte[] frame, int frameOffset, int frameLength) {
        //if more than maxFrameLength, exit immediately
        if (frameLength > maxFrameLength) {
            throw new IllegalArgumentException("The frame is too long. frameLength=" + frameLength + ", maxLength=" + maxFrameLength);
        }
        decoded = false;
        buffer.clear();
        buffer.put(frame, frameOffset, frameLength);
        buffer.rewind();
        buffer.position(lengthFieldOffset);
        long length = readLength(buffer) + lengthAdjustment;
        if (length < 0 || length > maxFrameLength - prefixLength - suffixLength
                || prefixLength + length + suffixLength > frameLength) {
            throw new IllegalArgumentException("Invalid body length: " + length + ", maxFrameLength=" + maxFrameLength + ", frameLength=" + frameLength);
        }
        bodyLength = (int) length;
        //General protocol: [HEAD][BODY][TAIL]
        this.frameLength = prefixLength + bodyLength + suffixLength;
        // The limit cuts the buffer at the frame end the length field gives, ignoring extra bytes
        // passed in.
        buffer.limit((int) this.frameLength);
        decoded = true;
    }
    
    /**
     * A helper method to copy BODY part of the frame to the specified begin offset of the array.
     * If the decoder has not decoded successfully, or there is no enough remaining space in the array
     * starting from dstOffset, an IllegalStateException/IllegalArgumentException will be thrown.
     * 
     * @param dst the destination array.
     * @param dstOffset start offset of the destination array.
     * @return body length
     */
    public int copyBody(byte[] dst, int dstOffset) {
        // BODY starts right after HEAD.
        int srcOffset = prefixLength;
        int length = bodyLength;
        copyFromBuffer(dst, dstOffset, srcOffset, length);
        return length;
    }

}
