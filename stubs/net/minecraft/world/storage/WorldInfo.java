package net.minecraft.world.storage;

// Stand-in for the game's world info: a world's clock and its count of ticks.
public class WorldInfo
{
	private long worldTime;
	private long totalTime;

	public long getWorldTime()
	{
		return worldTime;
	}

	public void setWorldTime(long time)
	{
		worldTime = time;
	}

	public long getWorldTotalTime()
	{
		return totalTime;
	}

	public void setWorldTotalTime(long time)
	{
		totalTime = time;
	}
}
