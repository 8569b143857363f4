/*
 * Logs in to a parts-inventory web site with stored credentials, scrapes the user's part table and
 * shows each part as a row with a picture that loads in the background. onCreate reads the
 * username, password and base URL from shared preferences, then refreshList starts
 * GetEcdbPartList, which makes three HTTP requests on a background thread, carrying the PHPSESSID
 * cookie from each one to the next. Progress text and percentages go through publishProgress to
 * updateProgress, which animates the bar with the itter runnable. The finished list, or null on
 * failure, goes to updateList, which either retries or builds PartFromEcdb rows. Every dead end
 * goes through blockingKillMessage, which finishes the activity once its dialog is cancelled.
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
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inneractive.api.ads.InneractiveAd;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Connection.Method;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ViewEcdbParts extends Activity {
	
	ProgressBar globalProgress;
	/**
	 * Percentage the bar animates towards; updateProgress writes it and itter reads it, both on
	 * the UI thread.
	 */
	int globalTargetProgress;
	TextView globalTextProg;
	String username = "";
	String password = "";
	String ecdb = "";
	/**
	 * Counted up before every fetch; updateList gives up once it exceeds 3, so the fetch runs at
	 * most four times (1, 2, 3, 4) before the error dialog.
	 */
	int globalTries = 0;
	
	/**
	 * Default for preference lookups; onCreate compares against it, so a missing username or
	 * password, or one stored with exactly this text, blocks the screen.
	 */
	private String NO_VALUE_FOUND = "there was no vaule found for the preference";
	/**
	 * Serves as both message and signal: doInBackground publishes it when login fails, and
	 * updateProgress matches it by equality to show the login dialog instead of moving the bar.
	 */
	private String ERROR_LOGGING_IN = "Username or passowrd error";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		username = getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("username", NO_VALUE_FOUND);
		password = getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("passwd", NO_VALUE_FOUND);
		// The base URL has a default, so only missing credentials can stop the screen.
		ecdb = getSharedPreferences("SandScansettings", MODE_PRIVATE).getString("ecdb_url", "https://www.ecdb.net");
		
		if(username == null || password == null || username.equals(NO_VALUE_FOUND) || password.equals(NO_VALUE_FOUND) ){
			blockingKillMessage("No ecDB password and/or username found. \nSet them in the settings screen.");
		} else {
			setContentView(R.layout.ecdb_parts_view);
			globalProgress = (ProgressBar)findViewById(R.id.searching_spinner);
			globalTextProg = (TextView)findViewById(R.id.ecdb_progr_text_view);
			refreshList();
			
			
	        InneractiveAd.displayAd(
	        		this, 
	        		(LinearLayout)findViewById(R.id.base_linlay_ad), 
	        		getResources().getString(R.string.ad_id), 
	        		InneractiveAd.IaAdType.Banner,
	        		60,
	        		SandScanActivity.metaData);
		}
		super.onCreate(savedInstanceState);
	}
	
	
	private void refreshList(){

		// Re-inflating on every attempt drops any rows and progress left by a failed try, so the
		// view fields must be looked up again because the old views are detached.
		setContentView(R.layout.ecdb_parts_view);
		globalTries++;
		globalProgress = (ProgressBar)findViewById(R.id.searching_spinner);
		globalTextProg = (TextView)findViewById(R.id.ecdb_progr_text_view);
		GetEcdbPartList aTask = new GetEcdbPartList();
		
		if(aTask.getStatus() == Status.RUNNING){
			aTask.cancel(true);
			aTask = new GetEcdbPartList();
			aTask.execute(username, password);
		} else {
			// doInBackground reads the arguments by position: username first, then password.
			aTask.execute(username, password);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu_with_settings, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.open_settings) {
			Intent openPrefsActivity = new Intent(this, SettingsActivity.class);
			startActivity(openPrefsActivity);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * The dialog can only be left by cancelling it, which sets RESULT_CANCELED and finishes the
	 * activity. show() returns at once, so code after the call keeps running.
	 */
	private void blockingKillMessage(String mess){
		AlertDialog alert = new AlertDialog.Builder(this).setMessage(mess).setCancelable(true).create();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		alert.show();
	}
	
	@Override
	protected void onResume() {
		// The page view is tracked only while the "anal" preference is true, and it counts as true
		// when unset.
		if(getSharedPreferences("SandScansettings", MODE_PRIVATE).getBoolean("anal", true)){
			SandScanActivity.tracker.trackPageView("/ecDB parts list view");
		}
		super.onResume();
	}

	  /**
	   * Runs on the UI thread with the task result. Null means the fetch threw and is retried.
	   * After a failed login the task returns an empty list, so this runs again behind the login
	   * dialog and reveals an empty list.
	   */
	  private void updateList(ArrayList<EcdbPart> newParts){
		  if(newParts == null){
			  if(globalTries > 3){
				  blockingKillMessage("Tried 3 times and could not connect. \nIs ecDB.net down? \nDo you have network access? \nIf this problem persists, send us an email.");
			  } else {
				  	refreshList();
			  }
		  } else {
			  LinearLayout base = (LinearLayout)findViewById(R.id.base_linlay);
			  LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  for(EcdbPart ecdbPart : newParts){
				  // Each row inflates its own layout with no parent; PartFromEcdb fills it and
				  // starts its image download.
				  PartFromEcdb row = new PartFromEcdb((RelativeLayout)inflater.inflate(R.layout.sup_ecdb_list,null),ecdbPart);
				  base.addView(row.getLayout());
			  }
			  findViewById(R.id.ecdb_vies_db_progress_group).setVisibility(View.GONE);
			  findViewById(R.id.searching_spinner).setVisibility(View.GONE);
			  findViewById(R.id.ecdb_part_view_list_group).setVisibility(View.VISIBLE);
		  }
	  }
	  
	// Steps the progress bar one unit at a time towards the target progress
	Runnable itter = new Runnable(){
        @Override
        public void run() {
            // Each run moves the bar up one unit and posts itself again after 5 ms, so going from
            // 10 to 45 takes 35 steps, about 175 ms. The chain stops once the bar reaches the
            // target.
            if(globalProgress.getProgress() < globalTargetProgress){
            	globalProgress.setProgress(globalProgress.getProgress()+1);
            	itterh.postDelayed(itter,5);
            } else if(globalProgress.getProgress() < globalTargetProgress && globalProgress.getProgress() > 1){
            	globalProgress.setProgress(globalProgress.getProgress()-1);
            	itterh.postDelayed(itter,5);
            }
        }
    };
    Handler itterh = new Handler();
	  
	  /**
	   * Called from onProgressUpdate, so it runs on the UI thread and may touch views.
	   */
	  private void updateProgress(String message, int progress){
		  if(message.equals(ERROR_LOGGING_IN)){
			  blockingKillMessage("There was a problem logging in to ecDB. Do you have an ecDB account? Try entering your credentials again. If you're sure the login data is correct, send us an email as soon as possible.");
		  } else {
			  globalTargetProgress = progress;
			  itterh.post(itter);
			  globalTextProg.setText(message);
		  }
	  }
	  
	/**
	 * Fetches and parses the part list off the UI thread. It returns null on any exception and a
	 * list, possibly empty, otherwise.
	 */
	private class GetEcdbPartList extends AsyncTask<String,String,ArrayList<EcdbPart>> {
		
		@Override
		protected ArrayList<EcdbPart> doInBackground(String... creds) {

			ArrayList<EcdbPart> parts = new ArrayList<EcdbPart>();
			
			try {
				
				publishProgress("Getting cookies","10");
				
				// This first GET only gets a fresh session cookie to send with the login. Every
				// request gives up after 10 seconds.
				String sessionId = Jsoup.connect(ecdb + "/login.php")
						.method(Method.GET)
						.userAgent("SandScan/1.2 Mobile")
						.timeout(10000)
						.execute()
						.cookie("PHPSESSID");
				
				String un = creds[0];  
				String pw = creds[1];
				
				publishProgress("Logging in","45");
				
				// The login POST sends that cookie and a referrer. The cookie read from the final
				// response after redirects replaces sessionId, and null here is taken as a failed
				// login.
				sessionId = Jsoup.connect(ecdb + "/login-exec.php")
						.data("login", un)
						.data("password", pw)
						.data("submit", "")
						.timeout(10000)
						.method(Method.POST)
						.followRedirects(true)
						.cookie("PHPSESSID", sessionId)
						.referrer(ecdb + "/login.php")
						.execute().cookie("PHPSESSID");
				
				if(sessionId == null){
					publishProgress(ERROR_LOGGING_IN,"0");
				} else {
					publishProgress("Getting part list","85");
					Response res = Jsoup.connect(ecdb + "/index.php")
							.method(Method.GET)
							.timeout(10000)
							.followRedirects(true)
							.cookie("PHPSESSID", sessionId)
							.referrer(ecdb + "/add.php")
							.execute();
					sessionId = res.cookie("PHPSESSID");
					
					publishProgress("Parsing part list","95");
					Document partListDoc = res.parse();
					// Each table-body row is one part, read by fixed cell index: 1 name link, 3
					// manufacturer, 4 package, 5 pins, 6 image link, 7 datasheet link, 10
					// quantity, 11 comments.
					Elements els = partListDoc.select("#content table tbody tr");
					for(Element element : els){
						
						// The Intent only serves as a key-value holder for the EcdbPart
						// constructor.
						Intent in = new Intent();
						boolean error;
						
						error = false;
						// Each field has its own try block, so a missing cell or link blanks only
						// that field: the catch sets the flag and the finally writes the fallback.
						// For the name, the fallback is the text "null".
						try{
							in.putExtra(EcdbPart.NAME, pg(element.getElementsByTag("td").get(1).getElementsByTag("a").first().text()));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.NAME,"null");
							}
						}
						
						error = false;
						try{
							in.putExtra(EcdbPart.MANUF, pg(element.getElementsByTag("td").get(3).text()));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.MANUF, "");
							}
						}
						
						error = false;
						try{
							in.putExtra(EcdbPart.ICPACKAGE, pg(element.getElementsByTag("td").get(4).text()));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.ICPACKAGE, "");
							}
						}
						
						error = false;
						try{
							// ci throws on empty or non-numeric text. For example, "-" becomes ""
							// through pg and then throws, so PINS is stored as the string ""
							// instead of an int.
							in.putExtra(EcdbPart.PINS, ci(pg(element.getElementsByTag("td").get(5).text())));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.PINS, "");
							}
						}
						
						error = false;
						try{

							// Jsoup's attr returns "" when there is no anchor, so no exception is
							// thrown here and the image URL can be empty. AsyncImgClass then fails
							// to build a URL and shows the placeholder.
							in.putExtra(EcdbPart.SINGLE_IMAGE, pg(element.getElementsByTag("td").get(6).getElementsByTag("a").attr("href")));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.SINGLE_IMAGE,"");
							}
						}

						error = false;
						try{
							in.putExtra(EcdbPart.DATASHEET, pg(element.getElementsByTag("td").get(7).getElementsByTag("a").attr("href")));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.DATASHEET,"");
							}
						}
						
						error = false;
						try{
							in.putExtra(EcdbPart.QUANTITY, ci(pg(element.getElementsByTag("td").get(10).text())));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.QUANTITY,"");
							}
						}
						
						error = false;
						try{
							// The comment is the last span inside the cell's div. When there is
							// none, last() gives null, text() throws, and the field becomes "".
							in.putExtra(EcdbPart.COMMENTS, pg(element.getElementsByTag("td").get(11).getElementsByTag("div").select("span").last().text()));
						} catch(Exception error1){
							error = true;
						} finally {
							if(error){
								in.putExtra(EcdbPart.COMMENTS,"");
							}
						}
						
						parts.add(new EcdbPart(in));
						// Published once per row, always with 100.
						publishProgress("Building list","100");
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return parts;
		}
		
        @Override
        protected void onProgressUpdate(String... values) {
        	// values[1] is always one of the numeric strings published above, so parseInt can read
        	// it.
        	updateProgress(values[0], Integer.parseInt(values[1]));
            super.onProgressUpdate(values);
        }

		@Override
		protected void onPostExecute(ArrayList<EcdbPart> result) {
			updateList(result);
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Turns null into a single space and a lone "-" into an empty string, and returns anything
	 * else unchanged.
	 */
	private static String pg(String what){
		String r;
		if(what == null){
			r = " ";
		} else if (what.equals("-")){
			r = "";
		} else {
			r = what;
		}
		return r;
	}
	
	/**
	 * Throws on empty input so callers fall back to their default. Integer.valueOf also throws on
	 * text that is not a number.
	 */
	private static int ci(String what) throws Exception{
		int r;
		if(what.equals("")){
			throw new Exception();
		} else {
			r = Integer.valueOf(what);
		}
		return r;
	}
	
	private static double cd(String what) throws Exception{
		double r;
		if(what.equals("")){
			throw new Exception();
		} else {
			r = Integer.valueOf(what);
		}
		return r;
	}
	
	/**
	 * Binds one EcdbPart to its row views: title, description, a quantity suffix and an image
	 * loaded in the background.
	 */
	public class PartFromEcdb implements Serializable {
	    	
			RelativeLayout layout;
	    	Bitmap img;
	    	EcdbPart p;
	    	long uid;
	    	
	    	ImageView image;
	    	TextView title;
	    	TextView desc;
	    	
	    	public PartFromEcdb(RelativeLayout base, EcdbPart data) {
	    		
	    		p = data;
	    		layout = base;
				image = (ImageView) layout.findViewById(R.id.octoimage);
				title = (TextView) layout.findViewById(R.id.title);
				desc = (TextView) layout.findViewById(R.id.description);
				
				// "none" stays visible if setting the real text throws.
				title.setText("none");
				desc.setText("none");
				
				try{
					title.setText(p.name);
				} catch (Exception error){
					
				}
				
				try{
					desc.setText(p.comments);
				} catch (Exception error){
				
				}
				
				try{
					// Quantity is shown only above 1; for example, 5 gives "Name X5", while 0 or 1
					// leaves the title plain.
					if(p.quantity > 1 ){
						title.append(" X"+p.quantity);
					}
				} catch (Exception error){
				
				}
				
	    		try{
	    			AsyncImgClass aTask = new AsyncImgClass();
					if(aTask.getStatus() == Status.RUNNING){
						aTask.cancel(true);
						aTask = new AsyncImgClass();
						aTask.execute(data.singleImage);
					} else {
						aTask.execute(data.singleImage);
					}
				} catch (Exception e1){				
					// Reached only if starting the task throws; failed downloads are handled in
					// setImage instead.
					image.setImageResource(R.drawable.cowatar_noimage);
				}
	    	}
	    	public RelativeLayout getLayout(){
		    	return layout;
	    	}
	    	
	    	private class AsyncImgClass extends AsyncTask<String,String,Bitmap> {

				@Override
				protected Bitmap doInBackground(String... part) {
					Bitmap bitmap = null;
					// With no URL argument, the result stays null and the placeholder is shown.
					if(part.length > 0){
						try{
							URL img = new URL(part[0]);
							InputStream in = img.openStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						} catch(Exception ex){
							ex.printStackTrace();
						}
					}
					return bitmap;
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					// onPostExecute runs on the UI thread, so setImage can update the ImageView.
					setImage(result);
				}
			}
	    	
	    	/**
	    	 * A null bitmap, from a bad URL, a network error or data that can't be decoded, shows
	    	 * the placeholder drawable.
	    	 */
	    	private void setImage(Bitmap imgr){
	    		if(imgr != null){
	    			img = imgr;
	    			image.setImageBitmap(img);
	    		} else {
	    			image.setImageResource(R.drawable.cowatar_noimage);
	    		}
	    	}
	    }
}
