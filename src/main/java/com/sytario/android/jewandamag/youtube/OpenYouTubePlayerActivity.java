/*
 * Takes the video id from the launching uri, then a background task fetches the video's info,
 * decodes it as form-encoded fields, and maps each format id to its stream url. The first id in
 * PLAYABLE found among both the listed formats and the streams is played; when none is, or any
 * step throws, the user sees a toast and the screen closes.
 */
package com.sytario.android.jewandamag.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the video whose id comes in the data uri ytv://ID. The video-info service names the
 * video's formats and their streams; the best format that plays here is shown full screen.
 */
public class OpenYouTubePlayerActivity extends Activity {

	static final String INFO_URL = "http://www.youtube.com/get_video_info?video_id=";
	/** Format ids by preference: mp4 720p and 360p, then 3gp 240p and 144p. */
	static final int[] PLAYABLE = { 22, 18, 36, 17 };

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		setContentView(videoView);
		VideoId videoId = new VideoId(getIntent().getData().getSchemeSpecificPart().replaceFirst("^//", ""));
		new QueryStream().execute(videoId);
	}

	/**
	 * The network reads run off the main thread; onPostExecute then runs on the main thread, where
	 * the VideoView can be touched.
	 */
	private class QueryStream extends AsyncTask<YouTubeId, Void, String> {

		@Override
		protected String doInBackground(YouTubeId... ids) {
			try {
				// The info answer is one form-encoded line of name=value pairs.
				Map<String, String> info = decode(read(INFO_URL + ids[0].getId()));
				List<Format> formats = new ArrayList<Format>();
				// fmt_list is a comma-separated list, each entry parsed as a Format.
				for (String format : info.get("fmt_list").split(","))
					formats.add(new Format(format));
				Map<Integer, String> streams = new HashMap<Integer, String>();
				// Each comma-separated entry of the stream map is itself form-encoded, with an
				// itag and a url among its fields.
				for (String stream : info.get("url_encoded_fmt_stream_map").split(",")) {
					Map<String, String> fields = decode(stream);
					streams.put(Integer.valueOf(fields.get("itag")), fields.get("url"));
				}
				// PLAYABLE is checked in order, so the first playable id wins even when later ones
				// exist too.
				for (int id : PLAYABLE) {
					if (formats.contains(new Format(id)) && streams.containsKey(id))
						return streams.get(id);
				}
			} catch (Exception e) {
				// Any failure, including a missing info field or an unparsable itag, falls through
				// to the null return.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String url) {
			// A null url means no playable stream was found or the lookup failed.
			if (url == null) {
				Toast.makeText(OpenYouTubePlayerActivity.this, "Impossible de lire la video", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}

	/**
	 * Lines are joined with no separator, as the line breaks are dropped.
	 */
	private static String read(String url) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		StringBuilder text = new StringBuilder();
		for (String line; (line = in.readLine()) != null;)
			text.append(line);
		in.close();
		return text.toString();
	}

	private static Map<String, String> decode(String text) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are skipped; values are URL-decoded as
			// UTF-8.
			if (eq > 0)
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}
}
