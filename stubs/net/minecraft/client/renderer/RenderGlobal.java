package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

// Stand-in for the game's world renderer: the sky, with its sun and moon.
public class RenderGlobal
{
	private static final ResourceLocation SUN_TEXTURES = new ResourceLocation("textures/environment/sun.png");
	private static final ResourceLocation MOON_PHASES_TEXTURES = new ResourceLocation("textures/environment/moon_phases.png");
	private final TextureManager renderEngine;
	private final World world;

	public RenderGlobal(World world, TextureManager renderEngine)
	{
		this.world = world;
		this.renderEngine = renderEngine;
	}

	/**
	 * The game's renderSky also draws the sky colour, the sunrise glow and real stars; here the
	 * stars are one printed line.
	 */
	public void renderSky(float partialTicks, int pass)
	{
		final Tessellator tessellator = new Tessellator();
		GlStateManager.rotate(-90.0F, 0.0F, 1.0F, 0.0F);
		GlStateManager.rotate(this.world.getCelestialAngle(partialTicks) * 360.0F, 1.0F, 0.0F, 0.0F);
		float f = 30.0F;
		this.renderEngine.bindTexture(SUN_TEXTURES);
		tessellator.square(f);
		tessellator.draw();
		f = 20.0F;
		this.renderEngine.bindTexture(MOON_PHASES_TEXTURES);
		tessellator.square(f);
		tessellator.draw();
		System.out.println("stars");
	}
}
