package net.minecraft.world;

import net.minecraft.util.math.Vec3d;

// Stand-in for the game's world provider: the sky's angle, brightness and fog colour.
public class WorldProvider
{
	public float calculateCelestialAngle(long worldTime, float partialTicks)
	{
		final float f = ((float)(worldTime % 24000L) + partialTicks) / 24000.0F - 0.25F;
		// Skips the game's cosine easing of the angle and returns the linear fraction.
		return f - (float)Math.floor(f);
	}

	public float getSunBrightness(float celestialAngle)
	{
		final float f = (float)Math.cos(celestialAngle * Math.PI * 2.0D) * 2.0F + 0.5F;
		return Math.max(0.0F, Math.min(1.0F, f));
	}

	public Vec3d getFogColor(float celestialAngle, float partialTicks)
	{
		final float f = this.getSunBrightness(celestialAngle);
		final float red = 0.7529412F * f;
		return new Vec3d(red, 0.84705883F * f, f);
	}
}
