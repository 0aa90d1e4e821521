package net.minecraft.client.renderer;

// Stand-in for the game's GL state: prints each rotation applied.
public class GlStateManager
{
	public static void rotate(float angle, float x, float y, float z)
	{
		System.out.println("rotate " + angle + " about (" + x + ", " + y + ", " + z + ")");
	}
}
