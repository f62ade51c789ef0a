package workout;

import android.view.View;

public class ListItem
{
    public interface CheckChangeListener
    {
        void onCheckedChanged(ListItem item, Boolean newState);
    }

    public ListItem()
    {
    }

    /**
     * Category header: type 1 with the category name as title.
     */
    public ListItem(String category)
    {
        this.type = 1;
        this.title = category;
    }

    public View.OnClickListener clickListener;
    public int type;
    public String title;
    public String summary;
    public CheckChangeListener checkChangeListener;
    public Object tag;
    public int value;
    /**
     * Boxed value, so it may be null as well as true or false.
     */
    public Boolean enabled;
    public int position;
    public boolean expanded;
}
