/*
 * Base SAX handler shared by the menu parsers: it gathers the current element's text into currVal,
 * clears it at each closing tag, and rethrows fatal parse errors so parsing stops. Subclasses read
 * currVal in their own endElement before delegating here. They fill currentObj either directly or
 * through checkNameAndAdd.
 */
package com.rendavan.iannotate.parse;

import com.rendavan.iannotate.database.CoreObject;
import com.rendavan.iannotate.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class MenuParser extends DefaultHandler {

	private static final String TAG = MenuParser.class.getSimpleName();

	public CoreObject currentObj = null;
	public String currVal = null;
	private boolean errorDeatilsParsed;

	public MenuParser() {
		AppLog.d(TAG, "Parser start");
	}
 
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is not reset at start tags, so whitespace before a child's tag is kept: for
		// MenuItem, then a newline and two spaces, then id holding 7, currVal grows to that
		// whitespace plus 7, and removeNewLineChars reduces it to 7.
		if (currVal == null) {
			currVal = new String(ch, start, length);
		} else {
			currVal += new String(ch, start, length);
			removeNewLineChars();
		}
	}

	private void removeNewLineChars() {
		// Newlines become spaces and both ends are trimmed before the text is re-read as UTF-8.
		String temp = currVal.replaceAll("\n", " ").trim();
		try {
			currVal = new String(temp.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
			currVal = temp;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qname,
			Attributes attr) {

		if (errorDeatilsParsed) {
		} else {
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qname) {
		currVal = null;
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void warning(SAXParseException spe) {

	}

	@Override
	public void fatalError(SAXParseException spe) throws SAXException {
		AppLog.e(TAG, "Fatal error at line: "
				+ spe.getLineNumber());
		AppLog.e(TAG, spe.getMessage());
		throw spe;
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}
	
	/**
	 * Matches case-insensitively and stores the value under the set's spelling of the name;
	 * returns true on a match even when currentObj is null.
	 */
	public boolean checkNameAndAdd(String localName, Set<String> keyNames) {
		for (String name : keyNames) {
			if (localName.equalsIgnoreCase(name)) {
				if (currentObj != null)
					currentObj.setValue(name, currVal);
				return true;
			}
		}
		return false;
	}
	
	public boolean checkNameAndAdd(String localName, Set<String> keyNames, CoreObject coreObject) {
		for (String name : keyNames) {
			if (localName.equalsIgnoreCase(name)) {
				if (coreObject != null)
					coreObject.setValue(name, currVal);
				return true;
			}
		}
		return false;
	}
	
	public abstract MainMenuParseResult getParseResult() ;

}
