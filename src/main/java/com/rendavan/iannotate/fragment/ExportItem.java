/*
 * Holds an export entry's position and label along with the DocumentBrowserFragment it belongs to.
 */
package com.rendavan.iannotate.fragment;

public final class ExportItem {
  final DocumentBrowserFragment fragment;
  public int position;
  public String label;

  public ExportItem(DocumentBrowserFragment fragment, int position, String label) {
    super();
    this.fragment = fragment;
    this.position = position;
    this.label = label;
  }
}
