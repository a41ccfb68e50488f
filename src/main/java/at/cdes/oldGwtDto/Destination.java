package at.cdes.oldGwtDto;

/**
 * This enum lists the possible destination types
 */
public enum Destination {
	/**
	 * The ObjectPlannerImpl
	 */
	ObjectPlannerImpl, 
	/**
	 * The ReleasedObjectPlanner
	 */
	ReleasedObjectPlanner,
	/**
	 * The ReviewCycleNodeInstanceImpl
	 */
	ReviewCycleNodeInstanceImpl, 
	/**
	 * The ReviewCycleNodeInstanceRelease
	 */
	ReviewCycleNodeInstanceRelease,
	/**
	 * The sub project
	 */
	SubProject, 
	/**
	 * The Project
	 */
	Project, 
	/**
	 * The Network
	 */
	Network, 
	/**
	 * An entity which implements DocumentVersionTask
	 */
	DocumentVersionTask,
	/**
	 * A cross context action
	 */
	Global
	}
