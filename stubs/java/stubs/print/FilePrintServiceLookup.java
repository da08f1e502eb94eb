/*
 * Stand-in for a printer (a device, not rebuilt). Registered through META-INF/services, it offers
 * under the name of the printer.name setting the JDK's own PostScript stream print service,
 * writing into the file named by the system property stubs.printer.file (default:
 * altador-printer.ps in java.io.tmpdir).
 */
package stubs.print;

import com.altador.ui.tools.properties.PropertyProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.PrinterName;

public class FilePrintServiceLookup extends PrintServiceLookup {

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		PrinterName name = attributes == null ? null : (PrinterName) attributes.get(PrinterName.class);
		String configured = PropertyProvider.getExternalProperties().getProperty("printer.name");
		// Unlike the JDK's lookup, a query with no printer name finds nothing, and only the
		// configured name matches.
		if (name == null || !name.getValue().equals(configured)) {
			return new PrintService[0];
		}
		File file = new File(System.getProperty("stubs.printer.file",
				new File(System.getProperty("java.io.tmpdir"), "altador-printer.ps").getPath()));
		try {
			return new PrintService[] { StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
					DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0]
					.getPrintService(new FileOutputStream(file)) };
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public PrintService[] getPrintServices() {
		return new PrintService[0];
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return null;
	}
}
