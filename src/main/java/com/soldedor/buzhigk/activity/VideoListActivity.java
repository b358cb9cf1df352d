/*
 * Loads a list of videos from the Polyv SDK on a background AsyncTask and shows them in a ListView
 * through VideoAdapter. The fetch runs in doInBackground, and onPostExecute creates the adapter on
 * the main thread. onDestroy unbinds the service connection that the adapter exposes.
 */
package com.soldedor.buzhigk.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.RestVO;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.VideoAdapter;

import java.util.List;

import org.json.JSONException;

public class VideoListActivity extends Activity {
	private ListView list;
	private VideoAdapter adapter;
	
	private static final String TAG = "VideoList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		list = findViewById(R.id.videolist);
		
		LoadVideoList loadVideoList = new LoadVideoList();
		loadVideoList.execute();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter stays null when the list never loaded, and then there is no connection to
		// unbind.
		if(adapter!=null){
			unbindService(adapter.getSerConn());
		}
	}
	
	class LoadVideoList extends AsyncTask<String, String , List<RestVO>>{

		@Override
		protected List<RestVO> doInBackground(String... params) {
			List<RestVO> result = null;
			try {
				// A JSONException leaves result null, which onPostExecute treats as nothing to
				// show.
				result = PolyvSDKClient.getInstance().getVideoList(1, 10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<RestVO> result) {
			super.onPostExecute(result);
			// A null result leaves the list empty, with no message to the user. A screen already
			// left makes no adapter, so no service is bound after onDestroy.
			if(result!=null && !isFinishing()){
				adapter = new VideoAdapter(VideoListActivity.this, result);
				list.setAdapter(adapter);	
				Log.i(TAG, result.toString());
			}
		}
		
	}
	
	
}
