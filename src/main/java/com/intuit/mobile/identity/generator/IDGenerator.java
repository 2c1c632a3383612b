/*
 * Derives device identifiers: a hardware reference made by hashing the first usable value among
 * the Wi-Fi MAC address, the Android ID and a random value cached in IDCache. That reference is
 * kept encrypted in a file on external storage. getHardwareRef reads the file first and
 * regenerates and rewrites it only when the read fails or gives fewer than 32 characters.
 * Fingerprints hash a freshly derived reference plus a random salt, and item tags are random UUIDs
 * without dashes.
 */
package com.intuit.mobile.identity.generator;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.encode.SHA256Encoder;
import com.intuit.mobile.identity.encode.SaltGeneratorSimple;
import com.intuit.mobile.identity.encode.SimpleCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class IDGenerator {
	public static final String HARDWARE_REF_FUNCTION = "ANDROID_V1";

	/**
	 * The same key must be used by both read and write, or decryption fails and getHardwareRef
	 * falls back to regenerating.
	 */
	private static final String ENCRYPTION_KEY = "*(*!@&(^#))#$%_+";
	private static final String DUPE_ANDROID_ID = "9774d56d682e549c";
	private static final String PLACEHOLDER_MAC_ADDRESS = "02:00:00:00:00:00";
	private static final String DIS_DIR_NAME = "DIS";
	private static final String HARDWARE_REF_FILE_NAME = "DIS_HR";

/*
	START Functions to obtain and find Hardware_Ref Unencrypted
 */
	private static String getHardwareIdentifier(Context iContext){
		String hardwareId = getWifiMACAddress(iContext);
		// Candidates are tried in order, and any one shorter than 15 characters is rejected; a MAC
		// in the form aa:bb:cc:dd:ee:ff has 17 characters and passes.
		if(hardwareId == null || hardwareId.equals(PLACEHOLDER_MAC_ADDRESS) || hardwareId.length() < 15){
			hardwareId = getAndroidID(iContext);
			if(hardwareId == null || hardwareId.equals(DUPE_ANDROID_ID) || hardwareId.length() < 15){
				// The random value is only set in the cache here and reaches storage only when
				// IDCache.persist is called.
				hardwareId = IDCache.instance().getId(IDCache.DIS_CLIENT_RANDOMREF_KEY);
				if(hardwareId == null || hardwareId.length() < 15){
					// A dashless UUID has 32 characters, so it passes the 15-character check on
					// later calls.
					hardwareId = generateItag();
					IDCache.instance().setId(IDCache.DIS_CLIENT_RANDOMREF_KEY, hardwareId);
				}
			}
		}
		return hardwareId;
	}

	public static String getAndroidID(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static String getWifiMACAddress(Context context) {
		String macAddress = null;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wm != null) {
			// Remembers the original state so the finally block turns Wi-Fi back off even if
			// reading the connection info throws.
			boolean wifiWasEnabled = wm.isWifiEnabled();
			try {
				if (!wifiWasEnabled) {
					wm.setWifiEnabled(true);
				}
				WifiInfo wInfo = wm.getConnectionInfo();
				macAddress = wInfo.getMacAddress();
			}finally {
				if (!wifiWasEnabled) {
					wm.setWifiEnabled(false);
				}
			}
		}
		return macAddress;
	}

/*
 * END Functions to obtain and find Hardware_Ref Unencrypted
 */

/*
 * START Functions to Generate Hardware_Ref Encrypted and store in File 
 */

	private static String generateHardwareRef(Context iContext){
		String hardwareId = getHardwareIdentifier(iContext);
		// The same input gives the same hash, so a reused cached random value keeps the reference
		// stable.
		return SHA256Encoder.encode(hardwareId);
	}

	private static String readHardwareRefFromFile(Context context){
		String hwRef = null;
		String externalStorageState = Environment.getExternalStorageState();
		// Read-only media is accepted because this path only reads.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || 
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) { 
			String fileName = Environment.getExternalStorageDirectory() + "/" + DIS_DIR_NAME + "/" +HARDWARE_REF_FILE_NAME;
			File hwRefFile = new File(fileName);
			try {
				RandomAccessFile f = new RandomAccessFile(hwRefFile, "r");
				byte[] contents = new byte[(int)f.length()];
				f.readFully(contents);
				f.close();
				hwRef = SimpleCrypto.decrypt(ENCRYPTION_KEY, contents);
			} catch (Exception e) {
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
			}
		}
		return hwRef;
	}

	private static void writeHardwareRefToFile(Context iContext, String iHwRef){
		//Get the external storage state
		String externalStorageState = Environment.getExternalStorageState();
		// The write is also attempted on read-only media, and any exception it raises is caught
		// and logged below.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || 
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
			//Create DIS Dir if needed
			String dirPath = Environment.getExternalStorageDirectory() + "/"+DIS_DIR_NAME;
			File disDir = new File (dirPath);
			disDir.mkdirs();
			String filePath = Environment.getExternalStorageDirectory() + "/"+DIS_DIR_NAME + "/"+HARDWARE_REF_FILE_NAME;
			//Write to file
			File hwRefFile = new File(filePath);
			if(hwRefFile.exists()){
				hwRefFile.delete();
			}

			try{
				FileOutputStream output = new FileOutputStream(hwRefFile);
				byte[] hwRefEncrypted = SimpleCrypto.encrypt(ENCRYPTION_KEY, iHwRef);
				output.write(hwRefEncrypted);
				output.close();
			}catch(Exception e){
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
			}
		}
	}

	public static void deleteHardwareRefFile(Context context) {
		//Get the external storage state
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || 
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
			//Create DIS Dir if needed
			String dirPath = Environment.getExternalStorageDirectory() + "/"+DIS_DIR_NAME;
			File disDir = new File (dirPath);
			// The directory is created here too, so it can exist after a delete.
			disDir.mkdirs();
			String filePath = Environment.getExternalStorageDirectory() + "/"+DIS_DIR_NAME + "/"+HARDWARE_REF_FILE_NAME;
			//Delete the file
			File hwRefFile = new File(filePath);
			
			if(hwRefFile.exists())
				hwRefFile.delete();
		}
	}
	

/*
 * END Functions to Generate Hardware_Ref Encrypted and store in File 
 */
/*
 * START class accessible methods
 */
	public static String getHardwareRef(Context iContext){
		String hwRef = readHardwareRefFromFile(iContext);
		// Null or fewer than 32 characters counts as no stored reference.
		if(hwRef == null || hwRef.length() < 32){
			hwRef = generateHardwareRef(iContext);
			writeHardwareRefToFile(iContext, hwRef);
		}
		return hwRef;
	}

	public static String generateFingerprint(Context context){
		// The salt follows the hardware reference, so two calls on the same device give different
		// fingerprints; the reference is derived anew, not read from the file.
		String randomString = SaltGeneratorSimple.getSaltString(32);
		StringBuffer finPrintInput = new StringBuffer();
		finPrintInput.append(generateHardwareRef(context));
		finPrintInput.append(randomString);
		
		return SHA256Encoder.encode(finPrintInput.toString());
	}

	public static String generateItag(){
		// A 36-character UUID loses its four dashes, leaving 32 characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getHardwareRefFunction(){
		return HARDWARE_REF_FUNCTION;
	}
/*
 * END class accessible methods
 */
}
