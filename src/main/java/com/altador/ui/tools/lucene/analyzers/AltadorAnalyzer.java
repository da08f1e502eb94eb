/*
 * Builds each field's token stream as the standard tokenizer, then lower-casing, then MaskFilter.
 */
package com.altador.ui.tools.lucene.analyzers;

import com.altador.ui.tools.lucene.filters.MaskFilter;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Standard tokenizer, lower case, then MaskFilter, so "12.345.678-90" is indexed as 1234567890.
 */
public class AltadorAnalyzer extends Analyzer {

	/**
	 * Passed to StandardTokenizer so that tokenizing follows the behaviour of the chosen Lucene
	 * version.
	 */
	private final Version matchVersion;

	public AltadorAnalyzer(Version matchVersion) {
		this.matchVersion = matchVersion;
	}

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		TokenStream stream = new StandardTokenizer(matchVersion, reader);
		// Lower-casing comes before MaskFilter, so MaskFilter only ever sees lower-cased tokens.
		stream = new LowerCaseFilter(stream);
		return new MaskFilter(stream);
	}
}
