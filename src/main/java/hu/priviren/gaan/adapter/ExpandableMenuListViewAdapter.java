/*
 * Feeds a navigation menu built as an expandable list, in which both the groups and their children
 * are MenuItemModel objects taken from a snapshot of a map's entries. The adapter keeps one
 * selected group index and one selected child index, with -1 meaning none. Group and child binding
 * both compare their own position with these indexes to set activated text, a selected icon and,
 * through setIndicator, a highlight background. Group rows can also show an action button, whose
 * click calls the group model's click, and an arrow chosen by the model's menu type. The selection
 * setters do not refresh the view; each row picks up the change the next time it is bound.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.model.MenuItemModel;

import java.util.List;
import java.util.Map;

public class ExpandableMenuListViewAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Holder for group rows. It extends the child holder, so both row kinds share the text and
	 * icon fields.
	 */
	public static class MenuViewHolder extends ChildMenuViewHolder{

		public ImageButton imageButton;
		
		public ImageView moreImageView;
	}
	
	public static class ChildMenuViewHolder{

		public TextViewWithFont textView;
		
		public ImageView imageView;
	}
	
	/**
	 * Holds a group and child position pair. Nothing in this adapter creates one.
	 */
	public static class PositionType {

		private int groupPosition;

		private int childPosition;

		public PositionType(int groupPosition, int childPosition) {
			setGroupPosition(groupPosition);
			setChildPosition(childPosition);
		}

		public int getGroupPosition() {
			return groupPosition;
		}

		public void setGroupPosition(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		public void setChildPosition(int childPosition) {
			this.childPosition = childPosition;
		}
	}
	
	private final Object mLock = new Object();

	private Context context;

	private final LayoutInflater inflater;
	
	/**
	 * Array copy of the map's entries. Group positions follow the map's iteration order at the
	 * time of the copy.
	 */
	private Map.Entry<MenuItemModel, List<MenuItemModel>>[] entries;
	
	/**
	 * Together with selectedChildItem this marks the highlighted row. A group row counts as
	 * selected only while selectedChildItem is -1.
	 */
	private int selectedGroupItem=-1;
	
	private int selectedChildItem=-1;
	
	public ExpandableMenuListViewAdapter(Context theContext, Map<MenuItemModel, List<MenuItemModel>> theMap) {
		super();
		context = theContext;
		inflater = LayoutInflater.from(theContext);
		entries = theMap.entrySet().toArray(new Map.Entry[0]);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setData(Map<MenuItemModel, List<MenuItemModel>> theMap) {
		entries = theMap.entrySet().toArray(new Map.Entry[0]);
	}
	
	public void setSelectedGroupItem(int selItem) {
		selectedGroupItem=selItem;
	}
	
	public void setSelectedChildItem(int selChildItem) {
		selectedChildItem=selChildItem;
	}
	
	/**
	 * Resets both indexes, so no group row or child row matches and nothing is highlighted.
	 */
	public void clearSelected() {
		selectedGroupItem=selectedChildItem=-1;
	}
	
	public int getSelectedChildItem() {
		return selectedChildItem;
	}
	
	/**
	 * True when there are no groups or every group is empty. The loop stops at the first group
	 * that has children.
	 */
	public boolean isChildrenEmpty() {
		boolean result = true;
		for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
			result = (result) && (getChildrenCount(groupPosition) == 0) ? true : false;
			if (!result) {
				break;
			}
		}
		return result;
	}

	@Override
	public MenuItemModel getChild(int groupPosition, int childPosition) {
		List<MenuItemModel> childList = entries[groupPosition].getValue();
		return childList.get(childPosition);
	}

	public List<MenuItemModel> getChildList(int groupPosition) {
		List<MenuItemModel> childList = entries[groupPosition].getValue();
		return childList;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions, so they follow the order of the list rather than the items.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<MenuItemModel> childList = entries[groupPosition].getValue();
		int childCount = childList.size();
		return childCount;
	}

	@SuppressWarnings("unchecked")
	public boolean contains(int groupPosition, @SuppressWarnings("rawtypes") ModelBase item) {
		boolean contains = false;
		if (entries != null) {
			synchronized (mLock) {
				List<MenuItemModel> childList = entries[groupPosition].getValue();
				contains = childList.contains(item);
			}
		}
		return contains;
	}

	/**
	 * Appends to the group's own child list while holding mLock, then refreshes the view.
	 */
	public void add(int groupPosition, MenuItemModel item) {
		if (entries != null) {
			synchronized (mLock) {
				List<MenuItemModel> childList = entries[groupPosition].getValue();
				childList.add(item);
				notifyDataSetChanged();
			}
		}
	}

	public void addAll(int groupPosition, List<MenuItemModel> items) {
		if (entries != null) {
			synchronized (mLock) {
				List<MenuItemModel> childList = entries[groupPosition].getValue();
				childList.addAll(items);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reports the same value as getGroupCount.
	 */
	public int getCount() {
		return entries.length;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
		// The item is fetched before the row is built, so a bad position throws before any
		// inflation happens.
		MenuItemModel item=entries[groupPosition].getValue().get(childPosition);
		ChildMenuViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_child, parent, false);
			// A MenuViewHolder is created but only its inherited text and icon fields are filled.
			// Recycled rows are read back as ChildMenuViewHolder.
			holder = new MenuViewHolder();
			
			holder.textView = (TextViewWithFont) convertView.findViewById(R.id.textView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ChildMenuViewHolder) convertView.getTag();
		}
		
		
		// A bitmap wins over an icon resource. With no bitmap, resource id 0 hides the icon.
		if(item.getBitmap()==null){
			if(item.getIconRes()==0){
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(item.getIconRes());
				// The selected state is set only for resource icons, so a bitmap icon's selected
				// state is never set here.
				holder.imageView.setSelected(selectedGroupItem==groupPosition && selectedChildItem==childPosition);
			}
		}else{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(item.getBitmap());
		}
		holder.textView.setText(item.getName());
		// For example, with the selection at group 1 and child 2, only that child's text is
		// activated and only that row gets the pressed background.
		holder.textView.setActivated(selectedGroupItem==groupPosition && selectedChildItem==childPosition);
		holder.textView.setEnabled(item.isEnable());
		setIndicator(groupPosition, childPosition, convertView);
		
		return convertView;
	}
	
	/**
	 * Group rows pass -1 as their child position. So with group 2 selected and no child selected,
	 * group 2 is highlighted. After setSelectedChildItem(0) the highlight moves to child 0 of
	 * group 2.
	 */
	private void setIndicator(int groupPosition,int childPosition,View view) {
		if(selectedGroupItem==groupPosition && selectedChildItem==childPosition ){
			view.setBackgroundResource(R.drawable.menu_selector_pressed);
		}else{
			view.setBackgroundResource(R.color.black);
		}
		
	}
	
	@Override
	public MenuItemModel getGroup(int groupPosition) {
		return entries[groupPosition].getKey();
	}

	/**
	 * Matches groups with == on getId rather than equals, and returns -1 when none match. The key
	 * must not be null.
	 */
	public int getGroupPosition(MenuItemModel key) {
		for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
			MenuItemModel group = getGroup(groupPosition);
			if (group.getId()==key.getId()) {
				return groupPosition;
			}
		}
		return -1;
	}

	@Override
	public int getGroupCount() {
		int groupCount = entries.length;
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		if (convertView == null) {
			// A recycled group row is assumed to carry a MenuViewHolder in its tag.
			convertView = inflater.inflate(R.layout.menu_item, parent, false);
			holder = new MenuViewHolder();
			
			holder.textView = (TextViewWithFont) convertView.findViewById(R.id.textView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
			holder.moreImageView = (ImageView) convertView.findViewById(R.id.moreImageView);
			holder.imageButton.setOnClickListener(imageButtonClickListener);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}
		MenuItemModel item=getGroup(groupPosition);
		
		// A non-expandable group hides the arrow. A collapsed group shows the side arrow, and
		// every other type shows the down arrow.
		if(item.getMenuType()==MenuItemModel.MenuType.NONE_EXPANDABLE){
			holder.moreImageView.setVisibility(View.GONE);
		}else{
			if(item.getMenuType()==MenuItemModel.MenuType.COLLAPSED){
				holder.moreImageView.setImageResource(R.drawable.menu_arrow);
			}else{
				holder.moreImageView.setImageResource(R.drawable.down_arrow);
			}
			holder.moreImageView.setVisibility(View.VISIBLE);
		}
		// The tag is set before the visibility check, so even a hidden button carries the current
		// model.
		holder.imageButton.setTag(item);
		if(item.getButtonRes()!=0){
			holder.imageButton.setVisibility(View.VISIBLE);
			holder.imageButton.setImageResource(item.getButtonRes());
		}else{
			holder.imageButton.setVisibility(View.GONE);
		}
		if(item.getBitmap()==null){
			if(item.getIconRes()==0){
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(item.getIconRes());
				// A group's icon is selected whenever its group matches, whatever child is
				// selected.
				holder.imageView.setSelected(selectedGroupItem==groupPosition);
			}
		}else{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(item.getBitmap());
		}
		holder.textView.setText(item.getName());
		// The text stays activated while one of the group's children is selected, even though
		// setIndicator below then skips the group's background.
		holder.textView.setActivated(selectedGroupItem==groupPosition?true:false);
		holder.textView.setEnabled(item.isEnable());
		setIndicator(groupPosition, -1, convertView);
		return convertView;
	}

	/**
	 * Reads the group model from the button's tag and asks it to handle the click. A button with
	 * no tag does nothing.
	 */
	private View.OnClickListener imageButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MenuItemModel model=(MenuItemModel) v.getTag();
			if(model!=null){
				model.click();
			}
		}
	};

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
