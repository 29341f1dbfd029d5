package app.valsatec.freemusicandroidmusic.downloader.AudioPlayer;

/**
 * An entry of PlayerConstants.SONGS_LIST. Nothing reads its fields yet, so it has none.
 */
public class MediaItem {
}
