package cpw.mods.fml.common.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.packet.Packet250CustomPayload;

/**
 * Stand-in for FML's network registry. It stands in for the network too: loaded once for the JVM,
 * it hands a packet to the handler that every game registered for the packet's channel.
 */
public class NetworkRegistry
{
	private static final NetworkRegistry INSTANCE = new NetworkRegistry();

	private final Map<String, List<IPacketHandler>> handlers = new HashMap<String, List<IPacketHandler>>();

	public static NetworkRegistry instance()
	{
		return INSTANCE;
	}

	public synchronized void registerChannel(IPacketHandler handler, String channel)
	{
		if (!handlers.containsKey(channel))
		{
			handlers.put(channel, new ArrayList<IPacketHandler>());
		}
		handlers.get(channel).add(handler);
	}

	synchronized void deliver(Packet250CustomPayload packet)
	{
		if (handlers.containsKey(packet.channel))
		{
			for (IPacketHandler handler : handlers.get(packet.channel))
			{
				handler.onPacketData(packet);
			}
		}
	}
}
