/*
 * Describes one entry of a menu list: an id, icon and button resource ids, a label, an optional
 * bitmap, an enabled flag, a highlight suffix and color, and an expand state. Separator entries
 * reuse the id field, holding SEPARATOR_TYPE or SEPARATORIMAGE_TYPE instead of an item id, and are
 * built through the static factories.
 */
package hu.priviren.gaan.model;

import android.graphics.Bitmap;

public class MenuItemModel{

    public static final int SEPARATOR_TYPE=-1;
    public static final int SEPARATORIMAGE_TYPE=-2;

    private int id;
    private int iconRes;
    private int buttonRes;
    private String name;
    private Bitmap bitmap;
    private boolean enable;
    private String highlightedSuffix;
    private int highlightedColor;
    private MenuType menuType;

    public int getHighlightedColor() {
        return highlightedColor;
    }

    public void setHighlightedColor(int highlightedColor) {
        this.highlightedColor = highlightedColor;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public static MenuItemModel CreateSpearatorMenuItem(String name){
        // Text separator: id -1 (SEPARATOR_TYPE) and no icon (0), made enabled and NONE_EXPANDABLE
        // by the four-argument constructor.
        return new MenuItemModel(SEPARATOR_TYPE,0,name);
    }

    public static MenuItemModel CreateSpearatorMenuItem(String name,int iconRes){
        return new MenuItemModel(SEPARATOR_TYPE,iconRes,name);
    }

    public static MenuItemModel CreateSpearatorImageMenuItem(int iconRes){
        // Uses the two-argument constructor, so unlike the other factories this item gets a null
        // name, enable false and a null menuType.
        return new MenuItemModel(SEPARATORIMAGE_TYPE,iconRes);
    }

    public MenuItemModel(int id,int iconRes,String name,int buttonRes){
        this.id=id;
        this.iconRes=iconRes;
        this.name=name;
        this.buttonRes=buttonRes;
        // Only constructors that reach this one set these defaults; the (id, iconRes) constructor
        // leaves enable false and menuType null.
        this.enable=true;
        this.menuType=MenuType.NONE_EXPANDABLE;
    }

    public MenuItemModel(int id,String name){
        // Resource ids of 0 mean no icon and no button here.
        this(id,0,name,0);
    }

    public MenuItemModel(int id,int iconRes,String name){
        this(id,iconRes,name,0);
    }

    public MenuItemModel(int id,int iconRes){
        this.id=id;
        this.iconRes=iconRes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getButtonRes() {
        return buttonRes;
    }

    public void setButtonRes(int buttonRes) {
        this.buttonRes = buttonRes;
    }

    public void click(){

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getHighlightedSuffix() {
        return highlightedSuffix;
    }

    public void setHighlightedSuffix(String highlightedSuffix) {
        this.highlightedSuffix = highlightedSuffix;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
    }

    /**
     * NONE_EXPANDABLE is what the main constructor assigns.
     */
    public static enum MenuType{
        NONE_EXPANDABLE,
        EXPANDED,
        COLLAPSED
    }
}
