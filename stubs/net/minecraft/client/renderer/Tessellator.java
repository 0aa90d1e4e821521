package net.minecraft.client.renderer;

// Stand-in for the game's tessellator: draws one square of the given size at a time.
public class Tessellator
{
	private float size;

	public void square(float size)
	{
		this.size = size;
	}

	public void draw()
	{
		System.out.println("draw square of size " + this.size);
	}
}
