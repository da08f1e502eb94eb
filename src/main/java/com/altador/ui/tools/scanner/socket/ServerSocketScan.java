package com.altador.ui.tools.scanner.socket;

import com.altador.ui.tools.scanner.JTwain;
import com.altador.ui.tools.scanner.JTwainException;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

public class ServerSocketScan {

	/**
	 * Inicia o servidor para resposta de pedidos
	 */
	public void initServer() throws IOException {
		// Requests are handled one at a time, and each connection carries exactly one request
		// before it is closed. A request of the wrong length or text is closed with no reply.
		ServerSocket serverSocket = new ServerSocket(1000);
		while(true){
			Socket socket = serverSocket.accept();
			Image image = null;
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			int bufSize = ois.readInt();
			if(bufSize != "SCN".length()){
				socket.close();
				continue;
			}
			byte[] buf = new byte[bufSize];
			ois.readFully(buf);
			String recivedMsg = new String(buf);
			if("SCN".equals(recivedMsg)){
				try{
					// Only RuntimeException is caught, so TWAIN init and acquire failures are
					// answered with ERR. An IOException leaves the loop and stops the server.
					image = scan();
				}catch(RuntimeException e){
					// the failure is answered with ERR and the server goes on
					e.printStackTrace();
				}
				ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
				String msg = "";
				if(image==null){
					msg = "ERR";
					oos.writeInt(msg.length());
					oos.writeBytes(msg);
					oos.flush();
				}else{
					msg = "IMG";
					oos.writeInt(msg.length());
					oos.writeBytes(msg);
					oos.flush();
					sendImage(image, oos);
				}
			}
			socket.close();
		}
	}
	
	/**
	 * Writes the JPEG length, the chunk size, the chunks, and then width and height; receiveImage
	 * reads them in the same order.
	 */
	private void sendImage(Image image, ObjectOutputStream oos) {
		try {
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			// The image is drawn onto an RGB buffer with no alpha channel before it is encoded as
			// JPEG.
			BufferedImage imgBuf = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = imgBuf.createGraphics();
			g.drawImage(image, 0, 0, null);// drawing the image to the BufferedImage
			g.dispose();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(imgBuf, "jpeg", baos);
			byte[] imgBytes = baos.toByteArray();
			//escreve o tamanho que a imagem tem
			int imgLength = imgBytes.length;
			oos.writeInt(imgLength);
			
			//seta o tamanho maximo a ser enviado por msg
			int msgSize = 512;
			//escreve o tamanho da msg
			oos.writeInt(msgSize);
			
			for(int i=0; i<imgLength; i+=msgSize){//itera enquando o tamanho do cursor nao superar o tamanho da imagem.
				int bufSize = imgLength - i;
				if(bufSize > msgSize){
					bufSize = msgSize;//seta o tamanho do buf para pegar os bytes.
				}
				byte[] buf = new byte[bufSize];//pega os bytes da imagem de acordo com o tamanho definido.
				for(int j=0; j<bufSize; j++){
					buf[j] = imgBytes[i+j];
				}
				oos.write(buf);
				oos.flush();
			}
			oos.writeInt(width);
			oos.writeInt(height);
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Não foi possível enviar a imagem", e);
		}
	}

	private Image scan(){
		if(!JTwain.init()){
			throw new RuntimeException("Erro ao abrir o TWAIN");
		}
		Image image = null;
		try {
			image = JTwain.acquire(true);
		} catch (JTwainException e) {
			e.printStackTrace();
			throw new RuntimeException("Erro ao adquirir imagem");
		}
		return image;
	}
	
	/**
	 * Shows one scan in a window before serving; if that scan fails, the exception propagates and
	 * the server never starts.
	 */
	public static void main(String[] args) throws IOException {
		ServerSocketScan server = new ServerSocketScan();
		Image image = server.scan();
		JButton button = new JButton(new ImageIcon(image));
		JFrame frame = new JFrame();
		frame.setSize(500,500);
		frame.add(button);
		frame.setVisible(true);
		server.initServer();
	}
}
