/*
 * Renders a Document as plain text through line-output helpers inherited from PrintEngine. print
 * first records page size, the replacement map and an optional Epson 9-pin font, then emits
 * header, body and footer in that order. Each part walks its elements, sending Text to addText and
 * Table to addTable and ignoring other element kinds. Text is wrapped and aligned to the page
 * width, while each table is assembled in a local list and added in one batch.
 */
package com.solroren.sw.print_forms.engine;

import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Element;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.Text;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.text.WordUtils;

public class PlainTextPrintEngine extends PrintEngine {
    @Override
    public void print(Document document) {
        // Stored in inherited fields before any building, since every builder below reads
        // mPageWidth.
        mPageWidth = document.getPageWidth();
        mPageHeight = document.getPageHeight();

        createReplaceMap(document);

        if (document.getEpson9pinFont() != null)
            setEpson9pinFont(document.getEpson9pinFont());

        // попытка считать данные частей документа
        Header documentHeader = null;
        // instanceof is false for null, so an absent part leaves its variable null and that part
        // is skipped.
        if (document.getHeader() instanceof Header)
            documentHeader = (Header) document.getHeader();

        Footer documentFooter = null;
        if (document.getFooter() instanceof Footer)
            documentFooter = (Footer) document.getFooter();

        Body documentBody = null;
        if (document.getBody() instanceof Body)
            documentBody = (Body) document.getBody();

        // построение документа по считаным данным

        if (documentHeader != null)
            buildHeader(documentHeader);

        if (documentBody != null)
            buildBody(documentBody);

        if (documentFooter != null)
            buildFooter(documentFooter);
    }

    private void buildHeader(Header header) {
        for (int i = 0, length = header.getCount(); i < length; i++) {
            Element element = header.get(i);

            if (element instanceof Text) {
                addText((Text) element, mPageWidth);
            } else if (element instanceof Table) {
                addTable((Table) element, mPageWidth);
            }
        }
    }

    private void buildFooter(Footer footer) {
        for (int i = 0, length = footer.getCount(); i < length; i++) {
            Element element = footer.get(i);

            if (element instanceof Text) {
                addText((Text) element, mPageWidth);
            } else if (element instanceof Table) {
                addTable((Table) element, mPageWidth);
            }
        }
    }

    private void buildBody(Body body) {
        for (int i = 0, length = body.getCount(); i < length; i++) {
            Element element = body.get(i);

            if (element instanceof Text) {
                addText((Text) element, mPageWidth);
            } else if (element instanceof Table) {
                addTable((Table) element, mPageWidth);
            }
        }
    }

    private void addText(Text text, int width) {
        String align = text.getAlign();
        String stringText = text.getText();
        String enhancement = text.getEnhancement();
        String from = null;
        String to = null;

        // the first enhancement tag found in the text is masked so that wrapping does not break it
        for (String tag : ENCHANCEMENT_TAGS) {
            if (!StringUtils.contains(stringText, tag))
                continue;

            // substringBetween returns the text between the first two occurrences of the tag, or
            // null when the tag occurs only once; either way the loop stops at the first tag
            // present. For between "abcde" the mask is "##@@@", the same length as the enclosed
            // text with the tag characters removed.
            String between = StringUtils.substringBetween(stringText, tag);
            if (StringUtils.isNotEmpty(between)) {
                from = tag + between + tag;
                String tagsReplacers = StringUtils.repeat("#", between.length() / 2);
                String textReplacers = StringUtils.repeat("@", between.length() - tagsReplacers.length());
                to = tagsReplacers + textReplacers;
            }
            break;
        }

        if (to != null)
            stringText = stringText.replace(from, to);

        // Text no longer than the page width plus getTagsCorrection stays on one line. Longer text
        // is wrapped by WordUtils at spaces and split on the platform line separator, and that
        // split also drops empty lines.
        int wrapWidth = getTagsCorrection(stringText) + width;
        String[] lines = (stringText.length() > wrapWidth)
                ? StringUtils.split(WordUtils.wrap(stringText, wrapWidth), SystemUtils.LINE_SEPARATOR)
                : new String[]{stringText};

        for (String str : lines) {
            String formatedString = alignText(str, align, width);
            // Alignment is computed on the masked text, and only afterwards is the original tagged
            // segment put back.
            if (to != null)
                formatedString = formatedString.replace(to, from);
            addLine(formatedString, enhancement);
        }
    }

    private void addTable(Table table, int width) {
        final ArrayList<String> lines = new ArrayList<>();
        final int[] columnsWidth = table.getCellsWidth();
        final String align = table.getAlign();

        // The width is 1 plus every column width, e.g. columns {5, 10} give a 16-character border.
        // It is drawn with ─ for bordered tables and with spaces otherwise.
        int tableWidth = 1;
        for (int i = 0; i < columnsWidth.length; i++) tableWidth += columnsWidth[i];
        final String borders = StringUtils.repeat(table.getIsBorder() ? "─" : " ", tableWidth);

        // The top border is written only for bordered tables that have at least one row.
        if (table.getIsBorder() && table.getRowCount() > 0)
            addTableLine(lines, alignText(borders, align, width));

        addTableHead(lines, table, width, borders);
        addTableBody(lines, table, width, borders);
        addTableFooter(lines, table, width, borders);

        // Cell separators are drawn after head, body and footer are all in the list, so they cover
        // every row before the lines go to addLines.
        if (table.getIsCellSeparator()) {
            drawTableBorders(lines, table.getIsTaxInvoice(), true, -1);
        }

        addLines(lines);
    }
}
