package com.rendavan.iannotate.database;

import android.content.ContentValues;

import com.rendavan.iannotate.util.DebugLog;

import java.util.HashMap;
import java.util.Set;

/**
 * ContentDictionary is a place to store key:value pairs of objects without the namespaces
 */
public abstract class ContentDictionary 
{   private static final String TAG = ContentDictionary.class.getSimpleName();

    /**
     * Keyed by column name. Values must be a byte[] under StampRecord.STAMP_COLUMN and a String
     * elsewhere, except that getInt also accepts an Integer.
     */
    private HashMap values = null;

    /**
     * constructor
     * 
     * creates the HashMap
     */
    public ContentDictionary() 
    {
        values = new HashMap();
    }
    
    /**
     * generate ContentValues object from values hash
     * 
     * @return ContentValues
     */
    public final ContentValues toContentValues() 
    {
        ContentValues cv = new ContentValues();
        
        // The STAMP_COLUMN value is cast to byte[] and every other value to String. An Integer
        // stored under any key therefore throws ClassCastException here, even though getInt
        // accepts it.
        for (String key : (Set <String>) values.keySet()) 
        { if (key.equals(StampRecord.STAMP_COLUMN))
            {cv.put(key, (byte[])get(key));
            }
            else
	        {cv.put(key, (String)get(key));
	        }
        }   
        return cv;
    }
    
    /**
     * get the value for a given key 
     * 
     * @param key
     * @return the object stored at the given key 
     */
    public final Object get(String key) 
    {
    	Object value = null;
    	// A missing key and a key stored with null both return null. Only the missing case is
    	// logged.
    	if (values.containsKey(key)) 
            {value = values.get(key);}
        else 
        {StringBuilder buffer = new StringBuilder();
         buffer.append("dictionary missing key [").append(key).append("]");
         DebugLog.debug();
        }   
        return value;
    }
    
    /**
     * store an object at a key
     * 
     * @param key
     * @param value
     */
    public final void put(String key, Object value) 
    {values.put(key, value);
    }

    /**
     * convenience method to return a string stored at key, assumes that it is a string,
     * either retreived from the database, or by having been put as a string
     * 
     * @param key
     * @return the string value stored at the key
     */
    public final String getString(String key) 
    {String ret = null;
     Object obj = get(key);
     if( obj != null)
     {String val = (String)obj;
      ret = val;
     }
     return ret;
    }
    
    /**
     * convenience method to return an int stored at key, either as an Integer
     * or as a string
     * 
     * @param key
     * @return the integer value stored at the key, 0 if it wasnt found
     */
    public final int getInt(String key) 
    {Integer ret = null;
     Object obj = get(key);
     if(obj != null)
     {try {
	       // An Integer is returned as is and a String is parsed, so "42" gives 42. Any other type
	       // throws ClassCastException, which is not caught.
	       ret = (obj instanceof Integer)? (Integer)obj : Integer.parseInt((String)obj);
           } 
     catch (NumberFormatException e) 
           {DebugLog.warn();
            ret = null;
           }
      }
      // A missing, null or unparseable value gives 0, which cannot be told apart from a stored 0.
      int r = (ret == null)? 0 : ret.intValue();
      return r;
    } 
}
