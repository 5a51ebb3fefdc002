/*
 * Launches the video player once with a path extra pointing at a copied clip and once without it,
 * checking that playback starts, that a tap shows the title bar, and that the not-found text
 * appears.
 */
package com.lanmerex.wosbblibrary.app.ui.media;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheVideoAtItsPath() throws Exception {
        Screens.reset();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The bundled clip is copied into the cache dir so that the player gets a real file path.
        try (InputStream in = getClass().getResourceAsStream("/server/files/clip.mp4")) {
            Files.copy(in, clip.toPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // new Intent(intent) copies the base intent, so only the copy gets the path extra and the
        // second launch below has none.
        VideoPlayerActivity player = Screens.launch(VideoPlayerActivity.class, new Intent(intent).putExtra("path", clip.getPath()));
        VideoView video = (VideoView) player.findViewById(R.id.videoview);
        assertEquals(clip.getPath(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // a tap brings up the title bar with the back button
        video.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_titlebar).getVisibility());

        // With no path extra, the player shows the not_found_video string in its empty view.
        VideoPlayerActivity none = Screens.launch(VideoPlayerActivity.class, intent);
        assertEquals(none.getString(R.string.not_found_video), ((TextView) none.findViewById(R.id.tv_empty)).getText().toString());
    }
}
