/*
 * Declares persistence operations for object planner definitions and their positions, in a
 * template form and a concrete form. Each of the four entity types has save, update and delete and
 * a lookup by id. Templates can also be listed, and a concrete definition can be looked up by
 * project.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.object.ObjectPlannerDefinition;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinitionTemplate;

import java.util.List;

public interface ObjectPlannerDefinitionDAO {
    /**
     * The id lookups here take a bare Integer, so an id of one entity type can be passed to
     * another type's lookup without a compile error.
     */
    ObjectPlannerDefinitionTemplate getObjectPlannerDefinitionTemplate(Integer id);

    /**
     * Typed as a List of templates, so its elements need no cast, unlike the raw lists in the
     * other DAO interfaces.
     */
    List<ObjectPlannerDefinitionTemplate> getAllObjectPlannerDefinitionTemplates();

    ObjectPlannerDefinitionTemplate save(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate);

    ObjectPlannerDefinitionTemplate update(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate);

    void delete(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate);

    ObjectPlannerPositionDefinitionTemplate save(ObjectPlannerPositionDefinitionTemplate objectPlannerPositionDefinitionTemplate);

    ObjectPlannerPositionDefinitionTemplate update(ObjectPlannerPositionDefinitionTemplate objectPlannerPositionDefinitionTemplate);

    void delete(ObjectPlannerPositionDefinitionTemplate objectPlannerPositionDefinitionTemplate);

    /**
     * delete is overloaded for all four entity types, and the overload is picked at compile time
     * from the argument's declared type.
     */
    void delete(ObjectPlannerDefinition objectPlannerDefinition);

    /**
     * The return type is a single definition, not a list, so this lookup yields at most one
     * definition for a project id.
     */
    ObjectPlannerDefinition getObjectPlannerDefinitionByProject(Integer projectId);

    ObjectPlannerDefinition getObjectPlannerDefinition(Integer id);

    ObjectPlannerDefinition save(ObjectPlannerDefinition objectPlannerDefinition);

    ObjectPlannerDefinition update(ObjectPlannerDefinition objectPlannerDefinition);

    ObjectPlannerPositionDefinition save(ObjectPlannerPositionDefinition objectPlannerPositionDefinition);

    ObjectPlannerPositionDefinition update(ObjectPlannerPositionDefinition objectPlannerPositionDefinition);

    void delete(ObjectPlannerPositionDefinition objectPlannerPositionDefinition);

    ObjectPlannerPositionDefinitionTemplate getObjectPlannerPositionDefinitionTemplate(Integer id);

    ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition(Integer id);
}
