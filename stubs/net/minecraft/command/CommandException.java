package net.minecraft.command;

// Stand-in for the game's command error: its message is shown to the sender.
public class CommandException extends RuntimeException
{
	public CommandException(String message)
	{
		super(message);
	}
}
