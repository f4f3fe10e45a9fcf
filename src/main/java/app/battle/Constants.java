package app.battle;

public final class Constants {

	public static final int HASH_A = -711286895;
	public static final int HASH_B = -829759716;
	public static final int HASH_C = 740457173;
	public static final int HASH_D = 1533418541;
	public static final int HASH_E = 1992110654;
	public static final int HASH_F = -1969398286;
	public static final int HASH_G = -946368611;
	public static final int HASH_H = -2059184015;
	public static final int HASH_I = -583271752;
	public static final int HASH_J = 166930628;
	public static final int HASH_K = 887419439;

	public static final int CODE_A = 27233;
	public static final int CODE_B = 16905;
	public static final int CODE_C = 22521;
	public static final int CODE_D = 35425;
	public static final int CODE_E = 9285;
	public static final int CODE_F = 39566;

	/**
	 * 4194304 bytes is 4 MiB.
	 */
	public static final int BUFFER_SIZE = 4194304;
	public static final boolean ENABLED = true;

	/**
	 * Seventeen entries, so valid indices are 0 to 16; some values repeat.
	 */
	public static final String[] CODE_TABLE = new String[] {
		"9522", "E3E5", "9FD2", "9FD2", "1FF2", "1FF2", "035B", "1590",
		"7E0B", "A811", "FCE1", "4E0E", "94A0", "1916", "AD20", "0477", "D4E4"
	};
}
