/*
 * Holds a reference to a DocumentBrowserFragment and nothing else.
 */
package com.rendavan.iannotate.fragment;

final class ParentHolder {
  final DocumentBrowserFragment fragment;

  ParentHolder(DocumentBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
