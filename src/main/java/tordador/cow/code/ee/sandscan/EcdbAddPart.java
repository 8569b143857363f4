/*
 * Shows a two-page form for one part and hands the finished part back to the calling activity,
 * optionally pre-filled from a JSON part record passed in the launching intent. onCreate parses
 * that JSON into globalPart with fillInPartFromJson, copies it into the form widgets with
 * fillInMenuWithSuggest and starts a download for each filled thumbnail slot through
 * GetSingleImage, which stores each link as its ImageView's tag. When the user taps the add menu
 * item or button, updatePart reads every widget back into globalPart, image tags included, and the
 * part goes back as the result intent before the activity finishes. The back key moves from the
 * uncommon-options page to the common one before it leaves the activity.
 */
package tordador.cow.code.ee.sandscan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.inneractive.api.ads.InneractiveAd;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcdbAddPart extends Activity {

	/**
	 * Set in onCreate and not null after it; updatePart overwrites its fields from the form just
	 * before the result is built.
	 */
	EcdbPart globalPart; // this is the actual filled in part that will be passed in the intent

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent data = getIntent();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // the keyboard isn't popped up right away
		setContentView(R.layout.ecdb_add_part_common_options);
		
		// Page-view tracking runs unless the stored "anal" preference is false; an unset
		// preference counts as true.
		SharedPreferences settings = getSharedPreferences("SandScansettings", MODE_PRIVATE);
		boolean analitics = settings.getBoolean("anal", true);
		if(analitics)
			SandScanActivity.tracker.trackPageView("/ecDB add part");
		
		// fill in the text that will be displayed if it is a suggested part
		
		String suggestedPart = data.getStringExtra("the json object with the image and everything");
		// Only a caller that supplies the JSON extra gets the image strip and pre-filled fields.
		// fillInPartFromJson never returns null, so the null check below only catches the case
		// with no extra.
		if(suggestedPart != null){
			globalPart = fillInPartFromJson(suggestedPart);
			findViewById(R.id.ecdb_images_view).setVisibility(View.VISIBLE);
			fillInMenuWithSuggest();
		}
		
		// Without a suggestion the form starts from a blank part named "" with category 100.
		if(globalPart == null)
			globalPart = new EcdbPart("", 100);
		
		// Starts on the common-options page, scrolled to its top; that method ignores its View
		// argument, so null is passed.
		goToCommonOptions(null);
		
		LinearLayout linlay = (LinearLayout) findViewById(R.id.base_linlay_ad);
		InneractiveAd.displayAd(this, linlay, this.getResources().getString(R.string.ad_id), InneractiveAd.IaAdType.Banner, 60, SandScanActivity.metaData);
		
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Swaps the pages and scrolls the page now shown back to its top.
	 */
	public void showUncommonOptions(View v){
		findViewById(R.id.ecdb_uncommon_options).setVisibility(View.VISIBLE);
		findViewById(R.id.ecdb_common_options).setVisibility(View.GONE);
		
		findViewById(R.id.ecdb_uncommon_options).scrollTo(0, 0);
	}
	
	public void goToCommonOptions(View v){
		findViewById(R.id.ecdb_uncommon_options).setVisibility(View.GONE);
		findViewById(R.id.ecdb_common_options).setVisibility(View.VISIBLE);
		
		findViewById(R.id.ecdb_common_options).scrollTo(0, 0);
	}
	
	/**
	 * Back leaves the activity only from the common page; from the uncommon page it returns to the
	 * common page instead.
	 */
	@Override
	public void onBackPressed() {
		if(findViewById(R.id.ecdb_common_options).getVisibility() == View.VISIBLE)
			super.onBackPressed();
		else
			goToCommonOptions(null);
	}
	
	/**
	 * Null text fields are skipped, so those widgets keep whatever text the layout gave them.
	 */
	private void fillInMenuWithSuggest(){
		
		if(globalPart.name != null)
			((TextView) findViewById(R.id.ecdb_part_name)).setText(globalPart.name);
		if(globalPart.manuf != null)
			((TextView) findViewById(R.id.ecdb_part_manuf)).setText(globalPart.manuf);
		if(globalPart.datasheet != null)
			((TextView) findViewById(R.id.ecdb_part_datasheet)).setText(globalPart.datasheet);
		if(globalPart.comments != null)
			((TextView) findViewById(R.id.ecdb_part_comments)).setText(globalPart.comments);
		// A slot holding the text "null" is empty, because fillInPartFromJson fills unused slots
		// that way; every other slot starts a download and makes its ImageView visible.
		if(!globalPart.images[0].equals("null")){
			new GetSingleImage( (ImageView) findViewById(R.id.edit_image1), globalPart.images[0]);
			findViewById(R.id.edit_image1).setVisibility(View.VISIBLE);
		}
		if(!globalPart.images[1].equals("null")){
			new GetSingleImage( (ImageView) findViewById(R.id.edit_image2), globalPart.images[1]);
			findViewById(R.id.edit_image2).setVisibility(View.VISIBLE);
		}
		if(!globalPart.images[2].equals("null")){
			new GetSingleImage( (ImageView) findViewById(R.id.edit_image3), globalPart.images[2]);
			findViewById(R.id.edit_image3).setVisibility(View.VISIBLE);
		}
		if(!globalPart.images[3].equals("null")){
			new GetSingleImage( (ImageView) findViewById(R.id.edit_image4), globalPart.images[3]);
			findViewById(R.id.edit_image4).setVisibility(View.VISIBLE);
		}
		// price is a Double, so a null price throws while being unboxed for Double.toString, and
		// the catch leaves the cost field as it was; pins below works the same way.
		try{
			((TextView) findViewById(R.id.ecdb_part_cost)).setText(Double.toString(globalPart.price));
		}catch(Exception e){}
		if(globalPart.icPackage != null)
			((TextView) findViewById(R.id.ecdb_part_package)).setText(globalPart.icPackage);
		try{
			((TextView) findViewById(R.id.ecdb_part_pins)).setText(Integer.toString(globalPart.pins));
		}catch(Exception e){}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ecdb_add_part_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		// The action-bar item and the button handler addPartToecDB(View) both end in the same
		// private method.
		if (item.getItemId() == R.id.add_part_to_ecdb){
			addPartToecDB();
			toReturn = true;
		}else
			toReturn = super.onOptionsItemSelected(item);
		return toReturn;
	}
	
	public void addPartToecDB(View v){
		addPartToecDB();
	}
	
	/**
	 * updatePart must run first so that the result intent carries what is in the form now, not the
	 * values first loaded into globalPart.
	 */
	private void addPartToecDB(){
		updatePart();
		setResult(RESULT_OK, globalPart.getIntentable());
		finish();
	}
	
	private void updatePart(){
		globalPart.name = ((TextView) findViewById(R.id.ecdb_part_name)).getText().toString();
		globalPart.manuf = ((TextView) findViewById(R.id.ecdb_part_manuf)).getText().toString();
		globalPart.datasheet = ((TextView) findViewById(R.id.ecdb_part_datasheet)).getText().toString();
		globalPart.comments = ((TextView) findViewById(R.id.ecdb_part_comments)).getText().toString();
		
		globalPart.icPackage = ((TextView) findViewById(R.id.ecdb_part_package)).getText().toString();
		globalPart.location = ((TextView) findViewById(R.id.ecdb_part_location)).getText().toString();
		globalPart.smd = ((ToggleButton) findViewById(R.id.ecdb_is_smd)).isChecked();
		globalPart.publicPart = ((ToggleButton) findViewById(R.id.ecdb_is_public)).isChecked();
		globalPart.scrap = ((ToggleButton) findViewById(R.id.ecdb_is_scrap)).isChecked();
		
		// These links are read back from the ImageView tags that GetSingleImage set.
		globalPart.images[0] = (String) findViewById(R.id.edit_image1).getTag();
		globalPart.images[1] = (String) findViewById(R.id.edit_image2).getTag();
		globalPart.images[2] = (String) findViewById(R.id.edit_image3).getTag();
		globalPart.images[3] = (String) findViewById(R.id.edit_image4).getTag();
		
		// Each number is parsed on its own. Blank or non-numeric text throws, and the catch keeps
		// that field's earlier value; for example, an empty cost box leaves price null on a blank
		// part.
		try{
			globalPart.price = Double.valueOf(((TextView) findViewById(R.id.ecdb_part_cost)).getText().toString());
		}catch (Exception e) {}
		try{
			globalPart.width = Double.valueOf(((TextView) findViewById(R.id.ecdb_part_dimm_w)).getText().toString());
		}catch (Exception e) {}
		try{
			globalPart.height = Double.valueOf(((TextView) findViewById(R.id.ecdb_part_dimm_h)).getText().toString());
		}catch (Exception e) {}
		try{
			globalPart.depth = Double.valueOf(((TextView) findViewById(R.id.ecdb_part_dimm_l)).getText().toString());
		}catch (Exception e) {}
		try{
			globalPart.weight = Double.valueOf(((TextView) findViewById(R.id.ecdb_part_weight)).getText().toString());
		}catch (Exception e) {}
		try{
			globalPart.pins = Integer.valueOf(((TextView) findViewById(R.id.ecdb_part_pins)).getText().toString());
		}catch (Exception e) {}
		try{
			globalPart.quantity = Integer.valueOf(((TextView) findViewById(R.id.ecdb_part_amount)).getText().toString());
		}catch (Exception e) { }
		try{
			globalPart.orderQuant = Integer.valueOf(((TextView) findViewById(R.id.ecdb_part_order_quant)).getText().toString());
		}catch (Exception e) {}
		
		
		// When the spinner text matches no binding entry, setCatagory returns false and the
		// category keeps its earlier value, which is 100 for any part built in this class.
		globalPart.setCatagory( (String) ((Spinner)findViewById(R.id.ecdb_catagory_combo_box)).getSelectedItem(), getResources());
	}
	
	/**
	 * Every lookup sits in its own try. A missing key, or unparseable text that leaves jpart null,
	 * therefore only leaves that one field unset while the rest are still filled.
	 */
	private EcdbPart fillInPartFromJson(String jsonAsString){
		JSONObject jpart = null;
		try {
			jpart = new JSONObject(jsonAsString);
		} catch (JSONException exx) {}
		EcdbPart toReturn = new EcdbPart("", 100);
		
		JSONArray jspecs;
		HashMap<String, JSONArray> spechash = null;
		// Builds a map from each spec entry's attribute.fieldname to its values array. A malformed
		// entry stops the loop there but keeps the entries read so far; with no specs array the
		// map stays null.
		try {
			jspecs = jpart.getJSONArray("specs");
			
			 spechash = new HashMap<String, JSONArray>();
		
			for(int i = 0; i < jspecs.length(); i++){
				JSONObject ob = jspecs.getJSONObject(i);
				String field = ob.getJSONObject("attribute").getString("fieldname");
	
				JSONArray vals = ob.getJSONArray("values");
				
				spechash.put(field, vals); 
			}
		} catch (Exception ee) { }
		 
		try{
			toReturn.name = jpart.getString("mpn");
		}catch (Exception e) {}
		try{
			toReturn.manuf = jpart.getJSONObject("manufacturer").getString("displayname");
		}catch (Exception e) {}
		try{
			toReturn.datasheet = jpart.getJSONArray("datasheets").getJSONObject(0).getString("url");
		}catch (Exception e) {}
		try{
			toReturn.comments = jpart.getString("short_description");
		}catch (Exception e) {}
		try{
			toReturn.price = jpart.getJSONArray("avg_price").getDouble(0);
		}catch (Exception e) {}
		// The package comes from the first case_package value. If that key is absent or the map is
		// null, the first mounting_type value is tried instead.
		try{
			toReturn.icPackage = spechash.get("case_package").getString(0);
		}catch (Exception e) {
			try{
			toReturn.icPackage = spechash.get("mounting_type").getString(0); // fall back to the mounting type
			}catch(Exception ee){ }
		}
		try{
			toReturn.pins = spechash.get("number_of_pins").getInt(0);
		}catch (Exception e) {}
		// The slot array is replaced and filled with "null" before images is read, so even with no
		// images array all four slots hold that marker. Only the first four urls are kept: with
		// six images slots 0-3 are set, and with two images slots 2 and 3 stay "null".
		try{
			toReturn.images = new String[4];
			for(int i = 0; i < toReturn.images.length; i++)
				toReturn.images[i] = "null";
			JSONArray imgs = jpart.getJSONArray("images");
			for(int i = 0; i < imgs.length(); i++){
				if(i < toReturn.images.length)
					toReturn.images[i] = imgs.getJSONObject(i).getString("url_55px");
			}
		}catch (Exception e) {}
		
		return toReturn;
	}

	
	// downloads the small part images
	public class GetSingleImage{
		String imgLink;
		ImageView image;
		
		/**
		 * Shows the loading drawable at once and records the link as the view's tag, where
		 * updatePart later reads it. The download then runs in an AsyncTask, and any error while
		 * starting it is only printed.
		 */
		public GetSingleImage(ImageView image, String imgLink){
			this.imgLink = imgLink;
			this.image = image;
			
			this.image.setImageResource(R.drawable.cowatar_loading); // make it loading
			this.image.setTag(imgLink); // set the tag so the link can be read back later
			
			try {
				AsyncImgClass aTask = new AsyncImgClass();
				if (aTask.getStatus() == AsyncTask.Status.RUNNING) {
					aTask.cancel(true);
					aTask = new AsyncImgClass();
					aTask.execute(imgLink);
				} else {
					aTask.execute(imgLink);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Called from onPostExecute on the UI thread. A null bitmap, from a failed download or
		 * data that cannot be decoded, shows the no-image drawable.
		 */
		private void setImage(Bitmap part){
			if(part != null)
				image.setImageBitmap(part);
			else
				image.setImageResource(R.drawable.cowatar_noimage); // no image available
		}
		
		private class AsyncImgClass extends AsyncTask<String, String, Bitmap> {

			@Override
			protected Bitmap doInBackground(String... part) {
				Bitmap bMap = null;
				
				try {
					URL img = new URL(part[0]);
					InputStream in = img.openStream();
					bMap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bMap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				setImage(result);
			}
		}
	}
}
