/*
 * Provides a full-screen black canvas that turns raw key events into tap, hold-repeat and
 * hold-release callbacks for subclasses to override. A java.util.Timer calls tick every 10 ms
 * through CanvasTickTask. keyPressed records the key and its start time, tick fires onKeyHold once
 * the press outlasts holdThreshold, and keyReleased reports a tap or a hold release and then
 * resets that state.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PlayerCanvas extends Canvas{
    public static int           KEY_LEFT_SOFT=-6,KEY_RIGHT_SOFT=-7,
                                KEY_UP=-1,KEY_DOWN=-2,KEY_LEFT=-3,
                                KEY_RIGHT=-4,KEY_FIRE=-5,KEY_BACK=-11;
    private Timer               scheduler=new Timer();
    private boolean             held=false;
    private int                 heldKey=0;
    private long                pressStart,lastRepeat;
    
    public static long          holdThreshold=500,repeatInterval=100;
    private long                repeatDelay=repeatInterval;
    /**
     * With this default the elapsed time can never exceed the interval, so tick never calls
     * repaint unless the value is lowered.
     */
    public static long          repaintInterval=Long.MAX_VALUE;
    private long                lastRepaint=System.currentTimeMillis();
    
    public PlayerCanvas(){
        setFullScreenMode(true);
        scheduler.scheduleAtFixedRate(new CanvasTickTask(this),10,10);
    }
    
    public void paint(Graphics g){
        g.setColor(0,0,0);
        g.fillRect(0,0,getWidth(),getHeight());
    }
    
    public final void stopTimer(){
        scheduler.cancel();
        scheduler=null;
        
        System.gc();
    }
    
    /**
     * Runs on the Timer's thread, not the event thread, so overrides of onKeyHold and onTick
     * execute there.
     */
    public final void tick(){
        long currentTime=System.currentTimeMillis();
        
        if(heldKey!=0){
            long pressLength=currentTime-pressStart;
            
            if( (pressLength>holdThreshold) && ( (currentTime-lastRepeat)>repeatDelay ) ){
                // Each repeat recomputes the delay. After a 1000 ms press it is 500*100/1000 = 50
                // ms, and after 50 s it reaches 1 ms, the floor it is clamped to.
                lastRepeat=currentTime;
                
                // Чем дольше держим клавишу, тем чаще повтор
                repeatDelay=holdThreshold * repeatInterval / pressLength;
                if(repeatDelay<1){repeatDelay=1;}
                
                held=true;
                
                onKeyHold(heldKey);
            }
        }
                        
        onTick();
        
        if( (currentTime-lastRepaint)>repaintInterval ){
            lastRepaint=currentTime;
            repaint();
        }
    }
    
    public final void keyPressed(int keyCode){
        held=false;

        heldKey=keyCode;
        pressStart=System.currentTimeMillis();
        lastRepeat=System.currentTimeMillis();
        repeatDelay=repeatInterval;
    }
    
    public final void keyReleased(int keyCode){
        if(heldKey==0){ return; } // нажатие было на другом экране
        // held is set only after tick has fired onKeyHold, so a release before holdThreshold
        // counts as a tap.
        if(held){ onHoldRelease(keyCode); }
        else{ onKeyTap(keyCode); }
        
        repeatDelay=repeatInterval;
        lastRepeat=0;
        pressStart=0;
        heldKey=0;
        held=false;
    }

    public void onTick(){}
    public void onKeyHold(int keyCode){}
    public void onKeyTap(int keyCode){}
    public void onHoldRelease(int keyCode){}
}
