/*
 * Lays out a Document as plain-text pages, writing through the inherited addLine and addLines.
 * print first builds the header, footer and optional mediate header and footer into
 * DocumentContainers, each holding its lines and a physical height. performFillPages then writes
 * the main header, splits the body's first table across pages by counting filled lines against the
 * page height, and ends with the footer. Pages after the first start with the mediate header and
 * the table's mediate header, and a page closed early can end with the mediate footer. Page height
 * falls back to MAX_HEIGHT, chosen at construction from the active printer setting and
 * orientation.
 */
package com.solroren.sw.SWE.print.form.engine;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PrintEngine;
import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Element;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;
import com.solroren.sw.print_forms.model.Text;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;

public class PageTextPrinter extends PrintEngine {

    private static final Logger LOG = Logger.getLogger(PageTextPrinter.class);

    private static final boolean DEBUG = false;

    /**
     * Maximum lines per page, depends on the printer and the orientation
     */
    private int MAX_HEIGHT;

    private boolean mIsLandscape = false;

    /**
     * Built by print and read by performFillPages; physicalHeight is the line count the page
     * filling counts against the page.
     */
    private DocumentContainer mContainerHeader = null;
    private DocumentContainer mContainerMediateHeader = null;
    private DocumentContainer mContainerFooter = null;
    private DocumentContainer mContainerMediateFooter = null;

    public PageTextPrinter(boolean is_landscape) {
        mIsLandscape = is_landscape;
        setPageHeight();
    }

    @Override
    public void print(Document document) {
        mPageWidth = document.getPageWidth();
        // A document page height of 0 means MAX_HEIGHT for this printer and orientation.
        mPageHeight = document.getPageHeight() == 0 ? MAX_HEIGHT : document.getPageHeight();
        createReplaceMap(document);

        if (document.getEpson9pinFont() != null) {
            setEpson9pinFont(document.getEpson9pinFont());
        }

        // Numeric lines frame the output: 0 before the content, 1 and 4 after it, with 5 written
        // at each page break in performFillPages.
        addLine(0);

        Element headerEl = document.getHeader();
        if (headerEl instanceof Header)
            mContainerHeader = buildHeader((Header) headerEl);
        else
            LOG.warn("should be Header: " + headerEl);

        Element footerEl = document.getFooter();
        if (footerEl instanceof Footer)
            mContainerFooter = buildFooter((Footer) footerEl);
        else
            LOG.warn("should be Footer: " + footerEl);

        Element mediateHeaderEl = document.getMediateHeader();
        // Reset on each call so a mediate part from an earlier document is not reused when this
        // one has none.
        mContainerMediateHeader = null;
        if (mediateHeaderEl instanceof Header)
            mContainerMediateHeader = buildHeader((Header) mediateHeaderEl);

        Element mediateFooterEl = document.getMediateFooter();
        mContainerMediateFooter = null;
        if (mediateFooterEl instanceof Footer)
            mContainerMediateFooter = buildFooter((Footer) mediateFooterEl);

        Body bodyEl = null;
        Element bodyElement = document.getBody();
        if (bodyElement instanceof Body)
            bodyEl = (Body) bodyElement;
        else
            LOG.warn("should be Body: " + bodyElement);

        // Runs after all containers are built, since it reads their lines and heights.
        performFillPages(bodyEl);

        addLine(1);
        addLine(4);
    }

    public void setIsLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    /**
     * Called only from the constructor, so the height follows the orientation passed there: 89 or
     * 109 lines for the Other printer setting, 67 or 88 otherwise, landscape first.
     */
    private void setPageHeight() {
        if (SettingsDb.getPrint().getActive().printer == EPrinters.Other)
            MAX_HEIGHT = mIsLandscape ? 89 : 109;
        else
            MAX_HEIGHT = mIsLandscape ? 67 : 88;
    }

    private void performFillPages(Body bodyEl) {
        // The main header is written once; its height is the starting fill of the first page.
        for (Line line : mContainerHeader.data)
            addLine(line);

        int totalHeightFilled = mContainerHeader.physicalHeight;
        boolean firstPage = true;

        // The footer height is reserved only when the last two rows are placed; a mediate footer
        // height of 0, when absent or empty, turns off the early page-break checks.
        int footerHeight = mContainerFooter.physicalHeight;
        int mediateFooterHeight = 0;
        if (mContainerMediateFooter != null)
            mediateFooterHeight = mContainerMediateFooter.physicalHeight;

        // Only the body's first element is laid out, and it must be a Table.
        Table mainTable = (Table) bodyEl.get(0);

        // Each row becomes a String array with one entry per printed line, so an array's length is
        // that row's height in lines.
        ArrayList<String[]> listHeaderMain = getTableHeaderRows(mainTable, mainTable.getHeader());
        ArrayList<String[]> listHeaderMediate = getTableHeaderRows(mainTable, mainTable.getMediateHeader());
        ArrayList<String[]> listRows = getTableRows(mainTable);

        int rowCount = listRows.size();
        int currRowPos = 0;

        String align = mainTable.getAlign();
        boolean isBorder = mainTable.getIsBorder();
        int[] cw = mainTable.getCellsWidth();
        // The border rule is one wider than the sum of the cell widths, e.g. widths {10, 20} give
        // 31.
        int lineWidth = 1;
        for (int i = 0; i < mainTable.getCellsWidth().length; i++) {
            lineWidth += cw[i];
        }

        // Each pass fills one page; with no rows nothing is written here and the footer follows
        // the main header directly.
        while (currRowPos < rowCount) {
            if (!firstPage && mContainerMediateHeader != null) {
                for (Line line : mContainerMediateHeader.data)
                    addLine(line);
                totalHeightFilled += mContainerMediateHeader.physicalHeight;
            }

            // Table lines for the page are buffered so drawTableBorders can rework them before
            // addLines writes them out.
            ArrayList<String> data = new ArrayList<String>();

            String line = StringUtils.repeat(isBorder ? "\u2500" : " ", lineWidth);
            if (isBorder) {
                addTableLine(data, alignText(line, align, mPageWidth));
                totalHeightFilled++;
            }

            // The first page repeats the table's own header and later pages use its mediate
            // header; either may be empty.
            ArrayList<String[]> currHeader = null;
            if (firstPage)
                currHeader = listHeaderMain;
            else
                currHeader = listHeaderMediate;

            if (currHeader.size() > 0) {
                int headerRowCount = currHeader.size();
                for (int j = 0; j < headerRowCount; j++) {
                    String[] headerRows = currHeader.get(j);
                    for (int i = 0; i < headerRows.length; i++) {
                        addTableLine(data, prepareString(headerRows[i], align, mPageWidth));
                        totalHeightFilled++;
                    }

                    // Rules go between header rows only; the rule under the last header row comes
                    // from the block below.
                    if (j < headerRowCount - 1) {
                        if (isBorder) {
                            addTableLine(data, alignText(line, align, mPageWidth));
                            totalHeightFilled++;
                        }
                    }
                }
            }

            if (isBorder) {
                addTableLine(data, alignText(line, align, mPageWidth));
                totalHeightFilled++;
            }

            // Adds rows until one of the checks below closes the page; currRowPos carries over to
            // the next page.
            int rowPosOnPage = 0;
            while (true) {
                String[] columns = listRows.get(currRowPos);
                int rowLength = columns.length;
                for (int i = 0; i < rowLength; i++) {
                    addTableLine(data, prepareString(columns[i], align, mPageWidth));
                    totalHeightFilled++;

                }

                // A rule after every row needs both a border and cell separators, and each such
                // rule counts toward the fill.
                if (isBorder && mainTable.getIsCellSeparator()) {
                    addTableLine(data, alignText(line, align, mPageWidth));
                    totalHeightFilled++;
                }

                currRowPos++;
                rowPosOnPage++;

                // with a mediate footer the page is closed by it before the new page
                if (currRowPos < rowCount && mediateFooterHeight != 0) {
                    // These three checks, tried in order, close the page with the mediate footer:
                    // 18 or fewer lines left after reserving it, content plus it exceeding the
                    // page, or getMaxPosition rows reached. E.g. page height 88, filled 60 and
                    // mediate footer 10 leave 18, so the page breaks. Each passes its own last
                    // argument to drawTableBorders.
                    if (mPageHeight - totalHeightFilled - mediateFooterHeight <= 18) {
                        if (mainTable.getIsCellSeparator())
                            drawTableBorders(data, mainTable.getIsTaxInvoice(), false, -1);

                        addLines(data);

                        for (Line dLines : mContainerMediateFooter.data)
                            addLine(dLines);
                        addLine(5);
                        // The fill restarts at 0; the next page's mediate header adds its height
                        // at the top.
                        totalHeightFilled = 0;

                        firstPage = false;
                        break;
                    } else if (totalHeightFilled + mediateFooterHeight > mPageHeight) {
                        if (mainTable.getIsCellSeparator())
                            drawTableBorders(data, mainTable.getIsTaxInvoice(), false, 1);

                        addLines(data);


                        for (Line dLines : mContainerMediateFooter.data)
                            addLine(dLines);
                        addLine(5);
                        totalHeightFilled = 0;

                        firstPage = false;
                        break;
                    } else if (rowPosOnPage >= mainTable.getMaxPosition()) {
                        if (mainTable.getIsCellSeparator())
                            drawTableBorders(data, mainTable.getIsTaxInvoice(), false, 2);

                        addLines(data);

                        for (Line dLines : mContainerMediateFooter.data)
                            addLine(dLines);
                        addLine(5);
                        totalHeightFilled = 0;

                        firstPage = false;
                        break;
                    }
                }

                // height of the last rows that must stay on the page together with the footer
                int futureBorder = 0;
                // futureBorder is the height of the rows still to come when at most two remain,
                // plus one line per row for separators. E.g. two rows of 2 and 3 lines with
                // separators give 2 + 3 + 2 = 7; with no rows left it is 0.
                if (rowCount - currRowPos <= 1) {
                    futureBorder = ((rowCount == currRowPos) ? 0 :
                            listRows.get(currRowPos + 1 - 1).length  + (mainTable.getIsCellSeparator() ? 1 : 0));
                } else if (rowCount - currRowPos <= 2) {
                    futureBorder = ((rowCount == currRowPos) ? 0 :
                            listRows.get(currRowPos + 1 - 1).length + listRows.get(currRowPos + 2 - 1).length  + (mainTable.getIsCellSeparator() ? 2 : 0));
                }

                // If those rows would not fit above the footer, the page closes now so they move
                // to the next page with the footer. With no rows left this still fires when the
                // footer alone no longer fits, leaving it on a page of its own.
                if (rowCount - currRowPos <= 2 && mPageHeight - totalHeightFilled - footerHeight < futureBorder) {
                    if (mainTable.getIsCellSeparator())
                        drawTableBorders(data, mainTable.getIsTaxInvoice(), false, -1);
                    addLines(data);
                    // The mediate footer is written only while rows remain and it has lines.
                    if (currRowPos < rowCount && mediateFooterHeight != 0)
                        for (Line dLines : mContainerMediateFooter.data)
                            addLine(dLines);
                    addLine(5);
                    totalHeightFilled = 0;
                    firstPage = false;
                    break;
                }

                // Height of the next row with its separator; the page closes when it would not
                // fit. E.g. page 88, filled 85 and a next row of 4 lines: 85 > 84, so it breaks.
                int nextRowHeight = ((rowCount == currRowPos) ? 0 :
                        listRows.get(currRowPos + 1 - 1).length + (mainTable.getIsCellSeparator() ? 1 : 0));

                if (totalHeightFilled > mPageHeight - nextRowHeight) {
                    if (mainTable.getIsCellSeparator())
                        drawTableBorders(data, mainTable.getIsTaxInvoice(), false, 1);

                    addLines(data);

                    addLine(5);
                    totalHeightFilled = 0;
                    firstPage = false;
                    break;
                }

                // After the last row the lines are written without a page break, so the document
                // footer follows on the same page.
                if (currRowPos == rowCount) {
                    if (mainTable.getIsCellSeparator())
                        drawTableBorders(data, mainTable.getIsTaxInvoice(), false, 3);

                    addLines(data);
                    break;
                }

                // Reaching getMaxPosition rows closes the page; with a mediate footer the earlier
                // checks would already have broken, so none is written here.
                if (rowPosOnPage < mainTable.getMaxPosition())
                    continue;

                if (mainTable.getIsCellSeparator())
                    drawTableBorders(data, mainTable.getIsTaxInvoice(), false, 2);

                addLines(data);

                addLine(5);
                totalHeightFilled = 0;
                firstPage = false;
                break;
            }
        }

        // The document footer is written once, after the last page's rows.
        for (Line line : mContainerFooter.data)
            addLine(line);
    }

    /**
     * Text and Table elements become container lines at mPageWidth, so print sets the width first;
     * other element types are skipped.
     */
    private DocumentContainer buildHeader(Header headerEl) {
        DocumentContainer container = new DocumentContainer();

        int headerLen = headerEl.getCount();

        for (int i = 0; i < headerLen; i++) {
            Element El = headerEl.get(i);

            if (El instanceof Text)
                addContainerText(container, (Text) El, mPageWidth);
            else if (El instanceof Table)
                addTable(container, (Table) El, mPageWidth);

        }

        return container;
    }

    /**
     * Same as buildHeader, for footer elements.
     */
    private DocumentContainer buildFooter(Footer footerEl) {
        DocumentContainer container = new DocumentContainer();

        int footerLen = footerEl.getCount();

        for (int i = 0; i < footerLen; i++) {
            Element El = footerEl.get(i);

            if (El instanceof Text)
                addContainerText(container, (Text) El, mPageWidth);
            else if (El instanceof Table)
                addTable(container, (Table) El, mPageWidth);

        }

        return container;
    }

    /**
     * Long text is wrapped with WordUtils.wrap at textWidth and split on the system line
     * separator; each line is aligned and written directly, and the line count is returned.
     */
    private int addText(Text text, int textWidth) {
        int count = 1;

        String align = text.getAlign();
        String strValue = text.getText();

        String[] lines;

        if (strValue.length() > textWidth) {
            String str = WordUtils.wrap(strValue, textWidth);
            lines = StringUtils.split(str, SystemUtils.LINE_SEPARATOR);
        } else
            lines = new String[]{strValue};

        count = lines.length;

        for (int i = 0; i < count; i++) {
            String alignedStr = alignText(lines[i], align, textWidth);
            addLine(alignedStr);
        }

        return count;
    }

    private int addContainerText(DocumentContainer container, Text text, int textWidth) {
        int count = 1;

        String align = text.getAlign();
        String strValue = text.getText();
        String enhancement = text.getEnhancement();

        String[] lines;
        String inner = null;
        String tag = null;
        String replaced = null;

        // only the first enhancement tag found in the text is processed
        for (String hyper_tag : ENCHANCEMENT_TAGS) {
            if (StringUtils.contains(strValue, hyper_tag)) {
                // Without a closing tag this is null, and with nothing between the tags it is
                // empty; nothing is replaced then, but later tags are still not tried.
                inner = StringUtils.substringBetween(strValue, hyper_tag);
                if (StringUtils.isNotEmpty(inner)) {
                    // tag is the whole tagged span, both markers included.
                    tag = hyper_tag + inner + hyper_tag;

                    // The placeholder has the inner text's length, half '#' and the rest '@', so
                    // wrapping and alignment measure the text without tag markers; e.g. inner
                    // "abcde" gives "##@@@". After alignment the placeholder is swapped back for
                    // the tagged span.
                    replaced = StringUtils.repeat("#", inner.length() / 2);
                    replaced += StringUtils.repeat("@", inner.length() - replaced.length());
                }
                break;
            }
        }

        if (replaced != null) {
            strValue = strValue.replace(tag, replaced);
        }

        // Wrapping uses the width plus getTagsCorrection for the text, while alignment below
        // subtracts it again.
        textWidth += getTagsCorrection(strValue);

        if (strValue.length() > textWidth) {
            String str = WordUtils.wrap(strValue, textWidth);
            lines = StringUtils.split(str, SystemUtils.LINE_SEPARATOR);
        } else
            lines = new String[]{strValue};

        count = lines.length;

        for (int i = 0; i < count; i++) {
            String alignedStr = alignText(lines[i], align, textWidth - getTagsCorrection(strValue));
            if (replaced != null) {
                alignedStr = alignedStr.replace(replaced, tag);
            }

            // Every line of the text carries the text's enhancement.
            addContainerLine(container, alignedStr, enhancement);
        }

        return count;
    }

    /**
     * Each line adds one to physicalHeight, which performFillPages treats as the part's height.
     */
    private void addContainerLine(DocumentContainer container, String alignedStr, String enhancement) {
        container.data.add(new Line(alignedStr, enhancement));
        container.physicalHeight++;
    }

    /**
     * The header may be one TableRow or a Header of TableRows, each cast as such; any other value,
     * null included, yields no header rows.
     */
    private ArrayList<String[]> getTableHeaderRows(Table table, Object headerEl) {
        ArrayList<String[]> rows = new ArrayList<String[]>();

        if (headerEl instanceof TableRow) {
            rows.add(getTableRow((TableRow) headerEl, table.getCellsWidth(), true));
        } else if (headerEl instanceof Header) {
            Element[] headerRows = ((Header) headerEl).get();
            int headerLen = headerRows.length;
            for (int i = 0; i < headerLen; i++) {
                TableRow headerRow = (TableRow) headerRows[i];
                rows.add(getTableRow(headerRow, table.getCellsWidth(), true));
            }
        }

        return rows;
    }

    private String[] getTableFooterRows(Table table) {
        return getTableRow(table.getFooter(), table.getCellsWidth(), true);
    }

    /**
     * One String array per table row, built by getTableRow with the table's cell widths.
     */
    private ArrayList<String[]> getTableRows(Table table) {
        ArrayList<String[]> rows = new ArrayList<String[]>();

        for (int i = 0, count = table.getRowCount(); i < count; i++) {
            rows.add(getTableRow(table, i, table.getCellsWidth()));
        }

        return rows;
    }

    /**
     * Build table and add it to the container.
     *
     * @param container
     * @param table
     * @param textWidth
     */
    private void addTable(DocumentContainer container, Table table, int textWidth) {
        ArrayList<String> data = new ArrayList<String>();

        int[] cw = table.getCellsWidth();
        String align = table.getAlign();

        int lineWidth = 1;
        for (int i = 0; i < cw.length; i++) {
            lineWidth += cw[i];
        }

        String line = StringUtils.repeat(table.getIsBorder() ? "\u2500" : " ", lineWidth);
        // Only bordered tables get the top rule; the head, body and footer are then added in that
        // order, each given the rule line.
        if (table.getIsBorder())
            addTableLine(data, alignText(line, align, textWidth));

        addTableHead(data, table, textWidth, line);
        addTableBody(data, table, textWidth, line);
        addTableFooter(data, table, textWidth, line);

        // With cell separators the buffered lines are reworked by drawTableBorders before being
        // copied out.
        if (table.getIsCellSeparator())
            drawTableBorders(data, false, false, -1);

        // Each string becomes one Line without enhancement and adds one to the height.
        for (String strLine : data) {
            container.data.add(new Line(strLine));
            container.physicalHeight++;
        }
    }

}
