// Stand-in for the bit writer of the UXCam SDK's (com.uxcam:uxcam) codec code, which is not served here:
// writes bits into a ByteBuffer, most significant bit first; flush pads the last byte with zeros.
package uxcam.sdk;

import java.nio.ByteBuffer;

public class BitWriter {

    private final ByteBuffer buffer;
    private int current;
    private int bitCount;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeBit(int bit) {
        current = (current << 1) | (bit & 1);
        bitCount++;
        if (bitCount == 8) {
            buffer.put((byte) current);
            current = 0;
            bitCount = 0;
        }
    }

    /** Writes the n low bits of value (n at most 32), highest first. */
    public void writeNBits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            writeBit((value >>> i) & 1);
        }
    }

    public void flush() {
        while (bitCount != 0) {
            writeBit(0);
        }
    }
}
