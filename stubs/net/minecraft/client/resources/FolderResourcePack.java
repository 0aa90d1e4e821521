package net.minecraft.client.resources;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

// Stand-in for the game's folder resource pack: the domains are the lower-case folders under assets/.
public class FolderResourcePack
{
	private final File resourcePackFile;

	public FolderResourcePack(File resourcePackFile)
	{
		this.resourcePackFile = resourcePackFile;
	}

	public Set<String> getResourceDomains()
	{
		final Set<String> domains = new HashSet<String>();
		final File assets = new File(this.resourcePackFile, "assets/");
		final URI root = assets.toURI();
		final File[] folders = assets.listFiles();
		if (folders != null)
		{
			Arrays.sort(folders);
			for (File folder : folders)
			{
				final File[] files = folder.listFiles();
				final String name = root.relativize(folder.toURI()).getPath();
				if (files != null && files.length > 0 && name.equals(name.toLowerCase()))
				{
					domains.add(name.substring(0, name.length() - 1));
				}
			}
		}
		return domains;
	}

	public boolean hasResource(ResourceLocation location)
	{
		// The game's pack checks only that the file exists; this one also needs the domain to be
		// listed by getResourceDomains.
		return getResourceDomains().contains(location.getResourceDomain()) && new File(this.resourcePackFile, "assets/" + location.getResourceDomain() + "/" + location.getResourcePath()).isFile();
	}
}
