package at.cdes.bo.data;

/**
 * Anything whose boolean selection flag can be read and set.
 */
public interface SelectableItem {
	public boolean isSelected();
	public void setSelected(boolean selected);
}
