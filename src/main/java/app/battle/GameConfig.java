/*
 * Provides a lazily created shared instance that holds no state, plus a helper that returns a new
 * zero-length byte array on each call.
 */
package app.battle;

public final class GameConfig {
	private static GameConfig instance = null;
	
	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		
		return instance;
	}
	
	public static byte[] emptyBytes() {
		return new byte[0];
	}
}
