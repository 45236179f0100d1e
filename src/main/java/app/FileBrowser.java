package app;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener {

    /* Выбор файла */
    private Display display;
    private VideoManiac midlet;
    private Image folderIcon;
    private Image fileIcon;

    /*
     Текущий путь к файлам на устройстве
     */
    private String currentPath = "/";

    /*
     Команды
     */
    private Command exitCommand = new Command(
            "Закрыть",
            Command.BACK,
            0);
    private Command selectCommand = new Command(
            "Выбрать",
            Command.OK,
            0);
    private Command aboutCommand = new Command(
            "О программе...",
            Command.ITEM,
            1);

    /*
     Список
     */
    private List fileList;

    /*
     Проверим, является ли файл
     видеофайлом для проигрывания
     */
    private static boolean isVideoFile(String file) {
        /*  Будем рассматривать только файлы
         с расширениями mpeg, wmv, 3gp, mp4, mpg и avi
         */
        String ext = file.toUpperCase();
        // Matching is by suffix only, after uppercasing, so "clip.mp4" and "CLIP.Mp4" both match.
        if (ext.endsWith("MPEG")
                || ext.endsWith("WMV")
                || ext.endsWith("3GP")
                || ext.endsWith("MP4")
                || ext.endsWith("MPG")
                || ext.endsWith("AVI")) {
            return true;
        }
        return false;
    }

    /** конструктор */
    public FileBrowser(final Display display,
                       final VideoManiac midlet) {

        // Запомним указатель на master midlet
        this.midlet = midlet;

        // Запомним указатель на display
        this.display = display;

        // Создаём иконки каталога и файла
        try {
            // If loading fails, the icons stay null and the entries are shown as text only.
            folderIcon = Image.createImage("/res/folder.png");
            fileIcon = Image.createImage("/res/file.png");
       } catch (IOException e1) {}

        // Загрузим список файлов и папок
        loadDirectory();
    }

    /**
     * get Displayable object, created by File Browser
     */
    public final Displayable getDisplayable() {
        return fileList;
    }

    private void loadDirectory() {
        // Each load builds a new List, so getDisplayable returns the latest one.
        fileList = null;

        /* Создаём список */
        fileList = new List(currentPath.equals("/")
                ? "Проводник"
                : currentPath,
                List.IMPLICIT);

        /* На список Проводник регистрируем команды */
        fileList.setSelectCommand(selectCommand);
        fileList.addCommand(aboutCommand);
        fileList.addCommand(exitCommand);
        fileList.setCommandListener(this);

        Enumeration entries;
        /* Если путь равен корню файловой системы, то... */
        if (currentPath.equals("/")) {
            try {
                // Получим список корней файловой системы устройства
                entries = FileSystemRegistry.listRoots();
            } catch (Exception e) {
                // On failure the root list stays empty.
                entries = null;
            }
        } else {
            /* Добавим ../ в список файлов */
            fileList.append("../", folderIcon);
            /*
             * Получим FileConnection на текущий путь
             */
            try {
                FileConnection fc = (FileConnection) Connector.open("file://"
                        + currentPath,
                        Connector.READ);
                // The "true" flag includes hidden entries as well.
                entries = fc.list("*", true);
                fc.close();
            } catch (Exception e) {
                // On failure the list keeps only the "../" entry, so the user can still go back.
                entries = null;
            }
        }

        /* Выведем список */
        if (entries != null) {
            while (entries.hasMoreElements()) {
                /*
                 Получим наименование найденной ветви и
                 теперь проверим, каталог это или файл
                 */
                String entry = entries.nextElement() + "";
                if (entry.endsWith("/")) {
                    /* Это - каталог */
                    String tmp = entry.substring(0, entry.length() - 1);
                    // Only the last path segment plus "/" is shown, so the string can be appended
                    // to currentPath directly.
                    fileList.append(
                            tmp.substring(tmp.lastIndexOf('/') + 1) + '/',
                            folderIcon);
                } else {
                    /* Это файл */
                    entry = entry.substring(entry.lastIndexOf('/') + 1);
                    if (isVideoFile(entry.toUpperCase())) {
                        fileList.append(entry, fileIcon);
                    }
                }
            }
        }

        display.setCurrent(fileList);
    }

    /*
     Обработать command
     */
    public final void commandAction(final Command c,
            final Displayable d) {
        if (c == exitCommand) {
            // Запросим приложение о выходе
            midlet.exitApp();
        } else if (c == selectCommand) {
            /* Получим выделенный элемент списка */
            int idx = fileList.getSelectedIndex();
            // Returns -1 when the list has no entries.
            if (idx == (-1)) {
                return;
            }

            /* Узнаем, файл или нет */
            String fileName = fileList.getString(idx).toUpperCase();
            if (fileName.equals("../")) {
                /* Вернёмся на уровень выше */
                String tmp = currentPath.substring(0, currentPath.length() - 1);
                // Going up cuts the last segment but keeps its slash. For example, "/E:/Videos/"
                // becomes "/E:/", and "/E:/" becomes "/", which shows the roots again.
                int l = tmp.lastIndexOf('/') + 1;
                currentPath = tmp.substring(0, l);
                loadDirectory();
            } else if (fileName.endsWith("/")) {
                /* Перейдём в этот каталог */
                currentPath += fileList.getString(idx);
                loadDirectory();
            } else {
                /* Если это видеофайл, то выведем окно плеера */
                if (isVideoFile(fileName)) {
                    // The playlist starts with the chosen file, then the later video entries, then
                    // wraps round to the earlier ones, so playback continues in list order.
                    Vector files = new Vector();
                    files.addElement(currentPath + fileList.getString(idx));
                    for (int i = idx + 1; i < fileList.size(); i++) {
                        if (isVideoFile(fileList.getString(i))) {
                            files.addElement(currentPath + fileList.getString(i));
                        }
                    }
                    for (int i = 0; i < idx; i++) {
                        if (isVideoFile(fileList.getString(i))) {
                            files.addElement(currentPath + fileList.getString(i));
                        }
                    }

                    // Создадим и выведем видеоплеер
                    new VideoPlayerScreen(display, this, files);
                }
            }
        } else if (c == aboutCommand) {
            Alert info = new Alert("VideoManiac");
            info.setTimeout(Alert.FOREVER);

            try {
                Image splash = Image.createImage("/res/splash.png");
                info.setImage(splash);
            } catch(IOException exc) {}

            info.setString("Версия от 25/05/2007\r\n" +
                    "Иванов И.И.\r\n" +
                    "г.Примерск, 2006");
           // The alert never times out, and fileList is shown again once it is dismissed.
           display.setCurrent(info, fileList);
        }
    }
}
