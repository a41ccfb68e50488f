/*
 * Base for mime sources that serve a stored document version. It holds the injected DAO, file
 * finder, label operations, HPGL renderer and number calculator, and subclasses supply the stream
 * through getMimeStream. getDestinationObject turns a version id into the object planner of that
 * version's document. getDocumentVersionFileName builds a download name from either the calculated
 * document number or the version's name, an optional content suffix and a file type.
 */
package at.cdes.ext.preview;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.PreviewException;
import at.cdes.service.LabelOperations;

public abstract class AbstractDocumentVersionMimeSource implements VisitlessMimeSource {
    private DocumentVersionDAO documentVersionDAO;
    private FileFinder fileFinder;
    private LabelOperations labelOperations;
    private IHPGLRenderer hpglRenderer;
    private NumberCalculator numberCalculator;

    
    public String getActionName() {
        return "downloadDocumentVersion";
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * The first parameter may be null, an Integer, or anything whose toString parses as an int: a
     * Long 42 or the string "42" both give 42, and null is handed to the DAO as is.
     */
    public Object getDestinationObject(Object[] parameters) {
        Object firstParameter = parameters[0];
        Integer id;	
        if (firstParameter == null) {
            id = null;
        } else if (firstParameter instanceof Integer) {
            id = (Integer)parameters[0];
        } else {
            id= Integer.valueOf(parameters[0].toString());
        }
        DocumentVersion dv = getDocumentVersionDAO().get(id);
        return dv.getDocument().getObjectPlanner();
    }

    /**
     * 
     * @param parameters 0 -> DocumentVersionId as Long or Integer
     * @param longName true=long filename suitable for download as excel, pdf ...
     */
    public String getDocumentVersionFileName(Object[] parameters, String mimeType, boolean longName) {
        // Accepts a Long, narrowed with intValue, or an Integer.
        Integer id=null;
        if (parameters[0] instanceof Long) {
            Long longValue = (Long)parameters[0];
            id=longValue.intValue();
        } else {
            id=(Integer)parameters[0];
        }
        DocumentVersion dv = documentVersionDAO.get(id);
        String fileType=null;
        // Asking for a PDF always gives the "pdf" extension; any other mime type uses the
        // version's stored file type.
        if ("application/pdf".equals(mimeType)) {
            fileType="pdf";
        } else {
            fileType=dv.getFileType();	
        }
        // If the calculator reports that the file name includes all parts, the version's own name
        // is used. Otherwise the calculated number is used, falling back to the name when the
        // number is null, and the checked exception is rethrown unchecked.
        Boolean fileNameIncludesAllParts = this.numberCalculator.fileNameIncludesAllParts(dv.getId().longValue());
        Long dvIdL = Long.valueOf(dv.getId().longValue());
        String documentNumberResult = null;
        if (!fileNameIncludesAllParts){
            try {
                documentNumberResult = numberCalculator.getNumberForFileName(dvIdL);
            } catch (NumberCalculatorException e) {
                throw new RuntimeException(e);}
        }
        String versionName = documentNumberResult != null ? documentNumberResult : dv.getName();

        // For example, with version name "A-100", content "Plan" and mime type application/pdf,
        // the long name is "A-100_Plan.pdf" and the short name is "A-100.pdf".
        String filename=versionName
            +(longName ?  "_"+dv.getDocument().getContent() : "" )
            +"." + fileType;
        return filename;
    }

    @Override
    abstract public  IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException;

    protected DocumentVersionDAO getDocumentVersionDAO() {
        return documentVersionDAO;
    }

    protected FileFinder getFileFinder() {
        return fileFinder;
    }

    public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
        this.documentVersionDAO = documentVersionDAO;
    }

    protected LabelOperations getLabelOperations() {
        return labelOperations;
    }

    public void setLabelOperations(LabelOperations labelOperations) {
        this.labelOperations = labelOperations;
    }

    public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
        this.hpglRenderer = hpglRenderer;
    }
    
    public void setFileFinder(FileFinder fileFinder) {
        this.fileFinder = fileFinder;
    }

    public void setNumberCalculator(NumberCalculator numberCalculator) {
        this.numberCalculator = numberCalculator;
    }

    protected IHPGLRenderer getHpglRenderer() {
        return hpglRenderer;
    }

}
