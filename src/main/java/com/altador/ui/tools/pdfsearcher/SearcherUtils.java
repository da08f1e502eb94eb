package com.altador.ui.tools.pdfsearcher;

import com.altador.ui.tools.lucene.analyzers.AltadorAnalyzer;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.Version;

/**
 * Classe utilitária para a montagem de queries. Presume que o "FIELD" dos documentos é 
 * o próprio conteúdo sendo analisado. 
 */
public class SearcherUtils {

	/**
	 * As queries serão montadas a partir deste campo.
	 */
	private static String FIELD = PDFSearcher.CONTENTS;
	
	/**
	 * Implementação do queryparser para reconhecimento de wildcards.
	 */
	private static class PDFQueryParser extends QueryParser{
		
		public PDFQueryParser() {
			super(Version.LUCENE_30,
					FIELD, new AltadorAnalyzer(Version.LUCENE_30));
		}
		
		@Override
		protected Query getWildcardQuery(String field, String termStr)
				throws ParseException {
			
			// Only "*:*" becomes match-all; any other wildcard keeps its leading wildcard instead
			// of being rejected.
			if ("*".equals(field) && "*".equals(termStr)) {
	            return newMatchAllDocsQuery();
	          }
	          // Wildcard terms skip the analyzer, so only lowercasing is applied to them.
	          if (getLowercaseExpandedTerms()) {
	            termStr = termStr.toLowerCase();
	          }
	          Term t = new Term(field, termStr);
	          return newWildcardQuery(t);
		}
		
	}
	
	/**
	 * Faz o parse de uma expressão textual.<p>	
	 * Algumas regras:					<br>
	 * - operandos booleanos devem ser em caixa alta (AND, NOT, OR)	<br>
	 * - *minha* irá retornar todos os resultados em que houver match com qualquer palavra do texto
	 * que tenha essa expressão no meio.	<br>
	 * - *minha irá retornar todos os resultados com match com qualquer palavra do texto
	 * que termine com a expressão. Idem para minh*	<br>
	 * @param query A query a ser parseada.
	 * @return O objeto de query válido.
	 * @throws ParseException
	 */
	public static Query parse(String query) throws ParseException{
		
		PDFQueryParser parser = new PDFQueryParser();
		return parser.parse(query);
		
	}
	
	/**
	 * Cria uma query do tipo palavra-chave OR palavra-chave.
	 * Exibirá os resultados de acordo com o OR.
	 * @return A query.
	 * @throws ParseException
	 */
	public static Query or(Query q1, Query q2) throws ParseException{
		
		PDFQueryParser parser = new PDFQueryParser();
		
		// Combines by printing both queries back to text and parsing again, so the result depends
		// on toString output parsing back to an equal query.
		return parser.parse("(" + q1.toString(FIELD) + ") OR ("
				+ q2.toString(FIELD) + ")");
		
	}
	
	/**
	 * Cria uma query do tipo palavra-chave AND palavra-chave.
	 * Exibirá os resultados de acordo com o AND.
	 * @return A query.
	 * @throws ParseException
	 */
	public static Query and(Query q1, Query q2) throws ParseException{
		
		PDFQueryParser parser = new PDFQueryParser();
		
		return parser.parse("(" + q1.toString(FIELD) + ") AND ("
				+ q2.toString(FIELD) + ")");
		
	}	
	
	/**
	 * Cria uma query que não contenha a palavra-chave especificada.
	 * @param q O objeto query com a palavra-chave em questão.
	 * @return A query.
	 * @throws ParseException
	 */
	public static Query not(Query q) throws ParseException{
		
		PDFQueryParser parser = new PDFQueryParser();
		
		// A query that holds only a prohibited clause matches no documents in Lucene, so it is
		// joined to match-all.
		return parser.parse("*:* -(" + q.toString(FIELD) + ")");
		
	}
	
	/**
	 * Cria uma query obrigatória de conter a palavra-chave.
	 * @param q O objeto query com a palavra-chave em questão.
	 * @return A query.
	 * @throws ParseException
	 */
	public static Query require(Query q) throws ParseException{
		
		PDFQueryParser parser = new PDFQueryParser();
		
		// The leading + marks the clause required when it is nested inside a larger boolean query.
		return parser.parse("+(" + q.toString(FIELD) + ")");
		
	}	
	
}
