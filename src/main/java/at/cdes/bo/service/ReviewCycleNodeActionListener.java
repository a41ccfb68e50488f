package at.cdes.bo.service;

/**
 * <p>
 * Interface for calling a class. The name is given in the form: {@code org.clazzes.test.Artist}
 * </p>
 * 
 * @see ReviewCycleNodeActionListenerProperty
 */
public interface ReviewCycleNodeActionListener
{

	/**
	 * Get the implementation's class name
	 * 
	 * @return string name of the implemented class.
	 */
	String getName();

	/**
	 * The main method of the class, that does something with the given action property. After the
	 * class is found by the name, this method is called.
	 * 
	 * @param property to be worked on
	 * @see ReviewCycleNodeActionListenerProperty
	 */
	void listen(ReviewCycleNodeActionListenerProperty property);
}
