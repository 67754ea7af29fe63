/*
 * Holds one connection entry for display: an icon as an int, a name, and whether it is a cloud
 * connection.
 */
package com.rendavan.iannotate.model;

public class Connections {
    private int icon;
    private String connectionName;
    /**
     * Stays false until setCloudConnection is called; the getter and setter follow the is/set
     * naming for booleans.
     */
    private boolean isCloudConnection;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public boolean isCloudConnection() {
        return isCloudConnection;
    }

    public void setCloudConnection(boolean isCloudConnection) {
        this.isCloudConnection = isCloudConnection;
    }
}
