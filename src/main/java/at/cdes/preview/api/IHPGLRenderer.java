package at.cdes.preview.api;

import at.cdes.preview.streams.FileMimeInputStream;

import java.util.List;

/**
 * The plot renderer: reads plans (HPGL or PDF) and labels and produces PDFs and PNG previews,
 * tiles and comparisons, puts FDF annotations and status stamps onto them, measures pages and seeks
 * labels on plans. Angles are rotations in degrees, multiples of 90, at which a page is shown;
 * boxes are in PDF user space. The input streams are read during the call and stay open; the
 * returned stream belongs to the caller.
 */
public interface IHPGLRenderer {

	/**
	 * @return the box and native rotation of the plan's first page.
	 */
	public BoundingBoxWithAngle getBoundingBox(FileMimeInputStream plan) throws PreviewException;

	/**
	 * @return the box and native rotation of every page, in page order.
	 */
	public List<BoundingBoxWithAngle> getPageBoundingBoxes(FileMimeInputStream plan) throws PreviewException;

	/**
	 * @return the plan as PDF, shown at angle, with the stamp, the annotations and the properties.
	 */
	public IMimeInputStream renderPdf(FileMimeInputStream plan, List<PDFProperty> properties, int angle, String stamp,
			List<Annotation> annotations) throws PreviewException;

	/**
	 * @return the plan as PDF with the label placed beside it, then as {@link #renderPdf}.
	 */
	public IMimeInputStream mergePdfWithAnnotations(FileMimeInputStream label, int labelAngle, FileMimeInputStream plan, int angle,
			List<Annotation> annotations, String stamp, List<PDFProperty> properties) throws PreviewException;

	/**
	 * @return the plan for download with the label placed beside it and the annotations.
	 */
	public IMimeInputStream mergeWithAnnotations(FileMimeInputStream label, int labelAngle, FileMimeInputStream plan, int angle,
			List<Annotation> annotations, String stamp) throws PreviewException;

	/**
	 * @return the plan for download with the annotations put in.
	 */
	public IMimeInputStream insertAnnotations(FileMimeInputStream plan, int angle, String stamp, List<Annotation> annotations)
			throws PreviewException;

	/**
	 * @return a PNG of the first page whose longer side has pixelSize pixels.
	 */
	public IMimeInputStream renderPngByPixelSize(FileMimeInputStream plan, int pixelSize, boolean antialias, int angle, String stamp,
			List<Annotation> annotations) throws PreviewException;

	/**
	 * @return a PNG of the first page at resolution dots per inch.
	 */
	public IMimeInputStream renderPngByResolution(FileMimeInputStream plan, int resolution, boolean antialias, int angle,
			String stamp, List<Annotation> annotations) throws PreviewException;

	/**
	 * @return a PNG of page ipage (counted from 0) at resolution dots per inch.
	 */
	public IMimeInputStream renderPngPageByResolution(FileMimeInputStream plan, Integer ipage, int resolution, boolean antialias,
			int angle, String stamp, List<Annotation> annotations) throws PreviewException;

	/**
	 * @return a PNG of the part of the first page inside tileBox, shown at the box's angle.
	 */
	public IMimeInputStream renderPngTileByResolution(FileMimeInputStream plan, double resolution, boolean antialias,
			BoundingBoxWithAngle tileBox, String stamp, List<Annotation> annotations) throws PreviewException;

	/**
	 * @return a PNG overlaying two plans at the same scale, the longer side pixelSize pixels,
	 *         so that their differences show in colour.
	 */
	public IMimeInputStream comparePngByPixelSize(FileMimeInputStream plan1, int angle1, FileMimeInputStream plan2, int angle2,
			Integer pixelSize, boolean antialias) throws PreviewException;

	/**
	 * @return as {@link #comparePngByPixelSize}, at resolution dots per inch.
	 */
	public IMimeInputStream comparePngByResolution(FileMimeInputStream plan1, int angle1, FileMimeInputStream plan2, int angle2,
			Double resolution, boolean antialias) throws PreviewException;

	/**
	 * @return as {@link #comparePngByResolution} for one tile of each plan, width by height pixels.
	 */
	public IMimeInputStream comparePngTileByResolution(FileMimeInputStream plan1, BoundingBoxWithAngle box1, FileMimeInputStream plan2,
			BoundingBoxWithAngle box2, double resolution, boolean antialias, int width, int height) throws PreviewException;

	/**
	 * Seeks the label, drawn at labelAngle, on the plan's first page.
	 */
	public PatternSeekResult seekPattern(FileMimeInputStream plan, FileMimeInputStream label, int labelAngle) throws PreviewException;
}
