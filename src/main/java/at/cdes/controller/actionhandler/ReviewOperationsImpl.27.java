package at.cdes.controller.actionhandler;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultDateComparator;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.bo.data.meta.MetaTag;
import at.cdes.bo.data.meta.PlanningNotificationDateMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.db.dao.MetaInformationDAO;
import at.cdes.db.dao.MetaTagDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.msp.SharepointFileClient;
import at.cdes.oldGwtDto.BBoxWithPage;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.MissingPropertyException;
import at.cdes.oldGwtDto.MissingSignerCertificateException;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationDateMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationTextMetaInformationDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.ReviewCycleCommentResultNodeDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.ReviewException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.TapestryI18nHelper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class ReviewOperationsImpl implements ReviewOperations {

	private UploadFileHandler uploadFileHandler;
	private FileFinder fileFinder;
	private ProjectDAO projectDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	private TaskOperations taskOperations;
	private IHPGLRenderer hpglRenderer;
	private CertificateOperations certificateOperations;
	private PlanningNotificationDAO planningNotificationDAO;
	private MetaInformationDAO metaInformationDAO;
	private MetaTagDAO metaTagDAO;
	private NetworkDAO networkDAO;

	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

	// ------------------------------------------------------------------------

	/**
	 * Collects the comment results of the nodes cross-connected to the actual review cycle node.
	 */
	private List<ReviewCycleCommentResultNodeDTO> getCommentResultDTOs(ReviewCycleNodeResult actualNodeResult,
			ReviewableTask task, ProjectParticipant participant, ReleasedObjectList activeObjectList,
			ReleasedDocumentList activeDocumentList) {
		List<ReviewCycleCommentResultNodeDTO> commentResultNodes = new ArrayList<ReviewCycleCommentResultNodeDTO>();
		ReviewCycleNode actualNode = task.getDocumentVersion().getActualReviewCycleNode();
		if (actualNode.getNodeCrossCommentConnections() != null
				&& !actualNode.getNodeCrossCommentConnections().isEmpty()) {
			ReviewCycleCellResult cellResult = actualNodeResult.getReviewCycleCellResult();
			ProjectParticipation signer = projectParticipationDAO.get(task.getProjectParticipationId());
			Collection<ReviewCycleNodeResult> nodeResultsSortedByPosition = cellResult
					.getReviewCycleNodeResultsSortedByPosition(true);
			for (ReviewCycleNodeResult nodeResult : nodeResultsSortedByPosition) {
				if (actualNode.getNodeCrossCommentConnections().containsKey(nodeResult.getReviewCycleNode().getId())) {
					new ArrayList<ReviewCyclePositionResultDTO>();
					List<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>(
							nodeResult.getReviewCycleNodePositionResults().values());
					Collections.sort(positionResults, new ReviewCyclePositionResultDateComparator());
					List<ReviewCyclePositionResultDTO> commentResults = new ArrayList<ReviewCyclePositionResultDTO>();
					for (ReviewCyclePositionResult positionResult : positionResults) {
						if (positionResult.getDigest() != null && (positionResult.getReviewCycleResultOption() == null
								|| positionResult.getReviewCycleResultOption().getValue() >= 0)) {
							ReviewCyclePositionResult commentResult = insertNewOrGetExistingReviewCyclePositionResult2(
									positionResult, signer, actualNode, participant, task.getDocumentVersion(),
									activeDocumentList, activeObjectList, null);
							String sCommentReferenceComment = Jsoup
									.clean(commentResult.getCommentReference().getComment(), Safelist.basic());
							commentResult.getCommentReference().setComment(sCommentReferenceComment);
							ReviewCyclePositionResultDTO commentResultDTO = CdesDTOHelper
									.getReviewCyclePositionResultDTO(commentResult, false);
							commentResults.add(commentResultDTO);
						}
					}
					if (!commentResults.isEmpty()) {
						commentResultNodes.add(new ReviewCycleCommentResultNodeDTO(
								nodeResult.getDocumentVersion().getVersionPart(),
								TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()),
								commentResults));
					}
				}
			}
			return commentResultNodes;
		}
		return commentResultNodes;
	}

	public void setCertificateOperations(CertificateOperations certificateOperations) {
		this.certificateOperations = certificateOperations;
	}
	
	@Override
	public void signSignatureFolderTaskDTOs(ArrayList<Integer> taskIds, Integer orgPersonId, String password,
			String userLocale) throws MissingSignerCertificateException, WrongPasswordException {

		CDESCertificate signerCertificate = certificateOperations.getSignerCertificate(orgPersonId, false);

		if (signerCertificate == null)
			throw new MissingSignerCertificateException();
		Locale locale = new Locale(userLocale);

		this.signSignatureFolder(taskIds, orgPersonId, signerCertificate, password, locale);

	}

	@Override
	public void signNonReviewTasksDTOs(ArrayList<Integer> taskIds, Integer orgPersonId, String comment, String password,
			String userLocale) throws MissingSignerCertificateException, FrontendException {

		CDESCertificate signerCertificate = certificateOperations.getSignerCertificate(orgPersonId, false);

		if (signerCertificate == null)
			throw new MissingSignerCertificateException();

		Collection<ReviewableTask> tasks = new ArrayList<ReviewableTask>();

		for (Integer taskId : taskIds) {
			ReviewableTask task = (ReviewableTask) taskOperations.getTask(taskId);
			if (task == null)
				throw new ReviewException(2);
			tasks.add(task);
		}

		this.signNonReviewTasks(tasks, orgPersonId, comment, password, signerCertificate);

	}

	/**
	 * @throws MissingPropertyException
	 * @throws IOError
	 * @throws FileHandleException
	 */
	@Override
	public PlanningNotificationDTO saveOrUpdatePlanningNotification(PlanningNotificationDTO planningNotificationDTO,
			List<PlanningNotificationMetaInformationDTO> metaInformationDTOs, String originalFileName,
			IMimeInputStream fileInputStream) throws MissingPropertyException, IOError, FileHandleException, IOException {
		// store meta informations and load planningNotification

		planningNotificationDTO = saveOrUpdatePlanningNotification_intern(planningNotificationDTO, metaInformationDTOs);
		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationDTO.getId());

		// Save stream as attachment
		if (fileInputStream != null && originalFileName != null) {
			InputStream fis = null;
			try {
				fis = DataSourceHelper.toDataSource(fileInputStream).getInputStream();
				String filePath = uploadFileHandler.savePlanningNotificationFile(planningNotification,
						originalFileName, fis);
				planningNotification.setFilename(originalFileName);
				planningNotification.setPath(filePath);
				planningNotification = planningNotificationDAO.update(planningNotification);
			} catch (Exception e) {
				log.info("error occurred while saving the attachment", e);
			} finally {
				try {
					fileInputStream.close();
				} catch (Exception e1) {
				}
			}
		}

		return CdesDTOHelper.getPlanningNotificationDTO(planningNotification, false);
	}

	/**
	 * @throws MissingPropertyException
	 */
	private PlanningNotificationDTO saveOrUpdatePlanningNotification_intern(
			PlanningNotificationDTO planningNotificationDTO,
			List<PlanningNotificationMetaInformationDTO> metaInformationDTOs) throws MissingPropertyException {

		// Load planningNotification
		PlanningNotification planningNotification = null;
		if (planningNotificationDTO.getId() != null) {
			planningNotification = planningNotificationDAO.get(planningNotificationDTO.getId());
		} else {
			planningNotification = new PlanningNotification();
		}

		planningNotification.setTitle(planningNotificationDTO.getTitle());
		planningNotification.setComment(planningNotificationDTO.getComment());
		planningNotification.setFilename(planningNotificationDTO.getFilename());
		planningNotification.setPath(planningNotificationDTO.getPath());
		planningNotification.setType(planningNotificationDTO.getType());

		if (planningNotificationDTO.getNetwork() == null) {
			throw new MissingPropertyException(NetworkDTO.class.getName());
		}
		Network network = networkDAO.get(planningNotificationDTO.getNetwork().getId());
		planningNotification.setNetwork(network);

		PlanningNotificationTemplate template = planningNotificationDAO
				.getTemplate(planningNotificationDTO.getPlanningNotificationTemplate().getId());
		planningNotification.setPlanningNotificationTemplate(template);
		if (planningNotification.getId() == null) {
			planningNotification = planningNotificationDAO.save(planningNotification);
		}

		// Load associated Projects
		if (planningNotificationDTO.getProjects() == null || planningNotificationDTO.getProjects().isEmpty()) {
			List<Project> projects = new ArrayList<Project>(
					projectDAO.getAllPlanningNotificationProjectsFromNetwork(network.getId()));
			if (projects == null || projects.isEmpty()) {
				throw new MissingPropertyException(ProjectDTO.class.getName());
			}

			if (planningNotification.getAssociatedProjects() == null)
				planningNotification.setAssociatedProjects(new HashMap<Integer, Project>());

			for (Project project : projects) {
				planningNotification.getAssociatedProjects().put(project.getId(), project);
			}
		}

		if (planningNotificationDTO.getProjects() != null) {
			if (planningNotification.getAssociatedProjects() == null)
				planningNotification.setAssociatedProjects(new HashMap<Integer, Project>());

			for (ProjectDTO projectDTO : planningNotificationDTO.getProjects().values()) {
				Project project = projectDAO.get(projectDTO.getId());
				planningNotification.getAssociatedProjects().put(project.getId(), project);
			}
		}

		// Save or update meta informations
		if (metaInformationDTOs != null) {

			planningNotification.setPlanningNotificationMetaInformations(
					new HashMap<Integer, PlanningNotificationMetaInformation>());

			for (PlanningNotificationMetaInformationDTO metaDTO : metaInformationDTOs) {

				if (metaDTO.getPlanningNotificationMetaTag() == null) {
					throw new MissingPropertyException(MetaTagDTO.class.getName());
				}

				MetaInformation meta = null;
				if (metaDTO.getId() != null) {
					meta = metaInformationDAO.get(metaDTO.getId());
					if (meta instanceof PlanningNotificationTextMetaInformation) {
						if (((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue().isEmpty()) {
							metaInformationDAO.delete(meta);
							planningNotification.getPlanningNotificationMetaInformations().remove(meta.getId());
							continue;
						}

						((PlanningNotificationTextMetaInformation) meta)
								.setValue(((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue());

					} else if (meta instanceof PlanningNotificationDateMetaInformation) {
						if (((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue() == null) {
							metaInformationDAO.delete(meta);
							planningNotification.getPlanningNotificationMetaInformations().remove(meta.getId());
							continue;
						}

						Date value = ((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue();

						Calendar metaInfoDate = Calendar.getInstance();
						metaInfoDate.setTime(value);

						((PlanningNotificationDateMetaInformation) meta).setValue(metaInfoDate);
					}

				} else {

					if (metaDTO instanceof PlanningNotificationTextMetaInformationDTO) {

						if (((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue().isEmpty()) {
							continue;
						}

						meta = new PlanningNotificationTextMetaInformation();

						((PlanningNotificationTextMetaInformation) meta)
								.setValue(((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue());
					}

					else if (metaDTO instanceof PlanningNotificationDateMetaInformationDTO) {

						if (((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue() == null) {
							continue;
						}

						meta = new PlanningNotificationDateMetaInformation();

						Date value = ((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue();

						Calendar metaInfoDate = Calendar.getInstance();
						metaInfoDate.setTime(value);

						((PlanningNotificationDateMetaInformation) meta).setValue(metaInfoDate);
					}

				}

				((PlanningNotificationMetaInformation) meta).setPlanningNotification(planningNotification);

				MetaTag metaTag = null;
				if (metaDTO.getPlanningNotificationMetaTag().getId() == null) {
					metaTag = new MetaTag();
					metaTag.setName(metaDTO.getPlanningNotificationMetaTag().getName());
					metaTag = metaTagDAO.save(metaTag);
				} else {
					metaTag = metaTagDAO.get(metaDTO.getPlanningNotificationMetaTag().getId());
				}
				meta.setMetaTag(metaTag);

				if (metaDTO.getId() == null) {
					meta = metaInformationDAO.save(meta);
				} else {
					meta = metaInformationDAO.update(meta);
				}

				planningNotification.getPlanningNotificationMetaInformations().put(meta.getId(),
						(PlanningNotificationMetaInformation) meta);
			}
		}

		planningNotification = planningNotificationDAO.update(planningNotification);
		return CdesDTOHelper.getPlanningNotificationDTO(planningNotification, false);
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#deletePlanningNotification(java.lang.Integer)
	 */
	@Override
	public void deletePlanningNotification(Integer planningNotificationId) {
		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);

		List<PlanningNotificationOrder> orders = new ArrayList<PlanningNotificationOrder>(
				planningNotification.getPlanningNotificationOrders().values());
		for (PlanningNotificationOrder order : orders) {
			deletePlanningNotificationOrder(order.getId());
			planningNotification.getPlanningNotificationOrders().remove(order.getId());
		}

		List<PlanningNotificationMetaInformation> PNMetaInfos = new ArrayList<PlanningNotificationMetaInformation>(
				planningNotification.getPlanningNotificationMetaInformations().values());

		for (PlanningNotificationMetaInformation PNMetaInfo : PNMetaInfos) {
			PNMetaInfo.getId();
			MetaInformation metaInfo = metaInformationDAO.get(PNMetaInfo.getId());

			metaInformationDAO.delete(metaInfo);
			planningNotification.getPlanningNotificationMetaInformations().remove(metaInfo.getId());
		}

		planningNotification = planningNotificationDAO.update(planningNotification);

		if (planningNotification.getType() != 1) {
			deletePlanningNotificationFile(planningNotificationId);
		}

		planningNotificationDAO.delete(planningNotification);
	}

	/**
	 * Get page bounding boxes of a planning notification
	 * 
	 * @return planning notification page bounding boxes
	 * @throws FileHandleException
	 * @throws PreviewException
	 */
	@Override
	public List<BBoxWithPage> getPlanningNotificationPageBBoxes(Integer planningNotificationId, String domain,
			String username, String password) throws FileHandleException, PreviewException {
		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);
		FileMimeInputStream stream = null;
		File file = null;
		String unique = null;
		if (planningNotification.getType() == 1) {
			SharepointFileClient client = new SharepointFileClient();
			client.initialize(domain, username, password);

			InputStream is = client.getFile(planningNotification.getPath());

			OutputStream os = null;
			try {
				file = fileFinder.buildFile(planningNotification.getFilename(), CDESFileRepository.TEMPREPOSITORY);
				unique = fileFinder.makeUniqueName(planningNotification.getFilename(),
						CDESFileRepository.TEMPREPOSITORY);
				os = FileUtils.openOutputStream(file);
				int read = 0;
				byte[] bytes = new byte[1024];
				while ((read = is.read(bytes)) != -1) {
					os.write(bytes, 0, read);
				}
				is.close();
				os.flush();
				os.close();
			} catch (FileNotFoundException e) {
				log.error("File '" + planningNotification.getFilename() + "' not found.", e);
			} catch (IOException e) {
				log.error("Error while operation on file '" + planningNotification.getFilename() + "'.", e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					log.error("Could not close streams.", e);
				}
			}
		} else {
			file = fileFinder.findFile(planningNotification.getPath(),
					CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
			unique = fileFinder.makeUniqueName(planningNotification.getPath(),
					CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
		}
		stream = new FileMimeInputStream(file, unique, planningNotification.getFilename(),
				DefaultHttpContext.getInstance().getMimeType(planningNotification.getPath()));
		List<BoundingBoxWithAngle> r = new ArrayList<BoundingBoxWithAngle>();
		try {
			r = hpglRenderer.getPageBoundingBoxes(stream);
		} catch (PreviewException e) {
			log.error("hpglRenderer.getPageBoundingBoxes throws PreviewException.", e);
			throw new PreviewException(e.getMessage());
		} catch (Exception e) {
			log.error("hpglRenderer.getPageBoundingBoxes throws exception.", e);
		}
		List<BBoxWithPage> ret = new ArrayList<BBoxWithPage>(r.size());
		for (int i = 0; i < r.size(); ++i) {

			BoundingBoxWithAngle bb = r.get(i);

			BBoxWithPage bbox = new BBoxWithPage();
			bbox.setIpage(i);
			bbox.setLlx(bb.getLlx());
			bbox.setLly(bb.getLly());
			bbox.setUrx(bb.getUrx());
			bbox.setUry(bb.getUry());
			ret.add(bbox);
		}
		return ret;
	}

}
