package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ContextualMenuEvent;
import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;

/**
 * The main class for the built in menu view.
 * This class is responsible for inflating the icons from the model class.
 * It also notifies clicks on any of the menu items, passes those to the higher classes and handles the selection logic.
 */
public class SPAnnotationMenuView extends IAMenuView implements MenuView {
	private static final String TAG = SPAnnotationMenuView.class.getSimpleName();
	private ArrayList<IAMenuItem> menuList;

	@Override
	public void setMenuList(ArrayList<IAMenuItem> menuList) {

		this.menuList= menuList;
		init();
	}
	public SPAnnotationMenuView(Context context) {
		super(context);
	}
	/**
	 * Initialize the view by adding icons.
	 */
	private void init(){


		// Each item gets one icon, added in list order.
		for (int i = 0; i < menuList.size(); i++) {
			final IAMenuItem item = menuList.get(i);
			MenuIconView imageView =new MenuIconView(getContext(), item);

			addView(imageView);


			// The params are read after addView so the parent has already assigned its default
			// params. Width 0 with weight 1 splits the row equally between the icons.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.weight=1.0f;
			params.width= 0;
			setPadding(5, 5, 5, 5);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without sub-tools, the click is only forwarded. Selection state stays as it
					// is and no event is posted.
					if(!canShowSubTools()){
						OnMenuViewClick(v, item, true);	

					} else{
						// Clear the selection of every icon before selecting the clicked one
						for(int i = 0; i<getChildCount(); i++){
							if(getChildAt(i) instanceof MenuIconView){
								MenuIconView iconView = (MenuIconView)getChildAt(i);
								iconView.setSelectedState(Color.TRANSPARENT, false);						
							}
						}
						
						
						// An item with ID 1 has its selection cleared above but is never
						// highlighted.
						if(item.getID()!=1)
						((MenuIconView)v).setSelectedState(Utils.getSelectedColor(getContext(), item), true);
						item.setClicked(true);

						// Listeners are notified after the selection and clicked flag are updated,
						// and before the contextual menu event is posted.
						OnMenuViewClick(v, item, true);

						
						ContextualMenuWrapper menuWrapper = new ContextualMenuWrapper();
						
						// Constructing the contextual menu event to be posted on the event bus
						ContextualMenuEvent event  = new ContextualMenuEvent();
						event.properties = menuWrapper.getPropertyMenus(item);
						event.subtools = menuWrapper.getSubtoolMenus(item);
						event.parentItem = menuWrapper.getParentMenu(item.getParentId());
						BusProvider.getBus().post(event);
						

					}
				}
			});
		}
	}
}
