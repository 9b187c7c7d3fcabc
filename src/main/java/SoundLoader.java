import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundLoader extends Thread {
    private final WordBlastCanvas view;

    SoundLoader(WordBlastCanvas canvas) {
        this.view = canvas;
    }

    public final void run() {
        InputStream inputStream = null;
        try {
            // Loads at most once; a failed load leaves the field null so a later run retries.
            if (this.view.catchSound == null) {
                inputStream = getClass().getResourceAsStream("/res/sounds/iconCatched.wav");
                this.view.catchSound = Manager.createPlayer(inputStream, "audio/x-wav");
                // Realizing and prefetching here moves decoding off the first play.
                if (this.view.catchSound.getState() != Player.STARTED) {
                    this.view.catchSound.realize();
                    this.view.catchSound.prefetch();
                }
            }
        } catch (Exception e) {
            // A player that could not be made ready is closed and cleared, and the stream closed.
            if (this.view.catchSound != null) {
                this.view.catchSound.close();
                this.view.catchSound = null;
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception closeFailed) {
            }
        }
    }
}
