/*
 * Data object that also exposes a readable and writable name.
 */
package at.cdes.bo.data;

public interface ContextListItem extends CdesDataObject {
	public String getName();
	public void setName(String name);
}
