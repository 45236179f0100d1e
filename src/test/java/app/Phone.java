/*
 * Base for the UI tests: a JUnit temporary folder serves as user.home, so the emulator's memory
 * card under .microemulator/filesystem lives there and is deleted after each test. start launches
 * app.VideoManiac through Headless.main and waits for its first List. The static helpers then
 * reach the running MIDlet only through MIDletBridge's display access: they press keys, fire
 * commands by label and read the current screen. Each input helper sleeps briefly so the MIDlet
 * can act, and await polls a condition for up to five seconds. setUp also resets
 * VideoPlayerScreen's static rotation and fill mode, which would otherwise carry over between
 * tests in the same JVM.
 */
package app;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** VideoManiac started in MicroEmulator's headless mode, its home and memory card a temporary folder. */
public abstract class Phone {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Before
    public void setUp() {
        // Must be set before start so the card helper and the emulator agree on this test's fresh
        // folder.
        System.setProperty("user.home", home.getRoot().getPath());
        VideoPlayerScreen.rotation = 0;
        VideoPlayerScreen.fillMode = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Closes a player screen that a test left open, with the back key as a user would.
        if (current() instanceof VideoPlayerScreen) {
            key(PlayerCanvas.KEY_BACK);
        }
    }

    /** A folder of the memory card, as file:///path/ */
    File card(String path) throws Exception {
        // createDirectories makes all missing parents, so card("e/videos/sub") also creates e and
        // e/videos, and an existing folder is no error.
        return Files.createDirectories(home.getRoot().toPath().resolve(".microemulator/filesystem/" + path)).toFile();
    }

    /** A 64x48 video at 5 frames a second, each frame numbered. */
    static File video(File folder, String name, int seconds) throws Exception {
        File file = new File(folder, name);
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(file, 5);
        // seconds * 5 frames, e.g. 3 seconds gives 15 frames; the red channel steps by 8 a frame
        // (frame 40 wraps back to 0), so neighbouring frames differ in colour.
        for (int frame = 0; frame < seconds * 5; frame++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = image.getGraphics();
            g.setColor(new Color(frame * 8 % 256, 100, 200));
            g.fillRect(0, 0, 64, 48);
            g.setColor(Color.WHITE);
            g.drawString("" + frame, 8, 30);
            encoder.encodeImage(image);
        }
        encoder.finish();
        return file;
    }

    void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file",
                "--device", "org/microemu/device/default/videomaniac.xml",
                "--impl", "org.microemu.cldc.file.FileSystem", "app.VideoManiac"});
        // The browser can appear after main returns, so the list is awaited rather than read at
        // once.
        await("the browser", () -> current() instanceof List);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        // Press, release, then 200 ms for the MIDlet to react; tests that need a held key call
        // keyPressed and keyReleased themselves.
        Thread.sleep(200);
    }

    static void command(String label) throws Exception {
        // Looks only at the commands that the current screen's UI shows, matching the exact label;
        // the first match is fired and any other is ignored.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (Object ui : commands) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** Selects an entry of the browser's list as the joystick does. */
    static void select(String entry) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // The entry is selected first, so the FIRE key acts on it.
                list.setSelectedIndex(i, true);
                key(PlayerCanvas.KEY_FIRE);
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + list.getTitle());
    }

    static java.util.List<String> entries() {
        List list = (List) current();
        java.util.List<String> entries = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(String what, Condition condition) throws Exception {
        // A condition that already holds returns at once without sleeping; otherwise it is checked
        // every 50 ms until it holds or the five seconds pass.
        for (long end = System.currentTimeMillis() + 5000; !condition.holds(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }
}
