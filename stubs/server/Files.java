package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * description：服务端提供下载的文件：书籍（试读本与原本：PDF、EPUB、DBZ）、配套资源（音频 WAV、视频 AVI、
 * PDF、图片 PNG）、图片与上传的头像；文件在请求时由书目数据生成，都很小
 */
public class Files {

    static final String[] EXT = {"", "pdf", "epub", "dbz"};

    static String img(Req r, String name) {
        return name == null || name.isEmpty() ? "" : r.base + "files/img/" + name + ".png";
    }

    /** The trial file, or the full one (only handed to those who may read it). */
    static String bookUrl(Req r, State.Book b, boolean full) {
        String ext = EXT[Integer.parseInt(b.eBookFormat)];
        return r.base + "files/book/" + b.bookId + (full ? "/" + r.st.fileKey + "/full." : "/trial.") + ext;
    }

    static String resourceExt(State.Resource res) {
        return res.resourcetype.equals("mp3") ? "wav" : res.resourcetype.equals("mp4") ? "avi"
                : res.resourcetype.equals("pdf") ? "pdf" : "png";
    }

    static String resourceUrl(Req r, State.Resource res) {
        return r.base + "files/res/" + (res.free ? "" : r.st.fileKey + "/") + res.seqid + "." + resourceExt(res);
    }

    /** Stores an uploaded picture and answers its URL. */
    static String upload(Req r, Object[] file) {
        String name = (String) file[0];
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "png";
        String stored = r.st.id() + "." + ext;
        r.st.uploads.put(stored, (byte[]) file[1]);
        return r.base + "files/upload/" + stored;
    }

    static void serve(Req r, String path) throws IOException {
        String[] p = path.split("/");
        String last = p[p.length - 1];
        String name = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (p[0].equals("img") && p.length == 2) {
            bytes = png(name.hashCode());
            type = "image/png";
        } else if (p[0].equals("upload") && p.length == 2) {
            bytes = r.st.uploads.get(last);
            type = last.endsWith("png") ? "image/png" : "image/jpeg";
        } else if (p[0].equals("book") && p.length >= 3 && r.st.books.containsKey(p[1])) {
            State.Book b = r.st.books.get(p[1]);
            boolean full = p.length == 4 && p[2].equals(r.st.fileKey) && name.equals("full");
            if (full || (p.length == 3 && name.equals("trial"))) {
                List<String[]> chapters = chapters(b, full);
                int format = Integer.parseInt(b.eBookFormat);
                bytes = format == 1 ? pdf(b.bookName, chapters) : format == 2 ? epub(b, chapters) : dbz(b, chapters);
                type = format == 1 ? "application/pdf" : format == 2 ? "application/epub+zip" : "application/zip";
            }
        } else if (p[0].equals("dbz") && p.length >= 3 && r.st.books.containsKey(p[1]) && r.st.books.get(p[1]).eBookFormat.equals("3")) {
            // A DBZ trial's content folder, for streaming and for the update screen (other.zip).
            Map<String, byte[]> folder = dbzFolder(r.st.books.get(p[1]), chapters(r.st.books.get(p[1]), false));
            String file = path.substring(p[0].length() + p[1].length() + 2);
            bytes = file.equals("other.zip") ? zip(folder) : folder.get(file);
        } else if (p[0].equals("res")) {
            for (State.Resource res : r.st.seed.resources) {
                if (res.seqid.equals(name) && (res.free || (p.length == 3 && p[1].equals(r.st.fileKey)))) {
                    res.hits++;
                    String ext = resourceExt(res);
                    bytes = ext.equals("wav") ? wav() : ext.equals("avi") ? avi(name.hashCode())
                            : ext.equals("pdf") ? pdf(res.resourcename, List.<String[]>of(new String[]{res.resourcename, "《" + res.resourcename + "》配套资料。"}))
                            : png(name.hashCode());
                    type = ext.equals("wav") ? "audio/wav" : ext.equals("avi") ? "video/x-msvideo" : ext.equals("pdf") ? "application/pdf" : "image/png";
                }
            }
        }
        if (bytes == null) {
            FarmerServer.send(r.ex, 404, "text/plain; charset=utf-8", "not found: " + path);
        } else {
            FarmerServer.send(r.ex, 200, type, bytes);
        }
    }

    /** The book's chapters as {title, text}: the trial holds the first only. */
    static List<String[]> chapters(State.Book b, boolean full) {
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < (full ? b.chapters.size() : Math.min(1, b.chapters.size())); i++) {
            String title = "第" + (i + 1) + "章 " + b.chapters.get(i);
            list.add(new String[]{title, "《" + b.bookName + "》" + title + "。" + b.contentValidity});
        }
        return list;
    }

    // ---- PDF: one page a chapter, Chinese text in the standard font STSong-Light ----

    static byte[] pdf(String title, List<String[]> chapters) {
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add(null);
        objs.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
        objs.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor 5 0 R >>");
        objs.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        objs.add("<< /Title <FEFF" + hex(title) + "> >>");
        for (String[] chapter : chapters) {
            StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 22 TL <" + hex(chapter[0]) + "> Tj /F1 11 Tf T*");
            for (String line : wrap(chapter[1], 40)) {
                text.append(" <").append(hex(line)).append("> Tj T*");
            }
            text.append(" ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objs.size() + 2) + " 0 R >>");
            kids.append(objs.size()).append(" 0 R ");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + chapters.size() + " >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String hex(String s) {
        StringBuilder h = new StringBuilder();
        for (char c : s.toCharArray()) {
            h.append(String.format("%04X", (int) c));
        }
        return h.toString();
    }

    static List<String> wrap(String s, int width) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < s.length(); i += width) {
            lines.add(s.substring(i, Math.min(s.length(), i + width)));
        }
        return lines;
    }

    // ---- EPUB: container.xml, an OPF with a spine, one XHTML a chapter ----

    static byte[] epub(State.Book b, List<String[]> chapters) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mime);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
            for (int i = 0; i < chapters.size(); i++) {
                manifest.append("<item id=\"ch").append(i + 1).append("\" href=\"ch").append(i + 1).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"ch").append(i + 1).append("\"/>");
                put(zip, "OEBPS/ch" + (i + 1) + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + esc(chapters.get(i)[0]) + "</title></head><body><h1>" + esc(chapters.get(i)[0]) + "</h1><p>" + esc(chapters.get(i)[1]) + "</p></body></html>\n");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">book-" + b.bookId + "</dc:identifier><dc:title>" + esc(b.bookName)
                    + "</dc:title><dc:creator>" + esc(b.author) + "</dc:creator><dc:language>zh</dc:language></metadata><manifest>" + manifest
                    + "</manifest><spine>" + spine + "</spine></package>\n");
        }
        return bytes.toByteArray();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- DBZ: a zip of a content folder at its root, in the format CoreLib's stand-in reads ----

    static byte[] dbz(State.Book b, List<String[]> chapters) throws IOException {
        return zip(dbzFolder(b, chapters));
    }

    /** The content folder: the document (the cover on the first scene), its version and resource list, the cover. */
    static Map<String, byte[]> dbzFolder(State.Book b, List<String[]> chapters) {
        StringBuilder doc = new StringBuilder("# " + b.bookName + "\ntitle " + b.bookName + "\nsize 1200 720\norientation 2\n");
        for (String[] chapter : chapters) {
            doc.append("article ").append(chapter[0]).append("\nscene\ntext ").append(chapter[0]).append('\n');
            if (doc.indexOf("image ") < 0) {
                doc.append("image DBR File/cover.png\n");
            }
            for (String line : wrap(chapter[1], 18)) {
                doc.append("text ").append(line).append('\n');
            }
        }
        byte[] cover = png(b.bookId.hashCode());
        String list = "<?xml version=\"1.0\" encoding=\"utf-8\"?><MaterialResource><resource><file id=\"cover\">"
                + "<Object_Path>DBR File/cover.png</Object_Path><Object_CheckSum>" + hex(cover, 0) + hex(cover, cover.length - 17)
                + "</Object_CheckSum><Object_FileSize>" + cover.length + "</Object_FileSize></file></resource></MaterialResource>";
        Map<String, byte[]> folder = new LinkedHashMap<>();
        folder.put("document.dbplayer", doc.toString().getBytes(StandardCharsets.UTF_8));
        folder.put("Version.txt", (b.version + "\n").getBytes(StandardCharsets.UTF_8));
        folder.put("ResourceList.xml", list.getBytes(StandardCharsets.UTF_8));
        folder.put("DBR File/cover.png", cover);
        return folder;
    }

    /** 17 bytes from the offset as hex, as the player's resource list checks a file. */
    private static String hex(byte[] bytes, int from) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + 17; i++) {
            s.append(String.format("%02x", bytes[i]));
        }
        return s.toString();
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        return bytes.toByteArray();
    }

    // ---- WAV, PNG, AVI ----

    /** Half a second of a 440 Hz tone, 8 kHz 8-bit mono. */
    static byte[] wav() {
        int n = 4000;
        ByteBuffer bb = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            bb.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return bb.array();
    }

    /** A 16x16 picture of one colour, taken from the seed number. */
    static byte[] png(int seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater())) {
                for (int y = 0; y < 16; y++) {
                    z.write(0);
                    for (int x = 0; x < 16; x++) {
                        z.write(new byte[]{(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).put(new byte[3]).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One second of 16x16 uncompressed video, four frames of shifting colour. */
    static byte[] avi(int seed) {
        int w = 16, h = 16, frames = 4, size = w * h * 3;
        int movi = 4 + frames * (8 + size), idx = frames * 16;
        int hdrl = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + hdrl + 8 + movi + 8 + idx).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("AVI ".getBytes());
        b.put("LIST".getBytes()).putInt(hdrl).put("hdrl".getBytes());
        b.put("avih".getBytes()).putInt(56).putInt(250000).putInt(size * 4).putInt(0).putInt(0x10).putInt(frames)
                .putInt(0).putInt(1).putInt(size).putInt(w).putInt(h).put(new byte[16]);
        b.put("LIST".getBytes()).putInt(4 + 64 + 48).put("strl".getBytes());
        b.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("DIB ".getBytes()).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(1).putInt(4).putInt(0).putInt(frames).putInt(size).putInt(-1)
                .putInt(size).putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
        b.put("strf".getBytes()).putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(movi).put("movi".getBytes());
        for (int f = 0; f < frames; f++) {
            b.put("00db".getBytes()).putInt(size);
            for (int i = 0; i < w * h; i++) {
                b.put((byte) (seed + f * 60)).put((byte) (seed >> 8)).put((byte) (seed >> 16));
            }
        }
        b.put("idx1".getBytes()).putInt(idx);
        for (int f = 0; f < frames; f++) {
            b.put("00db".getBytes()).putInt(0x10).putInt(4 + f * (8 + size)).putInt(size);
        }
        return b.array();
    }
}
