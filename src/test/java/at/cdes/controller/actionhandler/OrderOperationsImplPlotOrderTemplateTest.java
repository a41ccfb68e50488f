/*
 * Tests plot order templates of a project through orderOperations. The service and a world are set
 * up once and shared. The helpers save a billing or delivery address of type 1, build an item with
 * a count and plot properties, and save a template with a resolver name and a fresh billing
 * address. With the ProjectParticipationPlotTemplate resolver, items with a count of 0 or no
 * delivery address are dropped. With the ManualPlotTemplate resolver, an item without an address
 * is kept. Invalidating a template hides it from the valid list, and deleting a template removes
 * its billing address.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.service.OrderOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plot order templates of a project with their items, billing and delivery addresses and plot
 * properties, through the published orderOperations.
 */
public class OrderOperationsImplPlotOrderTemplateTest {

	private static OrderOperations ops;
	private static Fixtures.World world;

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("orderOperations");
		world = Fixtures.world();
	}

	private static OrderAddress address(String organisation) {
		OrderAddress address = new OrderAddress();
		address.setOrganisationName(organisation);
		address.setPostalAddress("Hauptstraße 1");
		address.setPostalCode("6020");
		address.setLocalityName("Innsbruck");
		address.setType(1);
		// The address is saved immediately, and callers use only the returned address's id.
		return ops.saveOrUpdateOrderAddress(address);
	}

	private static PlottOrderItemTemplate item(int count, Integer deliveryAddressId) {
		PlottProperties properties = new PlottProperties();
		properties.setCount(count);
		properties.setPaperQuality("80g");
		properties.setScale("1:100");
		PlottOrderItemTemplate item = new PlottOrderItemTemplate();
		item.setPlottProperties(properties);
		// A null delivery address id is a case the tests use.
		item.setDeliveryAddressId(deliveryAddressId);
		return item;
	}

	private static PlottOrderTemplate template(String resolver, List<PlottOrderItemTemplate> items) {
		PlottOrderTemplate template = new PlottOrderTemplate();
		template.setProject(world.project);
		template.setName(Fixtures.unique("Plotvorlage"));
		template.setTemplateResolver(resolver);
		// The plotter id here is the world organisation's id.
		template.setPlotterId(world.organisation.getId());
		template.setBillingAddressId(address("Rechnung").getId());
		// The returned template's items already show which of the given items were kept.
		return ops.saveOrUpdateTemplate(template, items);
	}

	private static boolean contains(Collection<?> templates, PlottOrderTemplate template) {
		// Matches by id because the templates come from separate loads; the elements are untyped,
		// hence the cast.
		return templates.stream().anyMatch(t -> ((PlottOrderTemplate) t).getId().equals(template.getId()));
	}

	@Test
	public void keepsOnlyItemsToPlotWithADeliveryAddress() throws Exception {
		List<PlottOrderItemTemplate> items = new ArrayList<PlottOrderItemTemplate>();
		// Three items: count 2 with an address (kept), count 0 with an address (dropped), and
		// count 1 without an address (dropped), which leaves 1.
		items.add(item(2, address("Baustelle").getId()));
		items.add(item(0, address("Archiv").getId()));
		items.add(item(1, null));

		PlottOrderTemplate template = template("ProjectParticipationPlotTemplate", items);

		assertEquals(1, template.getOrderItems().size());
		Fixtures.inSession(() -> {
			PlottOrderItemTemplate kept = ops.getTemplate(template.getId()).getOrderItems().values().iterator().next();
			assertEquals(2, kept.getPlottProperties().getCount());
			assertEquals("1:100", kept.getPlottProperties().getScale());
			return null;
		});
		assertTrue(contains(ops.getValidTemplatesOfProject(world.project.getId()), template));
		// A new template is not yet referenced.
		assertTrue(ops.getTemplateReferences(template.getId()).isEmpty());
	}

	@Test
	public void aManualTemplateKeepsItemsWithoutDeliveryAddress() throws Exception {
		List<PlottOrderItemTemplate> items = new ArrayList<PlottOrderItemTemplate>();
		items.add(item(1, null));

		// The same address-less item that the participation resolver drops is kept here.
		assertEquals(1, template("ManualPlotTemplate", items).getOrderItems().size());
	}

	@Test
	public void anInvalidatedTemplateIsNoLongerOfferedAndADeletedOneTakesItsBillingAddress() throws Exception {
		List<PlottOrderItemTemplate> items = new ArrayList<PlottOrderItemTemplate>();
		items.add(item(1, address("Baustelle").getId()));
		PlottOrderTemplate invalidated = template("ProjectParticipationPlotTemplate", items);
		// A template with no items, used only for the deletion check.
		PlottOrderTemplate deleted = template("ProjectParticipationPlotTemplate", new ArrayList<PlottOrderItemTemplate>());

		// Invalidation reports true.
		assertTrue(Fixtures.inSession(() -> ops.updateInvalidateTemplate(ops.getTemplate(invalidated.getId()))));
		Fixtures.inSession(() -> {
			ops.deleteTemplate(ops.getTemplate(deleted.getId()));
			return null;
		});

		Collection<?> valid = ops.getValidTemplatesOfProject(world.project.getId());
		assertFalse(contains(valid, invalidated));
		// An invalidated template is still listed among all of the project's templates.
		assertTrue(contains(ops.getTemplatesOfProject(world.project.getId()), invalidated));
		// Invalidation also marks the template's item.
		assertTrue(Fixtures.inSession(() -> ops.getTemplate(invalidated.getId()).getOrderItems().values().iterator().next().isInvalidated()));
		assertNull(ops.getTemplate(deleted.getId()));
		// Deleting the template also deletes its billing address.
		assertNull(ops.getOrderAddress(deleted.getBillingAddressId()));
	}
}
