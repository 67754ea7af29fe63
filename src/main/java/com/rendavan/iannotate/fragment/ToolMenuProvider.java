/*
 * Supplies the toolbar with the items for each PdfFragment2 tool group: the sub-tools in a group,
 * the main-menu actions, and a divider tied to the group's last id. Ids 103 and 104 form one
 * group, 105 to 107 another and 110 to 112 a third. Any id in a group yields the same lists, while
 * 108 and 109 stand alone. Editing is allowed exactly when the fragment's document reports it can
 * be edited.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ToolDivider;
import com.rendavan.iannotate.view.ToolItem;
import com.rendavan.iannotate.view.ToolProvider;

import java.util.ArrayList;

/*package*/ final class ToolMenuProvider implements ToolProvider {
  final PdfFragment2 fragment;

  /*package*/ ToolMenuProvider(final PdfFragment2 fragment) {
    this.fragment = fragment;
  }

  /**
   * Tablets pass -1 as the first argument and 0 as the second, and phones pass them the other way
   * round.
   */
  private ToolItem buildMenuGroup() {
    return PdfFragment2.createDoneItem(fragment.isTablet ? -1 : 0, !fragment.isTablet ? -1 : 0);
  }

  @Override
  public final ArrayList getSubTools(final int id) {
    final ArrayList tools = new ArrayList<>();
    switch (id) {
      case 103:
      case 104:
        tools.add(PdfFragment2.createMenuToolItem(103, 2));
        // 104 joins the group only when the text tool is available, and getToolDivider follows the
        // same check.
        if (IAnnotateUtils.isTextToolAvailable(fragment.getActivity())) tools.add(PdfFragment2.createMenuToolItem(104, 2));
        break;
      case 105:
      case 106:
      case 107:
        tools.add(PdfFragment2.createMenuToolItem(105, 2));
        tools.add(PdfFragment2.createMenuToolItem(106, 2));
        tools.add(PdfFragment2.createMenuToolItem(107, 2));
        break;
      case 108:
        tools.add(PdfFragment2.createMenuToolItem(108, 2));
        break;
      case 109:
        tools.add(PdfFragment2.createMenuToolItem(109, 2));
        break;
      case 110:
      case 111:
      case 112:
        tools.add(PdfFragment2.createMenuToolItem(110, 2));
        tools.add(PdfFragment2.createMenuToolItem(111, 2));
        tools.add(PdfFragment2.createMenuToolItem(112, 2));
        break;
      // Other ids, 101 and 1000 to 1002 among them, have no sub-tools and get an empty list.
      default:
        break;
    }
    return tools;
  }

  @Override
  public final boolean canEdit() {
    return fragment.document.canEdit();
  }

  /**
   * Groups 103, 105–107 and 110–112 get tools 1001 and 1002 (kind 3) ahead of the menu group, 103
   * also the eraser 1000. 104,
   * 108 and 109 get only the menu group. Unknown ids give an empty list.
   */
  @Override
  public final ArrayList getMainTools(final int id) {
    final ArrayList tools = new ArrayList<>();
    switch (id) {
      case 103:
        tools.add(PdfFragment2.createMenuToolItem(1001, 3));
        tools.add(PdfFragment2.createMenuToolItem(1002, 3));
        tools.add(PdfFragment2.createMenuToolItem(1000, 3));
        tools.add(buildMenuGroup());
        break;
      case 104:
      case 108:
      case 109:
        tools.add(buildMenuGroup());
        break;
      case 105:
      case 106:
      case 107:
      case 110:
      case 111:
      case 112:
        tools.add(PdfFragment2.createMenuToolItem(1001, 3));
        tools.add(PdfFragment2.createMenuToolItem(1002, 3));
        tools.add(buildMenuGroup());
        break;
      default:
        break;
    }
    return tools;
  }

  @Override
  public final ToolDivider getToolDivider(final int toolId) {
    ToolDivider divider = null;
    switch (toolId) {
      case 103:
      case 104:
        // With the text tool available the divider goes on 104, and otherwise on 103, the last
        // item getSubTools lists either way.
        if (IAnnotateUtils.isTextToolAvailable(fragment.getActivity()))
          divider = new ToolDivider(104, R.drawable.menu_divider_light);
        else
          divider = new ToolDivider(103, R.drawable.menu_divider_light);
        break;
      case 105:
      case 106:
      case 107:
        divider = new ToolDivider(107, R.drawable.menu_divider_light);
        break;
      case 110:
      case 111:
      case 112:
        divider = new ToolDivider(112, R.drawable.menu_divider_light);
        break;
      // 108, 109 and unknown ids get a null divider.
      default:
        break;
    }
    return divider;
  }
}
