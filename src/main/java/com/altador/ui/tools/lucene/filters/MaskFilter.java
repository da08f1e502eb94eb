package com.altador.ui.tools.lucene.filters;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.util.ArrayUtil;

/****
 * Performs search and indexing excluding the mask data.
 * The filter removes the following characters from each token: .-()\
 * The filter will produce the following results:
 * Input:
 * 	12.345.678-90
 * Output:
 * 	1234567890
 * Input:
 *	(000)1234-5678
 * Output:
 *	00012345678
 *
 */
public final class MaskFilter extends TokenFilter {


	public MaskFilter(TokenStream input) {
		super(input);
		this.termAtt = addAttribute(TermAttribute.class);
	}

	/**
	 * Reused across tokens and only grown, never shrunk.
	 */
	private char[] output = new char[512];
	private int outputPos;

	private TermAttribute termAtt;

	@Override
	public boolean incrementToken() throws IOException {

		if (input.incrementToken()) {
			
			// Only the first termLength chars of the buffer are valid; the rest may hold stale
			// data.
			char[] buffer = this.termAtt.termBuffer();
			final int length = this.termAtt.termLength();

			// remove the mask characters
			this.removeMask(buffer, length);

			// recolocar no token
			this.termAtt.setTermBuffer(this.output, 0, this.outputPos);

			return true;
		} else
			return false;
	}

	public void removeMask(char[] input, int length) {
		
		// Output never exceeds input length since chars are only dropped; the 4x margin just
		// avoids frequent regrowth.
		final int maxSizeNeeded = 4 * length;

		if (this.output.length < maxSizeNeeded) {
			this.output = new char[ArrayUtil.getNextSize(maxSizeNeeded)];
		}

		// Reset per token so the previous token's chars are not carried over. A token made only of
		// mask chars ends up empty, not removed.
		this.outputPos = 0;
		
		int pos = 0;
		while (pos < length) {
			final char c = input[pos];
			
			switch(c) {
				case '-' :
				case '(' :
				case ')' :
				case '\\':
				case '.' :
					pos++;
					break;
				default:
					this.output[this.outputPos++] = c;
					pos++;
			}
		}
	}

}
