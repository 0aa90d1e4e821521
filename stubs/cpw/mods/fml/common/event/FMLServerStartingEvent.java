package cpw.mods.fml.common.event;

import net.minecraft.command.CommandHandler;
import unnamed.z;

// Stand-in for FML's server starting event.
public class FMLServerStartingEvent
{
	private final CommandHandler commands;

	public FMLServerStartingEvent(CommandHandler commands)
	{
		this.commands = commands;
	}

	public void registerServerCommand(z command)
	{
		commands.registerCommand(command);
	}
}
