/*
 * Replaces the native parts of PdfDocument so that the app's PDF code can run in tests. Creating a
 * document returns a nonzero handle, and startPage records a white bitmap and returns a Page whose
 * canvas draws into it at SCALE pixels per point. Writing emits a minimal PDF 1.4 file with one
 * JPEG image per page. The bitmaps build up in pages in startPage order, and nativeWriteTo reads
 * that list, so pages must be started before the document is written.
 */
package net.daltevel.resume;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A stand-in for the device's PDF writer, which Robolectric lacks: the native side of
 * android.graphics.pdf.PdfDocument is missing here, so a new document counts as closed and
 * startPage throws. This shadow gives each page a canvas over a bitmap (drawn by the platform's
 * own graphics, so run with native graphics) and writes the pages as a PDF of JPEG images, so
 * that PdfGenerate's code runs as it does on a device. Test code only.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** Pixels per PDF point, so that the text stays readable. */
    private static final int SCALE = 2;

    @RealObject
    private PdfDocument real;
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // PdfDocument treats a handle of 0 as closed, so any nonzero value keeps the document
        // open.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // A 595 × 842 point page becomes a 1190 × 1684 pixel bitmap; scaling the canvas lets the
        // drawing code keep working in points.
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(SCALE, SCALE);
        // Page's constructor is not public, so it is reached by reflection. Setting mCurrentPage
        // lets PdfDocument's own finishPage checks see an open page.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        ReflectionHelpers.setField(real, "mCurrentPage", page);
        pages.add(bitmap);
        return page;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // The catalog is object 1 and the page tree object 2. After them, each page takes three
        // numbers: the page 3+3i, its content 4+3i and its image 5+3i. For i = 1 that gives 6, 7
        // and 8.
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            // Dividing by SCALE turns the pixel size back into points for the MediaBox.
            int width = page.getWidth() / SCALE, height = page.getHeight() / SCALE;
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject << /P "
                    + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>", null);
            // The cm matrix stretches the unit square that Do paints images into to width × height
            // points, so the image fills the page.
            byte[] draw = ("q " + width + " 0 0 " + height + " 0 0 cm /P Do Q").getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            // Width and Height here are pixel counts, twice the point size, and DCTDecode marks
            // the stream as JPEG bytes.
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + page.getWidth() + " /Height " + page.getHeight()
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>", jpeg.toByteArray());
        }
        // Each xref line is exactly 20 bytes: ten digits, a space, five digits, a space, the flag,
        // a space and a newline. Entry 0 is the required free entry, so Size is one more than the
        // object count.
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        // The offset is taken before anything is written, and the object number is the list size
        // after the add, so numbers start at 1 and follow the order of the calls.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            write(pdf, "stream\n");
            pdf.write(stream);
            write(pdf, "\nendstream\n");
        }
        write(pdf, "endobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
