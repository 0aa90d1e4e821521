package net.minecraft.util;

// Stand-in for the game's resource location: a domain (lower case) and a path.
public class ResourceLocation
{
	private final String resourceDomain;
	private final String resourcePath;

	protected ResourceLocation(int unused, String... resourceName)
	{
		this.resourceDomain = resourceName[0].isEmpty() ? "minecraft" : resourceName[0].toLowerCase();
		this.resourcePath = resourceName[1];
	}

	public ResourceLocation(String location)
	{
		this(0, location.contains(":") ? location.split(":", 2) : new String[] {"", location});
	}

	public ResourceLocation(String domain, String path)
	{
		this(0, domain, path);
	}

	public String getResourceDomain()
	{
		return resourceDomain;
	}

	public String getResourcePath()
	{
		return resourcePath;
	}

	/**
	 * No equals or hashCode here, unlike the game's class: locations compare by identity.
	 */
	@Override
	public String toString()
	{
		return resourceDomain + ":" + resourcePath;
	}
}
