package net.minecraft.client.gui;

// Stand-in for the game's screen: an open screen pauses the game.
public class GuiScreen
{
	public boolean doesGuiPauseGame()
	{
		return true;
	}
}
