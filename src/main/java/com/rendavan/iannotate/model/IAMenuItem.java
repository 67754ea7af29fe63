/*
 * Models a menu entry whose fields live in the key-value store inherited from CoreObject. Each
 * getter and setter passes a string key to setValue or to the typed getIntValue, getStringValue,
 * getBooleanValue or getValue readers. Entries can nest, because the subtools value holds a list
 * of further IAMenuItem objects, and a parent id links an item back to its menu. Image ids are
 * kept for the active, enabled and disabled states alongside the plain one.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.database.CoreObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class IAMenuItem extends CoreObject{
    private static  String MENU_ITEM = "MenuItem";
    private static String
    ID = "id",
    NAME = "name",
    IMAGE_ID  = "imageid",
    IMAGE_ID_ACTIVE = "imageidactive",
    IMAGE_ID_ENABLED  = "imageidenabled",
    IMAGE_ID_DISABLED  = "imageiddisabled",
    ACTION = "action",
    SUBTOOLS = "subtools",
    PROPERTIES = "properties",
    MENU = "Menu",
    MENU_PARENT = "menu_parent",
    IS_CLICKED = "is_clicked";
    /**
     * Source for getKeyNamesStatic; repeated entries collapse into one when they are copied into
     * the set.
     */
    private static String []  keyNames = new String[]
            {
                    MENU_ITEM,
                    MENU_ITEM,
                    NAME,
                    IMAGE_ID,
                    IMAGE_ID_ACTIVE,
                    ACTION,
                    SUBTOOLS,
                    PROPERTIES,
                    MENU,
            };

    /**
     * Builds a new HashSet on every call, so callers may change the result without touching the
     * static array; the set does not keep the array's order.
     */
    public static Set<String> getKeyNamesStatic() {
        Set<String> keyNames = new HashSet<String>();
        for(String name : IAMenuItem.keyNames) {
            keyNames.add(name);
        }
        return keyNames;
    }

    /**
     * Read as an int while setID writes a String, so any conversion depends on
     * CoreObject.getIntValue.
     */
    public int getID() {
        return getIntValue(ID);
    }

    public void setID(String id){
        setValue(ID,id);
    }

    public String getName() {
        return getStringValue(NAME);
    }

    public void setName(String name){
        setValue(NAME, name);
    }

    public String getImageId(){
            return getStringValue(IMAGE_ID);
    }

    public void setImageId(String imageid){
        setValue(IMAGE_ID, imageid);
    }

    public String getImageIdEnabled(){
        return getStringValue(IMAGE_ID_ENABLED);
    }

    public void setImageIdEnabled(String imageid){
        setValue(IMAGE_ID_ENABLED, imageid);
    }

    public String getImageIdDisabled(){
        return getStringValue(IMAGE_ID_DISABLED);
    }

    public void setImageIdDisabled(String imageid){
        setValue(IMAGE_ID_DISABLED, imageid);
    }

    public String getAction() {
        return getStringValue(ACTION);
    }

    public void setAction(String action){
        setValue(ACTION, action);
    }

    /**
     * Casts whatever setSubtools stored. A stored value that is not an ArrayList makes this throw
     * ClassCastException, and the element type is not checked at runtime.
     */
    public ArrayList<IAMenuItem> getSubtools() {
        return (ArrayList<IAMenuItem>) getValue(SUBTOOLS);
    }

    /**
     * Accepts any Object, but only a list of IAMenuItem matches what getSubtools returns.
     */
    public void setSubtools(Object  id){
        setValue(SUBTOOLS, id);
    }

    public String getProperties() {
        return getStringValue(PROPERTIES);
    }

    public void setProperties(String id){
        setValue(PROPERTIES, id);
    }

    @Override
    public String getTableName() {
        return null;
    }

    /**
     * Read as an int, while setParentId stores a String under the same key.
     */
    public int getParentId() {
        return getIntValue(MENU_PARENT);
    }

    public void setParentId(String parentId){
        setValue(MENU_PARENT, parentId);
    }

    public boolean isClicked() {
        return getBooleanValue(IS_CLICKED);
    }

    public void setClicked(boolean isClicked){
        setValue(IS_CLICKED, isClicked);
    }

    public void setImageIdActive(String active) {
        setValue(IMAGE_ID_ACTIVE,active);
    }

    public String getImageIdActive() {
        return getStringValue(IMAGE_ID_ACTIVE);
    }
}
