/*
 * Timer task whose every run calls tick on the canvas it was given.
 */
package app;

import java.util.TimerTask;

public final class CanvasTickTask extends TimerTask{
    private PlayerCanvas canvas;
    
    public CanvasTickTask(PlayerCanvas can){
        canvas=can;
    }
    
    public final void run(){
        canvas.tick();
    }
}
