/*
 * Runs Tesseract OCR in the background for an OCRDelegator. It creates a TessBaseAPI on the
 * delegator and initializes it with English data from SandScanActivity.TESSDATA_PATH. Recognition
 * is limited to ASCII letters, digits and '-'. It then reads the delegator's image and returns the
 * text, using a hint message if no text was found. The engine is ended before the task returns,
 * and onPostExecute passes the text back to the delegator through scanningDone.
 */
package tordador.cow.code.ee.sandscan;

import android.os.AsyncTask;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;

public class AsyncOcrClass extends AsyncTask<OCRDelegator, Integer, String> {

	OCRDelegator who; 
	String outText  = "";
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected String doInBackground(OCRDelegator... delegators) {
		
		who = delegators[0];
		
		who.baseApi = new TessBaseAPI();
		
		if(who.baseApi == null){
			System.out.println("base is null");
		}
		
		System.out.println(SandScanActivity.tessdata.getAbsolutePath());
		
		who.baseApi.setDebug(true);
		
		File myDir = new File(SandScanActivity.TESSDATA_PATH + "/");
		
		who.baseApi.init(myDir.getAbsolutePath(), "eng");
		
		
		System.out.println("var set was: " + who.baseApi.setVariable(
				"tessedit_accuracyvspeed", "100"));
		
		/*
		 * Restrict recognition to digits, letters and the dash
		 */
		
		System.out.println("var set was: " + who.baseApi.setVariable(
				
				"tessedit_char_whitelist", 
				
				getAlphaNum() + "-") );
		
		who.baseApi.setImage(who.getImageFile());
		
		outText = who.baseApi.getUTF8Text();
		
		// Tesseract returned nothing, so a user-facing hint is returned instead.
		if(outText.equals("")){
			outText ="No valid text was found.\n"+
					" Try again with a better picture";
		}
		
		// After end() the engine on who.baseApi must be created again before it is reused.
		who.baseApi.end();
		
		return outText;
		
	}

	private String getAlphaNum() {
		
		String alph = "";
		
		int i;
		
		// 48–57 are '0'–'9', 65–90 are 'A'–'Z' and 97–122 are 'a'–'z', which gives 62 characters.
		for(i = 48; i<=57; i++){
		
			alph += (char)i;
			
		}
		
		for(i = 65; i<=90; i++){
			
			alph += (char)i;
			
		}
		
		for(i = 97; i<=122; i++){
			
			alph += (char)i;
			
		}
		
		return alph;
		
	}

	@Override
	protected void onPostExecute(String result) {
		
		publishProgress(100);
		who.scanningDone(result);
		
	}
}
