/*
 * Plain mutable row model for a list, carrying text, icon, check state, a click handler and a
 * check-change callback; the one-argument constructor makes a type 1 item titled with the
 * category.
 */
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

    public ListItem(String category)
    {
        this.type = 1;
        this.title = category;
    }

    public View.OnClickListener clickListener;
    public int type;
    public String title;
    public String subtitle;
    public CheckChangeListener listener;
    public Object tag;
    public int iconRes;
    public Boolean checked;
    public int position;
    public boolean expanded;
}
