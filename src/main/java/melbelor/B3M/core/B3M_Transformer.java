package melbelor.B3M.core;

import static org.objectweb.asm.Opcodes.*;

import java.util.Iterator;
import java.util.LinkedHashMap;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The static map declared below is shared by every instance of the transformer. A name is put into
 * it before its patch runs, so a class whose patch point is not found is still never tried again.
 * Only the presence of a key is read; the stored value is always true.
 */
public class B3M_Transformer implements IClassTransformer
{
	// Each target class is patched at most once
	private final static LinkedHashMap<String, Boolean> classesPatched = new LinkedHashMap<String, Boolean>();
	
	/**
	 * The obfuscated names of the patched classes. These are compared with the first argument of
	 * transform, so each matches only that exact name.
	 */
	private final String worldClientClass        = "bku";
	private final String worldServerClass        = "lp";
	private final String resourceLocationClass   = "kk";
	private final String renderGlobalClass       = "bno";
	private final String worldClass              = "aht";
	private final String worldProviderClass      = "asv";
	private final String entityRendererClass     = "bng";
	private final String guiScreenClass          = "bfb";
	private final String folderResourcePackClass = "bwa";
	
	@Override
	public byte[] transform(final String name, final String newName, final byte[] bytes)
	{
		if (name.equals(worldClientClass) && !classesPatched.containsKey(worldClientClass))
		{
			classesPatched.put(worldClientClass, true);
			return transformWorldClient(bytes, !name.equals(newName));
		}
		else if (name.equals(worldServerClass) && !classesPatched.containsKey(worldServerClass))
		{
			classesPatched.put(worldServerClass, true);
			return transformWorldServer(bytes, !name.equals(newName));
		}
		else if (name.equals(resourceLocationClass) && !classesPatched.containsKey(resourceLocationClass))
		{
			classesPatched.put(resourceLocationClass, true);
			return transformResourceLocation(bytes, !name.equals(newName));
		}
		else if (name.equals(renderGlobalClass) && !classesPatched.containsKey(renderGlobalClass))
		{
			classesPatched.put(renderGlobalClass, true);
			return transformRenderGlobal(bytes, !name.equals(newName));
		}
		else if (name.equals(worldClass) && !classesPatched.containsKey(worldClass))
		{
			classesPatched.put(worldClass, true);
			return transformWorld(bytes, !name.equals(newName));
		}
		else if (name.equals(worldProviderClass) && !classesPatched.containsKey(worldProviderClass))
		{
			classesPatched.put(worldProviderClass, true);
			return transformWorldProvider(bytes, !name.equals(newName));
		}
		else if (name.equals(entityRendererClass) && !classesPatched.containsKey(entityRendererClass))
		{
			classesPatched.put(entityRendererClass, true);
			return transformEntityRenderer(bytes, !name.equals(newName));
		}
		else if (name.equals(guiScreenClass) && !classesPatched.containsKey(guiScreenClass))
		{
			classesPatched.put(guiScreenClass, true);
			return transformGuiScreen(bytes, !name.equals(newName));
		}
		else if (name.equals(folderResourcePackClass) && !classesPatched.containsKey(folderResourcePackClass))
		{
			classesPatched.put(folderResourcePackClass, true);
			return transformFolderResourcePack(bytes, !name.equals(newName));
		}
		// Any other class, or a second load of a class already patched, passes through with its
		// bytes unchanged.
		return bytes;
	}
	
	// Routes the client world time in tick() through B3M_Core.tickC
	private byte[] transformWorldClient(final byte[] bytes, final boolean obfuscated)
	{
		// Reading with flags 0 keeps labels, line numbers and frames in the instruction list. They
		// count toward the positions used below, and their getOpcode is -1.
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "d";
			methodDesc = "()V";
		}
		else
		{
			methodName = "tick";
			methodDesc = "()V";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				// index is the 1-based position of targetNode in the instruction list.
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The patch goes in only if the node at position 23 is an ALOAD; otherwise the
					// method is left as it is.
					if (targetNode.getOpcode() == ALOAD && index == 23)
					{
						// The injected code pushes the singleton, then this twice, and replaces
						// the second this with its world time. tickC then consumes the world and
						// the time and leaves a long on the stack.
						final InsnList toInject = new InsnList();
						if (obfuscated)
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "bku", "Q", "()J", false));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "tickC", "(Lbku;J)J", false));
						}
						else
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "net/minecraft/client/multiplayer/WorldClient", "getWorldTime", "()J", false));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "tickC", "(Lnet/minecraft/client/multiplayer/WorldClient;J)J", false));
						}
						// The ALOAD sat at 0-based slot 22, and the five nodes inserted before it
						// move it to 27, which is index + 4. Each removal shifts the next node
						// into that slot, so the four removals drop the ALOAD and the three nodes
						// after it, and tickC's long takes their place.
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						break;
					}
				}
				// Only the first method with a matching name and descriptor is examined.
				break;
			}
		}
		// COMPUTE_MAXS recomputes the stack size for the extra values pushed. The frames that were
		// read in are written back as they are.
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Routes the server dawn time and world time in tick() through B3M_Core
	private byte[] transformWorldServer(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "d";
			methodDesc = "()V";
		}
		else
		{
			methodName = "tick";
			methodDesc = "()V";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The first patch needs an LLOAD at position 52.
					if (targetNode.getOpcode() == LLOAD && index == 52)
					{
						// Builds getDawnTime(worldInfo.getWorldTime()), which leaves a long on the
						// stack.
						final InsnList toInject = new InsnList();
						if (obfuscated)
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new FieldInsnNode(GETFIELD, "lp", "x", "Lazh;"));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "azh", "f", "()J", false));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "getDawnTime", "(J)J", false));
						}
						else
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new FieldInsnNode(GETFIELD, "net/minecraft/world/WorldServer", "worldInfo", "Lnet/minecraft/world/storage/WorldInfo;"));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "net/minecraft/world/storage/WorldInfo", "getWorldTime", "()J", false));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "getDawnTime", "(J)J", false));
						}
						// The LLOAD moves from 0-based slot 51 to 56 (index + 4), so the five
						// removals drop it and the four nodes that follow it.
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						m.instructions.remove(m.instructions.get(index+4));
						break;
					}
				}
				// The second scan restarts on the modified list. The first patch added five nodes
				// and removed five, all at or before the old slot 55, so position 160 still names
				// the same node it did in the original list.
				iter = m.instructions.iterator();
				index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					if (targetNode.getOpcode() == ALOAD && index == 160)
					{
						// Six nodes: the singleton, this as the world argument, and this again to
						// read worldInfo's time. tickS then consumes the world and the time and
						// leaves a long.
						final InsnList toInject = new InsnList();
						if (obfuscated)
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new FieldInsnNode(GETFIELD, "lp", "x", "Lazh;"));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "azh", "f", "()J", false));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "tickS", "(Llp;J)J", false));
						}
						else
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new FieldInsnNode(GETFIELD, "net/minecraft/world/WorldServer", "worldInfo", "Lnet/minecraft/world/storage/WorldInfo;"));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "net/minecraft/world/storage/WorldInfo", "getWorldTime", "()J", false));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "tickS", "(Lnet/minecraft/world/WorldServer;J)J", false));
						}
						// The ALOAD moves from 0-based slot 159 to 165 (index + 5), and the five
						// removals drop it and the four nodes after it.
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						break;
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Adds a branch on the "B3M" domain to the resource location constructor
	private byte[] transformResourceLocation(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			// The constructor is matched by the same name and descriptor whichever flag is set.
			methodName = "<init>";
			methodDesc = "(I[Ljava/lang/String;)V";
		}
		else
		{
			methodName = "<init>";
			methodDesc = "(I[Ljava/lang/String;)V";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The patch point is position 20, and it must hold an INVOKEVIRTUAL.
					if (targetNode.getOpcode() == INVOKEVIRTUAL && index == 20)
					{
						InsnList toInject = new InsnList();
						final LabelNode elseLabel = new LabelNode();
						// get takes a 0-based slot, so slot 20 is the node right after the matched
						// call at slot 19. The cast requires that node to be a label.
						final LabelNode endLabel = (LabelNode)m.instructions.get(20);
						// The equals call consumes the receiver that the original code pushed for
						// the matched call and compares it with "B3M". IFNE jumps to elseLabel
						// when they are equal. When they differ, args[0] (local 2) is pushed again
						// as the receiver, and the original call runs.
						toInject.add(new LdcInsnNode("B3M"));
						toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false));
						toInject.add(new JumpInsnNode(IFNE, elseLabel));
						toInject.add(new VarInsnNode(ALOAD, 2));
						toInject.add(new InsnNode(ICONST_0));
						toInject.add(new InsnNode(AALOAD));
						// get(index - 1) is the matched call itself, so the first block lands
						// directly before it.
						m.instructions.insertBefore(m.instructions.get(index-1), toInject);
						// After six insertions the call is at 0-based slot 25, and get(index + 6)
						// returns slot 26, which is endLabel. This block therefore sits between
						// the call and endLabel. The not-equal path jumps over it, while the equal
						// path pushes args[0] without making the call.
						toInject = new InsnList();
						toInject.add(new JumpInsnNode(GOTO, endLabel));
						toInject.add(elseLabel);
						toInject.add(new FrameNode(F_SAME1, 0, null, 1, new Object[]{"net/minecraft/util/ResourceLocation"}));
						toInject.add(new VarInsnNode(ALOAD, 2));
						toInject.add(new InsnNode(ICONST_0));
						toInject.add(new InsnNode(AALOAD));
						m.instructions.insertBefore(m.instructions.get(index+6), toInject);
						break;
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Replaces sun/moon sizes, textures and rotation in renderSky with B3M_Core values
	private byte[] transformRenderGlobal(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "a";
			methodDesc = "(FI)V";
		}
		else
		{
			methodName = "renderSky";
			methodDesc = "(FI)V";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				// values holds the opcode of every node in list order, -1 for labels, line numbers
				// and frames, and is used only to find the patch points.
				final int[] values = new int[m.instructions.size()];
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					values[index-1] = targetNode.getOpcode();
				}
				// Locate the patch points by opcode patterns
				int declinationNode = 0;
				int sunSizeNode = 0;
				int moonSizeNode = 0;
				int rotateBackNode = 0;
				for (int i = 0; i < values.length; ++i)
				{
					// The loop does not stop on this pattern, so the last match wins. i is
					// 0-based, so i + 5 is the 1-based position of the fifth node counting the LDC
					// as the first. For example, an LDC at slot 40 gives a declinationNode of 45,
					// which is slot 44.
					if (values[i] == LDC && values[i+1] == FCONST_0 && values[i+2] == FCONST_1 && values[i+3] == FCONST_0)
					{
						declinationNode = i+5;
					}
					else if (values[i] == LDC && values[i+1] == FSTORE)
					{
						// The first LDC followed by an FSTORE sets the sun position and the second
						// sets the moon position. i + 1 is the 1-based position of the LDC itself.
						if (sunSizeNode == 0)
						{
							sunSizeNode = i+1;
						}
						else if (moonSizeNode == 0)
						{
							moonSizeNode = i+1;
						}
					}
					else if (moonSizeNode > 0 && values[i] == ALOAD && values[i+1] == INVOKEVIRTUAL)
					{
						rotateBackNode = i+2;
						break;
					}
				}
				// All four points must be found, or the method is written back unchanged.
				if (declinationNode > 0 && sunSizeNode > 0 && moonSizeNode > 0 && rotateBackNode > 0)
				{
					// Each iter.remove below is followed by iter.next and ++index, so index stays
					// equal to the positions recorded in values.
					iter = m.instructions.iterator();
					index = 0;
					while (iter.hasNext())
					{
						++index;
						targetNode = iter.next();
						// After the INVOKESTATIC, setSunDeclination is called with local 1, which
						// is the method's float parameter.
						if (targetNode.getOpcode() == INVOKESTATIC && index == declinationNode)
						{
							final InsnList toInject = new InsnList();
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(FLOAD, 1));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "setSunDeclination", "(F)V", false));
							m.instructions.insert(targetNode, toInject);
						}
						else if (targetNode.getOpcode() == LDC && index == sunSizeNode)
						{
							iter.remove();
							targetNode = iter.next();
							++index;
							final InsnList toInject = new InsnList();
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(FLOAD, 1));
							toInject.add(new InsnNode(ICONST_1));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "setSunRotation", "(FI)V", false));
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new FieldInsnNode(GETFIELD, "melbelor/B3M/B3M_Core", "sunSize", "F"));
							m.instructions.insertBefore(targetNode, toInject);
						}
						else if (index == sunSizeNode+5)
						{
							iter.remove();
							targetNode = iter.next();
							++index;
							iter.remove();
							targetNode = iter.next();
							++index;
							final InsnList toInject = new InsnList();
							if (obfuscated)
							{
								toInject.add(new FieldInsnNode(GETFIELD, "bno", "i", "Lbvi;"));
								toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
								toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "getSunTexture", "()Lkk;", false));
							}
							else
							{
								toInject.add(new FieldInsnNode(GETFIELD, "net/minecraft/client/renderer/RenderGlobal", "renderEngine", "Lnet/minecraft/client/renderer/texture/TextureManager;"));
								toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
								toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "getSunTexture", "()Lnet/minecraft/util/ResourceLocation;", false));
							}
							m.instructions.insertBefore(targetNode, toInject);
						}
						else if (targetNode.getOpcode() == LDC && index == moonSizeNode)
						{
							iter.remove();
							targetNode = iter.next();
							++index;
							final InsnList toInject = new InsnList();
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new FieldInsnNode(GETFIELD, "melbelor/B3M/B3M_Core", "moonSize", "F"));
							m.instructions.insertBefore(targetNode, toInject);
						}
						else if (index == moonSizeNode+5)
						{
							// As with the sun texture, positions moonSizeNode + 5 and + 6 are
							// removed without an opcode check.
							iter.remove();
							targetNode = iter.next();
							++index;
							iter.remove();
							targetNode = iter.next();
							++index;
							final InsnList toInject = new InsnList();
							if (obfuscated)
							{
								toInject.add(new FieldInsnNode(GETFIELD, "bno", "i", "Lbvi;"));
								toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
								toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "getMoonTexture", "()Lkk;", false));
							}
							else
							{
								toInject.add(new FieldInsnNode(GETFIELD, "net/minecraft/client/renderer/RenderGlobal", "renderEngine", "Lnet/minecraft/client/renderer/texture/TextureManager;"));
								toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
								toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "getMoonTexture", "()Lnet/minecraft/util/ResourceLocation;", false));
							}
							m.instructions.insertBefore(targetNode, toInject);
						}
						else if (targetNode.getOpcode() == INVOKEVIRTUAL && index == rotateBackNode)
						{
							final InsnList toInject = new InsnList();
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(FLOAD, 1));
							toInject.add(new InsnNode(ICONST_M1));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "setSunRotation", "(FI)V", false));
							m.instructions.insert(targetNode, toInject);
							break;							
						}
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Changes a sky colour constant and routes the celestial angle through B3M_Core
	private byte[] transformWorld(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String skyColorName, skyColorDesc, celestialAngleName, celestialAngleDesc;
		
		if (obfuscated)
		{
			skyColorName = "getSkyColorBody";
			skyColorDesc = "(Lrr;F)Lbbj;";
			celestialAngleName = "c";
			celestialAngleDesc = "(F)F";
		}
		else
		{
			skyColorName = "getSkyColorBody";
			skyColorDesc = "(Lnet/minecraft/entity/Entity;F)Lnet/minecraft/util/math/Vec3d;";
			celestialAngleName = "getCelestialAngle";
			celestialAngleDesc = "(F)F";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			// This branch does not break, so the method loop goes on looking for the celestial
			// angle method. Because that branch does break, the sky colour is patched only if its
			// method comes earlier in the class's method list.
			if (m.name.equals(skyColorName) && m.desc.equals(skyColorDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The LDC at 0-based slot 14 moves to 15 (index) after one insertion and is
					// then removed, so 0.75F replaces the original constant.
					if (targetNode.getOpcode() == LDC && index == 15)
					{
						final InsnList toInject = new InsnList();
						toInject.add(new LdcInsnNode(0.75F));
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(index));
						break;
					}
				}
			}
			else if (m.name.equals(celestialAngleName) && m.desc.equals(celestialAngleDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The patch needs an ALOAD at position 3.
					if (targetNode.getOpcode() == ALOAD && index == 3)
					{
						// The injected code leaves calculateCelestialAngle(worldInfo time,
						// partialTicks) as a float on the stack. FLOAD 1 loads the method's float
						// parameter.
						final InsnList toInject = new InsnList();
						if (obfuscated)
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new FieldInsnNode(GETFIELD, "aht", "x", "Lazh;"));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "azh", "f", "()J", false));
							toInject.add(new VarInsnNode(FLOAD, 1));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "calculateCelestialAngle", "(JF)F", false));
						}
						else
						{
							toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
							toInject.add(new VarInsnNode(ALOAD, 0));
							toInject.add(new FieldInsnNode(GETFIELD, "net/minecraft/world/World", "worldInfo", "Lnet/minecraft/world/storage/WorldInfo;"));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "net/minecraft/world/storage/WorldInfo", "getWorldTime", "()J", false));
							toInject.add(new VarInsnNode(FLOAD, 1));
							toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "calculateCelestialAngle", "(JF)F", false));
						}
						// The ALOAD moves from 0-based slot 2 to 8 (index + 5), and the seven
						// removals drop it and the six nodes after it.
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						m.instructions.remove(m.instructions.get(index+5));
						break;
					}
				}
				break;
			}
		}
		// COMPUTE_FRAMES has the writer compute new stack map frames as well as the stack size.
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Changes a fog colour constant in getFogColor
	private byte[] transformWorldProvider(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "b";
			methodDesc = "(FF)Lbbj;";
		}
		else
		{
			methodName = "getFogColor";
			methodDesc = "(FF)Lnet/minecraft/util/math/Vec3d;";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The LDC must be at position 9; it sits at 0-based slot 8 and moves to slot 9
					// (index) after one insertion, where it is removed in favour of 0.75F.
					if (targetNode.getOpcode() == LDC && index == 9)
					{
						final InsnList toInject = new InsnList();
						toInject.add(new LdcInsnNode(0.75F));
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(index));
						break;
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Replaces the expression ending in the first I2F of updateRenderer with 1.0F
	private byte[] transformEntityRenderer(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "e";
			methodDesc = "()V";
		}
		else
		{
			methodName = "updateRenderer";
			methodDesc = "()V";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The first I2F anywhere in the method is used, with no check on its position.
					if (targetNode.getOpcode() == I2F)
					{
						final InsnList toInject = new InsnList();
						toInject.add(new InsnNode(FCONST_1));
						// For example, an I2F at index 30 sits at 0-based slot 29. FCONST_1 goes
						// before slot 25, which pushes that node to slot 26 (index - 4). The seven
						// removals then drop the original slots 25 to 31: the four nodes before
						// the I2F, the I2F itself and the two nodes after it.
						m.instructions.insertBefore(m.instructions.get(index-5), toInject);
						m.instructions.remove(m.instructions.get(index-4));
						m.instructions.remove(m.instructions.get(index-4));
						m.instructions.remove(m.instructions.get(index-4));
						m.instructions.remove(m.instructions.get(index-4));
						m.instructions.remove(m.instructions.get(index-4));
						m.instructions.remove(m.instructions.get(index-4));
						m.instructions.remove(m.instructions.get(index-4));
						break;
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Lets B3M_Core decide the result of doesGuiPauseGame
	private byte[] transformGuiScreen(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "d";
			methodDesc = "()Z";
		}
		else
		{
			methodName = "doesGuiPauseGame";
			methodDesc = "()Z";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The IRETURN must be at position 4, which is 0-based slot 3.
					if (targetNode.getOpcode() == IRETURN && index == 4)
					{
						final InsnList toInject = new InsnList();
						toInject.add(new MethodInsnNode(INVOKESTATIC, "melbelor/B3M/B3M_Core", "getInstance", "()Lmelbelor/B3M/B3M_Core;", false));
						toInject.add(new MethodInsnNode(INVOKEVIRTUAL, "melbelor/B3M/B3M_Core", "doesGuiPauseGame", "()Z", false));
						// The two new nodes go in before the IRETURN, so the original node at slot
						// 2, just before the return, stays at slot 2. Removing it leaves the
						// IRETURN returning B3M_Core's doesGuiPauseGame result.
						m.instructions.insertBefore(targetNode, toInject);
						m.instructions.remove(m.instructions.get(2));
						break;
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
	
	// Replaces a call in getResourceDomains with String.trim()
	private byte[] transformFolderResourcePack(final byte[] bytes, final boolean obfuscated)
	{
		final ClassNode classNode = new ClassNode();
		final ClassReader classReader = new ClassReader(bytes);
		classReader.accept(classNode, 0);
		
		final String methodName, methodDesc;
		
		if (obfuscated)
		{
			methodName = "c";
			methodDesc = "()Ljava/util/Set;";
		}
		else
		{
			methodName = "getResourceDomains";
			methodDesc = "()Ljava/util/Set;";
		}
		
		final Iterator<MethodNode> methods = classNode.methods.iterator();
		
		while (methods.hasNext())
		{			
			final MethodNode m = methods.next();
			if (m.name.equals(methodName) && m.desc.equals(methodDesc))
			{
				AbstractInsnNode targetNode = null;
				Iterator<AbstractInsnNode> iter = m.instructions.iterator();
				int index = 0;
				while (iter.hasNext())
				{
					++index;
					targetNode = iter.next();
					// The patch needs an INVOKEVIRTUAL at position 74.
					if (targetNode.getOpcode() == INVOKEVIRTUAL && index == 74)
					{
						// set swaps the node in place, so every other node keeps its position. The
						// value on top of the stack must be a String, since trim takes no
						// arguments and returns a String.
						m.instructions.set(targetNode, new MethodInsnNode(INVOKEVIRTUAL, "java/lang/String", "trim", "()Ljava/lang/String;", false));
						break;
					}
				}
				break;
			}
		}
		final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		classNode.accept(writer);
		return writer.toByteArray();
	}
}
