/*
 * Static helpers that read bundled assets and internal files, write byte arrays into the app's
 * files directory, and decode or format small values. writeFile, writeRange and the save branch of
 * loadAssetCached resolve getFilesDir through appContext, so it must be set first, as
 * MainActivity.onCreate does. readAll fills one static output stream and one static read buffer,
 * so calls must not overlap across threads: a second caller would reset the buffer mid-read.
 * loadAssetCached sends "save.bin" through internal storage, copying it from the assets on first
 * use, and every other name straight to the assets.
 */
package app.battle;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class AssetUtil {

	private static AppState activityState = null;
	private static Vibrator vibrator = null;
	public static Context appContext = null;
	/**
	 * Shared by every readAll call and reset at each call's start; 5120 is only the starting
	 * capacity, and it grows as needed.
	 */
	private static final ByteArrayOutputStream streamBuffer = new ByteArrayOutputStream(5120);
	private static final byte[] readBuffer = new byte[1024];
	/**
	 * Byte count of the last read into readBuffer; static, so it is shared like the buffers.
	 */
	private static int readLength;


	/**
	 * Decodes one UTF-8 sequence starting at data[offset + position[0]] and advances position[0]
	 * by the bytes used; limit bounds position[0], not the absolute index. Only the low 8 bits of
	 * each short matter. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9, and position moves by 2.
	 * Once position[0] reaches limit it returns 65535 without moving, which marks the end.
	 */
	public static final char decodeUtf8Char(short[] data, int offset, int[] position, int limit) {
		int index = position[0] + offset;
		int remaining = limit - position[0];
		char result;
		if(remaining > 1 && (data[index] & 224) == 192 && (data[index + 1] & 192) == 128) {
			result = (char)((data[index] & 31) << 6 | data[index + 1] & 63);
			position[0] += 2;
		} else if(remaining > 2 && (data[index] & 240) == 224 && (data[index + 1] & 192) == 128 && (data[index + 2] & 192) == 128) {
			result = (char)((data[index] & 15) << 12 | (data[index + 1] & 63) << 6 | data[index + 2] & 63);
			position[0] += 3;
		} else if(remaining > 3 && (data[index] & 248) == 240 && (data[index + 1] & 192) == 128 && (data[index + 2] & 192) == 128 && (data[index + 3] & 192) == 128) {
			result = (char)((data[index] & 7) << 18 | (data[index + 1] & 63) << 12 | (data[index + 2] & 63) << 6 | data[index + 3] & 63);
			position[0] += 4;
		} else if(remaining > 0) {
			// Single-byte fallback: a byte with the top bit set, a stray continuation or a lead
			// byte without enough followers, becomes U+FFFD and still consumes one byte.
			result = (char)(data[index] & 128);
			if(result != 0) {
				result = '\ufffd';
			} else {
				result = (char)(data[index] & 127);
			}

			++position[0];
		} else {
			result = 65535;
		}

		return result;
	}


   /**
    * Data starts with a 2-byte little-endian entry count, followed by 8-byte records. This reads
    * the little-endian int at the start of record index and adds the table's end (2 + count * 8),
    * giving a position just past the table. Example: count 3, index 1 reads bytes 10..13; if they
    * hold 5, the result is 5 + 24 + 2 = 31.
    */
   public static int readIntAt(byte[] data, int index, int offset) {
      int entryCount = (data[0] & 255) + ((data[1] & 255) << 8);
      int position = (index << 3) + 2;
      return (data[position] & 255) + ((data[position + 1] & 255) << 8) + ((data[position + 2] & 255) << 16) + ((data[position + 3] & 255) << 24) + (entryCount << 3) + 2;
   }


	/**
	 * Keeps the last width characters of sixteen zeros plus the number, so width 3, value 7 gives
	 * "007". A value with more digits than width loses its leading digits (1234 at width 2 gives
	 * "34"), and a width longer than the whole string throws.
	 */
	public static String  zeroPad(int width, int value) {
		String prefixed = "0000000000000000" + value;
		return prefixed.substring(prefixed.length() - width, prefixed.length());
	}

	public static void setActivityState(AppState state) {
		AssetUtil.activityState = state;
	}

	/**
	 * The external-storage delete runs only when media is mounted and its failures are ignored.
	 * The return value reflects only Context.deleteFile on app-private storage.
	 */
	public static boolean deleteFileQuietly(Context context, String name) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				new File(Environment.getExternalStorageDirectory(), name).delete();
			} catch (Exception e) {
				;
			}
		}

		boolean deleted;
		try {
			deleted = context.deleteFile(name);
		} catch (Exception e) {
			Log.e("Utility", "77:" + e);
			deleted = false;
		}

		return deleted;
	}

	/**
	 * Overwrites the named file in the files directory. Any exception, including an unset
	 * appContext or null data, returns false; the stream is closed in every case.
	 */
	public static boolean writeFile(String name, byte[] data) {
		boolean written = false;
		FileOutputStream stream = null;

		try {
			File filesDir = appContext.getFilesDir();
			File file = new File(filesDir, name);
			stream = new FileOutputStream(file);
			stream.write(data, 0, data.length);
			stream.flush();
			written = true;
		} catch (Exception e) {
			;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					;
				}
			}
		}
		return written;
	}

	/**
	 * Length is clamped to the array's end first: offset 10, length 50 on a 40-byte array writes
	 * 30 bytes. Writing starts at file position 0 in "rw" mode, which does not truncate, so bytes
	 * past the written range from an older, longer file stay in place.
	 */
	public static boolean writeRange(String name, byte[] data, int offset, int length, int flags) {
		if (offset + length > data.length) {
			length = data.length - offset;
		}

		if (length <= 0) {
			return false;
		}

		boolean written = false;
		RandomAccessFile file = null;

		try {
			File filesDir = appContext.getFilesDir();
			File target = new File(filesDir, name);
			file = new RandomAccessFile(target, "rw");
			file.seek(0L);
			file.write(data, offset, length);
			written = true;
		} catch (Exception e) {
			return false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					;
				}
			}
		}
		return written;
	}


	public static byte[] oneDigitBytes() {
		return new byte[]{'1'};
	}

	/**
	 * Returns null when the asset or the save file cannot be read, after printing the stack trace.
	 */
	public static byte[] loadAssetCached(Context context, String name) {
		if (name.equals("save.bin")) {
			// The save file is copied from the assets on first use and then read from internal storage
			try {
				File filesDir = appContext.getFilesDir();
				// Copies the asset only when no save file exists yet, so later writes to the save
				// file are not replaced by the bundled copy.
				if (!(new File(filesDir, name)).exists()) {
					writeFile(name, readAll(context.getAssets().open(name)));
				}

				File saveDir = appContext.getFilesDir();
				File saveFile = new File(saveDir, name);
				return readAll(new FileInputStream(saveFile));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		try {
			return readAll(context.getAssets().open(name));
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Reads to end of stream in 1024-byte chunks and closes the stream only on reaching the end.
	 * toByteArray returns a fresh array, so the shared buffer can be reused by the next call.
	 */
	public static final byte[] readAll(InputStream stream) throws IOException {
		streamBuffer.reset();

		while(true) {
			readLength = stream.read(readBuffer);
			if(readLength == -1) {
				stream.close();
				return streamBuffer.toByteArray();
			}

			streamBuffer.write(readBuffer, 0, readLength);
		}
	}

	/**
	 * Checks for the asset by opening and closing it; any IOException counts as absent.
	 */
	public static boolean assetExists(Context context, String name) {
		boolean exists;
		try {
			context.getAssets().open(name).close();
			exists = true;
		} catch (IOException e) {
			exists = false;
		}

		return exists;
	}

	public static byte[] loadAsset(Context context, String name) {
		return loadAssetCached(context, name);
	}
}
