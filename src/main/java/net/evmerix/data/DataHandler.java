/*
 * Stores strings on disk as Base64 text, optionally reversed, then gzip-compressed, and reads them
 * back by undoing those steps in the opposite order. The string-name overloads resolve the file
 * under HOME/Library on iOS and under local storage elsewhere, then hand a FileHandle to the
 * overload that reads it. Saving on other platforms goes through SaveZippedBaseFileAtPath with the
 * local storage path as prefix. Failures are logged rather than thrown: loads return an empty
 * string and saves return false.
 */
package net.evmerix.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.evmerix.base.Logger;
import net.evmerix.platform.ApplicationComponents;
import net.evmerix.platform.Platforms;

public class DataHandler {

	public static String LoadZippedBaseFile(String fileName){
		return LoadZippedBaseFile(fileName, false);
	}

	public static String LoadZippedBaseFile(String fileName, boolean reversed){
		FileHandle file;
		// On iOS files live in the app's Library folder, which matches where SaveZippedBaseFile
		// writes them.
		if (ApplicationComponents.Platform == Platforms.iOS){
			file = Gdx.files.absolute(System.getenv("HOME") + "/Library/" + fileName);
		} else{
			file = Gdx.files.local(fileName);
		}

		return LoadZippedBaseFile(file, reversed);
	}

	public static String LoadZippedBaseFile(FileHandle file){
		return LoadZippedBaseFile(file, false);
	}

	/**
	 * Reads in the contents of a gzipped file and decodes the base 64
	 * contents into a string.
	 * @param file the gzipped file to read
	 * @param reversed whether the base 64 text was stored reversed
	 * @return the decoded string, or an empty string if the file is missing or unreadable
	 */
	public static String LoadZippedBaseFile(FileHandle file, boolean reversed){
		if (file.exists()){

			try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(file.readBytes()));
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"))){
				String line;
				String decompressedData = "";

				// readLine drops line terminators, so the Base64 text is rejoined as one unbroken
				// run.
				while ((line=bf.readLine())!=null) {
					decompressedData += line;            	
				}

				// Reversal happens before decoding because saving reverses the Base64 text after
				// encoding.
				if (reversed){
					decompressedData = new StringBuilder(decompressedData).reverse().toString();
				}

				final String s = Base64Coder.decodeString(decompressedData);

				gis.close();
				bf.close();
				
				Logger.Log("baseZipped file successfully loaded: " + file.path());
				return s;

			} catch (IOException e){
				Logger.Log("File read error: " + file.path());
			}
		} else{
			Logger.Log("File does not exist: " + file.path());
		}

		return "";
	}

	public static boolean SaveZippedBaseFile(String fileName, String rawData){ return SaveZippedBaseFile(fileName, rawData, false); }

	public static boolean SaveZippedBaseFile(String fileName, String rawData, boolean reversed){

		// Without local storage nothing is written and false is returned on every platform.
		if (Gdx.files.isLocalStorageAvailable()){

			String encoded;
			if (reversed){
				encoded = new StringBuilder(Base64Coder.encodeString(rawData)).reverse().toString();
			} else{
				encoded = Base64Coder.encodeString(rawData);
			}

			if (ApplicationComponents.Platform == Platforms.iOS){
				File file = new File(System.getenv("HOME"), "Library/" + fileName);

				try (FileOutputStream fos = new FileOutputStream(file);
					GZIPOutputStream gzos = new GZIPOutputStream(fos)){
					// Base64 output is ASCII, so the default-charset byte conversion yields the
					// same bytes everywhere.
					gzos.write(encoded.getBytes());
					// finish writes the gzip trailer; without it the file could not be
					// decompressed by LoadZippedBaseFile.
					gzos.finish();

					gzos.close();
					fos.close();
					
					Logger.Log("baseZipped file successfully saved: " + file.getPath());
					return true;
				} catch (Exception e){
					Logger.Log("Failed to save baseZipped file : " + file.getPath());
				}
			} else{
				// On other platforms the file name is appended directly to the local storage path,
				// so that path must end with a separator.
				return SaveZippedBaseFileAtPath(Gdx.files.getLocalStoragePath() + fileName, rawData, reversed);
			}
		}

		return false;
	}

	public static boolean SaveZippedBaseFileAtPath(String path, String rawData){
		return SaveZippedBaseFileAtPath(path, rawData, false);
	}

	/**
	 * The path is used as given, so callers pass a full file path.
	 */
	public static boolean SaveZippedBaseFileAtPath(String path, String rawData, boolean reversed){

		if (Gdx.files.isLocalStorageAvailable()){

			String encoded;
			if (reversed){
				encoded = new StringBuilder(Base64Coder.encodeString(rawData)).reverse().toString();
			} else{
				encoded = Base64Coder.encodeString(rawData);
			}

			try (FileOutputStream fos = new FileOutputStream(path);
				GZIPOutputStream gzos = new GZIPOutputStream(fos)){
				gzos.write(encoded.getBytes());
				gzos.finish();

				gzos.close();
				fos.close();
				
				Logger.Log("baseZipped file successfully saved: " + path);
				return true;
			} catch (Exception e){
				Logger.Log("Failed to save baseZipped file : " + path);
			}
		} 
		return false;
	}

}
