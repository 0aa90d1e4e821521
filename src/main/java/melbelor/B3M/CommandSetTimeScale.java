/*
 * Defines the timescale command, alias ts: with an argument it stores a new scale on the shared
 * core instance and sends a sync packet to every player; with no argument it only reports the
 * current scale.
 */
package melbelor.B3M;

import cpw.mods.fml.common.network.PacketDispatcher;

import java.util.Arrays;
import java.util.List;

import unnamed.ad;
import unnamed.z;

public class CommandSetTimeScale
    extends z
{
    @Override
    public String c()
    {
        return "timescale";
    }

    @Override
    public int a()
    {
        return 2;
    }

    @Override
    public String c(ad sender)
    {
        return "/timescale <value>";
    }

    @Override
    public List b()
    {
        return Arrays.asList("ts");
    }

    @Override
    public void b(ad sender, String[] args)
    {
        // An empty argument list changes nothing and just echoes timerScale.
        if (args.length > 0) {
            int scale = a(sender, args[0], -20, 72);
            B3M_Core.instance.setScale(scale);
            // This sends the core's timerScale as read after setScale, not the local scale
            // variable.
            PacketDispatcher.sendPacketToAllPlayers(PacketHandler.createSyncPacket(B3M_Core.instance.timerScale));
            a(sender, "[B3M] Time scale is now %s", new Object[] {scale});
        }
        else {
            a(sender, "[B3M] Time scale is %s", new Object[] {B3M_Core.instance.timerScale});
        }
    }
}
