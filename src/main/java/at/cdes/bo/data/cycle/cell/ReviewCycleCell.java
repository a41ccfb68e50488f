/*
 * Holds one cell of a review cycle: its identity, display data, the owning cycle, maps of nodes
 * and of connections, and several flags. Node lookups read the reviewCycleNodes map. Next,
 * previous, first and last follow that map's iteration order, while the sorted variants copy the
 * values into a new list ordered by ReviewCycleNodePositionComparator. The maps are set from
 * outside and handed back as is, so callers work on the same map instances. Equality and hash code
 * depend on the id alone.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodePositionComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReviewCycleCell implements CdesDataObject {

    static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String code;
    private String svgColor;
    private ReviewCycle reviewCycle;
    /**
     * Looked up by node id, as getNode queries it with an Integer. Its iteration order decides
     * what getNextNode, getPreviousNode, getFirstReviewCycleNode and getLastReviewCycleNode
     * return, and that order need not match the node positions.
     */
    private Map reviewCycleNodes;
    private Integer position;
    private Map freeReviewCycleNodes;
    private Map incommingConnections;
    private Map leavingConnections;
    private ReviewCycleEntryCondition reviewCycleEntryCondition;
    private boolean endCell;
    private boolean documentVersionDeletable;
    private Map leavingInvalidationUploadConnections;
    private Map leavingRevisionUploadConnections;
    private boolean asBuiltUnchangedDestination;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReviewCycle getReviewCycle() {
        return reviewCycle;
    }

    public void setReviewCycle(ReviewCycle reviewCycle) {
        this.reviewCycle = reviewCycle;
    }

    public Map getReviewCycleNodes() {
        return reviewCycleNodes;
    }

    public void setReviewCycleNodes(Map reviewCycleNodes) {
        this.reviewCycleNodes = reviewCycleNodes;
    }

    public Map getIncommingConnections() {
        return incommingConnections;
    }

    public void setIncommingConnections(Map incommingConnections) {
        this.incommingConnections = incommingConnections;
    }

    public Map getLeavingConnections() {
        return leavingConnections;
    }

    public void setLeavingConnections(Map leavingConnections) {
        this.leavingConnections = leavingConnections;
    }

    /**
     * Returns null when the node map is unset or nodeId is null; otherwise it is a direct map
     * lookup, so an unknown id also yields null.
     */
    public ReviewCycleNode getNode(Integer nodeId) {
        if (this.reviewCycleNodes == null) {
            getReviewCycleNodes();
        }
        if (this.reviewCycleNodes == null) {
            return null;
        }
        if (nodeId == null) {
            return null;
        }
        return (ReviewCycleNode) this.reviewCycleNodes.get(nodeId);

    }

    /**
     * Scans the values in map iteration order and returns the element right after the one whose id
     * equals actualNode's id, or null if the match is last or absent. Example: with order A, B, C,
     * passing B gives C and passing C gives null. A node in the map with a null id throws
     * NullPointerException when it is compared.
     */
    public ReviewCycleNode getNextNode(ReviewCycleNode actualNode) {
        if (getReviewCycleNodes() == null) {
            return null;
        }
        if (actualNode == null) {
            return null;
        }

        Iterator it = getReviewCycleNodes().values().iterator();
        while (it.hasNext()) {
            ReviewCycleNode node = (ReviewCycleNode) it.next();
            if (node.getId().equals(actualNode.getId())) {
                return it.hasNext() ? (ReviewCycleNode) it.next() : null;
            }
        }
        /* node not found */
        return null;
    }

    public ReviewCycleNode getPreviousNode(ReviewCycleNode actualNode) {
        if (getReviewCycleNodes() == null) {
            return null;
        }
        if (actualNode == null) {
            return null;
        }

        Iterator it = getReviewCycleNodes().values().iterator();
        ReviewCycleNode previous = null;
        while (it.hasNext()) {
            ReviewCycleNode node = (ReviewCycleNode) it.next();
            // The previous != null guard skips a match on the first element instead of returning
            // it, so the first node yields null; with order A, B, C, passing B returns A.
            if (node.getId().equals(actualNode.getId()) && previous != null) {
                return previous;
            }
            previous = node;
        }
        /* node not found */
        return null;
    }

    public ReviewCycleNode getFirstReviewCycleNode() {
        if (getReviewCycleNodes() == null || getReviewCycleNodes().isEmpty()) {
            return null;
        }
        return (ReviewCycleNode) getReviewCycleNodes().values().iterator().next();
    }

    /**
     * Walks the whole iteration to keep the last value seen; an empty map leaves node null, which
     * is returned.
     */
    public ReviewCycleNode getLastReviewCycleNode() {
        if (getReviewCycleNodes() == null) {
            return null;
        }
        Iterator it = getReviewCycleNodes().values().iterator();
        ReviewCycleNode node = null;
        while (it.hasNext()) {
            node = (ReviewCycleNode) it.next();
        }
        return node;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ReviewCycleEntryCondition getReviewCycleEntryCondition() {
        return reviewCycleEntryCondition;
    }

    public void setReviewCycleEntryCondition(ReviewCycleEntryCondition reviewCycleEntryCondition) {
        this.reviewCycleEntryCondition = reviewCycleEntryCondition;
    }

    /**
     * Copies the values into a fresh list before sorting, so reordering or editing the result
     * leaves the map untouched.
     */
    public List<ReviewCycleNode> getReviewCycleNodesSortedByPosition() {
        if (getReviewCycleNodes() == null) {
            return null;
        }
        List<ReviewCycleNode> ret = new ArrayList<ReviewCycleNode>();
        ret.addAll(getReviewCycleNodes().values());
        Collections.sort(ret, new ReviewCycleNodePositionComparator());
        return ret;
    }

    public boolean isEndCell() {
        return endCell;
    }

    public void setEndCell(boolean endCell) {
        this.endCell = endCell;
    }

    public Map getFreeReviewCycleNodes() {
        return freeReviewCycleNodes;
    }

    public void setFreeReviewCycleNodes(Map freeReviewCycleNodes) {
        this.freeReviewCycleNodes = freeReviewCycleNodes;
    }

    public Collection<ReviewCycleNode> getFreeReviewCycleNodesSortedByPosition() {
        // Returns null if either the node map or the free node map is unset, even when the free
        // map alone has entries; only the free nodes are copied, sorted and returned.
        if (getReviewCycleNodes() == null || getFreeReviewCycleNodes() == null) {
            return null;
        }
        List<ReviewCycleNode> ret = new ArrayList<ReviewCycleNode>();
        ret.addAll(getFreeReviewCycleNodes().values());
        Collections.sort(ret, new ReviewCycleNodePositionComparator());
        return ret;
    }

    public ReviewCycleNode getReviewCycleNodeByPosition(int nodePosition) {
        if (getReviewCycleNodes() == null) {
            return null;
        }

        Collection<ReviewCycleNode> nodes = getReviewCycleNodes().values();
        for (ReviewCycleNode node : nodes) {
            // Returns the first node in iteration order whose position equals nodePosition, or
            // null if none matches; unboxing a null position throws NullPointerException.
            if (node.getPosition().intValue() == nodePosition)
                return node;
        }
        return null;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getSvgColor() {
        return svgColor;
    }

    public void setSvgColor(String svgColor) {
        this.svgColor = svgColor;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id feeds the hash, matching equals; a null id gives 31*1+0 = 31.
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Accepts an instance of ReviewCycleCell or of any subclass; two cells whose ids are both
        // null compare equal.
        if (ReviewCycleCell.class.isAssignableFrom(obj.getClass()) == false)
            return false;
        final ReviewCycleCell other = (ReviewCycleCell) obj;
        if (getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!getId().equals(other.getId()))
            return false;
        return true;
    }

    public boolean isDocumentVersionDeletable() {
        return documentVersionDeletable;
    }

    public void setDocumentVersionDeletable(boolean documentVersionDeletable) {
        this.documentVersionDeletable = documentVersionDeletable;
    }

    public Map getLeavingInvalidationUploadConnections() {
        return leavingInvalidationUploadConnections;
    }

    public void setLeavingInvalidationUploadConnections(Map leavingInvalidationUploadConnections) {
        this.leavingInvalidationUploadConnections = leavingInvalidationUploadConnections;
    }

    public Map getLeavingRevisionUploadConnections() {
        return leavingRevisionUploadConnections;
    }

    public void setLeavingRevisionUploadConnections(Map leavingRevisionUploadConnections) {
        this.leavingRevisionUploadConnections = leavingRevisionUploadConnections;
    }

    public void setAsBuiltUnchangedDestination(boolean asBuiltUnchangedDestination) {
        this.asBuiltUnchangedDestination = asBuiltUnchangedDestination;
    }

    public boolean isAsBuiltUnchangedDestination() {
        return asBuiltUnchangedDestination;
    }
}
