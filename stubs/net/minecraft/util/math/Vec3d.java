package net.minecraft.util.math;

// Stand-in for the game's vector: a colour here.
public class Vec3d
{
	public final double x;
	public final double y;
	public final double z;

	public Vec3d(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
