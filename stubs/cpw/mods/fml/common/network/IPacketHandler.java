package cpw.mods.fml.common.network;

import net.minecraft.network.packet.Packet250CustomPayload;

// Stand-in for FML's packet handler: takes the packets of the channels it is registered for.
public interface IPacketHandler
{
	void onPacketData(Packet250CustomPayload packet);
}
