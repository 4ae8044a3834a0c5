/*
 * One test that walks from Splash_Page to the album screen and plays, shares and deletes a mix. It
 * writes two one-byte files into Merged and registers the first as 1 s of media so that it can
 * play. A local AppListServer answers Splash_Page while the screens are built and is stopped once
 * MyAlbumActivity exists.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dj.name.mixer.djnamemixer.HostTestBase;
import dj.name.mixer.djnamemixer.R;
import dj.name.mixer.djnamemixer.SplashPackage.Splash_Page;
import dj.name.mixer.djnamemixer.host.AppListServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAlbumActivityTest extends HostTestBase {

    @Test
    public void myAlbumListsTheMixesAndPlaysSharesAndDeletesThem() throws Exception {
        File merged = new File(appDir(), "Merged");
        merged.mkdirs();
        File first = new File(merged, "first.mp3"), second = new File(merged, "second.mp3");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});
        registerMedia(first.getPath(), 1000);

        // The server serves APP_LIST while Splash_Page starts, and it is stopped as soon as the
        // album screen has been built.
        HttpServer server = AppListServer.start(AppListServer.APP_LIST);
        Splash_Page home = Robolectric.buildActivity(Splash_Page.class).setup().get();
        home.findViewById(R.id.rec_album).performClick();
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        server.stop(0);

        RecyclerView list = album.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows follow the sorted paths, so row 0 shows first.mp3.
        assertEquals("first.mp3", ((TextView) row(list, 0).findViewById(R.id.txtName)).getText().toString());
        row(list, 0).findViewById(R.id.imgLogo).performClick();
        assertTrue(album.mediaPlayer.isPlaying());

        row(list, 1).findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Reading the shared content Uri returns the single byte 2 written into second.mp3. This
        // shows that the Uri resolves to that row's file.
        assertEquals(2, album.getContentResolver().openInputStream(shared).read()); // the second mix

        // Deleting row 1 removes its file from disk and its row from the list.
        row(list, 1).findViewById(R.id.imgDelete).performClick();
        assertFalse(second.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
