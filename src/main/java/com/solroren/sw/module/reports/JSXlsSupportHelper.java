/*
 * Lets JavaScript fill an existing .xls template through Apache POI's HSSF classes, then save or
 * share it. One workbook and one selected sheet are held in fields: openBook loads the workbook,
 * getSheetAt chooses the sheet, shiftRows and cloneRows reshape it, the setCellValue methods write
 * into cells that already exist, writeBook saves, and closeBook releases it. openBook refuses
 * while a workbook is open, so closeBook must run between two books. Every sheet operation returns
 * false until getSheetAt has succeeded, while sendFile and getExternalFolder work on paths and
 * ignore the workbook.
 */
package com.solroren.sw.module.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;

/**
 * This class will be used to fill excel document
 */
public class JSXlsSupportHelper {

    private final Context mActivity;
    /**
     * Non-null from a successful openBook until closeBook; finalize also closes it if it is still
     * open.
     */
    private HSSFWorkbook mBook = null;
    /**
     * Cleared whenever a workbook is opened or closed, so a sheet must be selected again after
     * each openBook.
     */
    private HSSFSheet mSheet = null;
    /**
     * Tried in this order by setCellValueDate; with Locale.US, parsing does not depend on the
     * device locale.
     */
    private final SimpleDateFormat[] DATE_FORMATS = {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd", Locale.US), new SimpleDateFormat("HH:mm:ss", Locale.US)};

    /**
     * Constructor
     */
    public JSXlsSupportHelper(final Activity activity) {
        // Used only as a Context: for media scanning, the file provider URI, starting the chooser
        // and reading the chooser title.
        mActivity = activity;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mBook != null) {
            mBook.close();
        }
    }

    /**
     * build external directory
     */
    @JavascriptInterface
    public String getExternalFolder() {

        // Returns the public Documents directory and creates it when missing. Below API 19 the
        // literal folder name is used, because Environment.DIRECTORY_DOCUMENTS exists only from
        // API 19.
        File directory;
        if (Build.VERSION.SDK_INT < 19) {
            directory = Environment.getExternalStoragePublicDirectory("Documents");
        } else {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory.toString();
    }

    /**
     * Loads the file as an HSSF workbook only when none is open. An IOException, including a
     * missing file, returns false and leaves no book open.
     */
    @JavascriptInterface
    public boolean openBook(final String filePath) {
        if (mBook == null) {
            try {
                mBook = new HSSFWorkbook(new FileInputStream(filePath));
                mSheet = null;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes the open workbook to the path, closing the stream even if writing fails, then asks
     * the media scanner to add the file to the media store. The workbook stays open, so more edits
     * and writes can follow.
     */
    @JavascriptInterface
    public boolean writeBook(final String filePath) {
        if (mBook != null) {
            File file = new File(filePath);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    mBook.write(fos);
                } finally {
                    fos.close();
                }

                String[] paths = new String[]{file.getAbsolutePath()};
                MediaScannerConnection.scanFile(mActivity, paths, null, null);

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shares an existing regular file through a chooser with the Excel MIME type and a file
     * provider content URI; the empty EXTRA_EMAIL array leaves recipients blank. A true result
     * only means the chooser was started, not that anything was sent, and a missing path or a
     * directory returns false.
     */
    @JavascriptInterface
    public boolean sendFile(final String filePath) {
        boolean ok = false;

        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("application/vnd.ms-excel");

            Uri outputUri = FileProviderUtils.getFileProviderUri(mActivity, filePath);
            sendIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
            sendIntent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getString(R.string.label_report_btn_sendto)));
            ok = true;
        }

        return ok;
    }

    /**
     * Closes the workbook and clears both fields; returns false when no workbook is open or
     * closing throws.
     */
    @JavascriptInterface
    public boolean closeBook() {
        if (mBook != null) {
            try {
                mBook.close();
                mBook = null;
                mSheet = null;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Selects a sheet by zero-based index. POI throws IllegalArgumentException for an index
     * outside the workbook, which is caught and returns false while keeping the previous sheet.
     */
    @JavascriptInterface
    public boolean getSheetAt(final int sheetIndex) {
        boolean success = false;
        if (mBook != null) {
            try {
                HSSFSheet sheet = mBook.getSheetAt(sheetIndex);
                if (sheet != null) {
                    mSheet = sheet;

                    // Check protection of excel document
                    if (Preferences.getObj().B_IS_EXCEL_PROTECTION_ENABLED.get() == 1) {
                        // The password is a fresh random UUID that is neither stored nor returned
                        // here.
                        mSheet.protectSheet(UUID.randomUUID().toString());
                    }
                    success = true;
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Passes straight to POI's shiftRows: rows startRow to endRow move by n, down for positive n
     * and up for negative, so startRow 4, endRow 6, n 2 moves them to rows 6 to 8. The flags
     * control row heights and whether comments move, and it returns false with no sheet or when
     * POI rejects the arguments.
     */
    @JavascriptInterface
    public boolean shiftRows(final int startRow, final int endRow, final int n, final boolean copyRowHeight, final boolean resetOriginalRowHeight, final boolean moveComments) {
        if (mSheet != null) {
            try {
                mSheet.shiftRows(startRow, endRow, n, copyRowHeight, resetOriginalRowHeight, moveComments);
                return true;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Rebuilds a run of rows in the format of sourceRow. The third argument is a count, not an end
     * index, so sourceRow 5, first 10, last 3 recreates rows 10, 11 and 12. Style, type, formula,
     * comment and hyperlink are copied but values are not; any exception returns false, and rows
     * already rebuilt stay changed.
     */
    @JavascriptInterface
    public boolean cloneRows(final int sourceRow, final int first, final int last) {
        boolean success = false;
        if (mSheet != null) {
            try {
                HSSFRow templateRow = mSheet.getRow(sourceRow);
                if (templateRow != null) {
                    // One slot for each index from 0 to getLastCellNum(); slots with no template
                    // cell stay null.
                    final int endCas = templateRow.getLastCellNum() + 1;
                    final short height = templateRow.getHeight();

                    CellStyle[] templateStyles = new CellStyle[endCas];
                    int[] templateTypes = new int[endCas];
                    HSSFComment[] templateComments = new HSSFComment[endCas];
                    HSSFHyperlink[] templateLinks = new HSSFHyperlink[endCas];
                    String[] templateFormulas = new String[endCas];
                    // The template is captured before any row is removed, so its data is already
                    // in hand even if the target range covers sourceRow.
                    for (int cas = 0; cas < endCas; cas++) {
                        HSSFCell templateCell = templateRow.getCell(cas);
                        if (templateCell != null) {
                            templateStyles[cas] = templateCell.getCellStyle();
                            templateTypes[cas] = templateCell.getCellType();
                            templateComments[cas] = templateCell.getCellComment();
                            templateLinks[cas] = templateCell.getHyperlink();
                            if (templateTypes[cas] == Cell.CELL_TYPE_FORMULA) {
                                templateFormulas[cas] = templateCell.getCellFormula();
                            }
                        }
                    }

                    for (int index = first; index < first + last; index++) {
                        HSSFRow row = mSheet.getRow(index);
                        if (row != null) {
                            // An existing target row is removed and recreated, which drops its old
                            // values, cells and height.
                            mSheet.removeRow(row);
                        }

                        row = mSheet.createRow(index);
                        row.setHeight(height);

                        for (int cas = 0; cas < endCas; cas++) {
                            HSSFCell cell = row.getCell(cas);
                            if (cell == null) {
                                cell = row.createCell(cas);
                            }
                            // Only cells whose template slot holds a style get the type, style and
                            // the rest; other cells stay as new blank cells.
                            if (templateStyles[cas] != null) {
                                cell.setCellType(templateTypes[cas]);
                                cell.setCellStyle(templateStyles[cas]);
                                if (templateFormulas[cas] != null) {
                                    cell.setCellFormula(templateFormulas[cas]);
                                }
                                if (templateComments[cas] != null) {
                                    cell.setCellComment(templateComments[cas]);
                                }
                                if (templateLinks[cas] != null) {
                                    cell.setHyperlink(templateLinks[cas]);
                                }
                            }
                        }
                    }
                    success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Each setter writes only into a cell that already exists on the selected sheet; a missing
     * sheet, row or cell returns false and creates nothing.
     */
    @JavascriptInterface
    public boolean setCellValueBool(final int row, final int cell, final boolean value) {
        boolean success = false;
        if (mSheet != null) {
            HSSFRow xlsRow = mSheet.getRow(row);
            if (xlsRow != null) {
                HSSFCell xlsCell = xlsRow.getCell(cell);
                if (xlsCell != null) {
                    xlsCell.setCellValue(value);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Same lookup rules as setCellValueBool, writing a numeric value.
     */
    @JavascriptInterface
    public boolean setCellValueDouble(final int row, final int cell, final double value) {
        boolean success = false;
        if (mSheet != null) {
            HSSFRow xlsRow = mSheet.getRow(row);
            if (xlsRow != null) {
                HSSFCell xlsCell = xlsRow.getCell(cell);
                if (xlsCell != null) {
                    xlsCell.setCellValue(value);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Same lookup rules; an IllegalArgumentException from POI while setting the text returns
     * false.
     */
    @JavascriptInterface
    public boolean setCellValueString(final int row, final int cell, final String value) {
        boolean success = false;
        if (mSheet != null) {
            HSSFRow xlsRow = mSheet.getRow(row);
            if (xlsRow != null) {
                HSSFCell xlsCell = xlsRow.getCell(cell);
                if (xlsCell != null) {
                    try {
                        xlsCell.setCellValue(value);
                        success = true;
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Tries the formats in turn and stops at the first that parses. Text such as "HH:mm:ss" fails
     * the two date patterns and matches the third, and a date without a time fails the first and
     * matches the second. Null text, or text that no pattern matches, returns false.
     */
    @JavascriptInterface
    public boolean setCellValueDate(final int row, final int cell, final String value) {
        boolean success = false;
        if (mSheet != null) {
            if (value != null) {
                HSSFRow xlsRow = mSheet.getRow(row);
                if (xlsRow != null) {
                    HSSFCell xlsCell = xlsRow.getCell(cell);
                    if (xlsCell != null) {
                        Date date = null;
                        // The full pattern goes first because parse only needs a matching leading
                        // part, so "yyyy-MM-dd" alone would accept a full date-time string and
                        // drop its time; each failed pattern prints a stack trace.
                        for (int i = 0; i < DATE_FORMATS.length && date == null; i++) {
                            try {
                                date = DATE_FORMATS[i].parse(value);
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (date != null) {
                            xlsCell.setCellValue(date);
                            success = true;
                        }
                    }
                }
            }
        }
        return success;
    }
}
