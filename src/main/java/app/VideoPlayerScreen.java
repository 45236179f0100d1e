/*
 * Plays a playlist of file paths on a full-screen canvas through the Mobile Media API, one Player
 * at a time. startPlayer builds, sizes and starts a player for filePath after releasePlayer tears
 * down the previous one. Track changes move a wrapping index and end of media advances
 * automatically. PlayerCanvas key callbacks map taps to pause, info, snapshot, track and display
 * toggles, and holds to seeking, with arrow meanings swapped when rotated. rotation and fillMode
 * are static, so they outlive this screen and VideoManiac persists them.
 */
package app;

import com.nokia.mid.ui.DeviceControl;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

// Экран воспроизведения видео из плейлиста
public final class VideoPlayerScreen extends PlayerCanvas implements PlayerListener{
    /**
     * The rotate key toggles rotation between 0 and 5, and the value is passed to initDisplayMode
     * shifted left 4 bits. fillMode 0 keeps the native width capped to the screen, while 1
     * stretches to the screen width. seekStep divides the duration for each hold step.
     */
    public static int                        rotation = 0, fillMode=0, seekStep=100;
    private Display                             display;
    private FileBrowser                         menu;
    private String                              filePath; // путь к файлу
    private Player                              player;
    private VideoControl                        videoControl;
    private long                                lastBacklight = System.currentTimeMillis(); // время последнего включения подсветки
    private int                                 videoWidth,videoHeight;
    private int                                 snapshotCount = 0;
    private Vector                              playlist;
    private int                                 playlistIndex = 0;

    /**
     * Left-pads the decimal form with zeros to at least places characters and never truncates: 7
     * with 2 gives 07, and 123 stays 123.
     */
    public static String padTime(long num,int places){
        String string=""+num;
        while(string.length()<places){ string="0"+string; }
        return string;
    }
    
    public VideoPlayerScreen(Display disp, FileBrowser browser, Vector playlist){
        display=disp;
        menu=browser;
        this.playlist=playlist;
        // An empty playlist makes elementAt throw here; elements become paths through string
        // concatenation.
        filePath=""+playlist.elementAt(0);
        display.setCurrent(this);
        
        // -1 means play from the beginning; the canvas is already current when the player is built
        // and attached to it.
        startPlayer(-1);
    }
    public final void paint(Graphics g){
        // Время и полоса прогресса рисуются только на паузе
        if (player == null || player.getState() != Player.PREFETCHED) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        long time = player.getMediaTime();
        long dura = player.getDuration();
        if (time == Player.TIME_UNKNOWN ||
                dura == Player.TIME_UNKNOWN){ return; }
        
        time = time / 1000000;
        dura = dura / 1000000;

        long h = ( time / (60 * 60) );
        long m = ( time - h * 60 * 60 ) / 60;
        long s = ( time - h * 60 * 60 ) % 60;
        
        // Percent played: 30 s of 120 s gives 25. A duration under one second divides down to 0
        // and falls back to 50.
        int progress=(dura!=0 ? (int)(time*100/dura) : 50);
        
        String curText = padTime(h,2)   + ":" + padTime(m,2) + ":" + padTime(s,2) + "/";

        h = ( dura / (60 * 60) );
        m = ( dura  - h * 60 * 60 ) / 60;
        s = ( dura  - h * 60 * 60 ) % 60;

        curText = curText + padTime(h,2)   + ":" + padTime(m,2) + ":" + padTime(s,2);

        int stdWidth=videoWidth;
        int stdHeight=g.getFont().getHeight() * 3;
        
        Image img=Image.createImage(stdWidth,stdHeight);
        Graphics pic=img.getGraphics();
        
        pic.setColor(0, 0, 0);
        pic.fillRect(0, 0, stdWidth,stdHeight);
        pic.setColor(255, 255, 255);
        
        pic.drawString(curText, 0, 0, 0);
        pic.setColor(0, 0, 255);
        // Clipping to the played share fills only part of the bar: a width of 240 with progress 25
        // gives a 59 pixel fill, and the full outline is then drawn unclipped.
        pic.setClip(0,0,(stdWidth-2)*progress/100,img.getHeight());
        pic.fillRect(0, g.getFont().getHeight(), stdWidth-2, g.getFont().getHeight());
        pic.setClip(0,0,stdWidth,stdHeight);
        pic.setColor(255, 255, 255);
        pic.drawRect(0, g.getFont().getHeight(), stdWidth-2, g.getFont().getHeight());
        
        if(rotation!=5){
            g.drawImage(img,
                    (getWidth() - videoWidth) / 2,
                    (getHeight() - videoHeight) / 2,
                    0);
        }
        else{
            // When rotation is 5, the overlay is turned with TRANS_ROT270 and its untransformed
            // top-left pixel is placed at the video area's top-right corner.
            Sprite rotatedImg=new Sprite(img);
            rotatedImg.setTransform(Sprite.TRANS_ROT270);
            rotatedImg.defineReferencePixel(0,0);
            rotatedImg.setRefPixelPosition(
                    (getWidth() - videoWidth) / 2 + videoWidth,
                    (getHeight() - videoHeight) / 2);
            rotatedImg.paint(g);
        }
    }
    
    private void releasePlayer(){
        if (player != null){
            // The listener is removed first so events from the stopping and closing player no
            // longer reach playerUpdate.
            player.removePlayerListener(this);
            try{
                player.stop();
            }
            catch(MediaException ex){}
        }
        if (videoControl != null){
            try{
                videoControl.setVisible(false);
            }
            catch(Exception ex){}
            videoControl = null;
        }
        if (player != null){
            try{
                player.close();
            }
            catch(Exception ex){}
            player = null;
        }
        System.gc();
    }
    
    private void startPlayer(long time){
        releasePlayer();
        try{
            player = Manager.createPlayer("file://" + filePath.toLowerCase());
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            videoControl = (VideoControl) player.getControl("VideoControl");
            // Получаем контроль над видео и устанавливаем режим; поворот передаётся сдвинутым на 4 бита
            if(rotation==0){
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                    this);
            }
            else{
                // With rotation 5 the mode becomes USE_DIRECT_VIDEO ORed with 80.
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO |
                        rotation<<4,
                        this);
            }

            int videoNativeWidth = videoControl.getSourceWidth();
            int videoNativeHeight = videoControl.getSourceHeight();
            
            // When rotated, the native height serves as the width. Example with a 240 wide screen
            // and a 320x240 source: unrotated with fill 0 gives min(238, 320) = 238 wide and
            // 750*238/1000 = 178 high, while rotated gives 238 wide and 1333*238/1000 = 317 high.
            int videoNewWidth=(rotation==0 ? 
                (fillMode==0 ? Math.min(getWidth() - 2,videoNativeWidth) : getWidth()-2) :
                (fillMode==0 ? Math.min(getWidth() - 2,videoNativeHeight) : getWidth()-2));
            // The ratio is kept in thousandths to stay in integer arithmetic. A zero source size
            // throws ArithmeticException, which the outer catch swallows, and the player is never
            // started.
            int videoNewHeight=(rotation==0 ? 
                (videoNativeHeight * 1000 / videoNativeWidth) *
                    videoNewWidth / 1000 : 
                (videoNativeWidth * 1000 / videoNativeHeight) *
                    videoNewWidth / 1000);
            
            videoControl.setDisplayFullScreen(false);
            videoControl.setDisplayLocation((getWidth() - videoNewWidth) / 2,
                    (getHeight() - videoNewHeight) / 2);
            //Задаем размеры видео
            videoControl.setDisplaySize(videoNewWidth, videoNewHeight);
            videoControl.setVisible(true);
            videoWidth = videoNewWidth;
            videoHeight = videoNewHeight;
            
            try{
                // A failed seek is ignored and playback starts from the beginning. A start time of
                // Player.TIME_UNKNOWN, which is -1, is treated as no seek.
                if (time != -1){
                    player.setMediaTime(time);
                }
            }
            catch (Exception ex){
            }
            player.start();
            
        }
        catch (Exception ex){
        }

    }

    private static void setBacklight(){
        try{
            // Sets light 0 to level 100 through DeviceControl; any failure is ignored.
            DeviceControl.setLights(0, 100);
        }
        catch(Exception ex){}
    }
    
    public final void seekTo(String timeString){
        if (timeString != null){
            // Expects H:M:S. Hours come before the first colon, minutes between the first two
            // colons and seconds after the last, so 01:02:05 gives 3725000000 microseconds. Input
            // with fewer than two colons or a non-numeric part throws before the display is
            // switched back.
            int h = Integer.parseInt(
                    timeString.substring(0,timeString.indexOf(':')));
            timeString = timeString.substring(timeString.indexOf(':') + 1);
            int m = Integer.parseInt(timeString.substring(0,timeString.indexOf(':')));
            int s = Integer.parseInt(timeString.substring(timeString.lastIndexOf(':') + 1));
            try{
                player.setMediaTime(
                        (h*60*60+m*60+s)*1000000L);
            }
            catch(MediaException ex){}
        }
        display.setCurrent(this);
    }
    
    // Сдвиг позиции на долю длительности (отрицательная доля - назад)
    private void seekByFraction(int fraction){
        if (player != null){
            // A started player is stopped so the seek happens while paused; onHoldRelease resumes
            // it.
            if(player.getState()!=Player.PREFETCHED){
                try{ player.stop(); }
                    catch(MediaException ex){}
            }
            long time = player.getMediaTime();
            long dura = player.getDuration();
            if ((time != Player.TIME_UNKNOWN) && (dura != Player.TIME_UNKNOWN)){
                // With seekStep 100, each repeat moves one hundredth of the duration, which is 6 s
                // on a 600 s video, and moves backward when fraction is negative. Targets outside
                // the open range from 0 to the duration are dropped.
                long new_time = time + dura / fraction;
                try{
                    if (new_time < dura && new_time>0){
                        player.setMediaTime(new_time);
                    }
                }
                catch (Exception ex) { }
            }
        }
    }
    
    private void setPaused(boolean pause){
        if (player != null){
            try{
                if (pause){ player.stop(); }
                else{ player.start(); }
            }
            catch (MediaException ex) { }
        }
    }
    private void saveSnapshot(){
        if (player != null){
            try{
                // Playback pauses for the capture. If any later step throws, it stays paused and
                // the counter does not advance.
                setPaused(true);
                
                final byte[] snapshotBytes = videoControl.getSnapshot(null);
                // The image is written next to the video as path_NNNN.png, for example
                // clip.3gp_0000.png, replacing any existing file of that name.
                FileConnection conn = (FileConnection) Connector.open(
                        "file://" + filePath.toLowerCase() + "_" +
                        padTime(snapshotCount, 4) + ".png", Connector.READ_WRITE);
                if (conn.exists()){ conn.delete(); }
                conn.create();
                OutputStream output = conn.openOutputStream();
                output.write(snapshotBytes);
                output.close();
                conn.close();
                
                setPaused(false);
                snapshotCount++;
            }
            catch (Exception e) { }
        }
    }
    
    private void nextTrack(){
        releasePlayer();
        playlistIndex++;
        // The index wraps: past the last element it returns to 0, and previousTrack goes from 0 to
        // the last element.
        if (playlistIndex >= playlist.size()){ playlistIndex = 0; }
        filePath = "" + playlist.elementAt(playlistIndex);
        startPlayer(-1);
    }
    
    private void previousTrack(){
        releasePlayer();
        playlistIndex--;
        if (playlistIndex < 0){ playlistIndex = playlist.size() - 1; }
        filePath = "" + playlist.elementAt(playlistIndex);
        startPlayer(-1);
    }
    
    public final void onTick(){
        long current_time = System.currentTimeMillis();
        // Re-sends the backlight request every 10 s; this runs on the timer thread.
        if ((current_time - lastBacklight) > 10000){ // после 10 секунд
            lastBacklight = current_time;
            setBacklight();
        }
    }
    
    public final void playerUpdate(Player player,String event,Object data){
        // End of media always advances, so the playlist loops and a one-item playlist replays the
        // same file.
        if(event.equals(PlayerListener.END_OF_MEDIA)){
            nextTrack();
        }
    }
    
    // Назначение стрелок зависит от поворота экрана
    public final void onKeyTap(int keyCode){
        if(keyCode==KEY_BACK){
            releasePlayer();
            // The timer is stopped for good, so this screen gets no more ticks or hold repeats
            // afterwards.
            stopTimer();
            
            display.setCurrent(menu.getDisplayable());
        }
        else if(keyCode==KEY_FIRE){
            if (player != null){
                try{
                    if (player.getState() == Player.STARTED){ player.stop(); }
                    else{ player.start(); }
                }
                catch (MediaException ex) { }
            }
        }
        else if (keyCode == KEY_RIGHT_SOFT){
            if (player != null){ display.setCurrent(new InfoForm(this, player, filePath)); }
        }
        else if (keyCode == KEY_LEFT_SOFT){
            saveSnapshot();
        }
        else if( ((keyCode==KEY_RIGHT) & (rotation==0)) |
                ((keyCode==KEY_DOWN) & (rotation!=0)) ){
            nextTrack();
        }
        else if( ((keyCode==KEY_LEFT) & (rotation==0)) |
                ((keyCode==KEY_UP) & (rotation!=0)) ){
            previousTrack();
        }
        else if( ((keyCode==KEY_DOWN) & (rotation==0)) |
                ((keyCode==KEY_LEFT) & (rotation!=0)) ){
            // меняем режим
            rotation = (rotation == 0
                    ? 5 : 0);
            // Restarting at the current media time applies the new display mode. When unrotated,
            // right and left change track, down rotates and up toggles fill; when rotated, down
            // and up change track, left rotates and right toggles fill.
            if (player != null){
                startPlayer(player.getMediaTime());
            }
        }
        else if( ((keyCode==KEY_UP) & (rotation==0)) |
                ((keyCode==KEY_RIGHT) & (rotation!=0)) ){
            
            fillMode=(fillMode==0 ? 1 : 0);
            
            if (player != null){
                startPlayer(player.getMediaTime());
            }
        }
    }
    
    public final void onKeyHold(int keyCode){
        if( ((keyCode==KEY_RIGHT) & (rotation==0)) |
                ((keyCode==KEY_DOWN) & (rotation!=0)) ){
            // Called on each repeat from tick while the key stays held past holdThreshold; a
            // shorter press goes to onKeyTap and changes track instead.
            seekByFraction(seekStep);
        }
        else if( ((keyCode==KEY_LEFT) & (rotation==0)) |
                ((keyCode==KEY_UP) & (rotation!=0)) ){
            seekByFraction(-seekStep);
        }
    }
    
    public final void onHoldRelease(int keyCode){
        if( ((keyCode==KEY_RIGHT) & (rotation==0)) |
                ((keyCode==KEY_DOWN) & (rotation!=0)) ){
            setPaused(false);
        }
        else if( ((keyCode==KEY_LEFT) & (rotation==0)) |
                ((keyCode==KEY_UP) & (rotation!=0)) ){
            setPaused(false);
        }
    }
    
}
