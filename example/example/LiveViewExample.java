/*
 * Drives the video player end to end against a camera folder. It initialises the library with the
 * output directory and starts live view on an RTSP URL built from the folder's path. It then saves
 * a picture and a three-second recording, plays back the time span covered by the folder's frame
 * files, and shuts the library down. Status callbacks arrive on another thread and reach the test
 * thread through a blocking queue, which each step polls with a timeout rather than waiting
 * forever. Each step prints its result instead of asserting, so a failed call shows up as false,
 * null or an error value in the output.
 */
package example;

import android.graphics.SurfaceTexture;

import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part: live view of a camera folder, a capture, a few seconds of recording, the OSD
 * time, then playback of the folder's time range. The frames come from the stream stand-in.
 * Run with: mvn -B -ntp test -Dtest=LiveViewExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewExample {

    private static void print(String step, Object result) {
        System.out.println("example: " + step + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        // Both paths can be overridden with -Dexample.folder and -Dexample.out; the relative
        // defaults resolve against the working directory.
        File folder = new File(System.getProperty("example.folder", "stubs/sample/camera"));
        File out = new File(System.getProperty("example.out", "target"));
        out.mkdirs();
        String url = "rtsp://localhost:554" + folder.getAbsolutePath();
        final LinkedBlockingQueue<HikVideoPlayerCallback.Status> statuses = new LinkedBlockingQueue<>();
        HikVideoPlayerCallback callback = new HikVideoPlayerCallback() {
            @Override
            public void onPlayerStatus(Status status, int iCode) {
                statuses.add(status);
            }
        };

        print("initLib", HikVideoPlayerFactory.initLib(out.getAbsolutePath(), false));
        HikVideoPlayer player = HikVideoPlayerFactory.provideHikVideoPlayer(new SurfaceTexture(0));
        print("startRealPlay " + url, player.startRealPlay(url, callback));
        // Prints null if no status arrives within five seconds.
        print("live view", statuses.poll(5, TimeUnit.SECONDS));
        File picture = new File(out, "example.bmp");
        print("capturePicture " + picture, player.capturePicture(picture.getPath()));
        File video = new File(out, "example.mp4");
        print("startRecord " + video, player.startRecord(video.getPath()));
        // The sleep is what gives the recording its content before it is stopped and its file size
        // is printed.
        Thread.sleep(3000);
        print("stopRecord", player.stopRecord() + ", " + video.length() + " bytes");
        print("OSD time", new Date(player.getOSDTime()));
        print("stopPlay", player.stopPlay());

        // Only names of exactly 14 digits, a dot and an extension count; the playback steps need
        // at least one such file.
        String[] frames = folder.list((dir, file) -> file.matches("\\d{14}\\..+"));
        // The fixed-width digit prefix makes name order equal time order, so the first and last
        // entries bound the range.
        Arrays.sort(frames);
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // The name is parsed in this machine's zone and re-formatted with that zone's offset,
        // which is the form startPlayback takes.
        String begin = iso.format(name.parse(frames[0].substring(0, 14)));
        String end = iso.format(name.parse(frames[frames.length - 1].substring(0, 14)));
        print("startPlayback " + begin + " to " + end, player.startPlayback(url, begin, end, callback));
        HikVideoPlayerCallback.Status status;
        // Stops on FINISH, or on null when ten seconds pass without a status.
        do {
            status = statuses.poll(10, TimeUnit.SECONDS);
            print("playback", status);
        } while (status != null && status != HikVideoPlayerCallback.Status.FINISH);
        print("OSD time", new Date(player.getOSDTime()));
        print("stopPlay", player.stopPlay());
        print("finish", HikVideoPlayerFactory.finish());
    }
}
