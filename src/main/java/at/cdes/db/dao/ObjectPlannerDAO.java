package at.cdes.db.dao;

import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectPlannerPosition;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * save, update and delete are overloaded across the planner, released planner and position types,
 * and Java picks the overload by the argument's static type.
 */
public interface ObjectPlannerDAO {

    ObjectPlannerImpl getObjectPlanner(Integer objectPlannerId);

    List getAllObjectPlanners();

    ObjectPlannerImpl save(ObjectPlannerImpl object);

    ObjectPlannerImpl update(ObjectPlannerImpl object);

    void delete(ObjectPlannerImpl object);

    ReleasedObjectPlanner getReleasedObjectPlanner(Integer objectPlannerId);

    /**
     * This overloads the one-argument lookup with a second Integer, year, and since both are
     * Integer, the compiler does not check their order.
     */
    ReleasedObjectPlanner getReleasedObjectPlanner(Integer objectPlannerId, Integer year);

    List getAllReleasedObjectPlanners();

    ReleasedObjectPlanner save(ReleasedObjectPlanner object);

    ReleasedObjectPlanner update(ReleasedObjectPlanner object);

    void delete(ReleasedObjectPlanner object);

    ObjectPlannerPositionImpl getObjectPlannerPositionImpl(Integer objectPlannerPositionId);

    ObjectPlannerPositionImpl save(ObjectPlannerPositionImpl object);

    ObjectPlannerPositionImpl update(ObjectPlannerPositionImpl object);

    void delete(ObjectPlannerPositionImpl object);

    ReleasedObjectPlannerPosition getReleasedObjectPlannerPosition(Integer releasedObjectPlannerPositionId);

    ReleasedObjectPlannerPosition save(ReleasedObjectPlannerPosition object);

    ReleasedObjectPlannerPosition update(ReleasedObjectPlannerPosition object);

    /**
     * This returns Collection, not List, so the type promises no index access or order.
     */
    Collection<ObjectPlannerPositionImpl> getAllObjectPlannerPositions();

    List<ObjectPlannerImpl> getObjectPlannerByCDESObject(Integer CDESObjectId);

    ReleasedObjectPlanner getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(Integer objectPlannerId, Integer year);

    List<ObjectPlannerPositionImpl> getObjectPlannerPositionsByObjectPlannerId(Integer objectPlannerId);

    List<ReleasedObjectPlanner> getAllReleasedObjectPlannersFromUnreleased(Integer objectPlannerId);

    /**
     * Both ids are Integer, so swapping participantId and objectPlannerId still compiles.
     */
    List getUnreleasedObjectPlannerPositionsByParticipation(Integer participantId, Integer objectPlannerId);

    List getReleasedObjectPlannerPositionByParticipation(Integer participantId, Integer objectPlannerId);

    ReleasedObjectPlanner getReleasedObjectPlannerByDate(Integer objectPlannerId, Date date);

    /**
     * releasedObjectPlannerId comes first and projectId second, and a swap compiles silently.
     */
    List getAllAsBuiltReferences(Integer releasedObjectPlannerId, Integer projectId);

    List getAllReleasedObjectPlannersForReviewCycleInstance(Integer reviewCycleInstanceId);

    List getAllUnreleasedObjectPlannersForReviewCycleInstance(Integer reviewCycleInstanceId);

}
