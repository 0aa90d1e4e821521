/*
 * Each play call runs one whole game through Launch with the given lines as standard input,
 * returns what that game printed and keeps its class loader in game. Every launch defines the
 * mod's classes afresh, so the tests read the mod's state by reflection through that loader.
 * Handlers that earlier games registered stay in the JVM-wide network registry, and one test
 * relies on this to stand in for a client. The temporary folder is the game folder.
 */
package melbelor.B3M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.launchwrapper.Launch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Each test starts the stand-in game through the stand-in launcher with the coremod, as the README does.
public class GameTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClassLoader game;

    private String play(int opLevel, String... lines) throws Exception
    {
        // Launch reads this property to find the plugin whose transformer it registers.
        System.setProperty("fml.coreMods.load", "melbelor.B3M.core.B3M_Plugin");
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The game runs until its input ends, so play returns after the last line; with no lines,
        // the game only loads the mod.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes("UTF-8")));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            game = Launch.launch(new String[] {folder.getRoot().getPath(), String.valueOf(opLevel)});
        }
        finally
        {
            // Restored even when the launch throws, so later tests print to the real console.
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    private String play(String... lines) throws Exception
    {
        return play(4, lines);
    }

    private static int scale(ClassLoader game) throws Exception
    {
        // The test's own B3M_Core is a different class from the game's copy, hence the reflection.
        final Object core = game.loadClass("melbelor.B3M.B3M_Core").getField("instance").get(null);
        return core.getClass().getField("timerScale").getInt(core);
    }

    private static void assertHas(String output, String text)
    {
        assertTrue("expected \"" + text + "\" in:\n" + output, output.contains(text));
    }

    private File config(String text) throws Exception
    {
        // The loader gives each mod config/<modid>.cfg under the game folder, so preInit reads
        // this file.
        final File file = new File(folder.getRoot(), "config/B3M.cfg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    // /timescale

    @Test
    public void timescaleSetsAndReportsTheScale() throws Exception
    {
        final String output = play("/timescale 5", "/timescale");
        assertHas(output, "[B3M] Time scale is now 5\n[B3M] Time scale is 5\n");
        assertEquals(5, scale(game));
    }

    @Test
    public void tsIsAnAlias() throws Exception
    {
        assertHas(play("/ts 7"), "[B3M] Time scale is now 7\n");
        assertEquals(7, scale(game));
    }

    @Test
    public void badNumbersGiveTheHostsErrorAndKeepTheScale() throws Exception
    {
        final String output = play("/timescale 9", "/timescale 99", "/timescale -21", "/timescale abc", "/timescale 72", "/timescale -20");
        // The accepted range is -20 to 72 inclusive: 99, -21 and abc are refused with the host's
        // message and leave the scale at 9, and then both bounds are taken.
        assertHas(output, "now 9\nOut of range -20..72: 99\nOut of range -20..72: -21\nNot a whole number: abc\n[B3M] Time scale is now 72\n[B3M] Time scale is now -20\n");
        assertEquals(-20, scale(game));
    }

    @Test
    public void aSenderBelowOpLevelTwoIsRefused() throws Exception
    {
        assertHas(play(1, "/timescale 5"), "You do not have permission to use this command\n");
        // The command is refused, so the scale stays at its default of 1.
        assertEquals(1, scale(game));
    }

    @Test
    public void theScaleReachesTheClientAndZeroIsKeptAsOne() throws Exception
    {
        // This first game stays registered for the channel and acts as the client of the next two.
        play();
        final ClassLoader client = game;
        play("/timescale 6");
        assertEquals(6, scale(client));
        // The reply echoes 0, but both games store 1.
        assertHas(play("/timescale 0"), "[B3M] Time scale is now 0\n");
        assertEquals(1, scale(game));
        assertEquals(1, scale(client));
    }

    // The scaled day

    @Test
    public void eachWorldStepsOncePerScaleOfItsOwnTicks() throws Exception
    {
        // After /timescale 3 the first two ticks leave both clocks at 0, the third steps them to
        // 1, and 90 more ticks add 30, giving 31.
        final String output = play("/timescale 3", "tick 1", "time", "tick 1", "time", "tick 1", "time", "tick 90", "time");
        final Matcher times = Pattern.compile("server (\\d+) client (\\d+)").matcher(output);
        for (String expected : new String[] {"0", "0", "1", "31"})
        {
            assertTrue(output, times.find());
            assertEquals(expected, times.group(1));
            assertEquals(expected, times.group(2));
        }
    }

    @Test
    public void aNegativeScaleStepsByItsSizeEachTick() throws Exception
    {
        // 90 ticks at scale 1 give 90, then 10 ticks at -4 add 40.
        assertHas(play("tick 90", "/timescale -4", "tick 10", "time"), "server 130 client 130 angle");
    }

    @Test
    public void sleepingSkipsToDawn() throws Exception
    {
        final String output = play("tick 7000", "sleep", "tick 1", "time", "tick 1", "time");
        // The server clock jumps from 7000 to the next dawn, 24000, while the client clock carries
        // on from 7000.
        assertHas(output, "server 24001 client 7001 ");
        assertHas(output, "server 24002 client 7002 ");
    }

    @Test
    public void theCelestialAngleIsZeroAtNoonAndHalfAtMidnight() throws Exception
    {
        final String output = play("tick 6000", "time", "tick 12000", "time");
        // 6000 / 24000 - 0.25 gives 0 at noon; 18000 gives 0.5 at midnight.
        assertHas(output, "server 6000 client 6000 angle 0.0\n");
        assertHas(output, "server 18000 client 18000 angle 0.5\n");
    }

    @Test
    public void theAngleMovesSmoothlyWhenTheDayIsSlowed() throws Exception
    {
        final List<String> lines = new ArrayList<String>();
        lines.add("/timescale 4");
        for (int i = 0; i < 6; ++i)
        {
            lines.add("time");
            lines.add("time 0.5");
            lines.add("tick 1");
        }
        final Matcher angles = Pattern.compile("angle (\\S+)").matcher(play(lines.toArray(new String[0])));
        final List<Float> found = new ArrayList<Float>();
        while (angles.find())
        {
            found.add(Float.parseFloat(angles.group(1)));
        }
        // Six rounds of two readings each.
        assertEquals(12, found.size());
        // Each half tick moves the angle by one eighth of a clock step, across the steps too.
        for (int i = 1; i < found.size(); ++i)
        {
            // One clock step is 1 / 24000 of a turn, about 4.2e-5, so each expected difference is
            // about 5.2e-6, well above the 1e-7 tolerance.
            assertEquals(1.0F / 24000 / 8, found.get(i) - found.get(i - 1), 1e-7F);
        }
    }

    // Sun, moon, sky and screens

    @Test
    public void theSunAndMoonTexturesLoadFromTheB3MDomain() throws Exception
    {
        final String output = play("render");
        // Only the B3M asset folder is found, and both binds point into it.
        assertTrue(output, output.startsWith("resource domains [B3M]\n"));
        assertHas(output, "bind B3M:textures/sun.png (found)\n");
        assertHas(output, "bind B3M:textures/moon_phases.png (found)\n");
    }

    @Test
    public void theConfigSetsTheSunAndMoonSizesAndThePause() throws Exception
    {
        config("sunSize=45\nmoonSize=12\npauseGame=true\n");
        final String output = play("render", "gui");
        // The sky stub draws 30 and 20 on its own, so 45 and 12 show that the config reached the
        // drawing.
        assertHas(output, "sun.png (found)\ndraw square of size 45.0\n");
        assertHas(output, "moon_phases.png (found)\ndraw square of size 12.0\n");
        assertHas(output, "paused true\n");
    }

    @Test
    public void aMissingConfigIsWrittenWithTheDefaults() throws Exception
    {
        final String output = play("render", "gui");
        assertHas(output, "draw square of size 30.0\n");
        assertHas(output, "draw square of size 20.0\n");
        assertHas(output, "paused false\n");
        final Properties written = new Properties();
        try (InputStream in = new FileInputStream(new File(folder.getRoot(), "config/B3M.cfg")))
        {
            written.load(in);
        }
        // The written file holds the three defaults as strings.
        assertEquals("30", written.getProperty("sunSize"));
        assertEquals("20", written.getProperty("moonSize"));
        assertEquals("false", written.getProperty("pauseGame"));
    }

    @Test
    public void aMissingKeyKeepsItsDefault() throws Exception
    {
        // Only moonSize is given; the sun size and the pause keep 30 and false.
        config("moonSize=12\n");
        final String output = play("render", "gui");
        assertHas(output, "draw square of size 30.0\n");
        assertHas(output, "draw square of size 12.0\n");
        assertHas(output, "paused false\n");
    }

    @Test
    public void theSunIsTiltedByTheDeclinationAndTheStarsAreNot() throws Exception
    {
        // 576000 ticks are 24 days, a quarter of the 96-day year, so the tilt is at its 23.44
        // peak; the opposite rotation before the stars undoes it.
        final String output = play("tick 576000", "render");
        assertHas(output, "rotate 23.44 about (0.0, 0.0, 1.0)\nbind B3M:textures/sun.png");
        assertHas(output, "draw square of size 20.0\nrotate -23.44 about (0.0, 0.0, 1.0)\nstars\n");
    }

    @Test
    public void theSkyAndFogUseThreeQuartersRedAndFullFogBrightness() throws Exception
    {
        final String output = play("tick 6000", "render");
        assertHas(output, "sky (0.75, ");
        assertHas(output, "fog (0.75, ");
        // Left alone, the renderer stub would give 12 / 32 = 0.375, not 1.0.
        assertHas(output, "fog brightness 1.0\n");
    }
}
