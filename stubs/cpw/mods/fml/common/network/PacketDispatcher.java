package cpw.mods.fml.common.network;

import net.minecraft.network.packet.Packet250CustomPayload;

// Stand-in for FML's packet dispatcher: every game in the JVM stands for a player.
public class PacketDispatcher
{
	public static void sendPacketToAllPlayers(Packet250CustomPayload packet)
	{
		NetworkRegistry.instance().deliver(packet);
	}
}
