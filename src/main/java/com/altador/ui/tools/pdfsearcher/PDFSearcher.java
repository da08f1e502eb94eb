package com.altador.ui.tools.pdfsearcher;

import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.altador.ui.tools.lucene.analyzers.AltadorAnalyzer;
import com.altador.ui.tools.properties.PropertyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.TextFragment;
import org.apache.lucene.search.highlight.TokenSources;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;

/**
 * Indexa as páginas de um arquivo pdf, realiza buscas nos índices
 * e gera novos pdfs com as páginas encontradas, grifadas ou não.
 */
public class PDFSearcher {
	
	/**
	 * Constantes para manipulação dos documentos lucene.
	 */
	public static final String PAGE = "page";
	/**
	 * Field names shared by indexing, searching and SearcherUtils; changing one breaks lookups of
	 * existing indexes.
	 */
	public static final String CONTENTS = "contents";
	
	/**
	 * O arquivo de entrada.
	 */
	private File inFile;
	/**
	 * O arquivo de saída.
	 */
	private File outFile;
	/**
	 * O diretório de índices.
	 */
	private Directory indexDir;
	/**
	 * Flag para decidir se deve usar um RAMDirectory ou não.
	 */
	private boolean useRAMDirectory = true;	
	/**
	 * Score mínimo para aparecer nos resultados.
	 */
	private float minScore;
	/**
	 * As palavras que serão removidas do texto.
	 */
	private String[] removeWords = new String[0];
	/**
	 * As expressões que serão substituidas no texto.
	 */
	private Map<String, String> replaceExpressions = new HashMap<String, String>();
	/**
	 * O formatador html do trecho do texto encontrado.
	 */
	private SimpleHTMLFormatter htmlFormatter = new SimpleHTMLFormatter("<b>", "</b>");
	
	/**
	 * Construtor padrão. Gera o arquivo de saída automaticamente
	 * utilizando o caminho e nome do arquivo de entrada e concatenando _search-result.
	 * Ex. "C:/meu_arquivo.pdf" se tornará "C:/meu_arquivo_search-result.pdf" 
	 * @param inFile O arquivo de entrada.
	 */
	public PDFSearcher(File inFile){
		
		// The extension check is case-sensitive, so a name ending in ".PDF" is rejected.
		String path = inFile.getAbsolutePath();
		
		if (path == null || !path.endsWith(".pdf")){
			throw new RuntimeException("Arquivo inválido");
		}
		
		this.inFile = inFile;
		this.testExistenceFile(inFile);
		// Only the file's own ".pdf" ending is swapped, not any inside directory names.
		this.outFile = new File(path.substring(0, path.length() - ".pdf".length()) + "_search-result.pdf");
		// Routing through the setter keeps minScore clamped to 0..1.
		this.setMinScore(0);
		
	}
	
	/**
	 * Construtor padrão.
	 * @param inFile O arquivo de entrada.
	 * @param outFile O arquivo de saída, onde o resultado será direcionado.
	 */
	public PDFSearcher(File inFile, File outFile){

		String path = inFile.getAbsolutePath();
		
		if (path == null || !path.endsWith(".pdf")){
			throw new RuntimeException("Arquivo inválido");
		}	
		
		path = outFile.getAbsolutePath();
		
		if (path == null || !path.endsWith(".pdf")){
			throw new RuntimeException("Arquivo inválido");
		}			
		
		this.inFile = inFile;
		this.testExistenceFile(inFile);
		this.outFile = outFile;
		this.setMinScore(0);
		
	}
	
	/**
	 * Testa se o arquivo existe
	 * @param inFile O arquivo a ser testado.
	 */
	private void testExistenceFile(File inFile){
		
		if (!inFile.exists()){
			throw new RuntimeException("Arquivo inexistente");
		}
		
	}	
	
	/**
	 * Adquire o indexDir do propertyProvider
	 * e chama a função de criar o diretório de indices.
	 */
	private Directory initiateIndexDir()throws IOException{

		// A RAM index lives only in this instance, so createIndexes must run before search on the
		// same object.
		if (useRAMDirectory){
			return new RAMDirectory();
		}		
		
		File path;
		
		try{
			// A missing properties object or key shows up as a NullPointerException, which falls
			// back to the default path.
			path = new File(PropertyProvider.getExternalProperties().getProperty("index-directory"));
		}catch(NullPointerException ex){
			/*
			 * Caminho padrão do índice.
			 */
			path = new File("C://index-directory");
		}
		
		return new SimpleFSDirectory(path);
	
	}
	
	/**
	 * Cria os indeces do arquivo pdf passado.
	 */
	public void createIndexes(){	
		
		IndexWriter iwriter;

		try {
		
			// The directory is kept in a field so search reads the same index.
			this.indexDir = this.initiateIndexDir();
			
			/*
			 * True para criar um novo arquivo de indeces ou sobrescrevel-lo.
			 */
			iwriter = new IndexWriter(indexDir,new AltadorAnalyzer(Version.LUCENE_30),true,IndexWriter.MaxFieldLength.UNLIMITED);

			FileInputStream in = new FileInputStream(inFile);
			PDFParser parser = new PDFParser(in);

			// The parser reads the whole file, so the stream is closed right after.
			parser.parse();
			in.close();

			PDDocument pdDoc = new PDDocument(parser.getDocument());
        
			int pages = pdDoc.getNumberOfPages();
			
			//Instancia o leitor de pdf da lib org.apache.pdfbox
			PDFTextStripper pdfStripper = new PDFTextStripper();
			
			//Cria os indeces para cada página do pdf.
			for (int i = 1; i <= pages; i++) {

				// Start and end page are equal so each Document holds one page's text; page
				// numbers are 1-based.
				pdfStripper.setStartPage(i);
				pdfStripper.setEndPage(i);					
				
				//Cada Document será indexado.
				Document doc = new Document();
				
				//Adiciona o número da página.
				doc.add(new Field(PAGE, Integer.toString(i), Field.Store.YES,
						Field.Index.NO));
				
				//Cria uma string para receber o texto.
				String text = "";
				
				//Tenta ler o texto da página dentro do pdf.
				try{
					// The indexed text must go through the same formatText as the highlighter,
					// because result offsets index into this string.
					text = this.formatText(pdfStripper.getText(pdDoc));
				}catch(Exception ex){
					// The original exception is dropped; only the page number survives in the
					// message. The index is left as it was and the document is closed.
					iwriter.rollback();
					pdDoc.close();
					throw new RuntimeException("Erro ao ler página : " + i);
				}
				
				//Adiciona o texto para a página atual.
				doc.add(new Field(CONTENTS, text, Field.Store.YES,
						Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
				
				//Adiciona a página à lista.
				iwriter.addDocument(doc);

			}

			// Closing the writer commits the index.
			iwriter.optimize();
			iwriter.close();

			pdDoc.close();            
			
		} catch (Exception e) {		
			e.printStackTrace();
			throw new RuntimeException("Erro ao criar indeces");
		}
		
	}
	
	/**
	 * Formata o texto de acordo com as regras estabelecidas para o leitor.
	 * @param text O texto original.
	 * @return O texto formatado.
	 */
	private String formatText(String text){
			    
		/*
		 * Adiciona os replaces
		 */
		Set<Map.Entry<String, String>> replaceSet = this.replaceExpressions.entrySet();
				
		for (Map.Entry<String, String> replace : replaceSet){
			text = text.replaceAll(replace.getKey(), replace.getValue())
					.replaceAll(replace.getKey(), replace.getValue());
		}		
     
        /*
         * Remove as palavras
         */
        for (int i = 0; i < this.removeWords.length; i++){
        	text = text.replace(this.removeWords[i], "");
        }
        
        return text;
    	
    }	
    
    /**
     * Realiza uma busca no arquivo de índices do pdf.
     * @param query A query a ser buscada.
     * @return As informações das páginas
     * que obtiveram resultados, ordenadas por página.
     */
	public PDFPage[] search(Query query){
		
		PDFPage[] results = {};
		
    	try{
    		
            // Throws if createIndexes has not run and indexDir is still null; it is then wrapped
            // as a read error.
            IndexReader reader = IndexReader.open(indexDir);

            IndexSearcher searcher = new IndexSearcher(reader);

            /*
             * Limita a busca.
             */
            TopScoreDocCollector collector = TopScoreDocCollector.create(2000, true);            

            searcher.search(query, collector);

            ScoreDoc[] scoreDocs = collector.topDocs().scoreDocs;
            
            /*
             * Prepara os formatadores da query.
             */            
            Highlighter fragHighlighter = this.createFragHighlighter(query);
            Highlighter offsetHighlighter = this.createOffsetHighlighter(query);
            TokenStream stream;

            ArrayList<PDFPage> resultList = new ArrayList<PDFPage>(); 
            
            for (int i = 0; i < scoreDocs.length; i++) {
            	
            	// Scores are taken relative to the best hit (the first), so minScore 0 keeps every
            	// hit and 1 only the best ones.
            	if (scoreDocs[i].score / scoreDocs[0].score >= minScore){
            		
	                int docId = scoreDocs[i].doc;
	                Document doc = searcher.doc(docId);
	                
	                /*
	                 * Cria um objeto que representa o resultado dado pela página atual.
	                 */
	                int pageNum = Integer.parseInt(doc.get(PAGE));
	                PDFPage pdfPage = new PDFPage(pageNum);

	                /*
	                 * Gera os offsets da página atual.
	                 */
	                String contents = doc.get(CONTENTS);       
	                // Re-analyzes the stored text with the same analyzer so highlighter offsets
	                // match the stored contents.
	                stream = TokenSources.getTokenStream(CONTENTS, contents,
							new AltadorAnalyzer(Version.LUCENE_30));
	                /*
	                 * Substitui no texto todas as referências de seleção certa,
	                 * para realizar somente um controle de segmentações erradas.
	                 */
	                String formattedContents = offsetHighlighter.getBestFragment(stream, contents);
	                // getBestFragment returns null when nothing on the page is highlighted, as on a
	                // page found through not(); such a page gets no offsets.
	                formattedContents = formattedContents == null ? "" : formattedContents.replaceAll("►(\\s*)◄", "$1");
	                int charIndex = formattedContents.indexOf('◄');
	                
	                while(charIndex != -1){

	                	ResultOffset offset = new ResultOffset();
	                	offset.setStart(charIndex);
	                
	                	// Removing each marker before finding the next makes start and end indices
	                	// of the unmarked text; end points at the last character of the match, not
	                	// one past it, matching createRectangles' inclusive end. Text that already
	                	// holds ◄ or ► would throw the offsets off.
	                	formattedContents = formattedContents.replaceFirst("◄", "");
	                	charIndex = formattedContents.indexOf('►');
	                	offset.setEnd(charIndex - 1);
	                	formattedContents = formattedContents.replaceFirst("►", "");
	                	charIndex = formattedContents.indexOf('◄');
	                
	                	pdfPage.addResultOffsets(offset);
	            	}
	                
	                /*
	                 * Gera frases com base nos fragmentos do texto.
	                 */
	                stream = TokenSources.getTokenStream(CONTENTS, contents,
							new AltadorAnalyzer(Version.LUCENE_30));

	                // A token stream can be read only once, so a fresh one is built for the second
	                // highlighter.
	                TextFragment[] textFragments = fragHighlighter.getBestTextFragments(stream, contents, false, 50);
	                
	                /*
	                 * Monta as strings com base na saida do lucene.
	                 */
	                ArrayList<String> fragList = new ArrayList<String>();
	                
	                for (int j = 0; j < textFragments.length; j++) {
	                	
	                	TextFragment textFragment = textFragments[j];
	                	
	                	if (textFragment.getScore() > 0){
		                	
		                	String textString = textFragment.toString();
		                
		                	/*
		                	 * Evita adicionar strings que já foram adicionadas.
		                	 */
		                	if (!fragList.contains(textString)){
			                	fragList.add(textString);
		                	}	
		                
	                	}
	                	
	                }	                
	                
	                /*
	                 * Gera a lista de textos e adiciona o resultado.
	                 */
	                pdfPage.setTextFragments(fragList.toArray(new String[fragList.size()]));
	                resultList.add(pdfPage);
            	
            	}
            	
            }
            
            /*
             * Converte a lista de resultados em um array.
             */
            results = resultList.toArray(new PDFPage[resultList.size()]);
            searcher.close();
            reader.close();
            
    	}catch(Throwable ex){
    		
    		ex.printStackTrace();
    		// NoResultException below is thrown outside the try, so callers can tell it apart from
    		// this error.
    		throw new RuntimeException("Erro ao ler arquivo de indexes");
    		
    	}
    	
    	if (results.length == 0){
    		throw new NoResultException("A busca não obteve resultados");
    	}
    	
    	/*
    	 * Ordena o array
    	 */
    	Arrays.sort(results);
    	
    	return results;
    	
	}
	
	/**
	 * Retorna um highlighter para a query com o formatador html definido.
	 * @param query A query a ser usada para buscar os resultados.
	 * @return O highlighter.
	 */
	private Highlighter createFragHighlighter(Query query){

		/*
		 * Cria o fragmentador que irá buscar somente uma unica frase
		 * do trecho do texto da página
		 */
		Fragmenter fragmenter = new SimpleFragmenter(150);		
		QueryScorer scorer = new QueryScorer(query, CONTENTS);
		Highlighter highlighter = new Highlighter(this.getHtmlFormatter(), scorer);
		highlighter.setTextFragmenter(fragmenter);
		
		return highlighter;
		
	}
	
	/**
	 * Cria um highlighter que gera os offsets de cada palavra
	 * do resultado.
	 * @param query A query para buscar os resultados.
	 * @return O highlighter.
	 */
	private Highlighter createOffsetHighlighter(Query query){

		QueryScorer scorer = new QueryScorer(query, CONTENTS);
		/*
		 * Cria tags são inseridas nas posições certas do texto
		 */
		Highlighter highlighter = new Highlighter(new SimpleHTMLFormatter("◄", "►"), scorer);
		highlighter.setTextFragmenter(new NullFragmenter());
		
		return highlighter;
		
	}
	
	/**
	 * Recebe um array de páginas e direciona para o método que retorna um pdf somente
	 * com as páginas listadas.
	 * @param pages O objeto de resultado.
	 */
	public String createPDFWithPages(PDFPage... pages){
		
		// Duplicate pages are kept and copied again.
		ArrayList<Integer> numberList = new ArrayList<Integer>();
		
		for (PDFPage pageResult : pages){
			
			numberList.add(pageResult.getPageNumber());
			
		}
		
		return this.createPDFWithPages(numberList.toArray(new Integer[numberList.size()]));
		
	}
	
	/**
	 * Cria um pdf unicamente com as páginas listadas.
	 * @param pages O array de inteiros.
	 * @return O caminho do pdf gerado.
	 */
	public String createPDFWithPages(Integer... pages){
		
		if (pages.length == 0){
			throw new IllegalArgumentException("Não é possível criar um documento sem páginas");
		}
		
	    PdfReader reader;
	    
		try {
			
			// The reader takes the whole file in, so the stream is closed right after.
			FileInputStream in = new FileInputStream(inFile);
			reader = new PdfReader(in);
			in.close();
	
	        /*
	         * Cria documento temporario para gerar o novo arquivo com as páginas achadas.
	         */
		    com.lowagie.text.Document document = 
		    	new com.lowagie.text.Document(reader.getPageSizeWithRotation(1));
	        
		    PdfCopy writer = new PdfCopy(document, new FileOutputStream(outFile));
	        
	        document.open();
	        
	        for (int i = 0; i < pages.length; i++){
	        	
	        	/*
	        	 * Escreve as páginas encontradas.
	        	 */
	        	int pageIndex = pages[i];
	            // Page numbers are 1-based in PdfReader.
	            PdfImportedPage page = writer.getImportedPage( reader, pageIndex);
	            writer.addPage(page);
	            
	        }
	        
	        writer.flush();
	        
	        // Closing the document also finishes the file.
	        document.close();       
	        reader.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Erro ao abrir arquivos");
		}

		return outFile.getAbsolutePath();
		
	}
	
	/**
	 * Cria um arquivo pdf unicamente com as páginas passadas com sua
	 * respectiva modificação.
	 */
	public String createHighlightedDocument(PDFPage... pages) throws Exception{
		
		PDDocument inDoc = null;
		PDDocument outDoc = null;
		
		try{
			
			/*
			 * Lê o arquivo de entrada.
			 */
			PDFParser parser = new PDFParser(new FileInputStream(inFile));	
			parser.parse();
			inDoc = new PDDocument(parser.getDocument());
			
			/*
			 * Cria o documento de saida.
			 */
			outDoc = new PDDocument();
			
			/*
			 * Cria o processador de páginas do pdf.
			 */
			PDFHighlighter highlighter = new PDFHighlighter(inDoc);
			// The highlighter must format text exactly as indexing did, or offsets map onto the
			// wrong characters.
			highlighter.setReplaceExpressions(replaceExpressions);
			highlighter.setRemoveWords(removeWords);
			
			/*
			 * Para cada página:
			 * - Modifica o conteúdo e cria a anotação.
			 */
			for (int i = 0; i < pages.length; i++){
				
				PDFPage page = pages[i];
				// Pages from inDoc are added to outDoc, so inDoc has to stay open until the save
				// finishes.
				PDPage highlightedPage = highlighter.highlightPage(page.getPageNumber(),
						page.getResultOffsets());
				outDoc.addPage(highlightedPage);
				
			}
			
			/*
			 * Salva o documento.
			 */
			outDoc.save(new FileOutputStream(outFile));
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			
			if (inDoc != null){
				inDoc.close();
			}
			
			if (outDoc != null){
				outDoc.close();
			}
			
		}
		
		return outFile.getAbsolutePath();
		
	}	

	/**
	 * Seta a porcentagem minima de relevância para aparecer nos resultados.
	 * 0 -> exibir todos os resultados possíveis		<br>
	 * 1 -> exibir somente resultados 100% relevantes
	 * @param minScore A porcentagem como float.
	 */
	public void setMinScore(float minScore) {

		// Out-of-range values are clamped instead of rejected.
		if (minScore < 0){
			minScore = 0;
		}
		else if (minScore > 1){
			minScore = 1;
		}
		
		this.minScore = minScore;
		
	}

	/**
	 * Retorna a porcentagem que será utilizada para avaliar quais páginas serão
	 * retornadas como resultados de uma busca.
	 * @return O float da porcentagem mínima de relevância.
	 */
	public float getMinScore() {
		return minScore;
	}

	/**
	 * Define quais palavras serão removidas do texto.
	 * @param removeWords As palavras a serem removidas.
	 */
	public void setRemoveWords(String... removeWords) {
		this.removeWords = removeWords;
	}
	
	/**
	 * Getter
	 * @return A lista de palavras a serem removidas.
	 */
	public String[] getRemoveWords(){
		return this.removeWords;
	}

	/**
	 * Adiciona uma expressão regular para alteração em massa dos textos.
	 * @param regex A expressão a ser alterada.
	 * @param replace A alteração a ser aplicada.
	 */
	public void addReplaceExpression(String regex, String replace) {
		// Later calls with the same regex replace the earlier replacement.
		this.replaceExpressions.put(regex, replace);
	}
	public Map<String, String> getReplaceExpressions() {
		return replaceExpressions;
	}

	/**
	 * Define o formatador html que será aplicado nas frases da pesquisa. 
	 * @param htmlFormatter O simpleformatter html.
	 */
	public void setHtmlFormatter(SimpleHTMLFormatter htmlFormatter) {
		this.htmlFormatter = htmlFormatter;
	}

	/**
	 * Retorna o formatador html que será aplicado nas frases da pesquisa.
	 * @return O simpleformatter html.
	 */
	public SimpleHTMLFormatter getHtmlFormatter() {
		return htmlFormatter;
	}

	/**
	 * Define se o arquivo de índices deve ou não ser criado na RAM.
	 * @param useRAMDirectory
	 */
	public void setUseRAMDirectory(boolean useRAMDirectory) {
		this.useRAMDirectory = useRAMDirectory;
	}

	/**
	 * Retorna se o arquivo de índices será criado na RAM.
	 * @return Sim/Não
	 */
	public boolean isUseRAMDirectory() {
		return useRAMDirectory;
	}
	
}
