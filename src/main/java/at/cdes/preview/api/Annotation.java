package at.cdes.preview.api;

import at.cdes.preview.streams.ByteArrayMimeInputStream;

/**
 * One layer of FDF annotations that the renderer puts onto a plan: a label's fields or a
 * reviewer's redlining.
 */
public class Annotation {

	/**
	 * The annotations can be changed by the viewer.
	 */
	public static final int MODE_EDITABLE = 0;

	/**
	 * The annotations are shown but cannot be changed.
	 */
	public static final int MODE_READ_ONLY = 1;

	/**
	 * The annotations become part of the page, as for a label.
	 */
	public static final int MODE_FLATTEN = 2;

	private final ByteArrayMimeInputStream fdf;
	private final String title;
	private final String author;
	private final String color;
	private final int mode;

	/**
	 * @param fdf the FDF file with the annotations.
	 * @param title the layer's title, e.g. the review node; empty for a label.
	 * @param author the reviewer; empty for a label.
	 * @param color the colour as #RRGGBB, or empty for the annotations' own colours.
	 * @param mode {@link #MODE_EDITABLE}, {@link #MODE_READ_ONLY} or {@link #MODE_FLATTEN}.
	 */
	public Annotation(ByteArrayMimeInputStream fdf, String title, String author, String color, int mode) {
		this.fdf = fdf;
		this.title = title;
		this.author = author;
		this.color = color;
		this.mode = mode;
	}

	public ByteArrayMimeInputStream getFdf() {
		return this.fdf;
	}

	public String getTitle() {
		return this.title;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getColor() {
		return this.color;
	}

	public int getMode() {
		return this.mode;
	}
}
