package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

public final class InfoForm extends Form implements CommandListener{
    private VideoPlayerScreen                     player;
    
    private Command                             cancelCommand=new Command("Отмена",Command.BACK,0);
    private Command                             okCommand=new Command("Ok",Command.OK,0);
    
    private TextField                           pathField=new TextField("Перейти: ","",0xFF,TextField.ANY);
    private StringItem                          nameItem=new StringItem("Название: ","");
    private StringItem                          elapsedItem=new StringItem("Прошло: ","");
    private StringItem                          durationItem=new StringItem("Длительность: ","");
    
    public InfoForm(VideoPlayerScreen player,Player tube,String filePath){
        super("Информация");
        this.player=player;
        
        addCommand(cancelCommand);
        addCommand(okCommand);
        
        append(nameItem);
        append(elapsedItem);
        append(durationItem);
        append(pathField);
        
        setCommandListener(this);
        
        long time=tube.getMediaTime();
        long dura=tube.getDuration();
            
        if( (time != Player.TIME_UNKNOWN) && (dura != Player.TIME_UNKNOWN) ){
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
        
            pathField.setString(VideoPlayerScreen.padTime(h,2)+":"+
                    VideoPlayerScreen.padTime(m,2)+":"+
                    VideoPlayerScreen.padTime(s,2));
            
            durationItem.setText(VideoPlayerScreen.padTime(h,2)+":"+
                    VideoPlayerScreen.padTime(m,2)+":"+
                    VideoPlayerScreen.padTime(s,2));
            
            nameItem.setText(filePath.substring(filePath.lastIndexOf('/') + 1));
        }
    }
    
    public final void commandAction(Command com,Displayable dis){
        if(com==okCommand){
            player.seekTo(pathField.getString());
        }
        else if(com==cancelCommand){
            player.seekTo(null);
        }
    }
}
