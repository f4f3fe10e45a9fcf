/*
 * Groups fixed integer keys and tags, a buffer size, a boolean switch and a lookup table of
 * four-hex-digit strings as static constants.
 */
package app.battle;

public final class Constants {

	/**
	 * These signed keys and tags are opaque values and must be kept exactly as written.
	 */
	public static final int OFFSET_KEY = -711286895;
	public static final int SIZE_KEY = -829759716;
	public static final int TYPE_KEY = 740457173;
	public static final int TEXTURE_TAG = 1533418541;
	public static final int SLOT1_TAG = 1992110654;
	public static final int SLOT2_TAG = -1969398286;
	public static final int SLOT0_TAG = -946368611;
	public static final int SLOT3_TAG = -2059184015;
	public static final int SECTION_TAG = -583271752;
	public static final int BLOCK_TAG = 166930628;
	public static final int TABLE_OFFSET_KEY = 887419439;

	/**
	 * This second group of keys are all positive and below 65536.
	 */
	public static final int COUNT_KEY = 27233;
	public static final int WIDTH_KEY = 16905;
	public static final int HEIGHT_KEY = 22521;
	public static final int TABLE_COUNT_KEY = 35425;
	public static final int TABLE_LENGTH_KEY = 9285;
	public static final int TABLE_EXTENT_KEY = 39566;

	public static final int BUFFER_SIZE = 4194304;
	public static final boolean ENABLED = true;

	public static final String[] CODE_TABLE = new String[] {
		"9522", "E3E5", "9FD2", "9FD2", "1FF2", "1FF2", "035B", "1590",
		"7E0B", "A811", "FCE1", "4E0E", "94A0", "1916", "AD20", "0477", "D4E4"
	};
}
