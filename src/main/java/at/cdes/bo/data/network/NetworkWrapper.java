/*
 * Builds a Network subclass that copies only the id, name and description of a given network and
 * adds a selection flag set by the caller.
 */
package at.cdes.bo.data.network;

public class NetworkWrapper extends Network {

	private static final long serialVersionUID = 1L;
	private boolean selected;
	
	public NetworkWrapper(Network n, boolean sel) {
		super();
		this.setId(n.getId());
		this.setName(n.getName());
		this.setDescription(n.getDescription());
		selected= sel;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
