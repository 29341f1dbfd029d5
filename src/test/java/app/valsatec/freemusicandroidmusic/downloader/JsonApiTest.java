package app.valsatec.freemusicandroidmusic.downloader;

import static app.valsatec.freemusicandroidmusic.downloader.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import app.valsatec.freemusicandroidmusic.downloader.JsonApi.JsonApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The JSON API that every list rests on, against the stand-in API.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonApiTest {

    static final String API = "http://127.0.0.1:8765/v3.0/";

    static JsonApi fetch(String url, String type) {
        JsonApi api = new JsonApi(url, type);
        api.fetchJSON();
        // parsingComplete is true while work is pending and false after it ends, so the wait is
        // for false.
        waitUntil(() -> !api.parsingComplete);
        return api;
    }

    @Test
    public void playlistTracksKeepTheirOwnIds() {
        JsonApi api = fetch(API + "playlists/tracks/?client_id=x&name=Evening%20Chill", "playlist_tracks");
        // These are the tracks' own ids in playlist order, not positions in the list.
        assertEquals(Arrays.asList("104", "110", "112"), api.get_ids());
    }

    @Test
    public void anUnreadableOrFailedAnswerEndsWithNoResults() {
        // A good answer comes first, so each later 0 shows the count did not carry over from a
        // successful fetch.
        assertEquals(4, fetch(API + "albums/?client_id=x", "type").getCountValue());
        // An answer that is not JSON, and one that is an error: neither leaves the earlier count.
        assertEquals(0, fetch("http://127.0.0.1:8765/images/albums/11.png", "type").getCountValue());
        assertEquals(4, fetch(API + "albums/?client_id=x", "type").getCountValue());
        assertEquals(0, fetch(API + "no/such/list", "type").getCountValue());

        // CoolStuffJSON on an error URL must still end with parsingComplete false, or this wait
        // would never return.
        JsonApi failed = new JsonApi(API + "no/such/list", "type");
        failed.CoolStuffJSON();
        waitUntil(() -> !failed.parsingComplete);
    }
}
