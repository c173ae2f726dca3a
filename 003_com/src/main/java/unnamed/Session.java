/*
 * The constructor ignores its arguments and calls a.a(Integer.MAX_VALUE).
 */
package unnamed;

public final class Session
{

	public Session(byte platform, byte carrierId, byte dateMonth, int levelId, byte soundId, int deviceId, String sound, String server)
	{
		a.a(Integer.MAX_VALUE);
	}
}
