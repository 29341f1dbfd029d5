/*
 * Downloads JSON from the constructor's URL on a new thread and parses it into string lists of
 * ids, names, urls, images and license urls. fetchJSON picks one of four Jamendo parsers from
 * search_type, and CoolStuffJSON always uses the top-level-array parser. Each parser appends to
 * the lists, sets the static count_limit to the id count and sets parsingComplete to false. A
 * caller therefore starts a fetch, waits until parsingComplete is false, and then reads
 * count_limit and the getters. Every failure ends the same way, with count_limit at 0.
 */
package app.valsatec.freemusicandroidmusic.downloader.JsonApi;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonApi {

	private String urlString = null;
	private String search_type = null;
	/**
	 * The lists are only appended to and never cleared, so a second parse on the same instance
	 * adds after the first results. A missing or empty value becomes a placeholder string instead
	 * of being skipped.
	 */
	ArrayList<String> allids = new ArrayList<String>();
	ArrayList<String> allNames = new ArrayList<String>();
	ArrayList<String> allccUrls = new ArrayList<String>();
	ArrayList<String> allimages = new ArrayList<String>();
	ArrayList<String> allurls = new ArrayList<String>();
	/**
	 * Because this is static, one value is shared by every instance, and the latest parse or
	 * failure on any instance overwrites it. It holds allids.size() after success and 0 after a
	 * failure.
	 */
	public static int count_limit;
	/**
	 * Holds the raw response body written by both fetch threads. The Jamendo track parsers also
	 * reuse it to hold each album's tracks string.
	 */
	String data;

	/**
	 * True from construction, or from the start of fetchJSON, until a parse ends or any step
	 * fails; then false. It is volatile so a waiting thread sees the worker's write. The flag does
	 * not tell success from failure; only count_limit being 0 marks a failure.
	 */
	public volatile boolean parsingComplete = true;

	public JsonApi(String urlString, String search_type) {
		this.urlString = urlString;
		this.search_type = search_type;
	}

	public ArrayList<String> get_ids() {
		return allids;
	}

	public ArrayList<String> get_names() {
		return allNames;
	}

	/**
	 * Returns the static count, which may come from another instance's most recent parse.
	 */
	public int getCountValue() {
		return count_limit;
	}

	/**
	 * Holds audio urls for the Jamendo track parsers but description strings for the
	 * top-level-array parser.
	 */
	public ArrayList<String> Listurls() {
		return allurls;
	}

	public ArrayList<String> get_ccurl() {
		return allccUrls;
	}

	public ArrayList<String> get_images() {
		return allimages;
	}

	/**
	 * Expects a top-level JSON array, and stores "description" as the url entry. Ids, names, urls
	 * and images each get one entry per element, and the ccurl list is untouched. On any exception
	 * the remaining elements are dropped, count_limit becomes 0 and parsingComplete false.
	 */
	@SuppressLint("NewApi")
	public void readAndParseCoolStuffJSON(String data) {
		try {

			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject album = arr.getJSONObject(i);
				if (album.has("id")) {
					allids.add(album.getString("id"));
				} else {
					allids.add("No id Found");
				}
				if (album.has("name")) {
					allNames.add(album.getString("name"));
				} else {
					allNames.add("No Name Found");
				}
				if (album.has("description")) {

					allurls.add(album.getString("description"));
				} else {
					allurls.add("No Url Found");
				}
				if (album.has("app_img")) {

					allimages.add(album.getString("app_img"));
				} else {
					allimages.add("noimagefound");
				}

			}
			count_limit = allids.size();
			parsingComplete = false;

		} catch (Exception e) {
			count_limit = 0;
			parsingComplete = false;
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object whose results array holds albums, each with a nested tracks array. Images
	 * get one entry per album, while ids, names, urls and cc urls get one entry per track. With
	 * two albums of three tracks each, allimages gains 2 entries and allids gains 6, so image
	 * indices do not line up with track indices.
	 */
	@SuppressLint("NewApi")
	public void readAndParseJamendoAlbumTracks(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String results = obj.getString("results");
			JSONArray arr = new JSONArray(results);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject album = arr.getJSONObject(i);
				if (album.has("image")) {

					// A value that is present but empty gets the same placeholder as a missing
					// key.
					if (!album.getString("image").isEmpty()
							&& !album.getString("image").equals("")
							&& album.getString("image") != null) {
						allimages.add(album.getString("image"));
					} else {
						allimages.add("noimagefound");
					}

				} else {
					allimages.add("noimagefound");
				}
				// When an album has no tracks key, this.data keeps its earlier value: the previous
				// album's tracks, which are then added again. For the first album it is the
				// field's prior content; after fetchJSON that is the whole response object, so the
				// next line throws.
				if (album.has("tracks")) {

					this.data = album.getString("tracks");

				}
				JSONArray a = new JSONArray(this.data);

				for (int iTracks = 0; iTracks < a.length(); iTracks++) {
					JSONObject Tracks = a.getJSONObject(iTracks);

					if (Tracks.has("id")) {
						allids.add(Tracks.getString("id"));
					} else {
						allids.add("No id Found");
					}
					if (Tracks.has("name")) {
						if (!Tracks.getString("name").isEmpty()
								&& !Tracks.getString("name").equals("")
								&& Tracks.getString("name") != null) {
							allNames.add(Tracks.getString("name"));
						} else {
							allNames.add("No Name Found");
						}
					} else {
						allNames.add("No Name Found");
					}
					if (Tracks.has("audio")) {
						if (!Tracks.getString("audio").isEmpty()
								&& !Tracks.getString("audio").equals("")
								&& Tracks.getString("audio") != null) {
							allurls.add(Tracks.getString("audio"));
						} else {
							allurls.add("No Url Found");
						}
					} else {
						allurls.add("No Url Found");
					}
					if (Tracks.has("license_ccurl")) {

						if (!Tracks.getString("license_ccurl").isEmpty()
								&& !Tracks.getString("license_ccurl")
										.equals("")
								&& Tracks.getString("license_ccurl") != null) {
							allccUrls.add(Tracks.getString("license_ccurl"));
						} else {
							allccUrls.add("No CC URL Found");
						}

					} else {
						allccUrls.add("No CC URL Found");
					}

				}

			}
			// This counts tracks across all albums, not albums.
			count_limit = allids.size();

			parsingComplete = false;
			System.out.println("total ids count " + count_limit);
		} catch (Exception e) {
			// Entries added before the exception stay in the lists, so the lists may differ in
			// length while count_limit reads 0.
			count_limit = 0;
			parsingComplete = false;
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as the album-tracks parser, but image is read per track, so all five lists gain
	 * one entry per track. The url placeholder here is written in capitals, unlike the other
	 * parsers, so any comparison against it must match this spelling.
	 */
	public void readAndParseJamendoPlaylistTracks(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String results = obj.getString("results");
			JSONArray arr = new JSONArray(results);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject album = arr.getJSONObject(i);

				// As in the album-tracks parser, a missing tracks key re-parses whatever this.data
				// already held.
				if (album.has("tracks")) {

					this.data = album.getString("tracks");

				}
				JSONArray a = new JSONArray(this.data);

				for (int iTracks = 0; iTracks < a.length(); iTracks++) {
					JSONObject Tracks = a.getJSONObject(iTracks);

					if (Tracks.has("id")) {
						allids.add(Tracks.getString("id"));
					} else {
						allids.add("No id Found");
					}
					if (Tracks.has("image")) {
						if (!Tracks.getString("image").isEmpty()
								&& !Tracks.getString("image").equals("")
								&& Tracks.getString("image") != null) {
							allimages.add(Tracks.getString("image"));
						} else {
							allimages.add("noimagefound");
						}
					} else {
						allimages.add("noimagefound");
					}
					if (Tracks.has("name")) {
						if (!Tracks.getString("name").isEmpty()
								&& !Tracks.getString("name").equals("")
								&& Tracks.getString("name") != null) {
							allNames.add(Tracks.getString("name"));
						} else {
							allNames.add("No Name Found");
						}
					} else {
						allNames.add("No Name Found");
					}
					if (Tracks.has("audio")) {
						if (!Tracks.getString("audio").isEmpty()
								&& !Tracks.getString("audio").equals("")
								&& Tracks.getString("audio") != null) {
							allurls.add(Tracks.getString("audio"));

						} else {
							allurls.add("No Url FOUND");
						}

					} else {
						allurls.add("No Url FOUND");
					}
					if (Tracks.has("license_ccurl")) {

						if (!Tracks.getString("license_ccurl").isEmpty()
								&& !Tracks.getString("license_ccurl")
										.equals("")
								&& Tracks.getString("license_ccurl") != null) {
							allccUrls.add(Tracks.getString("license_ccurl"));
						} else {
							allccUrls.add("No CC URL Found");
						}

					} else {
						allccUrls.add("No CC URL Found");
					}

				}

			}
			count_limit = allids.size();

			parsingComplete = false;

		} catch (Exception e) {
			count_limit = 0;
			parsingComplete = false;
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object whose results array holds albums, and fills only ids, images and names.
	 * The urls and cc urls lists are left unchanged, so their sizes can differ from count_limit.
	 */
	@SuppressLint("NewApi")
	public void readAndParseJamendoAlbum(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String results = obj.getString("results");
			JSONArray arr = new JSONArray(results);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject album = arr.getJSONObject(i);

				if (album.has("id")) {
					allids.add(album.getString("id"));
				} else {
					allids.add("No id Found");
				}
				if (album.has("image")) {
					if (!album.getString("image").isEmpty()
							&& !album.getString("image").equals("")
							&& album.getString("image") != null) {
						allimages.add(album.getString("image"));
					} else {
						allimages.add("noimagefound");
					}
				} else {
					allimages.add("noimagefound");
				}
				if (album.has("name")) {
					if (!album.getString("name").isEmpty()
							&& !album.getString("name").equals("")
							&& album.getString("name") != null) {
						allNames.add(album.getString("name"));
					} else {
						allNames.add("No Name Found");
					}
				} else {
					allNames.add("No Name Found");
				}

			}
			count_limit = allids.size();

			parsingComplete = false;

		} catch (Exception e) {
			count_limit = 0;
			parsingComplete = false;
			e.printStackTrace();
		}
	}

	/**
	 * Expects results to hold tracks directly. Each element adds one entry to each of the five
	 * lists, so a successful parse on a fresh instance leaves every list with count_limit entries.
	 */
	@SuppressLint("NewApi")
	public void readAndParseJamendoTracks(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			String results = obj.getString("results");
			JSONArray arr = new JSONArray(results);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject album = arr.getJSONObject(i);

				if (album.has("id")) {
					allids.add(album.getString("id"));
				} else {
					allids.add("No id Found");
				}
				if (album.has("image")) {
					if (!album.getString("image").isEmpty()
							&& !album.getString("image").equals("")
							&& album.getString("image") != null) {
						allimages.add(album.getString("image"));
					} else {
						allimages.add("noimagefound");
					}
				} else {
					allimages.add("noimagefound");
				}
				if (album.has("audio")) {

					if (!album.getString("audio").isEmpty()
							&& !album.getString("audio").equals("")
							&& album.getString("audio") != null) {
						allurls.add(album.getString("audio"));
					} else {
						allurls.add("No Url Found");
					}

				} else {
					allurls.add("No Url Found");
				}

				if (album.has("name")) {
					if (!album.getString("name").isEmpty()
							&& !album.getString("name").equals("")
							&& album.getString("name") != null) {
						allNames.add(album.getString("name"));
					} else {
						allNames.add("No Name Found");
					}
				} else {
					allNames.add("No Name Found");
				}
				if (album.has("license_ccurl")) {

					if (!album.getString("license_ccurl").isEmpty()
							&& !album.getString("license_ccurl").equals("")
							&& album.getString("license_ccurl") != null) {
						allccUrls.add(album.getString("license_ccurl"));
					} else {
						allccUrls.add("No CC URL Found");
					}

				} else {
					allccUrls.add("No CC URL Found");
				}

			}
			count_limit = allids.size();

			parsingComplete = false;

		} catch (Exception e) {
			count_limit = 0;
			parsingComplete = false;
			e.printStackTrace();
		}
	}

	/**
	 * Unlike fetchJSON, this does not set parsingComplete back to true first, so it relies on the
	 * initial value. A second call on the same instance starts with the flag already false.
	 */
	public void CoolStuffJSON() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlString);
					// The status code is never checked; HttpURLConnection's getInputStream throws
					// for error statuses such as 404, which lands in the catch below.
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// A read waits up to 10 s and a connect up to 15 s. On timeout or any other
					// failure, parsingComplete turns false with a count of 0.
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();

					InputStream ins = conn.getInputStream();
					data = convertStreamToString(ins);

					readAndParseCoolStuffJSON(data);

					ins.close();

				} catch (Exception e) {
					count_limit = 0;
					parsingComplete = false;
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Setting the flag on the calling thread before the worker starts means a caller that checks
	 * right after this returns cannot see a false left over from an earlier fetch.
	 */
	public void fetchJSON() {
		parsingComplete = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// If the request below throws, the field stays null instead of holding the
					// previous body.
					data = null;

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(new HttpGet(
							urlString));
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Any other status ends with parsingComplete false, a count of 0 and nothing parsed.
					if (statusCode == 200) {
						InputStream ins = response.getEntity().getContent();
						data = convertStreamToString(ins);
						// An empty body is still passed to the parser chosen below, where the JSON
						// parse throws and the parser's catch sets the same count and flag.
						if (data == null || data.isEmpty()) {
							count_limit = 0;
							parsingComplete = false;
						}
						// Only the four values tested here select a parser. Any other search_type
						// parses nothing and leaves parsingComplete true, and a null search_type
						// throws here and ends in the catch.
						if (search_type.equals("type")) {
							readAndParseJamendoAlbum(data);
							ins.close();
						}
						if (search_type.equals("type_tracks")) {
							readAndParseJamendoAlbumTracks(data);
							ins.close();
						}
						if (search_type.equals("tracks")) {
							readAndParseJamendoTracks(data);
							ins.close();
						}
						if (search_type.equals("playlist_tracks")) {
							readAndParseJamendoPlaylistTracks(data);
							ins.close();
						}

					} else {

						count_limit = 0;
						parsingComplete = false;
					}

				} catch (Exception e) {
					count_limit = 0;
					parsingComplete = false;
					e.printStackTrace();
				}
			}
		});
		// Maximum priority applies only to this worker; CoolStuffJSON's thread keeps the default
		// priority.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();

	}

	/**
	 * The \\A delimiter matches only at the start of input, so the single token next() returns is
	 * the whole stream. An empty stream has no token and yields an empty string. Bytes are decoded
	 * with the platform default charset.
	 */
	static String convertStreamToString(java.io.InputStream is) {
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

}
