/*
 * Builds menu data and one menu view. Four loaders each parse a raw XML menu model with a
 * namespace-aware SAX parser and store the resulting item list on the AppState singleton: default,
 * day mode, night mode and contextual. The default model is picked by the isTab boolean resource.
 * A failure anywhere in opening or parsing is logged, and the list AppState already holds is left
 * unchanged. addWristProtectionView builds a hidden button pinned to the bottom centre of a
 * full-size layout appended to the given layout.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.menu.NestedMenuHandler;
import com.rendavan.iannotate.menu.SimpleMenuHandler;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.view.MenuItemView;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MenuLoader {
	
	private static final String LOG_TAG = MenuLoader.class.getSimpleName();

	/**
	 * Returns the image rather than its wrapper so the caller can show it later; it starts GONE
	 * and sends clicks to clickListener.
	 */
	public static View addWristProtectionView(Context context,
			LinearLayout mainLayout, View.OnClickListener clickListener) {
		MenuItem2 wristItem = new MenuItem2();
		wristItem.setImageId("wristprotection");
		RelativeLayout wristLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams wristParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		wristLayout.setLayoutParams(wristParams);

		MenuItemView image = new MenuItemView(context, wristItem);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(imageParams);

		// Set on the same params object the view already holds, so the margin and rules still
		// apply; the bottom margin lifts the button off the bottom edge by wrist_margin.
		imageParams.setMargins(0, 0, 0, context.getResources()
				.getDimensionPixelSize(R.dimen.wrist_margin));
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		image.setVisibility(View.GONE);
		image.setLayoutParams(imageParams);
		wristLayout.addView(image);

		image.setOnClickListener(clickListener);

		mainLayout.addView(wristLayout);
		return image;
	}

	/**
	 * Parses the default menu model into AppState.defaultItems.
	 */
	public static void loadMenuModel(Context context) {

		// This empty list is replaced by the parsed one and is never stored on its own.
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		int modelId;

		// The isTab resource chooses the tablet model over the phone one.
		if (context.getResources().getBoolean(R.bool.isTab))
			modelId = R.raw.tab_menu_model;
		else
			modelId = R.raw.menu_model;

		// try-with-resources closes the raw stream after parsing, including when parsing throws.
		try (InputStream in_s = context.getResources().openRawResource(modelId)) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			NestedMenuHandler handler = new NestedMenuHandler();

			if (in_s != null) {
				sp.parse(in_s, handler);
				// The handler's list is read only after parse returns, so a SAX error skips the
				// assignment below and AppState keeps its old list.
				items = handler.menus.items;

				AppState.getInstance().defaultItems = items;
			}

		} catch (Exception e) {
			DebugLog.exception();
		}
	}

	/**
	 * Same steps as loadMenuModel, for the day mode model, stored as AppState.dayItems.
	 */
	public static void loadDayModeMenu(Context context) {

		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		try (InputStream in_s = context.getResources().openRawResource(
					R.raw.day_mode_menu_model)) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			NestedMenuHandler handler = new NestedMenuHandler();

			if (in_s != null) {
				sp.parse(in_s, handler);
				items = handler.menus.items;

				AppState.getInstance().dayItems = items;
			}

		} catch (Exception e) {
			DebugLog.exception();
		}
	}

	/**
	 * Same steps again for the night mode model, stored as AppState.nightItems.
	 */
	public static void loadNightModeMenu(Context context) {

		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		try (InputStream in_s = context.getResources().openRawResource(
					R.raw.night_mode_menu_model)) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			NestedMenuHandler handler = new NestedMenuHandler();

			if (in_s != null) {
				sp.parse(in_s, handler);
				items = handler.menus.items;

				AppState.getInstance().nightItems = items;
			}

		} catch (Exception e) {
			DebugLog.exception();
		}
	}

	/**
	 * Parses the contextual model with SimpleMenuHandler rather than NestedMenuHandler and stores
	 * the result as AppState.pendingItems.
	 */
	public static void loadContextualMenu(Context context) {

		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

		try (InputStream in_s = context.getResources().openRawResource(
					R.raw.contextual_menu_model)) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			SimpleMenuHandler handler = new SimpleMenuHandler();

			if (in_s != null) {
				sp.parse(in_s, handler);
				items = handler.menus.items;

				AppState.getInstance().pendingItems = items;
			}

		} catch (Exception e) {
			DebugLog.exception();
		}
	}
}
