/*
 Stand-in for MMAPI's VideoControl (not in MicroEmulator 2.0.4), with only
 the members that VideoPlayerScreen calls. javax.microedition.media.VideoPlayer
 implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    int getSourceWidth();

    int getSourceHeight();

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
