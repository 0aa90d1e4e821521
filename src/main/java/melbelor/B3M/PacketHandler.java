/*
 * Sends the scale as a four-byte big-endian int and, on arrival, passes it straight to setScale on
 * the mod's static instance.
 */
package melbelor.B3M;

import java.nio.ByteBuffer;

import net.minecraft.network.packet.Packet250CustomPayload;

import cpw.mods.fml.common.network.IPacketHandler;

// Carries the time scale to the clients on channel "B3M".
public class PacketHandler
    implements IPacketHandler
{
    public static Packet250CustomPayload createSyncPacket(int scale)
    {
        return new Packet250CustomPayload(B3M_Core.CHANNEL, ByteBuffer.allocate(4).putInt(scale).array());
    }

    @Override
    public void onPacketData(Packet250CustomPayload packet)
    {
        // Data shorter than four bytes throws BufferUnderflowException.
        B3M_Core.instance.setScale(ByteBuffer.wrap(packet.data).getInt());
    }
}
