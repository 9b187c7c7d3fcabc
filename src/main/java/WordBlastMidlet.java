/*
 * Starts the game by showing its canvas, exits by notifying the platform, and vibrates when the
 * menu's vibrate option is on.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WordBlastMidlet extends MIDlet {

    private WordBlastCanvas view = new WordBlastCanvas(this);
    Display display = Display.getDisplay(this);

    public void startApp() {
        this.display.setCurrent(this.view);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void vibrate() {
        if (this.view.menuScreen.vibrateEnabled) {
            try {
                // Without the Nokia class this throws, and the standard 300 ms Display vibration
                // is used.
                Class.forName("com.nokia.mid.ui.DeviceControl");
                DeviceControl.startVibra(100, 1000L);
            } catch (Exception e) {
                this.display.vibrate(300);
            }
        }
    }
}
