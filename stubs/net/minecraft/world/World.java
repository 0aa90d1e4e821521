package net.minecraft.world;

import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.storage.WorldInfo;

// Stand-in for the game's world: its clock, sky colour and celestial angle.
public class World
{
	protected final WorldInfo worldInfo = new WorldInfo();
	public final WorldProvider provider = new WorldProvider();
	public boolean doDaylightCycle = true;
	public boolean raining;
	public float prevRainingStrength;
	public float rainingStrength;

	public Vec3d getSkyColorBody(Entity entity, float partialTicks)
	{
		// Ignores entity and weather; the game uses the entity's biome sky colour and darkens it
		// for rain.
		final float f = this.provider.getSunBrightness(this.getCelestialAngle(partialTicks));
		return new Vec3d(f * 0.47F, f * 0.65F, f);
	}

	public float getCelestialAngle(float partialTicks)
	{
		return this.provider.calculateCelestialAngle(this.worldInfo.getWorldTime(), partialTicks);
	}

	public long getWorldTime()
	{
		return this.worldInfo.getWorldTime();
	}

	public void setWorldTime(long time)
	{
		this.worldInfo.setWorldTime(time);
	}

	public long getTotalWorldTime()
	{
		return this.worldInfo.getWorldTotalTime();
	}

	public void setTotalWorldTime(long time)
	{
		this.worldInfo.setWorldTotalTime(time);
	}
}
