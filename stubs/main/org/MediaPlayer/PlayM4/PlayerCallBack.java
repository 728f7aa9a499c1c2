/*
 * Stand-in for the outside decoder/renderer library's callback types (see Player and the README).
 */
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    /** Called for each frame that is displayed. */
    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] buf, int size, int width, int height, int stamp, int type, int reserved);
    }

    /** Called with each stream packet while the port's pre-record flag is on. */
    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] data, int length);
    }
}
