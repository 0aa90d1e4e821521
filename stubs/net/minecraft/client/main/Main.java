package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.FolderResourcePack;
import net.minecraft.command.CommandHandler;
import net.minecraft.entity.Entity;
import net.minecraft.world.WorldServer;
import unnamed.ad;
import cpw.mods.fml.common.Loader;

/**
 * Stand-in for the game: loads the mods, makes a server world and a client world, then runs the
 * lines read from standard input until it ends (see the README). Arguments: [game folder] [op level].
 */
public class Main
{
	/**
	 * Unlike the game's Main, which reads named options and opens a window, this takes positional
	 * arguments and drives both worlds from lines on standard input.
	 */
	public static void main(String[] args) throws Exception
	{
		final File gameDir = new File(args.length > 0 ? args[0] : ".");
		final ad player = new ad(args.length > 1 ? Integer.parseInt(args[1]) : 4);
		final Loader fml = new Loader();
		fml.preInit(new File(gameDir, "config"));
		final WorldServer server = new WorldServer();
		final WorldClient client = new WorldClient();
		final CommandHandler commands = new CommandHandler();
		fml.serverStarting(commands);
		final FolderResourcePack pack = new FolderResourcePack(new File(Main.class.getResource("/assets").toURI()).getParentFile());
		System.out.println("resource domains " + pack.getResourceDomains());
		final RenderGlobal renderGlobal = new RenderGlobal(client, new TextureManager(pack));
		final EntityRenderer entityRenderer = new EntityRenderer();
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
		{
			final String[] words = line.trim().split(" +");
			if (line.startsWith("/"))
			{
				commands.executeCommand(player, line.substring(1));
			}
			else if (words[0].equals("tick"))
			{
				for (int i = Integer.parseInt(words[1]); i > 0; --i)
				{
					server.tick();
					client.tick();
				}
			}
			else if (words[0].equals("sleep"))
			{
				server.setAllPlayersAsleep();
			}
			else if (words[0].equals("time"))
			{
				final float partialTicks = words.length > 1 ? Float.parseFloat(words[1]) : 0.0F;
				System.out.println("server " + server.getWorldTime() + " client " + client.getWorldTime() + " angle " + client.getCelestialAngle(partialTicks));
			}
			else if (words[0].equals("render"))
			{
				renderGlobal.renderSky(0.5F, 2);
				System.out.println("sky " + client.getSkyColorBody(new Entity(), 0.5F));
				System.out.println("fog " + client.provider.getFogColor(client.getCelestialAngle(0.5F), 0.5F));
				entityRenderer.updateRenderer();
				System.out.println("fog brightness " + entityRenderer.fogBrightness);
			}
			else if (words[0].equals("gui"))
			{
				System.out.println("paused " + new GuiScreen().doesGuiPauseGame());
			}
		}
	}
}
