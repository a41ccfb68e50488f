/*
 * Produces a PNG comparing two document versions, which must belong to the same document or be
 * linked through an as-built reference in either direction. Parameters [0] and [1] are version ids
 * and [2] is a pixel size. If [3] is a Boolean, angle1 is [4] when present or version 1's preview
 * rotation, angle2 keeps the preview-rotation difference, and a resolution is derived so that the
 * larger bounding box fits the pixel size. Otherwise [3] and [4] are the angles, [5] is an
 * optional antialias flag, and the renderer compares by pixel size. Both file streams are closed
 * in finally.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class CompareDocumentVersionPngMimeSource extends AbstractDocumentVersionMimeSource {

	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		Integer id1 = (Integer)parameters[0];
		Integer id2 = (Integer)parameters[1];
		Integer pixel_sz = (Integer)parameters[2];
		DocumentVersion dv1 = getDocumentVersionDAO().get(id1);
		DocumentVersion dv2 = getDocumentVersionDAO().get(id2);
		
		// The empty statement lets matching versions pass; any other pair is rejected.
		if (   dv1.getDocument().getId().equals(dv2.getDocument().getId())
			|| (((DocumentImpl)dv1.getDocument()).getAsBuiltReference() != null
				&& ((DocumentImpl)dv1.getDocument()).getAsBuiltReference().getId().equals(dv2.getDocument().getId()))
    		|| (((DocumentImpl)dv2.getDocument()).getAsBuiltReference() != null
    			&& ((DocumentImpl)dv2.getDocument()).getAsBuiltReference().getId().equals(dv1.getDocument().getId())))
			;
		else
			throw new IOError("The two document versions belong to different documents.");
		
		int angle1, angle2;
		Double resolution = null;

		boolean antialias = false;
		
		// Only the type of parameters[3] selects this mode; its Boolean value is never read, and
		// antialias stays false.
		if (parameters[3] instanceof Boolean) {
			if (parameters.length > 4)
				angle1 = (Integer) parameters[4];
			else
				angle1 = dv1.getPreviewRotation();
			
			// Example: dv1 at 90 and dv2 at 180 give da = 90, so angle1 = 0 yields angle2 = 90.
			int da = dv2.getPreviewRotation() - dv1.getPreviewRotation();
			angle2 = angle1 + da;

			// Compute the max (xsize,ysize)			
			double xsize1 = dv1.getUrx() - dv1.getLlx();
			double ysize1 = dv1.getUry() - dv1.getLly();

			double xsize2;
			double ysize2;
			   
			// Adding 360 keeps the index non-negative for da down to -360; da = -90 gives 270/90 =
			// 3 and swaps width and height, while da = 180 gives 540/90 % 4 = 2 and keeps them.
			switch((da - -360)/90 % 4) {
			case 1:
			case 3:
				ysize2 = dv2.getUrx() - dv2.getLlx();
				xsize2 = dv2.getUry() - dv2.getLly();
				break;
			default:
				xsize2 = dv2.getUrx() - dv2.getLlx();
				ysize2 = dv2.getUry() - dv2.getLly();
				break;
			}
			
			double xsize = Math.max(xsize1, xsize2);
			double ysize = Math.max(ysize1, ysize2);
			// The factor 72 treats box sizes as 1/72-inch units; for 842 by 595 and pixel_sz 1000,
			// xres is about 85.5 and yres about 121, so 85.5 is chosen and the larger side fits.
			double xres = 72.0 * pixel_sz / xsize;
			double yres = 72.0 * pixel_sz / ysize;
			resolution = Math.min(xres,yres);

		} else {
			angle1 = (Integer) parameters[3];
			angle2 = (Integer) parameters[4];
			
			if (parameters.length > 5)
				antialias = (Boolean)parameters[5];
		}
		
		FileMimeInputStream fileStream1 = null;
		FileMimeInputStream fileStream2 = null;
		try {
			
			File file = getFileFinder().findFile(dv1.getFileName(), CDESFileRepository.PLANREPOSITORY);
			String sUniqueName = getFileFinder().makeUniqueName(dv1.getFileName(), CDESFileRepository.PLANREPOSITORY);
			fileStream1 = new FileMimeInputStream(file, sUniqueName, dv1.getName() + "." + dv1.getFileType(),
					DefaultHttpContext.getInstance().getMimeType(dv1.getFileName()));
			
			file = getFileFinder().findFile(dv2.getFileName(), CDESFileRepository.PLANREPOSITORY);
			sUniqueName = getFileFinder().makeUniqueName(dv2.getFileName(), CDESFileRepository.PLANREPOSITORY);
			fileStream2 = new FileMimeInputStream(file, sUniqueName, dv2.getName() + "." + dv2.getFileType(),
					DefaultHttpContext.getInstance().getMimeType(dv2.getFileName()));
						
			IHPGLRenderer renderer = getHpglRenderer();
			
			final IMimeInputStream ret;
			// A null resolution marks the explicit-angle mode.
			if (resolution == null)
				ret = renderer.comparePngByPixelSize(
						fileStream2, angle2, 
						fileStream1, angle1, 
						pixel_sz, antialias);	
			else
				ret = renderer.comparePngByResolution(
						fileStream2, angle2, 
						fileStream1, angle1, 
						resolution, antialias);	
			return ret;
			
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		} finally {
			// Either stream may still be null if finding a file failed, hence the checks.
			if (null != fileStream1)
				fileStream1.close();
			if (null != fileStream2)
				fileStream2.close();
		}

	}

}
