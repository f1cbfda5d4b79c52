package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

/**
 * A print form document: header, body and footer (and the header and footer of the pages
 * between), the page size in characters and lines (height 0: as the printer allows), whether it
 * goes to a roll, the number of copies, the empty rows fed after a roll, the text replacements
 * (a JSON object of text and its replacement), the number of the printed document and the path
 * of the Epson 9-pin font to print it with.
 */
public class Document extends Element {
	private static final long serialVersionUID = 1L;

	private Element mHeader;
	private Element mBody;
	private Element mFooter;
	private Element mMediateHeader;
	private Element mMediateFooter;
	private int mPageWidth = 130;
	private int mPageHeight;
	private boolean mIsRoll;
	private int mCopyCount = 1;
	private int mFeedRow;
	private String mReplaceMap;
	private double mRequestNumber;
	private String mEpson9pinFont;

	@JSConstructor
	public Document() {
	}

	@JSFunction
	public void setHeader(Element header) {
		mHeader = header;
	}

	public Element getHeader() {
		return mHeader;
	}

	@JSFunction
	public void setBody(Element body) {
		mBody = body;
	}

	public Element getBody() {
		return mBody;
	}

	@JSFunction
	public void setFooter(Element footer) {
		mFooter = footer;
	}

	public Element getFooter() {
		return mFooter;
	}

	@JSFunction
	public void setMediateHeader(Element mediateHeader) {
		mMediateHeader = mediateHeader;
	}

	public Element getMediateHeader() {
		return mMediateHeader;
	}

	@JSFunction
	public void setMediateFooter(Element mediateFooter) {
		mMediateFooter = mediateFooter;
	}

	public Element getMediateFooter() {
		return mMediateFooter;
	}

	@JSGetter("pageWidth")
	public int getPageWidth() {
		return mPageWidth;
	}

	@JSSetter("pageWidth")
	public void setPageWidth(int pageWidth) {
		mPageWidth = pageWidth;
	}

	@JSGetter("pageHeight")
	public int getPageHeight() {
		return mPageHeight;
	}

	@JSSetter("pageHeight")
	public void setPageHeight(int pageHeight) {
		mPageHeight = pageHeight;
	}

	@JSGetter("isRoll")
	public boolean getIsRoll() {
		return mIsRoll;
	}

	@JSSetter("isRoll")
	public void setIsRoll(boolean isRoll) {
		mIsRoll = isRoll;
	}

	@JSGetter("copyCount")
	public int getCopyCount() {
		return mCopyCount;
	}

	@JSSetter("copyCount")
	public void setCopyCount(int copyCount) {
		mCopyCount = copyCount;
	}

	@JSGetter("feedRow")
	public int getFeedRow() {
		return mFeedRow;
	}

	@JSSetter("feedRow")
	public void setFeedRow(int feedRow) {
		mFeedRow = feedRow;
	}

	@JSGetter("replaceMap")
	public String getReplaceMap() {
		return mReplaceMap;
	}

	@JSSetter("replaceMap")
	public void setReplaceMap(String replaceMap) {
		mReplaceMap = replaceMap;
	}

	@JSGetter("requestNumber")
	public double getRequestNumber() {
		return mRequestNumber;
	}

	@JSSetter("requestNumber")
	public void setRequestNumber(double requestNumber) {
		mRequestNumber = requestNumber;
	}

	@JSGetter("epson9pinFont")
	public String getEpson9pinFont() {
		return mEpson9pinFont;
	}

	@JSSetter("epson9pinFont")
	public void setEpson9pinFont(String epson9pinFont) {
		mEpson9pinFont = epson9pinFont;
	}

	@Override
	public String getClassName() {
		return Document.class.getSimpleName();
	}
}
