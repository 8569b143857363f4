/*
 * Shows one part in detail. The header row is rebuilt from the item JSON and thumbnail passed by
 * OctopartViewer, then an AsyncPartClass task fetches the full record by uid and updateMetadata
 * fills in the description, one box per spec, and datasheet and detail links. Progress follows the
 * list screen's pattern: updateProgress sets a target that the itter runnable steps toward. The
 * add-to-ecDB menu item returns the record and image with result code 100, but only once details
 * have loaded and both ecDB credentials are set.
 */
package tordador.cow.code.ee.sandscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartView extends Activity {

	TextView globalDatasheet, globalDetails, globalDescription;
	/**
	 * Full record from the get request; null until the task finishes, and addPartToecDB refuses to
	 * proceed while it is null.
	 */
	JSONObject globalPart;
	ProgressBar globalProgress;
	/**
	 * uid taken from the header row; 0 if the passed JSON lacked one.
	 */
	long globalUID;
	Bitmap globalImage;
	int globalTargetProgress = 0;
	/**
	 * Default for preference lookups, so a missing username or password can be told apart from a
	 * stored value.
	 */
	private String NO_VALUE_FOUND = "there was no vaule found for the preference";
	
	/**
	 * Filled from preferences only when adding to ecDB.
	 */
	String username = "";
	String password = "";
	
	// Steps the progress bar one unit at a time until it reaches the target
	Runnable itter = new Runnable() {
		public void run() {
			// Same stepping as the list screen, reposting every 1 ms.
			if(globalProgress.getProgress() < globalTargetProgress){
				globalProgress.setProgress(globalProgress.getProgress() + 1);
				itterh.postDelayed(itter, 1);
			}
		}
	};
	Handler itterh = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.part_details_octopart_view);
		RelativeLayout basicInfoView = (RelativeLayout) this.findViewById(R.id.base_linlay).findViewById(R.id.basic_info_view);
		// May be null when the list row had no thumbnail yet; OctoSubList then shows the fallback
		// drawable.
		globalImage = getIntent().getParcelableExtra("the small image for the chip");
		globalProgress = (ProgressBar) this.findViewById(R.id.loading_metadata_progress);
		// Fills the header from the passed JSON string and image; this constructor starts no image
		// download.
		OctopartViewer.OctoSubList topData = (new OctopartViewer()).new OctoSubList(basicInfoView, getIntent().getStringExtra("the json object with the image and everything"), globalImage);
		globalDatasheet = (TextView) this.findViewById(R.id.datasheet_link);
		globalDetails = (TextView) this.findViewById(R.id.detail_link);
		globalDescription = (TextView) this.findViewById(R.id.long_desctription);
		basicInfoView = topData.getLayout();
		globalUID = topData.uid;
		// Uses the uid read by the header setup, so it must come after it.
		startSearch(globalUID);
		super.onCreate(savedInstanceState);
	}
	private void startSearch(long chip){
		AsyncPartClass aTask = new AsyncPartClass();
		if(aTask.getStatus() == AsyncTask.Status.RUNNING){
			aTask.cancel(true);
			aTask = new AsyncPartClass();
			aTask.execute(chip);
		}
		else{
			aTask.execute(chip);
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.octopart_readonly_menu, menu);
		    return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.add_part_to_ecdb:
			addPartToecDB();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}
	private void addPartToecDB(){
		// Read on every attempt, so credentials saved in settings in the meantime are picked up.
		username = this.getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("username", NO_VALUE_FOUND);
		password = this.getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("passwd", NO_VALUE_FOUND);

		// Without the fetched record there is nothing to hand on.
		if(globalPart == null){
			blockingErrorMessage("The part's details could not be loaded, so it can't be added to ecDB.");
			return;
		}
		if(username != null && password != null){
			// Both values must differ from the sentinel; any stored string, even an empty one,
			// passes.
			if(!username.equals(NO_VALUE_FOUND) && !password.equals(NO_VALUE_FOUND)){
				Intent intent = new Intent();
				intent.putExtra("the json object with the image and everything", globalPart.toString());
				intent.putExtra("the small image for the chip", globalImage);
				// 100 is the value OctopartViewer checks for request 7, and the extras reuse the
				// keys that screen sent here.
				setResult(100, intent);
				finish();
			}
			else{
				blockingErrorMessage("No ecDB password and/or username found. \nSet them in the settings screen.");
			}
		}
		else{
			blockingErrorMessage("No ecDB password and/or username found. \nSet them in the settings screen.");
		}
	}
	private void blockingErrorMessage(String mess){
		// Unlike the list screen's dialog, cancelling this one leaves the activity open.
		AlertDialog d = new AlertDialog.Builder(PartView.this).setMessage(mess).setCancelable(true).create();
		d.show();
	}
	private void hideProgressStuff(){
		// Swaps the loading panel for the metadata panel.
		this.findViewById(R.id.loading_data_view).setVisibility(View.GONE);
		this.findViewById(R.id.metadata_view).setVisibility(View.VISIBLE);
	}
	private void updateMetadata(JSONObject data){
		// Defaults that remain when the datasheet or detail sections below find nothing.
		globalDatasheet.setText("No datasheet");
		globalDetails.setText("No detail link");
		globalPart = data;
		JSONArray specs = null;
		try {
			// A missing specs array is treated as empty, so the loop below does nothing.
			specs = data.getJSONArray("specs");
		}catch(Exception e){ }
		if(specs == null)
			specs = new JSONArray();
		try {
			JSONArray descs = data.getJSONArray("descriptions");
			// Only the first description's text is shown.
			if(descs.length() > 0){
				JSONObject desc = (JSONObject) descs.get(0);
				globalDescription.setText(desc.getString("text"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Each spec becomes one box titled with the attribute's display name; a spec missing
		// attribute or values is skipped by the outer catch.
		for(int i =0; i<specs.length(); i++){
			try {
				JSONObject spec = specs.getJSONObject(i);
				String field = spec.getJSONObject("attribute").getString("displayname");
				JSONArray vals = spec.getJSONArray("values");
				String value = "N/A";
				String symbol = "";
				// Fall back through the possible value fields until one is present
				try{
					// Only the first entry of values is read; if none of the keys exist, the value
					// stays N/A.
					value = vals.getJSONObject(0).getString("value");
				}
				catch(JSONException e){
					try{value = vals.getJSONObject(0).getString("max_value");}
					catch(Exception ee){
						try{value = vals.getJSONObject(0).getString("min_value");}
						catch(Exception eee){
							try{value = vals.getJSONObject(0).getString("avg_value");}
							catch(Exception eeee){
								try{value = vals.getString(0);}
								catch(Exception eeeee){
									
								}
							}
						}
					}
				}
				
				try{
					// The unit is optional; any missing level leaves symbol empty.
					JSONObject meta = spec.getJSONObject("attribute").getJSONObject("metadata");
					symbol = meta.getJSONObject("unit").getString("symbol");
					symbol.compareTo("checking if null");
				}
				catch(Exception e){}
				// A symbol equal to the string form of JSONObject.NULL is dropped; otherwise it is
				// joined directly, so 3.3 and V give 3.3V.
				if(!symbol.equals(JSONObject.NULL.toString()))
					value += symbol;
				addMetadataBox(field, value);
			} catch (JSONException e) {
			}
		}
		try {
			JSONArray datasheets = data.getJSONArray("datasheets");
			// Only the first datasheet is linked; an empty or missing array lands in the catch and
			// keeps No datasheet.
			JSONObject datasheet = datasheets.getJSONObject(0);
			if(!datasheet.isNull("url")){
				// The datasheet URL is URL-encoded as a parameter to Google's document viewer,
				// then HTML-escaped for the href.
				String htmllink = new StringBuilder("<a href=\"http://docs.google.com/viewer?url=")
        										.append(TextUtils.htmlEncode(URLEncoder.encode(datasheet.getString("url")))).
        										append("\">Datasheet</a>").toString();
				globalDatasheet.setText(Html.fromHtml(htmllink));  
				// LinkMovementMethod makes the anchor in the Html-built text clickable.
				globalDatasheet.setMovementMethod(LinkMovementMethod.getInstance()); 
			}
		} catch (Exception e) {
			globalDatasheet.setText("No datasheet");
		}
		try {
			// getString throws on a missing key, which the catch turns into No detail link; isNull
			// then skips a JSON null value.
			String detail = data.getString("detail_url");
			if(!data.isNull("detail_url")){
				String htmllink = new StringBuilder("<a href=\"").append(TextUtils.htmlEncode(detail)).append("\">Detail page</a>").toString();
				globalDetails.setText(Html.fromHtml(htmllink));
				globalDetails.setMovementMethod(LinkMovementMethod.getInstance()); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			globalDetails.setText("No detail link");
		}
	}
	private void updateProgress(String message, int progress){
		globalTargetProgress = progress;
		// Stores the target and starts itter stepping toward it.
		itterh.post(itter);
	}
	/**
	 * Fetches the full record for one uid and yields the parsed top-level object, or null on a
	 * non-200 status or any exception.
	 */
	private class AsyncPartClass extends AsyncTask<Long, String, JSONObject> {
		protected JSONObject doInBackground(Long... part) {
			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet;
				// This request hides only offers, so specs and datasheets come back for
				// updateMetadata.
				httpGet = new HttpGet(getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("octopart_url", "http://octopart.com")+"/api/v2/parts/get?uid="+Long.toString(part[0])+"&optimize.hide_offers=1&optimize.hide_unauthorized_offers=1&apikey=YOUR_OCTOPART_API_KEY");
				publishProgress("sending request","20");
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if(statusCode == 200) {
					publishProgress("got an HTTP:"+statusCode+" response\nreading raw response data","50");
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					long httpsize = entity.getContentLength();
					BufferedReader reader = new BufferedReader( new InputStreamReader(content));
					int c;
					int i =0;
					while((c = reader.read()) != -1) {
						i++;
						// Same byte progress as the list screen: every 1337 characters, the
						// fraction read is mapped onto 50..90.
						if((i % 1337) == 0 && httpsize > 0){
							float delta = i / (float)httpsize;
							int idelta = (int) (100*delta);
							idelta = (int) map(idelta , 0, 100, 50, 90);
							publishProgress("Recieved "+i+" bytes", Integer.toString(idelta) );
						}
						builder.append((char)c);
					}
					reader.close();
					// The connection manager is shut down here only on the success path.
					client.getConnectionManager().shutdown();
					String jsonText = builder.toString();
					publishProgress("parsing JSON","95");
					JSONObject json = new JSONObject(jsonText);
					publishProgress("building list","100");
					return json;
				} 
				else {
					// On a bad status the bar target jumps to 100 and null is returned.
					publishProgress("got an HTTP:"+statusCode+" response\nsomething went wrong","100");
					Log.e(toString(), "Failed to download file");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(JSONObject result) {
			if(result == null)
				blockingErrorMessage("There was an error getting the part's details. Are you connected to the internet?");
			updateMetadata(result);
			hideProgressStuff();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			// Every publishProgress call passes a decimal percent, so parseInt always gets a
			// number.
			updateProgress(values[0], Integer.parseInt(values[1]));
			super.onProgressUpdate(values);
		}
	}
	private void addMetadataBox(String title, String body){
		LinearLayout base = (LinearLayout) this.findViewById(R.id.part_view_global_linlay);
		// Inflates one misc_metadata_box per spec and appends it, so the boxes appear in spec
		// order.
		LinearLayout relay = (LinearLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.misc_metadata_box, null);
		((TextView)relay.findViewById(R.id.metadata_title_text)).setText(title);
		((TextView)relay.findViewById(R.id.metadata_body_text)).setText(body);
		base.addView(relay);
	}
	// Linearly maps value from the range [istart, istop] onto [ostart, ostop]
	private float map(float value, float istart, float istop, float ostart, float ostop){
    	// With the callers' ranges, 25 percent read gives 50 + 40 * 0.25 = 60.
    	return ostart + (ostop - ostart) * ((value - istart) / (istop - istart));
    }
}
