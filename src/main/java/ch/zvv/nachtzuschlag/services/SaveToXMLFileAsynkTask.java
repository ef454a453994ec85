/*
 * Writes a string to a file on a background thread, replacing any earlier content;
 * try-with-resources closes the writer, and an IOException is only printed.
 */
package ch.zvv.nachtzuschlag.services;

import android.os.AsyncTask;

import java.io.FileWriter;
import java.io.IOException;

public class SaveToXMLFileAsynkTask extends AsyncTask<SaveToXMLFileParams, Void, Void> {

	@Override
	protected Void doInBackground(final SaveToXMLFileParams... params) {
		try (FileWriter fileWriter = new FileWriter(params[0].file)) {
			 fileWriter.write(params[0].input);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		 
		return null;
	}
	
}
