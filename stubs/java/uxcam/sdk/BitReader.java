// Stand-in for the bit reader of the UXCam SDK's (com.uxcam:uxcam) codec code, which is not served here:
// reads a ByteBuffer bit by bit, most significant bit first. Reading past the end gives 0 bits.
package uxcam.sdk;

import java.nio.ByteBuffer;

public class BitReader {

    private final ByteBuffer buffer;
    private int current;
    private int bitsLeft;

    public BitReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int readBit() {
        if (bitsLeft == 0) {
            current = buffer.hasRemaining() ? buffer.get() & 0xff : 0;
            bitsLeft = 8;
        }
        bitsLeft--;
        return (current >> bitsLeft) & 1;
    }

    /** Reads n bits (at most 32) as an unsigned number, first bit highest. */
    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }
}
