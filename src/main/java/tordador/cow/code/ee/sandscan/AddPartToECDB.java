/*
 * Reads the ecDB login, password and site URL from the "SandScansettings" preferences, then
 * uploads the part described by the launching intent. A background task first fetches a session
 * cookie from the login page, then logs in, then POSTs every part field to add.php, publishing a
 * stage message and a target percentage at each step. On the UI thread, updateProgress animates
 * the progress bar one step at a time through a Handler, and reaching 100 finishes the activity
 * with RESULT_OK. dealWithResult handles the task's result: null or repeated timeouts show a
 * dialog that closes the activity with RESULT_CANCELED when it is cancelled.
 */
package tordador.cow.code.ee.sandscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.SocketTimeoutException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class AddPartToECDB extends Activity{
	
	
	ProgressBar globalProgress;
	TextView globalTextProg;
	/**
	 * Percentage that the itter runnable moves the bar towards; it is set by updateProgress.
	 */
	int globalTargetProgress = 0;
	/**
	 * Also used as a marker: the task publishes this exact text, and updateProgress compares
	 * against it to show the login-failure dialog.
	 */
	private String ERROR_LOGGING_IN = "Username or passowrd error";
	/**
	 * Default returned for absent preferences; onCreate compares against it to detect missing
	 * credentials.
	 */
	private String NO_VALUE_FOUND = "there was no vaule found for the preference";
	String username = "";
	String password = "";
	String ecdb = "";
	/**
	 * Counts connection attempts, including the first, because postPart increments it before each
	 * upload.
	 */
	int globalTries = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		/*
		 * Make sure that the username and password exist first
		 */

		username = getSharedPreferences("SandScansettings", Context.MODE_PRIVATE)
				.getString("username", NO_VALUE_FOUND);
		
		password = getSharedPreferences("SandScansettings", Context.MODE_PRIVATE)
				.getString("passwd", NO_VALUE_FOUND);
		
		// If no URL is stored, a built-in ecDB address is used.
		ecdb = getSharedPreferences("SandScansettings", Context.MODE_PRIVATE)
				.getString("ecdb_url", "https://www.ecdb.net");
		
		if(username == null || password == null ||
				username.equals(NO_VALUE_FOUND) 
				|| password.equals(NO_VALUE_FOUND)){
			
			blockingKillMessage("No ecDB password and/or username found. \nSet them in the settings screen.");
			
		}else{
			
			// The layout must be set before postPart, because postPart looks up the progress bar
			// and text views inside it.
			setContentView(R.layout.ecdb_adding_to_database_diascreen);
			postPart(getIntent());
			
		}
		
		
		super.onCreate(savedInstanceState);
	}
	
	private void blockingKillMessage(String mess){
		
		// Cancelable, so pressing back or touching outside the dialog fires the cancel listener,
		// which is how this dialog closes the activity.
		AlertDialog alert = new AlertDialog.Builder(this)
		.setMessage(mess)
		.setCancelable(true).create();
		
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				AddPartToECDB.this.setResult(Activity.RESULT_CANCELED);
			    finish();
				
			}
		});
		
		alert.show();
		
	}
	
	private void updateProgress(String message, 
			int progress){
		
		// A login failure arrives as a progress message; it shows a dialog and leaves the bar and
		// text untouched.
		if(message.equals(ERROR_LOGGING_IN)){
			
			blockingKillMessage("There was a problem logging in to ecDB. Do you have an ecDB account? Try entering your credentials again. If you're sure the login data is correct, send us an email as soon as possible.");
			
			return;
		}
		
		globalTargetProgress = progress;
		// Starts stepping from the current bar value. For example, going from 10 to a target of 45
		// takes 35 runs of +1, each posted 5 ms after the previous one.
		itterh.post(itter);
		globalTextProg.setText(message);
		
		
	}
	
	private void finishActivityAsSuccess(){
		
		setResult(RESULT_OK);
		
		finish();
		
	}
	
	// Steps the progress bar towards the target progress
	Runnable itter = new Runnable() {
		
		@Override
		public void run() {
			
			// Only the "done" result sets the target to 100, so a full bar means the upload
			// succeeded.
			if(globalProgress.getProgress() >= 100){
				
				finishActivityAsSuccess();
				
			}
			
			if(globalProgress.getProgress() < globalTargetProgress){
				
				globalProgress.setProgress( globalProgress.getProgress() + 1);
				itterh.postDelayed(itter, 5);
				
			} else if (globalProgress.getProgress() > globalTargetProgress && 
					globalProgress.getProgress() > 1){
				
				globalProgress.setProgress(globalProgress.getProgress() - 1);
				itterh.postDelayed(itter, 5);	
				
			}
			
		}
	};
	
	Handler itterh = new Handler();
	
	private void dealWithResult( String result ){
		
		// Check error codes
		
		if(result == null){
			
			blockingKillMessage("There was an unknown error connecting to ecDB. Are your login credentials correct? If you're sure they are, contact us as soon as possible.");
			return;
		}
		
		/*
		 * If there was a timeout, try again a few times before giving up
		 */
		
		if(result.equals("timeout")){
			
			// globalTries is 1 after the first attempt, so timeouts lead to at most three attempts
			// in total before giving up.
			if(globalTries < 3){
				
				postPart(this.getIntent());	
				
			} else {
				blockingKillMessage("The connection to ecDB timed out. Try again in a few minutes");
				return;
			}
			
		}
		
		if(result.equals("done")){
			
			updateProgress("Part has been added!", 100);
			
		}
	}
	
	private void postPart(Intent intent){
		
		globalTries++;
		globalProgress = (ProgressBar) findViewById(R.id.ecdb_part_upload_prog);
		globalTextProg = (TextView) findViewById(R.id.ecdb_upload_text);
		
		// The part is rebuilt from the same launching intent on each retry.
		EcdbPart part = new EcdbPart(intent);
		PostPartToEcdb aTask = new PostPartToEcdb();
		
		if(aTask.getStatus() == AsyncTask.Status.RUNNING){
			
			aTask.cancel(true);
			aTask = new PostPartToEcdb();
			aTask.execute(part);
			
		} else { 
			aTask.execute(part); 
		}	
	}
	
	/**
	 * Turns possibly-null fields into form values, because the form data is sent as strings; null
	 * becomes "".
	 */
	private static String ps( String what ){
		
		// This has to be done because many of JSoup's methods wont work
		// with null values
		
		return what==null ? "" : what;
		
	}
	
	private static String ps( Boolean what ){
		
		// Null and false both become "No", and only true becomes "Yes".
		return what==null || !what ? "No": "Yes";
		
	}
	
	private static String ps( Integer what ){
		
		return what==null ? "" : Integer.toString(what);
		
	}
	
	private static String ps( Double what ){
		
		return what==null ? "" : Double.toString(what);
		
	}
	
	private static String ps( Float what ){
		
		return what==null ? "" : Float.toString(what);
		
	}
	
	/*
	 * Logs in to ecDB and posts the part in the background
	 */
	
	private class PostPartToEcdb extends AsyncTask<EcdbPart, String, String> {
		
		@Override
		protected String doInBackground(EcdbPart... params) {
			
			try{
				
				EcdbPart part = params[0];
				
				// The second value is a percentage as text; onProgressUpdate parses it with
				// Integer.parseInt.
				publishProgress("Getting cookies (yum!)", "10");
				
				// Get a session cookie from the login page
				
				Connection.Response logReturn = Jsoup.connect(ecdb + "/login.php")
						.method(Connection.Method.GET)
						.userAgent("SandScan/1.2 Mobile")
						.timeout(10000).execute();
				
				// The cookie from the login page is sent with the login POST so the server ties
				// the credentials to that session.
				String sessionId = logReturn.cookie("PHPSESSID");
				
			
				publishProgress("Logging in", "45");
				
				Connection.Response res = Jsoup.connect(ecdb + "/login-exec.php")
						.data("login", username)
						.data("password", password)
						.data("submit", "")
						.timeout(10000)
						.method(Connection.Method.POST)
						.followRedirects(true)
						.cookie("PHPSESSID", sessionId)
						.referrer(ecdb + "/login.php")
						.execute();
				
				// A response without a PHPSESSID cookie is treated as a failed login.
				sessionId = res.cookie("PHPSESSID");
				
				if(sessionId == null){
					
					publishProgress(ERROR_LOGGING_IN, "0");
					
					return ERROR_LOGGING_IN;
					
				}
				
				publishProgress("POSTing part to ecDB", "78");
				
				// Each field goes through ps so that null fields are sent as "" or "No".
				// part.images needs at least four entries, and projquant repeats the quantity
				// under the fixed project "mobile".
				Jsoup.connect(ecdb + "/add.php")
				.data("comment", ps(part.comments))
				.data("name", ps(part.name))
				.timeout(10000)
				.data("category", ps(part.catagory))
				.data("quantity", ps(part.quantity))
				.data("manufacturer", ps(part.manuf))
				.data("package", ps(part.icPackage))
				.data("pins", ps(part.pins))
				.data("location", ps(part.location))
				.data("price", ps(part.price))
				.data("orderquant", ps(part.orderQuant))
				.data("smd", ps(part.smd))
				.data("scrap", ps(part.scrap))
				.data("public", ps(part.publicPart)) 
				.data("weight", ps(part.weight))
				.data("width", ps(part.width))
				.data("depth", ps(part.depth))
				.data("datasheet", ps(part.datasheet))
				.data("height", ps(part.height)) 
				.data("url1", ps(part.images[0]))
				.data("url2", ps(part.images[1]))
				.data("url3", ps(part.images[2]))
				.data("url4", ps(part.images[3]))
				.data("project", "mobile")
				.data("projquant", ps(part.quantity))
				.data("submit", "")
				.method(Connection.Method.POST)
				.followRedirects(true)
				.cookie("PHPSESSID", sessionId)
				.referrer(ecdb + "/add.php")
				.execute();
				
				return "done";

			} catch(SocketTimeoutException e){
				
				e.printStackTrace();
				return "timeout";
			
			} catch(Exception e){
			
				
				e.printStackTrace();
			
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			
			updateProgress(values[0], 
					Integer.parseInt(values[1]));
			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Runs on the UI thread, so dealWithResult may show dialogs or start a new upload.
			dealWithResult(result);
			
			super.onPostExecute(result);
		}
	}	
}
