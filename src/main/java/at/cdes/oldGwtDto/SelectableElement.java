/*
 * Contract for objects with a selected flag that callers can read and set.
 */
package at.cdes.oldGwtDto;

public interface SelectableElement {
    public boolean isSelected();
    public void setSelected(boolean selected);
}
