/*
 * Mutable static state shared across the player: the song lists, the current index, the change and
 * pause flags, and three handlers for progress, play/pause and song-change messages.
 */
package app.valsatec.freemusicandroidmusic.downloader.Constants;

import android.os.Handler;

import app.valsatec.freemusicandroidmusic.downloader.AudioPlayer.MediaItem;
import app.valsatec.freemusicandroidmusic.downloader.JsonApi.ListModel;

import java.util.ArrayList;

public class PlayerConstants {
	// Songs list
	public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<MediaItem>();
	public static ArrayList<ListModel> CustomListViewValuesArr = new ArrayList<ListModel>();
	public static int SONG_NUMBER = 0;
	public static boolean SONG_CHANGED = false;
	public static boolean SONG_PAUSED = true;

	/**
	 * These handlers stay null until other code assigns them, so anything posting to them must run
	 * after that assignment.
	 */
	public static Handler PROGRESSBAR_HANDLER;
	public static Handler PLAY_PAUSE_HANDLER;
	public static Handler SONG_CHANGE_HANDLER;
}
