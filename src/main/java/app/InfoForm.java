/*
 * Builds a form showing a player's file name, elapsed time and duration as HH:MM:SS, plus an
 * editable seek field prefilled with the duration. The OK command hands the field text to
 * VideoPlayerScreen.seekTo and Cancel passes null, so the player screen parses the target and
 * switches the display back itself.
 */
package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

public final class InfoForm extends Form implements CommandListener{
    private VideoPlayerScreen                     playerScreen;
    
    private Command                             cancelCommand=new Command("Отмена",Command.BACK,0);
    private Command                             okCommand=new Command("Ok",Command.OK,0);
    
    /**
     * Seek target text, at most 255 characters; it stays blank when the player reports no time.
     */
    private TextField                           seekField=new TextField("Перейти: ","",0xFF,TextField.ANY);
    private StringItem                          nameItem=new StringItem("Название: ","");
    private StringItem                          elapsedItem=new StringItem("Прошло: ","");
    private StringItem                          durationItem=new StringItem("Длительность: ","");
    
    public InfoForm(VideoPlayerScreen playerScreen,Player player,String filePath){
        super("Информация");
        this.playerScreen=playerScreen;
        
        addCommand(cancelCommand);
        addCommand(okCommand);
        
        append(nameItem);
        append(elapsedItem);
        append(durationItem);
        append(seekField);
        
        setCommandListener(this);
        
        long time=player.getMediaTime();
        long dura=player.getDuration();
            
        // If either time is unknown, the name, elapsed and duration items all stay empty along
        // with the seek field.
        if( (time != Player.TIME_UNKNOWN) && (dura != Player.TIME_UNKNOWN) ){
            // Media times are microseconds, and integer division gives whole seconds: 3725400000
            // becomes 3725, which splits into h=1, m=2, s=5 and shows as 01:02:05.
            time=time/1000000;
            dura=dura/1000000;
            
            long h = ( time / (60 * 60) );
            long m = ( time - h * 60 * 60 ) / 60;
            long s = ( time - h * 60 * 60 ) % 60;
            
            elapsedItem.setText(VideoPlayerScreen.padTime(h,2)+":"+
                    VideoPlayerScreen.padTime(m,2)+":"+
                    VideoPlayerScreen.padTime(s,2));
            
            h = ( dura / (60 * 60) );
            m = ( dura  - h * 60 * 60 ) / 60;
            s = ( dura  - h * 60 * 60 ) % 60;
        
            seekField.setString(VideoPlayerScreen.padTime(h,2)+":"+
                    VideoPlayerScreen.padTime(m,2)+":"+
                    VideoPlayerScreen.padTime(s,2));
            
            durationItem.setText(VideoPlayerScreen.padTime(h,2)+":"+
                    VideoPlayerScreen.padTime(m,2)+":"+
                    VideoPlayerScreen.padTime(s,2));
            
            // Keeps the text after the last slash; a path with no slash gives lastIndexOf -1 and
            // is shown whole.
            nameItem.setText(filePath.substring(filePath.lastIndexOf('/') + 1));
        }
    }
    
    public final void commandAction(Command com,Displayable dis){
        if(com==okCommand){
            playerScreen.seekTo(seekField.getString());
        }
        else if(com==cancelCommand){
            playerScreen.seekTo(null);
        }
    }
}
