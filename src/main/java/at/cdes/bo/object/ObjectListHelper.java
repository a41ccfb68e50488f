package at.cdes.bo.object;

import at.cdes.bo.data.object.CDESObject;
import at.cdes.bo.data.object.ObjectCodeComparator;
import at.cdes.bo.data.object.ObjectList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ObjectListHelper {

	/**
	 * Checks if the obj.getCode() is used by another object in the list
	 * 
	 * @param objectList
	 *            The list that is checked against
	 * @param obj
	 *            The object that is trying to get a code
	 * @return True, if another object in the list (with a different id) has
	 *         the same code, ignoring case, false otherwise.
	 */
	public static boolean containsObjectCode(ObjectList objectList, CDESObject obj) {
		// The loop runs over a copied list of the map's values rather than over the live view.
		Collection<CDESObject> objects = new ArrayList<CDESObject>();
		objects.addAll(objectList.getObjects().values());
		for (CDESObject object : objects) {
			// Objects with the same id are skipped, so an object never clashes with its own
			// current code. Ids and codes must be non-null on both sides.
			if (!object.getId().equals(obj.getId())) {
				// Both codes are lower-cased, so "AB" and "ab" count as the same code.
				if (object.getCode().toLowerCase().equals(obj.getCode().toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty mutable list, never null, when the list or its object map is null or empty.
	 */
	public static Collection<CDESObject> getObjectsSortedByCode(ObjectList objectList) {
		List<CDESObject> ret = new ArrayList<CDESObject>();
		if (objectList != null) {
			if (objectList.getObjects() != null) {
				if (!objectList.getObjects().isEmpty()) {
					ret.addAll(objectList.getObjects().values());
					Collections.sort(ret, new ObjectCodeComparator());
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * @param objectList
	 *            The object list for which all objects should be retrieved
	 * @return A sorted collection of the objects that are part of the object
	 *         list, including the inactivated ones
	 */
	public static Collection<CDESObject> getAllObjectsSortedByCode(ObjectList objectList) {
		// Unlike getObjectsSortedByCode, this requires a non-null list and object map. Only the
		// inactivated map may be null.
		List<CDESObject> ret = new ArrayList<CDESObject>();
		ret.addAll(objectList.getObjects().values());
		if (objectList.getInactivatedObjects() != null)
		{
			ret.addAll(objectList.getInactivatedObjects().values());
		}
		// Active and inactivated objects are sorted into one sequence, not grouped.
		Collections.sort(ret, new ObjectCodeComparator());
		return ret;
	}

}
