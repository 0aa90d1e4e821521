package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.ad;
import unnamed.z;

// Stand-in for the game's command manager: runs a command line for a sender by name or alias.
public class CommandHandler
{
	private final Map<String, z> commands = new HashMap<String, z>();

	public void registerCommand(z command)
	{
		commands.put(command.c(), command);
		for (Object alias : command.b())
		{
			commands.put((String)alias, command);
		}
	}

	public void executeCommand(ad sender, String line)
	{
		final String[] words = line.trim().split(" +");
		final z command = commands.get(words[0]);
		try
		{
			if (command == null)
			{
				throw new CommandException("Unknown command: " + words[0]);
			}
			if (!sender.canUseCommand(command.a()))
			{
				throw new CommandException("You do not have permission to use this command");
			}
			command.b(sender, Arrays.copyOfRange(words, 1, words.length));
		}
		catch (CommandException e)
		{
			// Other exceptions from a command escape here; the game's handler catches them and
			// reports a generic error.
			sender.sendMessage(e.getMessage());
		}
	}
}
