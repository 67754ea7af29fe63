// Renderer stand-in for the sync backend's document rendering (the PDF the backend makes of a document
// that is no PDF, which the app reads as the asset flagged renderable, linked to its original). It makes a
// one-page PDF over PDFBox: an image on its page; for any other file, a page that only names the file.
package com.rendavan.iannotate.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

final class Renderer {
    private Renderer() {
    }

    /** The PDF of a file with the given bytes and name. */
    static byte[] render(byte[] file, String name) throws IOException {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDImageXObject image;
            try {
                image = PDImageXObject.createFromByteArray(d, file, name);
            } catch (IOException | IllegalArgumentException notAnImage) {
                image = null;
            }
            PDPage page = new PDPage(image == null ? PDRectangle.LETTER : new PDRectangle(image.getWidth(), image.getHeight()));
            d.addPage(page);
            try (PDPageContentStream c = new PDPageContentStream(d, page)) {
                if (image != null)
                    c.drawImage(image, 0, 0);
                else {
                    c.beginText();
                    c.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    c.newLineAtOffset(72, 720);
                    c.showText(name.replaceAll("[^\\x20-\\x7e]", "?"));
                    c.endText();
                }
            }
            d.save(out);
            return out.toByteArray();
        }
    }
}
