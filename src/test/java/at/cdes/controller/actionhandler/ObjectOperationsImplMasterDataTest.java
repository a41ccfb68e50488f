/*
 * Tests the master data of object operations: object types, and object-planner definition
 * templates that become project definitions. The first test creates a type in the world's network
 * and checks that it can be deleted only until an object uses it. It also checks that the object's
 * stored code ends with the type code. The second test saves a template for the world's network
 * and moves it to another network. It then builds a project definition from the template and
 * expects only the position that has a role type to be carried over. Nested collections are read
 * inside Fixtures.inSession blocks.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerDefinition;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinitionTemplate;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.role.RoleType;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.RoleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Object types and object-planner definitions with their templates (master data).
 */
public class ObjectOperationsImplMasterDataTest {

	/**
	 * Looks the service up by bean name on every call instead of keeping it in a field.
	 */
	private static ObjectOperations oo() throws Exception {
		return Fixtures.service("objectOperations");
	}

	@Test
	public void anObjectTypeInUseIsNotDeletableAndCodesTheObject() throws Exception {
		Fixtures.World w = Fixtures.world();
		ObjectType type = new ObjectType();
		type.setCode("BR");
		type.setName("Brücke");
		type.setNetwork(w.network);
		// Only the id of the stored type is kept, and later steps reload the type through the
		// service.
		Integer typeId = oo().insertObjectType(type).getId();
		// A new type that no object uses is expected to be deletable; the check after the insert
		// shows how this changes.
		assertTrue(oo().isObjectTypeDeletable(typeId));
		String code = Fixtures.unique("K");
		Integer objectId = Fixtures.inSession(() -> {
			CDESObjectImpl object = new CDESObjectImpl();
			object.setCodeWithoutType(code);
			object.setName("Objekt");
			// The type is reloaded inside the session instead of reusing the detached local
			// instance.
			object.setObjectType(oo().getObjectType(typeId));
			// The object goes into the subproject's unreleased object list with no planners and a
			// null position list.
			return oo().insertObject(oo().getUnreleasedObjectList(w.subProject.getId()).getId(), object, new ArrayList(), w.organisationPerson.getId(), null)
					.getId();
		});
		assertFalse(oo().isObjectTypeDeletable(typeId));
		// The stored code is the code without type followed by the type code, so a code K… becomes
		// K…BR.
		assertEquals(code + "BR", Fixtures.inSession(() -> oo().getUnreleasedObject(objectId).getCode()));
	}

	@Test
	public void aProjectDefinitionIsMadeFromATemplateOfTheNetwork() throws Exception {
		Fixtures.World w = Fixtures.world();
		Network other = Fixtures.network();
		Integer templateId = Fixtures.inSession(() -> {
			// The first role type the role service returns; the cast is needed because the list is
			// untyped.
			RoleType roleType = (RoleType) ((RoleOperations) Fixtures.service("roleOperations")).getRoleTypes().get(0);
			ObjectPlannerDefinitionTemplate template = new ObjectPlannerDefinitionTemplate();
			template.setName(Fixtures.unique("Planung"));
			ObjectPlannerPositionDefinitionTemplate statics = new ObjectPlannerPositionDefinitionTemplate();
			statics.setName("Statik");
			statics.setRoleType(roleType);
			// This position has no role type, and the later size check of 1 expects it to be
			// dropped.
			ObjectPlannerPositionDefinitionTemplate noRole = new ObjectPlannerPositionDefinitionTemplate();
			noRole.setName("Ohne Rolle");
			// The template is saved with both positions and assigned only to the world's network.
			return oo().saveObjectPlannerDefinitionTemplate(template, Arrays.asList(statics, noRole), Collections.singletonList(w.network.getId()))
					.getId();
		});
		Fixtures.inSession(() -> {
			// Replaces the template's network list with the other network alone.
			oo().updateObjectPlannerDefinitionTemplateNetworks(templateId,
					Collections.singletonList(((NetworkOperations) Fixtures.service("networkOperations")).getNetwork(other.getId())));
			return null;
		});
		Fixtures.inSession(() -> {
			NetworkOperations networks = Fixtures.service("networkOperations");
			// A network's definitions map is keyed by template id, so the template leaves the
			// first network and appears in the second.
			assertFalse(networks.getNetwork(w.network.getId()).getObjectPlannerDefinitions().containsKey(templateId));
			assertTrue(networks.getNetwork(other.getId()).getObjectPlannerDefinitions().containsKey(templateId));
			ObjectPlannerDefinitionTemplate template = oo().getObjectPlannerDefinitionTemplate(templateId);
			// Only one of the two positions given on save was stored: the one with a role type.
			assertEquals(1, template.getPositions().size());
			oo().createObjectPlannerDefinitionFromTemplate(templateId, w.project, null);
			return null;
		});
		Fixtures.inSession(() -> {
			ObjectPlannerDefinition definition = oo().getObjectPlannerDefinitionByProject(w.project.getId());
			// The project definition points back to its template and takes the template's name.
			assertEquals(templateId, definition.getTemplate().getId());
			assertEquals(definition.getTemplate().getName(), definition.getName());
			assertEquals(1, definition.getPositions().size());
			ObjectPlannerPositionDefinition position = definition.getPositions().values().iterator().next();
			assertEquals("Statik", position.getName());
			return null;
		});
	}
}
