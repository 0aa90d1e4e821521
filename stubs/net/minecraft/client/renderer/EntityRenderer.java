package net.minecraft.client.renderer;

// Stand-in for the game's entity renderer: the fog brightness, from the render distance.
public class EntityRenderer
{
	public int renderDistanceChunks = 12;
	public float fogBrightness;

	public void updateRenderer()
	{
		this.fogBrightness = (float)Math.min(this.renderDistanceChunks, 32) / 32.0F;
	}
}
