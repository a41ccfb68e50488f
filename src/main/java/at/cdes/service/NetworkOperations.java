/*
 * Declares the service contract for networks and their setup: networks and their persons, network
 * types, sub-project types, master data sets, document number patterns and their defaults, default
 * document types and support contacts. It holds only abstract signatures, so all behaviour lives
 * in implementing classes, and the interface itself shares no state and fixes no call order.
 * Lookups take boxed Integer ids, while writes take entities from the bo.data packages and often
 * return them. Several methods use raw List, Map or Collection, so their element types are
 * unchecked and callers must cast.
 */
package at.cdes.service;

import at.cdes.bo.data.document.DocumentTypeDefault;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.network.Support;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartDefault;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.number.DocumentNumberPartGroupDefault;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.bo.data.project.SubProjectTypeDefault;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface NetworkOperations {

    /**
     * Returns a raw Map, the same declared type that insertNetwork takes for its persons; the
     * signature fixes neither key nor value type.
     */
    public Map getNetworkPersons(Integer networkId);

    public Network getNetwork(Integer networkId);

    public List getAllNetworks();

    /**
     * Persons are passed twice: as a raw Map and as a separate raw List of other network persons
     * to insert, and a Network is returned.
     */
    public Network insertNetwork(Network network, Map networkPersons, List otherNetworkPersonsInsert);

    /**
     * Unlike insertNetwork, the persons arrive as a raw Collection, and the other network persons
     * are split into one List to insert and one to delete.
     */
    public Network updateNetwork(Network network, Collection networkPersons, List otherNetworkPersonsInserts, List otherNetworkPersonsDeletes);

    /**
     * Takes the master data set as an entity, whereas ObjectOperations.updateNetworkObjectTypes
     * takes only its Integer id.
     */
    public void updateNetworkSubProjectTypes(Integer networkId, List<SubProjectType> subProjectTypes, MasterDataSet masterDataSet);

    public List getNetworkTypes();

    public NetworkType getNetworkType(Integer networkTypeId);

    public List getNetworksByPersonId(Integer personId);

    public List getNetworksByOrgPersonId(Integer orgPersonId);

    public List getPersonalNetworks();

    public List getNumberPatternGroups(Integer networkId);

    public List getNumberPatterns(Integer groupId);

    /**
     * Insert and update share one shape: a raw list of parts plus the group, with a
     * DocumentNumberPartGroup returned.
     */
    public DocumentNumberPartGroup insertDocumentNumberParts(List patternList, DocumentNumberPartGroup group);

    public DocumentNumberPartGroup updateDocumentNumberParts(List patternList, DocumentNumberPartGroup group);

    public DocumentNumberPartGroup getNumberPatternGroup(Integer patternGroupId);

    public List getDocumentNumberParts(Integer groupId);

    public List getPossibleDocumentPartsOption();

    public List getAllSupportContacts();

    public List<DocumentTypeDefault> getDocumentTypesDefault();

    public DocumentTypeDefault getDocumentTypeDefault(Integer id);

    public void updateSubProjectTypesDefault(List<SubProjectTypeDefault> subProjectTypeDefaultList, NetworkType networkType);

    public SubProjectTypeDefault getSubProjectTypeDefault(Integer subProjectTypeDefaultId);

    public void deleteSubProjectTypeDefault(SubProjectTypeDefault subProjectTypeDefault);

    public DocumentTypeDefault updateDocumentTypesDefault(DocumentTypeDefault group, List<DocumentTypeDefault> documentTypesDefault);

    public void deleteDocumentTypeDefaultGroup(Integer docTypeDefaultGroupId);

    public List<DocumentTypeDefault> getDocumentTypeDefaultGroupsByNetworkType(Integer networkTypeId);

    public void deleteDocumentTypeDefault(Integer docTypeDefaultId);

    public SubProjectType getSubProjectType(Integer subProjectTypeId);

    public void deleteSubProjectType(SubProjectType subProjectType);

    public void updateNetworkType(NetworkType networkType);

    public MasterDataSet getMasterDataSet(Integer id);

    public void deleteMasterDataSet(MasterDataSet masterDataSet);

    public MasterDataSet insertMasterDataSet(MasterDataSet masterDataSet);

    public MasterDataSet updateMasterDataSet(MasterDataSet masterDataSet);

    public MasterDataSet insertNewDefaultMasterDataSet(Integer networkId, MasterDataSet masterDataSet);

    /**
     * Deletability is a separate boolean query. Every delete in this interface returns void and
     * reports no status, and no signature ties this check to deleteMasterDataSet or
     * deleteMasterDataSetAndTypes.
     */
    public boolean isMasterDataSetDeletable(Integer id);

    public void deleteMasterDataSetAndTypes(Integer id);

    public List getMasterDataSetsByNetwork(Integer networkId);

    public DocumentNumberPart getDocumentNumberPart(Integer documentNumberPartId);

    public void deleteDocumentNumberPart(Integer documentNumberPartId);

    public DocumentNumberPartGroupDefault getNumberPatternGroupDefault(Integer patternGroupId);

    public void deleteDocumentNumberPartGroupDefault(Integer numberPatternGroupDefaultId);

    public DocumentNumberPartDefault getDocumentNumberPartDefault(Integer documentNumberId);

    public void deleteDocumentNumberPartDefault(Integer documentNumberPartId);

    public DocumentNumberPartGroupDefault updateNumberPatternDefault(DocumentNumberPartGroupDefault patternGroupDefault, List<DocumentNumberPartDefault> patternList);

    public DocumentNumberPartGroupDefault insertNumberPatternDefault(DocumentNumberPartGroupDefault patternGroupDefault, List<DocumentNumberPartDefault> patternList);

    public void deleteDocumentNumberPartGroup(Integer documentNumberPartGroupId);

    /**
     * Unlike the id-based lookups, this check takes both the pattern group and the network as
     * entities.
     */
    public boolean getIsNumberPatternDeletable(DocumentNumberPartGroup patternGroup, Network network);

    /**
     * Default patterns are chosen by Integer id and the target network is passed as an entity;
     * nothing is returned.
     */
    public void insertCopiesOfDefaultNumberPatternsIntoNetwork(List<Integer> numberPatternIds, Network network);

    public void deleteSupportContact(Integer id);

    public Support updateSupportContact(Support support);

    public Support getSupportContact(Integer id);

    public Support insertSupportContact(Support support);
    
    public void deleteNetwork(Integer networkId);

}
