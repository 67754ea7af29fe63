/*
 * Represents a stored file as a container item by holding its local file location, checksum,
 * extension and a document reference, and pairing them with a BFObject that carries its metadata.
 * All property reads and writes, the identifier and the local tag are passed straight to that
 * metadata object, so changes made through an asset reach the store the same way as changes to the
 * object itself. Download and upload state are worked out on each call rather than stored.
 */
package com.rendavan.bfserver;

import com.rendavan.ia4.Utils;

import java.io.File;
import java.util.Map;

public class BFAsset implements BFContainerItem {

    // *************************************************************************
    // Instance Variables
    // *************************************************************************
    File m_path;
    String m_checksum;
    String m_extension;
    /**
     * Positive once the asset is known to the server; zero or a negative value means not uploaded,
     * which is what isUploaded tests.
     */
    int m_docref;
    /**
     * Must be non-null, since every property and identity method dereferences it without a check.
     */
    BFObject m_metadataObject;
    Container m_owner;

    // *************************************************************************
    // Properties
    // *************************************************************************
    public String path() {
        return m_path.getPath();
    }

    public String extension() {
        return m_extension;
    }

    public String checksum() {
        return m_checksum;
    }

    Object metadataObject() {
        return m_metadataObject;
    }

    int docref() {
        return m_docref;
    }

    void setDocref(int docref) {
        m_docref = docref;
    }

    // *************************************************************************
    // Constructors
    // *************************************************************************
    BFAsset(File path, String checksum, String extension, int docref, BFObject object, Container owner) {
        this.m_owner = owner;
        this.m_metadataObject = object;
        this.m_path = path;
        this.m_checksum = checksum;
        this.m_extension = extension;
        this.m_docref = docref;
    }

    // *************************************************************************
    // API
    // *************************************************************************
    public boolean isDownloaded() {
        // Checks the disk on each call, so deleting the file elsewhere makes this false at once.
        return m_path.exists();
    }

    public boolean isUploaded() {
        // With docref 0 this is false; after setDocref(17) it is true.
        return m_docref > 0;
    }

    // *************************************************************************
    // BFJsonPropertyObject methods
    // *************************************************************************
    @Override
    public Object valueForProperty(String key) {
        return m_metadataObject.valueForProperty(key);
    }

    @Override
    public int integerProperty(String key) {
        return m_metadataObject.integerProperty(key);
    }

    @Override
    public void setValueForProperty(Object value, String key) {
        m_metadataObject.setValueForProperty(value, key);
    }

    @Override
    public Map<String, Object> properties() {
        return m_metadataObject.properties();
    }

    @Override
    public void updatePropertiesWithDictionary(Map<String, Object> properties) {
        m_metadataObject.updatePropertiesWithDictionary(properties);
    }

    // *************************************************************************
    // BFContainerItem methods
    // *************************************************************************
    @Override
    public Container container() {
        return m_owner;
    }

    @Override
    public int identifier() {
        // The asset has no identifier of its own, so the asset and its metadata object always
        // report the same one.
        return m_metadataObject.identifier();
    }

    @Override
    public String localTag() {
        return m_metadataObject.localTag();
    }

    @Override
    public void setLocalTag(String localTag) {
        m_metadataObject.setLocalTag(localTag);
    }

    @Override
    public void removeFromContainer() {
        Utils.nyi("removeFromContainer");
    }
}
