/*
 * Parses the whole GIF inside read, rendering every frame onto one logical-screen buffer and
 * storing a full copy of that buffer per frame, along with its delay. Playback then only moves an
 * index: advance steps it, getNextFrame builds a bitmap from the stored pixels and getNextDelay
 * reports the delay. The raw bytes and parse cursor are used only during read, and data is nulled
 * afterwards. Memory grows as width × height × frame count ints; for example, a 200×200 GIF with
 * 30 frames keeps 1.2 million ints.
 */
package cybemex.project.voice.gifimageview;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF (GIF87a/GIF89a) at read: every frame is drawn onto the logical screen, with
 * its delay, transparency, disposal and interlacing, and kept as composed pixels. advance moves to
 * the next frame, wrapping around after the last one.
 */
public class GifDecoder {

    /**
     * Largest LZW table a GIF can use: 12-bit codes give 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private byte[] data;
    private int pos;

    private int width;
    private int height;
    private int[] globalColorTable;
    private int backgroundIndex;

    /**
     * Each entry is the full composed screen after that frame, not just the frame's rectangle, so
     * any frame can be shown without replaying earlier ones.
     */
    private final List<int[]> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /**
     * -1 means before the first frame; the first advance makes it 0.
     */
    private int framePointer = -1;

    /**
     * Reads and decodes every frame; throws on data that is not a GIF.
     */
    public void read(byte[] bytes) {
        // State is reset before anything is checked, so a read rejected at the header leaves no
        // frames and advance then returns false.
        frames.clear();
        delays.clear();
        framePointer = -1;
        data = bytes;
        pos = 0;
        // 13 bytes covers the header plus the logical screen descriptor. Only the signature is
        // checked; the version bytes are passed over by jumping to offset 6.
        if (bytes == null || bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IllegalArgumentException("not a gif");
        }
        pos = 6;
        // Values are little-endian 16-bit; for example, bytes 0x40 0x01 give 320.
        width = readShort();
        height = readShort();
        int packed = readByte();
        backgroundIndex = readByte();
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The low three bits n give the table size as 2 << n: 0 gives 2 colours and 7 gives
            // 256.
            globalColorTable = readColorTable(2 << (packed & 7));
        }
        int[] screen = new int[width * height];
        int delay = 100;
        int transparentIndex = -1;
        int disposal = 0;
        boolean done = false;
        // Blocks are read until the trailer 0x3B or any unknown introducer. Running off the end
        // also stops here, because readByte returns 0 and 0 falls to the default case.
        while (!done && pos < data.length) {
            int code = readByte();
            switch (code) {
                case 0x2C: {
                    // Disposal 3 (restore to previous) needs the screen as it was before this
                    // frame is drawn, so it is copied now. The disposal value comes from the
                    // graphic control block just before this image.
                    int[] before = disposal == 3 ? screen.clone() : null;
                    int fx = readShort();
                    int fy = readShort();
                    int fw = readShort();
                    int fh = readShort();
                    int fpacked = readByte();
                    // A local colour table, when flagged, replaces the global one for this frame
                    // only. With neither table nothing is drawn, but the unchanged screen is still
                    // stored as a frame.
                    int[] colors = globalColorTable;
                    if ((fpacked & 0x80) != 0) {
                        colors = readColorTable(2 << (fpacked & 7));
                    }
                    boolean interlace = (fpacked & 0x40) != 0;
                    byte[] indices = decodeImageData(fw * fh);
                    if (colors != null) {
                        drawFrame(screen, indices, colors, fx, fy, fw, fh, interlace, transparentIndex);
                    }
                    // Cloned because screen keeps being drawn on for later frames.
                    frames.add(screen.clone());
                    delays.add(delay);
                    // Disposal prepares the screen for the next frame.
                    if (disposal == 2) {
                        clearRect(screen, fx, fy, fw, fh);
                    } else if (disposal == 3 && before != null) {
                        screen = before;
                    }
                    // Graphic control values apply to one image only, so they reset to a 100 ms
                    // delay, no transparency and no disposal.
                    delay = 100;
                    transparentIndex = -1;
                    disposal = 0;
                    break;
                }
                case 0x21: {
                    int label = readByte();
                    if (label == 0xF9) {
                        readByte(); // block size
                        int gpacked = readByte();
                        // Disposal is bits 2 to 4 of the packed byte.
                        disposal = (gpacked >> 2) & 7;
                        int d = readShort() * 10;
                        // The delay field is in hundredths of a second. A value of 5 becomes 50 ms
                        // and is kept; 0 or 1 (0 or 10 ms) fall under 20 ms and become 100 ms.
                        delay = d < 20 ? 100 : d;
                        int t = readByte();
                        transparentIndex = (gpacked & 1) != 0 ? t : -1;
                        // Reads the zero terminator and anything the extension carries past its
                        // fixed fields.
                        skipBlocks();
                    } else {
                        // Comment, text and application extensions are skipped whole.
                        skipBlocks();
                    }
                    break;
                }
                case 0x3B:
                default:
                    done = true;
                    break;
            }
        }
        data = null;
        if (frames.isEmpty()) {
            throw new IllegalArgumentException("gif without frames");
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getCurrentFrameIndex() {
        return framePointer;
    }

    /**
     * -1 puts the decoder before the first frame, so the next advance shows frame 0.
     */
    public void setFrameIndex(int index) {
        // Out-of-range indexes are ignored and leave the position unchanged.
        if (index < -1 || index >= frames.size()) {
            return;
        }
        framePointer = index;
    }

    /**
     * Moves to the next frame; false when there is nothing to show.
     */
    public boolean advance() {
        if (frames.isEmpty()) {
            return false;
        }
        // Wraps around: with 3 frames the pointer goes 0, 1, 2, 0.
        framePointer = (framePointer + 1) % frames.size();
        return true;
    }

    /**
     * Delay of the current frame in milliseconds.
     */
    public int getNextDelay() {
        if (framePointer < 0 || framePointer >= delays.size()) {
            return 0;
        }
        return delays.get(framePointer);
    }

    public Bitmap getNextFrame() {
        if (framePointer < 0 || framePointer >= frames.size()) {
            return null;
        }
        // Each call makes a new bitmap from the stored pixels.
        return Bitmap.createBitmap(frames.get(framePointer), width, height, Bitmap.Config.ARGB_8888);
    }

    private void drawFrame(int[] screen, byte[] indices, int[] colors, int fx, int fy, int fw, int fh,
                           boolean interlace, int transparentIndex) {
        // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. For fh = 8, decoded rows land on rows 0, 4, 2, 6, 1, 3,
        // 5, 7.
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < fh; i++) {
            int row = i;
            if (interlace) {
                if (line >= fh) {
                    pass++;
                    if (pass == 2) {
                        line = 4;
                    } else if (pass == 3) {
                        line = 2;
                        inc = 4;
                    } else if (pass == 4) {
                        line = 1;
                        inc = 2;
                    }
                }
                row = line;
                line += inc;
            }
            int y = fy + row;
            // Parts of a frame that lie outside the logical screen are clipped pixel by pixel.
            if (y < 0 || y >= height) {
                continue;
            }
            for (int j = 0; j < fw; j++) {
                int x = fx + j;
                if (x < 0 || x >= width) {
                    continue;
                }
                // indices is read in decode order i, while the pixel lands on the interlaced row.
                int index = indices[i * fw + j] & 0xFF;
                // Transparent and out-of-table indices leave the pixel already on the screen,
                // which is how earlier frames show through.
                if (index == transparentIndex || index >= colors.length) {
                    continue;
                }
                screen[y * width + x] = colors[index];
            }
        }
    }

    /**
     * For disposal 2, the frame's area, clipped to the screen, is set to 0, which is fully
     * transparent.
     */
    private void clearRect(int[] screen, int fx, int fy, int fw, int fh) {
        for (int y = Math.max(0, fy); y < Math.min(height, fy + fh); y++) {
            for (int x = Math.max(0, fx); x < Math.min(width, fx + fw); x++) {
                screen[y * width + x] = 0;
            }
        }
    }

    /**
     * LZW decoding of one image's data sub-blocks into colour indices.
     */
    private byte[] decodeImageData(int npix) {
        // Pixels the data runs short of stay 0, that is, colour index 0.
        byte[] pixels = new byte[npix];
        int dataSize = readByte();
        // With a minimum code size of 8, clear is 256, end-of-information is 257, the first free
        // table entry is 258 and codes start 9 bits wide.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
        // Codes below clear stand for themselves.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        byte[] block = new byte[256];
        int blockSize = 0;
        int bi = 0;
        while (pi < npix) {
            // pixelStack holds a decoded string in reverse order. A new code is read only when the
            // stack is empty, and each loop turn pops one pixel.
            if (top == 0) {
                if (bits < codeSize) {
                    if (bi >= blockSize) {
                        blockSize = readBlock(block);
                        bi = 0;
                        if (blockSize <= 0) {
                            break;
                        }
                    }
                    // Bits are fed in least-significant first, one byte at a time, until a whole
                    // code is available.
                    datum += (block[bi++] & 0xFF) << bits;
                    bits += 8;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free entry can't be valid, so decoding stops there, as it
                // does at end-of-information.
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a plain colour and adds no table entry.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // This code is not in the table yet. Its string is the previous code's string plus
                // that string's first pixel.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code >= clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                pixelStack[top++] = (byte) first;
                // The table stops growing at 4096 entries, and later codes keep the 12-bit width.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // Code width grows when the next free entry fills the current mask. For
                    // example, at 9 bits, reaching 512 makes 512 & 511 zero, so codes become 10
                    // bits and the mask becomes 1023.
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
        }
        // Skips what is left of the image's sub-blocks.
        if (blockSize > 0) {
            // Reads the remaining sub-blocks and the terminator. When blockSize is 0 or less, the
            // terminator has already been read.
            skipBlocks();
        }
        return pixels;
    }

    private int readBlock(byte[] block) {
        int size = readByte();
        // A block cut short by the end of the data is only partly filled, yet its declared size is
        // still returned.
        for (int i = 0; i < size && pos < data.length; i++) {
            block[i] = data[pos++];
        }
        return size;
    }

    private void skipBlocks() {
        int size;
        do {
            size = readByte();
            // Stops at a zero-size terminator or at the end of the data.
            pos += size;
        } while (size > 0 && pos < data.length);
    }

    private int[] readColorTable(int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            // Entries are opaque ARGB; transparency is handled by skipping the index when drawing.
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private int readByte() {
        // Reading past the end gives 0, so loops over a truncated file end instead of throwing.
        if (pos >= data.length) {
            return 0;
        }
        return data[pos++] & 0xFF;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }
}
