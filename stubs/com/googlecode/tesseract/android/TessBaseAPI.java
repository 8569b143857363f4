/*
 * Stand-in for tess-two's TessBaseAPI, with the members the app calls only. The recognition is
 * handed on to Debian's tesseract command: the language and data folder come from init, the
 * variables (such as the whitelist) from setVariable.
 */
package com.googlecode.tesseract.android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {

	private String dataPath, language;
	private final Map<String, String> variables = new LinkedHashMap<String, String>();
	private File image;

	public void setDebug(boolean enabled) {
	}

	/** dataPath is the folder that holds tessdata/. */
	public boolean init(String dataPath, String language) {
		this.dataPath = dataPath;
		this.language = language;
		return new File(dataPath, "tessdata/" + language + ".traineddata").exists();
	}

	public boolean setVariable(String name, String value) {
		variables.put(name, value);
		return true;
	}

	public void setImage(File file) {
		image = file;
	}

	/** The recognised text, without surrounding white space; "" when none was found. */
	public String getUTF8Text() {
		List<String> command = new ArrayList<String>(List.of("tesseract", image.getPath(), "stdout",
				"--tessdata-dir", dataPath + "/tessdata", "-l", language));
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			command.add("-c");
			command.add(variable.getKey() + "=" + variable.getValue());
		}
		try {
			Process tesseract = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			tesseract.waitFor();
			return text.trim();
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("tesseract could not run", e);
		}
	}

	public void end() {
	}
}
