package de.syrolio.sendtophone.java_websocket.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferUtils {

    private ByteBufferUtils() {
    }

    /**
     * Transfers one {@code ByteBuffer} to another, the remains of both {@code ByteBuffer} will be adjusted with
     * the number of transferd bytes.
     *
     * @param from {@code ByteBuffer} from which bytes are read
     * @param to   {@code ByteBuffer} to which bytes are transfered
     * @return the number of transferred bytes
     */
    public static int transferByteBuffer(ByteBuffer from, ByteBuffer to) {
        // Both buffers must be non-null; either one being null throws IllegalArgumentException.
        if(from == null || to == null)
            throw new IllegalArgumentException();
        int fremaining = from.remaining();
        int toremaining = to.remaining();
        // put() throws BufferOverflowException when the source holds more than the target has room
        // for, so the source is limited first, counted from its position, and then given back its
        // limit.
        if(fremaining > toremaining) {
            int min = Math.min(fremaining, toremaining);
            int limit = from.limit();
            ((Buffer) from).limit(from.position() + min);
            to.put(from);
            ((Buffer) from).limit(limit);
            return min;

        } else {
            // Everything fits, so the source is left with no remaining bytes.
            to.put(from);
            return fremaining;
        }
    }

    public static ByteBuffer getEmptyByteBuffer() {
        // A new zero-capacity buffer on every call.
        return ByteBuffer.allocate(0);
    }
}
