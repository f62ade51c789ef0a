/*
 * A type 1 ListItem built from a title, with a highlight flag added.
 */
package workout;

public final class ToggleItem extends ListItem
{
    public ToggleItem(String title)
    {
        super(title);
    }

    public boolean highlighted;
}
