package com.rendavan.iannotate.util;

import com.rendavan.iannotate.model.IADoc;

import java.io.Serializable;

/**
 * Holds one key/value pair so an ordered map can be written as a sequence of entries. Writing
 * succeeds only if the IADoc value is itself serializable.
 */
public class LinkedHashMapSerializeHelper implements Serializable {
    
	private String key;
	private IADoc value;
	
	/**Helper class holding one entry of a linked hash map for serialization.
	 * The key is a string, and value is the IADoc instance.
	 */
	public LinkedHashMapSerializeHelper (String key, IADoc value){
		this.key = key;
		this.value = value;
	}
	
	public String getKey(){
		return this.key;
	}
	
	public IADoc getValue() {
		return this.value;
	}
	

}
