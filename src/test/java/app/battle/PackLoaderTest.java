package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads keyed packs made here through the native engine (the stand-in stubs/abc.c). */
@RunWith(RobolectricTestRunner.class)
public class PackLoaderTest {

    private final AppState state = new AppState();

    /** A keyed pack: chunk count, then offset, size, type and 4 spare bytes per chunk, then the data. */
    private static byte[] pack(int[] tags, byte[]... data) {
        ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) (tags.length ^ Constants.COUNT_KEY));
        for (int i = 0, at = 0; i < tags.length; at += data[i].length, i++) {
            b.putInt(at ^ i ^ Constants.OFFSET_KEY).putInt(data[i].length ^ i ^ Constants.SIZE_KEY);
            b.order(ByteOrder.BIG_ENDIAN).putInt(tags[i] ^ i ^ Constants.TYPE_KEY).order(ByteOrder.LITTLE_ENDIAN).putInt(0);
        }
        for (byte[] d : data) {
            b.put(d);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Texture chunk number {@code chunk}: keyed big-endian width and height, then the pixels. */
    private static byte[] texture(int chunk, int w, int h) {
        return ByteBuffer.allocate(4 + w * h * 4).putShort((short) (w ^ chunk ^ Constants.WIDTH_KEY))
                .putShort((short) (h ^ chunk ^ Constants.HEIGHT_KEY)).array();
    }

    /** Block chunk number {@code chunk}: keyed length, flag byte, data. */
    private static byte[] block(int chunk, int length, int flag, byte[] data) {
        return ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(length ^ chunk ^ Constants.COUNT_KEY).put((byte) flag).put(data).array();
    }

    @Before
    public void setUp() throws Exception {
        // Tables of two entries: (offset 100, length 4, extent 5) and (7, 9, 1).
        ByteBuffer t = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (2 ^ Constants.TABLE_COUNT_KEY));
        t.putInt(100 ^ Constants.TABLE_OFFSET_KEY).putShort((short) (4 ^ Constants.TABLE_LENGTH_KEY)).putShort((short) (5 ^ Constants.TABLE_EXTENT_KEY));
        t.putInt(7 ^ 1 ^ Constants.TABLE_OFFSET_KEY).putShort((short) (9 ^ 1 ^ Constants.TABLE_LENGTH_KEY)).putShort((short) (1 ^ 1 ^ Constants.TABLE_EXTENT_KEY));
        // The same cut after its first entry, with a count of 5.
        byte[] badTable = Arrays.copyOf(t.array(), 10);
        badTable[0] ^= 7;
        byte[] text = "deflated block".getBytes("US-ASCII");
        byte[] zipped = new byte[100];
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        zipped = Arrays.copyOf(zipped, deflater.deflate(zipped));

        File apk = File.createTempFile("packs", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            add(zip, "good", pack(new int[] {Constants.TEXTURE_TAG, Constants.SLOT1_TAG, Constants.SLOT2_TAG, Constants.BLOCK_TAG,
                    Constants.BLOCK_TAG, Constants.SECTION_TAG}, texture(0, 2, 3), t.array(), new byte[] {9, 8, 7},
                    block(3, 2, 0, new byte[] {4, 2}), block(4, text.length, 1, zipped),
                    pack(new int[] {Constants.TEXTURE_TAG, Constants.SLOT2_TAG}, texture(0, 4, 1), new byte[] {5, 6})));
            add(zip, "badtable", pack(new int[] {Constants.BLOCK_TAG, Constants.SLOT1_TAG}, block(0, 1, 0, new byte[] {1}), badTable));
            add(zip, "badtexture", pack(new int[] {Constants.SLOT2_TAG, Constants.TEXTURE_TAG}, new byte[] {1}, new byte[] {0, 0}));
        }
        // The app has no assets of its own: the packs come in as one more asset path.
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        assets.addAssetPath(apk.getPath());
        MainActivity.engine = new a(Constants.BUFFER_SIZE, PackLoader.packBuffer, 7000000, assets);
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry("assets/" + name + ".pac"));
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void loadFileFillsTheLoaderFromEveryChunk() throws Exception {
        PacLoader loader = PackLoader.createLoader();
        assertTrue(loader.loadFile(state, "good", 1, 0));

        assertNotEquals(0, loader.getEntryId(0));
        assertEquals(2, loader.getEntryWidth(0));
        assertEquals(3, loader.getEntryHeight(0));
        assertEquals(18, loader.header.length);
        assertArrayEquals(new int[] {100, 7}, loader.offsets);
        assertArrayEquals(new int[] {4, 9}, loader.lengths);
        assertArrayEquals(new int[] {5, 1}, loader.extents);
        assertNull(loader.getBlock(1));
        assertArrayEquals(new byte[] {9, 8, 7}, loader.getBlock(2));
        assertEquals(2, loader.getBlockCount());
        assertArrayEquals(new byte[] {4, 2}, loader.getExtraBlock(0));
        assertEquals("deflated block", new String(loader.getExtraBlock(1), "US-ASCII"));
        assertEquals(4, loader.getBackSection().getEntryWidth(0));
        assertArrayEquals(new byte[] {5, 6}, loader.getBackSection().getData());
    }

    @Test
    public void aMissingPackOrABadChunkFailsTheLoad() {
        PacLoader loader = PackLoader.createLoader();
        assertFalse(loader.loadFile(state, "missing", 1, 0));

        // Tables that do not parse reset the loader: the block read before them is gone.
        assertFalse(loader.loadFile(state, "badtable", 1, 0));
        assertEquals(0, loader.getBlockCount());
        assertNull(loader.header);

        // A texture whose pixels are not in the pack buffer stops the walk; what came before stays.
        assertFalse(loader.loadFile(state, "badtexture", 1, 0));
        assertArrayEquals(new byte[] {1}, loader.getBlock(2));
    }
}
