/*
 * Declares persistence operations for object planners and their positions, each in a working Impl
 * form and a Released form. The entity types have id lookups and save and update, and all but the
 * released position have delete, chosen by overload on the argument's declared type. Further
 * queries link planners to CDES objects, object lists, participations, dates, as-built references
 * and review cycle instances. Some queries return typed collections and others raw Lists, so
 * callers of the raw ones cast each element.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectPlannerPosition;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface ObjectPlannerDAO {

    ObjectPlannerImpl getObjectPlanner(Integer objectPlannerId);

    List getAllObjectPlanners();

    ObjectPlannerImpl save(ObjectPlannerImpl object);

    ObjectPlannerImpl update(ObjectPlannerImpl object);

    void delete(ObjectPlannerImpl object);

    /**
     * The one-argument form takes an objectPlannerId and is a separate overload from the
     * two-Integer lookup below it.
     */
    ReleasedObjectPlanner getReleasedObjectPlanner(Integer objectPlannerId);

    /**
     * This overloads the one-argument lookup with a second Integer, and since both are
     * Integer, the compiler does not check their order.
     */
    ReleasedObjectPlanner getReleasedObjectPlanner(Integer releasedObjectListId, Integer objectPlannerImplId);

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
     * Unlike most queries here, this one is typed, so its elements need no cast.
     */
    Collection<ObjectPlannerPositionImpl> getAllObjectPlannerPositions();

    List<ObjectPlannerImpl> getObjectPlannerByCDESObject(Integer CDESObjectId);

    /**
     * objectPlannerImplId comes before objectListImplId, and since both are Integer, swapping them
     * still compiles.
     */
    ReleasedObjectPlanner getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(Integer objectPlannerImplId, Integer objectListImplId);

    List<ObjectPlannerPositionImpl> getObjectPlannerPositionsByObjectPlannerId(Integer objectPlannerId);

    List<ReleasedObjectPlanner> getAllReleasedObjectPlannersFromUnreleased(Integer objectPlannerId);

    /**
     * Both ids are Integer, so swapping subProjectId and projectParticipationId still compiles.
     */
    List getUnreleasedObjectPlannerPositionsByParticipation(Integer subProjectId, Integer projectParticipationId);

    /**
     * projectParticipationId comes first and releasedObjectListId second, and a swap compiles
     * without error.
     */
    List getReleasedObjectPlannerPositionByParticipation(Integer projectParticipationId, Integer releasedObjectListId);

    /**
     * The date is a java.util.Date, a point in time with no time zone, so a calendar day must
     * first be turned into an instant by the caller.
     */
    ReleasedObjectPlanner getReleasedObjectPlannerByDate(Integer objectPlannerId, Date date);

    /**
     * sourceSubProjectId comes first and destinationSubProjectId second, and a swap compiles
     * silently.
     */
    List getAllAsBuiltReferences(Integer sourceSubProjectId, Integer destinationSubProjectId);

    /**
     * The released variant takes a reviewCycleInstanceReleaseId and the unreleased one below takes
     * a reviewCycleInstanceImplId, and passing one kind of id to the other method still compiles.
     */
    List getAllReleasedObjectPlannersForReviewCycleInstance(Integer reviewCycleInstanceReleaseId);

    List getAllUnreleasedObjectPlannersForReviewCycleInstance(Integer reviewCycleInstanceImplId);

}
