package net.minecraft.world;

// Stand-in for the game's server world: weather, sleeping and the clock.
public class WorldServer extends World
{
	private boolean allPlayersAsleep;
	private boolean thundering;
	private int thunderTime = 12000;
	private int rainTime = 24000;

	public void setAllPlayersAsleep()
	{
		this.allPlayersAsleep = true;
	}

	public void tick()
	{
		if (this.thunderTime <= 0)
		{
			this.thundering = !this.thundering;
			this.thunderTime = this.thundering ? 3600 : 168000;
		}
		if (this.allPlayersAsleep)
		{
			long i = this.worldInfo.getWorldTime() + 24000L;
			this.worldInfo.setWorldTime(i - i % 24000L);
			this.allPlayersAsleep = false;
		}
		--this.thunderTime;
		if (this.rainTime <= 0)
		{
			this.raining = !this.raining;
			// Uses fixed lengths where the game picks rain and thunder durations at random.
			this.rainTime = this.raining ? 12000 : 168000;
		}
		else
		{
			--this.rainTime;
		}
		this.prevRainingStrength = this.rainingStrength;
		this.rainingStrength = Math.max(0.0F, Math.min(1.0F, this.rainingStrength + (this.raining ? 0.01F : -0.01F)));
		this.setTotalWorldTime(this.getTotalWorldTime() + 1L);
		if (this.doDaylightCycle)
		{
			this.worldInfo.setWorldTime(this.worldInfo.getWorldTime() + 1L);
		}
	}
}
