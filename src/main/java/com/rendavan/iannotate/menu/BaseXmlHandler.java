/*
 * SAX handler base that gathers character data into text and nulls it at every end tag, while
 * subclasses build their object in current. Subclasses must read text in endElement before calling
 * super, which clears it; fatal errors are rethrown, ending the parse.
 */
package com.rendavan.iannotate.menu;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.rendavan.iannotate.database.ContentDictionary;
import com.rendavan.iannotate.util.DebugLog;

/**
 * <p>Number of functions to make SAX parsing easier.</p>
 * 
 */
public abstract class BaseXmlHandler extends DefaultHandler
{

  private static final String tag = BaseXmlHandler.class.getSimpleName();

  public ContentDictionary current = null;
	public String text = null;
	private boolean elementOpen;

	public BaseXmlHandler()
	{
		DebugLog.e();
	}

  @Override
  public void characters (char[] ch, int start, int length)
  {
    // Start tags never reset text, so whitespace between a parent tag and its child arrives as the
    // first chunk and the child's value is appended; the join then turns newlines into spaces and
    // trims, so "\n  " plus "abc" gives "abc", while a lone first chunk stays untrimmed.
    if (text == null)
    {
      text = new String(ch, start, length);
    }
    else
    {
      text += new String(ch, start, length);
      text = text.replaceAll( "\n", " ");
      text = text.trim();
      try
      {
				text = new String(text.getBytes(), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
				new StringBuilder( "Exception [" ).append( e ).append( "]" );
				DebugLog.f();
      }
    }
  }

	@Override
  public void endElement (String uri, String localName, String qName)
  {
    text = null;
  }

	@Override
  public void endPrefixMapping (String prefix)
  {
  }

  @Override
  public void fatalError(SAXParseException e) throws SAXParseException
  {
		new StringBuilder( "Fatal error at line: " ).append( e.getLineNumber() );
		DebugLog.c();
		e.getMessage();
		DebugLog.c();
    throw e;
  }

  @Override
  public void ignorableWhitespace (char[] ch, int start, int length)
  {
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
		if ( elementOpen )
		{
		}
	}

  @Override
  public void startPrefixMapping (String prefix, String uri)
  {
  }

  @Override
  public void warning(SAXParseException e)
  {
  }
}
