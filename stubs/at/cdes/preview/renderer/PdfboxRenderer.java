/*
 * Stand-in for the plot renderer behind at.cdes.preview.api.IHPGLRenderer, an outside service of
 * the product's host (an HPGL/PDF rasteriser with label pattern matching) that cannot be had. It
 * hands the work on to pdfbox: PDF pages are measured, rotated, stamped, annotated from FDF and
 * rendered to PNG by pdfbox; HPGL plots, which pdfbox cannot read, become a blank page of the
 * plot's extent. Labels are sought on a plan by matching the words of the label's text against
 * the words of the plan's text.
 */
package at.cdes.preview.renderer;

import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.DRMError;
import at.cdes.preview.api.HPGSError;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PDFProperty;
import at.cdes.preview.api.PatternParameters;
import at.cdes.preview.api.PatternSeekResult;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfviewer.PageDrawer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectForm;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.LayerUtility;
import org.apache.pdfbox.util.PDFCloneUtility;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;

public class PdfboxRenderer implements IHPGLRenderer {
	private static final Logger log = Logger.getLogger(PdfboxRenderer.class);

	/**
	 * HPGL plotter units per PDF point: 1016 units per inch, 72 points per inch.
	 */
	private static final double HPGL_UNITS_PER_POINT = 1016.0 / 72.0;

	private static final Pattern HPGL_COMMAND = Pattern.compile("([A-Z]{2})([^A-Z;]*)");

	private static final Pattern HPGL_NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * One word of a page's text with the user-space position of its first character.
	 */
	static class Word {
		final String text;
		final double x;
		final double y;

		Word(String text, double x, double y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}
	}

	// ------------------------------------------------------------------ measuring

	@Override
	public BoundingBoxWithAngle getBoundingBox(FileMimeInputStream plan) throws PreviewException {
		PDDocument doc = load(plan);
		try {
			return box(page(doc, 0));
		} finally {
			close(doc);
		}
	}

	@Override
	public List<BoundingBoxWithAngle> getPageBoundingBoxes(FileMimeInputStream plan) throws PreviewException {
		PDDocument doc = load(plan);
		try {
			List<BoundingBoxWithAngle> ret = new ArrayList<BoundingBoxWithAngle>();
			for (Object page : doc.getDocumentCatalog().getAllPages())
				ret.add(box((PDPage) page));
			return ret;
		} finally {
			close(doc);
		}
	}

	// ------------------------------------------------------------------ PDF output

	@Override
	public IMimeInputStream renderPdf(FileMimeInputStream plan, List<PDFProperty> properties, int angle, String stamp,
			List<Annotation> annotations) throws PreviewException {
		PDDocument doc = load(plan);
		try {
			finishPdf(doc, angle, stamp, annotations, properties);
			return pdfStream(doc, plan);
		} catch (IOException e) {
			throw new IOError("Error rendering PDF of [" + plan.getUniqueName() + "]", e);
		} finally {
			close(doc);
		}
	}

	@Override
	public IMimeInputStream mergePdfWithAnnotations(FileMimeInputStream label, int labelAngle, FileMimeInputStream plan, int angle,
			List<Annotation> annotations, String stamp, List<PDFProperty> properties) throws PreviewException {
		PDDocument doc = merge(label, plan);
		try {
			finishPdf(doc, angle, stamp, annotations, properties);
			return pdfStream(doc, plan);
		} catch (IOException e) {
			throw new IOError("Error merging label [" + label.getUniqueName() + "] with [" + plan.getUniqueName() + "]", e);
		} finally {
			close(doc);
		}
	}

	@Override
	public IMimeInputStream mergeWithAnnotations(FileMimeInputStream label, int labelAngle, FileMimeInputStream plan, int angle,
			List<Annotation> annotations, String stamp) throws PreviewException {
		return mergePdfWithAnnotations(label, labelAngle, plan, angle, annotations, stamp, null);
	}

	@Override
	public IMimeInputStream insertAnnotations(FileMimeInputStream plan, int angle, String stamp, List<Annotation> annotations)
			throws PreviewException {
		return renderPdf(plan, null, angle, stamp, annotations);
	}

	// ------------------------------------------------------------------ PNG output

	@Override
	public IMimeInputStream renderPngByPixelSize(FileMimeInputStream plan, int pixelSize, boolean antialias, int angle, String stamp,
			List<Annotation> annotations) throws PreviewException {
		PDDocument doc = load(plan);
		try {
			PDPage page = prepare(doc, annotations);
			PDRectangle crop = page.findCropBox();
			double scale = pixelSize / Math.max(crop.getWidth(), crop.getHeight());
			return pngStream(render(page, crop, angle, scale, null, null, antialias, stamp), plan);
		} finally {
			close(doc);
		}
	}

	@Override
	public IMimeInputStream renderPngByResolution(FileMimeInputStream plan, int resolution, boolean antialias, int angle, String stamp,
			List<Annotation> annotations) throws PreviewException {
		return renderPngPageByResolution(plan, 0, resolution, antialias, angle, stamp, annotations);
	}

	@Override
	public IMimeInputStream renderPngPageByResolution(FileMimeInputStream plan, Integer ipage, int resolution, boolean antialias,
			int angle, String stamp, List<Annotation> annotations) throws PreviewException {
		PDDocument doc = load(plan);
		try {
			prepare(doc, annotations);
			PDPage page = page(doc, ipage);
			return pngStream(render(page, page.findCropBox(), angle, resolution / 72.0, null, null, antialias, stamp), plan);
		} finally {
			close(doc);
		}
	}

	@Override
	public IMimeInputStream renderPngTileByResolution(FileMimeInputStream plan, double resolution, boolean antialias,
			BoundingBoxWithAngle tileBox, String stamp, List<Annotation> annotations) throws PreviewException {
		PDDocument doc = load(plan);
		try {
			PDPage page = prepare(doc, annotations);
			return pngStream(render(page, rectangle(tileBox), tileBox.getAngle(), resolution / 72.0, null, null, antialias, stamp), plan);
		} finally {
			close(doc);
		}
	}

	// ------------------------------------------------------------------ comparing

	@Override
	public IMimeInputStream comparePngByPixelSize(FileMimeInputStream plan1, int angle1, FileMimeInputStream plan2, int angle2,
			Integer pixelSize, boolean antialias) throws PreviewException {
		PDDocument doc1 = load(plan1);
		PDDocument doc2 = null;
		try {
			doc2 = load(plan2);
			PDRectangle crop1 = page(doc1, 0).findCropBox();
			PDRectangle crop2 = page(doc2, 0).findCropBox();
			double extent = Math.max(Math.max(crop1.getWidth(), crop1.getHeight()), Math.max(crop2.getWidth(), crop2.getHeight()));
			return compare(doc1, angle1, doc2, angle2, pixelSize / extent, antialias, plan1);
		} finally {
			close(doc1);
			close(doc2);
		}
	}

	@Override
	public IMimeInputStream comparePngByResolution(FileMimeInputStream plan1, int angle1, FileMimeInputStream plan2, int angle2,
			Double resolution, boolean antialias) throws PreviewException {
		PDDocument doc1 = load(plan1);
		PDDocument doc2 = null;
		try {
			doc2 = load(plan2);
			return compare(doc1, angle1, doc2, angle2, resolution / 72.0, antialias, plan1);
		} finally {
			close(doc1);
			close(doc2);
		}
	}

	@Override
	public IMimeInputStream comparePngTileByResolution(FileMimeInputStream plan1, BoundingBoxWithAngle box1, FileMimeInputStream plan2,
			BoundingBoxWithAngle box2, double resolution, boolean antialias, int width, int height) throws PreviewException {
		PDDocument doc1 = load(plan1);
		PDDocument doc2 = null;
		try {
			doc2 = load(plan2);
			double scale = resolution / 72.0;
			BufferedImage image1 = render(page(doc1, 0), rectangle(box1), box1.getAngle(), scale, width, height, antialias, null);
			BufferedImage image2 = render(page(doc2, 0), rectangle(box2), box2.getAngle(), scale, width, height, antialias, null);
			return pngStream(overlay(image1, image2), plan1);
		} finally {
			close(doc1);
			close(doc2);
		}
	}

	// ------------------------------------------------------------------ label seeking

	/**
	 * Every pair of equal words on label and plan votes for the offset between them, rounded to
	 * whole points; each offset with votes becomes a candidate. The correlation is the share of the
	 * label's words that agree on the offset, the overlap the share of the moved label's area on
	 * the plan, and the separation the lead of the correlation over the next candidate's.
	 */
	@Override
	public PatternSeekResult seekPattern(FileMimeInputStream plan, FileMimeInputStream label, int labelAngle) throws PreviewException {
		PDDocument planDoc = load(plan);
		PDDocument labelDoc = null;
		try {
			labelDoc = load(label);
			PDPage planPage = page(planDoc, 0);
			PDPage labelPage = page(labelDoc, 0);
			BoundingBoxWithAngle planBox = box(planPage);
			List<Word> labelWords = words(labelDoc);
			List<Word> planWords = words(planDoc);

			Map<String, List<Word>> planWordsByText = new HashMap<String, List<Word>>();
			for (Word w : planWords) {
				List<Word> l = planWordsByText.get(w.text);
				if (l == null) {
					l = new ArrayList<Word>();
					planWordsByText.put(w.text, l);
				}
				l.add(w);
			}
			final Map<String, Integer> votes = new HashMap<String, Integer>();
			for (Word lw : labelWords) {
				List<Word> matches = planWordsByText.get(lw.text);
				if (matches == null)
					continue;
				for (Word pw : matches) {
					String key = Math.round(pw.x - lw.x) + "," + Math.round(pw.y - lw.y);
					Integer n = votes.get(key);
					votes.put(key, n == null ? 1 : n + 1);
				}
			}
			List<String> offsets = new ArrayList<String>(votes.keySet());
			Collections.sort(offsets, (a, b) -> votes.get(b) - votes.get(a));

			PDRectangle labelBox = labelPage.findMediaBox();
			List<PatternParameters> ret = new ArrayList<PatternParameters>();
			for (int i = 0; i < offsets.size() && i < 3; i++) {
				String[] xy = offsets.get(i).split(",");
				double dx = Double.parseDouble(xy[0]);
				double dy = Double.parseDouble(xy[1]);
				double correlation = Math.min(1.0, votes.get(offsets.get(i)) / (double) labelWords.size());
				double next = i + 1 < offsets.size() ? Math.min(1.0, votes.get(offsets.get(i + 1)) / (double) labelWords.size()) : 0.0;
				double overlap = overlap(labelBox, dx, dy, planBox);
				ret.add(new PatternParameters(labelAngle, correlation, overlap, correlation - next, dx, dy));
			}
			return new PatternSeekResult(planBox, ret.toArray(new PatternParameters[ret.size()]));
		} catch (IOException e) {
			throw new IOError("Error reading the text of [" + plan.getUniqueName() + "] or [" + label.getUniqueName() + "]", e);
		} finally {
			close(planDoc);
			close(labelDoc);
		}
	}

	private static double overlap(PDRectangle labelBox, double dx, double dy, BoundingBoxWithAngle planBox) {
		double w = Math.min(labelBox.getUpperRightX() + dx, planBox.getUrx()) - Math.max(labelBox.getLowerLeftX() + dx, planBox.getLlx());
		double h = Math.min(labelBox.getUpperRightY() + dy, planBox.getUry()) - Math.max(labelBox.getLowerLeftY() + dy, planBox.getLly());
		if (w <= 0 || h <= 0)
			return 0.0;
		return w * h / (labelBox.getWidth() * labelBox.getHeight());
	}

	/**
	 * The words of the first page: characters in content order, split at white space and where
	 * the next character does not continue the line.
	 */
	private static List<Word> words(PDDocument doc) throws IOException {
		final List<Word> ret = new ArrayList<Word>();
		PDFTextStripper stripper = new PDFTextStripper() {
			private StringBuilder text = new StringBuilder();
			private double x0, y0, nextX, lastY, size;

			@Override
			protected void processTextPosition(TextPosition c) {
				double x = c.getTextPos().getXPosition();
				double y = c.getTextPos().getYPosition();
				String s = c.getCharacter();
				boolean continues = this.text.length() > 0 && Math.abs(y - this.lastY) < 0.5 * this.size
						&& Math.abs(x - this.nextX) < 0.5 * this.size;
				if (!continues)
					flush();
				if (s.trim().isEmpty()) {
					flush();
				} else {
					if (this.text.length() == 0) {
						this.x0 = x;
						this.y0 = y;
					}
					this.text.append(s);
				}
				this.nextX = x + c.getWidth();
				this.lastY = y;
				this.size = Math.max(c.getFontSizeInPt(), 1);
			}

			@Override
			protected void endPage(PDPage page) {
				flush();
			}

			private void flush() {
				if (this.text.length() > 1)
					ret.add(new Word(this.text.toString(), this.x0, this.y0));
				this.text.setLength(0);
			}
		};
		stripper.setStartPage(1);
		stripper.setEndPage(1);
		stripper.getText(doc);
		return ret;
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Reads a PDF, or an HPGL plot as a blank page of its extent. Encrypted PDFs are refused.
	 */
	private static PDDocument load(FileMimeInputStream in) throws PreviewException {
		File file = in.getFile();
		byte[] head = new byte[5];
		int n;
		try (InputStream is = new FileInputStream(file)) {
			n = is.read(head);
		} catch (IOException e) {
			throw new IOError("Cannot read [" + file + "]", e);
		}
		if (n == 5 && "%PDF-".equals(new String(head, StandardCharsets.US_ASCII))) {
			PDDocument doc;
			try {
				doc = PDDocument.load(file);
			} catch (IOException e) {
				throw new IOError("Cannot parse PDF [" + file + "]", e);
			}
			if (doc.isEncrypted()) {
				close(doc);
				throw new DRMError("[" + file + "] is encrypted.");
			}
			return doc;
		}
		return blankPlot(file);
	}

	/**
	 * A blank page covering every point the plot's pen reaches with PA, PR, PU or PD.
	 */
	private static PDDocument blankPlot(File file) throws PreviewException {
		String hpgl;
		try {
			hpgl = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new IOError("Cannot read [" + file + "]", e);
		}
		double x = 0, y = 0;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		boolean relative = false;
		Matcher cmd = HPGL_COMMAND.matcher(hpgl);
		while (cmd.find()) {
			String name = cmd.group(1);
			if ("PA".equals(name))
				relative = false;
			else if ("PR".equals(name))
				relative = true;
			else if (!"PU".equals(name) && !"PD".equals(name))
				continue;
			Matcher num = HPGL_NUMBER.matcher(cmd.group(2));
			List<Double> values = new ArrayList<Double>();
			while (num.find())
				values.add(Double.valueOf(num.group()));
			for (int i = 0; i + 1 < values.size(); i += 2) {
				x = relative ? x + values.get(i) : values.get(i);
				y = relative ? y + values.get(i + 1) : values.get(i + 1);
				minX = Math.min(minX, x);
				minY = Math.min(minY, y);
				maxX = Math.max(maxX, x);
				maxY = Math.max(maxY, y);
			}
		}
		if (maxX <= minX || maxY <= minY)
			throw new HPGSError("[" + file + "] holds no HPGL plot with an extent.");
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(new PDRectangle((float) ((maxX - minX) / HPGL_UNITS_PER_POINT), (float) ((maxY - minY) / HPGL_UNITS_PER_POINT))));
		return doc;
	}

	private static PDPage page(PDDocument doc, int ipage) {
		return (PDPage) doc.getDocumentCatalog().getAllPages().get(ipage);
	}

	private static BoundingBoxWithAngle box(PDPage page) {
		PDRectangle media = page.findMediaBox();
		BoundingBoxWithAngle ret = new BoundingBoxWithAngle();
		ret.setLlx((double) media.getLowerLeftX());
		ret.setLly((double) media.getLowerLeftY());
		ret.setUrx((double) media.getUpperRightX());
		ret.setUry((double) media.getUpperRightY());
		ret.setUserUnit(page.getCOSDictionary().getFloat("UserUnit", 1.0f));
		ret.setAngle(normalize(page.findRotation()));
		return ret;
	}

	private static PDRectangle rectangle(BoundingBoxWithAngle box) {
		PDRectangle ret = new PDRectangle();
		ret.setLowerLeftX(box.getLlx().floatValue());
		ret.setLowerLeftY(box.getLly().floatValue());
		ret.setUpperRightX(box.getUrx().floatValue());
		ret.setUpperRightY(box.getUry().floatValue());
		return ret;
	}

	private static int normalize(int angle) {
		return ((angle % 360) + 360) % 360;
	}

	// ------------------------------------------------------------------ editing

	/**
	 * Puts the label's first page at its own coordinates and the plan's first page to the right
	 * of it, bottoms aligned, on one page, so that label annotations in label coordinates land on
	 * the label.
	 */
	private static PDDocument merge(FileMimeInputStream label, FileMimeInputStream plan) throws PreviewException {
		PDDocument labelDoc = load(label);
		PDDocument planDoc = null;
		PDDocument doc = null;
		try {
			planDoc = load(plan);
			PDRectangle l = page(labelDoc, 0).findMediaBox();
			PDRectangle p = page(planDoc, 0).findMediaBox();
			doc = new PDDocument();
			PDRectangle box = new PDRectangle();
			box.setLowerLeftX(l.getLowerLeftX());
			box.setLowerLeftY(l.getLowerLeftY());
			box.setUpperRightX(l.getUpperRightX() + p.getWidth());
			box.setUpperRightY(l.getLowerLeftY() + Math.max(l.getHeight(), p.getHeight()));
			PDPage page = new PDPage(box);
			doc.addPage(page);
			new PDPageContentStream(doc, page).close();
			LayerUtility layers = new LayerUtility(doc);
			PDXObjectForm labelForm = layers.importPageAsForm(labelDoc, 0);
			PDXObjectForm planForm = layers.importPageAsForm(planDoc, 0);
			layers.appendFormAsLayer(page, labelForm, new AffineTransform(), "label");
			layers.appendFormAsLayer(page, planForm,
					AffineTransform.getTranslateInstance(l.getUpperRightX() - p.getLowerLeftX(), l.getLowerLeftY() - p.getLowerLeftY()), "plan");
			// The merged document refers to objects of its sources until it is written, so it is
			// written and read back before they are closed.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			doc.save(os);
			return PDDocument.load(new ByteArrayInputStream(os.toByteArray()));
		} catch (IOException | COSVisitorException e) {
			throw new IOError("Error merging label [" + label.getUniqueName() + "] with [" + plan.getUniqueName() + "]", e);
		} finally {
			close(doc);
			close(labelDoc);
			close(planDoc);
		}
	}

	/**
	 * Rotation, stamp, annotations and properties of a PDF to be served.
	 */
	private static void finishPdf(PDDocument doc, int angle, String stamp, List<Annotation> annotations, List<PDFProperty> properties)
			throws IOException {
		PDPage page = page(doc, 0);
		page.setRotation(normalize(angle));
		if (stamp != null && !stamp.isEmpty())
			stampPdf(doc, page, stamp);
		if (annotations != null)
			insertAnnotations(doc, annotations);
		if (properties == null)
			return;
		PDDocumentInformation info = doc.getDocumentInformation();
		StringBuilder openScript = new StringBuilder();
		for (PDFProperty property : properties) {
			switch (property.getType()) {
			case TITLE:
				info.setTitle(property.getValue());
				break;
			case ANNOTATION:
				info.setSubject(property.getValue());
				break;
			case SUBMIT_MSG:
				openScript.append("app.alert(\"").append(property.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append("\");\n");
				break;
			case WS_SCRIPT:
				COSDictionary aa = new COSDictionary();
				aa.setItem(COSName.getPDFName("WS"), new PDActionJavaScript(property.getValue()));
				doc.getDocumentCatalog().getCOSDictionary().setItem(COSName.AA, aa);
				break;
			}
		}
		if (openScript.length() > 0)
			doc.getDocumentCatalog().setOpenAction(new PDActionJavaScript(openScript.toString()));
	}

	/**
	 * Writes the stamp in red at the top left corner of the page as it is shown, reading upright.
	 */
	private static void stampPdf(PDDocument doc, PDPage page, String stamp) throws IOException {
		PDRectangle crop = page.findCropBox();
		int angle = normalize(page.findRotation());
		float size = Math.max(8f, Math.min(crop.getWidth(), crop.getHeight()) / 40f);
		float margin = size;
		// Corner of the shown top left and the page directions of "right" and "down" as shown.
		double cx, cy, rx, ry, dx, dy;
		switch (angle) {
		case 90:
			cx = crop.getLowerLeftX(); cy = crop.getLowerLeftY(); rx = 0; ry = 1; dx = 1; dy = 0;
			break;
		case 180:
			cx = crop.getUpperRightX(); cy = crop.getLowerLeftY(); rx = -1; ry = 0; dx = 0; dy = 1;
			break;
		case 270:
			cx = crop.getUpperRightX(); cy = crop.getUpperRightY(); rx = 0; ry = -1; dx = -1; dy = 0;
			break;
		default:
			cx = crop.getLowerLeftX(); cy = crop.getUpperRightY(); rx = 1; ry = 0; dx = 0; dy = -1;
			break;
		}
		double x = cx + margin * rx + (margin + size) * dx;
		double y = cy + margin * ry + (margin + size) * dy;
		PDPageContentStream cs = new PDPageContentStream(doc, page, true, true, true);
		try {
			cs.setNonStrokingColor(Color.RED);
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA_BOLD, size);
			cs.setTextRotation(Math.toRadians(angle), x, y);
			cs.drawString(stamp);
			cs.endText();
		} finally {
			cs.close();
		}
	}

	/**
	 * Copies the annotations of each FDF onto the pages their /Page names (counted from 0), with
	 * the layer's author, subject and colour; read-only layers are locked against changes. A free
	 * text annotation without an appearance gets one, so that it shows when rendered.
	 */
	private static void insertAnnotations(PDDocument doc, List<Annotation> annotations) throws IOException {
		PDFCloneUtility cloner = new PDFCloneUtility(doc);
		for (Annotation annotation : annotations) {
			FDFDocument fdf = FDFDocument.load(new ByteArrayInputStream(annotation.getFdf().getData()));
			try {
				COSArray annots = (COSArray) fdf.getCatalog().getFDF().getCOSDictionary().getDictionaryObject(COSName.ANNOTS);
				if (annots == null)
					continue;
				for (int i = 0; i < annots.size(); i++) {
					COSDictionary dict = (COSDictionary) cloner.cloneForNewDocument(annots.getObject(i));
					PDPage page = page(doc, dict.getInt(COSName.PAGE, 0));
					dict.removeItem(COSName.PAGE);
					dict.setItem(COSName.P, page);
					if (annotation.getAuthor() != null && !annotation.getAuthor().isEmpty())
						dict.setString(COSName.T, annotation.getAuthor());
					if (annotation.getTitle() != null && !annotation.getTitle().isEmpty())
						dict.setString("Subj", annotation.getTitle());
					if (annotation.getColor() != null && annotation.getColor().startsWith("#"))
						dict.setItem(COSName.C, colour(Color.decode(annotation.getColor())));
					PDAnnotation pdAnnotation = PDAnnotation.createAnnotation(dict);
					if (annotation.getMode() == Annotation.MODE_READ_ONLY)
						pdAnnotation.setAnnotationFlags(pdAnnotation.getAnnotationFlags() | PDAnnotation.FLAG_READ_ONLY | PDAnnotation.FLAG_LOCKED);
					else if (annotation.getMode() == Annotation.MODE_FLATTEN)
						pdAnnotation.setAnnotationFlags(pdAnnotation.getAnnotationFlags() | PDAnnotation.FLAG_PRINTED | PDAnnotation.FLAG_LOCKED);
					if (dict.getDictionaryObject(COSName.AP) == null && "FreeText".equals(dict.getNameAsString(COSName.SUBTYPE)))
						pdAnnotation.setAppearance(freeTextAppearance(dict));
					List<PDAnnotation> pageAnnotations = page.getAnnotations();
					pageAnnotations.add(pdAnnotation);
					page.setAnnotations(pageAnnotations);
				}
			} finally {
				fdf.close();
			}
		}
	}

	private static COSArray colour(Color c) {
		COSArray ret = new COSArray();
		ret.add(new COSFloat(c.getRed() / 255f));
		ret.add(new COSFloat(c.getGreen() / 255f));
		ret.add(new COSFloat(c.getBlue() / 255f));
		return ret;
	}

	/**
	 * The rectangle filled with the annotation's colour and its contents written line by line in
	 * Helvetica at the size its default appearance names.
	 */
	private static PDAppearanceDictionary freeTextAppearance(COSDictionary dict) throws IOException {
		COSArray rect = (COSArray) dict.getDictionaryObject(COSName.RECT);
		float llx = ((COSNumber) rect.getObject(0)).floatValue();
		float lly = ((COSNumber) rect.getObject(1)).floatValue();
		float urx = ((COSNumber) rect.getObject(2)).floatValue();
		float ury = ((COSNumber) rect.getObject(3)).floatValue();
		float size = 10;
		String da = dict.getString(COSName.DA);
		if (da != null) {
			Matcher m = Pattern.compile("([0-9.]+)\\s+Tf").matcher(da);
			if (m.find())
				size = Float.parseFloat(m.group(1));
		}
		StringBuilder content = new StringBuilder("q\n");
		COSArray c = (COSArray) dict.getDictionaryObject(COSName.C);
		if (c != null && c.size() == 3) {
			content.append(String.format(java.util.Locale.ROOT, "%f %f %f rg 0 0 %f %f re f\n", ((COSNumber) c.getObject(0)).floatValue(),
					((COSNumber) c.getObject(1)).floatValue(), ((COSNumber) c.getObject(2)).floatValue(), urx - llx, ury - lly));
		}
		content.append(String.format(java.util.Locale.ROOT, "0 g BT /Helv %f Tf %f TL 1 %f Td\n", size, size * 1.15f, ury - lly - size));
		String text = dict.getString(COSName.CONTENTS);
		for (String line : (text == null ? "" : text).split("\r\n|\r|\n")) {
			content.append('(');
			for (char ch : line.toCharArray()) {
				if (ch == '(' || ch == ')' || ch == '\\')
					content.append('\\');
				content.append(ch < 256 ? ch : '?');
			}
			content.append(") Tj T*\n");
		}
		content.append("ET Q\n");

		COSStream stream = new COSStream(new RandomAccessBuffer());
		java.io.OutputStream os = stream.createUnfilteredStream();
		os.write(content.toString().getBytes(StandardCharsets.ISO_8859_1));
		os.close();
		stream.setItem(COSName.TYPE, COSName.XOBJECT);
		stream.setItem(COSName.SUBTYPE, COSName.FORM);
		COSArray bbox = new COSArray();
		bbox.add(new COSFloat(0));
		bbox.add(new COSFloat(0));
		bbox.add(new COSFloat(urx - llx));
		bbox.add(new COSFloat(ury - lly));
		stream.setItem(COSName.BBOX, bbox);
		COSDictionary font = new COSDictionary();
		font.setItem(COSName.TYPE, COSName.FONT);
		font.setItem(COSName.SUBTYPE, COSName.TYPE1);
		font.setItem(COSName.BASE_FONT, COSName.getPDFName("Helvetica"));
		font.setItem(COSName.ENCODING, COSName.WIN_ANSI_ENCODING);
		COSDictionary fonts = new COSDictionary();
		fonts.setItem(COSName.getPDFName("Helv"), font);
		COSDictionary resources = new COSDictionary();
		resources.setItem(COSName.FONT, fonts);
		stream.setItem(COSName.RESOURCES, resources);

		PDAppearanceDictionary ret = new PDAppearanceDictionary();
		ret.setNormalAppearance(new PDAppearanceStream(stream));
		return ret;
	}

	// ------------------------------------------------------------------ rendering

	/**
	 * The first page with the annotations put in, ready for rendering.
	 */
	private static PDPage prepare(PDDocument doc, List<Annotation> annotations) throws PreviewException {
		try {
			if (annotations != null)
				insertAnnotations(doc, annotations);
		} catch (IOException e) {
			throw new IOError("Error reading annotations", e);
		}
		return page(doc, 0);
	}

	/**
	 * Renders the region of the page, shown turned clockwise by angle, at scale pixels per point;
	 * the image is width by height pixels when given, else the region's size. The stamp goes to the
	 * top left corner.
	 */
	private static BufferedImage render(PDPage page, PDRectangle region, int angle, double scale, Integer width, Integer height,
			boolean antialias, String stamp) throws PreviewException {
		angle = normalize(angle);
		boolean turned = angle == 90 || angle == 270;
		int w0 = (int) Math.max(1, Math.round(region.getWidth() * scale));
		int h0 = (int) Math.max(1, Math.round(region.getHeight() * scale));
		int w = width != null ? width : (turned ? h0 : w0);
		int h = height != null ? height : (turned ? w0 : h0);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			switch (angle) {
			case 90:
				g.translate(w, 0);
				g.rotate(Math.PI / 2);
				break;
			case 180:
				g.translate(w, h);
				g.rotate(Math.PI);
				break;
			case 270:
				g.translate(0, h);
				g.rotate(-Math.PI / 2);
				break;
			default:
				break;
			}
			g.scale(scale, scale);
			// PageDrawer maps user space y to pageHeight - y.
			int pageHeight = (int) Math.ceil(page.findMediaBox().getUpperRightY());
			g.translate(-region.getLowerLeftX(), -(pageHeight - region.getUpperRightY()));
			g.clip(new java.awt.Rectangle(Math.round(region.getLowerLeftX()) - 1, Math.round(pageHeight - region.getUpperRightY()) - 1,
					Math.round(region.getWidth()) + 2, Math.round(region.getHeight()) + 2));
			PageDrawer drawer = new PageDrawer();
			drawer.drawPage(g, page, new Dimension((int) Math.ceil(page.findMediaBox().getUpperRightX()), pageHeight));
			drawer.dispose();
		} catch (IOException e) {
			throw new IOError("Error rendering page", e);
		} finally {
			g.dispose();
		}
		if (stamp != null && !stamp.isEmpty()) {
			Graphics2D sg = image.createGraphics();
			sg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			int size = Math.max(10, Math.min(w, h) / 40);
			sg.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
			sg.setColor(Color.RED);
			sg.drawString(stamp, size, 2 * size);
			sg.dispose();
		}
		return image;
	}

	private static IMimeInputStream compare(PDDocument doc1, int angle1, PDDocument doc2, int angle2, double scale, boolean antialias,
			FileMimeInputStream name) throws PreviewException {
		PDPage page1 = page(doc1, 0);
		PDPage page2 = page(doc2, 0);
		BufferedImage image1 = render(page1, page1.findCropBox(), angle1, scale, null, null, antialias, null);
		BufferedImage image2 = render(page2, page2.findCropBox(), angle2, scale, null, null, antialias, null);
		return pngStream(overlay(image1, image2), name);
	}

	/**
	 * Both images on white, top left aligned: what only the first shows comes out red, what only
	 * the second shows cyan, what both show grey to black.
	 */
	private static BufferedImage overlay(BufferedImage image1, BufferedImage image2) {
		int w = Math.max(image1.getWidth(), image2.getWidth());
		int h = Math.max(image1.getHeight(), image2.getHeight());
		BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int l1 = luminance(image1, x, y);
				int l2 = luminance(image2, x, y);
				ret.setRGB(x, y, (l2 << 16) | (l1 << 8) | l1);
			}
		}
		return ret;
	}

	private static int luminance(BufferedImage image, int x, int y) {
		if (x >= image.getWidth() || y >= image.getHeight())
			return 255;
		int rgb = image.getRGB(x, y);
		return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
	}

	// ------------------------------------------------------------------ output

	private static IMimeInputStream pdfStream(PDDocument doc, FileMimeInputStream source) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			doc.save(os);
		} catch (COSVisitorException e) {
			throw new IOException(e.getMessage(), e);
		}
		return new ByteArrayMimeInputStream(os.toByteArray(), name(source, "pdf"), "application/pdf");
	}

	private static IMimeInputStream pngStream(BufferedImage image, FileMimeInputStream source) throws PreviewException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", os);
		} catch (IOException e) {
			throw new IOError("Error writing PNG", e);
		}
		return new ByteArrayMimeInputStream(os.toByteArray(), name(source, "png"), "image/png");
	}

	private static String name(FileMimeInputStream source, String extension) {
		String name = source.getPrettyName();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return (dot < 0 ? name : name.substring(0, dot)) + "." + extension;
	}

	private static void close(PDDocument doc) {
		if (doc == null)
			return;
		try {
			doc.close();
		} catch (IOException e) {
			log.warn("Error closing PDF document", e);
		}
	}
}
