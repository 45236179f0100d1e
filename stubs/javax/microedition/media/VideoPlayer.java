/*
 Stand-in for the phone's video Player (MMAPI), made by Manager.createPlayer.
 JCodec does the video work: the length, the frame size and the frame at the
 media time; the media time runs on the clock while the player is started.
 Drawing the frames on the canvas is the phone's renderer, not rebuilt here:
 the display calls of VideoControl are accepted and draw nothing; as the
 phone's video layer does, the player has its canvas repainted when it starts,
 stops or moves.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.Size;
import org.jcodec.scale.AWTUtil;

public class VideoPlayer implements Player, VideoControl {
    private static final Timer clock = new Timer(true);

    private final byte[] data;
    private final Vector listeners = new Vector();
    private FrameGrab grab;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private int width, height;
    private long mediaTime; // microseconds, as of startedAt while started
    private long startedAt; // clock milliseconds
    private TimerTask endTask;
    private Canvas canvas;

    VideoPlayer(byte[] data) {
        this.data = data;
    }

    public synchronized void realize() throws MediaException {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
        if (state != UNREALIZED) {
            return;
        }
        try {
            grab = FrameGrab.createFrameGrab(new ByteBufferSeekableByteChannel(ByteBuffer.wrap(data), data.length));
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            duration = (long) (meta.getTotalDuration() * 1000000);
            Size size = meta.getVideoCodecMeta().getSize();
            width = size.getWidth();
            height = size.getHeight();
        } catch (Exception e) {
            throw new MediaException("Cannot read the video: " + e);
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    /**
     * Listeners hear only END_OF_MEDIA from this stub. start posts no STARTED event, stop no
     * STOPPED and close no CLOSED, unlike an MMAPI Player, which delivers each of these to its
     * PlayerListeners.
     */
    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        startedAt = System.currentTimeMillis();
        endTask = new TimerTask() {
            public void run() {
                endOfMedia();
            }
        };
        clock.schedule(endTask, (duration - mediaTime) / 1000);
        repaint();
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            endTask.cancel();
            state = PREFETCHED;
            repaint();
        }
    }

    private void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    private void endOfMedia() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            stop();
            mediaTime = duration;
        }
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((PlayerListener) copy.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
        }
    }

    public synchronized void deallocate() {
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        stop();
        state = CLOSED;
        grab = null;
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("not realized");
        }
        boolean started = state == STARTED;
        stop();
        mediaTime = Math.max(0, Math.min(now, duration));
        if (started) {
            start();
        } else {
            repaint();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state == STARTED) {
            return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
        }
        return mediaTime;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public String getContentType() {
        return null; // not known: JCodec tells the codec, not the content type
    }

    /**
     * The count is ignored and the media always plays once, whereas an MMAPI Player plays it count
     * times and loops without end for -1.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        canvas = (Canvas) arg;
        return null;
    }

    public int getSourceWidth() {
        return width;
    }

    public int getSourceHeight() {
        return height;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setVisible(boolean visible) {
    }

    public synchronized byte[] getSnapshot(String imageType) throws MediaException {
        try {
            BufferedImage frame = AWTUtil.toBufferedImage(grab.seekToSecondPrecise(getMediaTime() / 1000000.0).getNativeFrame());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(frame, "png", png);
            return png.toByteArray();
        } catch (Exception e) {
            throw new MediaException("No frame: " + e);
        }
    }
}
