package com.solroren.sw.print_forms.engine;

import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Element;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.RowCell;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Renders a Document into the lines a printer prints (print), kept until clean. Text is aligned
 * to a width in characters; the enhancement tags (bold, underline, italic) take no width. A
 * table row is one line for each line of its wrapped cells, every cell led by its separator
 * (its width includes it) and the row closed by one; the rules of the table are lines of "─",
 * which drawTableBorders joins to the separators.
 */
public abstract class PrintEngine {

    public static final String[] ENCHANCEMENT_TAGS = {"<b>", "<u>", "<i>"};

    private static final char RULE = '\u2500';
    private static final char SEPARATOR = '\u2502';

    protected int mPageWidth;
    protected int mPageHeight;

    private ArrayList<Line> mDocument = new ArrayList<>();
    private final Map<String, String> mReplaceMap = new LinkedHashMap<>();

    public abstract void print(Document document);

    public ArrayList<Line> getDocument() {
        return mDocument;
    }

    public void clean() {
        mDocument = new ArrayList<>();
    }

    /**
     * Reads the document's replacements (a JSON object of text and its replacement), applied
     * to every line printed.
     */
    protected void createReplaceMap(Document document) {
        mReplaceMap.clear();
        String json = document.getReplaceMap();
        if (StringUtils.isBlank(json))
            return;
        try {
            JSONObject map = new JSONObject(json);
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mReplaceMap.put(key, map.getString(key));
            }
        } catch (JSONException e) {
            mReplaceMap.clear();
        }
    }

    private String replace(String text) {
        if (text == null)
            return null;
        for (Map.Entry<String, String> entry : mReplaceMap.entrySet())
            text = text.replace(entry.getKey(), entry.getValue());
        return text;
    }

    protected void setEpson9pinFont(String path) {
        mDocument.add(new Line(Line.EPSON_9PIN_FONT, path));
    }

    protected void addLine(int type) {
        mDocument.add(new Line(type));
    }

    protected void addLine(Line line) {
        mDocument.add(new Line(line.type, replace(line.line), line.enhancement));
    }

    protected void addLine(String line) {
        mDocument.add(new Line(replace(line)));
    }

    protected void addLine(String line, String enhancement) {
        mDocument.add(new Line(replace(line), enhancement));
    }

    protected void addLines(ArrayList<String> lines) {
        for (String line : lines)
            addLine(line);
    }

    protected void addTableLine(ArrayList<String> lines, String line) {
        lines.add(line);
    }

    /**
     * The number of characters of the enhancement tags in the text.
     */
    protected int getTagsCorrection(String text) {
        int correction = 0;
        for (String tag : ENCHANCEMENT_TAGS)
            correction += StringUtils.countMatches(text, tag) * tag.length();
        return correction;
    }

    /**
     * Pads the text to the width as the alignment says (left, center, right); longer text is
     * left as it is.
     */
    protected String alignText(String text, String align, int width) {
        if (text == null)
            text = "";
        if ("center".equals(align))
            return StringUtils.center(text, width);
        if ("right".equals(align))
            return StringUtils.leftPad(text, width);
        return StringUtils.rightPad(text, width);
    }

    /**
     * Aligns text that may hold enhancement tags.
     */
    protected String prepareString(String text, String align, int width) {
        return alignText(text, align, width + getTagsCorrection(text));
    }

    /**
     * The lines of a row: its cells wrapped at the widths of their columns.
     */
    protected String[] getTableRow(TableRow row, int[] cellsWidth, boolean isHeader) {
        Object[] cells = row == null ? new Object[0] : (Object[]) row.getCell();
        int columns = cellsWidth.length;
        String[][] cellLines = new String[columns][];
        String[] aligns = new String[columns];
        int height = 1;
        for (int i = 0; i < columns; i++) {
            RowCell cell = i < cells.length ? (RowCell) cells[i] : null;
            String text = cell == null || cell.getText() == null ? "" : cell.getText();
            aligns[i] = cell == null || cell.getAlign() == null ? (isHeader ? "center" : "left") : cell.getAlign();
            int width = Math.max(1, cellsWidth[i] - 1);
            String wrapped = text.length() - getTagsCorrection(text) > width
                    ? WordUtils.wrap(text, width, "\n", true) : text;
            cellLines[i] = wrapped.split("\n", -1);
            height = Math.max(height, cellLines[i].length);
        }
        String[] lines = new String[height];
        for (int l = 0; l < height; l++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < columns; i++) {
                String text = l < cellLines[i].length ? cellLines[i][l] : "";
                line.append(SEPARATOR).append(prepareString(text, aligns[i], Math.max(1, cellsWidth[i] - 1)));
            }
            lines[l] = line.append(SEPARATOR).toString();
        }
        return lines;
    }

    protected String[] getTableRow(Table table, int rowIndex, int[] cellsWidth) {
        return getTableRow(table.getRow(rowIndex), cellsWidth, false);
    }

    /**
     * The header rows of the table (a row or a Header of rows), each followed by the rule when
     * the table has a border.
     */
    protected void addTableHead(ArrayList<String> lines, Table table, int width, String rule) {
        ArrayList<TableRow> rows = new ArrayList<>();
        Object header = table.getHeader();
        if (header instanceof TableRow) {
            rows.add((TableRow) header);
        } else if (header instanceof Header) {
            for (Element row : ((Header) header).get())
                rows.add((TableRow) row);
        }
        for (TableRow row : rows) {
            for (String line : getTableRow(row, table.getCellsWidth(), true))
                addTableLine(lines, prepareString(line, table.getAlign(), width));
            if (table.getIsBorder())
                addTableLine(lines, alignText(rule, table.getAlign(), width));
        }
    }

    /**
     * The rows of the table; with cell separators each row is closed by the rule, otherwise the
     * last row by the border.
     */
    protected void addTableBody(ArrayList<String> lines, Table table, int width, String rule) {
        for (int i = 0, count = table.getRowCount(); i < count; i++) {
            for (String line : getTableRow(table, i, table.getCellsWidth()))
                addTableLine(lines, prepareString(line, table.getAlign(), width));
            if ((table.getIsBorder() && table.getIsCellSeparator()) || (table.getIsBorder() && i == count - 1))
                addTableLine(lines, alignText(rule, table.getAlign(), width));
        }
    }

    protected void addTableFooter(ArrayList<String> lines, Table table, int width, String rule) {
        if (table.getFooter() == null)
            return;
        for (String line : getTableRow(table.getFooter(), table.getCellsWidth(), true))
            addTableLine(lines, prepareString(line, table.getAlign(), width));
        if (table.getIsBorder())
            addTableLine(lines, alignText(rule, table.getAlign(), width));
    }

    /**
     * Joins the rules of the table lines to the cell separators of the lines next to them: the
     * first rule gets the top corners and junctions, the last one the bottom ones and the rules
     * between the crossings. The kind of table and the place where the page breaks do not change
     * the drawing.
     */
    protected void drawTableBorders(ArrayList<String> lines, boolean isTaxInvoice, boolean isWholeTable, int breakReason) {
        int first = -1, last = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (isRule(lines.get(i))) {
                if (first < 0)
                    first = i;
                last = i;
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!isRule(line))
                continue;
            char left = i == first ? '\u250C' : i == last ? '\u2514' : '\u251C';
            char middle = i == first ? '\u252C' : i == last ? '\u2534' : '\u253C';
            char right = i == first ? '\u2510' : i == last ? '\u2518' : '\u2524';
            char[] chars = line.toCharArray();
            int start = line.indexOf(RULE);
            int end = line.lastIndexOf(RULE);
            for (int c = start; c <= end; c++) {
                if (!isSeparatorAt(lines, i - 1, c) && !isSeparatorAt(lines, i + 1, c))
                    continue;
                chars[c] = c == start ? left : c == end ? right : middle;
            }
            lines.set(i, new String(chars));
        }
    }

    private static boolean isRule(String line) {
        String trimmed = line.trim();
        return !trimmed.isEmpty() && StringUtils.containsOnly(trimmed, RULE);
    }

    private static boolean isSeparatorAt(ArrayList<String> lines, int index, int column) {
        if (index < 0 || index >= lines.size())
            return false;
        String line = lines.get(index);
        return column < line.length() && line.charAt(column) == SEPARATOR;
    }
}
