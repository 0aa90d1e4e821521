package unnamed;

import java.util.List;

import net.minecraft.command.CommandException;

/**
 * Stand-in for the game's command base (obfuscated name z): c() name, a() permission level, c(ad)
 * usage, b() aliases, b(ad, String[]) run, and the helpers that commands call.
 */
public abstract class z
{
	public abstract String c();

	public abstract int a();

	public abstract String c(ad sender);

	public abstract List b();

	public abstract void b(ad sender, String[] args);

	// Parses a whole number within min..max, or throws the error that the sender is shown.
	public static int a(ad sender, String text, int min, int max)
	{
		final int value;
		try
		{
			value = Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			throw new CommandException("Not a whole number: " + text);
		}
		if (value < min || value > max)
		{
			throw new CommandException("Out of range " + min + ".." + max + ": " + value);
		}
		return value;
	}

	// Sends the formatted message to the sender.
	public static void a(ad sender, String format, Object[] args)
	{
		sender.sendMessage(String.format(format, args));
	}
}
