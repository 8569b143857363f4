/*
 * Holds one part record in boxed fields, so null can mean a value was never set, and converts it
 * to and from an Intent whose extras use the PartAttribute key strings declared here. setCatagory
 * turns a category name into its number using a string-array resource. getIntentable and
 * setFromIntentable are the two halves of passing a part between activities as extras.
 */
package tordador.cow.code.ee.sandscan;

import android.content.Intent;
import android.content.res.Resources;

public class EcdbPart {
	
	public static String 
		CATAGORY = "PartAttribute: catagory", 
		NAME = "PartAttribute: name", 
		LOCATION = "PartAttribute: location",
		QUANTITY = "PartAttribute: quantity", 
		MANUF = "PartAttribute: manufacturer", 
		SMD = "PartAttribute: smd?",
		WIDTH = "PartAttribute: width", 
		DEPTH = "PartAttribute: depth", 
		HEIGHT = "PartAttribute: height",
		DATASHEET = "PartAttribute: datasheet link", 
		PRICE = "PartAttribute: price", 
		ICPACKAGE = "PartAttribute: package type",
		SCRAP = "PartAttribute: is it scrap?", 
		WEIGHT = "PartAttribute: weight", 
		ORDERQUANT = "PartAttribute: how many to order",
		PINS = "PartAttribute: pins", 
		PUBLICPART = "PartAttribute: is it a public part?", 
		IMAGES  = "PartAttribute: image array (max size of 4)",
		COMMENTS  = "PartAttribute: comments",
		SINGLE_IMAGE = "PartAttribute: The image given when getting the part list";

	Integer catagory = null;
	String name = null, location = null;
	Integer quantity = null;
	String manuf = null;
	Boolean smd = null;
	Double width = null, depth = null, height = null;
	String datasheet = null;
	Double price = null;
	String icPackage = null;
	Boolean scrap = null;
	Double weight = null;
	Integer orderQuant = null;
	Integer pins = null;
	Boolean publicPart = null;
	/**
	 * Four image slots; EcdbAddPart marks an empty slot with the text "null".
	 */
	String images[] = new String[4];
	String comments = null;
	String singleImage = null;
	
	public EcdbPart(Intent partData) {
		setFromIntentable(partData);
	}
	public EcdbPart(String name, int cat){
		this.name = name;
		this.catagory = cat;
		
	}

	/**
	 * Each resource entry is split on "-" into a number and a name; an entry 3-X matches catag X
	 * and sets catagory to 3. The first match returns true. With no match the field keeps its
	 * value and false is returned. Only the second piece is compared, so a name that itself
	 * contains "-" never matches.
	 */
	public boolean setCatagory(String catag, Resources resc) {
		String catagEntries[] = resc.getStringArray(R.array.ecdb_catagory_int_bindings);
		String stringAndInt[];
		for (int i = 0; i < catagEntries.length; i++) {
			// each entry is "number-name"
			stringAndInt = catagEntries[i].split("-");
			if (catag.equals(stringAndInt[1])) {
				this.catagory = Integer.valueOf(stringAndInt[0]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes every field under its key, nulls included; setFromIntentable reads them back with its
	 * own defaults.
	 */
	public Intent getIntentable() {
		Intent i = new Intent();
		i.putExtra(CATAGORY, this.catagory);
		i.putExtra(NAME, this.name);
		i.putExtra(LOCATION, this.location);
		i.putExtra(QUANTITY, this.quantity);
		i.putExtra(MANUF, this.manuf);
		i.putExtra(SMD, this.smd);
		i.putExtra(WIDTH, this.width);
		i.putExtra(DEPTH, this.depth);
		i.putExtra(HEIGHT, this.height);
		i.putExtra(DATASHEET, this.datasheet);
		i.putExtra(PRICE, this.price);
		i.putExtra(ICPACKAGE, this.icPackage);
		i.putExtra(SCRAP, this.scrap);
		i.putExtra(WEIGHT, this.weight);
		i.putExtra(ORDERQUANT, this.orderQuant);
		i.putExtra(PINS, this.pins);
		i.putExtra(PUBLICPART, this.publicPart);
		i.putExtra(IMAGES, this.images);
		i.putExtra(COMMENTS, this.comments);
		i.putExtra(SINGLE_IMAGE, this.singleImage);
		
		return i;
	}
	
	/**
	 * Number and flag fields come back through primitive getters, so a missing or null key gives
	 * the default written here (quantity 1, weight 1.0, pins 8, publicPart true, the others 0, 0.0
	 * or false) rather than null. Strings and the image array stay null when absent.
	 */
	public void setFromIntentable(Intent i) {
		try {
			this.catagory = i.getIntExtra(CATAGORY, 0);
		} catch (Exception e) {
		}
		try {
			this.name = i.getStringExtra(NAME);
		} catch (Exception e) {
		}
		try {
			this.location = i.getStringExtra(LOCATION);
		} catch (Exception e) {
		}
		try {
			this.quantity = i.getIntExtra(QUANTITY, 1);
		} catch (Exception e) {}
		try {
			this.manuf = i.getStringExtra(MANUF);
		} catch (Exception e) {
		}
		try {
			this.smd = i.getBooleanExtra(SMD, false);
		} catch (Exception e) {}
		try {
			this.width = i.getDoubleExtra(WIDTH, 0.0);
		} catch (Exception e) {}
		try {
			this.depth = i.getDoubleExtra(DEPTH, 0.0);
		} catch (Exception e) {}
		try {
			this.height = i.getDoubleExtra(HEIGHT, 0.0);
		} catch (Exception e) {}
		try {
			this.datasheet = i.getStringExtra(DATASHEET);
		} catch (Exception e) {}
		try {
			this.price = i.getDoubleExtra(PRICE, 0.0);
		} catch (Exception e) {}
		try {
			this.icPackage = i.getStringExtra(ICPACKAGE);
		} catch (Exception e) {}
		try {
			this.scrap = i.getBooleanExtra(SCRAP, false);
		} catch (Exception e) {}
		try {
			this.weight = i.getDoubleExtra(WEIGHT, 1.0);
		} catch (Exception e) {}
		try {
			this.orderQuant = i.getIntExtra(ORDERQUANT, 1);
		} catch (Exception e) {}
		try {
			this.pins = i.getIntExtra(PINS, 8);
		} catch (Exception e) {}
		try {
			this.publicPart = i.getBooleanExtra(PUBLICPART, true);
		} catch (Exception e) {}
		try {
			this.images = i.getStringArrayExtra(IMAGES);
		} catch (Exception e) {}
		try {
			this.comments = i.getStringExtra(COMMENTS);
		} catch (Exception e) {}
		try {
			this.singleImage = i.getStringExtra(SINGLE_IMAGE);
		} catch (Exception e) {}
		
	}

}
