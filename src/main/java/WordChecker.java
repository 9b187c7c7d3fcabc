import java.io.InputStream;
import java.util.Vector;

/**
 * Holds the dictionary words of one first letter at a time; the canvas empties words and loads
 * another letter's list when a word starts with a different letter, so a whole dictionary never
 * sits in a phone's small heap.
 */
public final class WordChecker {

    /** Lower-case words, one String each, as read from the list. */
    Vector words = new Vector();

    /**
     * Adds the words of /res/words/X.txt, where X is the upper-case letter, one word a line.
     */
    public final void loadWordsStartingWith(char letter) {
        // A missing list gives null from getResourceAsStream; the NullPointerException that
        // follows is caught below, so words keeps what it held.
        try {
            InputStream inputStream = getClass().getResourceAsStream("/res/words/" + letter + ".txt");
            StringBuffer word = new StringBuffer();
            byte[] buffer = new byte[512];
            int count;
            // Read in blocks: a byte at a time is slow on a phone's resource streams.
            while ((count = inputStream.read(buffer)) != -1) {
                for (int i = 0; i < count; ++i) {
                    if (buffer[i] == '\n') {
                        // Words are appended, never replaced here; the caller empties the Vector
                        // before loading another letter.
                        this.words.addElement(word.toString());
                        word.setLength(0);
                    } else {
                        // Each byte becomes one char, so the list is read as single-byte text.
                        word.append((char) buffer[i]);
                    }
                }
            }
            inputStream.close();
        } catch (Exception e) {
        }
    }
}
