package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.FolderResourcePack;
import net.minecraft.util.ResourceLocation;

// Stand-in for the game's texture manager: binds a texture, saying whether the resource pack holds it.
public class TextureManager
{
	private final FolderResourcePack resourcePack;

	public TextureManager(FolderResourcePack resourcePack)
	{
		this.resourcePack = resourcePack;
	}

	public void bindTexture(ResourceLocation location)
	{
		System.out.println("bind " + location + (this.resourcePack.hasResource(location) ? " (found)" : " (missing)"));
	}
}
