/*
 * Serves as the MIDlet entry point. The constructor restores VideoPlayerScreen's static rotation
 * and fill mode from the record store named setting. startApp shows the file browser, or the
 * screen saved at pause, and destroyApp writes those two values back.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class VideoManiac extends MIDlet{
    private Displayable                         savedScreen; // Запоминаем экран на паузе
    private Display                             display; // Доступ к дисплею
    private FileBrowser                         menu;

    public VideoManiac(){
        display = Display.getDisplay( this );
        menu = new FileBrowser(display,this);

        
        loadSettings();
       
    }

    public final void startApp(){

        if(savedScreen==null){ // Главное меню 
           display.setCurrent(menu.getDisplayable());
           
        }
        else { // Возвращаемся на экран, сохранённый при паузе
            display.setCurrent(savedScreen);

        }


    }
    public final void pauseApp(){
        savedScreen=display.getCurrent();
    }
    public final void destroyApp(boolean unconditional){
        saveSettings();
        savedScreen=null;
        display.setCurrent(null);
  
    }


    /**
     * Calls destroyApp itself before notifyDestroyed, because the platform does not call
     * destroyApp after notifyDestroyed.
     */
    public final void exitApp(){
        System.gc();
        destroyApp(false);
        notifyDestroyed();

    
    
    }
    private static void saveSettings(){
        SettingsStore settings=new SettingsStore("setting");
        String settString[]=new String[]{
            ""+VideoPlayerScreen.rotation,
            ""+VideoPlayerScreen.fillMode
        };
        try{
            settings.saveStrings(settString);
        }
        catch(Exception ex){
        }
    }
    private static void loadSettings(){
        SettingsStore settings=new SettingsStore("setting");
        String settString[]=null;
        try{
            settString=settings.loadStrings();
            // Values are stored as decimal strings, rotation first. When there is no store,
            // loadStrings returns null, the indexing throws and the defaults stay. If only the
            // second parse fails, rotation has already been updated.
            VideoPlayerScreen.rotation=Integer.parseInt(settString[0]);
            VideoPlayerScreen.fillMode=Integer.parseInt(settString[1]);

        }
        catch(Exception ex){
        }
    }

}
