/*
 * Builds the app's menus from XML raw resources. Each load method opens one resource, parses it
 * with a SAX parser and a handler for that menu, and stores the resulting item list in the shared
 * Model through that menu's setter: main, day mode, night mode or contextual. If parsing or
 * reading fails, the failure is logged as a warning and the setter is never reached, so the Model
 * keeps its earlier list. The stream is closed in finally whenever it was opened. addWristMenu
 * separately builds a hidden wrist-protection icon inside a full-size RelativeLayout and appends
 * it to a given menu layout.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.parse.ContextualMenuParser;
import com.rendavan.iannotate.parse.MainMenuParser;
import com.rendavan.iannotate.view.MenuIconView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MenuHelper {

	private static final String TAG = MenuHelper.class.getSimpleName();

	/**
	 * Closes a possibly-null stream and logs a close failure instead of throwing it, so that an
	 * exception thrown from the caller's finally cannot replace the one already being handled.
	 */
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				AppLog.w(TAG, e);
			}
		}
	}

	public static void loadMainMenu(Context context) {

		ArrayList<IAMenuItem> iaMenuList = new ArrayList<IAMenuItem>();

		// The isTab boolean resource picks the variant: when it is true, the tablet menu model is
		// parsed instead of the default one.
		boolean isTab = context.getResources().getBoolean(R.bool.isTab);
		int menuResourceID = R.raw.menu_model;

		if (isTab) {

			menuResourceID = R.raw.tab_menu_model;
		}

		InputStream is = null;
		try {

			is = context.getResources().openRawResource(
					menuResourceID);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			MainMenuParser parser = new MainMenuParser();

			// Only a completed parse replaces the Model's list; the empty list created above is
			// never stored.
			if (is != null) {
				saxParser.parse(is, parser);
				iaMenuList = parser.getParseResult().getMainMenuList();

				Model.getInstance().setMenuList(iaMenuList);
			}

		} catch (Exception e) {
			// Any failure, including parser setup errors, is swallowed after logging, so the
			// caller gets no sign that the menu was not loaded.
			AppLog.w(TAG, e);
		} finally {
			closeQuietly(is);
		}
	}

	public static void loadDayModeMenu(Context context) {
		ArrayList<IAMenuItem> iaMenuList = new ArrayList<IAMenuItem>();

		InputStream is = null;
		try {

			is = context.getResources().openRawResource(
					R.raw.day_mode_menu_model);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			MainMenuParser parser = new MainMenuParser();

			if (is != null) {
				saxParser.parse(is, parser);
				iaMenuList = parser.getParseResult().getMainMenuList();

				Model.getInstance().setDayModeMenuList(iaMenuList);
			}

		} catch (Exception e) {
			AppLog.w(TAG, e);
		} finally {
			closeQuietly(is);
		}

	}

	public static void loadNightModeMenu(Context context) {
		ArrayList<IAMenuItem> iaMenuList = new ArrayList<IAMenuItem>();

		InputStream is = null;
		try {

			is = context.getResources().openRawResource(
					R.raw.night_mode_menu_model);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			MainMenuParser parser = new MainMenuParser();

			if (is != null) {
				saxParser.parse(is, parser);
				iaMenuList = parser.getParseResult().getMainMenuList();

				Model.getInstance().setNightModeMenuList(iaMenuList);
			}

		} catch (Exception e) {
			AppLog.w(TAG, e);
		} finally {
			closeQuietly(is);
		}

	}

	public static void loadContextualMenu(Context context) {

		ArrayList<IAMenuItem> iaMenuList = new ArrayList<IAMenuItem>();

		InputStream is = null;
		try {

			is = context.getResources().openRawResource(
					R.raw.contextual_menu_model);
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			// The contextual menu uses its own handler, but its result is read through the same
			// getMainMenuList accessor.
			ContextualMenuParser parser = new ContextualMenuParser();

			if (is != null) {
				saxParser.parse(is, parser);
				iaMenuList = parser.getParseResult().getMainMenuList();

				Model.getInstance().setContextualMenuList(iaMenuList);
			}

		} catch (Exception e) {
			AppLog.w(TAG, e);
		} finally {
			closeQuietly(is);
		}

	}

	/**
	 * Returns the icon view rather than its wrapper, so the caller can change its visibility; the
	 * listener is attached to the icon itself.
	 */
	public static View addWristMenu(Context activity, LinearLayout mainMenuLayout, View.OnClickListener listener) {

		IAMenuItem menuItem = new IAMenuItem();
		menuItem.setImageId("wristprotection");

		RelativeLayout menuIconLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		menuIconLayout.setLayoutParams(params);

		MenuIconView menuIcon = new MenuIconView(activity, menuItem);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuIcon.setLayoutParams(iconParams);
		// The bottom margin comes from the wrist_margin dimension in pixels, so the icon sits that
		// far above the wrapper's bottom edge, centred horizontally.
		iconParams.setMargins(0, 0, 0, activity.getResources()
				.getDimensionPixelSize(R.dimen.wrist_margin));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Starts as GONE, so the caller must make the returned view visible before it is drawn or
		// receives clicks.
		menuIcon.setVisibility(View.GONE);
		menuIcon.setLayoutParams(iconParams);
		menuIconLayout.addView(menuIcon);

		menuIcon.setOnClickListener(listener);
		mainMenuLayout.addView(menuIconLayout);
		return menuIcon;

	}

}
