package com.altador.ui.tools.scanner.socket;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import javax.imageio.ImageIO;

/**
 * Client for ServerSocketScan: asks for one scan on localhost port 1000 and rebuilds the image.
 */
public class ClientSocketScan {

	/**
	 * Sends the length of "SCN" followed by its ASCII bytes. The reply is a length and a
	 * three-byte status: "IMG" followed by image data, or "ERR". Returns null for ERR, for any
	 * other status, and for any reply length other than 3.
	 */
	public BufferedImage requestScan() throws Exception {
		Socket socket = new Socket("localhost", 1000);
		try{
			String msg = "SCN";
			ObjectOutputStream os = new ObjectOutputStream(socket.getOutputStream());
			os.writeInt(msg.length());//tamanho da msg
			os.writeBytes(msg);//msg
			os.flush();
			// Created only after the request is flushed. Its constructor blocks until the server's
			// stream header arrives, and the server writes that header only after reading the
			// request.
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			int imageSize = ois.readInt();//le o tamanho que sera o buff
			if(imageSize != "IMG".length()){
				return null;
			}
			byte[] buf = new byte[imageSize];
			ois.readFully(buf);
			String retMsg = new String(buf);
			if("ERR".equals(retMsg)){
				return null;
			}else if("IMG".equals(retMsg)){
				return receiveImage(ois);
			}
			return null;
		}finally{
			socket.close();
		}
	}
	
	/**
	 * @return retorna a imagem enviada.
	 */
	private BufferedImage receiveImage(ObjectInputStream ois) {
		try {
			//le o tamanho da imagem enviada
			int imgLength = ois.readInt();
			byte[] imgBytes = new byte[imgLength];
			//le o tamanho maximo para mensagem
			int msgSize = ois.readInt();
			
			// The image arrives in chunks of msgSize bytes with a shorter last chunk. For example,
			// 1300 bytes with msgSize 512 are read as 512, 512 and 276.
			for(int i=0; i<imgLength; i+=msgSize){//itera enquando o tamanho do cursor nao superar o tamanho da imagem.
				int bufSize = imgLength - i;
				if(bufSize > msgSize){
					bufSize = msgSize;//seta o tamanho do buf para pegar os bytes.
				}
				byte[] buf = new byte[bufSize];//le os bytes da imagem de acordo com o tamanho definido.
				ois.readFully(buf);
				for(int j=0; j<bufSize; j++){
					imgBytes[i+j] = buf[j];
				}
			}
			Image image = ImageIO.read(new ByteArrayInputStream(imgBytes));
			// Width and height follow the image bytes, the same order in which sendImage writes
			// them.
			int width = ois.readInt();
			int height = ois.readInt();
			BufferedImage imgBuf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = imgBuf.createGraphics();
			g.drawImage(image, 0, 0, null);// drawing the image to the BufferedImage
			g.dispose();
			return imgBuf;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Não foi possível carregar a imagem", e);
		}
	}
	
	public void saveImage(Image image) throws Exception{
		//Saves the image to a pdf file
		com.lowagie.text.Image pdfImage = com.lowagie.text.Image.getInstance(image, null);
		
		// The page is 100 points larger than the image in each dimension.
		float imgHeight = pdfImage.getPlainHeight() + 100;
		float imgWidth = pdfImage.getPlainWidth() + 100;
		Rectangle pageSize = new Rectangle(imgWidth, imgHeight);
		
		Document document = new Document(pageSize);
		PdfWriter.getInstance(document, new FileOutputStream("C:\\Teste.pdf"));
		document.open();
		document.add(pdfImage);
		document.close();
	}
	
	public static void main(String[] args) throws Exception {
		ClientSocketScan scan = new ClientSocketScan();
		Image image = scan.requestScan();
		scan.saveImage(image);
	}
	
}
