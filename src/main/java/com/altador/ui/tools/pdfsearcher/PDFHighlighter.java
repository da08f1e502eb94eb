package com.altador.ui.tools.pdfsearcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDGamma;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;

/**
 * Classe responsável pelo grifo das páginas do pdf. 
 * O grifo funciona gerando anotações do tipo TextMarkup que
 * englobam o trecho de texto a ser grifado.<br>
 * <p>Esta classe não possui nenhum controle de imagens, ou seja,
 * imagens representando texto não serão grifadas.
 * @see PDAnnotationTextMarkup
 */
public class PDFHighlighter extends PDFTextStripper{

	/**
	 * Characters whose positions were matched to the formatted text, in page order; createCharMap
	 * turns them into text-index keys.
	 */
	private List<CharacterPosition> charPositions;
	/**
	 * Characters PDFBox has positioned but writeString has not yet matched to output text; entries
	 * stay here if no matching character is written.
	 */
	private List<CharacterPosition> unalyzedChars;
	/**
	 * O documento em processamento.
	 */
	private PDDocument doc;
	/**
	 * A string contendo o texto da página atual.
	 */
	private String pageText;
	/**
	 * As palavras que serão removidas do texto.
	 */
	private String[] removeWords = new String[0];
	
	/**
	 * As expressões que serão substituidas no texto.
	 */
	private Map<String, String> replaceExpressions = new HashMap<String, String>();
	
	/**
	 * Position and size of one glyph as reported by PDFBox, with y measured from the top of the
	 * page.
	 */
	private class CharacterPosition{
		char character;
		float x;
		float y;
		float width;
		float height;
		
		@Override
		public String toString() {
			return Character.toString(character);
		}
	}
	
	public PDFHighlighter(PDDocument doc) throws IOException{
		this.doc = doc;
	}
	
	/**
	 * Adiciona anotações TextMarkup na página especificada.
	 * Os offsets passados serão utilizados para definir os
	 * limites de texto a ser abrangido por cada anotação.
	 * @param pageNumber O número da página a receber as anotações.
	 * @param offsets As posições de início e fim dos trechos de texto.
	 * @return A página com as anotações.
	 * @throws IOException
	 */
	public PDPage highlightPage(int pageNumber, List<ResultOffset> offsets) throws IOException{

		// Fetched before getText so the page list and the stripper refer to the same document.
		@SuppressWarnings("unchecked")
		List<PDPage> pages = doc.getDocumentCatalog().getAllPages();
		// Both lists are recreated on every call, so positions from an earlier page never leak
		// into this one.
		this.charPositions = new LinkedList<CharacterPosition>();
		this.unalyzedChars = new LinkedList<CharacterPosition>();
		
		/*
		 * Reseta a página inicial e final.
		 */
		this.setStartPage(pageNumber);
		// Start and end page are equal, so getText strips exactly one page; pageNumber is 1-based,
		// matching pages.get(pageNumber - 1).
		this.setEndPage(pageNumber);
		
		/*
		 * O getText vai popular a lista de posição e tamanho de cada
		 * caractere da página.
		 */
		this.pageText = getText(doc);
		
		/*
		 * Recupera a página certa
		 */		
		PDPage page = pages.get(pageNumber - 1);
		
		/*
		 * Cria as anotações na página.
		 */
		this.createTextMarkups(page, offsets);

		return page;

	}
	
	/**
	 * Cria as anotações da página e adiciona à página.
	 */
	@SuppressWarnings("unchecked")
	private void createTextMarkups(PDPage page, List<ResultOffset> offsets) throws IOException{
		
		// Red plus green with blue left at zero gives a yellow highlight.
		PDGamma color = new PDGamma();
		color.setR(1);
		color.setG(1);		
		
		/*
		 * Recupera o atributo de altura da página.
		 * Vai ser utilizado para converter a referência de posição
		 * do texto em relação a página.
		 */
		PDRectangle mediaBox = page.getMediaBox();
		// PDFBox text positions grow downward from the top, while annotation rectangles grow
		// upward from the bottom, so y is flipped with this height.
		float pageHeight = mediaBox.getHeight();

		// The map keys are offsets into the formatted page text, the same space the ResultOffset
		// values were computed in by the searcher.
		HashMap<Integer, CharacterPosition> charMap = createCharMap();
		
		/*
		 * Cria uma anotação TextMarkup para cada intervalo de texto passado.
		 */
		for (ResultOffset offset : offsets){
						
			// Offsets that land on characters with no position are skipped, so a range can yield
			// fewer rectangles or none at all.
			List<PDRectangle> rectangles = createRectangles(charMap, pageHeight, offset.getStart(),
					offset.getEnd());
			
			/*
			 * Cria uma anotação para cada retangulo criado.
			 */
			for (PDRectangle rect : rectangles){
				PDAnnotationTextMarkup txtMark = new PDAnnotationTextMarkup(
						PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
				// The modified date is a fixed value, so every annotation carries the same
				// timestamp.
				txtMark.setModifiedDate("00:00:00");
				txtMark.setColour(color);
				txtMark.setConstantOpacity((float) 0.8);
				txtMark.setRectangle(rect);
				
				// Viewers draw highlights from the quad points rather than the rectangle, so both
				// must describe the same area.
				float[] quads = createQuads(rect);
				txtMark.setQuadPoints(quads);
				
				page.getAnnotations().add(txtMark);
			}				
		}
		
	}
	
	/**
	 * Cria um quad com base no retângulo fornecido.
	 * @param position O retângulo que vai ter as dimensões do quad.
	 * @return O quad criado.
	 */
	private float[] createQuads(PDRectangle position){
		
		// Eight floats form one quadrilateral: upper-left, upper-right, lower-left, lower-right,
		// each as an x,y pair.
		float[] quads = new float[8];
		
		/*
		 * Preenchimento do quad
		 */
		quads[0] = position.getLowerLeftX();
		quads[1] = position.getUpperRightY();
		quads[2] = position.getUpperRightX();
		// The top edge shares one y, so the upper-right point reuses the upper-left y.
		quads[3] = quads[1];
		quads[4] = quads[0];
		quads[5] = position.getLowerLeftY();
		quads[6] = quads[2];
		// The bottom edge shares one y; for a rectangle from (10,20) to (50,30) the quad is
		// 10,30,50,30,10,20,50,20.
		quads[7] = quads[5];
		
		return quads;
		
	}
	
	/**
	 * Cria os retângulos de acordo com as posições de cada caractere,
	 * entre os offsets de início e fim passados.
	 */
	private List<PDRectangle> createRectangles(HashMap<Integer, CharacterPosition> charMap, float pageHeight, int start,
			int end){
		
		/*
		 * Variável de controle da criação dos retângulos.
		 * A cada quebra de linha um novo retângulo deve ser criado.
		 */
		float currentLineY = -1;
		/*
		 * PROVISORIO. Contorna uma indiosincrasia do PDFBox.
		 * O caractere 'ç' em uma string produz uma quebra de linha não natural e diferente,
		 * fazendo com que um retângulo seja criado para abranger um novo y, mas logo o
		 * retângulo seria reutilizado, pois o y do quebramento não natural acabaria voltando
		 * para o y anterior.
		 */
		float previousLineY = -1;
		
		
		// One rectangle per visual line, since a single rectangle cannot follow text that wraps.
		List<PDRectangle> list = new ArrayList<PDRectangle>();
		PDRectangle currentRect = null;
		
		// Walks backward from end to start, so the rectangle opens at the last character's right
		// edge and each earlier character pushes its upper-right x left to that character's x.
		for (int i = end; i >= start; i--){
			
			CharacterPosition charPos = charMap.get(i);
			
			// Indices with no mapped character, such as removed spaces or punctuation, are skipped
			// without closing the current rectangle.
			if (charPos == null){
				continue;
			}
			
			// Flips the top-based y into page space; a change in this value marks a new line.
			float upperRightY = pageHeight - charPos.y;
			
			if (currentLineY != upperRightY){
				
				/*
				 * Provisório.
				 */
				if (upperRightY == previousLineY){
					
					// A jump back to the previous line's y means the last rectangle held only a
					// stray line break, so it is dropped and the previous one resumes; this needs
					// at least one rectangle before it or get(size - 1) fails.
					list.remove(currentRect);
					currentRect = list.get(list.size() - 1);
					currentLineY = previousLineY;
					previousLineY = -1;					
					
				}
				
				/*
				 * Cria um novo retângulo.
				 */
				else{
					
					// Lower-left x starts at the right edge of the last character in the range,
					// because the loop runs backward.
					currentRect = new PDRectangle();				
					list.add(currentRect);
					
					/*
					 * Correções de altura e largura.
					 */
					currentRect.setLowerLeftX(charPos.x + charPos.width);
					// The 1.8 point padding is applied in opposite directions to the two y edges,
					// so the box is trimmed by the same amount above and below.
					currentRect.setLowerLeftY(pageHeight - charPos.y + charPos.height + (float)1.8);
					currentRect.setUpperRightY(upperRightY - (float)1.8);
					
					// Only the line just left is remembered, so only a single jump back is undone.
					previousLineY = currentLineY;
					currentLineY = upperRightY;					
				}
				
			}
			
			/*
			 * Correções e ajustes ao retângulo.
			 */
			currentRect.setUpperRightX(charPos.x);
			
		}
		
		// Rectangles come out from the last line of the range to the first.
		return list;
		
	}	
	
	/**
	 * Cria o mapa de caracteres. 
	 */
	private HashMap<Integer, CharacterPosition> createCharMap(){
		
		// Keys are positions in the formatted text, so this must run the same formatText as the
		// searcher or the highlights shift.
		HashMap<Integer, CharacterPosition> charMap = new HashMap<Integer, CharacterPosition>();
		int fromIndex = 0;
		String text = formatText(pageText);

		
		/*
		 * Popula o mapa de acordo com a ordem que os caracteres
		 * vão aparecendo na string.
		 */
		for (CharacterPosition charPos : charPositions){

			// Searching forward from the last match keeps characters in order; a character absent
			// from the text is dropped without moving fromIndex.
			int charIndex = text.indexOf(charPos.character, fromIndex);
			
			if (charIndex == -1){
				continue;
			}
			
			charMap.put(Integer.valueOf(charIndex), charPos);
			// Starting after the match stops two equal characters from claiming the same index.
			fromIndex = charIndex + 1;
			
		}
		
		return charMap;
		
	}
	
	@Override
	protected void processTextPosition(TextPosition text) {
		// The superclass call still builds the normal text output that writeString receives.
		super.processTextPosition(text);
		
		// There is one width per character in the string, so widths[i] lines up with charAt(i).
		float[] widths = text.getIndividualWidths();
		// Each character's x is the run's x plus the widths before it; for widths 5 and 6 at
		// x=100, the characters sit at 100 and 105.
		float previousX = 0;

		/*
		 * Para cada caractere:
		 * - Seta o objeto de posição.
		 * - Adiciona a lista "não analisados".
		 */
		for (int i = 0; i < text.getCharacter().length(); i++){
			
			CharacterPosition c = new CharacterPosition();
			c.character = text.getCharacter().charAt(i);
			
			/*
			 * Evita caracteres que sofrem interferência do PDFBox, como o 'ç'.
			 */
			if (this.isInvalidChar(c.character)){
				// A skipped character's width still moves the characters after it.
				previousX += widths[i];
				continue;
			}
			
			c.y = text.getY();
			c.height = text.getHeight();
			
			/*
			 * Seta a coordenada X corrigindo o tamanho do caractere.
			 */
			c.x = previousX + text.getX(); 
			
			/*
			 * Seta a largura do caractere.
			 */
			c.width = widths[i];
			previousX += c.width;
			
			/*
			 * Adiciona individualmente os caracteres.
			 */
			this.unalyzedChars.add(c);
			
		}
		
	}
	
    /**
     * Pairs each written character with the first unmatched positioned glyph of the same value,
     * discarding glyphs that never show up in the output.
     */
    @Override
    protected void writeString(String text) throws IOException {

        // The raw text is still written, so the getText result matches what the base stripper
        // would return.
        output.write( text );
        
        /*
		 * Formata a string de acordo com as regras.
		 */
        text = this.formatText(text);
        
        /*
         * Analiza a string.
         */
        for (int i = 0; i < text.length(); i++){
        	
        	// Characters with no matching glyph are ignored; the list stays ordered by when glyphs
        	// were reported.
        	char c = text.charAt(i);
        	
        	for (CharacterPosition cp : unalyzedChars){
        		
        		if (cp.character == c){
        			charPositions.add(cp);
        			// Removing inside the for-each is only safe because break follows at once.
        			unalyzedChars.remove(cp);
        			break;
        		}
        		
        	}
        	
        }
        
    }
    
    /**
     * Verifica se o caractere é válido
     * após estar sendo submetido ao PDFBox.
     */
    private boolean isInvalidChar(char character){
    	
    	// The characters listed here never get a position, so they cannot be highlighted.
    	switch (character) {
    
			/*
			 * O PDFBox converte os 'ç' em \\, após pegar as posições dos caracteres
			 * o mapa não associa caracteres '\\' mas estamos interessados no 'ç'.
			 */
			case '\\':
				
			/*
			 * Similar ao caso cima
			 */	
			case '\n':
				
			/*
			 * Os espaços não possuem um significado na posição dos caracteres.
			 */
			case ' ':
				
			/*
			 * As pontuações são retiradas do texto
			 */
			case '.':
				
			/*
			 * cont.
			 */
			case ',':
				
			/*
			 * cont. 
			 */
			case '-':	
				
			/*
			 * cont. 
			 */
			case '\r':
				// Every case above falls through to this return.
				return true;				

			default:
				return false;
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
				
		// Each regex runs twice in a row, so a replacement that exposes a new match gets one more
		// pass; map iteration order decides the order between expressions.
		for (Map.Entry<String, String> replace : replaceSet){
			text = text.replaceAll(replace.getKey(), replace.getValue())
					.replaceAll(replace.getKey(), replace.getValue());
		}		
     
        /*
         * Remove as palavras
         */
        for (int i = 0; i < this.removeWords.length; i++){
        	// A plain literal replace, not a regex; it has to stay identical to
        	// PDFSearcher.formatText so offsets line up.
        	text = text.replace(this.removeWords[i], "");
        }
        
        return text;
    	
    }

	/**
	 * Getter
	 * @return As expressões regulares e as substituições a serem feitas no texto.
	 */
	public Map<String, String> getReplaceExpressions() {
		return replaceExpressions;
	}

	/**
	 * Setter 
	 * @param replaceExpressions A Expressão regular e a substituição a ser utilizada.
	 */
	public void setReplaceExpressions(Map<String, String> replaceExpressions) {
		this.replaceExpressions = replaceExpressions;
	}
	
	/**
	 * Setter.
	 * @param removeWords
	 */
	public void setRemoveWords(String[] removeWords){
		this.removeWords = removeWords;
	}
	
	/**
	 * Getter.
	 * @return As palavras que serão removidas do texto.
	 */
	public String[] getRemoveWords(){
		return this.removeWords;
	}		
	
}
