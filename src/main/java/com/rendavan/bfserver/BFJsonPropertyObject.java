/*
 * Describes objects whose state is a map of named values: single values can be read, read as
 * integers or set, and the whole map can be read or replaced.
 */
package com.rendavan.bfserver;

import java.util.Map;

public interface BFJsonPropertyObject {

    // *************************************************************************
    // API
    // *************************************************************************
    Object valueForProperty(String key);

    int integerProperty(String key);

    void setValueForProperty(Object value, String key);

    Map<String, Object> properties();

    void updatePropertiesWithDictionary(Map<String, Object> properties);
}
