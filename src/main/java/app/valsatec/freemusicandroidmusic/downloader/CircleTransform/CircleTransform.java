package app.valsatec.freemusicandroidmusic.downloader.CircleTransform;

/**
 * Created by TracksAdapter for each new row; the rows are round through CircleImageView, so it
 * holds nothing.
 */
public class CircleTransform {
}
