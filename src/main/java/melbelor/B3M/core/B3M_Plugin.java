package melbelor.B3M.core;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

// The coremod's start: the launcher registers the transformer that it names.
public class B3M_Plugin implements IFMLLoadingPlugin
{
	@Override
	public String[] getASMTransformerClass()
	{
		return new String[] {B3M_Transformer.class.getName()};
	}
}
