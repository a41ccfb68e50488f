/*
 * Builds an XHTML table of contents for a plan archive with StAX and stores it as index.html in a
 * zip stream. writeTableOfContents drives the work. It calls renderDocument, which writes into an
 * in-memory buffer: the head, the header, a context bar, an optional error box, and a sortable,
 * filterable, paged table of entries. renderDocument uses writeNavRow for the two paging rows and
 * br for line breaks. The page links archive.css and table.js in its head, and the table's class
 * tokens, element ids and inline handlers refer to each other, so they must stay consistent. After
 * rendering, the writer is flushed and closed, and the buffered bytes become the zip entry.
 */
package at.cdes.controller.helper;

import at.cdes.bo.data.document.ArchiveBulkDownloadEntry;
import at.cdes.bo.data.project.SubProject;
import at.cdes.controller.apiHelper.ArchiveHelper;
import at.cdes.util.ArchiveJobStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Each instance owns one writer and one buffer, and writeTableOfContents closes the writer, so one
 * instance serves a single table of contents; create a new one for each archive.
 */
public class ArchiveTableOfContentsWriter {

	/**
	 * Used only by writeTableOfContents, for a rendering failure before it is rethrown and for
	 * problems when closing the writer.
	 */
	private static Logger log = Logger
			.getLogger(ArchiveTableOfContentsWriter.class);

	/**
	 * Created once in the constructor over out, and every helper writes through it, so start and
	 * end calls must pair up across renderDocument and writeNavRow.
	 */
	private XMLStreamWriter writer;
	/**
	 * Holds the whole serialized page in memory until writeTableOfContents copies it into the zip
	 * entry, so its size grows with the number of entries.
	 */
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Translates the German interface texts passed to tr and is handed to ArchiveHelper when
	 * resource paths are built.
	 */
	private I18n i18n;

	/**
	 * Throws FactoryConfigurationError when no StAX implementation can be loaded, and
	 * XMLStreamException when the writer cannot be created.
	 */
	public ArchiveTableOfContentsWriter(I18n i18n) throws XMLStreamException,
			FactoryConfigurationError {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		// The writer encodes as UTF-8, which the XML declaration and the meta content type also
		// declare; changing one without the others would mislabel the bytes.
		writer = factory.createXMLStreamWriter(out, "utf-8");
		this.i18n = i18n;
	}

	/**
	 * Writes the complete page in one pass, opening and closing elements strictly in nesting
	 * order, and must run before the writer is flushed and closed. A null context leaves the
	 * context bar empty, and a null status, or one without error messages, skips the error box.
	 * enableCustomerLogo only adds the cHeaderImage div.
	 */
	public void renderDocument(Collection<ArchiveBulkDownloadEntry> entries,
			SubProject context, ArchiveJobStatus status,
			boolean enableCustomerLogo) throws XMLStreamException {

		// Writes only the XML declaration, and the encoding named here has to match the one the
		// writer was created with.
		writer.writeStartDocument("utf-8", "1.0");
		this.br();

		// writeDTD copies the string verbatim, so the doctype must be complete here, including its
		// embedded line break.
		writer.writeDTD("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \n"
				+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		this.br();
		this.br();

		writer.writeStartElement("html");
		// Must come right after the html start tag, because namespace declarations, like
		// attributes, can only be written while the start tag is still open.
		writer.writeDefaultNamespace("http://www.w3.org/1999/xhtml");
		this.br();
		{
			// head
			writer.writeStartElement("head");
			this.br();

			{
				// head-meta
				writer.writeStartElement("meta");
				writer.writeAttribute("http-equiv", "Content-Type");
				writer.writeAttribute("content", "text/html;charset=UTF-8");
				writer.writeEndElement();
				this.br();
			}

			{
				// head-title
				writer.writeStartElement("title");
				writer.writeCharacters(i18n.tr("Inhaltsverzeichnis"));
				writer.writeEndElement();
				this.br();
			}

			{
				// head-css
				writer.writeEmptyElement("link");
				writer.writeAttribute("rel", "stylesheet");
				writer.writeAttribute("type", "text/css");
				writer.writeAttribute("href",
						ArchiveHelper.getHTMLRessourcePath(i18n, "archive.css"));
				this.br();
			}

			{
				// head-script
				writer.writeStartElement("script");
				writer.writeAttribute("language", "JavaScript");
				writer.writeAttribute("type", "text/javascript");
				writer.writeAttribute("src",
						ArchiveHelper.getHTMLRessourcePath(i18n, "table.js"));
				// Writing empty text closes the start tag, so the script element gets its own end
				// tag and not a self-closing form, which HTML parsers treat as an unclosed script.
				writer.writeCharacters("");
				writer.writeEndElement();
				this.br();
			}
			writer.writeEndElement();
			this.br();

		}

		writer.writeStartElement("body");
		this.br();
		{
			// body-script
			writer.writeStartElement("script");
			writer.writeAttribute("language", "JavaScript");
			writer.writeAttribute("type", "text/javascript");
			// This script element has no src, so this text becomes the inline script body; it
			// calls initTable once the page has loaded.
			writer.writeCharacters("window.onload = function () { initTable(); };\n");
			writer.writeEndElement();
			this.br();

			// body-header
			writer.writeStartElement("div");
			{
				// body-header-background
				writer.writeAttribute("id", "cHeaderBgLeft");
				// The id is written before this newline because attributes are accepted only while
				// the start tag is open, and any text ends that window.
				this.br();
				{
					// body-header-customer
					if (enableCustomerLogo) {
						writer.writeStartElement("div");
						writer.writeAttribute("id", "cHeaderImage");
						writer.writeEndElement();
						this.br();
					}
				}

				{
					// body-header-logo
					writer.writeStartElement("div");
					writer.writeAttribute("id", "cHeaderLogo");
					writer.writeEndElement();
				}
				// Closes the cHeaderBgLeft div, which wraps the optional customer div and the logo
				// div.
				writer.writeEndElement();
				this.br();
			}

			{
				// body-context
				writer.writeStartElement("div");
				writer.writeAttribute("id", "context");

				// Without a subproject the context div is written empty. With one, it shows the
				// network, the project code and name, then the subproject code and name, each
				// behind a bold translated label.
				if (context != null) {
					{
						writer.writeStartElement("strong");
						writer.writeCharacters(i18n.tr("Netzwerk") + ": ");
						writer.writeEndElement();
						// The getters are chained without null checks, so a context passed here
						// needs a project, and that project needs a network.
						writer.writeCharacters(context.getProject()
								.getNetwork().getName());
					}

					{
						writer.writeStartElement("strong");
						writer.writeCharacters(" " + i18n.tr("Projekt") + ": ");
						writer.writeEndElement();
						writer.writeCharacters(context.getProject().getCode()
								+ " "
								+ context.getProject().getName());
					}

					{
						writer.writeStartElement("strong");
						writer.writeCharacters(" " + i18n.tr("Subprojekt")
								+ ": ");
						writer.writeEndElement();
						writer.writeCharacters(context.getCode() + " "
								+ context.getName());
					}

					this.br();
				}
				writer.writeEndElement();
			}

			{
				// body-linie
				writer.writeEmptyElement("div");
				writer.writeAttribute("id", "cLinie");
				this.br();
			}

			{
				// body-scroller
				writer.writeStartElement("div");
				writer.writeAttribute("id", "cScroller");
				this.br();
				{
					// body-container
					writer.writeStartElement("div");
					writer.writeAttribute("id", "cContainer");
					this.br();
					{
						// body-content
						writer.writeStartElement("div");
						writer.writeAttribute("id", "cContent");
						this.br();
						{
							// headline
							writer.writeStartElement("div");
							writer.writeAttribute("id", "headline");
							// Stamps the headline with the current time at minute precision in the
							// default time zone, taken at the moment of rendering.
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// The translated template must keep its %s, which String.format fills
							// with the timestamp; a translation with a second placeholder would
							// make String.format throw for the missing argument.
							writer.writeCharacters(String.format(i18n
									.tr("Inhaltsverzeichnis Planarchiv vom %s"), df
									.format(Calendar.getInstance().getTime())));
							writer.writeEndElement();
							this.br();

							// Error-Handling
							if (status != null
									&& status.getErrorMessages() != null
									&& !status.getErrorMessages().isEmpty()) {

								// Shown only when status carries at least one error message. The
								// box nests a legend holding a one-row table with an icon and a
								// warning text, followed by a list of every message.
								writer.writeStartElement("div");
								{
									// Fieldset
									writer.writeStartElement("fieldset");
									writer.writeStartElement("legend");
									{
										// Table
										writer.writeStartElement("table");
										writer.writeAttribute("cellspacing",
												"0");
										writer.writeAttribute("cellpadding", "3");
										{
											// Columns
											writer.writeStartElement("colgroup");
											// Two columns, 20px for the error icon and 620px for
											// the warning text.
											writer.writeEmptyElement("col");
											writer.writeAttribute("width",
													"20px");
											writer.writeEmptyElement("col");
											writer.writeAttribute("width",
													"620px");
											writer.writeEndElement();

											// Table-Body
											writer.writeStartElement("tr");
											{
												writer.writeStartElement("td");
												writer.writeEmptyElement("img");
												writer.writeAttribute(
														"src",
														ArchiveHelper
																.getHTMLRessourcePath(
																		i18n,
																		"error_small.png"));
												writer.writeAttribute("title",
														i18n.tr("Fehler"));
												// Closes the td; the img was an empty element, so no
												// end call is spent on it.
												writer.writeEndElement();

												writer.writeStartElement("td");
												writer.writeStartElement("b");
												writer.writeCharacters(i18n
														.tr("Beim Erstellen des Planarchivs sind Fehler aufgetreten, die betroffenen Dateien wurden dem Archiv möglicherweise nicht hinzugefügt."));
												writer.writeEndElement();
												writer.writeEndElement();
											}
											writer.writeEndElement();
										}
										// Closes the table and then the legend, so the message
										// list below sits in the fieldset after the legend.
										writer.writeEndElement();
										writer.writeEndElement();

										writer.writeStartElement("ul");
										for (String msg : status
												.getErrorMessages()) {
											writer.writeStartElement("li");
											// writeCharacters escapes markup characters, so each
											// message appears as plain text.
											writer.writeCharacters(msg);
											writer.writeEndElement();
										}
										writer.writeEndElement();
									}
									writer.writeEndElement();
								}
								writer.writeEndElement();
								this.br();
							}

						}
						{
							// table
							writer.writeStartElement("table");
							// The page-size select in writeNavRow looks up the table by the id
							// tabl, so the id and that handler must change together.
							writer.writeAttribute("id", "tabl");
							// The class tokens configure sorting, filtering, striping with the
							// class alternate and paging at 10 rows, and they name the span ids
							// for the current page, the page count and the filtered and total row
							// counts. The 10 matches the option preselected in writeNavRow. t1page
							// and t1pages go to the header navigation row, and t1filtercount and
							// t1allcount to the footer spans.
							writer.writeAttribute(
									"class",
									"base table-autosort table-autofilter"
											+ " table-stripeclass:alternate"
											+ " table-autopage:10"
											+ " table-page-number:t1page"
											+ " table-page-count:t1pages"
											+ " table-filtered-rowcount:t1filtercount"
											+ " table-rowcount:t1allcount");
							writer.writeAttribute("cellspacing", "0");
							writer.writeAttribute("cellpadding", "3");
							this.br();
							{
								// colspecs
								writer.writeStartElement("colgroup");
								this.br();
								
								// Corner
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width: 6px;");
								this.br();
								
								// Plannummer
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:180px;");
								this.br();
								
								// Titel
								writer.writeEmptyElement("col");
								this.br();
								
								// Planer
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:150px;");
								this.br();
								
								// Objekt
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:120px;");
								this.br();
								
								// Objektblatt
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:120px;");
								this.br();
								
								// km
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:100px;");
								this.br();
								
								// Status
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:80px;");
								this.br();
								
								// Datei
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width:60px;");
								this.br();
								
								// Corner
								writer.writeEmptyElement("col");
								writer.writeAttribute("style", "width: 6px;");
								this.br();
								writer.writeEndElement();
								this.br();
							}
							{
								// thead
								writer.writeStartElement("thead");
								this.br();
								{
									// thead-navigation
									this.writeNavRow("t1page", "t1pages", "", true);
									// thead-labels
									writer.writeStartElement("tr");
									this.br();
									{
										// Corner
										writer.writeEmptyElement("th");
										writer.writeAttribute("class",
												"cornerTopLeft");
										this.br();
									}
									 {
										// Plannummer
										writer.writeStartElement("th");
										// Sortable by default; the text box below filters this
										// column by passing this header element to Table.filter on
										// each key release.
										writer.writeAttribute("class",
												"table-sortable:default");
										writer.writeAttribute("id", "dvnamecol");
										writer.writeCharacters(i18n
												.tr("Plannummer"));
										writer.writeEmptyElement("br");
										{
											// filterbox
											writer.writeStartElement("input");
											writer.writeAttribute(
													"placeholder", "Filter");
											writer.writeAttribute(
													"onkeyup",
													"Table.filter(document.getElementById('dvnamecol'),this)");
											// The box sits inside a sortable header cell, and its
											// clicks are handed to stopOnclickPropatation in the
											// loaded script.
											writer.writeAttribute(
													"onclick",
													"stopOnclickPropatation(event)");
											writer.writeAttribute("name",
													"filter");
											writer.writeAttribute("id",
													"dvnamefilter");
											writer.writeEndElement();
										}
										writer.writeEndElement();
										this.br();
									}
									{
										// Titel
										writer.writeStartElement("th");
										writer.writeAttribute("class",
												"table-sortable:default");
										writer.writeAttribute("id", "titlecol");
										writer.writeCharacters(i18n
												.tr("Titel / Inhalt"));
										writer.writeEmptyElement("br");
										{
											// filterbox
											writer.writeStartElement("input");
											writer.writeAttribute(
													"placeholder", "Filter");
											writer.writeAttribute(
													"onkeyup",
													"Table.filter(document.getElementById('titlecol'),this)");
											writer.writeAttribute(
													"onclick",
													"stopOnclickPropatation(event)");
											writer.writeAttribute("name",
													"filter");
											writer.writeAttribute("id",
													"titlefilter");
											writer.writeEndElement();
										}
										writer.writeEndElement();
										this.br();
									}
									{
										// Planer
										writer.writeStartElement("th");
										// Planer, Objekt, Objektblatt and km use the
										// table-filterable token instead of a text box.
										writer.writeAttribute(
												"class",
												"table-filterable table-sortable:default");
										writer.writeAttribute("id",
												"plannercol");
										writer.writeCharacters(i18n
												.tr("Planer"));
										writer.writeEndElement();
										this.br();
									}
									{
										// Objekt
										writer.writeStartElement("th");
										writer.writeAttribute(
												"class",
												"table-filterable table-sortable:default");
										writer.writeAttribute("id", "objectcol");
										writer.writeCharacters(i18n
												.tr("Objekt"));
										writer.writeEndElement();
										this.br();
									}
									{
										// Objektblatt
										writer.writeStartElement("th");
										writer.writeAttribute(
												"class",
												"table-filterable table-sortable:default");
										writer.writeAttribute("id",
												"objectplannercol");
										writer.writeCharacters(i18n
												.tr("Objektblatt"));
										writer.writeEndElement();
										this.br();
									}
									{
										// objekt km
										writer.writeStartElement("th");
										writer.writeAttribute(
												"class",
												"table-filterable table-sortable:default");
										writer.writeAttribute("id",
												"objectkmcol");
										writer.writeCharacters(i18n
												.tr("km von - bis"));
										writer.writeEndElement();
										this.br();
									}
									{
										// Status
										writer.writeStartElement("th");
										writer.writeAttribute("class",
												"table-sortable:default");
										writer.writeAttribute("id", "statuscol");
										writer.writeCharacters(i18n
												.tr("Status"));
										writer.writeEmptyElement("br");
										{
											// Filterbox
											writer.writeStartElement("input");
											writer.writeAttribute(
													"placeholder", "Filter");
											writer.writeAttribute(
													"onkeyup",
													"Table.filter(document.getElementById('statuscol'),this)");
											writer.writeAttribute(
													"onclick",
													"stopOnclickPropatation(event)");
											writer.writeAttribute("name",
													"filter");
											writer.writeAttribute("id",
													"statusfilter");
											writer.writeEndElement();
										}
										writer.writeEndElement();
										this.br();
									}
									{
										// datei-icons
										writer.writeStartElement("th");
										// Has no sort or filter class, because the file column
										// holds only links.
										writer.writeAttribute("id", "filecol");
										writer.writeCharacters(i18n
												.tr("Datei"));
										writer.writeEndElement();
										this.br();
									}
									{
										// corner
										writer.writeEmptyElement("th");
										writer.writeAttribute("class",
												"cornerTopRight");
										this.br();
									}
									writer.writeEndElement();
									this.br();
								}
								writer.writeEndElement();
								this.br();
							}

							{
								// tfoot
								writer.writeStartElement("tfoot");
								this.br();
								// tfoot-row
								writer.writeStartElement("tr");
								writer.writeAttribute("class", "footer");
								this.br();
								{
									// Corner
									writer.writeEmptyElement("th");
									writer.writeAttribute("class",
											"cornerBottomLeft");
									this.br();
								}
								{
									// meldungen
									writer.writeStartElement("th");
									writer.writeAttribute("style",
											"text-align:right");
									// Spans the eight data columns between the two corner cells,
									// so the footer row also totals ten.
									writer.writeAttribute("colspan", "8");
									this.br();
									{
										writer.writeStartElement("span");
										writer.writeAttribute("id",
												"t1filtercount");
										// Start value written into the page; the table's
										// filtered-rowcount and rowcount tokens name this span and
										// the next one.
										writer.writeCharacters("1");
										writer.writeEndElement();
									}
									writer.writeCharacters(" " + i18n.tr("von")
											+ " ");
									{
										writer.writeStartElement("span");
										writer.writeAttribute("id",
												"t1allcount");
										writer.writeCharacters("1");
										writer.writeEndElement();
									}
									writer.writeCharacters(" "
											+ i18n.tr("Einträgen gefiltert"));
									writer.writeEndElement();
									this.br();
								}
								{
									// corner
									writer.writeEmptyElement("th");
									writer.writeAttribute("class",
											"cornerBottomRight");
									this.br();
								}
								writer.writeEndElement();
								// Ends the count row. The navigation row that follows passes
								// suffix 1 and no select, so its id is navrow1 and its single cell
								// spans all ten columns.
								this.br();

								// tfoot-navigation
								this.writeNavRow("activePageCount",
										"totalPageCount", "1", false);
								writer.writeEndElement();
								this.br();
							}

							{
								// tbody
								writer.writeStartElement("tbody");
								this.br();

								// One row per entry, in the collection's iteration order, and no
								// sorting happens here. An empty collection leaves tbody empty
								// while the header and footer are still written.
								for (ArchiveBulkDownloadEntry entry : entries) {
									// filerow
									writer.writeStartElement("tr");
									// Every row carries the same static class, even.
									writer.writeAttribute("class", "even");
									this.br();
									{
										// Corner
										writer.writeEmptyElement("td");
										// The row has ten cells, matching the colgroup: this
										// spacer, eight data cells and the closing spacer.
										writer.writeAttribute("class",
												"cornerSpacerLeft");
										{
											// plannummer
											writer.writeStartElement("td");
											writer.writeCharacters(entry
													.getName());
											writer.writeEndElement();
											this.br();
										}

										{
											// plantitel
											writer.writeStartElement("td");
											writer.writeCharacters(entry
													.getTitle());
											writer.writeEndElement();
											this.br();
										}

										{
											// planer
											writer.writeStartElement("td");
											writer.writeCharacters(entry
													.getPlanner());
											writer.writeEndElement();
											this.br();
										}

										{
											// objekt
											writer.writeStartElement("td");
											writer.writeCharacters(entry
													.getObject());
											writer.writeEndElement();
											this.br();
										}

										{
											// object planner number
											writer.writeStartElement("td");
											writer.writeCharacters(entry
													.getObjectplanner());
											writer.writeEndElement();
											this.br();
										}

										{
											// objekt km
											writer.writeStartElement("td");
											writer.writeCharacters(entry
													.getObjectkm());
											writer.writeEndElement();
											this.br();
										}

										{
											// status
											writer.writeStartElement("td");
											// A non-empty status suffix goes on a second line
											// inside the same cell, and a null or empty suffix
											// adds nothing.
											writer.writeCharacters(entry
													.getStatus());
											if (entry.getStatusSuffix() != null
													&& !entry.getStatusSuffix()
															.isEmpty()) {
												writer.writeEmptyElement("br");
												writer.writeCharacters(entry
														.getStatusSuffix());
											}
											writer.writeEndElement();
											this.br();
										}

										{
											// datei-icons
											writer.writeStartElement("td");
											{
												// pruefprotokoll
												if (entry
														.getReviewProtocolPath() != null) {
													writer.writeStartElement("a");
													writer.writeAttribute(
															"href",
															entry.getReviewProtocolPath());
													writer.writeAttribute(
															"target", "_blank");
													writer.writeEmptyElement("img");
													writer.writeAttribute(
															"src",
															ArchiveHelper
																	.getHTMLRessourcePath(
																			i18n,
																			"pruefprotokoll.gif"));
													writer.writeAttribute(
															"title",
															i18n.tr("Prüfprotokoll"));
													// Closes the anchor; the icon img is an empty
													// element and needs no end call.
													writer.writeEndElement();
													this.br();
												}

												// pdf
												if (entry.getPdfPreviewPath() != null) {
													writer.writeStartElement("a");
													writer.writeAttribute(
															"href",
															entry.getPdfPreviewPath());
													writer.writeAttribute(
															"target", "_blank");
													writer.writeEmptyElement("img");
													writer.writeAttribute(
															"src",
															ArchiveHelper
																	.getHTMLRessourcePath(
																			i18n,
																			"planvorschau_pdf.gif"));
													writer.writeAttribute(
															"title",
															i18n.tr("Planvorschau"));
													writer.writeEndElement();
													this.br();
												}

												// datei
												if (entry.getDocumentPath() != null) {
													writer.writeStartElement("a");
													writer.writeAttribute(
															"href",
															entry.getDocumentPath());
													// Gives the browser a media type hint for the linked
													// plan file.
													writer.writeAttribute(
															"type",
															"application/octet-stream");
													writer.writeAttribute(
															"target", "_blank");
													writer.writeEmptyElement("img");
													writer.writeAttribute(
															"src",
															ArchiveHelper
																	.getHTMLRessourcePath(
																			i18n,
																			"speichern.gif"));
													writer.writeAttribute(
															"title",
															i18n.tr("Plandownload"));
													writer.writeEndElement();
													this.br();
												}
											}
											writer.writeEndElement();
											this.br();
										}

										{
											// Corner
											writer.writeEmptyElement("td");
											writer.writeAttribute("class",
													"cornerSpacerRight");
											this.br();
										}
										// Closes the row opened for this entry.
										writer.writeEndElement();
										this.br();
									}
								}

								writer.writeEndElement();
								this.br();
							}

							// Closes the table; the two br elements after it still belong to
							// cContent.
							writer.writeEndElement();
							this.br();

							writer.writeEmptyElement("br");
							writer.writeEmptyElement("br");
						}

						// #cContent
						writer.writeEndElement();
					}

					// #cContainer
					writer.writeEndElement();
					this.br();
				}

				// #cScroller
				writer.writeEndElement();
				this.br();
			}
		}

		// #body
		writer.writeEndElement();
		this.br();

		// #html
		writer.writeEndElement();
		this.br();

		// #document
		writer.writeEndDocument();
	}

	/**
	 * Writes a table row for paging. The page size select cell is only
	 * rendered if renderPageSelect is set to true.
	 * 
	 * @param activePageCountId
	 *            Id of the span showing the active page number
	 * @param totalPageCountId
	 *            Id of the span showing total count of available pages
	 * @param idSuffix
	 *            Suffix for the ids of the rendered row and page size select
	 * @param renderPageSelect
	 *            If true, page size select is written
	 * @throws XMLStreamException
	 */
	private void writeNavRow(String activePageCountId, String totalPageCountId,
			String idSuffix, boolean renderPageSelect)
			throws XMLStreamException {

		// navigation
		writer.writeStartElement("tr");
		// The suffix keeps the header row (empty suffix) apart from the footer row (suffix 1).
		writer.writeAttribute("id", "navrow" + idSuffix);
		this.br();
		{
			// page size select
			if (renderPageSelect) {
				writer.writeStartElement("td");
				// Seven columns for the select plus three for the paging cell make up the ten
				// table columns.
				writer.writeAttribute("colspan", "7");
				this.br();
				{
					writer.writeCharacters(i18n.tr("Zeilen/Seite") + ": ");
					this.br();
					writer.writeStartElement("select");
					writer.writeAttribute("class", "select");
					writer.writeAttribute("id", "selectPages" + idSuffix);
					writer.writeAttribute(
							"onchange",
							"Table.setPageSize(parseInt(this.value),document.getElementById('tabl'))");

					// 10 row choice
					writer.writeStartElement("option");
					// Preselects 10 to match table-autopage:10 on the table.
					writer.writeAttribute("selected", "selected");
					writer.writeAttribute("value", "10");
					writer.writeCharacters("10");
					writer.writeEndElement();
					this.br();

					// 20 row choice
					writer.writeStartElement("option");
					writer.writeAttribute("value", "20");
					writer.writeCharacters("20");
					writer.writeEndElement();
					this.br();

					// 50 row choice
					writer.writeStartElement("option");
					writer.writeAttribute("value", "50");
					writer.writeCharacters("50");
					writer.writeEndElement();
					this.br();

					// 100 row choice
					writer.writeStartElement("option");
					writer.writeAttribute("value", "100");
					writer.writeCharacters("100");
					writer.writeEndElement();
					this.br();

					// 200 row choice
					writer.writeStartElement("option");
					writer.writeAttribute("value", "200");
					writer.writeCharacters("200");
					writer.writeEndElement();
					this.br();

					// all row choice
					writer.writeStartElement("option");
					// The "all" choice passes 999999 as the page size, so any list shorter than
					// that fits on one page.
					writer.writeAttribute("value", "999999");
					writer.writeCharacters(i18n.tr("alle"));
					writer.writeEndElement();
					this.br();
					writer.writeEndElement();
					this.br();
				}
				writer.writeEndElement();
				this.br();
			}
			{
				// page naviagtion
				writer.writeStartElement("td");
				// Without the select, this cell fills the whole row with a colspan of 10.
				writer.writeAttribute("colspan", renderPageSelect ? "3" : "10");
				writer.writeAttribute("style", "text-align:right");

				this.br();
				{
					writer.writeStartElement("a");
					writer.writeAttribute("href", "#");
					// Both arrows use href # and pass the link itself to Table.pagePrevious or
					// Table.pageNext.
					writer.writeAttribute("onclick", "Table.pagePrevious(this)");
					writer.writeCharacters(" < ");
					writer.writeEndElement();
					writer.writeCharacters("   ");
					{
						writer.writeStartElement("span");
						writer.writeCharacters(i18n.tr("Seite") + " ");
						{
							writer.writeStartElement("span");
							writer.writeAttribute("id", activePageCountId);
							// Start values written into the page read page 1 of ?; the ids come
							// from the caller, and the header row uses the ones the table's class
							// tokens name.
							writer.writeCharacters("1");
							writer.writeEndElement();
						}
						writer.writeCharacters(" " + i18n.tr("von") + " ");
						{
							writer.writeStartElement("span");
							writer.writeAttribute("id", totalPageCountId);
							writer.writeCharacters("?");
							writer.writeEndElement();
						}
						writer.writeEndElement();
					}
					writer.writeCharacters("   ");
					{
						writer.writeStartElement("a");
						writer.writeAttribute("href", "#");
						writer.writeAttribute("onclick", "Table.pageNext(this)");
						writer.writeCharacters(" > ");
						writer.writeEndElement();
					}
					this.br();

				}
				writer.writeEndElement();
				this.br();
			}
			// Closes the navigation row opened at the top of this method.
			writer.writeEndElement();
		}

	}

	/**
	 * Writes a newline.
	 */
	private void br() throws XMLStreamException {
		// The newlines only make the source readable. They are text, so calling br also ends any
		// open start tag, and no attribute can follow it.
		writer.writeCharacters("\n");
	}

	/**
	 * Renders the page and stores it as index.html in zos. Any exception while rendering, checked
	 * or runtime, is logged and rethrown as IOException, and then nothing is added to the zip. An
	 * entry is opened and closed here, but the stream stays open for the caller.
	 */
	public void writeTableOfContents(ZipArchiveOutputStream zos,
			Collection<ArchiveBulkDownloadEntry> entries, Locale locale,
			SubProject context, ArchiveJobStatus status, boolean enableCustomerLogo)
			throws IOException {

		try {
			this.renderDocument(entries, context, status, enableCustomerLogo);
		} catch (Exception e) {
			log.error("Error in method renderDocument writing table of contents.",
					e);
			throw new IOException(e);
		} finally {
			// Runs on success and on failure. flush pushes buffered output into out before its
			// bytes are read below, and close ends the writer, so this instance cannot render
			// again. A failure here is only logged.
			try {
				writer.flush();
				writer.close();
			} catch (XMLStreamException e) {
				log.warn("Error in closing XMLStreamWriter", e);
			}
		}

		// Added under the fixed name index.html at the top level of the archive.
		ZipArchiveEntry ze = new ZipArchiveEntry("index.html");
		zos.putArchiveEntry(ze);
		// Reads out only after the flush in the finally block, so the page is complete.
		byte[] ba = out.toByteArray();
		zos.write(ba);
		zos.closeArchiveEntry();
	}
}
