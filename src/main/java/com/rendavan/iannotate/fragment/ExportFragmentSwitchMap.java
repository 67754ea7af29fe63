/*
 * Empty class with only a package-private no-argument constructor and no state.
 */
package com.rendavan.iannotate.fragment;

final class ExportFragmentSwitchMap {
  ExportFragmentSwitchMap() {
    super();
  }
}
