/*
 * Computes a 16-bit table-driven CRC over a byte array, most significant bit first, starting from
 * zero with no final XOR. It can also format the result as four uppercase hex digits. The
 * constructor fills the 256-entry table once, and computeCrc then looks up one entry per input
 * byte.
 */
package cn.sytarex.support;

public class Crc16 {
    private int polynomial = 0x1021;

    private short[] crcTable = new short[256];

    public Crc16() {
        initTable();
    }

    /**
     * Shifts the byte into the high half and runs eight shift-and-XOR steps. Bits above 16 may
     * pile up, but only bit 15 is tested and the return masks them off.
     */
    private short computeTableEntry(int value) {
        value <<= 8;

        for (int a = 7; a >= 0; a--) {
            if ((value & 0x8000) != 0)
                value = (value << 1) ^ polynomial;
            else
                value <<= 1;
        }

        return (short) (value & 0xFFFF);
    }

    private void initTable() {
        for (int value = 0; value < 256; value++)
            crcTable[value] = computeTableEntry(value);
    }

    public short computeCrc(byte[] buffer) {
        int crc, tableEntry, temp;
        int a, length = buffer.length;

        crc = 0;

        for (a = 0; a < length; a++) {
            temp = ((crc & 0xFF00) >> 8) ^ (buffer[a] & 0xFF);
            // The short entry sign-extends, so crc may carry stray high bits; each round reads
            // only its low 16 bits, and so does the return.
            tableEntry = crcTable[temp];
            crc = tableEntry ^ ((crc & 0x00FF) << 8);
        }

        return (short) (crc & 0xFFFF);
    }

    /**
     * Fills four digits from the lowest nibble leftward, so 0x1A2B gives "1A2B" and the CRC 0 of
     * an empty buffer gives "0000".
     */
    private static String toHex(short value) {
        char[] buff = new char[4];

        int b;

        b = 4;

        do {
            int digit = value & 0xf;

            if (digit > 9) {
                digit -= 10;
                digit = digit + 'A';
            } else
                digit = digit + '0';

            buff[--b] = (char) digit;
            value >>= 4;
        } while (b > 0);

        return new String(buff);
    }

    public String computeHex(byte[] buffer) {
        return toHex(computeCrc(buffer));
    }
}
