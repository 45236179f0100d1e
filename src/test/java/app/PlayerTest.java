/*
 * Tests the video player screen. browse writes JCodec-made MP4s of a chosen length into /e/v/ on
 * the card and opens that folder, and play selects one so VideoPlayerScreen takes over. The tests
 * then press the player's keys and read the result back through the info form. Its four items are
 * the name, the elapsed time, the duration and an editable jump-to time, and the form is cancelled
 * after each read. painted renders the screen offscreen and measures what is not black. Timings
 * rely on the five-frames-a-second clips and the player's wall-clock media time.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class PlayerTest extends Phone {
    private File folder;

    /** Makes the videos in /e/v/, starts the MIDlet and opens the folder. */
    private void browse(int seconds, String... names) throws Exception {
        // The videos are made before start, so the first listing of the folder already includes
        // them.
        folder = card("e/v");
        for (String name : names) {
            video(folder, name, seconds);
        }
        start();
        select("e/");
        select("v/");
    }

    private void play(String name) throws Exception {
        select(name);
        assertTrue(current() instanceof VideoPlayerScreen);
    }

    /** Opens the info form (right soft key) and reads it: name, elapsed, duration, "Перейти: ". */
    private static InfoForm openInfo() throws Exception {
        key(PlayerCanvas.KEY_RIGHT_SOFT);
        return (InfoForm) current();
    }

    private static String item(InfoForm form, int index) {
        // Items 0 to 2 are StringItems; only item 3, the jump-to time, is a TextField.
        return index == 3 ? ((TextField) form.get(3)).getString() : ((StringItem) form.get(index)).getText();
    }

    /** One line of the info form, which is then cancelled. */
    private static String info(int index) throws Exception {
        // Cancelling closes the form, so the next key or helper finds the player screen again.
        String text = item(openInfo(), index);
        command("Отмена");
        return text;
    }

    private static String playing() throws Exception {
        return info(0);
    }

    private static String elapsed() throws Exception {
        return info(1);
    }

    /** What the player screen paints: the bounds {width, height} of all that is not black. */
    private static int[] painted() {
        VideoPlayerScreen screen = (VideoPlayerScreen) current();
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The bounds start inverted so the first non-black pixel sets all four; right stays -1
        // when nothing is drawn, which gives {0, 0}.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off so only the colour decides. Index i maps to column i % width and
            // row i / width, e.g. i = 485 in a 240-wide image is column 5, row 2.
            if ((rgb[i] & 0xFFFFFF) != 0) {
                left = Math.min(left, i % image.getWidth());
                right = Math.max(right, i % image.getWidth());
                top = Math.min(top, i / image.getWidth());
                bottom = Math.max(bottom, i / image.getWidth());
            }
        }
        // Both ends are inclusive, so a single lit pixel measures {1, 1}.
        return right < 0 ? new int[] {0, 0} : new int[] {right - left + 1, bottom - top + 1};
    }

    @Test
    public void selectingAVideoPlaysIt() throws Exception {
        browse(3, "a.mp4", "b.mp4");
        play("b.mp4");
        // 1.2 s into a 3 s clip reads as 00:00:01 elapsed out of 00:00:03.
        Thread.sleep(1200);
        InfoForm form = openInfo();
        assertEquals("b.mp4", item(form, 0));
        assertEquals("00:00:01", item(form, 1));
        assertEquals("00:00:03", item(form, 2));
    }

    @Test
    public void pausedScreenShowsTheTimeAndProgressRotatedWhenRotated() throws Exception {
        browse(10, "a.mp4");
        play("a.mp4");
        // While playing, nothing but black is painted, as the stub player draws no video.
        assertEquals(0, painted()[0]);
        Thread.sleep(1200);
        key(PlayerCanvas.KEY_FIRE);
        int[] overlay = painted();
        // Paused, the overlay is wider than it is tall; after rotation the same overlay must be
        // taller than it is wide.
        assertTrue(overlay[0] > overlay[1]);
        Thread.sleep(1000);
        assertEquals("00:00:01", elapsed());
        key(PlayerCanvas.KEY_FIRE);
        Thread.sleep(1000);
        // HH:MM:SS strings sort in time order, so a greater string means playback went on after
        // resuming.
        assertTrue(elapsed().compareTo("00:00:01") > 0);
        key(PlayerCanvas.KEY_DOWN); // rotation
        key(PlayerCanvas.KEY_FIRE);
        int[] rotated = painted();
        assertTrue(rotated[1] > rotated[0]);
    }

    @Test
    public void nextAndPreviousWrapRoundThePlaylistAndTheEndPlaysTheNext() throws Exception {
        browse(20, "a.mp4", "b.mp4", "c.mp4");
        // The list starts with ../, so entries 1 to 3 are the videos in the browser's order, which
        // is the order next and previous follow.
        java.util.List<String> videos = entries().subList(1, 4);
        play(videos.get(1));
        // From the middle video, next reaches the last, next again wraps to the first, and
        // previous from the first wraps back to the last.
        key(PlayerCanvas.KEY_RIGHT);
        assertEquals(videos.get(2), playing());
        key(PlayerCanvas.KEY_RIGHT);
        assertEquals(videos.get(0), playing());
        key(PlayerCanvas.KEY_LEFT); // previous
        assertEquals(videos.get(2), playing());
        InfoForm form = openInfo();
        ((TextField) form.get(3)).setString("00:00:19");
        command("Ok");
        Thread.sleep(1500);
        assertEquals(videos.get(0), playing());
    }

    @Test
    public void holdingNextSeeksForwardAndReleasingResumes() throws Exception {
        browse(60, "a.mp4");
        play("a.mp4");
        // The key is held, not tapped, for 2 s; a painted overlay shows the player is paused
        // meanwhile.
        display().keyPressed(PlayerCanvas.KEY_RIGHT);
        Thread.sleep(2000);
        assertTrue(painted()[0] > 0); // paused while seeking
        display().keyReleased(PlayerCanvas.KEY_RIGHT);
        String seeked = elapsed();
        // After 2 s of holding, the position must be at least 5 s in; the assertion message shows
        // the value when it fails.
        assertTrue(seeked, seeked.compareTo("00:00:05") >= 0);
        Thread.sleep(1200);
        assertTrue(elapsed().compareTo(seeked) > 0);
    }

    @Test
    public void rotationAndFillModeToggleAndKeepThePosition() throws Exception {
        browse(20, "a.mp4");
        play("a.mp4");
        Thread.sleep(1200);
        // DOWN sets rotation to 5; neither toggle may restart the video, which is checked by the
        // name and elapsed time below.
        key(PlayerCanvas.KEY_DOWN);
        assertEquals(5, VideoPlayerScreen.rotation);
        key(PlayerCanvas.KEY_RIGHT); // fill mode, when rotated
        assertEquals(1, VideoPlayerScreen.fillMode);
        assertEquals("a.mp4", playing());
        assertTrue(elapsed().compareTo("00:00:01") >= 0);
        key(PlayerCanvas.KEY_LEFT); // rotation, when rotated
        assertEquals(0, VideoPlayerScreen.rotation);
    }

    @Test
    public void infoOkSeeksToTheTypedTimeAndCancelDoesNot() throws Exception {
        browse(20, "a.mp4");
        play("a.mp4");
        InfoForm form = openInfo();
        // Before anything is typed, the jump-to field holds the duration.
        assertEquals("00:00:20", item(form, 2));
        assertEquals("00:00:20", item(form, 3));
        ((TextField) form.get(3)).setString("00:00:07");
        command("Ok");
        assertTrue(current() instanceof VideoPlayerScreen);
        form = openInfo();
        assertEquals("00:00:07", item(form, 1));
        ((TextField) form.get(3)).setString("00:00:01");
        command("Отмена");
        assertTrue(current() instanceof VideoPlayerScreen);
        // The elapsed time still reads the 7 s jumped to, not the 1 s typed before cancelling.
        assertEquals("00:00:07", elapsed());
    }

    @Test
    public void snapshotWritesNumberedPngsNextToTheVideo() throws Exception {
        browse(3, "a.mp4");
        play("a.mp4");
        // Two snapshots give two files numbered from 0000, named after the video, each at the
        // clip's 64x48 frame size.
        key(PlayerCanvas.KEY_LEFT_SOFT);
        key(PlayerCanvas.KEY_LEFT_SOFT);
        assertEquals(64, ImageIO.read(new File(folder, "a.mp4_0000.png")).getWidth());
        assertEquals(48, ImageIO.read(new File(folder, "a.mp4_0001.png")).getHeight());
    }

    @Test
    public void backReturnsToTheBrowser() throws Exception {
        browse(3, "a.mp4");
        play("a.mp4");
        key(PlayerCanvas.KEY_BACK);
        assertEquals("/e/v/", current().getTitle());
    }

    @Test
    public void unreadableVideoIsPassedByNext() throws Exception {
        folder = card("e/v");
        // An empty, unreadable bad.mp4 is made before browse so it is listed; next from it must
        // still reach good.mp4.
        new FileOutputStream(new File(folder, "bad.mp4")).close();
        browse(3, "good.mp4");
        play("bad.mp4");
        key(PlayerCanvas.KEY_RIGHT);
        assertEquals("good.mp4", playing());
    }

    @Test
    public void backlightIsSetEveryTenSeconds() throws Exception {
        browse(20, "a.mp4");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The DeviceControl stub prints each setLights call, so stdout is captured for 10.5 s of
        // play; the finally block restores it even if play fails.
        System.setOut(new PrintStream(printed, true));
        try {
            play("a.mp4");
            Thread.sleep(10500);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("DeviceControl.setLights: light 0, level 100"));
    }
}
