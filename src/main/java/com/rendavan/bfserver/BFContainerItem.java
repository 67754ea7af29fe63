/*
 * Adds container membership, a numeric identifier and a changeable local tag to keyed property
 * access, for items held by a Container.
 */
package com.rendavan.bfserver;

public interface BFContainerItem extends BFJsonPropertyObject {

    // *************************************************************************
    // API
    // *************************************************************************
    Container container();

    int identifier();

    String localTag();

    void setLocalTag(String localTag);

    void removeFromContainer();
}
