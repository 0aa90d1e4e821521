package unnamed;

// Stand-in for the game's command sender (obfuscated name ad): a player with an op level.
public class ad
{
	private final int opLevel;

	public ad(int opLevel)
	{
		this.opLevel = opLevel;
	}

	public boolean canUseCommand(int level)
	{
		return opLevel >= level;
	}

	public void sendMessage(String message)
	{
		System.out.println(message);
	}
}
