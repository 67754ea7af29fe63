/*
 * Handles a tap on a toolbar tool for PdfFragment2, and does nothing while the fragment is locked.
 * Before switching it saves pending typewriter text, dismisses popups, leaves the current mode,
 * and removes a visible magnifier unless the new tool is 104. It also saves the previous tool's
 * work. Then it loads the tool's saved settings and routes the id to the matching PdfFragment2
 * selector.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.PdfActivityV2;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ToolSelectionListener;
import com.rendavan.iannotate.view.ToolView;

/*package*/ final class ToolMenuClickListener implements ToolSelectionListener {
  final PdfFragment2 fragment;

  /*package*/ ToolMenuClickListener(final PdfFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onToolSelected(final ToolView clicked) {
    final int id = clicked.getId();
    if (!this.fragment.locked) {
      if (this.fragment.readerView != null) this.fragment.readerView.saveTypewriterAnnotationIfAvailable();
      ((PdfActivityV2) this.fragment.getActivity()).dismissAccessoryPopups();
      // From here readerView is used directly, so this path needs it to be created.
      this.fragment.readerView.onModeChange(false);
      this.fragment.readerView.dismissPopups();
      if ((id != 104) && this.fragment.magnifierHandle != null) {
        if (this.fragment.magnifierHandle.getVisibility() == View.VISIBLE) {
          this.fragment.removeMagnifier();
        }
      }
      final int type = clicked.getTool().type;
      // hideWristButton runs for tool types 1 and 2 and for id 2000, but never for 103.
      if ((id != 103) && ((type == 1) || (type == 2) || (id == 2000))) {
        PdfFragment2.hideWristButton(this.fragment);
      }
      // Switching away from a different tool saves its work when the new tool is 2000 or not type
      // 3. Previous tools 105–107 go through applyMarkup, and all others go through saveDraw.
      if ((this.fragment.selectedToolId != -1) && (this.fragment.selectedToolId != id)) {
        if ((id == 2000) || (type != 3)) {
          if ((this.fragment.selectedToolId != 105) && (this.fragment.selectedToolId != 107) && (this.fragment.selectedToolId != 106)) {
            this.fragment.readerView.saveDraw();
          } else {
            PdfFragment2.applyMarkup(this.fragment);
          }
        }
      }
      // The picked tool's own saved thickness and opacity become the active ones (shapes share them).
      IAnnotateUtils.saveToolSettings(this.fragment.getContext(), id, 0);
      // Ids without a case, including 2000, clear the selected tool and the pending markup mode
      // and then call registerCallbacks(true).
      switch (id) {
        case 101:
          this.fragment.getApp().trackEvent("Document Action Modal", "click", "Document Settings Button (Gear Icon) on Pdf Screen");
          PdfFragment2.selectPreferencesTool(this.fragment, clicked);
          break;
        case 103:
          PdfFragment2.selectInkTool(this.fragment, clicked);
          break;
        case 104:
          PdfFragment2.selectZoomInkTool(this.fragment, clicked);
          break;
        case 105:
          PdfFragment2.selectHighlightTool(this.fragment, clicked);
          break;
        case 106:
          PdfFragment2.selectStrikeOutTool(this.fragment, clicked);
          break;
        case 107:
          PdfFragment2.selectUnderlineTool(this.fragment, clicked);
          break;
        case 108:
          PdfFragment2.selectTypewriterTool(this.fragment, clicked);
          break;
        case 109:
          PdfFragment2.selectPinTool(this.fragment, clicked);
          break;
        case 110:
          PdfFragment2.selectArrowTool(this.fragment, clicked);
          break;
        case 111:
          PdfFragment2.selectRectangleTool(this.fragment, clicked);
          break;
        case 112:
          PdfFragment2.selectEllipseTool(this.fragment, clicked);
          break;
        case 1000:
          PdfFragment2.toggleEraser(this.fragment, clicked);
          break;
        case 1001:
          PdfFragment2.undo(this.fragment);
          break;
        case 1002:
          PdfFragment2.redo(this.fragment);
          break;
        default:
          PdfFragment2.clearSelectedTool(this.fragment);
          PdfFragment2.clearPendingMarkupMode(this.fragment);
          this.fragment.registerCallbacks(true);
      }
    }
  }
}
