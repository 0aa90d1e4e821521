package cpw.mods.fml.common;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.command.CommandHandler;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;

/**
 * Stand-in for FML's mod loader: finds the @Mod classes in the class folders of the game's class
 * loader, creates each, sets its @Mod.Instance fields and fires its events.
 */
public class Loader
{
	private final Map<String, Object> mods = new LinkedHashMap<String, Object>();

	public Loader() throws Exception
	{
		final ClassLoader loader = Loader.class.getClassLoader();
		for (URL url : ((URLClassLoader)loader).getURLs())
		{
			final File root = new File(url.toURI());
			// Jars are skipped here; FML also finds @Mod classes inside jars.
			if (!root.isDirectory())
			{
				continue;
			}
			try (Stream<Path> files = Files.walk(root.toPath()))
			{
				for (Iterator<Path> i = files.filter(f -> f.toString().endsWith(".class")).iterator(); i.hasNext(); )
				{
					final ClassNode node = new ClassNode();
					new ClassReader(Files.readAllBytes(i.next())).accept(node, ClassReader.SKIP_CODE);
					if (node.visibleAnnotations != null)
					{
						for (AnnotationNode annotation : node.visibleAnnotations)
						{
							if (annotation.desc.equals("Lcpw/mods/fml/common/Mod;"))
							{
								load(Class.forName(node.name.replace('/', '.'), true, loader));
							}
						}
					}
				}
			}
		}
	}

	private void load(Class<?> modClass) throws ReflectiveOperationException
	{
		final Object mod = modClass.newInstance();
		for (Field field : modClass.getFields())
		{
			if (field.isAnnotationPresent(Mod.Instance.class))
			{
				// The annotation's value is ignored here, so each @Mod.Instance field gets the mod
				// being loaded; FML sets the field to the mod whose id the value names.
				field.set(null, mod);
			}
		}
		mods.put(modClass.getAnnotation(Mod.class).modid(), mod);
	}

	public void preInit(File configDir) throws ReflectiveOperationException
	{
		for (Map.Entry<String, Object> mod : mods.entrySet())
		{
			fire(mod.getValue(), new FMLPreInitializationEvent(new File(configDir, mod.getKey() + ".cfg")));
		}
	}

	public void serverStarting(CommandHandler commands) throws ReflectiveOperationException
	{
		for (Object mod : mods.values())
		{
			fire(mod, new FMLServerStartingEvent(commands));
		}
	}

	private static void fire(Object mod, Object event) throws ReflectiveOperationException
	{
		for (Method method : mod.getClass().getMethods())
		{
			if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
			{
				method.invoke(mod, event);
			}
		}
	}
}
