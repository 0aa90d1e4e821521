/*
 * Reads the sun size, moon size and pause switch from a properties file, registers the scale
 * packet handler and a server command, and offers methods that advance a world clock by the time
 * scale and turn that clock into a sky angle and a seasonal sun tilt. setScale writes timerScale,
 * which step and calculateCelestialAngle read. tickC stores the client world, whose clock the
 * angle and the tilt read; until tickC first runs, they take zero for that clock.
 */
package melbelor.B3M;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.WorldServer;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

// The mod: its settings and the logic that the patched game classes call.
@Mod(modid = "B3M")
public class B3M_Core
{
    public static final String CHANNEL = "B3M";
    private static final long DAY_LENGTH = 24000L;
    private static final double AXIAL_TILT = 23.44D;
    /**
     * The tilt makes one full cycle every 96 days of 24000 ticks, 2304000 ticks in all.
     */
    private static final double DAYS_PER_YEAR = 96.0D;

    @Mod.Instance("B3M")
    public static B3M_Core instance;

    public int timerScale = 1;
    public float sunSize;
    public float moonSize;
    private boolean pauseGame;
    private float sunDeclination;
    private WorldClient clientWorld;
    private final ResourceLocation sunTexture = new ResourceLocation("B3M", "textures/sun.png");
    private final ResourceLocation moonTexture = new ResourceLocation("B3M", "textures/moon_phases.png");

    public static B3M_Core getInstance()
    {
        return instance;
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) throws IOException
    {
        final Properties defaults = new Properties();
        defaults.setProperty("sunSize", "30");
        defaults.setProperty("moonSize", "20");
        defaults.setProperty("pauseGame", "false");
        final Properties config = new Properties(defaults);
        final File file = event.getSuggestedConfigurationFile();
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                config.load(in);
            }
        }
        else
        {
            // A new file gets just the defaults, which config then returns through its fallback.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file))
            {
                defaults.store(out, "B3M");
            }
        }
        // A value that is not a number throws NumberFormatException, and preInit fails.
        sunSize = Float.parseFloat(config.getProperty("sunSize"));
        moonSize = Float.parseFloat(config.getProperty("moonSize"));
        pauseGame = Boolean.parseBoolean(config.getProperty("pauseGame"));
        NetworkRegistry.instance().registerChannel(new PacketHandler(), CHANNEL);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event)
    {
        event.registerServerCommand(new CommandSetTimeScale());
    }

    // 0 and -1 mean normal speed, as 1 does, and are kept as 1.
    public void setScale(int scale)
    {
        timerScale = scale == 0 || scale == -1 ? 1 : scale;
    }

    public long tickS(WorldServer world, long time)
    {
        return step(world.getTotalWorldTime(), time);
    }

    public long tickC(WorldClient world, long time)
    {
        clientWorld = world;
        return step(world.getTotalWorldTime(), time);
    }

    // A scale s >= 2 steps the clock once every s ticks of the world, s <= -2 by |s| each tick.
    private long step(long worldTicks, long time)
    {
        if (timerScale >= 2)
        {
            // With scale 3 the clock moves only on world ticks divisible by 3, so 90 world ticks
            // add 30.
            return worldTicks % timerScale == 0 ? time + 1 : time;
        }
        // Scale 1 adds one tick; scale -4 adds four, since max(1, 4) is 4.
        return time + Math.max(1, -timerScale);
    }

    public long getDawnTime(long time)
    {
        // Moves to the start of the next day: 7000 gives 24000, and 24000 itself gives 48000.
        return time + DAY_LENGTH - time % DAY_LENGTH;
    }

    public float calculateCelestialAngle(long time, float partialTicks)
    {
        float p = partialTicks;
        if (timerScale >= 2)
        {
            // With scale 4, a world total time of 10 (10 % 4 = 2) and partial 0.5 give p = 2.5 / 4
            // = 0.625.
            final long ticksSinceStep = clientWorld == null ? 0 : clientWorld.getTotalWorldTime() % timerScale;
            p = (ticksSinceStep + partialTicks) / timerScale;
        }
        else if (timerScale <= -2)
        {
            // Each tick covers |scale| clock ticks, so the partial tick is stretched by that much.
            p = partialTicks * -timerScale;
        }
        // The quarter-day shift gives 0 at 6000 and 0.5 at 18000; the floor wraps time 0, which
        // gives -0.25, to 0.75.
        final float angle = (time % DAY_LENGTH + p) / DAY_LENGTH - 0.25F;
        return angle - (float)Math.floor(angle);
    }

    public void setSunDeclination(float partialTicks)
    {
        final double day = ((clientWorld == null ? 0 : clientWorld.getWorldTime()) + partialTicks) / DAY_LENGTH;
        // At 576000 ticks, day 24 is a quarter of the year, sin(pi / 2) = 1 and the tilt is 23.44.
        sunDeclination = (float)(AXIAL_TILT * Math.sin(2.0D * Math.PI * day / DAYS_PER_YEAR));
    }

    public void setSunRotation(float partialTicks, int direction)
    {
        // Applies the value last stored by setSunDeclination, so that call must come first; a
        // direction of -1 undoes a rotation made with 1.
        GlStateManager.rotate(direction * sunDeclination, 0.0F, 0.0F, 1.0F);
    }

    public boolean doesGuiPauseGame()
    {
        return pauseGame;
    }

    public ResourceLocation getSunTexture()
    {
        return sunTexture;
    }

    public ResourceLocation getMoonTexture()
    {
        return moonTexture;
    }
}
