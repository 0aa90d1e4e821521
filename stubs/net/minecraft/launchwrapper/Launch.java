package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/**
 * Stand-in for LaunchWrapper's launcher: makes a launch class loader over the class path, registers
 * the transformers of each coremod named in -Dfml.coreMods.load and runs the stand-in game inside it.
 * Arguments: [game folder] [the player's op level].
 */
public class Launch
{
	public static void main(String[] args) throws Exception
	{
		launch(args);
	}

	public static LaunchClassLoader launch(String[] args) throws Exception
	{
		final String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
		final URL[] urls = new URL[paths.length];
		for (int i = 0; i < paths.length; ++i)
		{
			urls[i] = new File(paths[i]).toURI().toURL();
		}
		final LaunchClassLoader loader = new LaunchClassLoader(urls);
		for (String plugin : System.getProperty("fml.coreMods.load", "").split(","))
		{
			if (!plugin.isEmpty())
			{
				for (String transformer : ((IFMLLoadingPlugin)loader.loadClass(plugin).newInstance()).getASMTransformerClass())
				{
					loader.registerTransformer(transformer);
				}
			}
		}
		loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object)args);
		return loader;
	}
}
