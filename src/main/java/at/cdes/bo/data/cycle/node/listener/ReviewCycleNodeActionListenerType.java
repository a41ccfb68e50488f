/*
 * Declares a listener type with a settable name and a readable rule string.
 */
package at.cdes.bo.data.cycle.node.listener;

public interface ReviewCycleNodeActionListenerType  {

	public String getListenerName();

	void setListenerName(String listenerName);

	public String getRule();

}
