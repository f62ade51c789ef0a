package com.briterix.tsp.model;

import android.content.Context;
import android.view.View;

/**
 * <p>The settings entry objects represent the rows of a settings list.</p>
 */
public class SettingsEntry {

    /**
     * Optional additional button.
     */
    private View.OnClickListener additionalButtonClickListener;

    /**
     * Optional additional button resource.
     */
    private int additionalButtonImageRes;

    /**
     * Is the additional button visible?
     */
    private boolean additionalButtonVisible;

    /**
     * Icon resource.
     */
    private int iconRes;

    /**
     * Listener when the item is clicked.
     */
    private OnClickListener onClickListener;

    /**
     * Subtitle of this setting entry.
     */
    private String subtitle;

    /**
     * Use to display a switch next to this setting entry. Null means that the switch should not be
     * displayed.
     */
    private Boolean switchState;

    /**
     * Anonymous objects associated with setting entry.
     */
    private Object tag;

    /**
     * SubHeader or other type of Settings entry.
     */
    protected Type type;

    /**
     * Title of this setting entry.
     */
    protected String title;

    /**
     * Used by the class Builder.
     */
    protected SettingsEntry() {
    }

    /**
     * For subclasses that fix the type at construction; the no-argument constructor leaves type
     * null.
     */
    protected SettingsEntry(Type type, String title) {
        this.type = type;
        this.title = title;
    }

    public View.OnClickListener getAdditionalButtonClickListener() {
        return additionalButtonClickListener;
    }

    public int getAdditionalButtonImageRes() {
        return additionalButtonImageRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public boolean isAdditionalButtonVisible() {
        return additionalButtonVisible;
    }

    /**
     * Also false while type is null, which is the case for entries from Builder unless setType is
     * called.
     */
    public boolean isSubheader() {
        return type == Type.SUBHEADER;
    }

    /**
     * Only null hides the subtitle; an empty string still counts as visible.
     */
    public boolean isSubtitleVisible() {
        return subtitle != null;
    }

    /**
     * Unboxes switchState, so this throws NullPointerException when the switch is hidden; check
     * isSwitchVisible first.
     */
    public boolean isSwitchChecked() {
        return this.switchState;
    }

    public boolean isSwitchVisible() {
        return switchState != null;
    }

    public void setAdditionalButtonClickListener(View.OnClickListener additionalButtonClickListener) {
        this.additionalButtonClickListener = additionalButtonClickListener;
    }

    public void setAdditionalButtonImageRes(int additionalButtonImageRes) {
        this.additionalButtonImageRes = additionalButtonImageRes;
    }

    public void setAdditionalButtonVisible(boolean additionalButtonVisible) {
        this.additionalButtonVisible = additionalButtonVisible;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Null hides the switch; TRUE and FALSE show it checked and unchecked.
     */
    public void setSwitchState(Boolean switchState) {
        this.switchState = switchState;
    }

    public void setTag(Object anonymousObject) {
        this.tag = anonymousObject;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Build instances of settings entries.
     */
    public static class Builder {

        /**
         * Used only to resolve string resource ids in the int overloads of setTitle and
         * setSubtitle.
         */
        private Context context;
        /**
         * The entry being built.
         */
        private SettingsEntry settingsEntry;

        /**
         * Each builder owns a single entry. Setters called after build() still change that entry,
         * and repeated build() calls return the same object.
         */
        public Builder(Context context) {
            this.context = context;
            // Entries built this way get no type, so isSubheader() is false and getType() returns
            // null.
            settingsEntry = new SettingsEntry();
        }

        public SettingsEntry build() {
            return settingsEntry;
        }

        /**
         * @param imageResource
         * @param clickListener
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setAdditionalButtonVisible(boolean) =
         * true
         * @see com.briterix.tsp.model.SettingsEntry#setAdditionalButtonImageRes(int) = imageResource
         * @see com.briterix.tsp.model.SettingsEntry#setAdditionalButtonClickListener(View.OnClickListener)
         * = clickListener
         */
        public Builder enableAdditionalButton(int imageResource, View.OnClickListener clickListener) {
            // Visibility, image and listener are set together; the builder offers no way to hide
            // the button again.
            settingsEntry.setAdditionalButtonVisible(true);
            settingsEntry.setAdditionalButtonImageRes(imageResource);
            settingsEntry.setAdditionalButtonClickListener(clickListener);
            return this;
        }

        /**
         * @param iconResource
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setIconRes(int)
         */
        public Builder setIcon(int iconResource) {
            settingsEntry.setIconRes(iconResource);
            return this;
        }

        /**
         * @param onClickListener
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setOnClickListener(com.briterix.tsp.model.SettingsEntry.OnClickListener)
         */
        public Builder setOnClickListener(OnClickListener onClickListener) {
            settingsEntry.setOnClickListener(onClickListener);
            return this;
        }

        /**
         * @param subtitle String resource
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setSubtitle(String)
         */
        public Builder setSubtitle(int subtitle) {
            // The string is resolved now from the builder's context, and an unknown id throws
            // Resources.NotFoundException.
            settingsEntry.setSubtitle(context.getString(subtitle));
            return this;
        }

        /**
         * @param subtitle
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setSubtitle(String)
         */
        public Builder setSubtitle(String subtitle) {
            settingsEntry.setSubtitle(subtitle);
            return this;
        }

        /**
         * @param switchState
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setSwitchState(Boolean)
         */
        public Builder setSwitchState(Boolean switchState) {
            settingsEntry.setSwitchState(switchState);
            return this;
        }

        /**
         * @param tag
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setTag(Object)
         */
        public Builder setTag(Object tag) {
            settingsEntry.setTag(tag);
            return this;
        }

        /**
         * @param title String resource
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setTitle(String)
         */
        public Builder setTitle(int title) {
            // Resolved at build time, so the title keeps the language of the context given to the
            // builder.
            settingsEntry.setTitle(context.getString(title));
            return this;
        }

        /**
         * @param title
         * @return Object of the Builder to chain instructions.
         * @see com.briterix.tsp.model.SettingsEntry#setTitle(String)
         */
        public Builder setTitle(String title) {
            settingsEntry.setTitle(title);
            return this;
        }
    }

    /**
     * Simple Listener to detect clicks on the rows of the setting entries.
     */
    public interface OnClickListener {

        void onSettingClicked(SettingsEntry settingsEntry, Object tag);
    }

    public enum Type {SUBHEADER, ITEM}
}
