/*
 * Turns a plain-text print template into a JavaScript program that, run by a host supplying
 * objects such as DBConnection, Document, Table, Text and Printer, queries order data and prints a
 * header, an optional item table with totals, and a footer. generatePrintFormJS drives the work:
 * it normalises the template, then appends a fixed prelude, global settings, declarations,
 * per-view queries, formula functions, header, table and footer code, and finally JS_END. The
 * helpers share instance fields for aliases, sums, stretch, split, alignment and open #IF blocks.
 * mError and mDocumentWidth are never reset, so an instance carries them into later calls.
 */
package com.solroren.sw.print_forms.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * generatePrintFormJS changes the instance fields below as it runs, and the private helpers depend
 * on the order in which that method calls them.
 */
public class PrintFormGenerator {

    /**
     * Landscape line width in characters. It is written into the script's pageWidth and, through
     * mDocumentWidth, used to pad header and footer lines.
     */
    public static final int LANSCAPE_WIDTH = 218;
    /**
     * Portrait width, matching the prelude's default pageWidth of 130. mDocumentWidth starts here,
     * and only parseGlobalDirectives changes it.
     */
    private static final int PORTRAIT_WIDTH = 130;

    /**
     * A piece length of zero means the value is emitted unpadded; alignVariablePiece tests for
     * exactly this value.
     */
    private static final int LENGHT_UNKNOWN = 0;
    /**
     * Default share, in percent, of a split line given to its left part. With the portrait width
     * of 130, each side gets 130 * 50 / 100 = 65 characters.
     */
    private static final int SPLIT_DEFAULT = 50;
    /**
     * Matches the one-letter tags <u>, <b> and <i>. Each match costs three characters that occupy
     * no print column, as getTagsCorrection counts.
     */
    private static final String TAGS_VARIABLE_REGEX = "<[ubi]>";
    /**
     * Captures "<" and "u>" (or b, i) around the slash, so replaceAll with "$1$2" turns "</u>"
     * into "<u>". Every tag then works as a toggle with a single spelling.
     */
    private static final String CLOSING_TAGS_VARIABLE_REGEX = "(<)\\/([ubi]>)";
    /**
     * CRLF is tried before a lone CR or LF, so a Windows line break counts as one break instead of
     * leaving an empty line in between.
     */
    private static final String NEW_LINE_REGEX = "\r\n|\r|\n";
    /**
     * Other methods rely on these group numbers: group 1 is the value expression without its
     * format suffix, group 21 the digits after w, and group 23 the letter after a. For
     * "$vwPfCommon_Date:w10ar", group 1 is "$vwPfCommon_Date", group 21 is "10" and group 23 is
     * "r". Accepted expressions are $names, fun_x() calls and var_SUM_ forms, alone or wrapped in
     * InWords, InWordsMoney, InWordsWeight or InWordsMonth.
     */
    private static final String VARIABLE_FULL_REGEX = "((\\$\\w+)|(fun_\\w+\\(\\))|(var_SUM_((\\$\\w+)|(fun_\\w+\\(\\))))|(InWords(Money|Weight|Month)?\\(((\\$\\w+)|(fun_\\w+\\(\\)))\\))|(InWords(Money|Weight|Month)?\\((var_SUM_((\\$\\w+)|(fun_\\w+\\(\\))))\\)))(:([wW](\\d+))?([aA]([lLrRcC]))?)?";
    /**
     * Adds a stretch alternative. Group 24 is the run after the marker and group 25 its first
     * character, repeated through the back-reference, so "~...." gives group 24 "...." and group
     * 25 ".". createPiecesArray swaps "~" for the current stretch symbol, which then follows the
     * backslash.
     */
    private static final String VARIABLE_OR_STRETCH_REGEX = VARIABLE_FULL_REGEX + "|\\~((.)\\25*)";
    /**
     * Any $name; declareVariablesWithErrors keeps only the ones without an underscore.
     */
    private static final String VARIABLE_REGEX1 = "\\$\\w+";
    /**
     * Splits "$view_column" at the first underscore, because group 1 allows no underscore while \w
     * in group 2 does. "$vwPfOutletOrderD_Product_qty" gives view "vwPfOutletOrderD" and column
     * "Product_qty".
     */
    private static final String VARIABLE_REGEX = "\\$([A-Za-z0-9]+)_(\\w+)";
    /**
     * Group 1 is the summed expression, a $name or a fun_x() call; "#SUM($a)" yields "$a".
     */
    private static final String SUM_REGEX = "#SUM\\(((\\$\\w+)|(fun_\\w+\\(\\)))\\)";
    /**
     * Any of these four vertical-bar characters separates table cells, in body and footer lines
     * alike.
     */
    private static final String SEPARATOR = "[\\|\\│\\┃\\▕]";
    private static final String WHITESPACE = " ";
    /**
     * A footer cell ending in this marker is printed without the bar that normally follows it.
     */
    private static final String TOTAL_NO_BORDER_SYMBOL = "//";
    /**
     * Byte order mark, stripped from the start of the template before any parsing.
     */
    private static final String UTF8_BOM = "\uFEFF";

    /**
     * Collects one line per problem found. The text ends up in a block comment appended after the
     * generated script.
     */
    private StringBuilder mError = new StringBuilder();
    /**
     * Maps each alias key to its replacement text, or to a fun_ call for formula aliases. Each
     * generatePrintFormJS call rebuilds it with a reverse-order comparator.
     */
    private Map<String, String> mAliasMap;
    /**
     * Replacement pairs from REPLACE directives. They are passed to the runtime as JSON in
     * replaceMap rather than applied here.
     */
    private Map<String, String> mReplaceMap;
    /**
     * Maps each formula alias key to its arithmetic text. declareFormulaFunctions turns each entry
     * into a function named by getFormulaFunctionName.
     */
    private Map<String, String> mFormulaMap;
    /**
     * Expressions that get running totals: those inside #SUM(...) and, once getRowTotalList runs,
     * each body column under a sum footer cell.
     */
    private Set<String> mSumTotalList;
    /**
     * Width used for header and footer lines and for split calculations.
     */
    private int mDocumentWidth = PORTRAIT_WIDTH;
    /**
     * Index of the stretch piece in the last piece list built with left set, or -1 when there is
     * none. createPiecesArray writes it and unionPiecesArray reads it, so the two must run in that
     * order for the same line.
     */
    private int mStretchPieceIndex;
    /**
     * Same as mStretchPieceIndex, for the right half of a split line.
     */
    private int mRightStretchPieceIndex;
    /**
     * Current stretch marker. A STRETCH directive sets it and ENDSTRETCH clears it, so it carries
     * across lines and from header to footer.
     */
    private String mStretchSymbol = "";
    /**
     * Text at which a line is split into left and right parts; empty means no splitting.
     */
    private String mSplitSymbol = "";
    /**
     * The split symbol minus its first character. It is put in front of each continuation line of
     * the right part when InWords lines are wrapped.
     */
    private String mSplitRepeatSymbol = "";
    /**
     * Left part's share of the width, in percent. ENDSPLIT leaves it unchanged; only the next
     * SPLIT sets it again.
     */
    private int mSplitPercentage = SPLIT_DEFAULT;
    /**
     * Whether lines padded with leading or trailing spaces are aligned to the full width. ALIGN
     * and DONTALIGN directives toggle it.
     */
    private boolean mNeedAlign = true;
    /**
     * Fixed script prelude. The _POSITIONS_, _IS_ROLL_, _COPY_COUNT_ and _ORDER_NO_ tokens are
     * emitted as they stand; nothing in this class substitutes them. The prelude defines
     * getSortByClause, which reads two preference rows and builds UPL join text plus an ORDER BY
     * clause for the item query. It also defines the InWords family, which spells numbers through
     * M_rur, and the helpers used by wrapped split lines. It ends inside an opened function
     * start(), so later output runs in start() until JS_END closes it; the earlier top-level call
     * works because function declarations are hoisted.
     */
    private static final String JS_VARIABLES =
            "var positions = _POSITIONS_;\n" +
                    "var isRoll = _IS_ROLL_;\n" +
                    "var copyCount = _COPY_COUNT_;\n" +
                    "var orderNo = _ORDER_NO_;\n" +
                    "var replaceMap = '';\n\n" +

                    "var dbConnection;\n" +
                    "var doc;\n" +
                    "var body = new Body();\n" +
                    "var header = new Header();\n" +
                    "var footer = new Footer();\n\n" +

                    "var wordUtils = new Packages.org.apache.commons.lang3.text.WordUtils();\n" +
                    "var stringUtils = new Packages.org.apache.commons.lang3.StringUtils();\n" +
                    "var printFormUtils = new PrintFormUtils();\n\n" +

                    "var columnCount = 15; // #TABLE COLUMNS = 15\n" +
                    "var pageWidth = 130; \n" +
                    "var isLandscapeOrientation = false; \n" +
                    "var language = 0; //  RU - 0; UA - 1\n\n" +

                    "var stretch = 1;// STRETCH \n" +
                    "var stretchSymbol = \"~\";\n\n" +

                    "var align = 1; // #ALIGN \n\n" +

                    "var uplSortByOrderQuery = '';\n" +
                    "var uplSortByPriorityQuery = '';\n" +
                    "var sortOrder = '';\n\n" +

                    "function getSortByClause() {\n" +
                    "	var sortByUplPriority = 0;\n" +
                    "	var sortByUplOrder = 0;\n" +
                    "	var outletId = '';\n" +
                    "	\n" +
                    "try {\n" +
                    "\t\t\n" +
                    "\t\ts = dbConnection.query('SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 109');\n" +
                    "\t\twhile (s.next()) {\n" +
                    "\t\t\tsortByUplPriority = s.getStringByLabel('PrefValue') == '1';\n" +
                    "\t\t}\n" +
                    "\t\ts = dbConnection.query('SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 119');\n" +
                    "\t\twhile (s.next()) {\n" +
                    "\t\t\tsortByUplOrder = s.getStringByLabel('PrefValue') == '1';\n" +
                    "\t\t}\n" +
                    "\t\t\n" +
                    "\t\tif (sortByUplOrder || sortByUplPriority) {\n" +
                    "\t\t\ts = dbConnection.query('SELECT och.OL_Id FROM tblOutletOrderH ooh INNER JOIN tblOutletCardH och ON ooh.OLCard_Id = och.OLCard_Id WHERE ooh.OrderNo = ' + orderNo);\n" +
                    "\t\t\twhile (s.next()) {\n" +
                    "\t\t\t\toutletId = s.getStringByLabel('OL_Id');\n" +
                    "\t\t\t}\n" +
                    "\t\t}\t\n" +
                    "\t\tsortOrder = ''\n" +
                    "\t\tif (sortByUplOrder) {\n" +
                    "\t\t\tsortOrder += \" ifnull(nullif(uplSortOrder,0), 2147483647)\";\n" +
                    "\t\t\tuplSortByOrderQuery = \" LEFT JOIN (\" + \n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\"SELECT \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"CAST(i.item_id AS int) Product_id, i.SortOrder uplSortOrder \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\"FROM tblUPLPropertiesByItem i, (\" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"SELECT pbi.Item_id Item_id, min(pbi.Upl_id) UPL_id \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"WHERE m.OL_id = \" + outletId + \" AND m.UPL_id = p.UPL_id AND p.ObjectType = 1 AND p.Type IN (0,2,3) AND \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\t\"julianday('now', 'localtime', 'start of day') BETWEEN p.Begin_time AND p.End_time AND pbi.upl_id = p.upl_id \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"GROUP BY pbi.Item_id\" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\") f \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\"WHERE i.UPL_id = f.UPL_id AND i.Item_id = f.Item_id\" + \n" +
                    "\t\t\t\t\t\t\t\t\t\t\") uso ON uso.Product_id = d.Product_id \";\n" +
                    "\t\t}\n" +
                    "\t\tif (sortByUplPriority) {\n" +
                    "\t\t\tif(sortOrder.length != 0) {\n" +
                    "\t\t\t\tsortOrder += \", \";\n" +
                    "\t\t\t}\n" +
                    "\t\t\tsortOrder += \" ifnull(uplPriority, 255)\";\n" +
                    "\t\t\tuplSortByPriorityQuery = \" LEFT JOIN (\" + \n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"SELECT \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\t\"CAST(i.item_id AS int) Product_id, min(i.priority) uplPriority \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"WHERE m.OL_id = \" + outletId + \" AND m.UPL_id = u.UPL_id AND u.type IN (0,2,3) AND u.ObjectType = 1 AND \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\t\"julianday('now', 'localtime', 'start of day') BETWEEN u.Begin_time AND u.End_time AND i.upl_id = u.upl_id \" +\n" +
                    "\t\t\t\t\t\t\t\t\t\t\t\t\"GROUP BY i.item_id\" + \n" +
                    "\t\t\t\t\t\t\t\t\t\t\") usp ON usp.Product_id = d.Product_id \";\n" +
                    "\t\t}\n" +
                    "\t\tif(sortOrder.length != 0) {\n" +
                    "\t\t\tsortOrder += \", \";\n" +
                    "\t\t}\n" +
                    "\t\tsortOrder = ' ORDER BY ' + sortOrder + \" SortOrder\";\n" +
                    "\t\n" +
                    "\t} catch(e){\n" +
                    "\t\t\tout.println(\"query exeption\");\n" +
                    "\t}" +
                    "}\n\n" +

                    "var Numbers_rur_array = [ '', 'один', 'два', 'три', 'четыре', 'пять', 'шесть', 'семь', 'восемь',\n" +
                    "		'девять', '', 'одиннадцать', 'двенадцать', 'тринадцать',\n" +
                    "		'четырнадцать', 'пятнадцать', 'шестнадцать', 'семнадцать',\n" +
                    "		'восемнадцать', 'девятнадцать', '', 'десять', 'двадцать', 'тридцать',\n" +
                    "		'сорок', 'пятьдесят', 'шестьдесят', 'семьдесят', 'восемьдесят',\n" +
                    "		'девяносто', '', 'сто', 'двести', 'триста', 'четыреста', 'пятьсот',\n" +
                    "		'шестьсот', 'семьсот', 'восемьсот', 'девятьсот', 'тысяч', 'тысяча',\n" +
                    "		'тысячи', 'тысячи', 'тысячи', 'тысяч', 'тысяч', 'тысяч', 'тысяч',\n" +
                    "		'тысяч', 'миллионов', 'миллион', 'миллиона', 'миллиона', 'миллиона',\n" +
                    "		'миллионов', 'миллионов', 'миллионов', 'миллионов', 'миллионов',\n" +
                    "		'миллиардов', 'миллиард', 'миллиарда', 'миллиарда', 'миллиарда',\n" +
                    "		'миллиардов', 'миллиардов', 'миллиардов', 'миллиардов', 'миллиардов' ];\n" +
                    "		\n" +
                    "var Numbers_uk_array = ['','один','два','три','чотири','п\\'ять','шість','сім','вісім','дев\\'ять',\n" +
                    "		'','одинадцять','дванадцять','тринадцять','чотирнадцять','п\\'ятнадцять',\n" +
                    "		'шістнадцять','сімнадцять','вісімнадцять','дев\\'ятнадцять',\n" +
                    "		'','десять','двадцять','тридцять','сорок','п\\'ятдесят','шістдесят','сімдесят','вісімдесят','дев\\'яносто',\n" +
                    "		'','сто','двісті','триста','чотириста','п\\'ятсот','шістсот','сімсот','вісімсот','дев\\'ятсот',\n" +
                    "		'тисяч','тисяча','тисячі','тисячі','тисячі','тисяч','тисяч','тисяч','тисяч','тисяч',\n" +
                    "		'мільйонів','мільйон','мільйони','мільйони','мільйони','мільйонів','мільйонів','мільйонів','мільйонів','мільйонів',\n" +
                    "		'мільярдів','мільярд','мільярди','мільярди','мільярди','мільярдів','мільярдів','мільярдів','мільярдів','мільярдів'];\n\n" +

                    "var k_rur = 0;\n" +
                    "var M_rur = new Array(10);\n" +
                    "for (var j_rur = 0; j_rur < 10; ++j_rur)\n" +
                    "	M_rur[j_rur] = new Array(Numbers_rur_array.length);\n\n" +

                    "var R_rur = new Array('рублей', 'рубль', 'рубля', 'рубля', 'рубля', 'рублей', 'рублей', 'рублей', 'рублей', 'рублей');\n" +
                    "var K_rur = new Array('копеек', 'копейка', 'копейки', 'копейки', 'копейки', 'копеек', 'копеек', 'копеек', 'копеек', 'копеек');\n" +
                    "var H_uk = new Array('гривень', 'гривня', 'гривні', 'гривні', 'гривні', 'гривень', 'гривень', 'гривень', 'гривень', 'гривень');\n" +
                    "var K_uk = new Array('копійок', 'копійка', 'копійки', 'копійки', 'копійки', 'копійок', 'копійок', 'копійок', 'копійок', 'копійок');\n" +
                    "var emptyUnits = new Array('', '', '', '', '', '', '', '', '', '');\n\n" +

                    "function InWordsMoney(numberToSpell) {\n" +
                    "	if(numberToSpell === null || isNaN(numberToSpell)) return undefined;\n" +
                    "	numberToSpell = Number(numberToSpell);\n" +
                    "	numberToSpell = Math.round(numberToSpell * 100) / 100 + ''" +
                    ";\n" +
                    "	var rub_part = '';\n" +
                    "	var kop_part = '00';\n" +
                    "	var minus_part = '';\n\n" +

                    "	if (numberToSpell.substr(0, 1) == '-') {\n" +
                    "		numberToSpell = numberToSpell.substr(1);\n" +
                    "		minus_part = language == 0 ? 'минус ' : 'мінус '\n" +
                    "	}\n\n" +

                    "	if (numberToSpell.indexOf('.') != -1) {\n" +
                    "		rub_part = numberToSpell.substr(0, numberToSpell.indexOf('.'));\n" +
                    "		kop_part = numberToSpell.substr(numberToSpell.indexOf('.') + 1);\n" +
                    "		if (kop_part.length == 1) kop_part += '0';\n" +
                    "	} else {\n" +
                    "		rub_part = numberToSpell;\n" +
                    "	}\n\n" +

                    "	var beforeDotSpell = spellWithUnits(rub_part, language == 0 ? R_rur : H_uk);\n" +
                    "	var afterDotSpell = spellWithUnits(kop_part, language == 0 ? K_rur : K_uk);\n" +
                    "	afterDotSpell = kop_part + ' ' + afterDotSpell.substr(afterDotSpell.lastIndexOf(' ') + 1);\n" +
                    "	var result = beforeDotSpell + ' ' + afterDotSpell;\n" +
                    "	return (minus_part + result).substr(0, 1).toUpperCase() + (minus_part + result).substr(1);\n" +
                    "}\n\n" +

                    "function InWords(numberToSpell) {	\n" +
                    "	if(numberToSpell === null || isNaN(numberToSpell)) return undefined;\n" +
                    "	numberToSpell = numberToSpell.toString();\n" +
                    "	var minus_part = '';\n\n" +

                    "	if (numberToSpell.substr(0, 1) == '-') {\n" +
                    "		numberToSpell = numberToSpell.substr(1);\n" +
                    "		minus_part = language == 0 ? 'минус ' : 'мінус '\n" +
                    "	}\n" +
                    "	if (numberToSpell.indexOf('.') != -1) {\n" +
                    "		numberToSpell = numberToSpell.substr(0, numberToSpell.indexOf('.'));		\n" +
                    "	}\n" +
                    "	var result = spellWithUnits(numberToSpell, emptyUnits);	\n" +
                    "	return (minus_part + result).substr(0, 1).toUpperCase() + (minus_part + result).substr(1);\n" +
                    "}\n\n" +

                    "function InWordsWeight(numberToSpell) {	\n" +
                    "	if(numberToSpell === null || isNaN(numberToSpell)) return undefined;\n" +
                    "	numberToSpell = Number(numberToSpell);\n" +
                    "	numberToSpell = Math.round(numberToSpell * 1000) / 1000 + ''" +
                    ";\n" +
                    "	var beforeDot = '';\n" +
                    "	var afterDot = '000';\n" +
                    "	var minus_part = '';\n\n" +

                    "	if (numberToSpell.substr(0, 1) == '-') {\n" +
                    "		numberToSpell = numberToSpell.substr(1);\n" +
                    "		minus_part = language == 0 ? 'минус ' : 'мінус '\n" +
                    "	}\n\n" +

                    "	if (numberToSpell.indexOf('.') != -1) {\n" +
                    "		beforeDot = numberToSpell.substr(0, numberToSpell.indexOf('.'));\n" +
                    "		afterDot = numberToSpell.substr(numberToSpell.indexOf('.') + 1);\n" +
                    "		if (afterDot.length == 1)\n" +
                    "			afterDot += '00';\n" +
                    "		else if (afterDot.length == 2)\n" +
                    "			afterDot += '0';\n" +
                    "	} else {\n" +
                    "		beforeDot = numberToSpell;\n" +
                    "	}\n\n" +

                    "	var beforeDotSpell = spellWithUnits(beforeDot, emptyUnits);\n" +
                    "	var afterDotSpell = spellWithUnits(afterDot, emptyUnits);\n" +
                    "	\n" +
                    "	var result = beforeDotSpell + ' кг. ' + afterDotSpell + ' гр.';\n" +
                    "	result = (minus_part + result).replace('  ', ' ').replace('  ', ' ');\n" +
                    "	return result.substr(0, 1).toUpperCase() + result.substr(1);\n" +
                    "}\n\n" +

                    "function spellWithUnits(price_rur, D) {\n" +
                    "	var litera_rur = '';\n" +
                    "	var sotny_rur, desatky_rur, edinicy_rur;\n" +
                    "out.println('in function InWordsMoney, arg = ' + price_rur);\n" +
                    "	if (price_rur == undefined || isNaN(price_rur)) return undefined;\n" +
                    "	\n" +
                    "	for (i_rur = 0; i_rur < price_rur.length; i_rur += 3) {\n" +
                    "		sotny_rur = desatky_rur = edinicy_rur = '';\n" +
                    "		if (getNumber(i_rur + 2, 2, price_rur) > 10 && getNumber(i_rur + 2, 2, price_rur) < 20) {\n" +
                    "			edinicy_rur = ' ' + M_rur[getNumber(i_rur + 1, 1, price_rur)][1] + ' '\n" +
                    "					+ M_rur[0][i_rur / 3 + 3];\n" +
                    "			i_rur == 0 ? edinicy_rur += D[0] : 0;\n" +
                    "		} else {\n" +
                    "			edinicy_rur = M_rur[getNumber(i_rur + 1, 1, price_rur)][0];\n" +
                    "			edinicy_rur == 'один' && (i_rur == 3 || D == K_rur || D == K_uk || (i_rur == 0 && D == H_uk)) ? edinicy_rur = 'одна' : 0;\n" +
                    "			edinicy_rur == 'два' && (i_rur == 3 || D == K_rur || D == K_uk || (i_rur == 0 && D == H_uk)) ? edinicy_rur = (language == 0 ? 'две' : 'дві') : 0;\n" +
                    "			i_rur == 0 && edinicy_rur != '' ? 0 : edinicy_rur += ' '\n" +
                    "					+ M_rur[getNumber(i_rur + 1, 1, price_rur)][i_rur / 3 + 3];\n" +
                    "			edinicy_rur == ' ' ? edinicy_rur = '' : (edinicy_rur == ' '\n" +
                    "					+ M_rur[getNumber(i_rur + 1, 1, price_rur)][i_rur / 3 + 3]) ? 0\n" +
                    "					: edinicy_rur = ' ' + edinicy_rur;\n" +
                    "			i_rur == 0 ? edinicy_rur += ' ' + D[getNumber(i_rur + 1, 1, price_rur)] : 0;\n" +
                    "			(desatky_rur = M_rur[getNumber(i_rur + 2, 1, price_rur)][2]) != '' ? desatky_rur = ' '\n" +
                    "					+ desatky_rur : 0;\n" +
                    "		}\n" +
                    "		(sotny_rur = M_rur[getNumber(i_rur + 3, 1, price_rur)][3]) != '' ? sotny_rur = ' '\n" +
                    "				+ sotny_rur : 0;\n" +
                    "		if (price_rur.substr(price_rur.length - i_rur - 3, 3) == '000'\n" +
                    "				&& edinicy_rur == ' ' + M_rur[0][i_rur / 3 + 3])\n" +
                    "			edinicy_rur = '';\n" +
                    "		litera_rur = sotny_rur + desatky_rur + edinicy_rur + litera_rur;\n" +
                    "	}\n\n" +

                    "	if (litera_rur == ' ' + R_rur[0])\n" +
                    "		return 'ноль' + litera_rur;\n" +
                    "	else if (litera_rur == ' ' + H_uk[0])\n" +
                    "		return 'нуль' + litera_rur;\n" +
                    "	else if (litera_rur == ' ' || litera_rur == '')\n" +
                    "		return language == 0 ? 'ноль' : 'нуль';\n" +
                    "	else\n" +
                    "		return litera_rur.substr(1);\n" +
                    "}\n\n" +

                    "function getNumber(start, len, numberFull) {\n" +
                    "	if (start > numberFull.length)\n" +
                    "		return 0;\n" +
                    "	else\n" +
                    "		return Number(numberFull.substr(numberFull.length - start, len));\n" +
                    "}\n" +

                    "var Month_rur = ['января','февраля','марта','апреля','мая','июня','июля','августа','сентября','октября','ноября','декабря'];\n" +
                    "var Month_uk = ['січня', 'лютого', 'березня', 'квітня', 'травня', 'червня', 'липня', 'серпня', 'вересня', 'жовтня', 'листопада', 'грудня'];\n\n\n" +

                    "function InWordsMonth(date) {\n" +
                    "	if(date === null) date = '';\n" +
                    "	var day = date.substring(0,2);\n" +
                    "	var month = date.substring(3,5);\n" +
                    "	var year = date.substring(6);\n" +
                    "	var monthW = language == 0 ? Month_rur[month - 1] : Month_uk[month - 1];\n" +
                    "	return day + ' ' + monthW + ' ' + year;	\n" +
                    "}\n\n" +

                    "var leftPart;\n" +
                    "var rightPart;\n" +
                    "var splitLinesCount;\n" +
                    "var needLeftTagAddition;\n" +
                    "var needRightTagAddition;\n" +
                    "var leftCorrectionSize;\n" +
                    "var rightCorrectionSize;\n\n" +

                    "function needTagAddition(onePart) {\n" +
                    "	var stringPart = new String(onePart);\n" +
                    "	var tagCount = stringPart.split('<u>').length - 1;\n" +
                    "	return (tagCount % 2) == 1;\n" +
                    "}\n\n" +

                    "function getTagCorrectionSize(onePart) {\n" +
                    "	var stringPart = new String(onePart);\n" +
                    "	var tagCount = stringPart.split('<u>').length - 1;\n" +
                    "	return 3*tagCount;\n" +
                    "}\n\n" +

                    "function addSpaces(onePart, width) {\n" +
                    "	var stringPart = new String(onePart);\n" +
                    "	var result;\n" +
                    "	if (stringPart.endsWith('<u>')) {\n" +
                    "		result = stringUtils.rightPad(stringPart.slice(0, -3), width - 3) + '<u>';\n" +
                    "	} else {\n" +
                    "		result = stringUtils.rightPad(stringPart, width);\n" +
                    "	}\n" +
                    "	return result;\n" +
                    "}\n\n" +
                    "function addMissingZeros(value, zerosQTY) {\n" +
                    "	if (value === null || isNaN(value)) return value;\n" +
                    "	var fractionalIndex = value.indexOf(\".\");\n" +
                    "	if(fractionalIndex != -1) {\n" +
                    "		var fractional = value.substr(fractionalIndex + 1);\n" +
                    "		if(zerosQTY == 3) {\n" +
                    "			if (fractional.length == 1)\n" +
                    "				value = value + \"00\";\n" +
                    "			if (fractional.length == 2)\n" +
                    "				value = value + \"0\";\n" +
                    "		}\n" +
                    "		if(zerosQTY == 2) {\n" +
                    "			if (fractional.length == 1)\n" +
                    "				value = value + \"0\";\n" +
                    "		}\n" +
                    "	} else {\n" +
                    "		if(zerosQTY == 2) {\n" +
                    "			value = value + \".00\";\n" +
                    "		}\n" +
                    "		if(zerosQTY == 3) {\n" +
                    "			value = value + \".000\";\n" +
                    "		}\n" +
                    "	}	\n" +
                    "	return value;\n" +
                    "}\n\n" +

                    "try {\n" +
                    "	start();\n" +
                    "} finally {\n" +
                    "	if (dbConnection) dbConnection.close();\n" +
                    "}\n\n" +

                    "function start() {\n" +
                    "dbConnection = new DBConnection();\n" +
                    "dbConnection.connect();\n";

    /**
     * Fills M_rur so that row d, column g holds word g * 10 + d of the selected language array.
     * spellWithUnits reads columns 0 to 3 by digit position and column i / 3 + 3 for each
     * three-digit group. The fill reads language, so it must follow the output of
     * parseGlobalDirectives.
     */
    private static final String JS_FILL_NUMBERS_ARRAY =
            "for (var i_rur = 0; i_rur < Numbers_rur_array.length; i_rur++)\n" +
                    "	for (var j_rur = 0; j_rur < 10; j_rur++) {\n" +
                    "		if (language == 0) {\n" +
                    "			M_rur[j_rur][i_rur] = Numbers_rur_array[k_rur++];\n" +
                    "		} else {\n" +
                    "			M_rur[j_rur][i_rur] = Numbers_uk_array[k_rur++];\n" +
                    "		}\n" +
                    "	}\n" +
                    "out.println(M_rur.toString());\n" +
                    "	\n";

    /**
     * Assembles the document from the header, body and footer built above and copies the run
     * settings onto it. It then prints the document and closes the function start() opened at the
     * end of JS_VARIABLES.
     */
    private static final String JS_END =
            "	doc = new Document();\n" +
                    "	doc.pageWidth = pageWidth;\n" +
                    "	doc.setHeader(header);	\n" +
                    "	doc.setBody(body);\n" +
                    "	doc.setFooter(footer);\n" +
                    "	doc.isRoll = isRoll;\n" +
                    "	doc.pageWidth = pageWidth;\n" +
                    "	doc.copyCount = copyCount;\n" +
                    "	doc.replaceMap = replaceMap;\n" +
                    "	doc.requestNumber = Number(orderNo);\n" +
                    "	Printer.print(doc);\n\n" +

                    "	dbConnection.close();\n" +
                    "}\n";

    /**
     * Number of #IF blocks whose "{" is still open in the output. ENDIF lowers it, and
     * addEndIfDirective closes any blocks left at the end.
     */
    private int mInCondition = 0;

    /**
     * The sections are appended in a fixed order. The prelude opens start(), and the global
     * settings set language before the number table is filled. Declarations and queries come
     * before the header and table code that read them, and JS_END closes start(). Most instance
     * fields change along the way, and the helpers assume this sequence.
     */
    public String generatePrintFormJS(String printTemplate) {
        if (printTemplate.startsWith(UTF8_BOM)) {
            printTemplate = printTemplate.substring(1);
        }

        // After this step, tags appear only in opening form, which is what getTagsCorrection and
        // the script's needTagAddition count.
        printTemplate = printTemplate.replaceAll(CLOSING_TAGS_VARIABLE_REGEX, "$1$2"); // replace closing tags: </u> -> <u> etc
        printTemplate = printTemplate.replace("	", "    "); // replace TAB -> 4 spaces
        // Template text is later emitted inside single-quoted JavaScript literals, so quotes are
        // escaped once here for everything, alias values and REPLACE pairs included.
        printTemplate = printTemplate.replace("'", "\\'"); // escape quotes
        StringBuilder result = new StringBuilder();
        result.append(JS_VARIABLES);
        // Besides emitting settings, this fills mReplaceMap and may switch mDocumentWidth to
        // landscape before any line is laid out.
        result.append(parseGlobalDirectives(printTemplate));
        result.append(JS_FILL_NUMBERS_ARRAY);

        // get body content
        String bodyContent = getContentLine(printTemplate, Directives.BODY.getName(), Directives.ENDBODY.getName());

        // get aliases
        String str;
        Matcher m = Pattern.compile(Directives.ALIAS.getPattern()).matcher(printTemplate);
        // Reverse case-insensitive order puts a key before any key that is its prefix, e.g. "$ab"
        // before "$a", so replacing in key order never lets "$a" consume the start of "$ab". Keys
        // that differ only in case count as one key, and the later putAll wins.
        mAliasMap = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                return s2.compareToIgnoreCase(s1);
            }
        });
        // Reset before getAliasMap runs, because getAliasMap fills it while reading formula
        // aliases.
        mFormulaMap = new HashMap<>();
        while (m.find()) {
            str = m.group(1);
            mAliasMap.putAll(getAliasMap(str, true));
        }

        // replace aliases with their values in template
        for (String alias : mAliasMap.keySet()) {
            // The replace covers the whole template, directive lines included, so every later step
            // sees only expanded text.
            printTemplate = printTemplate.replace(alias, mAliasMap.get(alias));
        }

        // declare variables
        result.append(declareVariablesWithErrors(printTemplate));

        // get used in template views and columns
        Map<String, Set<String>> viewMap = createViewsColumnsMap(printTemplate);
        // create db queries
        result.append(createQueriesFillVariables(viewMap));

        // The row counter's directive name becomes the name the table body declares and
        // increments. This happens after the view map is built.
        printTemplate = printTemplate.replace(Directives.N.getName(), Directives.N.getPattern());
        // get sum variables
        mSumTotalList = getSumTotalList(printTemplate);
        // Each "#SUM(x)" becomes the running-total variable for x; "#SUM($a)" becomes
        // "var_SUM_$a", which createTableBody updates for every row.
        for (String sum : mSumTotalList) {
            printTemplate = printTemplate.replace("#SUM(" + sum + ")", getVarNameSumDirective(sum));
        }

        // declare formula functions
        result.append(declareFormulaFunctions());

        int tableIndex = printTemplate.indexOf(Directives.TABLE.getName());
        // Text before TABLE is header. If TABLE is absent or sits at position 0, the whole
        // template takes the no-table branch.
        if (tableIndex > 0) {
            str = printTemplate.substring(0, tableIndex);
            result.append(createHeaderOrFooter(str, true));
            if (printTemplate.contains(Directives.MEDIATE_HEADER.getName()) &&
                    printTemplate.contains(Directives.BODY.getName()) &&
                    printTemplate.contains(Directives.ENDBODY.getName())) {
                // add TABLE query
                Map<String, Set<String>> tableViewMap = new HashMap<>();
                // Only the vwPfOutletOrderD columns feed table rows. The set is the same object
                // createQueriesFillVariables already filtered; that method skips this view, which
                // is queried here instead.
                if (viewMap.containsKey("vwPfOutletOrderD")) {
                    tableViewMap.put("vwPfOutletOrderD", viewMap.get("vwPfOutletOrderD"));
                }
                // Leaves the item rows in the script variable s. Nothing emitted between here and
                // the while (s.next()) loop from createTableBody may run another query.
                result.append(createTableQueries(tableViewMap));

                // The lines between the HEADER name and the MEDIATE_HEADER name are added,
                // verbatim, as header text, but only when the HEADER pattern is absent.
                if (!printTemplate.contains(Directives.HEADER.getPattern())) {
                    str = getContentBetween(printTemplate, Directives.HEADER.getName(), Directives.MEDIATE_HEADER.getName());
                    if (str.length() > 0) {
                        result.append(addTableHeader(str));
                    }
                }

                // The arguments are the column titles line, the expanded body line for cell
                // contents, the raw body line for widths, and the footer text between ENDBODY and
                // ENDTABLE.
                result.append(createTable(
                        getContentLine(printTemplate, Directives.MEDIATE_HEADER.getName(), Directives.BODY.getName()),
                        getContentLine(printTemplate, Directives.BODY.getName(), Directives.ENDBODY.getName()),
                        bodyContent,
                        getContentBetween(printTemplate, Directives.ENDBODY.getName(), Directives.ENDTABLE.getName()),
                        tableViewMap));
                tableIndex = printTemplate.indexOf(Directives.ENDTABLE.getName());
                if (tableIndex > -1) {
                    // Everything from ENDTABLE onward, the marker included, becomes footer lines.
                    str = printTemplate.substring(tableIndex);
                    result.append(createHeaderOrFooter(str, false));
                } else {
                    addError("ENDTABLE must be present for TABLE");
                }
            } else {
                addError("#MEDIATE_HEADER, #BODY, #ENDBODY and #ENDTABLE must be present for TABLE");
            }
        } else {
            // Without a table, every line goes to the header, including lines that would otherwise
            // be footer.
            result.append(createHeaderOrFooter(printTemplate, true));
        }

        // Closes any open #IF blocks, so the fixed trailer that builds and prints the document
        // runs outside every condition.
        result.append(addEndIfDirective());
        // Every script, with or without a table, adds an empty two-column table with widths 80 and
        // 30 to the body.
        result.append(createFakeTable());
        result.append(JS_END);
        // Errors go after the script inside a block comment, so they do not affect how it runs.
        result.append("/*\n" + mError + "*/");

        return result.toString();
    }

    /**
     * Emits one "}" per still-open #IF and records an error for each, leaving mInCondition at
     * zero.
     */
    private StringBuilder addEndIfDirective() {
        StringBuilder result = new StringBuilder();
        while (mInCondition > 0) {
            result.append("}\n");
            mInCondition--;
            addError("no closing directive #ENDIF");
        }
        return result;
    }

    /**
     * "$total" gives "fun_total()". The parentheses are part of the name, so the same text serves
     * as the declaration head in declareOneFunction and as the call that replaces the alias in the
     * template.
     */
    private String getFormulaFunctionName(String varName) {
        return "fun_" + varName.replace("$", "") + "()";
    }

    /**
     * Sets page width and orientation for LANDSCAPE. Sets language to 1 when the LANG pattern
     * matches anywhere and to 0 otherwise. Collects REPLACE pairs into mReplaceMap.
     */
    private StringBuilder parseGlobalDirectives(String template) {
        StringBuilder script = new StringBuilder();
        if (template.contains(Directives.LANDSCAPE.getPattern())) {
            script.append("pageWidth = " + LANSCAPE_WIDTH + ";\n");
            script.append("isLandscapeOrientation = true;\n");
            mDocumentWidth = LANSCAPE_WIDTH;
        }

        Pattern pat = Pattern.compile(Directives.LANG.getPattern());

        if (pat.matcher(template).find()) {
            script.append("language = 1;\n");
        } else {
            script.append("language = 0;\n");
        }

        Matcher m = Pattern.compile(Directives.REPLACE.getPattern()).matcher(template);
        mReplaceMap = new HashMap<>();
        // Several REPLACE directives merge into one map; a repeated key keeps its last value.
        while (m.find()) {
            String str = m.group(1);
            mReplaceMap.putAll(getAliasMap(str, false));
        }

        JSONObject json = new JSONObject(mReplaceMap);
        // JSONObject escapes the backslash added by the quote escaping, so a value a\'b comes out
        // as a\\'b. The replace turns it back into a\'b, which reads as a plain quote inside the
        // single-quoted literal.
        return script.append("replaceMap = '" + json.toString().replace("\\\\'", "\\'") + "';\n");
    }

    /**
     * Builds one function per formula alias. A leading "+" is dropped and each remaining "+"
     * becomes "*1 + 1*", so "$a+$b" becomes "$a*1 + 1*$b". This coerces values read with
     * getStringByLabel to numbers instead of concatenating them. The result is rounded to two
     * decimals and padded, so 3.5 returns "3.50". AddAsNumbers is always declared because the
     * table sums call it.
     */
    private StringBuilder declareFormulaFunctions() {
        StringBuilder functions = new StringBuilder();
        String body, formula;
        for (String varName : mFormulaMap.keySet()) {
            formula = mFormulaMap.get(varName);
            if (formula.startsWith("+")) {
                formula = formula.substring(1);
            }
            formula = formula.replace("+", "*1 + 1*");
            body = "		var result = " + formula + ";\n";
            body += "		result = addMissingZeros(Math.round(result * 100) / 100 + '', 2);";
            functions.append(declareOneFunction(getFormulaFunctionName(varName), body));
        }
        functions.append(declareOneFunction("AddAsNumbers(varName1, varName2)", "		var result = Number(varName1) + Number(varName2);\n"));
        return functions;
    }

    /**
     * functionName carries its own parameter list, e.g. "AddAsNumbers(varName1, varName2)". The
     * body must assign result, because the wrapper appends "return result;".
     */
    private StringBuilder declareOneFunction(String functionName, String functionBody) {
        return new StringBuilder()
                .append("	 function " + functionName + " {\n")
                .append(functionBody)
                .append("\n	 return result;")
                .append("	 }\n\n");
    }

    /**
     * Lines are handled one by one in order. Directive state such as stretch, split, alignment and
     * open #IF blocks carries from line to line.
     */
    private StringBuilder createHeaderOrFooter(String template, boolean isHeader) {
        StringBuilder result = new StringBuilder();
        String[] lines = template.split(NEW_LINE_REGEX);
        for (int i = 0; i < lines.length; i++) {
            result.append(parseLine(lines[i], isHeader));
        }
        return result;
    }

    /**
     * Returns the first line between the markers that has visible text and is not a directive, or
     * "" when there is none or a marker is missing.
     */
    private String getContentLine(String template, String patternFrom, String patternTo) {
        String bodyContent = getContentBetween(template, patternFrom, patternTo);
        String[] bodyLines = bodyContent.split(NEW_LINE_REGEX);
        String mediateHeaderContent = "";
        for (String line : bodyLines) {
            if (line.length() > 0 && line.trim().length() > 0 && !isDirective(line)) {
                mediateHeaderContent = line;
                break;
            }
        }
        return mediateHeaderContent;
    }

    /**
     * Returns the text from the end of the first `from` to the first `to`. If `from` is missing,
     * indexOf gives -1 and the start becomes from.length() - 1, which the check rejects; a missing
     * `from` or `to` therefore yields "".
     */
    private String getContentBetween(String template, String from, String to) {
        String content = "";
        int tagIndexFrom = template.indexOf(from) + from.length();
        int tagIndexTo = template.indexOf(to);
        if (tagIndexFrom > from.length() - 1 && tagIndexTo > -1) {
            content = template.substring(tagIndexFrom, tagIndexTo);
        }
        return content;
    }

    /**
     * Each non-blank, non-directive line is added as literal header text. Variables in it are not
     * expanded, because the line is written straight into a quoted string.
     */
    private StringBuilder addTableHeader(String headerContent) {
        StringBuilder result = new StringBuilder();
        String[] headerLines = headerContent.split(NEW_LINE_REGEX);
        for (String line : headerLines) {
            if (line.length() > 0 && line.trim().length() > 0 && !isDirective(line)) {
                result.append(addTableHeaderLine(line));
            }
        }
        return result.append("\n");
    }

    /**
     * A leading separator produces an empty first element, which is dropped. "|Qty|Sum|" splits
     * into "", "Qty", "Sum" (String.split drops the trailing empty string), and the result is
     * "Qty", "Sum". A line with two or fewer parts keeps its empty first element.
     */
    private String[] getMediateHeaderArray(String mediateHeaderLine) {
        String[] mediateHeader = mediateHeaderLine.trim().split(SEPARATOR);

        int len = mediateHeader.length;
        if (len > 2 && mediateHeader[0].length() == 0) { // if starts with "|"
            mediateHeader = Arrays.copyOfRange(mediateHeader, 1, len);
        }
        return mediateHeader;
    }

    /**
     * Emits the table constructor with one width per column, the first one less than measured:
     * widths 11, 6 and 9 give new Array(10, 6, 9). At least one cell is required. maxPosition
     * comes from the positions token in the prelude.
     */
    private StringBuilder createTableDeclaration(List<RowCell> rowCellList) {
        StringBuilder result = new StringBuilder();
        int count = rowCellList.size();
        StringBuilder widthSb = new StringBuilder();
        for (int i = 0; i < count - 1; i++) {
            int width = rowCellList.get(i).width;
            if (i == 0) {
                width--;
            }
            widthSb.append(width).append(", ");
        }

        widthSb.append(rowCellList.get(count - 1).width);

        result.append("mainTable = new Table(" + count + ", new Array(").append(widthSb).append("));\n")
                .append("mainTable.isBorder = true;\n")
                .append("mainTable.isCellSeparator = true;\n")
                .append("mainTable.align = 'left';\n")
                .append("mainTable.maxPosition = positions;\n\n");
        return result;
    }

    /**
     * The header and mediate header rows hold the same centred titles; the mediate header is a
     * clone of the header, filled again.
     */
    private StringBuilder createMediateHeader(String[] mediateHeader) {
        StringBuilder result = new StringBuilder();
        int count = mediateHeader.length;
        StringBuilder mediateHeaderSb = new StringBuilder();
        for (int i = 0; i < count - 1; i++) {
            mediateHeaderSb.append("'").append(mediateHeader[i].trim()).append("', ");
        }

        mediateHeaderSb.append("'").append(mediateHeader[count - 1].trim()).append("'");

        result.append("var mainHeader = mainTable.newRow();\n");
        for (int j = 0; j < count; j++) {
            result.append("mainHeader.cell[" + j + "] = new RowCell();\n")
                    .append("mainHeader.cell[" + j + "].align = 'center';\n");
        }
        result.append("mainHeader.fill(").append(mediateHeaderSb).append(");\n")
                .append("mainTable.setHeader(mainHeader);\n\n")
                .append("var mainMediateHeader = mainHeader.clone();\n")
                .append("mainMediateHeader.fill(").append(mediateHeaderSb).append(");\n")
                .append("mainTable.setMediateHeader(mainMediateHeader);\n\n");
        return result;
    }

    /**
     * When the counts differ, the longer side is cut to the shorter: 5 titles over 4 body cells
     * keep the first 4 titles. A title line with one part or none is reported as an error, and no
     * table code is produced.
     */
    private StringBuilder createTable(String mediateHeaderLine, String bodyLine, String rowTemplate, String footerContent, Map<String, Set<String>> viewsColumnsMap) {
        StringBuilder result = new StringBuilder();
        String[] mediateHeader = getMediateHeaderArray(mediateHeaderLine);

        // get data for body
        List<RowCell> rowCellList = getTableRowList(bodyLine, rowTemplate);

        if (mediateHeader.length > 1) {
            if (mediateHeader.length != rowCellList.size()) {
                addError("columns count in MEDIATE_HEADER must equals columns count in BODY");
                int columnCount = Math.min(mediateHeader.length, rowCellList.size());
                if (mediateHeader.length > columnCount) {
                    mediateHeader = Arrays.copyOfRange(mediateHeader, 0, columnCount);
                } else {
                    rowCellList = rowCellList.subList(0, columnCount);
                }
            }

            // get data for footer
            List<ArrayList<RowTotalCell>> rowTotalCellArrayList = getRowTotalList(mediateHeader, rowCellList, footerContent);

            result.append(declareSumVariables());

            // TABLE
            result.append(createTableDeclaration(rowCellList));
            // MEDIATE_HEADER
            result.append(createMediateHeader(mediateHeader));
            // BODY
            result.append(createTableBody(rowCellList, viewsColumnsMap));
            // FOOTER
            result.append(createTableTotal(rowTotalCellArrayList));
        } else {
            addError("MEDIATE_HEADER must be present in TABLE");
        }
        return result;
    }

    /**
     * Each footer line becomes one total row. A first cell that does not start at a separator is a
     * label spanning body columns: column widths, plus one per bar, are added until the sum
     * reaches the label length. With widths 5, 20, 8 and 10 and a 26-character label, the sum goes
     * 6 then 27, so i is 2. The row then has 4 - 2 + 1 = 3 cells: the label and cells for columns
     * 2 and 3. A line starting with a separator leaves i at 0, and its empty first cell takes the
     * label's place.
     */
    private List<ArrayList<RowTotalCell>> getRowTotalList(String[] mediateHeader, List<RowCell> rowCellList, String footerContent) {
        List<ArrayList<RowTotalCell>> result = new ArrayList<>();
        String separator = SEPARATOR;
        int rowCount = mediateHeader.length;
        String[] footerLines = footerContent.split(NEW_LINE_REGEX);
        for (String next : footerLines) {
            if (next.length() > 0 && next.trim().length() > 0 && !isDirective(next)) {
                String line = next;
                int i = 0;
                int j;
                int width = 0;
                ArrayList<RowTotalCell> rowTotalCellArrayList = new ArrayList<RowTotalCell>();
                String[] footer = line.split(separator);
                int footerLength = footer.length;
                if (footer[0].length() > 0) {
                    int k = 0;
                    while (k < rowCount && k < footerLength) {
                        width += rowCellList.get(k).width + 1;
                        if (width >= footer[0].length()) {
                            i = k + 1;
                            break;
                        } else {
                            k++;
                        }
                    }
                }
                int cellsCount = rowCount - i + 1;
                for (j = 0; j < cellsCount && j < footerLength; j++) {
                    String footerCell = footer[j];
                    if (footerCell.contains(Directives.SUMI.getPattern())) {
                        int sumType = getSumType(footerCell);
                        // Cell j lines up with body column i + j - 1. That column's expression,
                        // with spaces removed, becomes both the cell content and a new running
                        // total.
                        int index = i + j - 1;
                        String content = rowCellList.get(index).content.replace(WHITESPACE, "");
                        String align = rowCellList.get(index).align;
                        int totalWidth = footer[j].length();
                        rowTotalCellArrayList.add(new RowTotalCell(content, align, totalWidth, sumType));
                        mSumTotalList.add(content);
                    } else {
                        String align = footerCell;
                        if (align.endsWith(TOTAL_NO_BORDER_SYMBOL)) {
                            int length = align.length();
                            // The marker is replaced by two spaces, so the cell keeps its typed
                            // width.
                            rowTotalCellArrayList.add(new RowTotalCell(align.substring(0, length - 2) + "  ", length, RowTotalCell.WITHOUT_BORDER));
                        } else {
                            // Plain text cells keep their text, spaces included, at the typed
                            // width, and default to right alignment.
                            rowTotalCellArrayList.add(new RowTotalCell(align, align.length()));
                        }
                    }
                }
                result.add(rowTotalCellArrayList);
            }
        }
        return result;
    }

    /**
     * Defaults to SUMI unless the cell also contains the SUMD or SUMM name. SUMI prints the total
     * with no decimals, SUMM with two, and SUMD with as many as the first row had.
     */
    private int getSumType(String footerCell) {
        int sumType = RowTotalCell.SUMI;
        if (footerCell.contains(Directives.SUMD.getName())) {
            sumType = RowTotalCell.SUMD;
        } else if (footerCell.contains(Directives.SUMM.getName())) {
            sumType = RowTotalCell.SUMM;
        }
        return sumType;
    }

    /**
     * A cell with both leading and trailing spaces is centred, one with only trailing spaces is
     * left-aligned, and any other is right-aligned. "| $a |", "|$a  |" and "|  $a|" give centre,
     * left and right. Empty cells are skipped, but the width is still read at the same index of
     * the raw line, so both lines must split alike. Content becomes a JavaScript expression such
     * as "$a + ' pcs'".
     */
    private List<RowCell> getTableRowList(String bodyLine, String rowTemplate) {
        List<RowCell> rowCellList = new ArrayList<>();
        String[] bodyRow = bodyLine.trim().split(SEPARATOR); // get row
        String[] rowTemplateArray = rowTemplate.split(SEPARATOR); // get template
        for (int j = 0; j < bodyRow.length; j++) {
            String bodyCell = bodyRow[j];
            if (bodyCell.length() > 0) {
                boolean isStartsWhiteSpace = bodyCell.startsWith(WHITESPACE);
                boolean isEndsWhiteSpace = bodyCell.endsWith(WHITESPACE);
                String align = isStartsWhiteSpace && isEndsWhiteSpace ? RowCell.ALIGN_CENTER : isEndsWhiteSpace ? RowCell.ALIGN_LEFT : RowCell.ALIGN_RIGHT;
                int width = rowTemplateArray[j].length();
                String content = joinPieces(createPiecesArray(bodyCell.trim(), true)).toString();
                rowCellList.add(new RowCell(content, align, width));
            }
        }
        return rowCellList;
    }

    /**
     * Emits one row template whose cells keep their alignment, then one loop per view in the map
     * over the rows in s. Each pass declares the row's column variables, fills and adds the row,
     * then clones it so the next fill does not change the row just added. Sums add the current
     * value numerically through AddAsNumbers, and the number of decimals comes from the first row
     * only, when the counter equals 1.
     */
    private StringBuilder createTableBody(List<RowCell> rowCellList, Map<String, Set<String>> viewsColumnsMap) {
        StringBuilder bodySB = new StringBuilder();
        bodySB.append("var mainRow = mainTable.newRow();\n");
        int count = rowCellList.size();
        for (int j = 0; j < count; j++) {
            bodySB.append("mainRow.cell[" + j + "] = new RowCell();\n")
                    .append("mainRow.cell[" + j + "].align = '").append(rowCellList.get(j).align).append("';\n");
        }
        bodySB.append("\n var " + Directives.N.getPattern() + " = 0; \n ");
        for (String view : viewsColumnsMap.keySet()) {
            Set<String> columns = viewsColumnsMap.get(view);
            bodySB.append("while (s.next()) { \n")
                    .append("$N_p_p++; \n");//incrementing row number
            for (String column : columns) {
                bodySB.append("var ")
                        .append(getColumnVariable(view, column))
                        .append(" = s.getStringByLabel('")
                        .append(getColumnAlias(view, column))
                        .append("');")
                        .append("\n");
            }
            bodySB.append("mainRow.fill(");

            for (int i = 0; i < count - 1; i++) {
                bodySB.append("String(").append(rowCellList.get(i).content).append("),\n");
            }
            bodySB.append("String(").append(rowCellList.get(count - 1).content).append(")\n")
                    .append(");\n")
                    .append("mainTable.addRow(mainRow);\n")
                    .append("mainRow = mainRow.clone();\n");

            //SUM
            for (String sum : mSumTotalList) {
                String sumVarName = getVarNameSumDirective(sum);
                bodySB.append(sumVarName)
                        .append(" = AddAsNumbers(")
                        .append(sumVarName).append(", ").append(sum)
                        .append(");\n");
                String afterDotVarName = getVarNameAfterDot(sum);
                bodySB.append("if (")
                        .append(Directives.N.getPattern()).append(" == 1) ")
                        .append(afterDotVarName).append(" = printFormUtils.getPositionsAfterDot(").append(sum).append(");\n");
            }

            bodySB.append("} \n\n");
        }
        //SUM
        for (String sum : mSumTotalList) {
            // After the loop, each total becomes a string with that many decimals. With no rows, a
            // total stays 0 and becomes "0".
            String sumVarName = getVarNameSumDirective(sum);
            String afterDotVarName = getVarNameAfterDot(sum);
            bodySB.append(sumVarName)
                    .append(" = ").append(sumVarName)
                    .append(".toFixed(").append(afterDotVarName).append(");\n");
        }
        // FIN SUM
        bodySB.append("body.add(mainTable);\n\n");
        return bodySB;
    }

    /**
     * Rows of two or more cells word-wrap each cell to its width and split it into lines, so a row
     * prints as many text lines as its tallest cell. On each line, every cell is left-padded and
     * followed by a bar, or by a space for borderless cells. A one-cell row prints its text
     * unchanged, and a row without cells prints nothing.
     */
    private StringBuilder createTableTotal(List<ArrayList<RowTotalCell>> rowTotalCellArrayList) {
        StringBuilder totalSb = new StringBuilder();
        totalSb.append("var splitTotalCount = 1;\n")
                .append("var tempRowCount;\n")
                .append("var textForTotal = '';\n")
                .append("var content;\n")
                .append("var rowArray;\n\n")
                .append("var totalColumnSize;\n")
                .append("var totalContentArray;\n")
                .append("var totalWidthArray;\n")
                .append("var totalUseSeparatorArray;\n");
        for (ArrayList<RowTotalCell> rowTotalArray : rowTotalCellArrayList) {
            int count = rowTotalArray.size();
            totalSb.append("totalColumnSize = ").append(count).append(";\n");
            if (count > 1) {
                totalSb.append("totalContentArray = new Array(").append(count).append(");\n")
                        .append("totalWidthArray = new Array(").append(count).append(");\n")
                        .append("totalUseSeparatorArray = new Array(").append(count).append(");\n");
                for (int i = 0; i < count; i++) {
                    RowTotalCell rowTotalCell = rowTotalArray.get(i);
                    StringBuilder content = new StringBuilder();
                    // SUMI and SUMM totals are converted back to numbers and fixed to 0 or 2
                    // decimals. SUMD keeps the string produced after the row loop. Text cells are
                    // quoted as typed.
                    switch (rowTotalCell.sumType) {
                        case RowTotalCell.SUMI:
                            content.append(alignTotalCell(formatSUM(getVarNameSumDirective(rowTotalCell.content), 0), rowTotalCell.align, rowTotalCell.width));
                            break;
                        case RowTotalCell.SUMD:
                            content.append(alignTotalCell(getVarNameSumDirective(rowTotalCell.content), rowTotalCell.align, rowTotalCell.width));
                            break;
                        case RowTotalCell.SUMM:
                            content.append(alignTotalCell(formatSUM(getVarNameSumDirective(rowTotalCell.content), 2), rowTotalCell.align, rowTotalCell.width));
                            break;
                        case RowTotalCell.WITHOUT_BORDER:
                        case RowTotalCell.NONE:
                            content.append("'").append(rowTotalCell.content).append("'");
                            break;
                    }

                    totalSb.append("content = stringUtils.split(wordUtils.wrap(").append(content).append(", ").append(rowTotalCell.width).append(", null, true), '\\n');\n")
                            .append("out.println(content);\n")
                            .append("tempRowCount = content.length;\n")
                            .append("if (tempRowCount > splitTotalCount) splitTotalCount = tempRowCount;\n")
                            .append("totalContentArray[").append(i).append("] = content;\n")
                            .append("totalWidthArray[").append(i).append("] = ").append(rowTotalCell.width).append(";\n")
                            .append("totalUseSeparatorArray[").append(i).append("] = ").append(rowTotalCell.sumType != RowTotalCell.WITHOUT_BORDER).append(";\n");
                }
                totalSb.append("for (var i = 0; i < splitTotalCount; i++) {\n")
                        .append("	textForTotal = '';\n")
                        .append("	for (var j  = 0; j < totalColumnSize; j++) {\n")
                        .append("out.println(i);\n")
                        .append("out.println(j);\n")
                        .append("		content = totalContentArray[j][i];\n")
                        .append("		if (content == undefined) {\n")
                        .append("			content = '';\n")
                        .append("		}\n")
                        .append("out.println(content);\n")
                        .append("out.println(stringUtils.leftPad(content, totalWidthArray[j]));\n")
                        .append("		textForTotal += stringUtils.leftPad(content, totalWidthArray[j]) + (totalUseSeparatorArray[j] ? '|' : ' ') ;\n")
                        .append("	}\n").append("	footer.add(new Text(textForTotal));\n")
                        .append("}\n");
            } else if (count == 1) { // if only one cell
                totalSb.append("footer.add(new Text('").append(rowTotalArray.get(0).content).append("'));\n");
            }
        }
        return totalSb.append("\n");
    }

    /**
     * formatSUM("var_SUM_$a", 2) gives "Number(var_SUM_$a).toFixed(2)".
     */
    private String formatSUM(String sumVar, int decimalPlaces) {
        return "Number(" + sumVar + ").toFixed(" + decimalPlaces + ")";
    }

    /**
     * The padding goes on the side opposite the alignment: left alignment pads on the right,
     * centre pads both sides, and anything else pads on the left.
     */
    private StringBuilder alignTotalCell(String strValue, String align, int width) {
        StringBuilder result = new StringBuilder();
        String alignMethod;
        if (align.equals(RowTotalCell.ALIGN_LEFT)) {
            alignMethod = "stringUtils.rightPad(";
        } else if (align.equals(RowTotalCell.ALIGN_CENTER)) {
            alignMethod = "stringUtils.center(";
        } else {
            alignMethod = "stringUtils.leftPad(";
        }
        result.append(alignMethod).append(strValue).append(", ").append(width).append(")");
        return result;
    }

    /**
     * The line goes in as a literal; the quote escaping done earlier keeps the string valid.
     */
    private StringBuilder addTableHeaderLine(String line) {
        return new StringBuilder().append("header" + ".add(new Text('").append(line).append("'));\n");
    }

    private StringBuilder createFakeTable() {
        return new StringBuilder().append("body.add(new Table(2, new Array(80, 30)));\n\n");
    }

    /**
     * Lines whose trimmed text starts with "#" change state or open and close conditions; all
     * other lines become text.
     */
    private StringBuilder parseLine(String line, boolean isHeader) {
        StringBuilder result = new StringBuilder();
        if (isDirective(line)) {
            result.append(parseHeaderFooterDirective(line));
        } else {
            result.append(parseTextLine(line, isHeader));
        }
        return result;
    }

    /**
     * Checks run in sequence using contains, so the first matching directive wins; only IF and
     * ENDIF emit code. An IF emits "if (value) {" with group 1 of the combined match, so
     * JavaScript truthiness decides. An ENDIF without an open IF emits nothing and records an
     * error.
     */
    private StringBuilder parseHeaderFooterDirective(String line) {
        StringBuilder parsedDirective = new StringBuilder();
        if (line.contains(Directives.ALIGN.getPattern())) {
            mNeedAlign = true;
        } else if (line.contains(Directives.DONTALIGN.getPattern())) {
            mNeedAlign = false;
        } else if (line.contains(Directives.ENDSTRETCH.getPattern())) {
            mStretchSymbol = "";
        } else if (line.contains(Directives.ENDSPLIT.getPattern())) {
            mSplitSymbol = "";
            mSplitRepeatSymbol = "";
        } else if (line.contains(Directives.ENDIF.getPattern())) {
            if (mInCondition > 0) {
                parsedDirective.append("}\n");
                mInCondition--;
            } else {
                addError("no opening directive #IF");
            }
        } else {
            Matcher m = Pattern.compile(Directives.STRETCH.getPattern()).matcher(line);
            if (m.find()) {
                mStretchSymbol = m.group(1);
            } else {
                Matcher m1 = Pattern.compile(Directives.IF.getPattern() + VARIABLE_FULL_REGEX).matcher(line);
                if (m1.find()) {
                    String condition = m1.group(1);
                    parsedDirective.append("if (").append(condition).append(") {\n");
                    mInCondition++;
                } else {
                    Matcher m2 = Pattern.compile(Directives.SPLIT.getPattern()).matcher(line);
                    if (m2.find()) {
                        // The repeat symbol is the split symbol without its first character.
                        // parseTextLine starts the right part one character after the split
                        // position, so a two-character symbol such as "||" leaves "|" at the start
                        // of the right part's first line. Wrapped continuation lines get the same
                        // "|" prepended. A missing percentage restores the default of 50.
                        mSplitRepeatSymbol = m2.group(1).substring(1);
                        mSplitSymbol = m2.group(1);
                        mSplitPercentage = StringUtils.isNotEmpty(m2.group(3)) ? Integer.valueOf(m2.group(3)) : SPLIT_DEFAULT;
                    }
                }
            }
        }
        return parsedDirective;
    }

    private boolean isDirective(String line) {
        String trimmed = line.trim();
        // A line whose trimmed text begins with the N pattern is kept as text, while other lines
        // starting with "#" count as directives.
        return trimmed.startsWith("#") && !trimmed.startsWith(Directives.N.getPattern());
    }

    private List<LinePiece> createPiecesArray(String line, boolean isTable) {
        return createPiecesArray(line, isTable, true);
    }

    /**
     * Splits a line into text, variable and stretch pieces, in order. Table cells, and lines while
     * no stretch symbol is set, use VARIABLE_FULL_REGEX only. `left` chooses which stretch index
     * field is reset and set. With stretch symbol "~", "Date: $vwPfCommon_Date:w10 ~. end" gives
     * text "Date: ", a variable of width 10, text " ", a stretch piece "." at index 3, and text "
     * end".
     */
    private List<LinePiece> createPiecesArray(String line, boolean isTable, boolean left) {
        Matcher matcher;
        if (isTable || mStretchSymbol.length() == 0) {
            matcher = Pattern.compile(VARIABLE_FULL_REGEX).matcher(line);
        } else {
            matcher = Pattern.compile(VARIABLE_OR_STRETCH_REGEX.replace("~", mStretchSymbol)).matcher(line);
        }
        List<LinePiece> pieces = new ArrayList<>();
        int startIndex = 0;
        int index = 0;

        if (left) {
            mStretchPieceIndex = -1;
        } else {
            mRightStretchPieceIndex = -1;
        }

        int align = LinePiece.ALIGN_LEFT;
        while (matcher.find()) {
            int start = matcher.start();
            int length;
            // Text before the match becomes a piece of unknown length. index counts every piece
            // added, so it matches positions in the list.
            if ((length = start - startIndex) > 0) {
                String textPiece = line.substring(startIndex, startIndex + length);
                pieces.add(new LinePiece(LinePiece.TEXT_PIECE, textPiece, LENGHT_UNKNOWN));
                index++;
            }
            String group = matcher.group();
            LinePiece newLinePiece;
            if (!isTable && isNotEmpty(mStretchSymbol) && group.startsWith(mStretchSymbol)) {
                // The stored content is the single repeated character from group 25, so the
                // stretch piece's length is always 1.
                group = matcher.group(25);
                length = group.length();
                newLinePiece = new LinePiece(LinePiece.STRETCH_PIECE, group, length);

                if (left) {
                    mStretchPieceIndex = index;
                } else {
                    mRightStretchPieceIndex = index;
                }
            } else {
                group = matcher.group(1);
                // Group 21 holds the digits after w; without them the variable is not padded.
                length = isNotEmpty(matcher.group(21)) ? Integer.valueOf(matcher.group(21)) : LENGHT_UNKNOWN;
                if (isNotEmpty(matcher.group(23))) {
                    align = parseAlign(matcher.group(23));
                } else {
                    // Alignment is reset for each variable, so a missing a-suffix always means
                    // left.
                    align = LinePiece.ALIGN_LEFT;
                }
                newLinePiece = new LinePiece(LinePiece.VARIABLE_PIECE, group, length, align);
            }
            pieces.add(newLinePiece);
            index++;
            startIndex = matcher.end();
        }
        int length = line.length();
        // Any text after the last match becomes the final piece.
        if ((length = length - startIndex) > 0) {
            String textPiece = line.substring(startIndex, startIndex + length);
            pieces.add(new LinePiece(LinePiece.TEXT_PIECE, textPiece, LENGHT_UNKNOWN));
        }

        return pieces;
    }

    private boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Lines without the split symbol fill the whole width. On split lines the left part gets
     * mDocumentWidth * percentage / 100, with integer division, and the right part the rest:
     * landscape 218 at 30 percent gives 65 and 153. Left pieces are built before right ones, so
     * each stretch index belongs to its own half.
     */
    private StringBuilder parseTextLine(String line, boolean isHeader) {
        String section;
        StringBuilder piecesArr = new StringBuilder();
        int indexOfSplitSymbol = StringUtils.isNotEmpty(mSplitSymbol) ? line.indexOf(mSplitSymbol) : -1;
        String method;
        if (indexOfSplitSymbol == -1) {
            int width = mDocumentWidth;
            section = line;
            method = isHeader ? "header" : "footer";
            piecesArr.append(method).append(".add(new Text(")
                    .append(unionPiecesArray(createPiecesArray(section, false), true, width))
                    .append("));\n");
        } else {
            String leftPart = line.substring(0, indexOfSplitSymbol);
            String rightPart = line.substring(indexOfSplitSymbol + 1);
            List<LinePiece> leftPieces = createPiecesArray(leftPart, false);
            List<LinePiece> rightPieces = createPiecesArray(rightPart, false, false);
            int width = mDocumentWidth * mSplitPercentage / 100;
            int width2 = mDocumentWidth - width;

            StringBuilder leftPartSB = unionPiecesArray(leftPieces, true, width);
            StringBuilder rightSB = unionPiecesArray(rightPieces, false, width2);
            // Without InWords, the left part is padded to its width plus 3 per tag, and the right
            // part follows it. Lines using InWords get the wrapped form from
            // getTextForSplitInWords instead.
            if (!line.contains("InWords")) {
                method = isHeader ? "header" : "footer";
                int tagCount = getTagsCorrection(leftPart);
                piecesArr.append(method).append(".add(new Text(")
                        .append("stringUtils.rightPad(")
                        .append(leftPartSB)
                        .append(", ").append(width + tagCount).append(")")
                        .append(" + ")
                        .append(rightSB)
                        .append("));\n");
            } else {
                piecesArr.append(getTextForSplitInWords(leftPartSB, rightSB, width, width2, isHeader));
            }
        }
        return piecesArr;
    }

    /**
     * Emits a runtime loop that wraps both halves to their widths and prints them side by side,
     * line by line, up to the longer half; concat('') adds an empty entry so the shorter half
     * prints blank. An odd count of <u> on a line is closed at its end and reopened on the next,
     * so underlining never crosses lines; only <u> is handled. Continuation lines of the right
     * half start with mSplitRepeatSymbol. Padding adds 3 per <u> and keeps a trailing <u> after
     * the spaces.
     */
    private String getTextForSplitInWords(StringBuilder leftPart, StringBuilder rightPart, int width, int width2, boolean isHeader) {
        return new StringBuilder()
                .append("leftPart = stringUtils.split(wordUtils.wrap(")
                .append(leftPart).append(", ").append(width).append("), '\\n');\n")
                .append("rightPart = stringUtils.split(wordUtils.wrap(")
                .append(rightPart).append(", ").append(width2).append("), '\\n');\n")
                .append("splitLinesCount = Math.max(leftPart.length, rightPart.length);\n")
                .append("needLeftTagAddition = false;\n")
                .append("needRightTagAddition = false;\n")
                .append("leftCorrectionSize = 0;\n")
                .append("rightCorrectionSize = 0;\n\n")
                .append("for(var ii = 0; ii < splitLinesCount; ii++) {\n")
                .append("	if (ii > leftPart.length - 1) leftPart = leftPart.concat('');\n")
                .append("	if (ii > rightPart.length - 1) rightPart = rightPart.concat('');\n")
                .append("	if (ii > 0) {\n")
                .append("		if(needLeftTagAddition) leftPart[ii] = '<u>' + leftPart[ii];\n")
                .append("		if(needRightTagAddition) rightPart[ii] = '<u>' + rightPart[ii];\n")
                .append("		rightPart[ii] = '").append(mSplitRepeatSymbol).append("' + rightPart[ii];\n")
                .append("	}\n")
                .append("	\n")
                .append("	needLeftTagAddition = needTagAddition(leftPart[ii]);\n")
                .append("	if(needLeftTagAddition) leftPart[ii] = leftPart[ii] + '<u>';\n")
                .append("	needRightTagAddition = needTagAddition(rightPart[ii]);\n")
                .append("	if(needRightTagAddition) rightPart[ii] = rightPart[ii] + '<u>';\n")
                .append("	\n")
                .append("	leftCorrectionSize = getTagCorrectionSize(leftPart[ii]);\n")
                .append("	leftPart[ii] = addSpaces(leftPart[ii], ").append(width).append(" + leftCorrectionSize);\n")
                .append("	rightCorrectionSize = getTagCorrectionSize(rightPart[ii]);\n")
                .append("	rightPart[ii] = addSpaces(rightPart[ii], ").append(width2).append(" + rightCorrectionSize);\n")
                .append("	\n")
                .append(isHeader ? "header" : "footer").append(".add(new Text(leftPart[ii] +  rightPart[ii]));\n")
                .append("}\n").toString();
    }


    /**
     * With a stretch piece, the pieces before and after it are joined and passed to
     * printFormUtils.stretch with the width, plus 3 per tag, and the stretch character. Otherwise
     * spaces mark alignment: a trailing space on the last piece gives rightPad, a leading space on
     * the first gives leftPad, both give center, and neither gives no padding. At width 130,
     * "Invoice  " becomes rightPad('Invoice', 130) and "  Title  " becomes center('Title', 130).
     * An empty list gives "''".
     */
    private StringBuilder unionPiecesArray(List<LinePiece> oneStringPiecesArray, boolean isLeftPart, int width) {
        int stretchPieceIndex = isLeftPart ? mStretchPieceIndex : mRightStretchPieceIndex;
        StringBuilder result = new StringBuilder();
        if (oneStringPiecesArray.size() > 0) {
            if (isNotEmpty(mStretchSymbol) && stretchPieceIndex > -1) { // STRETCH
                StringBuilder part1 = joinPieces(oneStringPiecesArray.subList(0, stretchPieceIndex), true);
                StringBuilder part2 = joinPieces(oneStringPiecesArray.subList(stretchPieceIndex + 1, oneStringPiecesArray.size()), true);
                int tagCount = getTagsCorrection(part1.toString() + part2.toString());
                Character stretchCharacter = oneStringPiecesArray.get(stretchPieceIndex).content.charAt(0);
                result.append("printFormUtils.stretch(")
                        .append(part1)
                        .append(", ")
                        .append(part2)
                        .append(", ").append(width + tagCount).append(", ")
                        .append("'").append(stretchCharacter).append("'")
                        .append(")");
            } else {  // ALIGN
                if (mNeedAlign) {
                    boolean isLeftAlign = oneStringPiecesArray.get(0).content.substring(0, 1).equals(WHITESPACE);
                    String lastString = oneStringPiecesArray.get(oneStringPiecesArray.size() - 1).content;
                    boolean isRightAlign = lastString.substring(lastString.length() - 1, lastString.length()).equals(WHITESPACE);
                    // Trailing spaces are stripped when padding on the right or centring, and
                    // leading spaces only when centring, so leftPad keeps the typed indentation.
                    StringBuilder alignedLine = joinPieces(oneStringPiecesArray, isRightAlign, isLeftAlign && isRightAlign);
                    if (isLeftAlign || isRightAlign) {
                        int tagCount = getTagsCorrection(alignedLine.toString());
                        String alignMethod;
                        if (isLeftAlign && isRightAlign) {
                            alignMethod = "stringUtils.center(";
                        } else if (isRightAlign) {
                            alignMethod = "stringUtils.rightPad(";
                        } else {
                            alignMethod = "stringUtils.leftPad(";
                        }
                        result.append(alignMethod).append(alignedLine).append(", ").append(width + tagCount).append(")");
                    } else {
                        result.append(alignedLine);
                    }
                } else {
                    // While DONTALIGN is in effect, trailing spaces are still stripped, but
                    // nothing is padded.
                    result.append(joinPieces(oneStringPiecesArray, true));
                }
            }
        } else {
            result.append("''");
        }
        return result;
    }

    private StringBuilder joinPieces(List<LinePiece> piecesArray) {
        return joinPieces(piecesArray, false);
    }

    private StringBuilder joinPieces(List<LinePiece> piecesArray, boolean isRightAlign) {
        return joinPieces(piecesArray, isRightAlign, false);
    }

    /**
     * Builds a JavaScript concatenation joined with " + ": text pieces become single-quoted
     * literals, and variables appear as expressions, possibly padded. Only the first piece can
     * lose leading spaces, and only the last can lose trailing ones. An empty list gives "''".
     */
    private StringBuilder joinPieces(List<LinePiece> piecesArray, boolean isRightAlign, boolean isLeftAlign) {
        StringBuilder result = new StringBuilder();
        int size = piecesArray.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                result.append(" + ");
            }
            LinePiece piece = piecesArray.get(i);
            if (piece.isText()) {
                String stringPart = piece.content;
                if (isLeftAlign && i == 0) {
                    stringPart = StringUtils.stripStart(stringPart, WHITESPACE);
                }
                if (isRightAlign && i == size - 1) {
                    stringPart = StringUtils.stripEnd(stringPart, WHITESPACE);
                }
                result.append("'").append(stringPart).append("'");
            } else {
                result.append(alignVariablePiece(piece));
            }
        }

        if (piecesArray.size() == 0) {
            result.append("''");
        }
        return result;
    }

    /**
     * Tags are counted in the generated expression, so "<b>Sum<b>" adds 6 to the pad width to make
     * up for tag characters that print nothing.
     */
    private int getTagsCorrection(String stringToCheck) {
        int n = 0;
        Matcher m = Pattern.compile(TAGS_VARIABLE_REGEX).matcher(stringToCheck);
        while (m.find()) {
            n++;
        }
        return n * 3;
    }

    /**
     * "$a:w8ar" arrives with length 8 and right alignment and becomes "stringUtils.leftPad($a,
     * 8)". A length of 0 leaves the expression as it is.
     */
    private StringBuilder alignVariablePiece(LinePiece piece) {
        StringBuilder result = new StringBuilder();
        if (piece.length == 0) {
            result.append(piece.content);
        } else {
            String alignMethod;
            if (piece.align == LinePiece.ALIGN_LEFT) {
                alignMethod = "stringUtils.rightPad(";
            } else if (piece.align == LinePiece.ALIGN_CENTER) {
                alignMethod = "stringUtils.center(";
            } else {
                alignMethod = "stringUtils.leftPad(";
            }
            result.append(alignMethod).append(piece.content).append(", ").append(piece.length).append(")");
        }
        return result;
    }

    /**
     * Any letter other than r or c, in either case, means left.
     */
    private int parseAlign(String alignCode) {
        int align = LinePiece.ALIGN_LEFT;
        if (alignCode.equals("r") || alignCode.equals("R")) {
            align = LinePiece.ALIGN_RIGHT;
        } else if (alignCode.equals("c") || alignCode.equals("C")) {
            align = LinePiece.ALIGN_CENTER;
        }
        return align;
    }

    /**
     * Declares each $name without an underscore, e.g. "var $total;", so a name that no query fills
     * evaluates to undefined instead of failing. Repeated names give repeated declarations, which
     * JavaScript accepts. Names with an underscore are view columns, declared by the query code.
     */
    private StringBuilder declareVariablesWithErrors(String template) {
        StringBuilder result = new StringBuilder();
        Matcher m = Pattern.compile(VARIABLE_REGEX1).matcher(template);
        while (m.find()) {
            String group = m.group();
            if (!group.contains("_")) {
                result.append("var ")
                        .append(group).append(";\n");
            }
        }
        return result;
    }

    /**
     * One entry per view, holding its distinct columns; repeated references collapse.
     */
    private Map<String, Set<String>> createViewsColumnsMap(String template) {
        Map<String, Set<String>> map = new HashMap<>();
        Matcher m = Pattern.compile(VARIABLE_REGEX).matcher(template);
        while (m.find()) {
            String viewName = m.group(1);
            String columnName = m.group(2);
            Set<String> columns;
            if (map.containsKey(viewName)) {
                columns = map.get(viewName);
            } else {
                columns = new HashSet<>();
            }
            columns.add(columnName);
            map.put(viewName, columns);
        }
        return map;
    }

    /**
     * Returns a set, so an expression summed twice in the template still gets only one total.
     */
    private Set<String> getSumTotalList(String template) {
        Set<String> set = new HashSet<>();
        Matcher m = Pattern.compile(SUM_REGEX).matcher(template);
        while (m.find()) {
            set.add(m.group(1));
        }
        return set;
    }

    /**
     * Parentheses are dropped to form a JavaScript name: "fun_total()" gives "var_SUM_fun_total",
     * and "$a" gives "var_SUM_$a".
     */
    private String getVarNameSumDirective(String sum) {
        return "var_SUM_" + sum.replace("(", "").replace(")", "");
    }

    /**
     * Names the variable that holds the first row's decimals for the matching sum.
     */
    private String getVarNameAfterDot(String sum) {
        return "var_AfterDot_" + sum.replace("(", "").replace(")", "");
    }

    /**
     * Both the total and its decimals start at 0, which also covers a table with no rows.
     */
    private StringBuilder declareSumVariables() {
        StringBuilder result = new StringBuilder();
        for (String sum : mSumTotalList) {
            result.append("var ")
                    .append(getVarNameSumDirective(sum))
                    .append(" = 0;\n");
            result.append("var ")
                    .append(getVarNameAfterDot(sum))
                    .append(" = 0;\n");
        }
        return result.append("\n");
    }

    /**
     * Emits the order-details query only; the loop from createTableBody reads its rows.
     */
    private StringBuilder createTableQueries(Map<String, Set<String>> tableViewsColumnsMap) {
        StringBuilder result = new StringBuilder();
        for (String vwName : tableViewsColumnsMap.keySet()) {
            result.append(createBlockForOneView(vwName, tableViewsColumnsMap.get(vwName), true));
        }
        return result;
    }

    /**
     * Custom-field views get one query per column. Known views lose the columns ViewsColumns does
     * not list; retainAll changes the set inside the caller's map, so the table query skips them
     * too. Each dropped column is declared with fixed error text and reported. vwPfOutletOrderD is
     * queried later, by the table code. Unknown views get only the error text.
     */
    private StringBuilder createQueriesFillVariables(Map<String, Set<String>> viewsColumnsMap) {
        StringBuilder result = new StringBuilder();
        for (String viewName : viewsColumnsMap.keySet()) {
            if (ViewsColumns.CUSTOM_FIELD_VIEWS_LIST.contains(viewName)) {
                result.append(createBlockForCustomFieldView(viewName, viewsColumnsMap.get(viewName)));
            } else if (ViewsColumns.VIEWS_SET.contains(viewName)) {
                Set<String> columns = viewsColumnsMap.get(viewName);
                Set<String> wrongColumns = new HashSet<>(columns);
                if (columns.retainAll(ViewsColumns.VIEWS_COLUMNS_MAP.get(viewName))) { // cut set of columns in template and real list
                    wrongColumns.removeAll(ViewsColumns.VIEWS_COLUMNS_MAP.get(viewName));
                    result.append(createErrorVariables(viewName, wrongColumns));
                    addError("in view " + viewName + " there are no columns " + wrongColumns);
                }

                if (!viewName.equals("vwPfOutletOrderD")) {
                    result.append(createBlockForOneView(viewName, columns, false));
                }
            } else {
                result.append(createErrorVariables(viewName, viewsColumnsMap.get(viewName)));
                addError(" there is no view " + viewName);
            }
        }
        return result;
    }


    /**
     * Each column variable gets fixed error text and a log line, so references to it in the
     * template still resolve.
     */
    private StringBuilder createErrorVariables(String viewName, Set<String> columns) {
        StringBuilder variables = new StringBuilder();
        for (String column : columns) {
            variables.append("var ")
                    .append(getColumnVariable(viewName, column)).append(" = 'ошибка';\n")
                    .append(addJSLog(getColumnVariable(viewName, column)));
        }
        return variables;
    }

    /**
     * Emits nothing for an empty column set. The query is a JavaScript string expression. Order
     * details use alias d, a [SortJoin] marker that is replaced at run time with the join text
     * built by getSortByClause, a filter on positive Product_qty, and the runtime sortOrder.
     * vwPfCommon has no filter; other views filter by orderNo. For non-detail views, the variables
     * are assigned inside the loop, so the last row's values remain.
     */
    private StringBuilder createBlockForOneView(String viewName, Set<String> columns, boolean isOrderDetails) {
        StringBuilder query = new StringBuilder();
        if (columns.size() > 0) {
            query.append(addJSLog("orderNo"));
            if (isOrderDetails) {
                query.append("getSortByClause();\n\n");
            }
            StringBuilder queryString = createQueryString(viewName, columns);
            if (isOrderDetails) {
                queryString.append(" d [SortJoin] ")
                        .append(" WHERE OrderNo = ")
                        .append("'  + orderNo")
                        .append(" + ' AND d.Product_qty > 0 ' + sortOrder");
            } else if (!viewName.equals("vwPfCommon")) {
                queryString.append(" WHERE OrderNo = ")
                        .append("'  + orderNo");
            } else {
                queryString.append("'");
            }
            query.append("\n sql = ").append(queryString).append("\n");
            if (isOrderDetails) {
                query.append("sql = sql.replace('[SortJoin]', uplSortByOrderQuery + uplSortByPriorityQuery); \n");
            }
            query.append(addJSLog(queryString));
            query.append("s = dbConnection.query(sql); \n");

            if (!isOrderDetails) {
                for (String column : columns) {
                    query.append("var ")
                            .append(getColumnVariable(viewName, column))
                            .append(";\n");
                }
                query.append("while (s.next()) { \n");
                for (String column : columns) {
                    query.append(getColumnVariable(viewName, column))
                            .append(" = s.getStringByLabel('")
                            .append(getColumnAlias(viewName, column))
                            .append("');\n");
                }
                query.append("} \n\n");
            }
        }
        return query;
    }

    /**
     * Produces the unclosed opening of a quoted expression, such as 'SELECT Date a_vwPfCommon_Date
     * FROM vwPfCommon, for the caller to finish. The last comma is removed, so columns must not be
     * empty.
     */
    private StringBuilder createQueryString(String viewName, Set<String> columns) {
        StringBuilder qeryString = new StringBuilder("'SELECT ");
        for (String column : columns) {
            qeryString.append(column)
                    .append(" ").append(getColumnAlias(viewName, column))
                    .append(", ");
        }
        qeryString.deleteCharAt(qeryString.lastIndexOf(","));
        qeryString.append("FROM ").append(viewName);
        return qeryString;
    }

    private StringBuilder createBlockForCustomFieldView(String viewName, Set<String> columns) {
        StringBuilder block = new StringBuilder();
        for (String column : columns) {
            block.append(createBlockForCustomFieldColumn(viewName, column));
        }
        return block;
    }

    /**
     * The query is 'SELECT FValue a_view_col FROM view WHERE FName = "col"', and the order header
     * view appends + ' AND OrderNo = ' + orderNo. The variable keeps the value from the last row
     * returned.
     */
    private StringBuilder createBlockForCustomFieldColumn(String viewName, String columnName) {
        boolean isOrderHeader = viewName.equals("vwPfOutletOrderHCustomField");
        StringBuilder queryString = new StringBuilder("'SELECT FValue ").append(getColumnAlias(viewName, columnName))
                .append(" FROM ").append(viewName)
                .append(" WHERE FName = \"").append(columnName).append("\"'");
        if (isOrderHeader) {
            queryString.append(" + ' AND OrderNo = ")
                    .append("'  + orderNo");
        }
        return new StringBuilder()
                .append(addJSLog(queryString))
                .append("\n sql = ").append(queryString).append("\n")
                .append("s = dbConnection.query(sql); \n")
                .append("var ")
                .append(getColumnVariable(viewName, columnName))
                .append(";\n")
                .append("while (s.next()) { \n")
                .append(getColumnVariable(viewName, columnName))
                .append(" = s.getStringByLabel('")
                .append(getColumnAlias(viewName, columnName))
                .append("');\n")
                .append("} \n\n");
    }

    private StringBuilder getColumnAlias(String viewName, String column) {
        // Gives each column a unique label, e.g. "a_vwPfCommon_Date", which the result reader then
        // asks for.
        return new StringBuilder("a_").append(viewName).append("_").append(column);
    }

    private StringBuilder getColumnVariable(String viewName, String column) {
        // Rebuilds exactly the "$view_column" text that VARIABLE_REGEX took apart, so the declared
        // variable is the one the template refers to.
        return new StringBuilder("$").append(viewName).append("_").append(column);
    }

    /**
     * Parses "key=value;key=value". Each entry needs a non-empty key and value, and alias entries
     * need both longer than one character; text after a second "=" is ignored. A formula alias
     * maps to its fun_ call and its text goes to mFormulaMap, unexpanded: "$total=$a+$b" turns
     * $total into fun_total(), which computes $a plus $b. Rejected entries are recorded as errors
     * verbatim.
     */
    private Map<String, String> getAliasMap(String str, boolean isAlias) {
        Map<String, String> map = new HashMap<>();
        String[] aliases = str.split(";");
        for (String alias : aliases) {
            String[] pair = alias.split("=");
            if (pair. length > 1) {
                String key = pair[0].trim();
                String value = pair[1].trim();
                if (key.length() > 0 && value.length() > 0 && (!isAlias || (key.length() > 1 && value.length() > 1))) {
                    if (isAlias && isFormula(value)) {
                        mFormulaMap.put(key, value);
                        map.put(key, getFormulaFunctionName(key));
                    } else {
                        map.put(key, value);
                    }
                } else {
                    addError(alias);
                }
            } else {
                addError(alias);
            }
        }
        return map;
    }

    /**
     * Any arithmetic sign makes a value a formula, so an alias value containing a hyphen, such as
     * "01-02", also becomes a function.
     */
    private boolean isFormula(String value) {
        return value.contains("+") || value.contains("-") || value.contains("*") || value.contains("/");
    }

    private void addError(String result) {
        mError.append(result).append("\n");
    }

    private StringBuilder addJSLog(CharSequence content) {
        // Emits a print of the expression itself, so for a quoted SQL expression the evaluated
        // query text is logged.
        return new StringBuilder().append("out.println(").append(content).append("); \n");
    }

    /**
     * A footer cell. sumType is SUMI, SUMD or SUMM for totals, WITHOUT_BORDER for cells printed
     * without a trailing bar, or NONE for plain text. For totals, content is the summed
     * expression.
     */
    private class RowTotalCell extends RowCell {

        final static int WITHOUT_BORDER = 99;
        final static int NONE = 100;
        static final int SUMI = 0;
        static final int SUMD = -1;
        static final int SUMM = 2;

        int sumType;

        RowTotalCell(String content, String align, int width, int sumType) {
            super(content, align, width);
            this.sumType = sumType;
        }

        /**
         * Plain text cells default to NONE and, through the next constructor, to right alignment.
         */
        RowTotalCell(String content, int width) {
            this(content, width, NONE);
        }

        RowTotalCell(String content, int width, int sumType) {
            this(content, ALIGN_RIGHT, width, sumType);
        }
    }

    /**
     * One table column. content is a JavaScript expression, align is one of the strings below and
     * is emitted as is into the script, and width is the column width in characters.
     */
    private class RowCell {

        static final String ALIGN_LEFT = "left";
        static final String ALIGN_RIGHT = "right";
        static final String ALIGN_CENTER = "center";
        public String content;
        public String align;
        public int width;

        public RowCell(String content, String align, int width) {
            this.content = content;
            this.align = align;
            this.width = width;
        }
    }

    /**
     * A piece of a template line. isText holds the piece kind, one of the three piece constants.
     * align holds one of the three alignment constants, which use a separate number range.
     */
    private class LinePiece {

        static final int TEXT_PIECE = 0;
        static final int VARIABLE_PIECE = 1;
        static final int STRETCH_PIECE = 2;
        static final int ALIGN_LEFT = 10;
        static final int ALIGN_RIGHT = 11;
        static final int ALIGN_CENTER = 12;
        public int isText;
        public String content;
        public int length;
        public int align;

        LinePiece(int isText, String content, int length, int align) {
            this.isText = isText;
            this.content = content;
            this.length = length;
            this.align = align;
        }

        LinePiece(int isText, String content, int length) {
            this.isText = isText;
            this.content = content;
            this.length = length;
            this.align = ALIGN_LEFT;
        }

        /**
         * True for text and stretch pieces, so joinPieces quotes anything that is not a variable.
         */
        public boolean isText() {
            return isText != VARIABLE_PIECE;
        }
    }
}
