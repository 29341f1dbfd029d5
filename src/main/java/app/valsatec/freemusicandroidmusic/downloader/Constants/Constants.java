/*
 * Shared constants for the download folder name and a client id that is chosen at random once,
 * when the interface is first initialized.
 */
package app.valsatec.freemusicandroidmusic.downloader.Constants;

import java.util.Random;

public interface Constants {
	public static Random rn = new Random();
	public static int range2 = 2;
	/**
	 * nextInt(2) gives 0 or 1, so CLIENT_ID only ever takes one of the first two array entries.
	 */
	public static int randomNum2 = rn.nextInt(range2);
	public static final String[] YOUTUNES_CLIENT_ID={"YOUR_CLIENT_ID","YOUR_CLIENT_ID","YOUR_CLIENT_ID"};
	public static final String CLIENT_ID=YOUTUNES_CLIENT_ID[randomNum2];
	public static final String DOWNLOAD_DIRECTORY = "Free Mp3 Downlaoder";
}
