package com.solroren.sw.SWE.print.form.printer;

import com.solroren.sw.SWE.print.form.protocol.BaseProtocol;
import com.solroren.sw.SWE.print.form.protocol.ProtocolProvider;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PrintEngine;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.log4j.Logger;

/**
 * Base for printers that talk through a BaseProtocol. Subclasses supply the style command bytes,
 * the text encoding and the handling of each Line; this class handles connecting, writing and
 * parsing inline style tags.
 */
public abstract class BasePrinter {

    private Logger LOG = Logger.getLogger(BasePrinter.class);

    private int mProtocolId;
    private String mAddress;

    private StateChange mStateChange;
    private OnErrorListener mOnErrorListener;
    private OnReadyToUseListener mOnReadyToUseListener;
    private OnFinishListener mOnFinishListener;

    /**
     * Matches exactly <u>, <b> or <i>. There are no closing forms such as </b>, so the same tag
     * switches its style on and then off again.
     */
    private static final String TAGS_VARIABLE_REGEX = "<[ubi]>";
    /**
     * Holds the tags whose style is currently on within one printLine call.
     */
    private Set<String> mSwitchedTagsSet;

    protected BaseProtocol mProtocol;

    /**
     * Does nothing by default; subclasses override it to send their start-up command bytes.
     */
    public void initPrinter(){};

    public BasePrinter(int protocolId, String address) {

        mProtocolId = protocolId;
        mAddress = address;
    }

    /**
     * The state listener is attached before connect so that states raised while connecting reach
     * it. Printing begins only when state 2 (connected) arrives, not when this method returns.
     */
    public void init() {
        LOG.debug("Initialize protocol. ID: " + mProtocolId
                + "; ADDRESS: " + mAddress);

        mProtocol = ProtocolProvider.getInstance().getProtocol(mProtocolId);

        // ProtocolProvider return Null if didn't find protocol
        if (mProtocol != null) {
            mStateChange = new StateChange();
            mProtocol.setOnStateChangeListener(mStateChange);
            mProtocol.connect(mAddress);
        } else {
            if (mOnErrorListener != null) {
                // Uses the same code as a failed connection, so listeners treat a missing protocol
                // as a failed connect.
                mOnErrorListener.onError(3);
            }
        }
    }

    /**
     * Requires that init found a protocol; mProtocol stays null otherwise.
     */
    public void end() {
        LOG.debug("Going to disconnect protocol");

        mProtocol.disconnect();
    }

    /**
     * String.getBytes uses the platform default charset, not the subclass encoding. Text that
     * needs the printer's code page goes through printLine or getDecodedLine instead.
     */
    public void print(String data) {
        mProtocol.write(data.getBytes());
    }

    public void print(byte[] data) {
        mProtocol.write(data);
    }

    protected void fail() {
        LOG.error("FAIL");
    }

    protected void connectionLost() {
        LOG.error("CONNECTION LOST");
    }

    /* ************************************************************************ *
     *                                  LISTENERS
     * ************************************************************************/
    private class StateChange implements BaseProtocol.OnStateChangeListener {

        /**
         * Maps protocol states to listener callbacks. States 3 and 4 are passed on unchanged as
         * error codes. Any other value is ignored.
         */
        @Override
        public void onStateChnaged(int state) {
            switch (state) {
                // none
                case 0:
                    LOG.debug("STATE_NONE");
                    break;

                // connecting
                case 1:
                    LOG.debug("STATE_CONNECTING");
                    break;

                // connected
                case 2:
                    if (mOnReadyToUseListener != null) {
                        mOnReadyToUseListener.onReadyToUse();
                    }
                    break;

                // connection failed
                case 3:
                    fail();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(3);
                    }
                    break;

                // connection lost
                case 4:
                    connectionLost();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(4);
                    }
                    break;

                // data sent
                case 5:
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                    break;
            }
        }
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnReadyToUseListener(OnReadyToUseListener l) {
        mOnReadyToUseListener = l;
    }

    public void setOnFinishListener(OnFinishListener l){
        mOnFinishListener = l;
    }

    /* ************************************************************************ *
     *                                  INTERFACES
     * ************************************************************************/
    public interface OnErrorListener {
        void onError(int error);
    }

    public interface OnReadyToUseListener {
        void onReadyToUse();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /* ************************************************************************ *
     *                              ABSTRACT METHODS
     * ************************************************************************/
    public abstract void println(Line dataline);

    /**
     * Each style getter returns the raw command bytes that printLine inserts where a tag appears.
     */
    protected abstract byte[] getUnderlineOn();

    protected abstract byte[] getUnderlineOff();

    protected abstract byte[] getBoldOn();

    protected abstract byte[] getBoldOff();

    protected abstract byte[] getItalicOn();

    protected abstract byte[] getItalicOff();

    /**
     * Converts plain text, with the tags already removed, into the printer's byte encoding.
     */
    protected abstract byte[] getDecodedLine(String line);

    /* ************************************************************************ *
     *                              PARSE STRING TAGS
     -----------------------
     * Tags for enable and disable text enhancements.
     * Set of TAGS: <b> bold | <u> underline | <i> italic.
     * The format related to html format.
     -----------------------
     * Algorithm uses 2 indexes:
     * 1. END         - it is the end index of previous match
     * 2. START       - it is the start index of current match
     *                  besides there is one additional case,
     *                  when we reach the end of the whole string.
     *                  In this case the START is string length.
     -----------------------
     * While there is matches in string we use the interval [END, START) on each iteration.
     * The sub string which will be decoded on every match stored in this interval.
     * Next we get byte array of command for the current tag and add it to the result
     -----------------------
     * In case of exception we show warning and print the string without tags;
     ------------------------------------------------------------------------------------------- */
    protected void printLine(String rawString) {

        // Example: "A<b>B<b>C" finds matches at [1,4) and [5,8). It emits decode("A"), bold on,
        // decode("B"), bold off, decode("C").
        Pattern pattern = Pattern.compile(TAGS_VARIABLE_REGEX);
        Matcher matcher = pattern.matcher(rawString);
        // A new set on every call means toggle state does not carry into the next line. A tag that
        // appears only once leaves the printer in that mode after the line.
        mSwitchedTagsSet = new HashSet<>();

        byte[] decodedLine;
        int start;
        int end = 0;

        // 1024 is only the initial capacity; the buffer grows as bytes are appended.
        ByteArrayBuffer byteArray = new ByteArrayBuffer(1024);
        try {
            while (matcher.find()) {
                start = matcher.start();

                // Skips the empty gap between adjacent tags, as in "<b><u>".
                if ((start - end) > 0) {
                    // append decoded string (between last tag and current tag)
                    decodedLine = getDecodedLine(rawString.substring(end, start));
                    byteArray.append(decodedLine, 0, decodedLine.length);
                }

                // get next tag
                byte[] tagByte = getTagByte(matcher.group());
                if (tagByte != null) {
                    // A null command is skipped, so the tag adds no bytes.
                    byteArray.append(tagByte, 0, tagByte.length);
                }
                end = matcher.end();
            }

            // Using the string length as START flushes the text after the last tag, or the whole
            // string when there were no tags.
            start = rawString.length();

            if ((start - end) > 0) {
                // append between last tag and tne end of string
                decodedLine = getDecodedLine(rawString.substring(end, start));
                byteArray.append(decodedLine, 0, decodedLine.length);
            }
            // print all sttings and tags
            print(byteArray.toByteArray());
        } catch (Exception e) {
            // The whole line is assembled before the single print call, so a failure while parsing
            // sends only this tag-free fallback.
            LOG.error("error parsing enhancment: " + e.getMessage());
            LOG.warn("remove all tags");
            // print without tags
            print(getDecodedLine(removeEnhancementTags(rawString)));
        }
    }

    /* ------------------------------------------------------------------------------------------ *
     * The function to store tags on which we get any command.
     * If there is array with switched tags contains our current tag
     * it is likely its close tag requires a command
     -------------------------------------------------------------------------------------------- */
    private byte[] getTagByte(String tag) {
        // Toggle rule: the first occurrence of a tag returns its ON command, and the next
        // occurrence returns its OFF command.
        byte[] command;

        if (mSwitchedTagsSet.contains(tag)) {
            // get OFF command and remove tag from array
            command = getOff(tag);
            mSwitchedTagsSet.remove(tag);
        } else {
            // get ON command and add tag to array
            command = getOn(tag);
            mSwitchedTagsSet.add(tag);
        }
        return command;
    }

    private byte[] getOn(String tag) {
        switch (tag) {
            case "<b>": return getBoldOn();
            case "<u>": return getUnderlineOn();
            case "<i>": return getItalicOn();
            default: return null;
        }
    }

    private byte[] getOff(String tag) {
        switch (tag) {
            case "<b>": return getBoldOff();
            case "<u>": return getUnderlineOff();
            case "<i>": return getItalicOff();
            default: return null;
        }
    }

    // remove tags
    private String removeEnhancementTags(String rawString) {
        String resultString = rawString;
        // Only the tags listed in PrintEngine.ENCHANCEMENT_TAGS are stripped for the fallback. Any
        // other tag text stays in the output.
        for (String tag : PrintEngine.ENCHANCEMENT_TAGS) {
            resultString = StringUtils.remove(resultString, tag);
        }
        return resultString;
    }
}
