package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * Stand-in for LaunchWrapper's class loader. Child-first over the class path, but for the classes
 * that all games in one JVM share. As in the real game, a game class is obfuscated before the
 * transformers see it (transform(obfName, deobfName, bytes)) and deobfuscated before it is defined.
 */
public class LaunchClassLoader extends URLClassLoader
{
	private static final String[] PARENT = {"org.objectweb.asm.", "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher.", "cpw.mods.fml.common.network.", "net.minecraft.network."};

	// Obfuscated name, deobfuscated name: classes first, then members as owner.name[descriptor].
	private static final String[] NAMES = {
		"bku", "net/minecraft/client/multiplayer/WorldClient",
		"lp", "net/minecraft/world/WorldServer",
		"aht", "net/minecraft/world/World",
		"azh", "net/minecraft/world/storage/WorldInfo",
		"asv", "net/minecraft/world/WorldProvider",
		"kk", "net/minecraft/util/ResourceLocation",
		"rr", "net/minecraft/entity/Entity",
		"bbj", "net/minecraft/util/math/Vec3d",
		"bno", "net/minecraft/client/renderer/RenderGlobal",
		"bvi", "net/minecraft/client/renderer/texture/TextureManager",
		"bni", "net/minecraft/client/renderer/GlStateManager",
		"bng", "net/minecraft/client/renderer/EntityRenderer",
		"bfb", "net/minecraft/client/gui/GuiScreen",
		"bwa", "net/minecraft/client/resources/FolderResourcePack",
		"bku.d()V", "tick",
		"bku.Q()J", "getWorldTime",
		"lp.d()V", "tick",
		"lp.x", "worldInfo",
		"aht.c(F)F", "getCelestialAngle",
		"aht.x", "worldInfo",
		"azh.f()J", "getWorldTime",
		"asv.b(FF)Lbbj;", "getFogColor",
		"bno.a(FI)V", "renderSky",
		"bno.i", "renderEngine",
		"bng.e()V", "updateRenderer",
		"bfb.d()Z", "doesGuiPauseGame",
		"bwa.c()Ljava/util/Set;", "getResourceDomains",
	};
	private static final Map<String, String> DEOBF = new HashMap<String, String>();
	private static final Map<String, String> OBF = new HashMap<String, String>();

	static
	{
		for (int i = 0; i < NAMES.length; i += 2)
		{
			DEOBF.put(NAMES[i], NAMES[i + 1]);
			final int dot = NAMES[i].indexOf('.');
			if (dot < 0)
			{
				OBF.put(NAMES[i + 1], NAMES[i]);
				continue;
			}
			final int paren = NAMES[i].indexOf('(');
			final String name = NAMES[i].substring(dot + 1, paren < 0 ? NAMES[i].length() : paren);
			final String desc = paren < 0 ? "" : new SimpleRemapper(DEOBF).mapMethodDesc(NAMES[i].substring(paren));
			OBF.put(DEOBF.get(NAMES[i].substring(0, dot)) + "." + NAMES[i + 1] + desc, name);
		}
	}

	private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

	public LaunchClassLoader(URL[] urls)
	{
		super(urls, LaunchClassLoader.class.getClassLoader());
	}

	/**
	 * A transformer that fails to load or construct throws out to Launch here; LaunchWrapper logs
	 * the failure and carries on without it.
	 */
	public void registerTransformer(String className) throws ReflectiveOperationException
	{
		transformers.add((IClassTransformer)loadClass(className).newInstance());
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		synchronized (getClassLoadingLock(name))
		{
			final Class<?> loaded = findLoadedClass(name);
			if (loaded != null)
			{
				return loaded;
			}
			for (String prefix : PARENT)
			{
				if (name.startsWith(prefix))
				{
					return super.loadClass(name, resolve);
				}
			}
			final URL url = findResource(name.replace('.', '/') + ".class");
			if (url == null)
			{
				return super.loadClass(name, resolve);
			}
			final String obfName = OBF.get(name.replace('.', '/'));
			byte[] bytes = remap(read(url), OBF);
			for (IClassTransformer transformer : transformers)
			{
				bytes = transformer.transform(obfName == null ? name : obfName, name, bytes);
			}
			bytes = remap(bytes, DEOBF);
			// The class is defined with no code source, so getProtectionDomain().getCodeSource()
			// gives null; LaunchWrapper defines each class with the code source of the jar or
			// folder it came from.
			return defineClass(name, bytes, 0, bytes.length);
		}
	}

	private static byte[] read(URL url) throws ClassNotFoundException
	{
		try (InputStream in = url.openStream())
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new ClassNotFoundException(url.toString(), e);
		}
	}

	private static byte[] remap(byte[] bytes, Map<String, String> names)
	{
		final ClassWriter writer = new ClassWriter(0);
		new ClassReader(bytes).accept(new ClassRemapper(writer, new SimpleRemapper(names)), 0);
		return writer.toByteArray();
	}
}
