package at.cdes.controller.aop;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;

import org.aopalliance.intercept.MethodInvocation;

/**
 * interceptor which locks the DocumentVersion
 *
 */
public class DocumentVersionLockInterceptor extends AbstractLockInterceptor {
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.controller.aop.AbstractLockInterceptor#getId(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object getId(MethodInvocation inv) {
		Object [] params = inv.getArguments();
		
		// look for a DocumentVersion with an id or a TemporaryDocumentVersion
		for(int i = 0; i < params.length; i++) {
			// A DocumentVersion with a null id is skipped and the search goes on. A
			// TemporaryDocumentVersion yields its document id rather than a version id.
			if(params[i] instanceof DocumentVersion) {
				DocumentVersion documentVersion = (DocumentVersion) params[i];
				if(documentVersion.getId() != null)
					return ((DocumentVersion) params[i]).getId();
			}else if(params[i] instanceof TemporaryDocumentVersion)
				return ((TemporaryDocumentVersion) params[i]).getDocumentId();
		}
		
		// if there were no usable DocumentVersion parameters look for the ReviewCyclePositionResult
		for(int i = 0; i < params.length; i++) {
			if(params[i] instanceof ReviewCyclePositionResult) {
				return ((ReviewCyclePositionResult) params[i]).getDocumentVersion().getId();
			}
		}
		
		return null;
	}
}
