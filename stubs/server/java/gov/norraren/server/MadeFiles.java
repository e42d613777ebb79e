/*
 * Builds files in memory, byte by byte. png writes a 32 x 32 RGB image as the signature followed
 * by IHDR, one deflated IDAT and IEND chunks, each with a CRC32. pdf writes five objects and an
 * xref table of their byte offsets. secureImage colours a PNG from the hash of a matching account
 * image path, and guideline and the receipt in Forms fill a PDF with text lines. An unknown path
 * or id gives null.
 */
package gov.norraren.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Files the replacement server makes instead of serving real ones: the login secure image (a
 * plain PNG whose colour follows the account's image path), the guideline PDFs of the settings
 * screen and the receipt PDF (one page of text lines, written by hand).
 */
class MadeFiles {

    /** GET /m2&lt;img&gt;: only an account's own image path has a picture. */
    static byte[] secureImage(ReplacementServer server, String img) throws Exception {
        for (int i = 0; i < server.data.getJSONArray("accounts").length(); i++)
            if (server.data.getJSONArray("accounts").getJSONObject(i).getString("img").equals(img))
                return png(img.hashCode() & 0xFFFFFF);
        return null;
    }

    /** GET /uc?export=download&amp;id=: the titles of the known ids are in the data file. */
    static byte[] guideline(ReplacementServer server, String id) throws Exception {
        JSONObject guides = server.data.getJSONObject("guidelines");
        if (id == null || !guides.has(id)) return null;
        return pdf(List.of(guides.getString(id), "", "1. Choose the contribution month and the form.",
                "2. Enter each employee's wage; the contributions are worked out for you.",
                "3. Check the summary, agree to the terms and pay by FPX."));
    }

    /** A 32 x 32 PNG, one colour, with a lighter diagonal band. */
    static byte[] png(int rgb) throws IOException {
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int c = Math.abs(x - y) < 4 ? (rgb | 0x808080) : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[8192];
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(size);
        d.writeInt(size);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF 1.4 with the lines in Helvetica; characters outside Latin-1 become '?'. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String line : lines) {
            text.append('(');
            for (char c : line.toCharArray())
                text.append(c == '(' || c == ')' || c == '\\' ? "\\" + c : c > 255 ? "?" : String.valueOf(c));
            text.append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
