import java.io.InputStream;

import javax.microedition.media.Manager;

final class SoundLoader extends Thread {
    private final WordBlastCanvas view;

    SoundLoader(WordBlastCanvas canvas) {
        this.view = canvas;
    }

    public final void run() {
        try {
            // Loads at most once; a failed load leaves the field null so a later run retries.
            if (this.view.catchSound == null) {
                InputStream inputStream = getClass().getResourceAsStream("/res/sounds/iconCatched.wav");
                this.view.catchSound = Manager.createPlayer(inputStream, "audio/x-wav");
                // 400 is Player.STARTED; realizing and prefetching here moves decoding off the
                // first play.
                if (this.view.catchSound.getState() != 400) {
                    this.view.catchSound.realize();
                    this.view.catchSound.prefetch();
                }
            }
        } catch (Exception e) {
        }
    }
}
