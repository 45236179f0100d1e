/*
 * Drives VideoManiac's browser screen through the headless emulator that Phone sets up. Each test
 * makes folders or files on the temporary memory card and starts the MIDlet. It then selects list
 * entries, fires commands, or pauses and resumes the MIDlet through MIDletBridge, and checks the
 * screen that results. Entries are compared as sets where their order is not fixed. Screens that
 * change on another thread are awaited rather than read at once.
 */
package app;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BrowserTest extends Phone {
    @Test
    public void startListsTheRoots() throws Exception {
        card("e");
        card("c");
        start();
        List list = (List) current();
        assertEquals("Проводник", list.getTitle());
        // Each root of the card is listed with a trailing slash, and the set comparison ignores
        // the order the file system gives them in.
        assertEquals(new HashSet<>(Arrays.asList("c/", "e/")), new HashSet<>(entries()));
        assertNotNull(list.getImage(0));
    }

    @Test
    public void browseListsSubfoldersAndVideosOnlyAndGoesBackUp() throws Exception {
        File videos = card("e/videos/sub");
        videos = videos.getParentFile();
        // All six video extensions are listed whatever their case (B.AVI is upper case), while the
        // .txt and .mp3 files must be left out.
        for (String name : new String[] {"a.mp4", "B.AVI", "c.3gp", "d.mpeg", "e.wmv", "f.mpg", "notes.txt", "song.mp3"}) {
            new File(videos, name).createNewFile();
        }
        start();
        select("e/");
        assertEquals("/e/", current().getTitle());
        select("videos/");
        assertEquals("/e/videos/", current().getTitle());
        assertEquals("../", entries().get(0));
        assertEquals(new HashSet<>(Arrays.asList("../", "sub/", "a.mp4", "B.AVI", "c.3gp", "d.mpeg", "e.wmv", "f.mpg")),
                new HashSet<>(entries()));
        new File(videos, "sub").delete(); // gone from the card after it was listed
        select("sub/");
        // The folder deleted after listing still opens and shows only the way back up.
        assertEquals(Arrays.asList("../"), entries());
        select("../");
        assertEquals("/e/videos/", current().getTitle());
        select("../");
        assertEquals("/e/", current().getTitle());
        select("../");
        assertEquals("Проводник", current().getTitle());
    }

    @Test
    public void aboutShowsTheAlertAndReturnsToTheList() throws Exception {
        start();
        List list = (List) current();
        command("О программе...");
        Alert about = (Alert) current();
        assertEquals("VideoManiac", about.getTitle());
        assertNotNull(about.getImage());
        assertTrue(about.getString().startsWith("Версия от 25/05/2007"));
        // The dismiss goes through the display as the alert's own command would, and the return to
        // the list is asynchronous, hence the await.
        display().commandAction(Alert.DISMISS_COMMAND, about);
        await("the list", () -> current() == list);
    }

    @Test
    public void exitSavesRotationAndFillModeForTheNextStart() throws Exception {
        start();
        VideoPlayerScreen.rotation = 5;
        VideoPlayerScreen.fillMode = 1;
        command("Закрыть");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof VideoManiac);
        // The fields are reset before the restart, so the values checked below must come from what
        // start restores, not from the static fields.
        VideoPlayerScreen.rotation = 0;
        VideoPlayerScreen.fillMode = 0;
        start();
        assertEquals(5, VideoPlayerScreen.rotation);
        assertEquals(1, VideoPlayerScreen.fillMode);
    }

    @Test
    public void pauseByTheHostReturnsToTheScreenShown() throws Exception {
        start();
        command("О программе...");
        Alert about = (Alert) current();
        MIDletBridge.getMIDletAccess().pauseApp();
        // Another screen is shown while paused, as the host would do; on startApp the MIDlet must
        // put its alert back.
        display().setCurrent(new Form("другая программа"));
        MIDletBridge.getMIDletAccess().startApp();
        await("the alert", () -> current() == about);
    }
}
