// Stand-in for the voice engine (outside code, not served by any registry): it keeps no voice
// session, it only records that the game initialised it.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
	private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

	public static GCloudVoiceEngine getInstance() {
		return instance;
	}

	public int init(Context context, Activity activity) {
		Log.i("GCloudVoice", "init " + activity.getClass().getName());
		return 0;
	}
}
