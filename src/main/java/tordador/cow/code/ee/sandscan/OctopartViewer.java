/*
 * Searches a remote parts catalogue for the chip name passed in the launching intent and lists
 * each hit as an inflated row. onCreate starts an AsyncPartsClass task whose background HTTP GET
 * streams the JSON reply and reports stage text and a percent through publishProgress;
 * updateProgress records that percent as a target and the itter runnable walks the bar toward it
 * on the main thread. When the task ends, updatePartList builds one OctoSubList per result, and
 * each row fetches its own thumbnail in its own task. Tapping a row opens PartView with request
 * code 7; result code 100 from it opens EcdbAddPart with request code 8, and RESULT_OK from that
 * opens AddPartToECDB with the same extras.
 */
package tordador.cow.code.ee.sandscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inneractive.api.ads.InneractiveAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class OctopartViewer extends Activity {
	/**
	 * Search query taken from the intent extra; also quoted in the error dialog.
	 */
	String chipToSearch;
	ProgressBar globalProgress;
	TextView globalTextProg;
	/**
	 * Last non-null result list, set by updatePartList.
	 */
	ArrayList<JSONObject> globalObjects;
	/**
	 * Percent the bar should reach. It is written on the main thread by updateProgress and read by
	 * itter, which never moves the bar backward, so only rises have an effect.
	 */
	int globalTargetProgress = 0;
	/**
	 * Total hit count from the reply's hits field, written in the background before the task
	 * returns, so it is set by the time onPostExecute reads it.
	 */
	int globalResults = 0;
	
	// Steps the progress bar one unit at a time until it reaches the target
	Runnable itter = new Runnable() {
		public void run() {
			// Each step reposts itself 5 ms later, so moving from 25 to 50 takes 25 steps and at
			// least 125 ms; a lower target leaves the bar where it is.
			if(globalProgress.getProgress() < globalTargetProgress){
				globalProgress.setProgress(globalProgress.getProgress() + 1);
				itterh.postDelayed(itter, 5);
			}
		}
	};
	/**
	 * Created while the activity is built on the main thread, so posted runnables run there and
	 * may touch views.
	 */
	Handler itterh = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.octopart_view);
		chipToSearch = getIntent().getStringExtra("name of the chip to search");
		globalProgress = (ProgressBar) findViewById(R.id.searching_spinner);
		globalProgress.setVisibility(View.VISIBLE);
		globalProgress.setProgress(0);
		globalTextProg =  (TextView) findViewById(R.id.progr_test_view);
		// Runs after the progress views are looked up, because the task's progress callbacks use
		// globalProgress and globalTextProg.
		startSearch();
		// Loads a banner ad into base_linlay_ad, passing metadata held statically by
		// SandScanActivity.
		InneractiveAd.displayAd(this, (LinearLayout) findViewById(R.id.base_linlay_ad),
		getResources().getString(R.string.ad_id),
		InneractiveAd.IaAdType.Banner, 60, SandScanActivity.metaData);
		super.onCreate(savedInstanceState);
	}
	public void startSearch(){
		AsyncPartsClass aTask = new AsyncPartsClass();
		if(aTask.getStatus() == AsyncTask.Status.RUNNING){
			aTask.cancel(true);
			aTask = new AsyncPartsClass();
			aTask.execute(chipToSearch, this.getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("max_results", this.getResources().getString(R.string.default_val_max_search)));
		}
		else{
			// Passes the query and the max_results preference (a string, defaulting to
			// default_val_max_search) as the task's two parameters; the second is sent as the
			// limit query parameter.
			aTask.execute(chipToSearch,this.getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("max_results", this.getResources().getString(R.string.default_val_max_search)));
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.main_menu_with_settings, menu);
		    return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.open_settings:
			// startSearch reads its preferences once, so values changed in settings take effect
			// only on the next search.
			startActivity( new Intent(this, SettingsActivity.class));
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}
	/**
	 * Takes {query, limit}, publishes {message, percent} pairs and yields the list of result
	 * items, or null on any exception.
	 */
	private class AsyncPartsClass extends AsyncTask<String, String, ArrayList<JSONObject>> {
		protected ArrayList<JSONObject> doInBackground(String... part) {
			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				// Only the query is URL-encoded; the base-address preference and the limit are
				// appended as they are.
				String requestString = URLEncoder.encode(part[0]);
				HttpGet httpGet;
				// The base address comes from the octopart_url preference; the optimize flags ask
				// the API to leave offers, specs and datasheets out of each result.
				httpGet = new HttpGet(getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("octopart_url", "http://octopart.com")+"/api/v2/parts/search?q="+requestString+"&limit="+part[1]+"&optimize.hide_offers=1&optimize.hide_unauthorized_offers=1&optimize.hide_specs=1&optimize.hide_datasheets=1&apikey=YOUR_OCTOPART_API_KEY");
				publishProgress("sending request","25");
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if( statusCode == 200) {
					publishProgress("got an HTTP:"+statusCode+" response\nrequesting raw response data","50");
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					// The content length is -1 when unknown, and then the loop reports no byte
					// progress.
					long httpsize = entity.getContentLength();
					
					BufferedReader reader = new BufferedReader( new InputStreamReader(content));
					int c;
					int i =0;
					while((c = reader.read()) != -1) {
						i++;
						// Every 1337 characters the fraction read is mapped from 0..100 onto
						// 50..90; for example 2674 characters of a 5348-byte body give 50 percent
						// and a bar target of 70.
						if((i % 1337) == 0 && httpsize > 0){
							float delta = i / (float)httpsize;
							int idelta = (int) (100*delta);
							idelta = (int) map(idelta , 0, 100, 50, 90);
							publishProgress("Recieved "+i+" bytes", Integer.toString(idelta) );
						}
						// InputStreamReader built without a charset decodes with the platform
						// default.
						builder.append((char)c);
					}
					reader.close();
				} 
				else {
					// On a non-200 status the builder stays empty, so the JSON parse below throws
					// and the task returns null.
					publishProgress("got an HTTP:"+statusCode+" response\nsomething went wrong","100");
					Log.e(toString(), "Failed to download file");
				}
				client.getConnectionManager().shutdown();
				String jsonText = builder.toString();
				publishProgress("parsing JSON","95");
				JSONObject json = new JSONObject(jsonText);
				// Each entry of results wraps the part under item; only that inner object is kept.
				JSONArray jsonArray = json.getJSONArray("results");
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				for(int i = 0; i < jsonArray.length(); i++){
					list.add(jsonArray.getJSONObject(i).getJSONObject("item"));
				}
				// hits counts all matches on the server, so it can be larger than the list, which
				// the limit parameter caps.
				globalResults  = json.getInt("hits") ;
				publishProgress("building list","100");
				return list;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// null tells onPostExecute the search failed, which leads to the closing error dialog.
			return null;
		}
		protected void onPostExecute(ArrayList<JSONObject> result) {
			updatePartList(result);
			hideProgressStuff();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// Every publishProgress call passes a decimal percent as the second value, so parseInt
			// always gets a number.
			updateProgress(values[0], Integer.parseInt(values[1]));
			super.onProgressUpdate(values);
		}
	}
	private void updateProgress(String message, int progress){
		// Stores only the target; the itter runnable does the stepping.
		globalTargetProgress = progress;
		// Each post starts another itter chain; overlapping chains only advance the bar faster
		// until it meets the target.
		itterh.post(itter);
		globalTextProg.setText(message);
	}
	private void hideProgressStuff(){
		globalProgress.setVisibility(View.GONE);
		this.findViewById(R.id.text_prog_group).setVisibility(View.GONE);
	}
	public void chooseNewChip(View v){
		setResult(RESULT_CANCELED);
		finish();
	}	
	private void updatePartList(ArrayList<JSONObject> newParts){
		// A null list means the task failed; the dialog finishes the activity when cancelled.
		if(newParts == null){
			blockingKillMessage("There was an error getting the search results. Are you connected to the internet? If you are and you're the connectivity isn't the issue, please send up an email. Be sure to mention the part ("+chipToSearch+").");
			return;
		}
		globalObjects = newParts;
		if(globalObjects == null)
			return;
		LinearLayout base = (LinearLayout) findViewById(R.id.base_linlay);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hideProgressStuff();
		((TextView)this.findViewById(R.id.number_of_results)).setText(globalResults + " total results");
		
			// One row per result item, appended to base_linlay in the order the server returned
			// them.
			for (JSONObject jsonObject : newParts) {
				OctoSubList subList = new OctoSubList((RelativeLayout) inflater.inflate(R.layout.sup_octopart_list, null), jsonObject);
				base.addView(subList.getLayout());
			}
	}
	/**
	 * One result row: fills title and description from mpn and short_description, keeps the item
	 * JSON as a string for PartView, and holds the fetched thumbnail. The JSONObject constructor
	 * also starts an image download; the String constructor, used by PartView, takes an image
	 * already in hand.
	 */
	public class OctoSubList implements Serializable{
		RelativeLayout layout;
		ImageView image;
		TextView title, desc;
		/**
		 * Part id that PartView uses to fetch full details; stays 0 if the item lacks uid.
		 */
		long uid;
		/**
		 * Kept as a string so it can travel in an Intent extra.
		 */
		String jsonData;
		/**
		 * Thumbnail once loaded; null until then, so a tap before the download ends sends no
		 * image.
		 */
		Bitmap img;
		public OctoSubList(RelativeLayout base, JSONObject data) {
			jsonData = data.toString();
			layout = base;
			image = (ImageView) layout.findViewById(R.id.octoimage);
			title = (TextView) layout.findViewById(R.id.title);
			desc = (TextView) layout.findViewById(R.id.description);
			// The placeholders remain when the key is missing or holds JSON null.
			title.setText("none");
			desc.setText("none");
			ImageButton search = (ImageButton) layout.findViewById(R.id.get_chip_details);
			search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// jsonData and img are read at tap time, so a thumbnail that has finished
					// loading is included.
					showPartDetails(jsonData, img);
					
				}
			});
			try {
				if(!data.isNull("mpn"))
					title.setText(data.getString("mpn"));
				if(!data.isNull("short_description"))
					desc.setText(data.getString("short_description"));
				// If uid is missing, getLong throws and the rest of the block, including the image
				// fetch, is skipped.
				uid = data.getLong("uid");
				AsyncImgClass aTask = new AsyncImgClass();
				if(aTask.getStatus() == AsyncTask.Status.RUNNING){
					aTask.cancel(true);
					aTask = new AsyncImgClass();
					aTask.execute(data.getJSONArray("images"));
				}
				else{
					// Fetches the first usable thumbnail from the images array; setImage runs when
					// it finishes.
					aTask.execute(data.getJSONArray("images"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public OctoSubList(RelativeLayout base, String datas, Bitmap imager) {
			layout = base;
			image = (ImageView) layout.findViewById(R.id.octoimage);
			title = (TextView) layout.findViewById(R.id.title);
			desc = (TextView) layout.findViewById(R.id.description);
			title.setText("none");
			desc.setText("none");
			try {
				// A parse failure here leaves the placeholders and uid at 0.
				JSONObject data = new JSONObject(datas);
				if(!data.isNull("mpn"))
					title.setText(data.getString("mpn"));
				if(!data.isNull("short_description"))
					desc.setText(data.getString("short_description"));
				uid = data.getLong("uid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so either the image or the fallback drawable is shown even when
			// parsing fails.
			setImage(imager);
		}
		public RelativeLayout getLayout(){
			return layout;
		}
		private void setImage(Bitmap imgr){
			// A null bitmap (no image or failed download) shows cowatar_noimage and leaves img
			// unchanged.
			if(imgr != null){
				img = imgr;
				image.setImageBitmap(img);
			}
			else{
				image.setImageResource(R.drawable.cowatar_noimage);
			}
		}
		/**
		 * Downloads one thumbnail for its row and hands it to setImage on the main thread.
		 */
		private class AsyncImgClass extends AsyncTask<JSONArray, String, Bitmap> {
			protected Bitmap doInBackground(JSONArray... part) {
				if(part.length > 0){
					try{
						JSONArray imgs = part[0];
						for(int i =0; i< imgs.length(); i++){
							// JSON null entries are skipped; within the first usable entry
							// url_90px is preferred over url_55px, and the first download ends the
							// search.
							if(imgs.get(i) != JSONObject.NULL){
								JSONObject jsonObject2 = imgs.getJSONObject(i);
								if(!jsonObject2.isNull("url_90px")){
									URL img = new URL(jsonObject2.getString("url_90px"));
									InputStream in = img.openStream();
									Bitmap bitmap = BitmapFactory.decodeStream(in);
									in.close();
									// decodeStream returns null for data it cannot decode, which
									// setImage treats as no image.
									return bitmap;
								}
								if(!jsonObject2.isNull("url_55px")){
									URL img = new URL(jsonObject2.getString("url_55px"));
									InputStream in = img.openStream();
									Bitmap bitmap = BitmapFactory.decodeStream(in);
									in.close();
									return bitmap;
								}
							}
						}
					}
					catch(Exception e){
						// Any network or JSON error drops the image, and setImage then shows the
						// fallback.
						e.printStackTrace();
					}
						return null;
				}
				return null;
			}
			protected void onPostExecute(Bitmap result) {
				setImage(result);
			}
		}
	}
	/**
	 * The extra keys must match the strings PartView reads; request code 7 routes its answer in
	 * onActivityResult.
	 */
	public void showPartDetails(String chip, Bitmap img){
		Intent details = new Intent(this, PartView.class);
		details.putExtra("the json object with the image and everything", chip);
		details.putExtra("the small image for the chip", img);
		startActivityForResult(details, 7);
	}
	private void blockingKillMessage(String mess){
		// Cancelling this dialog ends the activity with RESULT_CANCELED.
		AlertDialog d = new AlertDialog.Builder(OctopartViewer.this).setMessage(mess).setCancelable(true).create();
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				OctopartViewer.this.setResult(RESULT_CANCELED);
				finish();
			}
		});
		d.show();
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the result code PartView sets when the user chose to add the part; its extras go
        // on to EcdbAddPart.
        switch(requestCode) {
	        case 7:
	        	if(resultCode == 100)
	        		startecDBAddPage(data);
        }
        switch(requestCode) {
        	// RESULT_OK from EcdbAddPart hands its extras to AddPartToECDB, which is started
        	// without waiting for a result.
        	case 8:
        		if(resultCode == RESULT_OK)
        			addPartToecDB(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void addPartToecDB(Intent data){
    	Intent addPart = new Intent(this, AddPartToECDB.class);
    	addPart.putExtras(data);
    	startActivity(addPart);
	}
	private void startecDBAddPage(Intent data){
    	Intent details = new Intent(this, EcdbAddPart.class);
		details.putExtras(data);
		startActivityForResult(details, 8);
	}
    // Linearly maps value from the range [istart, istop] onto [ostart, ostop]
    private float map(float value, float istart, float istop, float ostart, float ostop){
    	// Example with the callers' ranges: map(50, 0, 100, 50, 90) = 50 + 40 * 0.5 = 70.
    	return ostart + (ostop - ostart) * ((value - istart) / (istop - istart));
    }
}
