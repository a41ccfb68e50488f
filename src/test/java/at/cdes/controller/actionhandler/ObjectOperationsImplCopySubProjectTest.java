/*
 * Copies a review-world subproject under a new subproject type and name, then finds the copy by
 * name and checks it. Its object must be a new one with the same code. That object's planner must
 * point to a new review cycle instance of the copy, with a document "001" in the copy's edit
 * document list. Active object and document lists must also exist for the copy.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import java.util.Collections;

import org.junit.Test;

/**
 * Copy a subproject with its object list, review cycle instances and catalogue.
 */
public class ObjectOperationsImplCopySubProjectTest {

	@Test
	public void theCopyHasItsOwnObjectsPlannersInstancesAndDocuments() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		// A new subproject type "K" for the network; it is passed with a null master data set.
		SubProjectType type = new SubProjectType();
		type.setCode("K");
		type.setName(Fixtures.unique("Kopie"));
		((NetworkOperations) Fixtures.service("networkOperations")).updateNetworkSubProjectTypes(w.network.getId(), Collections.singletonList(type), null);
		String name = Fixtures.unique("Copy");
		ProjectOperations po = Fixtures.service("projectOperations");
		// Copies the world's subproject with its elements under the unique name and the new type's
		// id.
		po.insertCopyOfSubProjectWithSubElements(w.subProject.getId(), name, "", type.getId(), 2);

		Fixtures.inSession(() -> {
			SubProject copy = null;
			// The copy is found by its unique name among the project's subprojects.
			for (Object sp : po.getProject(w.project.getId()).getSubProjects().values())
				if (name.equals(((SubProject) sp).getName()))
					copy = (SubProject) sp;
			ObjectOperations oo = Fixtures.service("objectOperations");
			CDESObjectImpl object = (CDESObjectImpl) oo.getUnreleasedObjectList(copy.getId()).getObjects().values().iterator().next();
			// A new object with a new id, keeping the source's code.
			assertFalse(w.object.getId().equals(object.getId()));
			assertEquals(w.object.getCodeWithoutType(), object.getCodeWithoutType());
			ObjectPlannerImpl planner = (ObjectPlannerImpl) object.getObjectPlanners().values().iterator().next();
			ReviewCycleInstanceImpl instance = (ReviewCycleInstanceImpl) planner.getReviewCycleInstance();
			// The planner has its own review cycle instance, bound to the copy.
			assertFalse(w.reviewCycleInstance.getId().equals(instance.getId()));
			assertEquals(copy.getId(), instance.getSubProject().getId());
			assertNotNull(oo.getActiveObjectList(copy.getId()));
			DocumentImpl document = (DocumentImpl) planner.getDocuments().values().iterator().next();
			assertEquals("001", document.getName());
			// The copied document lies in the copy's edit document list.
			assertEquals(copy.getEditDocumentList().getId(), document.getDocumentList().getId());
			assertNotNull(((PlanDeliverCatalogueOperations) Fixtures.service("planDeliverCatalogueOperations")).getActiveDocumentList(copy.getId()));
			return null;
		});
	}
}
