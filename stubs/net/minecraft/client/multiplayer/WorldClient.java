package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

// Stand-in for the game's client world: its clock runs on its own between the server's updates.
public class WorldClient extends World
{
	public void tick()
	{
		this.prevRainingStrength = this.rainingStrength;
		this.setTotalWorldTime(this.getTotalWorldTime() + 1L);
		if (this.doDaylightCycle)
		{
			this.setWorldTime(this.getWorldTime() + 1L);
		}
	}
}
