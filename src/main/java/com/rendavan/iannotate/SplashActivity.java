/*
 * Shows a splash image picked by orientation and device type, runs first-launch setup, then hands
 * off to SplashNavigator after 2 seconds. On first launch it copies each file in the stamp_images
 * asset folder into the stamp database as a name and byte row. It then sets a preference so later
 * launches skip the copy. The menu models are also loaded before the handoff.
 */
package com.rendavan.iannotate;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.database.StampDatabase;
import com.rendavan.iannotate.database.StampRecord;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.MenuLoader;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends BaseActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static String stampImagesFolder = "stamp_images";
	ImageView splashImage;

	/**
	 * Portrait and landscape each have a tablet and a phone image; onConfigurationChanged calls
	 * this again so the image follows the new orientation.
	 */
	private void setSplashBackground(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (IAnnotateUtils.isTablet(this)) {
				splashImage.setBackgroundResource(R.drawable.img_splash_tablet);
			} else {
				splashImage.setBackgroundResource(R.drawable.img_splash);
			}
		}
		else {
			if (IAnnotateUtils.isTablet(this)) {
				splashImage.setBackgroundResource(R.drawable.img_splash_tablet_ls);
			} else {
				splashImage.setBackgroundResource(R.drawable.img_splash_ls);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		new StringBuilder("IV=").append(splashImage);
		DebugLog.logDebug();
		setSplashBackground(config.orientation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

		setContentView(R.layout.activity_splash);
		splashImage = (ImageView) findViewById(R.id.image);
		setSplashBackground(getResources().getConfiguration().orientation);
		
		StampDatabase db = StampDatabase.getInstance(getApplicationContext());
		// Opens the writable database only when none is open yet, because the copy below inserts
		// through it.
		if (db.database == null) {
			db.database = db.helper.getWritableDatabase();
		}
		//insert only once during application's first launch
		if (AppPreferences.getInstance(this).getBooleanOrDefault("stamp_annotation_images_loaded", false) == false) {
			AssetManager assetManager = getResources().getAssets();
			InputStream inputStream = null;			
			try {
				String[] files = assetManager.list(stampImagesFolder);
				
				if (files != null) {
					for (int i=0;i<files.length;i++ ) {
						inputStream = assetManager.open(stampImagesFolder+"/"+files[i]);
						byte[] stampImageByteArray = new byte[inputStream.available()];
						inputStream.read(stampImageByteArray);					
						inputStream.close();
						
						StampRecord stampRecord = new StampRecord();
						// The name stored is the bare file name, without the folder prefix.
						stampRecord.put("stamp_image_name", files[i]);
						stampRecord.put("stamp_image", stampImageByteArray);
						
						StampDatabase dbInsert = StampDatabase.getInstance(getApplicationContext());					
						ContentValues values = stampRecord.toContentValues();
						dbInsert.database.insert("iAnnotate_stamp_images", null, values);
					}
				}
				AppPreferences.getInstance(this).putBoolean("stamp_annotation_images_loaded", true);
			}catch (IOException e) {
				new StringBuilder("Exception [").append(e).append("]");
				DebugLog.logError();
			}
		}
		
		MenuLoader.loadMenuModel(this);
		MenuLoader.loadDayModeMenu(this);
		MenuLoader.loadNightModeMenu(this);
		MenuLoader.loadContextualMenu(this);
		// SplashNavigator runs 2000 ms later on this thread's handler.
		new Handler().postDelayed(new SplashNavigator(this), 2000);
	}
}
