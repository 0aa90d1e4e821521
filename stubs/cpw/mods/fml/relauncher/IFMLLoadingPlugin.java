package cpw.mods.fml.relauncher;

// Stand-in for FML's coremod loading plugin: only the member the launcher calls.
public interface IFMLLoadingPlugin
{
	String[] getASMTransformerClass();
}
