package com.solroren.swe.sync.transport;

import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream of length-prefixed blocks: a varint length followed by that many bytes. A zero
 * length ends the stream.
 */
public class SubStreamReader extends InputStream {

    private BinaryReader mBR;
    private long mDataLength;

 	// reads a variable-length unsigned integer, 7 bits per byte, low bits first
 	static private long readUIntNV(BinaryReader br, int max)
					throws IOException, SyncException {
		long result = 0;
		int shift = 0;
		// Example: bytes 0x96 0x01 give 0x16 | (1 << 7) = 150.
		for (int i = 0;; i++) {
			int x = br.readByte();
			// A negative value stops decoding and returns what has been gathered so far.
			if (x < 0)
				break;
			if (x < 0x80) {
				// With max 9, the last allowed byte is the tenth, and it may hold only 0 or 1.
				// That gives 63 + 1 = 64 bits.
				if (i > max || ((i == max) && (x > 1))) {
					throw new SyncException(ErrorCode.FileDownload,
							"readUIntNV: variant overflows a " +
							(max - 1) * 8 + "-bit integer");
				}
				return result | ((long) x) << shift;
			} else {
				result |= (((long) x) & 0x7f) << shift;
				shift += 7;
			}
		}
		return result;
	}

	public SubStreamReader(BinaryReader BR) {
		mBR = BR;
		mDataLength = 0;
	}
    	
    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return (n < 1) ? -1 : (one[0] & 0xff);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
    		
    		int result = 0;
		
		// mDataLength is -1 once the zero terminator is seen, so every later read returns -1.
		if ((null == mBR) || (byteCount <= 0))
		    return result;
		if (mDataLength < 0)
		    return -1;
		
		if (0 == mDataLength)
    		{
    			try {
						mDataLength = readUIntNV(mBR, 9);
						if (0 == mDataLength)
						{
							    mDataLength = -1; //mark for stop read operation
								return -1;
						}
				} catch (SyncException e) {
			        e.printStackTrace();
			        throw new IOException(e);
				}
    		 }
    		
		// A read never crosses into the next block.
		int count =	(byteCount > mDataLength) ? (int)mDataLength : byteCount;
		result = mBR.readBytes(buffer, byteOffset, count);
		mDataLength -= result;
 		return result;
    }

    // XXX here should be some close operation! how to notify reader about this?
    @Override
    public void close() throws IOException {
        super.close();
    }
}
